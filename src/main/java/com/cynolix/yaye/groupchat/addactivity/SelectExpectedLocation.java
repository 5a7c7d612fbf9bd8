/*
 * Lets the user pick where an activity being created will take place. The choices are a timeline
 * of past stays, recently used locations, the device's current position, or skipping. onCreate
 * reads the activity details from the launching intent, registers two receivers and binds
 * SyncService. Once the service connects, and again on each report-update broadcast, the timeline
 * is rebuilt into reportField from a stored last-location record plus database rows. Every choice
 * forwards the same activity extras to SetLocation or Preview. Location access goes through the
 * GoogleApiClient, LocationRequest and currentLocation held statically on MessageListActivity.
 */
package com.cynolix.yaye.groupchat.addactivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.activities.MessageListActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.lazyloading.ImageLoader;
import com.cynolix.yaye.location.FetchAddressIntentService;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sr.ryap.steps.ActivityFeed;
import sr.ryap.steps.UserProfile;
import sr.ryap.steps.service.synch.SyncService;
import sr.ryap.steps.service.synch.engine.ISyncEngine;
import sr.ryap.steps.util.Const;
import sr.ryap.steps.util.JsonUtil;
import sr.ryap.steps.util.Util;
import sr.ryap.steps.widget.boot.Report;
import sr.ryap.steps.widget.boot.StepTimeLine;

public class SelectExpectedLocation extends BaseActivity implements sr.ryap.steps.ActivityFeedAdapter.ActivityFeedAdapterCallback,
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public static final String Tag = ActivityFeed.class.getSimpleName();
	/**
	 * Backing list for the timeline ListView. ActivityFeedAdapter, the item click handler and
	 * FetchLocation all index into it by position, and each rebuild replaces the list object.
	 */
	private List<StepTimeLine> reportField;
	ActivityFeedAdapter mAdapter;
	public final static String ACTION = "sr.ryap.steps.ActivityFeed";
	private ListView mListView;
	private String activityType,activityId,activitySubject,activityName;
	private int activityTime;
	private ISyncEngine mSyncEngine;
	private UserProfile mProfile;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so both calls must stay paired.
	 */
	private SyncReceiver mSyncReceiver = new SyncReceiver();
	private ImageLoader imageLoader;
	public long startTime, endTime;
	private ListView select_location_type_recent;
	/**
	 * Rows from DataBase.selectRecentLocations; LocationRecentAdapter and the recent-list click
	 * handler expect NAME, LAT, LNG and URL keys on each entry.
	 */
	private JSONArray recentLocations;
	private LocationRecentAdapter recentLocationAdapter;
	public static String LOCATION_SAVED="Saved",LOCATION_RECENT="Recent",LOCATION_CURRENT="Current";
	public String mAddressOutput = "";
	/**
	 * Row index drawn in pink by LocationRecentAdapter; -1 matches no row, so every row is drawn
	 * gray.
	 */
	protected int recentLocationSelected=-1;
	/**
	 * Filled by AddressResultReceiver from the reverse-geocoding result; a lat of exactly 0 is
	 * read there as "no location".
	 */
	public double lat, lng;
	private double latitude, longitude;
	/**
	 * Bundle keys read by updateValuesFromBundle to restore the pending-request flag and the last
	 * address.
	 */
	protected static final String ADDRESS_REQUESTED_KEY = "address-request-pending";
	protected static final String LOCATION_ADDRESS_KEY = "location-address";
	private AddressResultReceiver mResultReceiver;
	/**
	 * Set when the user asks for the current location and cleared when a result arrives;
	 * onConnected uses it to start the lookup once the client connects.
	 */
	protected boolean mAddressRequested;
	private RelativeLayout coach_mark_layout;
	/**
	 * Request code for the location-settings resolution dialog, matched again in onActivityResult.
	 */
	public static int UNABLE_PLAY_SERVICES=11;

	/**
	 * Only the connection event drives the timeline build; the bound engine is kept so
	 * doUnbindService can tell whether a binding exists.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {

			mSyncEngine = ISyncEngine.Stub.asInterface(service);
			List<StepTimeLine> reportFieldTemp;
			// A fresh list so repeated connections do not append duplicates onto the previous
			// timeline.
			reportField = new ArrayList<StepTimeLine>();


			try {
				YayePrefrences prefrences= YayePrefrences.getInstance(SelectExpectedLocation.this);
				// The saved record is a JSON string with startTime, endTime, lat, lng and name; an
				// empty string means there is nothing to prepend.
				String record = prefrences.getLastLocation();
				if(!record.equals(""))
				{
					JSONObject jsonObject =new JSONObject(record);
					String startTime=jsonObject.getString("startTime");
					String endTime=jsonObject.getString("endTime");
					String lat=jsonObject.getString("lat");
					String lng=jsonObject.getString("lng");
					String name=jsonObject.getString("name");

					// The times carry only hour, minute and AM/PM, so both parse onto the same
					// epoch day and the difference is just the clock gap.
					SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");

					Date dateStart = formatter.parse(startTime);
					Date dateEnd = formatter.parse(endTime);
					long differenceBetweenTwoDate =dateEnd.getTime()-dateStart.getTime();
					// Taking the absolute value covers a stay that crosses midnight. For example,
					// "11:50 PM" to "12:10 AM" gives 00:10 minus 23:50, which is -85,200,000 ms
					// and becomes 85,200,000.
					if(differenceBetweenTwoDate<0)
						differenceBetweenTwoDate=differenceBetweenTwoDate*-1; 

					// 900000 ms is 15 minutes. "10:00 AM" to "10:20 AM" gives 1,200,000 and is
					// shown; "10:00 AM" to "10:10 AM" gives 600,000 and is dropped.
					if(differenceBetweenTwoDate>900000)
					{
						StepTimeLine stepTimeLine = new StepTimeLine();
						// The current time in milliseconds stands in as the date of this entry;
						// getView later parses it back with Long.parseLong.
						stepTimeLine.setCurrentTime(""+System.currentTimeMillis());
						stepTimeLine.setEndTime(endTime);
						stepTimeLine.setStartTime(startTime);
						stepTimeLine.setLat(lat);
						stepTimeLine.setLng(lng);
						stepTimeLine.setName(name);

						reportField.add(stepTimeLine);
					}
				}
			}catch(Exception e)
			{
				// Any bad or missing field skips only the prepended entry; the database timeline
				// below is still loaded.
				e.printStackTrace();
			}
			DataBase dataBase= new DataBase(SelectExpectedLocation.this);
			reportFieldTemp = dataBase.getTimeLine();
			// The last-location entry, when kept, therefore always sits first, ahead of the stored
			// timeline rows.
			reportField.addAll(reportFieldTemp);

			ActivityFeedAdapter mAdapter1 = new ActivityFeedAdapter(reportField);
			mListView.setAdapter(mAdapter1);

			// The list is sized to all its rows, so a new adapter needs this call or rows may be
			// clipped.
			updateListViewHeight(mListView);

			createClickableItem();
		
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			// Clearing the engine makes doUnbindService skip unbindService after the service has
			// gone away.
			mSyncEngine = null;

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		doUnbindService();
		// Both receivers were registered in onCreate; unregistering only one would leak the other.
		unregisterReceiver(mSyncReceiver);
		unregisterReceiver(actionDel);

	}

	private void doUnbindService() {
		// mSyncEngine is non-null only between onServiceConnected and onServiceDisconnected, so
		// this guards against unbinding before a connection was made.
		if (mSyncEngine != null) {
			unbindService(mConnection);
		}
	}

	/**
	 * Renders reportField rows; the constructor re-points the activity's field, so the adapter
	 * always reads the current outer list rather than keeping its own copy.
	 */
	public class ActivityFeedAdapter extends BaseAdapter {

		public ActivityFeedAdapter(List<StepTimeLine> reportField) {
			// Writes to the outer field, so passing a list here replaces what every row lookup in
			// the activity sees.
			SelectExpectedLocation.this.reportField = reportField;
		}

		@Override
		public int getCount() {
			return reportField.size();
		}

		@Override
		public Object getItem(int position) {
			return reportField.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolderFeeds viewHolder;

			// Check if an existing view is being reused, otherwise inflate the
			// view
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.activity_feed_item,
						parent, false);

				viewHolder = new ViewHolderFeeds();
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderFeeds) convertView.getTag();

			}

			// Rows named "unknown" are resolved in the background; other rows show their stored
			// name directly.
			StepTimeLine feed = reportField.get(position);

			if(feed.getName().equals("unknown"))
			{
				// Without a network the Geocoder lookup is not attempted, so the row keeps
				// whatever text the reused view already held.
				if(com.cynolix.yaye.utils.Util.haveNetworkConnection(SelectExpectedLocation.this))
				{
					FetchLocation fetchLocation = new  FetchLocation(viewHolder.name,position,feed.getId());
					// Geocoding blocks, so it runs on a new thread; FetchLocation posts the list
					// refresh back to the UI thread itself.
					new Thread(fetchLocation).start();
				}
			}
			else
			{
				viewHolder.name.setText(feed.getName());
			}

			// currentTime must be a numeric millisecond string, or Long.parseLong throws out of
			// getView.
			viewHolder.time.setText(feed.getStartTime( )+" - "+feed.getEndTime( )+" ("+com.cynolix.yaye.utils.Util.getYesOrToday(Long.parseLong(feed.getCurrentTime()))+")");


			DataBase dataBase = new DataBase(SelectExpectedLocation.this);
			// Saved locations are reloaded from the database for every row that is drawn.
			JSONArray array = dataBase.selectAllLocations();
			
			// Use a saved location's name when it lies within 50 m of this entry
			for(int i=0;i<array.length();i++)
			{
				try {
					JSONObject object = array.getJSONObject(i);
					String lat_ = object.getString("LAT");
					String lng_ = object.getString("LNG");
					String name_ = object.getString("NAME");
					
					Location locationA = new Location("locationA");
					locationA.setLatitude(Double.parseDouble(lat_));
					locationA.setLongitude(Double.parseDouble(lng_));
					
					Location locationB = new Location("locationA");
					locationB.setLatitude(Double.parseDouble(feed.getLat()));
					locationB.setLongitude(Double.parseDouble(feed.getLng()));
					
					float distance = locationA.distanceTo(locationB);
					
					// Location.distanceTo returns metres. Every saved place within 50 m overwrites
					// the name, so the last match in array order wins, and the change is also
					// written back into the shared feed object.
					if(distance<=50)
					{
						feed.setName(name_);
						viewHolder.name.setText(name_);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}




			return convertView;
		}
	}

	private void createClickableItem() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// The click position maps straight onto reportField because the adapter shows that
				// list in order, with no header rows.
				StepTimeLine feed = reportField.get(position);


				Intent intent = new Intent(SelectExpectedLocation.this,SetLocation.class);
				intent.putExtra("LAT", feed.getLat());
				intent.putExtra("LNG", feed.getLng());
				intent.putExtra("activityId",activityId);
				intent.putExtra("activityType",activityType);
				intent.putExtra("activity_subject",activitySubject);
				intent.putExtra("activity_name",activityName);
				intent.putExtra("activity_time",activityTime);
				// SetLocation gets the coordinates as the strings stored on the timeline entry,
				// plus the entry's current name, which may have been replaced by a nearby saved
				// name.
				intent.putExtra("ACTIVITY_LOCATION_NAME", feed.getName());

				startActivity(intent);
			}
		});
	}

	public void onSkipClick(View v )
	{
		Intent intent = new Intent(SelectExpectedLocation.this,Preview.class);
		intent.putExtra("activityId",activityId);
		intent.putExtra("activityType",activityType);
		intent.putExtra("activity_subject",activitySubject);
		intent.putExtra("activity_name",activityName);
		intent.putExtra("activity_time",activityTime);
		// Skipping passes an empty location name rather than leaving the extra out, and sends no
		// coordinates.
		intent.putExtra("ACTIVITY_LOCATION_NAME","");

		startActivity(intent);
	}

	protected Report readDataToReport() {

		// Reads the JSON report file named by the report UUID; a null result, meaning nothing
		// could be read, becomes a null Report.
		String filename = Util.getReportUUID();
		String s = JsonUtil.readJSONFile(this, filename);

		if (s == null) {
			return null;
		}

		return JsonUtil.readJson(s);

	}

	/**
	 * Builds name/time maps for a simple list. Entries named "Walking" in any letter case are left
	 * out, and others are wrapped, so "Home" becomes "New Location(Home)".
	 */
	private List<? extends Map<String, ?>> createData(List<StepTimeLine> data) {

		List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

		for (StepTimeLine p : data) {

			String address = p.getName();
			if(address.equalsIgnoreCase("Walking"))
				continue;

			address = "New Location("+address+")";

			Map<String, String> item = new HashMap<String, String>();

			item.put("name", address);
			item.put("time",p.getStartTime( )+" - "+p.getEndTime( ));

			list.add(item);

		}

		return list;

	}

	private void NoAlertMessage()
	{
	}

	public void nextTask(View v) {

		finish();
	}

	/**
	 * Listens for "ACTIVITY_ADDED" and closes this picker, so it leaves the back stack once the
	 * activity is saved further down the flow.
	 */
	private BroadcastReceiver actionDel= new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) 
		{           
			finish();
		}};
		/** Called when the activity is first created. */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.set_location_expected);
			getSupportActionBar().hide();

			// Marks when the screen was opened.
			startTime=System.currentTimeMillis();
			imageLoader = new ImageLoader(this,true);

			select_location_type_recent = (ListView)findViewById(R.id.select_location_type_recent);


			activityType = getIntent().getStringExtra("activityType");
			activityId = getIntent().getStringExtra("activityId");
			
			coach_mark_layout=(RelativeLayout)findViewById(R.id.coach_mark_layout);

			activitySubject = getIntent().getStringExtra("activity_subject");
			activityName = getIntent().getStringExtra("activity_name");
			// activity_time falls back to 0 when the launching intent does not carry it, and is
			// passed on unchanged.
			activityTime = getIntent().getIntExtra("activity_time", 0);

			mProfile = UserProfile.getInstance();
			if (mProfile == null) {
				mProfile = UserProfile.getInstance();
				mProfile.setContext(this);
				mProfile = UserProfile.getInstance();
			}
			IntentFilter filter_sync = new IntentFilter(
					Const.WS_RESPONSE_ACTIONS.UPDATE_REPORT_DATA_ACTIVITY);

			registerReceiver(mSyncReceiver, filter_sync);

			mListView = (ListView) findViewById(R.id.inspection_list);
			// BIND_AUTO_CREATE starts SyncService if needed; the timeline list is filled only once
			// onServiceConnected runs.
			bindService(new Intent(this, SyncService.class), mConnection,
					Context.BIND_AUTO_CREATE);


			DataBase DB = new DataBase(this);
			recentLocations = DB.selectRecentLocations();

			// With recent entries the learn-more button is hidden; with none, the recent-section
			// heading is hidden instead.
			if(recentLocations.length()>0)
			{
				recentLocationAdapter = new LocationRecentAdapter();
				select_location_type_recent.setAdapter(recentLocationAdapter);
				findViewById(R.id.home_learn_more_btn).setVisibility(View.GONE);
				
				updateListViewHeight(select_location_type_recent);
				
			}
			else
			{
				findViewById(R.id.recent_text).setVisibility(View.GONE);
			}

			
			select_location_type_recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					
					try {

					JSONObject object= recentLocations.getJSONObject(position);
					
					
					// A recent location already has a name and coordinates, so it goes straight to
					// Preview and bypasses SetLocation.
					Intent intent = new Intent(SelectExpectedLocation.this,Preview.class);
					intent.putExtra("activityId",activityId);
					intent.putExtra("activityType",activityType);
					intent.putExtra("activity_subject",activitySubject);
					intent.putExtra("activity_name",activityName);
					intent.putExtra("activity_time",activityTime);
					intent.putExtra("ACTIVITY_LOCATION_NAME",object.getString("NAME"));
					// The empty-string prefix ensures a String extra is passed.
					intent.putExtra("ACTIVITY_LOCATION_LAT",""+object.getString("LAT"));
					intent.putExtra("ACTIVITY_LOCATION_LNG",""+object.getString("LNG"));
					
					startActivity(intent);
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});

			IntentFilter intentFilter_actionMessage = new IntentFilter("ACTIVITY_ADDED"); 
			// Paired with the unregisterReceiver(actionDel) in onDestroy.
			registerReceiver(actionDel,intentFilter_actionMessage);
			
			checkLocationCoachMark();

			// A Handler made here on the main thread makes address results arrive on the UI
			// thread, where starting activities and toasts are expected.
			mResultReceiver = new AddressResultReceiver(new Handler());

			mAddressRequested = false;

			updateValuesFromBundle(savedInstanceState);

			// The settings check needs the shared client, so it is skipped when
			// MessageListActivity has not created one.
			if(MessageListActivity.mGoogleApiClient!=null)
				addLocationDialong();
			
		}

		/**
		 * Asks Play services whether the device settings meet the shared LocationRequest; only the
		 * RESOLUTION_REQUIRED status is acted on, by showing the system dialog that lets the user
		 * switch location on.
		 */
		public void addLocationDialong()
		{
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
			.addLocationRequest(MessageListActivity.mLocationRequest);
			builder.setAlwaysShow(true);

			PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
			.checkLocationSettings(MessageListActivity.mGoogleApiClient, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
				@Override
				public void onResult(LocationSettingsResult locationSettingsResult) {
					final Status status = locationSettingsResult.getStatus();
					locationSettingsResult.getLocationSettingsStates();
					switch (status.getStatusCode()) {
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							try {
								// The user's answer comes back through onActivityResult under
								// UNABLE_PLAY_SERVICES.
								status.startResolutionForResult(SelectExpectedLocation.this, UNABLE_PLAY_SERVICES);
		
							} catch (IntentSender.SendIntentException e) {
						// ignore
							}
							break;
						}
					}
				});
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == UNABLE_PLAY_SERVICES) {
				if (resultCode == RESULT_OK) {

					// After the user enables location, the shared client is replaced by one that
					// calls back into this activity, so onConnected here fills currentLocation.
					MessageListActivity.mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();

					MessageListActivity.mGoogleApiClient.connect();
				}
			}
		}
		/**
		 * With no shared client nothing happens. Otherwise the lookup starts at once when a
		 * location is known, or a toast is shown; in both cases the flag is set, so a later
		 * onConnected starts the lookup.
		 */
		public void fetchAddressButtonHandler() {
			if(MessageListActivity.mGoogleApiClient!=null){
				if (MessageListActivity.mGoogleApiClient.isConnected() && MessageListActivity.currentLocation != null) {
					startIntentService();
				}
				else
				{
					ViewUtil.callToast(this, getString(R.string.no_location_found));
				}
				mAddressRequested = true;

			}
		}

		private void updateValuesFromBundle(Bundle savedInstanceState) {
			if (savedInstanceState != null) {
				
				// Each key is restored only if present, so a bundle saved without it keeps the
				// defaults set in onCreate.
				if (savedInstanceState.keySet().contains(ADDRESS_REQUESTED_KEY)) {
					mAddressRequested = savedInstanceState.getBoolean(
							ADDRESS_REQUESTED_KEY);
				}
				if (savedInstanceState.keySet().contains(LOCATION_ADDRESS_KEY)) {
					mAddressOutput = savedInstanceState.getString(LOCATION_ADDRESS_KEY);
				}
			}
		}

		/**
		 * FetchAddressIntentService must read these same extra keys; the result comes back through
		 * mResultReceiver.
		 */
		protected void startIntentService() {
			Intent intent = new Intent(this, FetchAddressIntentService.class);
			intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
			intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", MessageListActivity.currentLocation);
			startService(intent);
		}

		class AddressResultReceiver extends ResultReceiver {
			public AddressResultReceiver(Handler handler) {
				super(handler);
			}
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				// The result string is expected to be JSON with address, lat and lng; a parse
				// failure is printed and no screen opens.
				mAddressOutput = resultData.getString("com.google.android.gms.location.sample.locationaddress.RESULT_DATA_KEY");
				
				try {
					JSONObject jsonObject = new JSONObject(mAddressOutput);
					String address = jsonObject.getString("address");
					mAddressOutput = address;
					lat = jsonObject.getDouble("lat");
					lng = jsonObject.getDouble("lng");
					
					// A latitude of exactly 0 is treated as no position found, and the user is
					// told they can skip.
					if(lat!=0)
					{
						Intent intent = new Intent(SelectExpectedLocation.this,SetLocation.class);
						intent.putExtra("LAT", lat+"");
						intent.putExtra("LNG", lng+"");
						intent.putExtra("activityId",activityId);
						intent.putExtra("activityType",activityType);
						intent.putExtra("activity_subject",activitySubject);
						intent.putExtra("activity_name",activityName);
						intent.putExtra("activity_time",activityTime);
						intent.putExtra("ACTIVITY_LOCATION_NAME", mAddressOutput);
						startActivity(intent);
					}
					else
					{
						ViewUtil.callToast(getApplicationContext(), "Unable to find your location you can skip to continue");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// A non-zero result code also shows the no-address toast, even after the JSON path
				// has run.
				if (resultCode != 0) {
					ViewUtil.callToast(SelectExpectedLocation.this, getString(R.string.no_address_found));
				}
				// Reset the pending request flag.
				
				mAddressRequested = false;

			}
		}
		@Override
		public void onConnected(Bundle connectionHint) {
			// Stores the last known fix in the shared static, which startIntentService reads.
			MessageListActivity.currentLocation= LocationServices.FusedLocationApi.getLastLocation(
					MessageListActivity.mGoogleApiClient);

			if (MessageListActivity.currentLocation != null) {
				// Determine whether a Geocoder is available.
				if (!Geocoder.isPresent()) {
					Toast.makeText(this, R.string.no_geocoder_available, Toast.LENGTH_LONG).show();
					return;
				}

				if (mAddressRequested) {
					startIntentService();
				}

			}
		}

		@Override
		public void onConnectionSuspended(int cause) {
		}

		@Override
		public void onConnectionFailed(ConnectionResult result) {
		}
		/**
		 * Shows the coach overlay only the first time; the preference is set as soon as it is
		 * shown, so it will not reappear even if the user never closes it.
		 */
		private void checkLocationCoachMark()
		{
			if(!YayePrefrences.getInstance(this).isLocationCoachSet())
			{
				coach_mark_layout.setVisibility(View.VISIBLE);
				YayePrefrences.getInstance(this).setLocationCoachSet(true);
				
			}
			else
			{
				coach_mark_layout.setVisibility(View.GONE);
				
			}
		}
		public void onCloseCoachClick(View v)
		{
			coach_mark_layout.setVisibility(View.GONE);
			YayePrefrences.getInstance(this).setLocationCoachSet(true);
		}
		public void onAddLocationClick(View v)
		{
			fetchAddressButtonHandler();
		}

		/**
		 * A ListView inside another scrolling layout would otherwise show only part of its rows.
		 * Each row is measured unconstrained and the heights are summed; for example, 3 rows of
		 * 120 px with a 2 px divider give 360 + 2 × 2 = 364.
		 */
		public void updateListViewHeight(ListView myListView) {

		    ListAdapter myListAdapter = myListView.getAdapter();
		    if (myListAdapter == null) {
		        return;
		    }
		    // measure every row to get the total height
		    int totalHeight = 0;
		    int count=myListAdapter.getCount();
		    for (int size = 0; size <  count; size++) {
		        // Calls the adapter's getView for every row, so for the timeline this also runs
		        // the saved-location matching and may start geocoding threads.
		        View listItem = myListAdapter.getView(size, null, myListView);
		        listItem.measure(0, 0);
		        totalHeight += listItem.getMeasuredHeight();
		    }
		    // set the list height to fit all rows and dividers
		    ViewGroup.LayoutParams params = myListView.getLayoutParams();
		    params.height = totalHeight + (myListView.getDividerHeight() * (count - 1));
		    myListView.setLayoutParams(params);
		}
		/**
		 * Reads straight from recentLocations, so it reflects that array as loaded in onCreate.
		 */
		class LocationRecentAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return recentLocations.length();
			}

			@Override
			public Object getItem(int arg0) {
				try {
					// On a JSON error the position itself is returned in place of the row object.
					return recentLocations.get(arg0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return arg0;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				ViewHolder viewHolder;

				try {
					if (arg1 == null) {
						LayoutInflater inflater = (LayoutInflater) 
								getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						arg1 = inflater.inflate(R.layout.location_item, arg2, false);
						viewHolder = new ViewHolder();
						viewHolder.locationName = (TextView) arg1.findViewById(R.id.locationName);
						viewHolder.loc_icon =(ImageView) arg1.findViewById(R.id.loc_icon);
						viewHolder.yaye_activity_checked = (CheckBox)arg1.findViewById(R.id.yaye_activity_checked);

						arg1.setTag(viewHolder);
					} else {
						viewHolder = (ViewHolder) arg1.getTag();

					}

					// Each row needs LAT, LNG, NAME and URL; a missing key is caught, and the row
					// is returned without the remaining fields filled.
					JSONObject locationJsonObject =recentLocations.getJSONObject(arg0);
					String lat=locationJsonObject.getString("LAT");
					String lng=locationJsonObject.getString("LNG");
					String name=locationJsonObject.getString("NAME");
					String URL =locationJsonObject.getString("URL");

					viewHolder.locationName.setText(name);
					
					// The checkbox is hidden in every branch; the selection is shown only by text
					// color.
					viewHolder.yaye_activity_checked.setVisibility(View.GONE);
					if(recentLocationSelected==arg0)
					{
						viewHolder.yaye_activity_checked.setVisibility(View.GONE);
						viewHolder.locationName.setTextColor(getResources().getColor(R.color.pink));	
					}
					else
					{	
						viewHolder.yaye_activity_checked.setVisibility(View.GONE);
						viewHolder.locationName.setTextColor(getResources().getColor(R.color.gray));	
					}

					
					// ImageLoader loads the icon from the row's URL into the reused image view.
					imageLoader.DisplayImage(URL, viewHolder.loc_icon);
				
					
				} catch (Exception e) {
					e.printStackTrace();
				}


				return arg1;
			}

		}
		public class ViewHolder {
			public CheckBox yaye_activity_checked;

			public TextView locationName;
			public ImageView loc_icon; 
		}



		/**
		 * Sends a bare broadcast with no extras; any receiver registered for this action is
		 * notified.
		 */
		public static void getLocationNotification(Context ctx) {

			Intent resp_intent = new Intent();
			resp_intent.setAction("sr.ryap.steps.service.synch.GET_LOCATION_NOTIFICATION_SUCESS");
			ctx.sendBroadcast(resp_intent);

		}
		/**
		 * Repeats the timeline build from onServiceConnected whenever a report-update broadcast
		 * arrives, replacing reportField and the adapter.
		 */
		class SyncReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				try {

					if (intent.getAction().equals(
							Const.WS_RESPONSE_ACTIONS.UPDATE_REPORT_DATA_ACTIVITY)) {
						List<StepTimeLine> reportFieldTemp;
						reportField = new ArrayList<StepTimeLine>();


						
						try {
							YayePrefrences prefrences= YayePrefrences.getInstance(SelectExpectedLocation.this);
							String record = prefrences.getLastLocation();
							if(!record.equals(""))
							{
								JSONObject jsonObject =new JSONObject(record);
								String startTime=jsonObject.getString("startTime");
								String endTime=jsonObject.getString("endTime");
								String lat=jsonObject.getString("lat");
								String lng=jsonObject.getString("lng");
								String name=jsonObject.getString("name");
								
								SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
								
								Date dateStart = formatter.parse(startTime);
								Date dateEnd = formatter.parse(endTime);
								long differenceBetweenTwoDate =dateEnd.getTime()-dateStart.getTime();
								if(differenceBetweenTwoDate<0)
									differenceBetweenTwoDate=differenceBetweenTwoDate*-1; 
								
								if(differenceBetweenTwoDate>900000)
								{
									StepTimeLine stepTimeLine = new StepTimeLine();
									stepTimeLine.setCurrentTime(""+System.currentTimeMillis());
									stepTimeLine.setEndTime(endTime);
									stepTimeLine.setStartTime(startTime);
									stepTimeLine.setLat(lat);
									stepTimeLine.setLng(lng);
									stepTimeLine.setName(name);
									
									reportField.add(stepTimeLine);
								}
							}

							// Unlike onServiceConnected, the database read sits inside the same
							// try, so a bad last-location record also skips the stored timeline.
							DataBase dataBase= new DataBase(SelectExpectedLocation.this);
							reportFieldTemp = dataBase.getTimeLine();
							reportField.addAll(reportFieldTemp);
						}catch(Exception e)
						{
							e.printStackTrace();
						}

						
						ActivityFeedAdapter mAdapter1 = new ActivityFeedAdapter(reportField);
						mListView.setAdapter(mAdapter1);
						updateListViewHeight(mListView);

						
						createClickableItem();
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		public class ViewHolderFeeds {
			public TextView name,time;
		}

		/**
		 * Resolves a place name for an "unknown" timeline entry off the UI thread, saves it to the
		 * database and refreshes the list.
		 */
		@SuppressLint("NewApi")
		public class FetchLocation implements Runnable {

			private StepTimeLine feed;
			private String id;
			
			public FetchLocation(TextView holder, int pos, String id) {
				// The entry is captured when the task is built, so later replacement of
				// reportField does not change which object gets the name.
				this.feed =(StepTimeLine)reportField.get(pos);
				this.id = id;
			}
			@Override
			public void run() {
				Geocoder geocoder = new Geocoder(SelectExpectedLocation.this, Locale.getDefault());
				try {
					List<Address> addresses = geocoder.getFromLocation(
							Double.parseDouble(feed.getLat()), Double.parseDouble(feed.getLng()), 1);
					// Only the first result is used. The name falls back from street to postal
					// code to locality; if all are null the name stays "unknown". An empty result
					// list throws at get(0) and is caught below.
					String address = addresses.get(0).getThoroughfare();
					if(address!=null)
						feed.setName(address);
					else if((address=addresses.get(0).getPostalCode())!=null)
						feed.setName(address);
					else if((address=addresses.get(0).getLocality())!=null)
						feed.setName(addresses.get(0).getLocality());
					
					DataBase dataBase = new DataBase(SelectExpectedLocation.this);
					// quotes are doubled so names like "O'Connell St" don't break the statement
					String safeName = String.valueOf(feed.getName()).replace("'", "''");
					String safeId = String.valueOf(id).replace("'", "''");
					// The row is matched by the entry's id, so the resolved name survives later
					// rebuilds from DataBase.getTimeLine.
					dataBase.Update("UPDATE "+"STEP_TIME_LINE_TABLE"+" SET name='"+safeName+"' WHERE id='"+safeId+"'");
					// Refreshing only when a name was found keeps the list from redrawing an
					// "unknown" row and starting another lookup for it.
					if(!"unknown".equals(feed.getName()))
					{
						// Adapter changes must happen on the UI thread, so the new adapter is
						// posted to the list's own queue.
						mListView.post(new Runnable() {
							@Override
							public void run() {
								mListView.setAdapter(new ActivityFeedAdapter(reportField));
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

}
