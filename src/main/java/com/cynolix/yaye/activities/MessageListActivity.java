package com.cynolix.yaye.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.MessageListActionBar;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.groupchat.GroupChatScreenActivity;
import com.cynolix.yaye.groupchat.Type;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.model.MessageModel;
import com.cynolix.yaye.service.MessageReceiver;
import com.cynolix.yaye.utils.Urls;
import com.cynolix.yaye.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home: the groups with their last message and unread count; the menu leads to
 * the screens only home reaches.
 */
public class MessageListActivity extends BaseActivity implements AsyncTaskListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public static Location currentLocation;
	public static GoogleApiClient mGoogleApiClient;
	public static LocationRequest mLocationRequest;

	private static final String TAG = MessageListActivity.class.getSimpleName();

	private static final int GET_FOODS = 1;

	private static final int MENU_CREATE_GROUP = 1;
	private static final int MENU_MY_PROFILE = 2;
	private static final int MENU_GOALS = 3;
	private static final int MENU_PROGRAMS = 4;
	private static final int MENU_NOTIFICATIONS = 5;
	private static final int MENU_LOCATION_REMINDERS = 6;
	private static final int MENU_CHANGE_NUMBER = 7;

	private static final String[] REFRESH_ACTIONS = { "ACTION_GROUP_MESSAGE", "ACTION_GROUP_NOTIFY",
			"ACTION_GROUP_IMAGE", "ACTION_GROUP_DETETED", "ACTION_SOLO_PROFILE_ACTIVITY", "ACTION_FIVE_FOOD",
			"ACTION_GROUP_NAME_CHANGE", "ACTION_GROUP_YOU_KICKED" };

	private ListView message_list;
	private GroupListAdapter adapter;
	private List<JSONObject> groups = new ArrayList<JSONObject>();
	private String foodId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		MessageListActionBar.addAction(this);
		ViewUtil.getOverflowMenu(this);

		message_list = (ListView) findViewById(R.id.message_list);
		adapter = new GroupListAdapter();
		message_list.setAdapter(adapter);
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject group = groups.get(position);
				openGroup(group.optString("group_id"), group.optString("group_name"));
			}
		});

		Intent service = new Intent(this, MessageReceiver.class);
		startService(service);

		mLocationRequest = LocationRequest.create();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();

		IntentFilter refreshFilter = new IntentFilter();
		for (String action : REFRESH_ACTIONS) {
			refreshFilter.addAction(action);
		}
		registerReceiver(refreshReceiver, refreshFilter);
		IntentFilter locationFilter = new IntentFilter("sr.ryap.steps.service.synch.GET_LOCATION_NOTIFICATION_SUCESS");
		registerReceiver(locationReceiver, locationFilter);

		Intent intent = getIntent();
		if (intent.hasExtra("grpupid")) {
			openGroup(intent.getStringExtra("grpupid"), intent.getStringExtra("groupName"));
		} else if (intent.hasExtra("FOOD_ID")) {
			foodId = intent.getStringExtra("FOOD_ID");
			GetCall call = new GetCall(Urls.GET_FOODS, null, this, GET_FOODS);
			call.execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadGroups();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
		unregisterReceiver(locationReceiver);
	}

	private void openGroup(String groupId, String groupName) {
		Intent intent = new Intent(this, GroupChatScreenActivity.class);
		intent.putExtra("grpupid", groupId);
		intent.putExtra("groupName", groupName);
		startActivity(intent);
		overridePendingTransition(R.anim.abc_right_to_left, R.anim.abc_fade_out);
	}

	/**
	 * groups with messages, newest first, then the groups without any message
	 */
	private void loadGroups() {
		groups.clear();
		DataBase dataBase = new DataBase(this);
		List<String> listed = new ArrayList<String>();
		try {
			for (MessageModel model : dataBase.selectAllLastMessages()) {
				String groupId = model.getGROUP_ID();
				JSONObject group = dataBase.selectGroupInfo(groupId);
				if (group.has("group_id") && !listed.contains(groupId)) {
					group.put("last_message", getLastMessageText(model));
					group.put("unread", dataBase.getUnreadCount(groupId));
					groups.add(group);
					listed.add(groupId);
				}
			}
			JSONArray allGroups = dataBase.selectGroupInfo();
			for (int i = 0; i < allGroups.length(); i++) {
				JSONObject group = allGroups.getJSONObject(i);
				if (!listed.contains(group.getString("group_id"))) {
					group.put("last_message", "");
					group.put("unread", 0);
					groups.add(group);
					listed.add(group.getString("group_id"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	private String getLastMessageText(MessageModel model) {
		String type = model.getTYPE();
		String body = model.getBODY();
		if (Type.TEXT.equals(type)) {
			return body;
		} else if (Type.IMAGE.equals(type)) {
			return "Photo";
		} else if (Type.VIDEO.equals(type)) {
			return "Video";
		} else if (Type.WHISTLE.equals(type)) {
			return "Clap";
		} else if (Type.ACTIVITY.equals(type)) {
			return "Activity";
		} else if (Type.FIVE_FOODS.equals(type)) {
			return "Food";
		} else if (body == null || body.startsWith("{")) {
			return "Notification";
		}
		return body;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_CREATE_GROUP, Menu.NONE, "New group");
		menu.add(Menu.NONE, MENU_MY_PROFILE, Menu.NONE, "My profile");
		menu.add(Menu.NONE, MENU_GOALS, Menu.NONE, "Goals");
		menu.add(Menu.NONE, MENU_PROGRAMS, Menu.NONE, "Programs");
		menu.add(Menu.NONE, MENU_NOTIFICATIONS, Menu.NONE, "Notifications");
		menu.add(Menu.NONE, MENU_LOCATION_REMINDERS, Menu.NONE, "Location reminders");
		menu.add(Menu.NONE, MENU_CHANGE_NUMBER, Menu.NONE, "Change number");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Class<?> screen;
		switch (item.getItemId()) {
		case MENU_CREATE_GROUP:
			screen = CreateGroupActivity.class;
			break;
		case MENU_MY_PROFILE:
			screen = MyProfileActivity.class;
			break;
		case MENU_GOALS:
			screen = GoalsActivity.class;
			break;
		case MENU_PROGRAMS:
			screen = ProgramsPartActivity.class;
			break;
		case MENU_NOTIFICATIONS:
			screen = NotificationsSettingsActivity.class;
			break;
		case MENU_LOCATION_REMINDERS:
			screen = LocationReminderActivity.class;
			break;
		case MENU_CHANGE_NUMBER:
			screen = ChangeNumberActivity.class;
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		Intent intent = new Intent(this, screen);
		startActivity(intent);
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_fade_out);
		return true;
	}

	@Override
	public void onHttpResponse(String response, int pageId) {
		if (pageId == GET_FOODS) {
			try {
				JSONArray recipesList = new JSONObject(response).getJSONArray("recipesList");
				for (int i = 0; i < recipesList.length(); i++) {
					JSONObject recipe = recipesList.getJSONObject(i);
					if (recipe.getString("id").equals(foodId)) {
						Intent intent = new Intent(this, FoodDescActivity.class);
						intent.putExtra("name", recipe.getString("name"));
						intent.putExtra("description", recipe.getString("description"));
						intent.putExtra("foodId", recipe.getString("id"));
						intent.putExtra("image", recipe.getString("image750"));
						intent.putExtra("times_in_week", recipe.getInt("weeks"));
						startActivity(intent);
						return;
					}
				}
				Intent intent = new Intent(this, FoodListActivity.class);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onError(String error, int pageId) {
		Log.e(TAG, "recipes not loaded: " + error);
	}

	@Override
	public void onConnected(Bundle bundle) {
		currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e(TAG, "location client not connected");
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadGroups();
		}
	};

	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
				Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				if (location != null) {
					currentLocation = location;
				}
			}
		}
	};

	public class GroupListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.message_list_item, parent, false);
				holder = new ViewHolder();
				holder.message_list_item_image = (ImageView) view.findViewById(R.id.message_list_item_image);
				holder.message_list_item_name = (TextView) view.findViewById(R.id.message_list_item_name);
				holder.message_list_item_message = (TextView) view.findViewById(R.id.message_list_item_message);
				holder.message_list_item_count = (TextView) view.findViewById(R.id.message_list_item_count);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			JSONObject group = groups.get(position);
			String groupName = group.optString("group_name");
			holder.message_list_item_name.setText(groupName);
			holder.message_list_item_message.setText(group.optString("last_message"));
			int unread = group.optInt("unread");
			if (unread > 0) {
				holder.message_list_item_count.setText(String.valueOf(unread));
				holder.message_list_item_count.setVisibility(View.VISIBLE);
			} else {
				holder.message_list_item_count.setVisibility(View.GONE);
			}
			ViewUtil.setGroupImage(group.optString("group_id"), groupName, MessageListActivity.this,
					holder.message_list_item_image);
			return view;
		}
	}

	private static class ViewHolder {
		public ImageView message_list_item_image;
		public TextView message_list_item_name;
		public TextView message_list_item_message;
		public TextView message_list_item_count;
	}
}
