/*
 * Reads small text files and decodes bitmaps, handing every bitmap load to the BitmapCache
 * singleton. A single BitmapFactory.Options object is shared by all methods of an instance. The
 * bounds flag and sample size set by one call therefore stay in force for the next load on the
 * same decoder. The most recent bitmap produced is kept in lastBitmap.
 */
package com.bridefen.android.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.mainfile.ReaderManager;
import com.bridefen.android.reader.mainfile.ReaderConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class BitmapDecoder {
    /**
     * readBounds and readBoundsFromBytes return this same object, so callers such as ImageFactory
     * can set inSampleSize on it before the next load.
     */
    private BitmapFactory.Options options = new BitmapFactory.Options();
    private String fileContent;

	public BitmapDecoder(){
	}
	
	/**
	 * 解析文本文件内容,适合那些读取数据量少的文件
	 * @param path
	 */
	public String readTextFile(String path){
		try {
			File file = new File(path);
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (true){
				// Chunks of up to 1024 bytes are gathered first so the whole file is decoded as
				// UTF-8 in one step, keeping multi-byte characters that straddle chunks intact.
				int count = in.read(buffer);
				if (count == -1){
					buffer = out.toByteArray();
					fileContent = new String(buffer, "utf-8");
					// CRLF becomes LF here and the return strips any remaining lone CR, so
					// "a\r\nb\rc" ends as "a\nbc".
					fileContent = fileContent.replaceAll("\r\n", "\n");
					in.close();
					out.close();					
					break;
				}
				out.write(buffer, 0, count);
			}
		}catch (Throwable e){
			e.printStackTrace();
			return null;
		}
		// Returns null if the file could not be read.
		return fileContent.replaceAll("\r","");
	}
	
  
    /**
     * 判断图片是否为横向（高不大于宽）
     */
    public boolean isLandscapeImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(new String(path), options);
        // A file that cannot be decoded gives false, and a square image counts as landscape.
        if((bitmap != null) && (bitmap.getHeight() <= bitmap.getWidth()))
            return true;
        return false;
    }
    
    private Bitmap lastBitmap;
    
    /**
     * 读取图片
     * @param filePath
     * @param unikey
     * @return
     */
    public Bitmap loadBitmapFromFile(String filePath,String unikey){
    	if ((filePath == null) || (filePath.length() < 1)) {
			return null;
		}
    	File file = new File(filePath);
		// Without zoom-out the sample size is reset to 1, discarding any value set through
		// readBounds; with it, whatever sample size the shared options last held is applied.
		if(!ReaderConfig.imageZoomOut){
			options.inSampleSize = 1;
		}
		lastBitmap = BitmapCache.getInstance().loadFromFile(file.getPath(), unikey, options);
    	return lastBitmap;
    }
    
    public Bitmap loadBitmapFromBytes(byte[] data,String filePath,String unikey) {
    	if (data == null) {
			return null;
		}		
		if(!ReaderConfig.imageZoomOut){
			options.inSampleSize = 1;
		}
		
		lastBitmap = BitmapCache.getInstance().loadFromBytes(data,filePath, unikey, options);
    	
    	return lastBitmap;
        
    }
	
	/**
	 * 根据屏幕高度计算采样率，从文件解析出 Bitmap
	 * @param imagePath
	 * @param key
	 */
	public Bitmap loadScaledBitmap(String imagePath,String key){

		    if ((imagePath == null) || (imagePath.length() < 1))
				return null;			
			    File file = new File(imagePath);
				// Fills options.outHeight, which the sample rate below needs.
				readBounds(imagePath);
				// Example: a 2400 px tall image on a 1280 px screen gives round(1.875) = 2,
				// decoding at half size; a 500 px image gives round(0.39) = 0, which falls back to
				// 1.
				int scaleVal = Math.round((float)options.outHeight / ReaderManager.screenHeight);
				if(scaleVal > 0){
					options.inSampleSize = scaleVal;
				}else{
					options.inSampleSize = 1;
				}
				lastBitmap = BitmapCache.getInstance().reloadFromFile(file.getPath(), key, options);
				return lastBitmap;
	}
	
	public BitmapFactory.Options readBounds( String path ){
		      // With inJustDecodeBounds set, BitmapFactory reads only outWidth and outHeight and
		      // returns no pixels; the flag stays set on the shared options afterwards.
		      options.inJustDecodeBounds = true;
		      BitmapFactory.decodeFile(path, options);
		      return options;
	}
	
	public BitmapFactory.Options readBoundsFromBytes(byte [] data){
	      options.inJustDecodeBounds = true;
	      // Null data changes only the flag, so outWidth and outHeight keep whatever an earlier
	      // call left there.
	      if (data != null){
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
	      }
	      return options;
    }
}
