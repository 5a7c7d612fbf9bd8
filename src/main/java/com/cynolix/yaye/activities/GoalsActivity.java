/*
 * Shows the user's exercise and food goal progress, plus a card for an exercise program and a card
 * for a food program. Each onResume posts the username (country code followed by mobile number) to
 * the goals URL. onHttpResponse stores the returned counts in preferences, renders each
 * "done/target" fraction in two typefaces and hands the program list to addPrograms. Cancelling a
 * program goes through a confirmation dialog and a POST to the cancel URL, after which the goals
 * are fetched again. The pageId constants tell onHttpResponse which request a response belongs to,
 * and onCreate first renders the counts cached in preferences.
 */
package com.cynolix.yaye.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.GoalsActionBar;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.PostCall;
import com.cynolix.yaye.lazyloading.ImageLoader;
import com.cynolix.yaye.setprofile.ChangeActivity;
import com.cynolix.yaye.utils.CustomTypefaceSpan;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncTaskListener so each PostCall reports back through onHttpResponse or onError,
 * tagged with the pageId it was created with.
 */
public class GoalsActivity extends BaseActivity implements AsyncTaskListener {

	private TextView exercise_text;
	private TextView goal_text;
	private TextView food_text;
	/**
	 * The first three values tag PostCall requests; CANCEL_EXERCISE is used only as the request
	 * code for ChangeActivity in onActivityResult.
	 */
	private static int CANCEL_EXERCISE_PROGRAM = 0;
	private static int GET_MY_GOALS = 1;
	private static int CANCEL_FOOD_PROGRAM = 2;
	private static int CANCEL_EXERCISE = 3;
	private String foodGoals;
	private String exerciseGoals;
	private String goals;
	private YayePrefrences prefrences;
	private TextView onChangeExercises;
	private ImageLoader imageLoader;
	private RelativeLayout exerciseProgram;
	private RelativeLayout foodProgram;
	private ImageView exerciseGoalImage;
	private ImageView foodGoalImage;
	private TextView exercise_program_duration;
	private TextView food_program_duration;
	/**
	 * Set by addPrograms from the latest goals response; it stays null until a response containing
	 * an exercise program arrives, and the cancel call and the card click both read it.
	 */
	private String exterciseProgramId;
	private String foodProgramId;
	private String foodProgramName;
	private String exterciseProgramName;
	private AlertDialog alertDialog;
	private TextView exerciseProgramTittle;
	private TextView foodProgramTittle;
	private TextView stepNumberExercise;
	private TextView stepNumberFood;
	private RelativeLayout noPrograms;
	private boolean haveExercieProgram;

	@Override
	public void onHttpResponse(String callResponse, int pageId) {
		// Runs for every pageId, closing the progress dialog that getMyGoals and the cancel
		// methods open after starting their request.
		ViewUtil.closeDialog();
		Log.i("GoalsActivity", callResponse);

		if (pageId == GET_MY_GOALS) {

			try {
				// Expects a "result" object holding "programs", integer counts
				// "exercise_activities" and "food_activities", and string targets "exercise_goals"
				// and "food_goals". A missing key or a non-numeric target throws, and the catch
				// below leaves the screen showing its previous values.
				JSONObject jsonObject = (new JSONObject(callResponse))
						.getJSONObject("result");

				JSONArray jsonArray = jsonObject.getJSONArray("programs");
				getPrefrences().setCurrentExercises(
						"" + jsonObject.getInt("exercise_activities"));

				getPrefrences().setCurrentFoodCount(
						"" + jsonObject.getInt("food_activities"));

				getPrefrences().setActivityCount(
						Integer.parseInt(jsonObject.getString("exercise_goals")));
				getPrefrences().setFoodCount(
						Integer.parseInt(jsonObject.getString("food_goals")));
				// Example: 3 of 5 exercises and 2 of 4 food items give "3/5" for exercise, "2/4"
				// for food, and "5/9" for the total, which adds numerators and denominators
				// separately.
				exerciseGoals = prefrences.getCurrentExercises() + "/"
						+ prefrences.getActivityCount();
				goals = ((Integer
						.parseInt(prefrences.getCurrentFoodCount()) + Integer
						.parseInt(prefrences.getCurrentExercises())) + "/" + (prefrences
						.getFoodCount() + prefrences.getActivityCount()));

				foodGoals = prefrences.getCurrentFoodCount() + "/"
						+ prefrences.getFoodCount();

				Typeface font1 = Typeface.createFromAsset(getAssets(),
						"fonts/AVENIR LT 85 HEAVY.TTF");
				Typeface font2 = Typeface.createFromAsset(getAssets(),
						"fonts/DJ5CTRIAL.ttf");

				SpannableStringBuilder SS = new SpannableStringBuilder(
						exerciseGoals);
				// For "3/5" the span [0,1) gets font1 with the extra argument 2 and [1,3) gets
				// font2, so the done count and the "/target" part are drawn differently; the split
				// point is the index of '/'.
				SS.setSpan(
						new CustomTypefaceSpan("", font1, 2),
						0,
						exerciseGoals.indexOf('/'),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				SS.setSpan(
						new CustomTypefaceSpan("", font2),
						exerciseGoals.indexOf('/'),
						exerciseGoals.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				SpannableStringBuilder SS2 = new SpannableStringBuilder(goals);
				SS2.setSpan(
						new CustomTypefaceSpan("", font1, 2),
						0,
						goals.indexOf('/'),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				SS2.setSpan(
						new CustomTypefaceSpan("", font2),
						goals.indexOf('/'),
						goals.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				SpannableStringBuilder SS3 = new SpannableStringBuilder(
						foodGoals);
				SS3.setSpan(
						new CustomTypefaceSpan("", font1, 2),
						0,
						foodGoals.indexOf('/'),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				SS3.setSpan(
						new CustomTypefaceSpan("", font2),
						foodGoals.indexOf('/'),
						foodGoals.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				exercise_text.setText(SS);

				goal_text.setText(SS2);

				food_text.setText(SS3);

				// Called after the header texts are set, so the counts stay updated even if a
				// program entry fails to parse.
				addPrograms(jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (pageId == CANCEL_EXERCISE_PROGRAM) {
				// The response body is not checked: any response tagged with this pageId is
				// treated as a completed cancel, so the goals are refetched and the stored program
				// is cleared.
				getMyGoals();	
				getPrefrences().setMyExerciseProgram("");
		} else if (pageId == CANCEL_FOOD_PROGRAM) {
				getMyGoals();
				getPrefrences().setMyFoodProgram("");
		}

	}

	/**
	 * Answering "Yes" both starts ChangeActivity with request code CANCEL_EXERCISE and posts the
	 * cancel right away. If ChangeActivity returns RESULT_OK, onActivityResult posts the cancel
	 * again with the same id.
	 */
	public void onCancelExerciseProgram(View view) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder
				.setMessage("Do you really want to remove this exercise program?");
		alertDialogBuilder.setTitle("Remove Program");
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(GoalsActivity.this,
								ChangeActivity.class);
						startActivityForResult(intent, CANCEL_EXERCISE);
						cancelExerciseProgram(exterciseProgramId);
					}
				});
		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// alertDialog holds the dialog most recently built here or in
						// onCancelFoodProgram, which is the one the "No" listener dismisses.
						alertDialog.dismiss();
					}
				});
		// create alert dialog

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Unlike the exercise version, "Yes" only posts the cancel for foodProgramId, without opening
	 * ChangeActivity.
	 */
	public void onCancelFoodProgram(View view) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set dialog message
		alertDialogBuilder
				.setMessage("Do you really want to remove this food program?");
		alertDialogBuilder.setTitle("Remove Program");
		alertDialogBuilder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						 cancelFoodProgram(foodProgramId);
					}
				});
		alertDialogBuilder.setIcon(R.drawable.ic_launcher);
		alertDialogBuilder.setNegativeButton("No",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				});
		// create alert dialog

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Hides both cards first, so a program missing from the new list disappears. An empty list
	 * shows the no-programs panel and the change-exercises link. An entry with type "exercise"
	 * fills the exercise card, and any other type fills the food card. A later entry of the same
	 * kind overwrites an earlier one.
	 */
	public void addPrograms(JSONArray jsonArray) {
		foodProgram.setVisibility(View.GONE);
		exerciseProgram.setVisibility(View.GONE);
		if(jsonArray.length() ==0)
		{
			noPrograms.setVisibility(View.VISIBLE);
			onChangeExercises.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject.getString("type").equals("exercise")) {
					// A single exercise entry keeps the food card hidden.
					if(jsonArray.length() ==1)
						foodProgram.setVisibility(View.GONE);
					exerciseProgram.setVisibility(View.VISIBLE);
					JSONObject jsonObject1 = jsonObject
							.getJSONObject("image");

					String image = jsonObject1.getString("orig");
					imageLoader.DisplayImage("" + image, exerciseGoalImage);
					exterciseProgramName = jsonObject.getString("name");
					exerciseProgramTittle.setText(exterciseProgramName);
					String duration = jsonObject.getString("duration");
					// An empty duration leaves the view's previous text in place rather than
					// clearing it.
					if (!duration.equals("")) {
						exercise_program_duration.setText(duration);
					}
					stepNumberExercise.setText("ON STEP "
							+ jsonObject.getString("current_step"));
					// Kept for cancelExerciseProgram and for the extras passed to
					// ProgramsPartActivity.
					exterciseProgramId = jsonObject.getString("id");
				} else {
					// When the only program is a food program, there is no exercise program, so
					// the no-programs panel and change-exercises link are shown alongside the food
					// card.
					if(jsonArray.length() ==1)
					{
						noPrograms.setVisibility(View.VISIBLE);
						exerciseProgram.setVisibility(View.GONE);
						onChangeExercises.setVisibility(View.VISIBLE);
					}
					foodProgram.setVisibility(View.VISIBLE);
					JSONObject jsonObject1 = jsonObject
							.getJSONObject("image");
					String image = jsonObject1.getString("orig");
					imageLoader.DisplayImage("" + image, foodGoalImage);
					foodProgramName = jsonObject.getString("name");
					foodProgramTittle.setText(foodProgramName);
					String duration = jsonObject.getString("duration");
					if (!duration.equals("")) {
						food_program_duration.setText(duration);
					}
					stepNumberFood.setText("ON STEP "
							+ jsonObject.getString("current_step"));
					foodProgramId = jsonObject.getString("id");
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onError(String error, int pageId) {
		// Closes the progress dialog and shows the error text as a toast, whatever request failed.
		ViewUtil.closeDialog();
		ViewUtil.callToast(getApplicationContext(), error);
	}

	/**
	 * Posts the same username key as getMyGoals, plus program_id. The response is routed to the
	 * CANCEL_EXERCISE_PROGRAM branch of onHttpResponse.
	 */
	public void cancelExerciseProgram(String id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(
					"username",
					getPrefrences().getCountryCode()
							+ getPrefrences().getMobileNumber());
			jsonObject.put("program_id", id);

			PostCall postCall = new PostCall(Urls.CANCEL_PROGRAM,
					jsonObject.toString(), null, (AsyncTaskListener) GoalsActivity.this,
					CANCEL_EXERCISE_PROGRAM);
			// The dialog is shown after the request starts and is closed by onHttpResponse or
			// onError.
			postCall.execute();
			ViewUtil.showDialog(GoalsActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void cancelFoodProgram(String id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(
					"username",
					getPrefrences().getCountryCode()
							+ getPrefrences().getMobileNumber());
			jsonObject.put("program_id", id);

			// Uses the same cancel URL as the exercise program; only the pageId differs, and it
			// decides which stored program onHttpResponse clears.
			PostCall postCall = new PostCall(Urls.CANCEL_PROGRAM,
					jsonObject.toString(), null, (AsyncTaskListener) GoalsActivity.this,
					CANCEL_FOOD_PROGRAM);
			postCall.execute();
			ViewUtil.showDialog(GoalsActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public YayePrefrences getPrefrences() {
		return prefrences;
	}

	@Override
	public void setPrefrences(YayePrefrences prefrences) {
		this.prefrences = prefrences;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goals);
		// Must run before any preference read below, because getPrefrences just returns this
		// field.
		setPrefrences(YayePrefrences.getInstance(GoalsActivity.this));
		exercise_text = (TextView) findViewById(R.id.exercise_text);
		goal_text = (TextView) findViewById(R.id.goal_text);
		food_text = (TextView) findViewById(R.id.food_text);
		onChangeExercises = (TextView) findViewById(R.id.onChangeExercises);
		onChangeExercises.setVisibility(View.GONE);
		stepNumberExercise = (TextView) findViewById(R.id.stepNumberExercise);
		stepNumberFood = (TextView) findViewById(R.id.stepNumberfood);
		noPrograms = (RelativeLayout)findViewById(R.id.noPrograms);
		imageLoader = new ImageLoader(this, true);
		exerciseProgram = (RelativeLayout) findViewById(R.id.exerciseProgram);
		exerciseProgram.setVisibility(View.GONE);
		foodProgram = (RelativeLayout) findViewById(R.id.foodProgram);
		foodProgram.setVisibility(View.GONE);
		exerciseGoalImage = (ImageView) findViewById(R.id.exerciseGoalImage);
		foodGoalImage = (ImageView) findViewById(R.id.foodGoalImage);
		exercise_program_duration = (TextView) findViewById(R.id.exercise_program_duration);
		food_program_duration = (TextView) findViewById(R.id.food_program_duration);
		exerciseProgramTittle = (TextView) findViewById(R.id.exerciseProgramTittle);
		foodProgramTittle = (TextView) findViewById(R.id.foodProgramTittle);

		GoalsActionBar.addAction(GoalsActivity.this);
		getSupportActionBar().getCustomView().findViewById(R.id.back)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		// Renders the last cached counts so the header is filled before the fetch in onResume
		// completes. The stored current counts must be numeric strings, or parseInt throws here.
		exerciseGoals = prefrences.getCurrentExercises() + "/"
				+ prefrences.getActivityCount();
		goals = ((Integer.parseInt(prefrences.getCurrentFoodCount()) + Integer
				.parseInt(prefrences.getCurrentExercises())) + "/" + (prefrences
				.getFoodCount() + prefrences.getActivityCount()));
		foodGoals = prefrences.getCurrentFoodCount() + "/"
				+ prefrences.getFoodCount();

		Typeface font1 = Typeface.createFromAsset(getAssets(),
				"fonts/AVENIR LT 85 HEAVY.TTF");
		Typeface font2 = Typeface.createFromAsset(getAssets(),
				"fonts/DJ5CTRIAL.ttf");

		SpannableStringBuilder SS = new SpannableStringBuilder(exerciseGoals);
		SS.setSpan(
				new CustomTypefaceSpan("", font1, 2),
				0,
				exerciseGoals.indexOf('/'),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SS.setSpan(
				new CustomTypefaceSpan("", font2),
				exerciseGoals.indexOf('/'),
				exerciseGoals.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		SpannableStringBuilder SS2 = new SpannableStringBuilder(goals);
		SS2.setSpan(new CustomTypefaceSpan("", font1, 2), 0,
				goals.indexOf('/'), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SS2.setSpan(new CustomTypefaceSpan("", font2), goals.indexOf('/'),
				goals.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		SpannableStringBuilder SS3 = new SpannableStringBuilder(foodGoals);
		SS3.setSpan(new CustomTypefaceSpan("", font1, 2), 0,
				foodGoals.indexOf('/'), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		SS3.setSpan(new CustomTypefaceSpan("", font2), foodGoals.indexOf('/'),
				foodGoals.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		exercise_text.setText(SS);

		goal_text.setText(SS2);
		food_text.setText(SS3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the panel on every return to the foreground; addPrograms shows it again only if
		// the fresh response calls for it. The refetch picks up changes made in other screens.
		noPrograms.setVisibility(View.GONE);
		getMyGoals();
	}

	/**
	 * Passes the exercise program's id and name to ProgramsPartActivity; both are null if no
	 * exercise program has been loaded yet.
	 */
	public void onExerciseProgramClick(View view) {
		Intent intent = new Intent(GoalsActivity.this,
				ProgramsPartActivity.class);
		intent.putExtra("programId", exterciseProgramId);
		intent.putExtra("programName", exterciseProgramName);
		startActivity(intent);
	}

	public void onFoodProgramClick(View view) {
		Intent intent = new Intent(GoalsActivity.this, ProgramsPartActivity.class);
		intent.putExtra("programId", foodProgramId);
		intent.putExtra("programName", foodProgramName);
		startActivity(intent);
	}

	public void onProgramsClick(View view) {

		Intent myProfile = new Intent(GoalsActivity.this, ProgramsActivity.class);
		startActivity(myProfile);
		overridePendingTransition(R.anim.abc_slide_in_bottom,
				R.anim.abc_fade_out);

	}

	/**
	 * Only the username is sent; the response is handled in the GET_MY_GOALS branch of
	 * onHttpResponse.
	 */
	public void getMyGoals() {
		try {

			JSONObject jsonObject = new JSONObject();
			jsonObject.put(
					"username",
					getPrefrences().getCountryCode()
							+ getPrefrences().getMobileNumber());

			PostCall postCall = new PostCall(Urls.GET_USER_GOALS,
					jsonObject.toString(), null, (AsyncTaskListener) GoalsActivity.this,
					GET_MY_GOALS);
			postCall.execute();
			ViewUtil.showDialog(GoalsActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks for a network connection before opening ChangeActivity with request code 0; a
	 * RESULT_OK from it takes the refresh branch of onActivityResult.
	 */
	public void onChangeExercises(View view) {
		if (Util.haveNetworkConnection(GoalsActivity.this)) {
			
			Intent intent = new Intent(GoalsActivity.this, ChangeActivity.class);
			startActivityForResult(intent, 0);
		} else {
			ViewUtil.callToast(getApplicationContext(), getResources()
					.getString(R.string.no_internet_connectiion));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK for CANCEL_EXERCISE posts the exercise cancel. RESULT_OK for any other request
		// code re-renders the header from preferences and refetches. Results other than RESULT_OK
		// are ignored.
		if (resultCode == RESULT_OK && requestCode == CANCEL_EXERCISE) {
			cancelExerciseProgram(exterciseProgramId);
		} else if (resultCode == RESULT_OK) {

			// Same formatting as in onCreate, reading preferences that the returning activity may
			// have changed.
			exerciseGoals = prefrences.getCurrentExercises() + "/"
					+ prefrences.getActivityCount();
			goals = ((Integer.parseInt(prefrences.getCurrentFoodCount()) + Integer
					.parseInt(prefrences.getCurrentExercises())) + "/" + (prefrences
					.getFoodCount() + prefrences.getActivityCount()));
			foodGoals = prefrences.getCurrentFoodCount() + "/"
					+ prefrences.getFoodCount();

			Typeface font1 = Typeface.createFromAsset(getAssets(),
					"fonts/AVENIR LT 85 HEAVY.TTF");
			Typeface font2 = Typeface.createFromAsset(getAssets(),
					"fonts/DJ5CTRIAL.ttf");

			SpannableStringBuilder SS = new SpannableStringBuilder(
					exerciseGoals);
			SS.setSpan(
					new CustomTypefaceSpan("", font1, 2),
					0,
					exerciseGoals.indexOf('/'),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SS.setSpan(
					new CustomTypefaceSpan("", font2),
					exerciseGoals.indexOf('/'),
					exerciseGoals.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			SpannableStringBuilder SS2 = new SpannableStringBuilder(goals);
			SS2.setSpan(
					new CustomTypefaceSpan("", font1, 2),
					0,
					goals.indexOf('/'),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SS2.setSpan(
					new CustomTypefaceSpan("", font2),
					goals.indexOf('/'),
					goals.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			SpannableStringBuilder SS3 = new SpannableStringBuilder(
					foodGoals);
			SS3.setSpan(
					new CustomTypefaceSpan("", font1, 2),
					0,
					foodGoals.indexOf('/'),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			SS3.setSpan(
					new CustomTypefaceSpan("", font2),
					foodGoals.indexOf('/'),
					foodGoals.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			exercise_text.setText(SS);

			goal_text.setText(SS2);

			food_text.setText(SS3);
			
			// Refetches after the local re-render so the cards and counts match the server.
			getMyGoals();

		}
	}
	
	/**
	 * Opens FoodListActivity only when online, and finishes this activity so it is not left on the
	 * back stack.
	 */
	public void onFoodChangeClick(View view) {
		if (Util.haveNetworkConnection(GoalsActivity.this)) {
			Intent intent = new Intent(GoalsActivity.this, FoodListActivity.class);
			startActivity(intent);
			finish();
		} else {
			ViewUtil.callToast(getApplicationContext(), getResources()
					.getString(R.string.no_internet_connectiion));
		}
	}
}
