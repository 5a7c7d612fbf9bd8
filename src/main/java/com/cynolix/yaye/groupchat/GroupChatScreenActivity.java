/*
 * Hosts one group's screen: an action-bar header with the group name and picture, and three tabs
 * that swap fragments into a single container. onCreate reads the group id and name from the
 * intent, builds the group's conference JID and wires the header and tab clicks. It then registers
 * a broadcast receiver and opens either the chat tab or the activity tab. The receiver reacts to
 * group events by closing the screen, refreshing the header, returning to chat or asking the
 * progress tab to reload goals. groupJid and mGroupName are static, so the chat fragment and its
 * send tasks read the current group from here.
 */
package com.cynolix.yaye.groupchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.GroupChatScreenAction;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.fragments.ProgressFragmentContainer;
import com.cynolix.yaye.groupchat.addactivity.ActivityType;
import com.cynolix.yaye.utils.Util;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

/**
 * One group: the chat (tab 0), posting an activity (tab 1) and the group's
 * progress (tab 2). Opened with the extras grpupid, groupName and isReminder.
 */
public class GroupChatScreenActivity extends BaseActivity {

	public static final int TAB_CHAT = 0;
	public static final int TAB_ACTIVITY = 1;
	public static final int TAB_PROGRESS = 2;

	/**
	 * Static so GroupChatScreenFragment and its tasks can read it without a reference to this
	 * activity; opening another group's screen overwrites it.
	 */
	public static String groupJid;
	public static String mGroupName;
	public String mGroupId;

	/**
	 * -1 matches no tab, so the first changeTab call in onCreate always performs the fragment
	 * replacement.
	 */
	private int currentTab = -1;
	private View tab_chat, tab_activity, tab_progress;
	private TextView groupchat_groupname;
	private ImageView groupchat_groupimage;
	private GroupChatScreenFragment chatFragment;
	private ActivityType activityTypeFragment;
	private UpdateGroupProgress updateGroupProgress;

	/**
	 * An intent without a "grpupid" extra counts as belonging to this group. Deletion, image
	 * change and ACTIVITY_ADDED are acted on whatever the id, while kick and rename apply only to
	 * this group. Any other event only reloads goals, and only when the progress tab is showing
	 * and has registered its updater.
	 */
	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String groupId = intent.getStringExtra("grpupid");
			boolean thisGroup = groupId == null || groupId.equals(mGroupId);
			if (action.equals("ACTION_GROUP_DETETED")) {
				finish();
			} else if (action.equals("ACTION_GROUP_YOU_KICKED") && thisGroup) {
				finish();
			} else if (action.equals("ACTION_GROUP_NAME_CHANGE") && thisGroup) {
				mGroupName = intent.getStringExtra("groupName");
				setHeader();
			} else if (action.equals("ACTION_GROUP_IMAGE")) {
				setHeader();
			} else if (action.equals("ACTIVITY_ADDED")) {
				changeTab(TAB_CHAT);
			} else if (thisGroup && currentTab == TAB_PROGRESS && updateGroupProgress != null) {
				// a goal notification or an activity of this group changes the progress tab
				if (action.equals("ACTION_GROUP_NOTIFY") || intent.getBooleanExtra("activity", false)) {
					updateGroupProgress.getGroupGoals();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_chat_screen);
		mGroupId = getIntent().getStringExtra("grpupid");
		mGroupName = getIntent().getStringExtra("groupName");
		// The conference JID is the group id plus the conference domain; the text, clap and upload
		// tasks address messages to it.
		groupJid = mGroupId + "@conference.chat.example";

		GroupChatScreenAction.addAction(this);
		View header = getActionBar().getCustomView();
		groupchat_groupname = (TextView) header.findViewById(R.id.groupchat_groupname);
		groupchat_groupimage = (ImageView) header.findViewById(R.id.groupchat_groupimage);
		Util.setHeavyFont(groupchat_groupname, this);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupChatScreenActivity.this, GroupInfoActivity.class);
				intent.putExtra("grpupid", mGroupId);
				intent.putExtra("groupName", mGroupName);
				startActivity(intent);
			}
		});
		header.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		tab_chat = findViewById(R.id.tab_chat);
		tab_activity = findViewById(R.id.tab_activity);
		tab_progress = findViewById(R.id.tab_progress);
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == tab_chat) {
					changeTab(TAB_CHAT);
				} else if (v == tab_activity) {
					changeTab(TAB_ACTIVITY);
				} else {
					changeTab(TAB_PROGRESS);
				}
			}
		};
		tab_chat.setOnClickListener(tabListener);
		tab_activity.setOnClickListener(tabListener);
		tab_progress.setOnClickListener(tabListener);

		// Each of these fragments is created once and reused on every tab switch; the progress tab
		// instead uses the shared ProgressFragmentContainer instance.
		chatFragment = new GroupChatScreenFragment();
		activityTypeFragment = new ActivityType();

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity, including while it is in the background.
		IntentFilter filter = new IntentFilter("ACTION_GROUP_DETETED");
		filter.addAction("ACTION_GROUP_YOU_KICKED");
		filter.addAction("ACTION_GROUP_NAME_CHANGE");
		filter.addAction("ACTION_GROUP_IMAGE");
		filter.addAction("ACTIVITY_ADDED");
		filter.addAction("ACTION_GROUP_NOTIFY");
		filter.addAction("ACTION_GROUP_MESSAGE");
		registerReceiver(groupReceiver, filter);

		changeTab(getIntent().getBooleanExtra("isReminder", false) ? TAB_ACTIVITY : TAB_CHAT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the header picks up the current static mGroupName and group
		// image after returning from another screen.
		setHeader();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(groupReceiver);
	}

	private void setHeader() {
		groupchat_groupname.setText(mGroupName);
		ViewUtil.setGroupImage(mGroupId, mGroupName, this, groupchat_groupimage);
	}

	/**
	 * Shows a tab: 0 = chat, 1 = post an activity, 2 = progress
	 */
	public void changeTab(int tab) {
		// Re-selecting the tab already shown does nothing, so tapping it does not replace or
		// recreate its fragment.
		if (tab == currentTab) {
			return;
		}
		Fragment fragment;
		if (tab == TAB_ACTIVITY) {
			fragment = activityTypeFragment;
		} else if (tab == TAB_PROGRESS) {
			fragment = ProgressFragmentContainer.getInstance();
		} else {
			fragment = chatFragment;
		}
		currentTab = tab;
		tab_chat.setSelected(tab == TAB_CHAT);
		tab_activity.setSelected(tab == TAB_ACTIVITY);
		tab_progress.setSelected(tab == TAB_PROGRESS);
		// commitAllowingStateLoss lets the switch happen from the broadcast receiver even after
		// the activity's state has been saved, though the change is lost if the activity is then
		// recreated.
		getSupportFragmentManager().beginTransaction().replace(R.id.group_chat_container, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * The progress tab registers its updater here; the receiver calls getGroupGoals only while the
	 * progress tab is current and this updater is non-null.
	 */
	public void setUpdateGroupProgress(UpdateGroupProgress updateGroupProgress) {
		this.updateGroupProgress = updateGroupProgress;
	}

	/*
	 * The buttons of R.layout.activity_type (the post tab) name these handlers;
	 * they go to the ActivityType fragment.
	 */

	public void onExerciseClick(View v) {
		// An exercise needs height and weight above zero, and age and gender other than "N/A",
		// before the fragment's handler runs; for example, a weight of 0 sends the user to the
		// profile screens instead.
		YayePrefrences prefrences = YayePrefrences.getInstance(this);
		if (prefrences.getTall() > 0 && prefrences.getWeight() > 0 && !prefrences.getAge().equals("N/A")
				&& !prefrences.getGender().equals("N/A")) {
			activityTypeFragment.onExerciseClick(v);
		} else {
			// the calories of an exercise need the body profile; its last screen
			// sends ACTION_USER_PROFILE_ACTIVITY_EXERCISE, which resumes the exercise
			ActivityType.fromActivity = true;
			Util.GoToSetProfileGenderActivity(this);
		}
	}

	public void onFoodClick(View v) {
		activityTypeFragment.onFoodClick(v);
	}

	@Override
	public void onBackPressed() {
		// On the progress tab, while the container's onDeial flag is set, back calls
		// switchToProgress instead of closing the screen.
		if (currentTab == TAB_PROGRESS && ProgressFragmentContainer.getInstance().onDeial) {
			ProgressFragmentContainer.getInstance().switchToProgress();
		} else {
			super.onBackPressed();
		}
	}
}
