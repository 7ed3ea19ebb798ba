/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.bridefen.android.models;

public class ModelStub {
}
