package sr.ryap.steps.service.synch.ws;

import android.os.AsyncTask;

import sr.ryap.steps.util.Util;

/**
 * A sync task of SyncService's queue: runs its request in the background
 * and tells its callback when it has finished.
 */
public abstract class WSClientSyncTask extends AsyncTask<WSRequest, Integer, Void> {

	public static interface WSClientSyncCallback {
		void syncFinished(String sync_id);
	}

	/**
	 * Each task gets its own id, so the callback tells apart tasks of the same group.
	 */
	private final String syncId = Util.getUUID();
	private final String syncGroupId;
	private final WSRequest request;
	private final WSClientSyncCallback callback;

	public WSClientSyncTask(WSRequest request, String syncGroupId,
			WSClientSyncCallback callback) {
		this.request = request;
		this.syncGroupId = syncGroupId;
		this.callback = callback;
	}

	public String getSyncId() {
		return syncId;
	}

	public String getSyncGroupId() {
		return syncGroupId;
	}

	public WSRequest getRequest() {
		return request;
	}

	@Override
	protected void onPostExecute(Void result) {
		// This runs on the main thread, and not at all for a cancelled task, so a cancelled task
		// never reports.
		callback.syncFinished(syncId);
	}
}
