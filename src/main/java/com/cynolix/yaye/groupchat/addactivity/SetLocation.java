/*
 * Lets the user pick a place for a group-chat activity being created. It reads the activity
 * details and a starting coordinate from the launching intent, shows that point on a map, and asks
 * Foursquare for up to ten venues within 500 metres. The venue results become the JSONArray field
 * that backs both the list adapter and the click handler. Tapping a venue moves the shared
 * latitude, longitude and name fields and redraws the map, and names saved locally override any
 * shown name within one metre. Next and Skip forward the details to Preview, and an ACTIVITY_ADDED
 * broadcast closes the screen.
 */
package com.cynolix.yaye.groupchat.addactivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.activities.ConfirmBoxActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.foursquare.Categories;
import com.cynolix.yaye.foursquare.Response;
import com.cynolix.yaye.foursquare.Venues;
import com.cynolix.yaye.foursquare.WSFourSquareResult;
import com.cynolix.yaye.http.AsyncTaskListener;
import com.cynolix.yaye.http.GetCall;
import com.cynolix.yaye.lazyloading.ImageLoader;
import com.cynolix.yaye.utils.ViewUtil;
import com.cynolix.yaye.utils.YayePrefrences;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetLocation extends BaseActivity implements AsyncTaskListener {

    /**
     * Request code for the rename dialog; onActivityResult acts only on results carrying it.
     */
    private static final int CONFIRM_BOX = 0;
    private ListView select_location_type;
    /**
     * Keys of the venue JSON objects built in onHttpResponse and read by the adapter, the click
     * handler and onNextClick.
     */
    private String DISTANCE = "DISTANCE";
    /**
     * Index into array of the tapped venue. -1 means none was tapped, so onNextClick uses the
     * current coordinate and name instead of a venue object.
     */
    protected int locationSelected = -1;
    private ImageLoader imageLoader;
    private String NAME = "NAME";
    /**
     * LAT and LNG also name the intent extras read in onCreate, and those extras must be strings
     * that parse as doubles.
     */
    private String LAT = "LAT";
    private String LOCATION = "LOCATION";
    private String LNG = "LNG";
    private GoogleMap googleMap;
    /**
     * Current point. It starts from the intent and is replaced when a venue is tapped; the map
     * marker, the Foursquare query and the outgoing extras all read it.
     */
    private double latitude;
    private double longitude;
    private TextView location_name;
    private BitmapDescriptor iconBitmap;
    private String activityId;
    private String activityType;
    private String activitySubject;
    private String activityName;
    private int activityTime;
    /**
     * Display name, changed by the intent, the geocoder thread, matching saved names, the rename
     * dialog and venue taps; the last writer wins.
     */
    private String activityLocationName;
    /**
     * Null until the first Foursquare response is parsed, which is why the adapter and click
     * listener are only created after it exists.
     */
    private JSONArray array;
    private JSONArray recentLocations;
    /**
     * Closes this screen once an ACTIVITY_ADDED broadcast arrives.
     */
    private BroadcastReceiver actionDel = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Key for the venue icon URL and also the column name used in RECENT_LOCATION rows.
     */
    private static final String URL = "URL";
    /**
     * Stays null until a venue response arrives, so callers must check it before notifying.
     */
    private LocationAdapter locationAdapter;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done at the end of onCreate.
        unregisterReceiver(actionDel);

    }

    /**
     * Leaves the place out: Preview gets an empty location name and no coordinate extras, and
     * nothing is written to the database.
     */
    public void onSkipClick(View v) {
        Intent intent = new Intent(this, Preview.class);
        intent.putExtra("activityId", activityId);
        intent.putExtra("activityType", activityType);
        intent.putExtra("activity_subject", activitySubject);
        intent.putExtra("activity_name", activityName);
        intent.putExtra("activity_time", activityTime);
        intent.putExtra("ACTIVITY_LOCATION_NAME", "");
        startActivity(intent);

    }

    /**
     * The current name goes in as the preset text; the edited name comes back through
     * onActivityResult under the "groupName" extra.
     */
    public void onEditClick(View v) {
        Intent intent = new Intent(this, ConfirmBoxActivity.class);
        intent.putExtra("SUBJECT", "Change Location Name");
        intent.putExtra("groupName", activityLocationName);
        startActivityForResult(intent, CONFIRM_BOX);
    }


    /**
     * Called when the activity is first created.
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_location);
        getSupportActionBar().hide();
        select_location_type = (ListView) findViewById(R.id.select_location_type);
        location_name = (TextView) findViewById(R.id.location_name);
        imageLoader = new ImageLoader(SetLocation.this, true);
        activityType = getIntent().getStringExtra("activityType");
        activityId = getIntent().getStringExtra("activityId");
        activitySubject = getIntent().getStringExtra("activity_subject");
        activityLocationName = getIntent().getStringExtra("ACTIVITY_LOCATION_NAME");
        activityName = getIntent().getStringExtra("activity_name");
        activityTime = getIntent().getIntExtra("activity_time", 0);
        // The coordinate arrives as string extras, so both must be present and parse as doubles
        // before anything else in onCreate runs.
        latitude = Double.parseDouble(getIntent().getStringExtra(LAT));
        longitude = Double.parseDouble(getIntent().getStringExtra(LNG));

        // Only the exact text "My Location" triggers reverse geocoding, which runs on its own
        // thread because Geocoder lookups block.
        if (activityLocationName.equals("My Location")) {
            new Thread() {
                public void run() {
                    try {
                        Geocoder geocoder;
                        geocoder = new Geocoder(SetLocation.this, Locale.getDefault());
                        // Asks for at most one address; an empty list makes get(0) throw, the
                        // catch below swallows it, and the name stays unchanged.
                        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        String subLoc = addresses.get(0).getThoroughfare();
                        if (!activityLocationName.equals("My Location")) {
                            // a saved name for this place, or a venue picked meanwhile, stays
                            return;
                        }
                        // Prefers the street name, then the postal code; if both are null the name
                        // stays "My Location". Only the field changes here, not the TextView, so
                        // the result shows up where the field is read later, such as in
                        // onNextClick.
                        if (subLoc != null) {
                            activityLocationName = subLoc;
                        } else {
                            String post = addresses.get(0).getPostalCode();
                            if (post != null) {
                                activityLocationName = post;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        DataBase base = new DataBase(this);
        // This local shadows the array field. Each row holds LAT, LNG and NAME as strings, as
        // written by onActivityResult.
        JSONArray array = base.selectAllLocations();

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject location = array.getJSONObject(i);
                String lat_ = location.getString("LAT");
                String lng_ = location.getString("LNG");
                String name_ = location.getString("NAME");

                // distanceTo gives metres, so a saved row within 1 metre of the start point counts
                // as the same place. If several rows match, the last one in the loop wins.
                Location selected_location = new Location("locationA");
                selected_location.setLatitude(Double.parseDouble(lat_));
                selected_location.setLongitude(Double.parseDouble(lng_));
                Location near_locations = new Location("locationA");
                near_locations.setLatitude(latitude);
                near_locations.setLongitude(longitude);
                double distance = selected_location.distanceTo(near_locations);
                if (distance <= 1) {
                    location_name.setText(name_);
                    activityLocationName = name_;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The Foursquare request only starts here and answers later. initilizeMap must set
        // googleMap before getRecentLocations draws the marker, and any failure in these three
        // steps is swallowed.
        try {
            getLocationsFourSquare();
            initilizeMap();
            getRecentLocations();
        } catch (Exception e) {
            e.printStackTrace();
        }
        registerBroadcasts();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The rename is stored as a new LOCATION_NAMES row for the current coordinate, which the
        // 1-metre lookups in onCreate and getView then find.
        if (requestCode == CONFIRM_BOX && resultCode == Activity.RESULT_OK) {
            String groupName = data.getStringExtra("groupName");
            DataBase base = new DataBase(this);
            ContentValues contentValues = new ContentValues();
            contentValues.put("LAT", "" + latitude);
            contentValues.put("LNG", "" + longitude);
            contentValues.put("NAME", groupName);
            contentValues.put("TIME", "" + System.currentTimeMillis());
            base.Insert("LOCATION_NAMES", contentValues);
            location_name.setText(groupName);
            activityLocationName = groupName;
            // the venue list may not have been loaded yet
            if (locationAdapter != null) {
                // Redrawing lets any venue row within 1 metre of this coordinate pick up the new
                // name.
                locationAdapter.notifyDataSetChanged();
            }

        }
    }

    private void registerBroadcasts() {
        IntentFilter intentFilter_actionMessage = new IntentFilter("ACTIVITY_ADDED");
        registerReceiver(actionDel, intentFilter_actionMessage);
    }

    /**
     * Only draws the marker for the current point.
     */
    private void getRecentLocations() {
        updateMap();
    }

    private void updateMap() {
        try {
            iconBitmap = BitmapDescriptorFactory.fromResource(R.drawable.loc);
            // Clearing first keeps a single marker on the map. If googleMap is null the call
            // throws and the catch below hides it.
            googleMap.clear();
            MarkerOptions marker = new MarkerOptions().icon(iconBitmap).position(new LatLng(latitude, longitude)).title(activityLocationName);
            googleMap.addMarker(marker);
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(15).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With no venue tapped, the current coordinate and name are saved and sent. Otherwise the
     * tapped venue's stored values are used, including its icon URL.
     */
    public void onNextClick(View v) {

        DataBase base = new DataBase(this);
        if (locationSelected == -1) {
            // A latitude of exactly 0 is treated as no location, so a point on the equator also
            // gets this toast.
            if (latitude == 0) {
                ViewUtil.callToast(getApplicationContext(), "Select location first");
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("NAME", activityLocationName);
                contentValues.put("LAT", "" + latitude);
                contentValues.put("LNG", "" + longitude);
                contentValues.put("TIME", "" + System.currentTimeMillis());
                contentValues.put(URL, "");
                base.Insert("RECENT_LOCATION", contentValues);
                Intent intent = new Intent(this, Preview.class);
                intent.putExtra("activityId", activityId);
                intent.putExtra("activityType", activityType);
                intent.putExtra("activity_subject", activitySubject);
                intent.putExtra("activity_name", activityName);
                intent.putExtra("activity_time", activityTime);
                intent.putExtra("ACTIVITY_LOCATION_NAME", activityLocationName);
                intent.putExtra("ACTIVITY_LOCATION_LAT", "" + latitude);
                intent.putExtra("ACTIVITY_LOCATION_LNG", "" + longitude);
                startActivity(intent);
            }
        } else {
            try {
                // Reads back the object built in onHttpResponse; getString on the numeric LAT and
                // LNG returns their text form for the extras.
                JSONObject object = array.getJSONObject(locationSelected);
                ContentValues contentValues = new ContentValues();
                contentValues.put("NAME", object.getString(NAME));
                contentValues.put("LAT", "" + object.getDouble(LAT));
                contentValues.put("LNG", "" + object.getDouble(LNG));
                contentValues.put("TIME", "" + System.currentTimeMillis());
                contentValues.put(URL, "" + object.getString(URL));
                base.Insert("RECENT_LOCATION", contentValues);
                Intent intent = new Intent(this, Preview.class);
                intent.putExtra("activityId", activityId);
                intent.putExtra("activityType", activityType);
                intent.putExtra("activity_subject", activitySubject);
                intent.putExtra("activity_name", activityName);
                intent.putExtra("activity_time", activityTime);
                intent.putExtra("ACTIVITY_LOCATION_NAME", object.getString(NAME));
                intent.putExtra("ACTIVITY_LOCATION_LAT", "" + object.getString(LAT));
                intent.putExtra("ACTIVITY_LOCATION_LNG", "" + object.getString(LNG));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The query uses the current point, a 500 m radius, at most 10 results and the category id
     * from preferences. The answer arrives in onHttpResponse or onError with page id 1, and both
     * close the progress dialog.
     */
    private void getLocationsFourSquare() {
        try {
            String TAG_URL = "https://api.foursquare.com/v2/venues/search?client_id=YOUR_FOURSQUARE_CLIENT_ID&client_secret=YOUR_FOURSQUARE_CLIENT_SECRET&v=20140320&locale=en&ll=";
            GetCall call = new GetCall(TAG_URL + latitude + "," + longitude + "&radius=500&limit=10&categoryId=" + YayePrefrences.getInstance(this).getForSquareId(), null, this, 1);
            call.execute();
            // Shown after the call is started and closed in either callback.
            ViewUtil.showDialog(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onCancelClick(View v) {
        onBackPressed();

    }

    /**
     * Fetches the map only once. A null result shows a toast and leaves googleMap null, so later
     * updateMap calls fail inside their catch.
     */
    private void initilizeMap() {

        if (googleMap == null) {
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            } else {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(15).build();
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onHttpResponse(String callResponse, int pageId) {
        ViewUtil.closeDialog();
        Gson gson = new Gson();
        // A null parse result leaves the list as it was; the dialog is already closed either way.
        WSFourSquareResult wsFourSquareResult = gson.fromJson(callResponse, WSFourSquareResult.class);
        if (wsFourSquareResult != null) {
            Response res = wsFourSquareResult.getResponse();
            List<Venues> list = res.getVenues();
            Iterator<Venues> iterator = list.iterator();
            // Replaced on every response, so the adapter and click handler always read the newest
            // venue set.
            array = new JSONArray();
            while (iterator.hasNext()) {
                JSONObject jsonObject = new JSONObject();
                Venues venues = iterator.next();
                float distance = venues.getDistance();
                String loc = venues.getLoc();
                String name = venues.getName();
                com.cynolix.yaye.foursquare.Location location = venues.getLocation();
                double lat = location.getLat();
                double lng = location.getLng();
                String url = "";
                try {
                    // The icon URL is the first category's prefix, then "64", then its suffix.
                    // Venues without categories keep an empty URL.
                    if (venues.getCategories().size() > 0) {
                        String prefix = ((Categories) venues.getCategories().get(0)).getIcon().getPrefix();
                        String suffix = ((Categories) venues.getCategories().get(0)).getIcon().getSuffix();
                        url = prefix + "64" + suffix;
                    }
                    jsonObject.put(DISTANCE, distance);
                    jsonObject.put(NAME, name);
                    jsonObject.put(LAT, lat);
                    jsonObject.put(LNG, lng);
                    jsonObject.put(LOCATION, loc);
                    jsonObject.put(URL, url);
                    array.put(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            locationAdapter = new LocationAdapter();
            select_location_type.setAdapter(locationAdapter);
            // Must come after setAdapter, because the height is measured through the list's
            // adapter.
            updateListViewHeight(select_location_type);
            // The click listener is attached only once array exists, so taps can always index into
            // it.
            locationSelection();
        }
    }

    private void locationSelection() {
        select_location_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                try {
                    // The position is used directly as the array index, since the adapter maps
                    // rows one-to-one onto array entries.
                    locationSelected = position;
                    JSONObject jsonObject = array.getJSONObject(locationSelected);

                    String name = jsonObject.getString(NAME);
                    double lat = jsonObject.getDouble(LAT);
                    double lng = jsonObject.getDouble(LNG);
                    latitude = lat;
                    longitude = lng;
                    location_name.setText(name);
                    activityLocationName = name;
                    updateMap();
                    // Re-renders the rows so the newly selected one turns pink and the others turn
                    // gray.
                    locationAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onError(String error, int pageId) {
        ViewUtil.closeDialog();
        ViewUtil.callToast(getApplicationContext(), error);
    }


    /**
     * Caches a row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public CheckBox yaye_activity_checked;
        public TextView locationName;
        public ImageView loc_icon;
    }


    /**
     * Sets the list to its full content height by measuring every row unconstrained and adding one
     * divider between each pair. For example, 3 rows of 100 px with 2 px dividers give 300 + 2 × 2
     * = 304 px.
     */
    public void updateListViewHeight(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int adapterCount = myListAdapter.getCount();
        for (int size = 0; size < adapterCount; size++) {

            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (adapterCount - 1));
        myListView.setLayoutParams(params);
    }


    /**
     * Reads the array field directly, so it must only be created after onHttpResponse has filled
     * that field.
     */
    class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                return array.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If the entry can't be read, the position itself is returned instead of the item.
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                ViewHolder holder;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.location_item, null, true);
                    holder = new ViewHolder();
                    holder.locationName = (TextView) convertView.findViewById(R.id.locationName);
                    holder.loc_icon = (ImageView) convertView.findViewById(R.id.loc_icon);
                    holder.yaye_activity_checked = (CheckBox) convertView.findViewById(R.id.yaye_activity_checked);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                JSONObject jsonObject = array.getJSONObject(position);
                jsonObject.getDouble(DISTANCE);
                String name = jsonObject.getString(NAME);
                double lat = jsonObject.getDouble(LAT);
                double lng = jsonObject.getDouble(LNG);
                jsonObject.getString(LOCATION);
                String url = jsonObject.getString(URL);
                holder.locationName.setText(name);
                // For every row rendered, all saved names are read from the database. A saved
                // place within 1 metre of the venue replaces the shown text and also the venue
                // object's NAME, so the click handler and onNextClick use the saved name.
                DataBase base = new DataBase(SetLocation.this);
                JSONArray array_ = base.selectAllLocations();
                for (int i = 0; i < array_.length(); i++) {
                    final JSONObject location = array_.getJSONObject(i);
                    String lat_ = location.getString("LAT");
                    String lng_ = location.getString("LNG");
                    String name_ = location.getString("NAME");

                    Location selected_location = new Location("locationA");
                    selected_location.setLatitude(Double.parseDouble(lat_));
                    selected_location.setLongitude(Double.parseDouble(lng_));
                    Location near_locations = new Location("locationA");
                    near_locations.setLatitude(lat);
                    near_locations.setLongitude(lng);
                    double distance_ = selected_location.distanceTo(near_locations);
                    if (distance_ <= 1) {
                        holder.locationName.setText(name_);
                        jsonObject.put(NAME, name_);
                    }
                }
                // The checkbox is always hidden; only the text colour marks the selection, pink
                // for the selected row and gray otherwise.
                holder.yaye_activity_checked.setVisibility(View.GONE);
                if (locationSelected == position) {
                    holder.yaye_activity_checked.setVisibility(View.GONE);
                    holder.locationName.setTextColor(getResources().getColor(R.color.pink));
                } else {
                    holder.yaye_activity_checked.setVisibility(View.GONE);
                    holder.locationName.setTextColor(getResources().getColor(R.color.gray));
                }
                // Venues without a category pass an empty URL here.
                imageLoader.DisplayImage(url, holder.loc_icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

}
