/*
 * Receiver that opens FoodListConfirmActivity for any intent it gets. FLAG_ACTIVITY_NEW_TASK is
 * needed because a receiver's Context need not be an Activity.
 */
package com.cynolix.yaye.groupchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynolix.yaye.activities.FoodListConfirmActivity;

public class UpdateFoodGoal extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		Intent newIntent = new Intent(context, FoodListConfirmActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(newIntent);
	}
}
