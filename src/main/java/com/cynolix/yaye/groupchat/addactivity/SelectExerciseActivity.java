/*
 * Lets the user choose one activity to log: a type from a sorted exercise list, an entry from a
 * recent-exercises list, or a step of an exercise or food program the server reports the user is
 * enrolled in. The two list adapters, the program labels and the Next button share one selection
 * state: selectedIndex, resentSelectedIndex, isExerciseProgram and isFoodProgram. Next either
 * opens SetDuration with the chosen name or, for a food program, starts a camera, gallery, crop
 * and caption chain that runs through onActivityResult. An "ACTIVITY_ADDED" broadcast closes the
 * screen.
 */
package com.cynolix.yaye.groupchat.addactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.commonsware.cwac.camera.ImageCleanupTask;
import com.localytics.android.Localytics;
import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenFragment;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.PostCall;
import com.cynolix.yaye.utils.Constants;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.views.YayeImageCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fensalix.CropImage;

/**
 * Receives the program lookup through AsyncTaskListener callbacks, which also close the progress
 * dialog that getMyProgram opens.
 */
public class SelectExerciseActivity extends BaseActivity implements AsyncTaskListener {

	/**
	 * Position in EXERCISE_TYPE of the highlighted row, or -1 when none is chosen.
	 */
	private int selectedIndex = -1;
	/**
	 * Position in recentExercise of the highlighted recent row, or -1 when none is chosen.
	 */
	private int resentSelectedIndex = -1;
	private String activityType, activityId, activitySubject;
	private static final int IMAGE_CAMERA = 2;
	private static final int IMAGE_GALLERY = 3;
	/**
	 * Static image file location that the camera, the gallery copy and the crop step all write to
	 * or read from, so each step of the food flow works on the same file.
	 */
	public static Uri mUri;
	private boolean isExercise;
	private YayePrefrences yayePrefrences;
	private boolean isFood;
	/**
	 * Exercise names sorted alphabetically, with "other" always placed last.
	 */
	private List<String> EXERCISE_TYPE;
	private static final int REQUEST_CODE_CROP_IMAGE = 4;
	private static final int REQUEST_CODE_PREVIEW = 5;
	private ListView add_activity_type;
	private ListView select_exercise_type_recent;
	private ExcerciseAdapter adapter;
	private RecentExcerciseAdapter recentAdapter;
	private JSONArray recentExercise;
	private TextView onExerciseProgramClick;
	private TextView onFoodProgramClick;

	public YayePrefrences getYayePrefrences() {
		return yayePrefrences;
	}

	public void setYayePrefrences(YayePrefrences yayePrefrences) {
		this.yayePrefrences = yayePrefrences;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(actionDel);
	}

	/**
	 * Closes this screen whenever an "ACTIVITY_ADDED" broadcast is received.
	 */
	private BroadcastReceiver actionDel = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private ScrollView scrollView;

	private void registerReceivers() {
		IntentFilter intentFilter_actionMessage = new IntentFilter(
				"ACTIVITY_ADDED");
		registerReceiver(actionDel, intentFilter_actionMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_exercise);
		getSupportActionBar().hide();
		// Registered before any other setup; onDestroy unregisters it.
		registerReceivers();
		setYayePrefrences(YayePrefrences.getInstance(this));
		add_activity_type = (ListView) findViewById(R.id.select_exercise_type);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		onExerciseProgramClick=(TextView)findViewById(R.id.onExerciseProgramClick);
		onFoodProgramClick=(TextView)findViewById(R.id.onFoodProgramClick);
		select_exercise_type_recent = (ListView) findViewById(R.id.select_exercise_type_recent);
		programLayout=(LinearLayout)findViewById(R.id.programLayout);
		searchfield = (EditText) findViewById(R.id.searchfield);
		EXERCISE_TYPE = new ArrayList<String>();
		// These three extras are forwarded unchanged to SetDuration.
		activityType = getIntent().getStringExtra("activityType");
		activityId = getIntent().getStringExtra("activityId");
		activitySubject = getIntent().getStringExtra("activity_subject");
		searchFunctionality();
		// Each top-level key of the exercise JSON becomes one row. If loading fails, the list
		// holds only "other".
		try {
			JSONObject jsonObject = Util.loadJSONobjectOfExercises(this);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				EXERCISE_TYPE.add(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Natural String order is case-sensitive, so "Zumba" sorts before "aerobics".
		Collections.sort(EXERCISE_TYPE, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});
		// Appended after sorting so it stays at the bottom, e.g. ["run","swim"] becomes
		// ["run","swim","other"].
		EXERCISE_TYPE.add("other");
		adapter = new ExcerciseAdapter();
		add_activity_type.setAdapter(adapter);
		// The list sits inside a ScrollView, so it is stretched to show every row instead of
		// scrolling on its own.
		updateListViewHeight(add_activity_type);
		getRecentExercises();
		add_activity_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Clears the recent-list and food-program choices and greys both program labels.
				// isExerciseProgram is not cleared here, but onNextClick checks selectedIndex
				// first, so this pick takes precedence.
				resentSelectedIndex = -1;
				onFoodProgramClick.setTextColor(getResources().getColor(R.color.gray));
				onExerciseProgramClick.setTextColor(getResources().getColor(R.color.gray));
				isFoodProgram=false;
				recentAdapter.notifyDataSetChanged();
				selectedIndex = position;
				// Relies on activity_type_item putting the CheckBox as the second child of its
				// RelativeLayout root.
				RelativeLayout rl = (RelativeLayout) arg1;
				CheckBox ch = (CheckBox) rl.getChildAt(1);
				ch.setChecked(true);
				adapter.notifyDataSetChanged();
			}
		});
		// Runs last; the result comes back through onHttpResponse or onError.
		getMyProgram();
	}
	private String exerciseProgramName;
	private String foodProgramName;
	private String exerciseProgramId;
	private String foodProgramId;
	/**
	 * Empty until updateProgram reads "met" from an enrolled exercise program; passed to
	 * SetDuration only for that program.
	 */
	private String met="";
	private static int GET_MY_PROGRAMS=1;
	private LinearLayout programLayout;
	private boolean isExerciseProgram;
	private boolean isFoodProgram;

	/**
	 * Posts the username, which is the country code and mobile number joined with no separator
	 * (codes "44" and "7700" give "447700"). It tags the call GET_MY_PROGRAMS and shows a progress
	 * dialog. JSON or execution failures are only logged, and then no dialog is shown.
	 */
	public void getMyProgram(){
		try {
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("username",getYayePrefrences().getCountryCode()+getYayePrefrences().getMobileNumber());
			PostCall postCall=new PostCall(Urls.USER_PROGRAM,jsonObject.toString(), null,this,GET_MY_PROGRAMS);
			postCall.execute();
			ViewUtil.showDialog(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private EditText searchfield;

	private void searchFunctionality() {
	}

	/**
	 * recentExercise must be filled before the adapter is set, because its getCount reads that
	 * array's length.
	 */
	private void getRecentExercises() {

		DataBase base = new DataBase(this);
		recentExercise = base.selectRecentExercises();
		recentAdapter = new RecentExcerciseAdapter();
		select_exercise_type_recent.setAdapter(recentAdapter);
		updateListViewHeight(select_exercise_type_recent);
		select_exercise_type_recent
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						onFoodProgramClick.setTextColor(getResources().getColor(R.color.gray));
						onExerciseProgramClick.setTextColor(getResources().getColor(R.color.gray));
						// Mirrors the main list's click handler: it clears the main selection and
						// the food-program flag and keeps only this row.
						selectedIndex = -1;
						isFoodProgram=false;
						adapter.notifyDataSetChanged();
						resentSelectedIndex = position;
						RelativeLayout rl = (RelativeLayout) arg1;
						CheckBox ch = (CheckBox) rl.getChildAt(1);
						ch.setChecked(true);
						recentAdapter.notifyDataSetChanged();
						// Re-measures the list after its rows are redrawn.
						updateListViewHeight(select_exercise_type_recent);
					}
				});

	}

	/**
	 * Shows each string in recentExercise in the same row layout the main list uses.
	 */
	class RecentExcerciseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return recentExercise.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				return recentExercise.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {

			try {
				ViewHolder viewHolder;
				// A new row is inflated and its views are cached in a ViewHolder tag. A recycled
				// row reuses that cached holder.
				if (rowView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.activity_type_item,
							parent, false);
					// Configure view holder
					viewHolder = new ViewHolder();
					viewHolder.yaye_activity_name = (TextView) rowView
							.findViewById(R.id.yaye_activity_name);
					viewHolder.yaye_activity_checked = (CheckBox) rowView
							.findViewById(R.id.yaye_activity_checked);

					rowView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) rowView.getTag();
				}
				// The checkbox stays hidden in both branches, so a selection shows only as pink
				// text and an unselected row as gray.
				viewHolder.yaye_activity_checked.setVisibility(View.GONE);
				String activityType = "";
				if (recentExercise.getString(position) != null) {
					activityType = recentExercise.getString(position);
				}
				viewHolder.yaye_activity_name.setText(activityType);
				if (resentSelectedIndex == position) {
					viewHolder.yaye_activity_checked.setVisibility(View.GONE);
					viewHolder.yaye_activity_checked.setChecked(true);
					viewHolder.yaye_activity_name.setTextColor(getResources().getColor(R.color.pink));
				} else {
					viewHolder.yaye_activity_checked.setChecked(false);
					viewHolder.yaye_activity_checked.setVisibility(View.GONE);
					viewHolder.yaye_activity_name.setTextColor(getResources().getColor(R.color.gray));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return rowView;
		}

	}

	/**
	 * Shows EXERCISE_TYPE rows and highlights the one at selectedIndex.
	 */
	class ExcerciseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return EXERCISE_TYPE.size();
		}

		@Override
		public Object getItem(int position) {
			return EXERCISE_TYPE.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {

			try {
				ViewHolder viewHolder;
				if (rowView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.activity_type_item,
							parent, false);
					// Configure view holder
					viewHolder = new ViewHolder();
					viewHolder.yaye_activity_name = (TextView) rowView
							.findViewById(R.id.yaye_activity_name);
					viewHolder.yaye_activity_checked = (CheckBox) rowView
							.findViewById(R.id.yaye_activity_checked);

					rowView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) rowView.getTag();
				}
				viewHolder.yaye_activity_checked.setVisibility(View.GONE);

				viewHolder.yaye_activity_name.setText(EXERCISE_TYPE
						.get(position));
				viewHolder.yaye_activity_name
						.setText(EXERCISE_TYPE.get(position));
				// Exactly one row can match selectedIndex, so at most one row is pink.
				if (selectedIndex == position) {
					viewHolder.yaye_activity_checked.setVisibility(View.GONE);
					viewHolder.yaye_activity_checked.setChecked(true);
					viewHolder.yaye_activity_name.setTextColor(getResources().getColor(R.color.pink));
				} else {
					viewHolder.yaye_activity_checked.setChecked(false);
					viewHolder.yaye_activity_checked.setVisibility(View.GONE);
					viewHolder.yaye_activity_name.setTextColor(getResources().getColor(R.color.gray));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rowView;
		}
	}

	/**
	 * Caches a row's name label and checkbox so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView yaye_activity_name;
		public CheckBox yaye_activity_checked;
	}

	public void onCancelClick(View v) {
		onBackPressed();
	}

	/**
	 * Does nothing beyond validate's toast unless some choice exists. A food program goes to the
	 * photo flow; every other choice goes to SetDuration.
	 */
	public void onNextClick(View v) {
		if (validate()) {
			if(isFoodProgram){
				onFoodClick();
			}else{
			Intent i = new Intent(this, SetDuration.class);
			i.putExtra("activityId", activityId);
			i.putExtra("activityType", activityType);
			i.putExtra("activity_subject", activitySubject);
			// Precedence is main list, then recent list, then exercise program, because
			// isExerciseProgram can remain true after a list row is picked.
			if (selectedIndex != -1) {
				i.putExtra("activity_name", EXERCISE_TYPE.get(selectedIndex));
			} else if(resentSelectedIndex != -1){
				try {
					i.putExtra("activity_name",
							recentExercise.getString(resentSelectedIndex));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(isExerciseProgram){
				// The name is "program - step" as built by updateProgram; the program id and met
				// go along with it.
				String programName=exerciseProgramName;
				String programId=exerciseProgramId;
				i.putExtra("activity_name", programName);
				i.putExtra("programId", programId);
				i.putExtra("met", met);
			}
			startActivity(i);
			// Records an analytics event after SetDuration is launched.
			Localytics.tagEvent(Constants.LocalaticsEvents.EXERCISE_TYPE);
			}
		}
	}

	/**
	 * Passes if any one of the four selection sources is set.
	 */
	private boolean validate() {
		if (selectedIndex == -1 && resentSelectedIndex == -1 && !isExerciseProgram && !isFoodProgram) {
			ViewUtil.callToast(getApplicationContext(),
					"Select an activity");
			return false;
		}
		return true;
	}

	@Override
	public void onHttpResponse(String callResponse, int pageId) {
		ViewUtil.closeDialog();
		try {
			JSONObject jsonObject=new JSONObject(callResponse);
			if(jsonObject.getString("result_type").equals("enrolled")){
				getYayePrefrences().setMyExerciseProgram("");
				getYayePrefrences().setMyFoodProgram("");
				JSONArray result=jsonObject.getJSONArray("result");
				for(int i=0;i<result.length();i++){
					JSONObject result2=result.getJSONObject(i);
					if(result2.getString("type").equals("exercise")){
						getYayePrefrences().setMyExerciseProgram(result2.toString());
					}else{
						getYayePrefrences().setMyFoodProgram(result2.toString());
					}
				}
				// Rebuilds the program labels from the values just saved in preferences.
				updateProgram();
			}else{
				getPrefrences().setMyExerciseProgram("");
				getPrefrences().setMyFoodProgram("");
				// Without an enrollment the program section and both of its rows are hidden.
				programLayout.setVisibility(View.GONE);
				findViewById(R.id.foodProgram).setVisibility(View.GONE);
				findViewById(R.id.exerciseProgram).setVisibility(View.GONE);
			}
			// Brings the view back to the top after the program section changes size.
			scrollView.fullScroll(View.FOCUS_UP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Makes the exercise program the only choice: it clears both list selections and the food flag
	 * and turns this label pink.
	 */
	public void onExerciseProgramClick(View v){
		isFoodProgram=false;
		isExerciseProgram=true;
		resentSelectedIndex=-1;
		recentAdapter.notifyDataSetChanged();
		selectedIndex=-1;
		adapter.notifyDataSetChanged();
		onExerciseProgramClick.setTextColor(getResources().getColor(R.color.pink));
		onFoodProgramClick.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Same as onExerciseProgramClick, with the food program as the only choice.
	 */
	public void onFoodProgramClick(View v){
		isFoodProgram=true;
		isExerciseProgram=false;
		resentSelectedIndex=-1;
		recentAdapter.notifyDataSetChanged();
		selectedIndex=-1;
		adapter.notifyDataSetChanged();
		onFoodProgramClick.setTextColor(getResources().getColor(R.color.pink));
		onExerciseProgramClick.setTextColor(getResources().getColor(R.color.gray));
	}

	/**
	 * Needs a network connection. It makes a new activityId from the current time in milliseconds,
	 * and PhotoUtils uses that id to locate the image file the camera writes to. The camera result
	 * arrives in onActivityResult as IMAGE_CAMERA.
	 */
	public void onFoodClick(){
		if (Util.haveNetworkConnection(this)) {
			activityId = "" + System.currentTimeMillis();
			isFood = true;
			Intent intent = new Intent(this, YayeImageCamera.class);
			mUri = PhotoUtils.getActivityImageUri(activityId);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			intent.putExtra("return-data", true);
			intent.putExtra("request_skip", 1);
			startActivityForResult(intent, IMAGE_CAMERA);
			Localytics.tagEvent(Constants.LocalaticsEvents.FOOD_TAPPED);
		} else {
			ViewUtil.callToast(getApplicationContext(),
					"No internet connection");
		}
	
	}
	/**
	 * Shows the program section but hides both rows, then shows only the rows whose stored JSON is
	 * non-empty. Each label is "program - step", e.g. name "Plan A" with step "Week 2" gives "Plan
	 * A - Week 2". A parse error in the exercise part skips the food part too.
	 */
	public void updateProgram(){
		try {
			programLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.foodProgram).setVisibility(View.GONE);
			findViewById(R.id.exerciseProgram).setVisibility(View.GONE);
			String programExercise=getYayePrefrences().getMyExerciseProgram();
			if(!programExercise.equals("")){
				findViewById(R.id.exerciseProgram).setVisibility(View.VISIBLE);
				JSONObject jsonObjectExercise=new JSONObject(programExercise);

				String name=jsonObjectExercise.getString("name");
				int currentStep=jsonObjectExercise.getInt("current_step");
				exerciseProgramId=jsonObjectExercise.getString("id");
				met=jsonObjectExercise.getString("met");

				JSONArray steps=jsonObjectExercise.getJSONArray("steps");
				// current_step counts from 1, so step 2 reads steps[1]. A value of 0 or past the
				// end throws, and the exception handler below catches it.
				JSONObject step=steps.getJSONObject(currentStep-1);
				step.getInt("step_number");
				exerciseProgramName=step.getString("name");
				exerciseProgramName=name+" - "+exerciseProgramName;
				onExerciseProgramClick.setText(exerciseProgramName);
			}
			String programFood=getYayePrefrences().getMyFoodProgram();
			if(!programFood.equals("")){
				findViewById(R.id.foodProgram).setVisibility(View.VISIBLE);
				JSONObject jsonObjectfood=new JSONObject(programFood);
				String name=jsonObjectfood.getString("name");
				int currentStep=jsonObjectfood.getInt("current_step");
				foodProgramId=jsonObjectfood.getString("id");
				String foodMet=jsonObjectfood.getString("met");

				JSONArray steps=jsonObjectfood.getJSONArray("steps");
				JSONObject step=steps.getJSONObject(currentStep-1);
				step.getInt("step_number");
				foodProgramName=step.getString("name");
				foodProgramName=name+" - "+foodProgramName;
				onFoodProgramClick.setText(foodProgramName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onError(String errorMessage, int pageId) {
		ViewUtil.closeDialog();
	}

	/**
	 * measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural height. Row
	 * heights are summed and one divider is added between each pair: three 48px rows with 1px
	 * dividers give 144 + 2 = 146.
	 */
	public void updateListViewHeight(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter != null) {
			// get listview height
			int totalHeight = 0;
			int adapterCount = myListAdapter.getCount();
			for (int size = 0; size < adapterCount; size++) {
				View listItem = myListAdapter.getView(size, null, myListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			// Change Height of ListView
			ViewGroup.LayoutParams params = myListView.getLayoutParams();
			params.height = totalHeight
					+ (myListView.getDividerHeight() * (adapterCount - 1));
			myListView.setLayoutParams(params);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Applies the orientation that ImageCleanupTask recorded to the captured file, then crops
		// it. A failed rotation still proceeds to cropping.
		if (requestCode == IMAGE_CAMERA && resultCode == RESULT_OK) {

			int rotate = ImageCleanupTask.imageOrientation;
			String photoPath = mUri.getPath();
			try {
				PhotoUtils.rotate(photoPath, mUri, rotate,
						this);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			startCropImage();

		} else if (requestCode == IMAGE_CAMERA && resultCode == RESULT_CANCELED) {

			// The camera screen reports a cancel with extras that say whether the user chose the
			// gallery or pressed skip instead.
			boolean fromGallery = false;
			if (data != null) {
				fromGallery = data.getBooleanExtra("fromGallery", false);
			}

			// On click of skip button it will launch another activity
			if (data != null && data.getBooleanExtra("skip_pressed", false)) {
				try {
					File activityFile = new File(PhotoUtils
							.getActivityImagePath(activityId));
					// Skipping deletes any image already written for this activityId, so
					// AddCaption receives only the food program name, its id and "food".
					if (activityFile.exists()) {
						activityFile.delete();
					}
					Intent intent = new Intent(this, AddCaption.class);
					intent.putExtra("activityId", activityId);
					localaticsFoodPhotoEntered();
					String programName=foodProgramName;
					String programId=foodProgramId;
					intent.putExtra("activity_name", programName);
					intent.putExtra("programId", programId);
					intent.putExtra("activityType", "food");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The gallery copy goes to the file for the current activityId, and a new message id
			// is stamped on GroupChatScreenFragment.
			if (fromGallery) {
				GroupChatScreenFragment.messageId = "" + System.currentTimeMillis();
				mUri = PhotoUtils.getActivityImageUri(activityId);
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, IMAGE_GALLERY);
			} else {
				isFood = false;
			}

		} else if (requestCode == IMAGE_GALLERY && resultCode == RESULT_OK) {

			try {
				// Copies the picked content into mUri's file so the crop step can read it like a
				// camera photo. Any failure is only logged and cropping does not start.
				InputStream inputStream = getContentResolver()
						.openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mUri.getPath());
				Util.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE
				&& resultCode == RESULT_CANCELED) {

			// Cancelling the crop reopens the camera through onFoodClick, which creates a fresh
			// activityId.
			onFoodClick();

		} else if (requestCode == REQUEST_CODE_CROP_IMAGE
				&& resultCode == RESULT_OK) {

			// Continues to AddCaption only if the crop returned an image path and
			// Util.validateConnection passes. Otherwise the flow stops here.
			String path = data.getStringExtra("image-path");
			if (path != null) {
				if (Util.validateConnection(this)) {
					Intent intent = new Intent(this, AddCaption.class);
					intent.putExtra("activityId", activityId);
					localaticsFoodPhotoEntered();
					String programName=foodProgramName;
					String programId=foodProgramId;
					intent.putExtra("activity_name", programName);
					intent.putExtra("programId", programId);
					intent.putExtra("activityType", "food");
					startActivity(intent);
					isFood = false;

				}
			}

		} else if (requestCode == REQUEST_CODE_PREVIEW && resultCode == RESULT_OK) {

			// Reopens cropping only when the result asks for it.
			boolean doCrop = data.getBooleanExtra("CHECK_FOR_CROP", false);
			if (doCrop) {
				startCropImage();
			}
		}
	}

	/**
	 * Start crop image activity for the given image.
	 */
	private void startCropImage() {
		// Requests a scaled crop at a 3:4 ratio of the file at mUri. The result comes back as
		// REQUEST_CODE_CROP_IMAGE.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mUri.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 4);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Records the food-photo analytics event before AddCaption is opened.
	 */
	private void localaticsFoodPhotoEntered() {
		Localytics.tagEvent(Constants.LocalaticsEvents.FOOD_PHOTO);

	}
}
