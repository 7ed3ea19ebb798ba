/*
 * Holds external-storage directory paths as mutable static strings, each ending in a slash so that
 * file names can be appended directly. The paths under baseDir are derived from it, and setBaseDir
 * recomputes them, while rootDir and appIconDir stay fixed.
 */
package com.bridefen.android.reader.storage;

import android.os.Environment;

public class StoragePaths {
	public static String rootDir=Environment.getExternalStorageDirectory()+"/bridefen/";//sdcard下书架根目录
	public static String baseDir=rootDir+"test/";//书籍内容根目录
	public static String tempDir=baseDir+"temp/";//临时文件根目录
	public static String picDir=baseDir+"pic/";//图片根目录
	public static String shotsDir=picDir+".shots/";//截屏图片文件夹
	public static String shelfDir=baseDir+".shelf/";//书籍文件夹
	public static String cameraDir = baseDir+".mycamera/"; // 相机拍照保存	路径 
	public static String appIconDir=rootDir+"appicon/";//应用快捷图标存放目录
	public static String appDir;//应用目录
	
	/**
	 * base needs a trailing slash because the subpaths are appended directly, so "/x/" gives
	 * "/x/temp/" and "/x/pic/.shots/".
	 */
	public static void setBaseDir(String base){
		baseDir=base;
	    tempDir=baseDir+"temp/";
	    picDir=baseDir+"pic/";
	    shotsDir=picDir+".shots/";
		shelfDir=baseDir+".shelf/";
		cameraDir=baseDir+".mycamera/";
	}
}
