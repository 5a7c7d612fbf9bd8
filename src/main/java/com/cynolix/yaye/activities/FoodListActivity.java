/*
 * Shows the foods available from the server and marks which one is the user's current goal. On
 * each resume with a network connection, the list is fetched again and parsed into the shared
 * FoodListItems singleton, which the adapter reads. Thumbnails are cached on disk by food ID.
 * Missing ones are downloaded in the background, and each ACTION_FOOD_IMAGE broadcast redraws the
 * rows. Tapping a row opens FoodDescActivity with that food's fields. An
 * ACTION_USER_PROFILE_ACTIVITY broadcast, sent when a goal changes there, closes this screen. A
 * coach-mark overlay replaces the list on first open.
 */
package com.cynolix.yaye.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.FoodAction;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.http.GetFoodImages;
import com.cynolix.yaye.list.FoodListItems;
import com.cynolix.yaye.model.FoodListModel;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodListActivity extends BaseActivity implements
		AsyncTaskListener {
	private ListView foodList;
	private FoodListAdapter foodListAdapter;
	private FoodListItems foodListItems;
	/**
	 * Row index whose add area is shown even when that row is not the goal; -1 matches no
	 * position.
	 */
	private int selected = -1;
	private JSONObject selectedFood;
	private RelativeLayout coach_mark_layout;

	public void onBackClick(View view) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_food_list_new);
		coach_mark_layout = (RelativeLayout) findViewById(R.id.coach_mark_layout);
		FoodAction.addAction(this);
		getSupportActionBar().getCustomView().findViewById(R.id.back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						onBackClick(v);
					}
				});
		foodList = (ListView) findViewById(R.id.foodList);
		checkFoodCoachMark();
	}

	/**
	 * Hides the overlay, restores the action bar and list, and records that the coach mark has
	 * been seen.
	 */
	public void onCloseCoachClick(View view) {
		coach_mark_layout.setVisibility(View.GONE);
		YayePrefrences.getInstance(this).setFoodCoachSet(true);
		getSupportActionBar().show();
		foodList.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume lets the list and the goal marker update after returning from
		// the detail screen. When offline, the previous adapter stays in place.
		if (Util.haveNetworkConnection(this)) {
			getFoodList();
		}
		registerBroadcast();
	}

	/**
	 * Registers two receivers: one for thumbnail arrivals and one for goal changes.
	 */
	private void registerBroadcast() {
		IntentFilter intentFilter_actionInfoChange = new IntentFilter(
				"ACTION_FOOD_IMAGE");
		registerReceiver(actionFoodImage, intentFilter_actionInfoChange);
		IntentFilter intentFilter = new IntentFilter(
				"ACTION_USER_PROFILE_ACTIVITY");
		registerReceiver(activityReceiver, intentFilter);
	}

	/**
	 * Closes the list once a goal has been added or removed on the detail screen.
	 */
	private BroadcastReceiver activityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FoodListActivity.this.finish();
		}
	};
	private void getFoodList() {
		// The request uses pageId 1. The loading dialog is closed in either callback.
		GetCall call = new GetCall(Urls.GET_FOODS, null, this, 1);
		call.execute();
		ViewUtil.showDialog(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.empty, R.anim.abc_slide_out_bottom);
	}

	@Override
	public void onHttpResponse(String callResponse, int pageId) {
		ViewUtil.closeDialog();
		// Responses tagged 7 are not parsed as a food list; the request made here is tagged 1.
		if (pageId != 7) {
			try {
				JSONObject response = new JSONObject(callResponse);
				JSONArray recipesList = response.getJSONArray("recipesList");
				FoodListItems foodListItems = FoodListItems.getInstance();
				// The singleton is cleared before refilling, so repeated resumes do not duplicate
				// rows.
				foodListItems.clear();
				for (int i = 0; i < recipesList.length(); i++) {
					FoodListModel foodListModel = new FoodListModel();
					JSONObject jsonObject = recipesList.getJSONObject(i);
					String id = jsonObject.getString("id");
					String name = jsonObject.getString("name");
					int week = jsonObject.getInt("weeks");
					String image210 = jsonObject.getString("image210");
					// The image750 URL is stored as image640 and later passed to the detail screen
					// as its large image.
					String image640 = jsonObject.getString("image750");

					// Only the small image210 thumbnail is downloaded, and only when it is not
					// already cached.
					File file = new File(PhotoUtils.getFoodPath(id));
					if (!file.exists()) {
						GetFoodImages foodImage = new GetFoodImages(image210,id,this);
						WorkQueue queue = WorkQueue.getInstance();
						queue.execute(foodImage);
					}
					String description = jsonObject.getString("description");
					foodListModel.setDescription(description);
					foodListModel.setFoodId(id);
					foodListModel.setImage210(image210);
					foodListModel.setImage640(image640);
					foodListModel.setName(name);
					foodListModel.setWeeks(week);
					foodListItems.add(foodListModel);

				}
				DataBase base = new DataBase(this);
				JSONArray addedFoodList = base.getAddedFoodList();
				if (addedFoodList.length() > 0) {
					selectedFood = addedFoodList.getJSONObject(0);
				}
				// A new adapter is built for each response; its constructor points foodListItems
				// at the refilled singleton.
				foodListAdapter = new FoodListAdapter();
				foodList.setAdapter(foodListAdapter);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(String error, int pageId) {
		ViewUtil.closeDialog();
	}

	class FoodListAdapter extends BaseAdapter {
		public FoodListAdapter() {
			// Sets the activity's field, which getCount, getItem and getView then read.
			foodListItems = FoodListItems.getInstance();

		}

		@Override
		public int getCount() {
			return foodListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return foodListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are not used, so every row returns 0.
			return 0;
		}

		@Override
		public View getView(final int position, View rowView, ViewGroup parent) {
			FoodsViewHolder viewHolder;
			if (rowView == null) {
				LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflator.inflate(R.layout.food_list_item, null, true);
				viewHolder = new FoodsViewHolder();
				viewHolder.foodImage = (ImageView) rowView
						.findViewById(R.id.foodImage);
				viewHolder.foodTittle = (TextView) rowView
						.findViewById(R.id.foodTittle);
				viewHolder.timesInWeek = (TextView) rowView
						.findViewById(R.id.timesInWeek);
				viewHolder.add = (RelativeLayout) rowView
						.findViewById(R.id.add);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (FoodsViewHolder) rowView.getTag();
			}

			// The goal is read again for every row, so a notifyDataSetChanged picks up a changed
			// goal. The int is compared as text, for example 12 with "12".
			int foodId = YayePrefrences.getInstance(FoodListActivity.this).getFoodId();
			String fromServerFoodId = (foodId + "");
			FoodListModel foodListModel = (FoodListModel) foodListItems.get(position);
			try {
				if (fromServerFoodId.equals(foodListModel.getFoodId())) {
					// The current goal's row shows only the "added" button.
					viewHolder.add.setVisibility(View.VISIBLE);
					viewHolder.add.findViewById(R.id.addButton).setVisibility(
							View.GONE);
					viewHolder.add.findViewById(R.id.addedButton)
							.setVisibility(View.VISIBLE);

				} else {
					viewHolder.add.findViewById(R.id.addButton).setVisibility(
							View.VISIBLE);
					viewHolder.add.findViewById(R.id.addedButton)
							.setVisibility(View.GONE);
					// Visibility is reset on every call because recycled rows keep the previous
					// food's state.
					viewHolder.add.setVisibility(View.GONE);
					if (position == selected) {
						viewHolder.add.setVisibility(View.VISIBLE);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			String timesText;
			if (foodListModel.getWeeks() == 1) {
				timesText = "once ";
			} else {
				timesText = foodListModel.getWeeks() + " times ";
			}
			viewHolder.timesInWeek.setText(timesText + "a week");
			File file = new File(PhotoUtils.getFoodPath(foodListModel.getFoodId()));
			// Cleared first so a recycled row does not show another food's picture while this
			// thumbnail is still missing.
			viewHolder.foodImage.setImageBitmap(null);
			if (file.exists()) {
				// Decoded toward 300 by 150 pixels for the row thumbnail.
				viewHolder.foodImage.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), 300, 150));
			}
			viewHolder.foodTittle.setText(foodListModel.getName());
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The model is looked up again by position when the row is tapped, from the
					// current singleton contents.
					FoodListModel foodListModel = (FoodListModel) foodListItems
							.get(position);
					Intent intent = new Intent(FoodListActivity.this,
							FoodDescActivity.class);
					intent.putExtra("name", foodListModel.getName());
					intent.putExtra("description",
							foodListModel.getDescription());
					intent.putExtra("foodId", foodListModel.getFoodId());
					intent.putExtra("image", foodListModel.getImage640());
					intent.putExtra("times_in_week", foodListModel.getWeeks());
					startActivity(intent);
					overridePendingTransition(
							R.anim.abc_right_to_left,
							R.anim.abc_fade_out);
				}
			});
			return rowView;
		}
	}

	public class FoodsViewHolder {
		public ImageView foodImage;
		public TextView foodTittle, timesInWeek;
		public RelativeLayout add;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionFoodImage);
		unregisterReceiver(activityReceiver);
	}

	private BroadcastReceiver actionFoodImage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each image broadcast redraws all visible rows, and each row checks its own cached
			// file again.
			foodListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * On first open, the action bar and list are hidden and the overlay is shown. The seen flag is
	 * saved at once, so the next open skips the overlay even if it was never closed with the
	 * button.
	 */
	private void checkFoodCoachMark() {
		if (!YayePrefrences.getInstance(this).isFoodCoachSet()) {
			getSupportActionBar().hide();
			coach_mark_layout.setVisibility(View.VISIBLE);
			YayePrefrences.getInstance(this).setFoodCoachSet(true);
			foodList.setVisibility(View.GONE);

		} else {
			
			getSupportActionBar().show();
			coach_mark_layout.setVisibility(View.GONE);
			foodList.setVisibility(View.VISIBLE);
		}
	}
}
