/*
 * Builds the app's storage directories from the package name and shares them with the reader's
 * StoragePaths. init must run first, since until then the getters return the built-in "/bridefen/"
 * paths. Each getter creates its directory if it is absent and then returns the path.
 */
package com.bridefen.android.screen.phone;

import android.content.Context;

import java.io.File;

public class AppStoragePaths {
    public static final boolean enabled = true;
    private static String rootPath = "/bridefen/";
    private static String shelfPath = rootPath + ".shelf/";
    
    public static void init(Context context){
		// Keeps the text after the last dot, so a package "a.b.reader" gives "reader"; a name with
		// no dot is used whole because lastIndexOf returns -1.
		String pName = context.getPackageName().substring(context.getPackageName().lastIndexOf(".")+1);
    	rootPath = com.bridefen.android.reader.storage.StoragePaths.rootDir + pName + "/";
    	com.bridefen.android.reader.storage.StoragePaths.appDir = rootPath;
    	com.bridefen.android.reader.storage.StoragePaths.setBaseDir(rootPath);
    	shelfPath = com.bridefen.android.reader.storage.StoragePaths.shelfDir;
    }
    
    public static String getRootPath() {
        if ( !new File(rootPath).exists()) {
            new File(rootPath).mkdirs();
        }
        return rootPath;
    }
    
    public static String getShelfPath() {
        if (!new File(shelfPath).exists()) {
            new File(shelfPath).mkdirs();
        }
        return shelfPath;
    }
    
}
