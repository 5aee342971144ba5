package com.evroro.ams.interfaces;

/**
 * Outcome of a ProgressSyncDialog run.
 */
public interface SyncInterface {
    /**
     * Called at the end of a successful run; a failed run calls onSyncFail.
     */
    void onSyncSuccess();
    void onSyncFail();
}
