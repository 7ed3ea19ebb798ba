/*
 * Alignment names plus two shared maps: font name to loaded Typeface, and font name to the asset
 * file tried when loading by the name itself fails.
 */
package com.bridefen.android.reader.view.textview;

import android.graphics.Typeface;

import java.util.HashMap;

public class TextStyles {
	public static String alignLeft = "Left";
	public static String alignRight = "Right";
	public static String alignCenter = "Center";
	public static String alignJustify = "Justify";
	public static String alignDistributed = "Distributrd";
	
	public static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();
	public static HashMap<String,String> fontFileNames = new HashMap<String, String>();
}
