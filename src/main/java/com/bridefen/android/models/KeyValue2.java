/*
 * A serializable pair of a string key and a string value, set and read through plain accessors
 * with no checks.
 */
package com.bridefen.android.models;

import java.io.Serializable;

public class KeyValue2 implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
