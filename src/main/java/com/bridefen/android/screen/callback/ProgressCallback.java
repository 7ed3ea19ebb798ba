package com.bridefen.android.screen.callback;

/**
 * Requests from a shelf cell to its adapter: delete the download at a position, stop or start a
 * task, and the report that a download finished.
 */
public interface ProgressCallback {
    void onDelete (int position);
    void onDownloadFinished();
    void onStartDownload(int taskId);
    void onStopDownload(int taskId);
}
