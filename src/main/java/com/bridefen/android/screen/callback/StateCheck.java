/*
 * Interface with two parameterless boolean queries: isBusy and isReady.
 */
package com.bridefen.android.screen.callback;

public interface StateCheck {
    boolean isBusy();

    boolean isReady();
}
