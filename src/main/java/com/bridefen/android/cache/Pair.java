/*
 * Mutable generic holder for two values of independent types; the no-argument constructor leaves
 * both null until the setters fill them.
 */
package com.bridefen.android.cache;

/**
 * First and second pair holder.
 */
public class Pair<K, V> {
    private K first;
    private V second;

    public Pair() {
    }

    public Pair(K type, V version) {
        this.first = type;
        this.second = version;
    }

    public K getFirst() {
        return first;
    }

    public void setFirst(K type) {
        this.first = type;
    }

    public V getSecond() {
        return second;
    }

    public void setSecond(V version) {
        this.second = version;
    }
}
