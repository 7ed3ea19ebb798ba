/*
 * Callback interface whose single method receives a key string and a value string.
 */
package com.bridefen.android.screen.callback;

public interface PairCallback {
    void onResult(String key, String val);
}
