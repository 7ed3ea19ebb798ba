/*
 * Holds one compile-time boolean constant, set to false.
 */
package com.bridefen.android.screen.phone.sjywb;

public final class DebugFlags {
	public static final boolean enabled = false;
}
