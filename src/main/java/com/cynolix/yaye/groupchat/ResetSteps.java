/*
 * Closes out a day of step counting. It stores the step count held in preferences as a row for the
 * previous calendar day, then clears the step, calorie and goal preferences and resets the shared
 * profile's steps data. It broadcasts the reset value for today and, when a network connection
 * exists, queues an UpdateSteps job on the shared WorkQueue. The row must be saved before the
 * preferences are reset, because it reads the count that the reset overwrites.
 */
package com.cynolix.yaye.groupchat;

import android.content.ContentValues;
import android.content.Context;

import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.WorkQueue;
import com.cynolix.yaye.utils.YayePrefrences;
import com.cynolix.yaye.xmpp.UpdateSteps;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import sr.ryap.steps.UserProfile;
import sr.ryap.steps.model.StepsData;
import sr.ryap.steps.util.Util;

public class ResetSteps {
    private String currentDate;
    private SimpleDateFormat dateFormat;
    private UserProfile mProfile;

    public ResetSteps()
    {
        currentDate="";
    }

    public void resetSteps(Context context){

        YayePrefrences prefrences = YayePrefrences.getInstance(context);
        DataBase base = new DataBase(context);
        ContentValues values = new ContentValues();
        // Uses the default locale.
        dateFormat = new SimpleDateFormat(
                "MM/dd/yyyy");
            Calendar cal = Calendar.getInstance();
            // The row is filed under the day before the call; a run on the 1st records the last
            // day of the previous month.
            cal.add(Calendar.DAY_OF_MONTH, -1);


        currentDate = dateFormat.format(cal.getTime());
        values.put("DATE", currentDate);
        values.put("STEPS_COUNT",
                prefrences.getStepCount());
        values.put("SYC_DONE", 0);
            base.Insert("STEPS_TABLE", values);

            // This is the day-of-month of the recorded, previous date. A run on the 1st stores 28,
            // 29, 30 or 31.
            int todayDate = cal.get(Calendar.DAY_OF_MONTH);
         prefrences.setResetDate(todayDate);
        mProfile = UserProfile.getInstance();
        StepsData stepsData = Util
            .resetStepsDataPreference(context);
        prefrences
            .setSamsungStepCount(-1);
        mProfile.setStepsData(stepsData);
        prefrences.setTenThousandDone(false);
        prefrences
            .setStepCount("-1", context);
        prefrences.setCalories(0f);
        prefrences
            .setSamsungStepCountRestart(-1);
        // Sent after the profile's steps data has been replaced, so it carries the reset value.
        Util.upDateStepBroadCast(mProfile
            .getStepsData().today, false, context);
        // The fully qualified name is needed because the imported steps Util has the same simple
        // name.
        if (com.cynolix.yaye.utils.Util
            .haveNetworkConnection(context)) {

            UpdateSteps updateSteps = new UpdateSteps(context);
            WorkQueue workQueue = WorkQueue.getInstance();
            workQueue.execute(updateSteps);
        }

    }
}
