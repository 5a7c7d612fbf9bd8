/*
 * Lists the stored location reminders, each row showing a name and an on/off toggle that writes
 * its SELECTED column back to the database. A long press starts an action mode in which taps mark
 * rows, and a delete action removes every marked reminder. All of this works on one shared
 * JSONArray: getLocationReminders loads it, the adapter reads it, and the click handlers change
 * its per-row "SELECTED_" flag. The fields selection, count and mode hold the action-mode state
 * across these callbacks. onCreate must find the list view before getLocationReminders attaches
 * the adapter to it.
 */
package com.cynolix.yaye.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynolix.yaye.R;
import com.cynolix.yaye.actionbar.LocationRemindersAction;
import com.cynolix.yaye.database.DataBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationReminderActivity extends BaseActivity {

    private ListView locationReminderList;
    /**
     * Each element is a JSONObject read through the keys NAME, SELECTED, ACTIVITY_ID and
     * SELECTED_; it is replaced whenever getLocationReminders runs again.
     */
    private JSONArray locationReminders;
    /**
     * The toggle listeners use this to write SELECTED changes; getLocationReminders sets a new one
     * on each reload.
     */
    private DataBase base;
    private LocationReminderAdapter locationAdapter;
    /**
     * Is true only between onCreateActionMode and onDestroyActionMode, and row taps are ignored
     * while it is false.
     */
    private boolean selection;
    /**
     * Holds the number of rows marked in the current action mode and is shown as "N Selected " in
     * the mode's custom view.
     */
    private int count;
    /**
     * Row taps use this to update the counter text, and delete uses it to end the mode.
     */
    protected ActionMode mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_reminder);
        locationReminderList = (ListView) findViewById(R.id.location_reminder_list);
        // The back view is looked up in the action bar's custom view, which is set up by this
        // call.
        LocationRemindersAction.addAction(this);
        getSupportActionBar().getCustomView().findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick(view);
            }
        });
        getLocationReminders();
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * Loads a fresh array and attaches a new adapter, so any in-memory SELECTED_ marks are
     * dropped; delete relies on this to show the rows that remain.
     */
    private void getLocationReminders() {
        base = new DataBase(this);
        locationReminders = base.selectAllLocationReminders();
        locationAdapter = new LocationReminderAdapter();
        locationReminderList.setAdapter(locationAdapter);
    }

    public class LocationReminderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return locationReminders.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the index is out of range, because get throws and the exception is
            // only printed.
            Object jsonObj = null;
            try {
                jsonObj = locationReminders.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObj;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing here depends on item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when the list has none to recycle, and its holder is stored
            // in the tag so later calls skip findViewById.
            if (row == null) {
                LayoutInflater LayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = LayoutInflater.inflate(R.layout.location_reminder_item, null, true);
                viewHolder = new ViewHolder();
                viewHolder.locationName = (TextView) row.findViewById(R.id.location_name);
                viewHolder.toggleButton = (ToggleButton) row.findViewById(R.id.type_on_off);
                row.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) row.getTag();
            }
            try {
                JSONObject location = locationReminders.getJSONObject(position);
                String name = location.getString("NAME");
                String selected = location.getString("SELECTED");
                viewHolder.locationName.setText(name);
                // The old listener is removed first, so setting the checked state for a recycled
                // row does not write to the database for that row's previous position.
                viewHolder.toggleButton.setOnCheckedChangeListener(null);
                // Only the string "0" means off; any other value, such as "1" from the updates
                // below, shows the toggle on.
                if (selected.equals("0")) {
                    viewHolder.toggleButton.setChecked(false);
                } else {
                    viewHolder.toggleButton.setChecked(true);
                }
                // "SELECTED_" is the in-memory row selection used by the action mode
                final boolean isSelected = location.getBoolean("SELECTED_");
                // Both branches set the background, because a recycled row may still show the
                // previous row's highlight.
                if (isSelected) {
                    row.setBackgroundDrawable(getResources().getDrawable(R.drawable.contact_row_selection));
                } else {
                    row.setBackgroundColor(Color.TRANSPARENT);
                }
                viewHolder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        try {
                            // The entry is read again when the toggle changes, using the position
                            // captured when the row was bound.
                            JSONObject location = locationReminders.getJSONObject(position);
                            if (b) {
                                // Single quotes in the id are doubled to form a SQL string
                                // literal, so an id ab'c becomes 'ab''c'.
                                base.Update("UPDATE LOCATION_REMINDERS SET SELECTED=1 WHERE ACTIVITY_ID='" + location.getString("ACTIVITY_ID").replace("'", "''") + "'");
                            } else {
                                base.Update("UPDATE LOCATION_REMINDERS SET SELECTED=0 WHERE ACTIVITY_ID='" + location.getString("ACTIVITY_ID").replace("'", "''") + "'");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Taps only mark or unmark rows while an action mode is active. For example, with two
            // rows marked, tapping a marked row clears its flag and background and changes the
            // title to "1 Selected ".
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selection) {
                        return;
                    }
                    try {
                        JSONObject location = locationReminders.getJSONObject(position);
                        boolean sected = location.getBoolean("SELECTED_");
                        if (sected) {
                            location.put("SELECTED_", false);
                            view.setBackgroundColor(Color.TRANSPARENT);
                            count -= 1;
                            TextView mTextView = (TextView) mode.getCustomView();
                            mTextView.setText(count + " Selected ");
                        } else {
                            count += 1;
                            TextView mTextView = (TextView) mode.getCustomView();
                            mTextView.setText(count + " Selected ");
                            location.put("SELECTED_", true);
                            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.contact_row_selection));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A long press starts the action mode and marks the pressed row as its first
            // selection.
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    startSupportActionMode(new ActionMode.Callback() {
                        @Override
                        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                            try {
                                selection = true;
                                // The mode is kept in the field so row taps and delete can reach
                                // it after this callback returns.
                                LocationReminderActivity.this.mode = mode;
                                View customNav = LayoutInflater.from(LocationReminderActivity.this).inflate(R.layout.custom_action_mode, null);
                                mode.setCustomView(customNav);

                                mode.getMenuInflater().inflate(R.menu.group_cha_actionmode, menu);
                                // Resetting the counter before the increment below makes every new
                                // mode start at "1 Selected ".
                                count = 0;
                                view.setSelected(true);
                                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.contact_row_selection));
                                locationReminders.getJSONObject(position).put("SELECTED_", true);
                                count += 1;
                                TextView mTextView = (TextView) mode.getCustomView();
                                mTextView.setText(count + " Selected ");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }

                        @Override
                        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                            // Returning false tells the framework that the menu was not changed.
                            return false;
                        }

                        @Override
                        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                            switch (item.getItemId()) {
                                case R.id.action_delete: {

                                    try {
                                        // Collects the quoted ids of every row whose SELECTED_
                                        // flag is true, escaping quotes the same way as the toggle
                                        // updates.
                                        List<String> selectedList = new ArrayList<String>();
                                        for (int j = 0; j < locationReminders.length(); j++) {
                                            JSONObject location = locationReminders.getJSONObject(j);
                                            if (location.getBoolean("SELECTED_")) {
                                                selectedList.add("'" + location.getString("ACTIVITY_ID").replace("'", "''") + "'");
                                            }
                                        }
                                        // Runs the delete only when something is marked, so an
                                        // empty list never produces "IN ()".
                                        if (selectedList.size() > 0) {
                                            // Turns "[a, b]" into "(a, b)" for the SQL IN clause
                                            String ids = selectedList.toString().replace('[', '(').replace(']', ')');
                                            DataBase base = new DataBase(LocationReminderActivity.this);
                                            // With ids a and b marked, ids is "('a', 'b')" and
                                            // both rows are deleted in one statement.
                                            base.Delete("DELETE FROM LOCATION_REMINDERS WHERE ACTIVITY_ID in " + ids);

                                        }
                                        // Reloading before finishing the mode means
                                        // onDestroyActionMode clears flags on the new array and
                                        // refreshes the new adapter.
                                        getLocationReminders();
                                        LocationReminderActivity.this.mode.finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                                default:
                                    break;
                            }

                            // Returns true for every item, including ids not handled above.
                            return true;
                        }

                        @Override
                        public void onDestroyActionMode(ActionMode mode) {
                            // Ends row marking and clears every flag; notifyDataSetChanged rebinds
                            // the rows so getView resets their backgrounds to transparent.
                            selection = false;
                            try {
                                for (int i = 0; i < locationReminders.length(); i++) {
                                    JSONObject rem = locationReminders.getJSONObject(i);
                                    rem.put("SELECTED_", false);
                                }
                                locationAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                }
            });

            return row;
        }
    }

    /**
     * Caches a row's two child views in its tag so that recycled rows are rebound without looking
     * them up again.
     */
    public class ViewHolder {
        public TextView locationName;
        public ToggleButton toggleButton;
    }
}
