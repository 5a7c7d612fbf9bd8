/*
 * Shows the user's current food goal, read from preferences, as a one-row list and lets them keep
 * it, clear it or move on. Clearing resets the goal in preferences and the FOOD table, writes a
 * "just cleared food goal" notification row into each group's chat history, then queues a SendGoal
 * task and a profile PUT call. Sending the "ACTION_USER_PROFILE_ACTIVITY" broadcast makes this
 * activity's own receiver finish it. That receiver is registered in onCreate and unregistered in
 * onDestroy, so the two calls must stay paired.
 */
package com.cynolix.yaye.activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.FoodAction;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.SendGoal;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.ChangeUserProfilePutCall;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.SubmitProfile;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * FoodListConfirmActivity
 * Activity to confirm food goal added to the groups
 *
 */
public class FoodListConfirmActivity extends BaseActivity implements AsyncTaskListener {
	
	private ListView addedList;
	private FoodListAddedAdapter addedAdapter;
	private TextView addedFoodsText;
	/**
	 * Set in onNoClick and reused as the body of the local notification rows and as the text
	 * passed to SendGoal.
	 */
	private String toBeSent;
	
	/**
	 * Dispatches on the clicked view's id. finish() only schedules the close, so the database
	 * read, the preference write and the queued SubmitProfile after it still run.
	 */
	public void nextTask(View v) {
		switch (v.getId()) {
		case R.id.home_login_btn:
			Util.GoToFoodCount(FoodListConfirmActivity.this);
			overridePendingTransition(R.anim.slide_left_to_right, R.anim.abc_fade_out);
			break;
		case R.id.home_learn_more_btn:
			Intent registerBroadCast = new Intent();
			registerBroadCast.setAction("ACTION_USER_PROFILE_ACTIVITY");
			sendBroadcast(registerBroadCast);
			FoodListConfirmActivity.this.finish();
			 DataBase db = new DataBase(FoodListConfirmActivity.this);
				JSONArray list=db.getAddedFoodList();
				// The stored food count becomes the number of entries returned by
				// getAddedFoodList, so three saved foods store a count of 3.
				YayePrefrences.getInstance(FoodListConfirmActivity.this).setFoodCount(list.length());
			SubmitProfile weightSubmitProfile = new SubmitProfile(FoodListConfirmActivity.this);
		      WorkQueue weightWorkQueue =  WorkQueue.getInstance();
		      weightWorkQueue.execute(weightSubmitProfile);
			break;
		default:
			break;
		}
	}
	
	public void onBackClick(View v) {
		onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_food_list);
		
		// A food id of -1 means no goal is set, which is the value onNoClick stores. finish() does
		// not return, so the rest of onCreate still builds the views.
		if(YayePrefrences.getInstance(FoodListConfirmActivity.this).getFoodId()==-1){
			FoodListConfirmActivity.this.finish();
		}
		
		FoodAction.addAction(FoodListConfirmActivity.this);	
		getSupportActionBar().getCustomView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener()  {
	    public void onClick(View v) {onBackClick(v);}
		});
		addedList=(ListView)findViewById(R.id.addedList);
		addedFoodsText=(TextView)findViewById(R.id.addedFoodsText);
		Util.setBlockFont(addedFoodsText, FoodListConfirmActivity.this);
		getAddedfoods();
		registerBroadcast();
	}
	
	/**
	 * Fires for every "ACTION_USER_PROFILE_ACTIVITY" broadcast, including those this activity
	 * sends from nextTask and onNoClick, and closes this screen.
	 */
	private BroadcastReceiver activityReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	FoodListConfirmActivity.this.finish();
        }
};

	private void registerBroadcast(){
  		   IntentFilter filter = new IntentFilter("ACTION_USER_PROFILE_ACTIVITY");
  		   registerReceiver(activityReceiver,filter);
  		}
	
	/**
	 * Shows the current food goal in the list
	 */
	private void getAddedfoods() {
		 addedAdapter= new FoodListAddedAdapter();
		 addedList.setAdapter(addedAdapter);
		 // Must run after setAdapter, because updateListViewHeight reads the adapter back from the
		 // list and returns early when there is none.
		 updateListViewHeight(addedList);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.empty,
				R.anim.abc_slide_out_bottom);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(activityReceiver);
	}
	   /**
	    * Keeps the food goal and closes the screen
	    * @param v
	    */
		public void onYesClick(View v) {
			FoodListConfirmActivity.this.finish();
		}
	   /**
	    * Clears the food goal and notifies the groups
	    * @param v
	    */
		public void onNoClick(View v) {
			DataBase db=new DataBase(FoodListConfirmActivity.this);
			ContentValues values =  new ContentValues();
			YayePrefrences pref =YayePrefrences.getInstance(this);
			Intent registerBroadCast = new Intent();
			registerBroadCast.setAction("ACTION_USER_PROFILE_ACTIVITY");
			sendBroadcast(registerBroadCast);
			toBeSent =  "just cleared food goal";
			// These values restore the no-goal state that the -1 check in onCreate looks for.
			pref.setFoodCount(0);
			pref.setFoodId(-1);
			pref.setFoodName("");
			// Removes every row of the FOOD table, not only the current goal.
			db.Delete("DELETE FROM FOOD");
			String me = pref.getCountryCode() + pref.getMobileNumber();
			JSONArray groups = db.selectAllGroupIds();
			// Adds one notification row per group id. A JSONException on one entry is logged and
			// the loop continues with the next group.
			for(int i =0; i < groups.length(); i++){
				try {
					String grpiD = groups.getString(i);
					ContentValues contentValues= new ContentValues();
					contentValues.put("BODY", toBeSent);
					contentValues.put("DIRECTION", "NOTIFICATION");
					contentValues.put("GROUP_ID", grpiD);
					contentValues.put("FROM_ID",me);
					// MESSAGEID is the current time shifted by Util.getTimeZoneMilies(), while
					// TIMESTAMP keeps the unshifted current time.
					contentValues.put("MESSAGEID",""+(System.currentTimeMillis()-Util.getTimeZoneMilies()));
					contentValues.put("TIMESTAMP", ""+System.currentTimeMillis());
					contentValues.put("TYPE","notification");
					contentValues.put("STATUS", "SENT");
					// The rows are stored as already sent and already read, because they record
					// the user's own action.
					contentValues.put("IS_READ", 1);
					db.Insert("GROUP_CHAT_TABLE",contentValues);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			WorkQueue workQueue =  WorkQueue.getInstance();
			// The sender id joins country code and mobile number, the same pair used as FROM_ID
			// above. The task also gets the same groups array and text.
			SendGoal task = new SendGoal(pref.getCountryCode() + pref.getMobileNumber() + "@chat.example", groups, this,toBeSent);
			workQueue.execute(task);	
			// Runs with task code 7 and this activity as listener, so its result reaches
			// onHttpResponse or onError, which both do nothing.
			ChangeUserProfilePutCall changeProfile =  new ChangeUserProfilePutCall(Urls.FILE_UPLOAD, null, FoodListConfirmActivity.this, 7,pref.getCountryCode() + pref.getMobileNumber(),this);
		    changeProfile.execute();
			FoodListConfirmActivity.this.finish();
		}
		
	//	 ADAPTER 0F LIST
	
	private class FoodListAddedAdapter extends BaseAdapter {
		public FoodListAddedAdapter() {}

		/**
		 * Always exactly one row, because the only goal shown is the single one held in
		 * preferences; getItem and getItemId return constants for the same reason.
		 */
		@Override
		public int getCount() {
			return 1;
		}
		@Override
		public Object getItem(int arg0) {
			return 1;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = convertView;
			FoodsViewHolder holder;

			if (convertView == null) {
				
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.confirm_food_list_item,
							null, true);
					holder = new FoodsViewHolder();
					holder.foodImage = (ImageView) view.findViewById(R.id.foodImage);
					holder.foodTittle = (TextView) view.findViewById(R.id.foodTittle);
					holder.timesInWeek=(TextView) view.findViewById(R.id.timesInWeek);
					view.setTag(holder);
				}
			else {
				holder = (FoodsViewHolder) view.getTag();
			}
			// The row ignores its position and reads the goal name and id from preferences on
			// every bind.
			holder.foodTittle.setText(YayePrefrences.getInstance(FoodListConfirmActivity.this).getFoodName());
			int foodId=YayePrefrences.getInstance(FoodListConfirmActivity.this).getFoodId();
			File file = new File(PhotoUtils.getFoodPath("" + foodId));
			// The image is set only when a file exists for the food id, decoded with a sampled
			// size of 300 by 150. If there is no file, a recycled row keeps whatever image it
			// already had.
			if (file.exists()) {
				holder.foodImage.setImageBitmap(PhotoUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), 300, 150));
			}
			return view;
		}
	}
		
		/**
		 * Caches the row's views in the view tag, so a recycled convertView skips the findViewById
		 * calls.
		 */
		public class FoodsViewHolder {
			public TextView foodTittle;
			public ImageView foodImage;
			public TextView timesInWeek;
		}

		@Override
		public void onHttpResponse(String response, int taskCode) {
		}

		@Override
		public void onError(String response, int taskCode) {
			
		}
      
		 /**
		  * Sizes the list to show all rows without scrolling. Each row is built fresh and
		  * measured, the heights are summed, and one divider is added between each pair of rows.
		  * For example, two rows of 120px with a 2px divider give 120 + 120 + 2 × 1 = 242px.
		  */
		 public void updateListViewHeight(ListView myListView) {
	            ListAdapter myListAdapter = myListView.getAdapter();
	            if (myListAdapter == null) {
	                return;
	            }
	            // measure each item to get the total height
	            int totalHeight = 0;
	            for (int size = 0; size < myListAdapter.getCount(); size++) {
	                View listItem = myListAdapter.getView(size, null, myListView);
	                // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so each row reports its
	                // natural height.
	                listItem.measure(0, 0);
	                totalHeight += listItem.getMeasuredHeight();
	            }
	            // set the list height to fit all items and dividers
	            ViewGroup.LayoutParams params = myListView.getLayoutParams();
	            params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
	            myListView.setLayoutParams(params);
	        }
}
