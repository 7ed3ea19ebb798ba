/*
 * Download states with the int codes stored on tasks and converted back by fromValue.
 */
package com.bridefen.android.down;

public enum DownloadState {

    WAITING(0), STARTED(1), FINISHED(2), STOPPED(3),ERROR(4);

    private final int value;

    private DownloadState(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static DownloadState fromValue(int value) {

        switch (value) {
            case 0:
                return WAITING;
            case 1:
                return STARTED;
            case 2:
                return FINISHED;
            case 3:
                return STOPPED;
            case 4:
                return ERROR;
            // Any unknown code, for example 9, is read as STOPPED.
            default:
                return STOPPED;
        }
    }
}
