/*
 * Shows one food's details, received as intent extras, and lets the user make it their single food
 * goal or clear it. The large image comes from a cached file when one exists; otherwise a download
 * is queued, and an ACTION_FOOD_BIG_IMAGE broadcast carrying this food's ID makes the screen try
 * again. onAddClick picks add or remove from the button label. It then updates preferences and the
 * FOOD table and writes a notification row into every group chat. Last, it queues a SendGoal
 * message and a profile PUT call, then closes the screen.
 */
package com.cynolix.yaye.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.FoodDescAction;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.SendGoal;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.ChangeUserProfilePutCall;
import com.cynolix.yaye.http.GetFoodBigImage;
import com.cynolix.yaye.lazyloading.ImageLoader;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

public class FoodDescActivity extends BaseActivity implements AsyncTaskListener {
	/**
	 * Filled once from the intent extras in onCreate and read by setImage and onAddClick.
	 */
	private String foodName, foodDec, foodId,foodImageUrl;
	private int weeks;
	private ImageView foodImage;
	private TextView decText, foodHeader, timesAweek, add_remove_food_goal;
	private ImageLoader imageLoader;
	/**
	 * toBeSent is the text sent to the groups through SendGoal; toBeSaved is the text stored in
	 * the local chat rows. Both are set in onAddClick.
	 */
	private String toBeSent, toBeSaved;
	private BroadcastReceiver actionFoodImage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("ID");
			// Every finished big-image download can send this broadcast, so the ID check keeps
			// other foods' images from redrawing this screen.
			if (id.equals(foodId)) {
				setImage();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		foodName = getIntent().getStringExtra("name");
		foodImageUrl = getIntent().getStringExtra("image");
		foodDec = getIntent().getStringExtra("description");
		// Defaults to 0 when the extra is absent.
		weeks = getIntent().getIntExtra("times_in_week", 0);
		foodId = getIntent().getStringExtra("foodId");

		// The action bar's custom view is set up here, before the layout, because the back button
		// lookup on the next line depends on it.
		FoodDescAction.addAction(this, this.foodName);
		getSupportActionBar().getCustomView().findViewById(R.id.back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						onBackClick(v);
					}
				});
		setContentView(R.layout.food_desc);
		imageLoader=new ImageLoader(this, true);
		foodImage = (ImageView) findViewById(R.id.foodImage);
		decText = (TextView) findViewById(R.id.decText);
		decText.setText(foodDec);
		foodHeader = (TextView) findViewById(R.id.foodHeader);
		timesAweek = (TextView) findViewById(R.id.timesAweek);
		foodHeader.setText(foodName);
		timesAweek.setText(weeks + "");
		add_remove_food_goal = (TextView) findViewById(R.id.add_remove_food_goal);
		decText.setText(foodDec);
		// The stored goal ID is an int, so it is turned into a string to compare with the string
		// extra; for example, stored 12 becomes "12" and matches foodId "12".
		String myReceipe = YayePrefrences.getInstance(this).getFoodId() + "";
		// The label is the only record of add/remove state; onAddClick reads it back, so these
		// strings must match the ones checked there.
		if (foodId.equals(myReceipe)) {
			add_remove_food_goal.setText("Remove Food Goal");
		} else {
			add_remove_food_goal.setText("Add to Food Goal");
		}
		// The receiver is registered before setImage so a download started there cannot finish
		// unheard.
		registerBroadcast();
		setImage();

	}

	private void setImage() {
		// Each food has its own cached big-image path, keyed by its ID.
		File file = new File(PhotoUtils.getFoodBigPath(foodId));
		if (file.exists()) {
			setImageRequiredBitmap(file, foodImage);
		} else {
			// The download runs on the shared WorkQueue; when a matching broadcast arrives, the
			// receiver calls setImage again, which now finds the file.
			GetFoodBigImage bigImage = new GetFoodBigImage(foodImageUrl, foodId,
					this);
			WorkQueue queue = WorkQueue.getInstance();
			queue.execute(bigImage);
		}
	}

	private void registerBroadcast() {
		IntentFilter intentFilter_actionInfoChange = new IntentFilter(
				"ACTION_FOOD_BIG_IMAGE");
		registerReceiver(actionFoodImage, intentFilter_actionInfoChange);
	}

	public void onBackClick(View view) {

		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_left_to_right, R.anim.abc_fade_out);
	}

	public void onAddClick(View view) {
		// FoodListActivity finishes itself on this broadcast, so after this screen closes the user
		// skips past the list.
		Intent registerBroadCast = new Intent();
		registerBroadCast.setAction("ACTION_USER_PROFILE_ACTIVITY");
		sendBroadcast(registerBroadCast);
		DataBase base = new DataBase(this);
		ContentValues contentValues = new ContentValues();
		YayePrefrences prefrences = YayePrefrences.getInstance(this);

		if (add_remove_food_goal.getText().toString()
				.equals("Remove Food Goal")) {
			toBeSent = "just removed their food goal";
			toBeSaved = "just removed your food goal";
			prefrences.setFoodCount(0);
			// -1 is the "no goal" value; it matches no row in the list or in onCreate unless a
			// food's ID is "-1".
			prefrences.setFoodId(-1);
			prefrences.setFoodName("");
			base.Delete("DELETE FROM FOOD");
		} else {
			localaticsFoodGoalSelected();
			prefrences.setFoodCount(weeks);
			prefrences.setFoodId(Integer.parseInt(foodId));
			prefrences.setFoodName(foodName);
			// The FOOD table is emptied in both branches, so it holds at most the one current
			// goal.
			base.Delete("DELETE FROM FOOD");
			String timesText;
			// With weeks 3 and name Soup this yields "new food goal is - Soup - 3 times a week";
			// with weeks 1 it reads "once a week".
			if (weeks == 1) {
				timesText = "once ";
			} else {
				timesText = weeks + " times ";
			}
			toBeSent = "new food goal is - " + foodName + " - " + timesText
					+ "a week";
			toBeSaved = "new food goal is - " + foodName + " - " + timesText
					+ "a week";
			contentValues.put("foodId", foodId);
			contentValues.put("image", foodImageUrl);
			contentValues.put("name", foodName);
			contentValues.put("description", foodDec);
			contentValues.put("times_in_week", weeks);
			base.Insert("FOOD", contentValues);
		}

		String myId = prefrences.getCountryCode() + prefrences.getMobileNumber();
		JSONArray groups = base.selectAllGroupIds();
		// Adds one notification row per group. A JSONException on one ID skips only that group.
		for (int i = 0; i < groups.length(); i++) {
			try {
				String groupId = groups.getString(i);
				ContentValues values = new ContentValues();
				values.put("BODY", toBeSaved);
				values.put("DIRECTION", "NOTIFICATION");
				values.put("GROUP_ID", groupId);
				values.put("FROM_ID", myId);
				// MESSAGEID is the current time minus Util's time-zone offset, while TIMESTAMP
				// keeps the raw current time.
				values.put("MESSAGEID", (System.currentTimeMillis() - Util.getTimeZoneMilies()) + "");
				values.put("TIMESTAMP", System.currentTimeMillis() + "");
				values.put("TYPE", "notification");
				values.put("STATUS", "SENT");
				// Marked read so the user's own notice does not count as unread.
				values.put("IS_READ", 1);
				base.Insert("GROUP_CHAT_TABLE", values);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		WorkQueue queue = WorkQueue.getInstance();
		SendGoal goal = new SendGoal(prefrences.getCountryCode()+ prefrences.getMobileNumber() + "@chat.example", groups, this, toBeSent);
		queue.execute(goal);
		// pageId 7 tags this call. Both callbacks here ignore responses, so the screen does not
		// wait for the result before finish().
		ChangeUserProfilePutCall putCall = new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null, this, 7, prefrences.getCountryCode() + prefrences.getMobileNumber(), this);
		putCall.execute();
		finish();
	}

	@Override
	public void onHttpResponse(String callResponse, int pageId) {

	}

	@Override
	public void onError(String error, int pageId) {

	}

	private void localaticsFoodGoalSelected() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(actionFoodImage);
	}
	/**
	 * Decodes the cached file scaled toward the screen width and a 200dp height. Any exception is
	 * printed and leaves the view unchanged. It always returns 0.
	 */
	public int setImageRequiredBitmap(File file, ImageView imageView) {
		try {

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int screenWidth = size.x;
			imageView.getLayoutParams();
			float imageWidthDynamic = screenWidth;

			Bitmap bitmap = PhotoUtils.decodeSampledBitmapFromFile(
					file.getAbsolutePath(), Math.round(imageWidthDynamic),
					ViewUtil.convertDpToPixel(200, this));

			bitmap.getWidth();
			bitmap.getHeight();

			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return 0;
	}
}
