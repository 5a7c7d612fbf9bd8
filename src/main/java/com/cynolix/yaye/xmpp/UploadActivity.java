/*
 * Uploads one logged activity, with an optional picture, to ACTIVITY_UPLOAD and then refreshes the
 * user's program enrollment. Before posting, run bumps two counters in YayePrefrences:
 * activityCountFor3, which opens the RateUs screen on reaching 3, and currentGoals, which is
 * rolled back if the server does not answer ok or anything throws. After a 200/201 reply it
 * records the status in DataBase, broadcasts ACTION_GROUP_ACTIVITY and posts to USER_PROGRAM
 * through PostCall, with this object as listener. onHttpResponse compares the stored exercise and
 * food programs before and after that reply to detect a completed program, then broadcasts
 * ACTION_NEW_ACTIVITY with the outcome.
 */
package com.cynolix.yaye.xmpp;

import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.dialog.RateUs;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.PostCall;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.YayePrefrences;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity implements Runnable, AsyncTaskListener{

	private String activityId;
	private String path;
	private Context context;
	private String myJid;
	private JSONObject activiydata;
	private YayePrefrences yayePrefrences;
	/**
	 * The page id is handed to PostCall and comes back as pageId in onHttpResponse, which does not
	 * check it.
	 */
	private static int GET_MY_PROGRAMS=1;
	public YayePrefrences getYayePrefrences() {
		return yayePrefrences;
	}
	public void setYayePrefrences(YayePrefrences yayePrefrences) {
		this.yayePrefrences = yayePrefrences;
	}

	public UploadActivity(String mid, String path, Context context,
			String myJid,JSONObject obj) {
		this.activityId = mid;
		this.path = path;
		this.context = context;
		this.myJid = myJid;
		// The caller's JSONObject is held by reference. run adds broadcast, activityCount and
		// goalCount to it, so the caller's object carries those keys afterwards.
		this.activiydata = obj;
		setYayePrefrences(YayePrefrences
				.getInstance(context));
	}

	@Override
	public void run() {
		try {

			File file = new File(path);
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(Urls.ACTIVITY_UPLOAD);
			// A stored 2 becomes 3 and opens RateUs, while a stored 3 becomes 4 and does not, so
			// only the step from 2 to 3 triggers it. This happens before the upload, whatever its
			// outcome.
			int count = getYayePrefrences().getActivityCountFor3();
			count = count+1;
			if(count == 3)
			{
				Intent i = new Intent(context,RateUs.class);
				// NEW_TASK is required to start an activity from a Context that may not be an
				// Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			getYayePrefrences().setActivityCountFor3(count);
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			if (file.exists()) {
				FileBody filebody = new FileBody(new File(file.getPath()));
				reqEntity.addPart("picture", filebody);
			}
			// The goal count is raised before the upload: a stored 4 becomes 5 and is sent as
			// activityCount 5. Each failure path writes it back to 4.
			int currentGoals = getYayePrefrences().getCurrentGoals();
			currentGoals = currentGoals + 1;
			getYayePrefrences().setCurrentGoals(currentGoals);
			activiydata.put("broadcast", true);
			activiydata.put("activityCount", getYayePrefrences().getCurrentGoals());
			// goalCount is the sum of the stored activity and food counts, so 3 and 2 give 5.
			activiydata.put("goalCount", getYayePrefrences().getActivityCount()+getYayePrefrences().getFoodCount());
			StringBody data = new StringBody(activiydata.toString());
			reqEntity.addPart("data", data);
			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient
					.execute(postRequest);

			HttpEntity entity = response.getEntity();

			int statusCode = response.getStatusLine().getStatusCode();
			// A missing body or any status other than 200/201 becomes an exception, so the catch
			// below applies the same rollback as every other failure.
			if (entity == null || (statusCode != 201 && statusCode != 200)) {
				throw new Exception("Activity upload failed with status " + statusCode);
			}
			if (entity != null) {
				if (response.getStatusLine().getStatusCode() == 201
						|| response.getStatusLine().getStatusCode() == 200) {
					response.getStatusLine().getStatusCode();
					response.getStatusLine().getReasonPhrase();
					String response_string = Util.convertToString(entity
							.getContent());
					JSONObject jsonObject = new JSONObject(response_string);
					String result = jsonObject.getString("result");
					DataBase dataBase = new DataBase(context);
					// Lowercase ok is required. On success the row is found by the activityId
					// field, while the retry path uses the activityId key inside activiydata.
					if (result.equals("ok")) {
						dataBase.updateMessageStatus("UPLOADED", activityId);
					} else {

						// This undoes the earlier increment. The reply and PostCall steps still
						// run after a non-ok result.
						int val = getYayePrefrences().getCurrentGoals();
						val = val - 1;
						getYayePrefrences().setCurrentGoals(val);
						dataBase.updateActivityStatus("RETRY", activiydata.getString("activityId"),activiydata.toString());
					}

					Intent groupMessage = new Intent();
					groupMessage.setAction("ACTION_GROUP_ACTIVITY");
					context.sendBroadcast(groupMessage);

					JSONObject js = new JSONObject();
					js.put("username", getYayePrefrences().getCountryCode()+getYayePrefrences().getMobileNumber());

					// The enrollment refresh runs after both ok and non-ok replies, and its answer
					// arrives in onHttpResponse.
					PostCall postCall = new PostCall(
							Urls.USER_PROGRAM,
							js.toString(),
							null, this,GET_MY_PROGRAMS);
					postCall.execute();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The rollback mirrors the non-ok branch and adds an ACTION_NEW_ACTIVITY broadcast
			// without program extras. If activiydata has no activityId, getString throws after
			// currentGoals was already decremented, and neither broadcast is sent.
			DataBase dataBase = new DataBase(context);
			try {
				int val = getYayePrefrences().getCurrentGoals();
				val = val - 1;
				getYayePrefrences().setCurrentGoals(val);
				dataBase.updateActivityStatus("RETRY", activiydata.getString("activityId"),activiydata.toString());
				Intent groupMessage = new Intent();
				groupMessage.setAction("ACTION_GROUP_ACTIVITY");
				context.sendBroadcast(groupMessage);
				Intent new_activity = new Intent();
				new_activity.setAction("ACTION_NEW_ACTIVITY");
				context.sendBroadcast(new_activity);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	@Override
	public void onHttpResponse(String callResponse, int pageId) {
		try {
			JSONObject jsonObject = new JSONObject(callResponse);
			String result_type = jsonObject.getString("result_type");
			boolean foodProgramCompleted = false;
			boolean exerciseProgramCompleted = false;
			// Both snapshots are taken before any overwrite. They are compared with the empty
			// string below, so these getters must not return null.
			String beforeCompletionFoodProgram = getYayePrefrences().getMyFoodProgram();
			String beforeCompletionExerciseProgram = getYayePrefrences().getMyExerciseProgram();
			if(result_type.equals("enrolled"))
			{
				// Both programs are cleared first so that one missing from the reply reads as
				// empty, which is what marks it completed below.
				getYayePrefrences().setMyExerciseProgram("");
				getYayePrefrences().setMyFoodProgram("");
				// A missing result array throws here, after both programs were cleared, so they
				// stay empty and no broadcast goes out.
				JSONArray array = jsonObject.getJSONArray("result");
				for(int i=0;i<array.length();i++)
				{
					JSONObject jsonObject_ = array.getJSONObject(i);
					String type = jsonObject_.getString("type");

					// Any type other than exercise is stored as the food program. A later entry of
					// the same kind overwrites an earlier one.
					if(type.equals("exercise"))
					{
						getYayePrefrences().setMyExerciseProgram(jsonObject_.toString());
					}
					else
					{
						getYayePrefrences().setMyFoodProgram(jsonObject_.toString());
					}
				}
			}
			else
			{
				getYayePrefrences().setMyExerciseProgram("");
				getYayePrefrences().setMyFoodProgram("");
			}
			// a program that was stored before but is gone now has been completed
			String programName = "";
			if(!beforeCompletionExerciseProgram.equals(""))
			{
				if(getYayePrefrences().getMyExerciseProgram().equals(""))
				{
					exerciseProgramCompleted = true;
					JSONObject jsonObject_  = new JSONObject(beforeCompletionExerciseProgram);
					programName = jsonObject_.getString("name");
				}
			}

			// Food is checked last, so when both programs end in one reply, programName holds the
			// food program's name.
			if(!beforeCompletionFoodProgram.equals(""))
			{
				if(getYayePrefrences().getMyFoodProgram().equals(""))
				{
					foodProgramCompleted = true;
					JSONObject jsonObject_  = new JSONObject(beforeCompletionFoodProgram);
					programName = jsonObject_.getString("name");
				}
			}

			Intent new_activity = new Intent();
			new_activity.putExtra("exerciseProgramCompleted" , exerciseProgramCompleted);
			new_activity.putExtra("foodProgramCompleted" , foodProgramCompleted);
			new_activity.putExtra("programName" , programName);
			new_activity.setAction("ACTION_NEW_ACTIVITY");
			context.sendBroadcast(new_activity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void onError(String errorResponse, int pageId) {

	}

}
