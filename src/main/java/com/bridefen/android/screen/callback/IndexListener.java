/*
 * Callback interface with one method that receives an int index.
 */
package com.bridefen.android.screen.callback;

public interface IndexListener {
    void onIndexChanged(int index);
}
