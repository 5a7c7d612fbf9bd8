/*
 * Screen that lists the places from the step timeline report. It binds SyncService, and once the
 * service is connected, and again whenever UPDATE_REPORT_DATA_ACTIVITY is broadcast,
 * readDataToReport reads the report JSON file off the main thread. The list is then rebuilt from
 * the report's entries, leaving out walking spans. When there is no report, a dialog says the
 * timeline is not ready and closes the screen; the receiver and the binding are released in
 * onDestroy.
 */
package sr.ryap.steps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;

import com.cynolix.yaye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sr.ryap.steps.service.synch.SyncService;
import sr.ryap.steps.service.synch.engine.ISyncEngine;
import sr.ryap.steps.util.Const;
import sr.ryap.steps.util.JsonUtil;
import sr.ryap.steps.util.Util;
import sr.ryap.steps.widget.boot.Report;
import sr.ryap.steps.widget.boot.StepTimeLine;

public class ActivityFeed extends Activity implements ActivityFeedAdapter.ActivityFeedAdapterCallback {

    public static final String ACTION = "sr.ryap.steps.ActivityFeed";
    public static final String Tag = ActivityFeed.class.getSimpleName();
    /**
     * Created on the first load; later loads swap its data in place and notify the list.
     */
    ActivityFeedAdapter mAdapter;
    private ListView mListView;
    private UserProfile mProfile;
    private Report mReport;

    /**
     * Set while the service is connected; a non-null value tells doUnbindService that the binding
     * is live.
     */
    private ISyncEngine mSyncEngine;
    private SyncReceiver mSyncReceiver = new SyncReceiver();
    /**
     * The first load waits for this connection rather than starting in onCreate.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mSyncEngine = ISyncEngine.Stub.asInterface(service);
            new readDataToReport().execute();
        }

        public void onServiceDisconnected(ComponentName className) {
            mSyncEngine = null;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        doUnbindService();
        unregisterReceiver(mSyncReceiver);
    }

    private void doUnbindService() {
        if (mSyncEngine != null) {
            unbindService(mConnection);
        }
    }

    private void updateListView(List<StepTimeLine> list) {
        if (mAdapter != null) {
            mAdapter.setData(createData(list));
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = createPropertyAdapter(list);
            // The adapter binds its own row views through setViewValue, so each row follows its
            // show and hide rules.
            mAdapter.setViewBinder(mAdapter);
            mAdapter.setTimeLineAdapterCallback(this);
            mListView.setAdapter(mAdapter);
        }
    }

    private ActivityFeedAdapter createPropertyAdapter(List<StepTimeLine> list) {
        // The map keys name and time fill the R.id.name and R.id.time views of each row, matched
        // by position.
        String[] from = new String[]{"name", "time"};
        return new ActivityFeedAdapter(ActivityFeed.this, createData(list), R.layout.activity_feed_item,
                from, new int[]{R.id.name, R.id.time});
    }





    /**
     * Any span named Walking, in any letter case, is dropped. Every other span becomes a "New
     * Location(name)" row with its start and end joined by " - ", so a span named Gym from 9:00 to
     * 9:40 gives New Location(Gym) and 9:00 - 9:40. An empty list yields an empty feed.
     */
    private List<? extends Map<String, ?>> createData(List<StepTimeLine> list) {
        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        for (StepTimeLine item : list) {
            String itemName = item.getName();
            if (itemName.equalsIgnoreCase("Walking")) {
                // skip
            } else {
                String name = "New Location(" + itemName + ")";
                Map m = new HashMap<String, String>();
                m.put("name", name);
                m.put("time", item.getStartTime() + " - " + item.getEndTime());
                data.add(m);
            }
        }

        return data;
    }


    /**
     * Runs on the AsyncTask's worker thread. The file name comes from Util.getReportUUID, and when
     * readJSONFile returns null the report is null.
     */
    protected Report readDataToReport() {
        String filename = Util.getReportUUID();
        String json = JsonUtil.readJSONFile(this, filename);
        Report report = (json == null) ? null : JsonUtil.readJson(json);
        return report;
    }

    private void NoAlertMessage() {
        // Shown when no report is available; only the Ok button dismisses it, and it also closes
        // the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert")
                .setMessage("Timeline not ready yet! Please wait!")
                .setCancelable(false)
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                                ActivityFeed.this.finish();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_line_screen);

        mProfile = UserProfile.getInstance();
        if(mProfile == null){
            UserProfile.getInstance().setContext(this);
            mProfile = UserProfile.getInstance();
        }
        IntentFilter filter = new IntentFilter();
        // The sync side announces refreshed reports with this broadcast, which triggers a reload.
        filter.addAction(Const.WS_RESPONSE_ACTIONS.UPDATE_REPORT_DATA_ACTIVITY);
        registerReceiver(mSyncReceiver, filter);


        findViewById(R.id.header_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ActivityFeed.this.finish();
            }
        });


        mListView = (ListView) findViewById(R.id.inspection_list);
        // BIND_AUTO_CREATE starts the service if needed, and the list is filled only after
        // onServiceConnected.
        bindService(new Intent(this, SyncService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shares its name with the method it calls; inside doInBackground the call resolves to the
     * outer method, because a class name does not hide a method name.
     */
    class readDataToReport extends AsyncTask<Void, Void, Report> {
        @Override
        protected Report doInBackground(Void... params) {
            return readDataToReport();
        }

        @Override
        protected void onPostExecute(Report report) {
            if (report != null) {
                updateListView(report.getReportField());
            } else {
                NoAlertMessage();
            }
        }
    }

    class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {

            try {
                String action = i.getAction();
                if (action.equals(Const.WS_RESPONSE_ACTIONS.UPDATE_REPORT_DATA_ACTIVITY)) {
                    new readDataToReport().execute();
                }
            } catch (Exception ex) {
                // Any error while handling the broadcast is printed and otherwise ignored.
                ex.printStackTrace();
            }
        }
    }


}
