/*
 * Lets the user pick one food from the foods stored in the local database and passes the choice,
 * with the activity id, type and subject from the launching intent, on to Preview. onCreate fills
 * parallel name and id lists from the database and jumps straight to Preview when exactly one food
 * exists; otherwise it binds two lists, the main food list and a recent list that starts hidden.
 * Each list keeps one Boolean flag per row plus a selected index, and a tap in one list clears the
 * other list's selection. onNextClick reads whichever index is set, and the screen finishes itself
 * when an ACTIVITY_ADDED broadcast arrives.
 */
package com.cynolix.yaye.groupchat.addactivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolix.yaye.R;
import com.cynolix.yaye.activities.BaseActivity;
import com.cynolix.yaye.database.DataBase;
import com.cynolix.yaye.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFood extends BaseActivity {

    /**
     * Draws the main food list from FOOD_TYPE, colouring a row pink when its checked flag is set
     * and gray otherwise; the checkbox stays hidden in both cases, so the text colour is the only
     * visible mark of selection.
     */
    class ExcerciseAdapter extends BaseAdapter {
        public int getCount() {
            return FOOD_TYPE.size();
        }

        public Object getItem(int position) {
            return FOOD_TYPE.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View rowView, ViewGroup parent) {
            try {
                ViewHolder yayeViewHolder;
                // Rows are inflated only when the list offers no recycled view; the ViewHolder
                // stored as the row's tag saves the findViewById lookups when a row is reused.
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.activity_type_item, parent, false);
                    yayeViewHolder = new ViewHolder();
                    yayeViewHolder.yaye_activity_name = (TextView) rowView.findViewById(R.id.yaye_activity_name);
                    yayeViewHolder.yaye_activity_checked = (CheckBox) rowView.findViewById(R.id.yaye_activity_checked);
                    rowView.setTag(yayeViewHolder);
                } else {
                    yayeViewHolder = (ViewHolder) rowView.getTag();
                }

                yayeViewHolder.yaye_activity_checked.setVisibility(View.GONE);
                yayeViewHolder.yaye_activity_name.setText(FOOD_TYPE.get(position));

                yayeViewHolder.yaye_activity_name.setText(FOOD_TYPE.get(position));
                // checked must hold more than position entries; a shorter list throws here, the
                // catch below logs it, and the row keeps its name but not its colour.
                if (checked.get(position)) {
                    yayeViewHolder.yaye_activity_checked.setVisibility(View.GONE);
                    yayeViewHolder.yaye_activity_checked.setChecked(true);
                    yayeViewHolder.yaye_activity_name.setTextColor(getResources().getColor(R.color.pink));
                } else {
                    yayeViewHolder.yaye_activity_checked.setChecked(false);
                    yayeViewHolder.yaye_activity_checked.setVisibility(View.GONE);
                    yayeViewHolder.yaye_activity_name.setTextColor(getResources().getColor(R.color.gray));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }

    /**
     * Holds the name label and checkbox of one activity_type_item row; both adapters use it
     * because they inflate the same layout.
     */
    static class ViewHolder {
        public TextView yaye_activity_name;
        public CheckBox yaye_activity_checked;
    }

    private ListView add_activity_type;
    private ListView select_exercise_type_recent;
    /**
     * FOOD_TYPE and FOOD_ID are parallel lists: index i of each comes from the same database
     * entry, and checked is indexed the same way.
     */
    private List<String> FOOD_TYPE;
    private List<String> FOOD_ID;
    private String activityType;
    private String activityId;
    private String activitySubject;
    private ArrayList<Boolean> checked;
    private ExcerciseAdapter adapter;

    private ArrayList<Boolean> recentChecked;
    private RecentExcerciseAdapter recentAdapter;
    /**
     * Each tap handler resets the other list's index to -1, so after any tap only one of these two
     * is set; -1 means nothing has been picked in that list.
     */
    private int selectedIndex = -1;
    private int resentSelectedIndex = -1;
    private JSONArray recentExercise;
    private EditText searchfield;
    /**
     * Finishes this screen when any component broadcasts ACTIVITY_ADDED; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver actionDel = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionDel);

    }

    private void registerReceivers() {
        IntentFilter intentFilter_actionMessage = new IntentFilter("ACTIVITY_ADDED");
        registerReceiver(actionDel, intentFilter_actionMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_food);
        getSupportActionBar().hide();
        registerReceivers();
        add_activity_type = (ListView) findViewById(R.id.select_exercise_type);
        select_exercise_type_recent = (ListView) findViewById(R.id.select_exercise_type_recent);
        // The recent list and both section headings start hidden; getRecentExercises still fills
        // and binds that list, but nothing in this class makes it visible again.
        select_exercise_type_recent.setVisibility(View.GONE);
        findViewById(R.id.recent_text).setVisibility(View.GONE);
        findViewById(R.id.alphabetical_text).setVisibility(View.GONE);
        searchfield = (EditText) findViewById(R.id.searchfield);
        FOOD_TYPE = new ArrayList<String>();
        FOOD_ID = new ArrayList<String>();
        activityType = getIntent().getStringExtra("activityType");
        activityId = getIntent().getStringExtra("activityId");
        activitySubject = getIntent().getStringExtra("activity_subject");
        searchFunctionality();
        DataBase db = new DataBase(this);
        JSONArray addedFoodList = db.getAddedFoodList();
        checked = new ArrayList<Boolean>();
        // Each database entry adds its flag, id and name in that order; because the flag is added
        // before parsing, an entry missing foodId or name still adds a flag while its id and name
        // are skipped.
        for (int i = 0; i < addedFoodList.length(); i++) {
            try {
                checked.add(false);
                JSONObject jsonObject = addedFoodList.getJSONObject(i);
                FOOD_ID.add(jsonObject.getString("foodId"));
                FOOD_TYPE.add(jsonObject.getString("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With exactly one stored food there is nothing to choose, so that food is forwarded to
        // Preview and this screen finishes. selectedIndex is still -1 here, so the else branch
        // runs, but both branches send entry 0. Execution continues after finish(), so the
        // adapters below are still set up.
        if (FOOD_TYPE.size() == 1) {
            Intent intent = new Intent(this, Preview.class);
            intent.putExtra("activityId", activityId);
            intent.putExtra("activityType", activityType);
            intent.putExtra("activity_subject", activitySubject);
            if (selectedIndex != -1) {
                intent.putExtra("activity_name", FOOD_TYPE.get(0));
                intent.putExtra("FOOD_ID", FOOD_ID.get(0));
            } else {
                intent.putExtra("FOOD_ID", FOOD_ID.get(0));
                intent.putExtra("activity_name", FOOD_TYPE.get(0));
            }
            startActivity(intent);
            finish();
        }
        adapter = new ExcerciseAdapter();
        add_activity_type.setAdapter(adapter);
        // The height is measured now, while checked still has one flag per food;
        // getRecentExercises below replaces checked with an empty list.
        updateListViewHeight(add_activity_type);
        getRecentExercises();
        // A tap on a main-list row clears the recent selection, makes pos the selected index and
        // rebuilds checked as all false, then flips the tapped row's checkbox (child 1 of the
        // row's RelativeLayout) and copies that state into checked at pos. Because checked is
        // reset first, at most one row is flagged. Tapping a flagged row again unflags it, but
        // selectedIndex stays at pos.
        add_activity_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                resentSelectedIndex = -1;
                recentChecked.clear();
                selectedIndex = pos;
                checked.clear();
                for (int i = 0; i < FOOD_TYPE.size(); i++) {
                    checked.add(false);
                }
                RelativeLayout v = (RelativeLayout) view;
                CheckBox chk = (CheckBox) v.getChildAt(1);
                if (chk.isChecked()) {
                    chk.setChecked(false);
                    checked.set(pos, false);
                } else {
                    chk.setChecked(true);
                    checked.set(pos, true);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void searchFunctionality() {
    }

    /**
     * Loads the recent entries as a JSONArray of strings, gives each an unchecked flag and binds
     * the recent list. It also assigns a new empty list to checked, which is refilled only when a
     * row in either list is tapped.
     */
    private void getRecentExercises() {
        DataBase db = new DataBase(this);
        recentExercise = db.selectRecentExercises();
        recentChecked = new ArrayList<Boolean>();
        checked = new ArrayList<Boolean>();
        for (int i = 0; i < recentExercise.length(); i++) {
            recentChecked.add(false);
        }
        recentAdapter = new RecentExcerciseAdapter();
        select_exercise_type_recent.setAdapter(recentAdapter);
        updateListViewHeight(select_exercise_type_recent);
        // A tap in the recent list clears the main selection and repaints the main list. Like the
        // main handler, it then rebuilds recentChecked as all false before flipping the tapped
        // row, so at most one recent row is flagged. The height is measured again because a
        // flagged recent row shows its checkbox.
        select_exercise_type_recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                selectedIndex = -1;
                checked.clear();
                for (int i = 0; i < FOOD_TYPE.size(); i++) {
                    checked.add(false);
                }
                adapter.notifyDataSetChanged();
                resentSelectedIndex = pos;
                recentChecked.clear();
                for (int i = 0; i < recentExercise.length(); i++) {
                    recentChecked.add(false);
                }
                RelativeLayout v = (RelativeLayout) view;
                CheckBox chk = (CheckBox) v.getChildAt(1);
                if (chk.isChecked()) {
                    chk.setChecked(false);
                    recentChecked.set(pos, false);
                } else {
                    chk.setChecked(true);
                    recentChecked.set(pos, true);
                }
                recentAdapter.notifyDataSetChanged();
                updateListViewHeight(select_exercise_type_recent);

            }
        });
    }

    public void onCancelClick(View view) {
        onBackPressed();
    }

    /**
     * Builds the Preview intent from the chosen row. The main-list index takes precedence;
     * otherwise the recent-list position is used as the index into FOOD_ID and FOOD_TYPE. Unlike
     * the single-food path, this screen stays open behind Preview.
     */
    public void onNextClick(View view) {
        if (validate()) {
            Intent intent = new Intent(this, Preview.class);
            intent.putExtra("activityId", activityId);
            intent.putExtra("activityType", activityType);
            intent.putExtra("activity_subject", activitySubject);
            if (selectedIndex != -1) {
                intent.putExtra("activity_name", FOOD_TYPE.get(selectedIndex));
                intent.putExtra("FOOD_ID", FOOD_ID.get(selectedIndex));
            } else {
                intent.putExtra("FOOD_ID", FOOD_ID.get(resentSelectedIndex));
                intent.putExtra("activity_name", FOOD_TYPE.get(resentSelectedIndex));
            }
            startActivity(intent);
        }
    }

    private boolean validate() {
        if (selectedIndex == -1 && resentSelectedIndex == -1) {
            ViewUtil.callToast(getApplicationContext(), "Select any food first");
            return false;
        }
        return true;
    }


    /**
     * Sets the list's height so every row fits: each row is built without a recycled view and
     * measured with both specs 0, which is MeasureSpec UNSPECIFIED, so it reports its natural
     * size. Example: three rows of 120px with a 2px divider give 360 + 2×2 = 364px. With no rows
     * the result is minus one divider height, and a list without an adapter is left unchanged.
     */
    public void updateListViewHeight(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter != null) {
            int totalHeight = 0;
            int adapterCount = myListAdapter.getCount();
            for (int size = 0; size < adapterCount; size++) {
                View listItem = myListAdapter.getView(size, null, myListView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            params.height = totalHeight + (myListView.getDividerHeight() * (adapterCount - 1));
            myListView.setLayoutParams(params);
        }
    }

    /**
     * Draws the recent list, where each entry of recentExercise is a plain string. Unlike the main
     * list, it shows the checkbox, ticked, for the flagged row, hides it for the others, and
     * leaves the text colour unchanged.
     */
    class RecentExcerciseAdapter extends BaseAdapter {
        public int getCount() {
            return recentExercise.length();
        }

        /**
         * Returns null for a position outside the array, because the JSONException is only logged.
         */
        public Object getItem(int position) {
            Object json = null;
            try {
                json = recentExercise.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View rowView, ViewGroup parent) {
            try {
                ViewHolder yayeViewHolder;
                if (rowView == null) {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.activity_type_item, parent, false);
                    yayeViewHolder = new ViewHolder();
                    yayeViewHolder.yaye_activity_name = (TextView) rowView.findViewById(R.id.yaye_activity_name);
                    yayeViewHolder.yaye_activity_checked = (CheckBox) rowView.findViewById(R.id.yaye_activity_checked);
                    rowView.setTag(yayeViewHolder);
                } else {
                    yayeViewHolder = (ViewHolder) rowView.getTag();
                }

                yayeViewHolder.yaye_activity_checked.setVisibility(View.GONE);
                String name = recentExercise.getString(position);
                yayeViewHolder.yaye_activity_name.setText(name);
                if (recentChecked.get(position)) {
                    yayeViewHolder.yaye_activity_checked.setVisibility(View.VISIBLE);
                    yayeViewHolder.yaye_activity_checked.setChecked(true);
                } else {
                    yayeViewHolder.yaye_activity_checked.setChecked(false);
                    yayeViewHolder.yaye_activity_checked.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rowView;
        }
    }

}
