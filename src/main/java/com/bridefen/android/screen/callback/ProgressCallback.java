package com.bridefen.android.screen.callback;

/**
 * Progress callback
 */
public interface ProgressCallback {
    void onProgress (int progress);
    void onStart();
    void onFinish(int result);
    void onRetry(int times);
}
