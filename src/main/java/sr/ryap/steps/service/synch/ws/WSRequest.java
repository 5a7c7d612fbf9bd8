package sr.ryap.steps.service.synch.ws;

/**
 * A request queued in SyncService and handed to its WSClientSyncTask.
 */
public class WSRequest {
}
