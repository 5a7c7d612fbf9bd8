/*
 * A bound service that runs queued web-service sync tasks one at a time and lets clients cancel
 * them through the ISyncEngine binder. A MSG_SYNC message starts the head of mSyncTaskList if it
 * has not run yet. When a task calls syncFinished, its entry is dropped and the next MSG_SYNC is
 * posted a second later. Each cancellation that takes effect sends a broadcast carrying the sync
 * id.
 */
package sr.ryap.steps.service.synch;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sr.ryap.steps.UserProfile;
import sr.ryap.steps.service.synch.engine.ISyncEngine;
import sr.ryap.steps.service.synch.ws.WSClientSyncTask;
import sr.ryap.steps.service.synch.ws.WSRequest;

public class SyncService extends Service implements WSClientSyncTask.WSClientSyncCallback {

  private static final int MSG_SYNC = 1000;
  public static boolean isFirstTime = false;
  public static boolean isAlaramActivated = false;
  public static boolean flag = false;
  public static long mSteps = 0;
  public static long mIncrement = 0;

  /**
   * Queue of sync tasks; index 0 is the task that is running or about to run.
   */
  private List<WSClientSyncTask> mSyncTaskList = new ArrayList<WSClientSyncTask>();
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_SYNC: {
          if (mSyncTaskList.size() > 0) {
            WSClientSyncTask sync_task = mSyncTaskList.get(0);
            // An AsyncTask can execute only once, so only a PENDING head is started; a running or
            // finished head is left as it is.
            if (sync_task.getStatus() == AsyncTask.Status.PENDING) {
              sync_task.execute(new WSRequest[]{sync_task.getRequest()});
            }
          }
        }
        break;

        default: {
        }
      }
    }
  };
  private final ISyncEngine.Stub m_binder = new ISyncEngine.Stub() {

    @Override
    public void cancelSync(String sync_id) throws RemoteException {
      Iterator<WSClientSyncTask> iterator = mSyncTaskList.iterator();
      while (iterator.hasNext()) {
        WSClientSyncTask task = iterator.next();
        if (task.getSyncId().equals(sync_id)) {
          // A task that has not started is simply dropped. A started one is cancelled with
          // interruption, and only if that takes effect is it removed and the cancellation
          // broadcast.
          if (task.getStatus() == AsyncTask.Status.PENDING) {
            iterator.remove();
          } else {
            task.cancel(true);
            if (task.isCancelled()) {
              iterator.remove();

              Intent resp_intent = new Intent();
              resp_intent.putExtra("sync_id", sync_id);
              resp_intent.setAction("sr.ryap.steps.service.synch.WS_SYNC_TASK_CANCELLED");
              UserProfile.getInstance().getContext().sendBroadcast(resp_intent);
            }
          }
        } else {
          Log.d("TEST", "sync task already start and can't be cancelled: " + sync_id);
        }
      }
    }

    @Override
    public void cancelSyncGroup(String sync_group_id) throws RemoteException {
      Iterator<WSClientSyncTask> iterator = mSyncTaskList.iterator();
      while (iterator.hasNext()) {
        WSClientSyncTask task = iterator.next();
        String sync_id = task.getSyncId();
        if (task.getSyncGroupId().equals(sync_group_id)) {
          if (task.getStatus() == AsyncTask.Status.PENDING) {
            iterator.remove();
          } else {
            // Unlike cancelSync, a started task cancelled here stays in the list; only the
            // broadcast is sent.
            task.cancel(true);
            if (task.isCancelled()) {
              Intent resp_intent = new Intent();
              resp_intent.putExtra("sync_id", sync_id);
              resp_intent.setAction("sr.ryap.steps.service.synch.WS_SYNC_TASK_CANCELLED");
              UserProfile.getInstance().getContext().sendBroadcast(resp_intent);
            }
          }
        } else {
          Log.d("TEST", "sync task already start and can't be cancelled: " + sync_id);
        }
      }
    }

    @Override
    public void enableSensor() throws RemoteException {

    }

    @Override
    public void disableSensor() throws RemoteException {

    }
  };

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // START_STICKY asks the system to recreate the service if its process is killed.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Restart the service, handing over the current step count
    Intent t1 = new Intent(this, SyncService.class);
    t1.putExtra("mSteps",mSteps);
    startService(t1);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return m_binder;
  }

  @Override
  public void syncFinished(String sync_id) {
    // The head is removed only if its id matches, so a callback from a task that is no longer
    // first leaves the queue untouched. The next MSG_SYNC is posted either way.
    if (mSyncTaskList.size() > 0 && mSyncTaskList.get(0).getSyncId().equals(sync_id)) {
      mSyncTaskList.remove(0);
    }

    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SYNC), 1000);
  }
}
