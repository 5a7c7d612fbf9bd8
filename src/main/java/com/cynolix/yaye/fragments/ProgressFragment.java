/*
 * Shows the group progress dashboard tab inside GroupChatScreenActivity: today's steps and
 * calories from preferences, the user's exercise time and goal progress, and the group's rank on a
 * four-colour seek bar. On each resume, setPercistanceData first fills the views from the group
 * row cached in DataBase. getData then requests the group goals when online. onHttpResponse writes
 * that result back to the database and redraws through setData. Broadcast receivers registered in
 * onCreateView and unregistered in onDestroyView refresh the step count, reload data and offer a
 * new program when one is completed. userData, groupJson and myJson are shared by the cached path,
 * the network path and the click handlers that open detail views.
 */
package com.cynolix.yaye.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.ProgramsActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.groupchat.UpdateGroupProgress;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.setprofile.ChangeActivity;
import com.cynolix.yaye.utils.PhotoUtils;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.views.CustomSeekBar;
import com.cynolix.yaye.views.ProgressItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AsyncTaskListener to receive GetCall results, and UpdateGroupProgress so the host
 * activity can ask for a fresh getGroupGoals call.
 */
public class ProgressFragment extends Fragment implements AsyncTaskListener,UpdateGroupProgress {

	private CustomSeekBar seekbar;

	/**
	 * Per-member objects, from "userData" in the response or the cached "user_data" column. They
	 * stay null until one of those loads; before that, the detail click handlers fail inside their
	 * try blocks and no detail view opens.
	 */
	private JSONArray userData;
	private JSONObject groupJson;
	private int dogSteps;
	private int yayeSteps;
	private TextView textRank;
	/**
	 * Raw body of the most recent HTTP response of any page id, stored before any parsing is
	 * tried.
	 */
	public static String callResponse;
	/**
	 * Set to true when the profile set-up link is tapped; nothing in this class resets it.
	 */
	public static boolean FOR_CALORIES =false;
	private Activity activity;
	
	
	private TextView individual_steps;
	private TextView individual_goal_progress_text;
	
	private TextView individualTime;
	
	
	private YayePrefrences yayePrefrences;
	private LinearLayout steps_layout;
	
	private LinearLayout weekly_activity_layout;
	private LinearLayout goals_layout;

	private TextView excerciseText;
	private TextView excerciseTime;
	private TextView thisWeekExercise;
	private TextView todayText;
	private TextView thisWeekGoal;
	
	private TextView setUpProfile;
	
	/**
	 * Each colour span is 500 of 2000, so initDataToSeekbar gives every segment 25% of the bar.
	 */
	private float totalSpan = 2000;
	private float redSpan = 500;
	private float blueSpan = 500;
	private float greenSpan = 500;
	private float yellowSpan = 500;
	private TextView stepsText;
	private TextView caloriesBurnt;
	private TextView progressHeader;
	private boolean stepsViewed;
	private TextView goalsText;
	private JSONObject myJson;
	private boolean weeklyActivityViewd;
	private boolean weeklyGoalVied;
	private AlertDialog alertDialog;
	private ScrollView scrollview;
	private static final int _0_WELCOME_TO_YAYE = 0;
	private static final int _1_GET_MOVING =  11;     
	private static final int _2_IMPROVING =   12;
	private static final int _3_SLEEPING =    13;
	private static final int _4_OK =          14;    
	private static final int _5_MOVING_UP =   15;   
	private static final int _6_GOOD = 	      16;     
	private static final int _7_GREAT = 	  17;
	private static final int _8_INSPIRATION = 18;

	
	private static ProgressFragment dasbord;
	
	public ProgressFragment() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for addFont, which runs from onCreateView after this has been set.
		this.activity = getActivity();

	}

	@Override
	public void onDestroyView() {
		// Unregisters the three receivers that registerUser registers in onCreateView, so each
		// view lifetime holds exactly one registration of each.
		super.onDestroyView();
		getActivity().unregisterReceiver(mSyncReceiver);
		getActivity().unregisterReceiver(actionNewActivity);
		getActivity().unregisterReceiver(actionInternetConnected);
	}

	/**
	 * Handles ACTION_NEW_ACTIVITY by reloading data and switching the host to tab 0, then offering
	 * a new program if the intent marks one as completed. The cast requires the host to be
	 * GroupChatScreenActivity.
	 */
	private BroadcastReceiver actionNewActivity = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
			GroupChatScreenActivity groupChatScreenActivity = (GroupChatScreenActivity) getActivity();
			groupChatScreenActivity.changeTab(0);
			try {
				boolean exerciseProgramCompleted = intent.getBooleanExtra("exerciseProgramCompleted", false);
				boolean foodProgramCompleted = intent.getBooleanExtra("foodProgramCompleted", false);
				// The food flag is checked first, so if both extras are true only the food dialog
				// is shown.
				if (foodProgramCompleted) {
					String programName = intent.getStringExtra("programName");
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProgressFragment.this.getActivity());
					alertDialogBuilder.setMessage("Congratulations you’ve completed " + programName
							+ " Would you like to try another program?”");
					alertDialogBuilder.setTitle("Message");
					alertDialogBuilder.setIcon(R.drawable.ic_launcher);
					alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(ProgressFragment.this.getActivity(), ProgramsActivity.class);
							startActivity(intent);
						}
					});
					alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// alertDialog holds the dialog most recently created here, which is
							// the one being answered.
							alertDialog.dismiss();
							// Declining after a food program clears the stored food program.
							// Declining after an exercise program instead opens ChangeActivity.
							yayePrefrences.setMyFoodProgram("");
						}
					});
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else if (exerciseProgramCompleted) {
					String programName = intent.getStringExtra("programName");

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProgressFragment.this.getActivity());
					alertDialogBuilder.setMessage("Congratulations you’ve completed " + programName
							+ "! Would you like to try another program?”");
					alertDialogBuilder.setTitle("Message");
					alertDialogBuilder.setIcon(R.drawable.ic_launcher);
					alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(ProgressFragment.this.getActivity(), ProgramsActivity.class);
							startActivity(intent);
						}
					});
					alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.dismiss();
							Intent intent = new Intent(ProgressFragment.this.getActivity(), ChangeActivity.class);
							startActivity(intent);
						}
					});
					alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Reloads images and group goals when the connectivity broadcast arrives, so data missed while
	 * offline is fetched.
	 */
	private BroadcastReceiver actionInternetConnected = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View dashBord = inflater.inflate(R.layout.fragment_progress, container,
				false);
		GroupChatScreenActivity groupChatScreenActivity = (GroupChatScreenActivity) getActivity();
		// Lets the host activity call getGroupGoals on this fragment through UpdateGroupProgress.
		groupChatScreenActivity.setUpdateGroupProgress(this);
		// My Exercise Progress
		excerciseText = (TextView)dashBord.findViewById(R.id.excerciseText);
		excerciseTime = (TextView)dashBord.findViewById(R.id.excerciseTime);
		thisWeekExercise = (TextView)dashBord.findViewById(R.id.thisWeekExercise);
		thisWeekGoal = (TextView)dashBord.findViewById(R.id.thisWeekGoal);

		stepsText = (TextView)dashBord.findViewById(R.id.stepsText);
		todayText = (TextView)dashBord.findViewById(R.id.todayText);
		caloriesBurnt = (TextView)dashBord.findViewById(R.id.caloriesBurnt);
		setUpProfile = (TextView)dashBord.findViewById(R.id.setUpProfile);
		progressHeader = (TextView)dashBord.findViewById(R.id.progressHeader);
		goalsText = (TextView)dashBord.findViewById(R.id.goalsText);	
		individual_goal_progress_text = (TextView) dashBord.findViewById(R.id.individual_goal_progress_text);
		
		seekbar = (CustomSeekBar) dashBord.findViewById(R.id.seekBar);
		textRank = (TextView) dashBord.findViewById(R.id.textRank);		
        individual_steps = (TextView) dashBord.findViewById(R.id.individual_steps);
        steps_layout = (LinearLayout) dashBord.findViewById(R.id.steps_layout);
        weekly_activity_layout = (LinearLayout)dashBord.findViewById(R.id.weekly_activity_layout);
        goals_layout = (LinearLayout)dashBord.findViewById(R.id.goals_layout);
        scrollview = (ScrollView) dashBord.findViewById(R.id.scrollview);
        individualTime  = (TextView) dashBord.findViewById(R.id.individualTime);
        yayePrefrences = YayePrefrences.getInstance(getActivity());
        String steps = yayePrefrences.getStepCount();
        // The step count is stored as a string; only non-negative values are shown. Calories keep
        // at most one decimal here, e.g. 12.345 shows as "12.3", while SyncReceiver later formats
        // them with none.
        if(Long.parseLong(steps)>=0){
        	individual_steps.setText(steps);
        	DecimalFormat df = new DecimalFormat();
    		df.setMaximumFractionDigits(1);
        	caloriesBurnt.setText(""+df.format(yayePrefrences.getCalories()));
		}
        addFont();
        // All three panels open the same detail screen through ProgressFragmentContainer and
        // differ only in the header. Each passes the loaded JSON as strings, so it needs userData
        // and groupJson to be loaded first.
        steps_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("header", "STEPS TODAY");
					bundle.putString("userData", userData.toString());
					bundle.putString("groupJson", groupJson.toString());
					
					ProgressFragmentContainer.getInstance().switchToDetail(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
        
        weekly_activity_layout.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("header", "EXERCISE TIME");
					bundle.putString("userData", userData.toString());
					bundle.putString("groupJson", groupJson.toString());
					
					ProgressFragmentContainer.getInstance().switchToDetail(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
       		}
        	
        });
        goals_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{
			    Bundle bundle = new Bundle();
			    bundle.putString("header", "WEEKLY GOALS");	
			    bundle.putString("userData", userData.toString());
				bundle.putString("groupJson", groupJson.toString());
				
				ProgressFragmentContainer.getInstance().switchToDetail(bundle);
				// Marked only after switchToDetail returns without throwing.
				weeklyGoalVied = true;
			    }catch(Exception e){
					e.printStackTrace();
				}
			}
		});	
        // Registers the receivers once per view creation; onDestroyView is the matching
        // unregister.
        registerUser();

		return dashBord;
	}

	public void addFont() {
		Util.setHeavyFont(progressHeader, activity);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		// The seek bar segments are static, so they are set once per view rather than on every
		// data load.
		initDataToSeekbar();

		setUpProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.GoToSetProfileGenderActivity(getActivity());
				// The flag is set after the profile activity is started and before the slide-in
				// transition is applied.
				FOR_CALORIES = true;
				getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom,R.anim.abc_fade_out);
			}
		});
		
	}
	/**
	 * Builds four equal coloured segments from the span fields: red, blue, green, then yellow,
	 * each (500 / 2000) * 100 = 25 percent.
	 */
	private void initDataToSeekbar() {
		ArrayList<ProgressItem> progressItemList = new ArrayList<ProgressItem>();
		// red span
		
		ProgressItem mProgressItem = new ProgressItem();
		mProgressItem.progressItemPercentage = (((float) redSpan / (float) totalSpan) * 100);
		mProgressItem.color = R.color.red;
		progressItemList.add(mProgressItem);
		// blue span
		ProgressItem mProgressItem1 = new ProgressItem();
		mProgressItem1.progressItemPercentage = (((float) blueSpan / (float) totalSpan) * 100);
		mProgressItem1.color = R.color.blue;
		progressItemList.add(mProgressItem1);
		// green span
		ProgressItem mProgressItem2 = new ProgressItem();
		mProgressItem2.progressItemPercentage = (((float) greenSpan / (float) totalSpan) * 100);
		mProgressItem2.color = R.color.green;
		progressItemList.add(mProgressItem2);
		// yellow span
		ProgressItem mProgressItem3 = new ProgressItem();
		mProgressItem3.progressItemPercentage = (((float) yellowSpan / (float) totalSpan) * 100);
		mProgressItem3.color = R.color.yellow;
		progressItemList.add(mProgressItem3);
		seekbar.initData(progressItemList);
		// Forces a redraw so the new segment list is painted.
		seekbar.invalidate();
		
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Cached data is drawn first so the screen is filled even offline. getData may then
		// replace it with fresh server data.
		setPercistanceData();
		getData();
		// The profile link is hidden only when height and weight are positive and neither age nor
		// gender is "N/A"; any missing field shows it again.
		if(yayePrefrences.getTall()>0&&yayePrefrences.getWeight()>0&&!yayePrefrences.getAge().equals("N/A")&&!
				yayePrefrences.getGender().equals("N/A")){
			setUpProfile.setVisibility(View.GONE);
		}else{
			setUpProfile.setVisibility(View.VISIBLE);
		}
		
	}

	public void getData(){
		setGroupImage();		
		setIndividualImage();
		getGroupGoals();
	}

	/**
	 * Created along with the fragment, so the same instance is registered and unregistered across
	 * view recreations.
	 */
	private SyncReceiver mSyncReceiver = new SyncReceiver();

	private void registerUser() {
		// One filter holds three sync actions, but SyncReceiver reacts only to the step-count one.
		IntentFilter filter = new IntentFilter("sr.ryap.steps.service.synch.UPDATE_STEPS_COUNT_SUCESS");
		filter.addAction("sr.ryap.steps.service.synch.UPDATE_SEVEN_DAY_DATA");
		filter.addAction("sr.ryap.steps.service.synch.GET_LOCATION_NOTIFICATION_SUCESS");
		getActivity().registerReceiver(mSyncReceiver, filter);
		
		IntentFilter intentFilter_actionActivity = new IntentFilter("ACTION_NEW_ACTIVITY");
		getActivity().registerReceiver(actionNewActivity, intentFilter_actionActivity);
		
		IntentFilter intentFilter_internetConnected = new IntentFilter("ACTION_INTERTENT_CONNECTED");
		getActivity().registerReceiver(actionInternetConnected, intentFilter_internetConnected);
		
	}
	
	/**
	 * On a step-count update, shows the new count, saves it to preferences and refreshes calories
	 * rounded to a whole number (e.g. 12.6 shows as "13"). A missing "steps" extra defaults to -1
	 * and is skipped.
	 */
	class SyncReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("sr.ryap.steps.service.synch.UPDATE_STEPS_COUNT_SUCESS")) {
				 long mSteps = intent.getLongExtra("steps", -1);               	
                 if(mSteps>=0){               	 
                	 individual_steps.setText(""+mSteps);                 	 
                	 if(mSteps>=0){
         					YayePrefrences yayePrefrences = YayePrefrences
         							.getInstance(getActivity());
         					yayePrefrences.setStepCount(""+mSteps,getActivity());
         					DecimalFormat df = new DecimalFormat();
        					df.setMaximumFractionDigits(0);
        					caloriesBurnt.setText(""+df.format(yayePrefrences.getCalories()));
                	 }
                 }
                 
			}
		}
	}
	

	private void setIndividualImage() {
		PhotoUtils.getMyProfileThumbUriPath();
	}
	
	private void setGroupImage() {
		// The group id comes from the host activity's launch intent under the extra key "grpupid".
		String thumbName = getActivity().getIntent().getStringExtra("grpupid");
		
		PhotoUtils.getGroupThumbUriPath(thumbName);
	}
	
	@Override
	public void getGroupGoals(){
		if (Util.haveNetworkConnection(getActivity())) {
			
			GetCall call = new GetCall(Urls.GET_GROUP_GOALS+ GroupChatScreenActivity.groupJid+"&goalType=week&timeZone="+Util.getTimeZoneMilies(), null, ProgressFragment.this, 1);
			call.execute();
		}
		
	}

	@Override
	public void onHttpResponse(String callResponse, int pageId) {
		ProgressFragment.callResponse = callResponse;
		if(pageId == 1)
		{
		try {
			// Expects {"result": {userData, groupData, yayeSteps, dogSteps}}. A missing key throws
			// part way through, so fields assigned before it keep their new values while the rest
			// are not redrawn.
			JSONObject jsonObject = new JSONObject(callResponse);
			JSONObject result = jsonObject.getJSONObject("result");

			 userData = (JSONArray) result.getJSONArray("userData");
			 groupJson = (JSONObject) result.getJSONObject("groupData");
			 yayeSteps = result.getInt("yayeSteps");
			 dogSteps = result.getInt("dogSteps");
			
			 GroupChatScreenActivity chatScreen = (GroupChatScreenActivity) getActivity();
			 DataBase base = new DataBase(chatScreen);
			 if(base!=null && chatScreen!=null){
				 // Saves the response under the host's group id so setPercistanceData can show it
				 // on the next resume; the step totals are stored as strings.
				 base.updateDashbord(userData.toString(), groupJson.toString(), ""+yayeSteps, ""+dogSteps, chatScreen.mGroupId);
			 }
			 
			 setData();
			 // Reads myJson as set by setData. If no member matched this time, the previous member
			 // object is used; if none was ever found, the call throws and is caught below.
			 YayePrefrences.getInstance(getActivity()).setCurrentExercises(myJson.getString("exerciseCount"));
			 YayePrefrences.getInstance(getActivity()).setCurrentFoodCount(myJson.getString("foodCount"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}            

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
   
	/**
	 * Fills the views from the cached group row for the host's mGroupId, using the same logic as
	 * setData except that it does not store current goals. Rows without "user_data" leave the
	 * views untouched.
	 */
	private void setPercistanceData(){
		try {
			GroupChatScreenActivity chatScreen = (GroupChatScreenActivity) getActivity();
			 DataBase base = new DataBase(chatScreen);
			 JSONObject groupJsonObject = base.selectGroupInfo(chatScreen.mGroupId);
	 
			 if(groupJsonObject.has("user_data")){
				 userData = new JSONArray(groupJsonObject.getString("user_data")); 
				 groupJson = new JSONObject(groupJsonObject.getString("group_data"));
				 yayeSteps = Integer.parseInt( groupJsonObject.getString("yaye_steps"));
				 dogSteps = Integer.parseInt(groupJsonObject.getString("dog_steps"));
				 
				 if(userData.length()>0){
					 
					 YayePrefrences prefrences = YayePrefrences.getInstance(getActivity());
					 // The current user's member entry is found by a jid built from the stored
					 // country code and mobile number plus a fixed domain suffix. The first match
					 // wins, and with no match myJson keeps its earlier value.
					 String mySenderId = prefrences.getCountryCode()+prefrences.getMobileNumber()+"@chat.example";
					 
					 for(int i = 0;i<userData.length();i++){
						 JSONObject obj = userData.getJSONObject(i);
						 if(obj.getString("jid").equals(mySenderId)){
							 myJson = obj;
							 break;
						 }
					 }
					 
					int notifyString = groupJson.getInt("notifyString");
					double averageAcitivityCount = groupJson.getDouble("sameSizeAverageExerciseTimeCount");
					double groupExerciseCount = groupJson.getInt("exerciseCount");
					int groupTimeCount = groupJson.getInt("timeCount");
					 	 
					//Its gives my exercise count(Today)
					int myExerciseCount = myJson.getInt("exerciseCount");			
					//Its gives Time(Mints)
					int myTimeCount = myJson.getInt("timeCount");
					individualTime.setText(Util.getTime(myTimeCount));
					// Goal progress string format is x/y:
					// x is my goal progress, y is my total goal
					String activity = myJson.getString("activity");
					// "activity" has the form "x/y", e.g. "3/5" gives 3.0 and 5.0. Without a '/',
					// indexOf returns -1, substring throws, and the rank below is not drawn.
					float  myGoalProgress = Float.parseFloat(activity.substring(0,activity.indexOf('/')));
					float  myTotalGoal =Float.parseFloat(activity.substring(activity.indexOf('/')+1, activity.length()));
					
					individual_goal_progress_text.setText(myGoalProgress+"/"+myTotalGoal);
					
					// This overwrites the text set just above, so the raw string such as "3/5" is
					// shown rather than "3.0/5.0".
					individual_goal_progress_text.setText(activity);
					
					int groupActivities = groupJson.getInt("foodCount") + groupJson.getInt("exerciseCount");
					int totalGroupAcivities = groupJson.getInt("totalGroupAcivities");
					
					float  groupActiveValues = (((float)groupActivities / (float)totalGroupAcivities) *100);
					double groupRank = groupJson.getDouble("groupRank");
					// groupRank is a fraction truncated to a whole percent: 0.734 becomes 73,
					// which drives both the seek bar and the rank sentence.
					int progress = (int)(groupRank*100);					
					seekbar.setProgress(progress);
					textRank.setText("Your group is more active than "+progress+"% of other Yaye groups.");
				 }
			 }				 							
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the freshly fetched data and locates the current user's entry for onHttpResponse. An
	 * empty userData array leaves every view as it was.
	 */
	private void setData(){
	   if(userData.length()>0){
		 YayePrefrences prefrences = YayePrefrences.getInstance(getActivity());
		 String mySenderId = prefrences.getCountryCode()+prefrences.getMobileNumber()+"@chat.example";
		 try{
			 for(int i = 0;i<userData.length();i++){
				 JSONObject obj = userData.getJSONObject(i);
				 if(obj.getString("jid").equals(mySenderId)){
					 myJson = obj;
					 break;
				 }
			 }
		 
			int notifyString = groupJson.getInt("notifyString");
			double averageAcitivityCount = groupJson.getDouble("sameSizeAverageExerciseTimeCount");
			double groupExerciseCount = groupJson.getInt("exerciseCount");
			int groupTimeCount = groupJson.getInt("timeCount");
			 	 
			//Its gives my exercise count(Today)
			int myExerciseCount = myJson.getInt("exerciseCount");			
			//Its gives Time(Mints)
			int myTimeCount = myJson.getInt("timeCount");
			individualTime.setText(Util.getTime(myTimeCount));
			// Goal progress string format is x/y:
			// x is my goal progress, y is my total goal
			String activity = myJson.getString("activity");
			float  myGoalProgress = Float.parseFloat(activity.substring(0,activity.indexOf('/')));
			float  myTotalGoal =Float.parseFloat(activity.substring(activity.indexOf('/')+1, activity.length()));
			
			individual_goal_progress_text.setText(myGoalProgress+"/"+myTotalGoal);
			// Stores goal progress rounded half up, e.g. 2.5 becomes 3.
			prefrences.setCurrentGoals(Math.round(myGoalProgress));
			individual_goal_progress_text.setText(activity);
			
			
			int groupActivities = groupJson.getInt("foodCount") + groupJson.getInt("exerciseCount");
			int totalGroupAcivities = groupJson.getInt("totalGroupAcivities");
			
			float  groupActiveValues = (((float)groupActivities / (float)totalGroupAcivities) *100);
			double groupRank = groupJson.getDouble("groupRank");
			int progress = (int)(groupRank*100);					
			seekbar.setProgress(progress);
			textRank.setText("Your group is more active than "+progress+"% of other Yaye groups.");
		 
		}catch(Exception e){
			e.printStackTrace();
		}	
		
		 
	   }
	}
	
	/**
	 * Failed requests change nothing, so any cached data already drawn stays on screen.
	 */
	@Override
	public void onError(String error, int pageId) {

	}

	/**
	 * Loads an image file into iview, decoded near the view's layout width in pixels, which must
	 * be a positive size rather than a match or wrap constant. It always returns 0, and exceptions
	 * are only printed.
	 */
	public int setImageRequiredBitmap(File attachmentFile, ImageView iview) {
		try {
			ViewGroup.LayoutParams lp = iview.getLayoutParams();
			float imageWidthInPX;
			imageWidthInPX = lp.width;
			Bitmap myBitmap = PhotoUtils.decodeSampledBitmapFromFile(attachmentFile.getAbsolutePath(), Math.round(imageWidthInPX), Math
					.round(imageWidthInPX));
			if (myBitmap != null) {

				int width = myBitmap.getWidth();
				int height = myBitmap.getHeight();
				float aspectRatio = width / imageWidthInPX;
				// aspectRatio compares the decoded width with the target width. When the bitmap is
				// no wider than the target, it is cut to a centred square: a 200x300 bitmap gives
				// y = (300 - 200) / 2 = 50 and keeps rows 50 to 249.
				if (aspectRatio <= 1) {
					// crop to a centered square
					if (height > width) {
						int y = (height - width) / 2;
						myBitmap = Bitmap.createBitmap(myBitmap, 0, y, width,
								width);
					} else {
						int x = (width - height) / 2;
						myBitmap = Bitmap.createBitmap(myBitmap, x, 0, height,
								height);
					}

					lp.width = Math.round(imageWidthInPX);
					lp.height = Math.round(imageWidthInPX);
					iview.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					// A bitmap wider than the target is left whole and shown CENTER_CROP in a
					// square of the target width.
					int newImageHeight = Math.round(imageWidthInPX);

					iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
					lp.width = Math.round(imageWidthInPX);
					lp.height = Math.round(newImageHeight);
				}
				iview.setImageBitmap(myBitmap);
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Same steps as setImageRequiredBitmap but without the null check, so an undecodable file
	 * throws a NullPointerException. That exception is caught and printed, and the view is left
	 * unchanged.
	 */
	public int setImageRequiredBitmap_(File attachmentFile, ImageView iview) {
		try {
			ViewGroup.LayoutParams lp = iview.getLayoutParams();
			float imageWidthInPX;
			imageWidthInPX = lp.width;			  
			Bitmap myBitmap = PhotoUtils.decodeSampledBitmapFromFile(attachmentFile.getAbsolutePath(), Math.round(imageWidthInPX), Math
					.round(imageWidthInPX));

			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();
			float aspectRatio = width / imageWidthInPX;
			if (aspectRatio <= 1) {
				// crop to a centered square
				if (height > width) {
					int y = (height - width) / 2;
					myBitmap = Bitmap.createBitmap(myBitmap, 0, y, width,
							width);
				} else {
					int x = (width - height) / 2;
					myBitmap = Bitmap.createBitmap(myBitmap, x, 0, height,
							height);
				}

				lp.width = Math.round(imageWidthInPX);
				lp.height = Math.round(imageWidthInPX);
				iview.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				int newImageHeight = Math.round(imageWidthInPX);

				iview.setScaleType(ImageView.ScaleType.CENTER_CROP);
				lp.width = Math.round(imageWidthInPX);
				lp.height = Math.round(newImageHeight);
			}
			iview.setImageBitmap(myBitmap);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
}
