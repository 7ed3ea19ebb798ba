/*
 * Writes captured screenshots to a fixed file in the shots folder, and copies a book's bundled
 * shot into that folder once. saveBitmap replaces shots.jpg with a JPEG of the given bitmap.
 * cacheShot copies from the book's base path through AssetStore.copyAsset, depending on the source
 * type, and only when load mode is 1 and the cached file does not yet exist.
 */
package com.bridefen.android.reader.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridefen.android.crypto.AssetStore;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.storage.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShotFileUtil {

	//保存截屏图片
	public static void saveBitmap (Bitmap bitmap){
		File dir = new File(StoragePaths.shotsDir);
		if(!dir.exists())dir.mkdirs();
		File f = new File(StoragePaths.shotsDir + "shots.jpg");
		try{
			// The old file is removed first, so a null bitmap or a stream that fails to open
			// leaves an empty shots.jpg rather than an earlier screenshot.
			if(f.exists())f.delete();
			f.createNewFile();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		if(bitmap != null)
		{
			FileOutputStream fOut = null;
			try { 
				fOut = new FileOutputStream(f); 
				} catch (FileNotFoundException e) { 
				e.printStackTrace(); 
				}
			if(fOut == null)return;
			// Quality 70 on the JPEG scale of 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			try {fOut.flush();} catch (IOException e){ e.printStackTrace();}
			try {fOut.close();} catch (IOException e) {e.printStackTrace();}
		}
	}
	
	
	public static void cacheShot(String shotFile, Context context,ReaderConfig readerConfig){
		switch(readerConfig.getSourceType()){
		case 0:
			if(readerConfig.getLoadMode() == 1){
				String shot = readerConfig.getBasePath() + shotFile;
				String cacheShot = StoragePaths.shotsDir + "shots";
				File f = new File(cacheShot);
				// Once the cached file exists it is never copied again, even when a different
				// shotFile is requested.
				if(!f.exists())AssetStore.copyAsset(context, readerConfig.getSourceType(),readerConfig.getCacheDir(), shot, cacheShot);
			}
			break;
		// 源文件在磁盘上：仅在其存在时复制
		case 1:
			if(readerConfig.getLoadMode() == 1){
				String shot = readerConfig.getBasePath() + shotFile;
				File sourceFile = new File(shot);
				if(sourceFile.exists()){
					String cacheShot = StoragePaths.shotsDir + "shots";
					File f = new File(cacheShot);
					if(!f.exists())AssetStore.copyAsset(context, readerConfig.getSourceType(), readerConfig.getCacheDir(), shot, cacheShot);
				}	
			}
			break;
		}
	}
}
