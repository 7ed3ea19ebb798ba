/*
 * Sets the reader's background image, either from a previously saved copy or from an image the
 * user picked, and saves picked images so they can be restored later. Both routes decode a bitmap
 * scaled for the given bounds and pass it to applyBackground. applyBackground puts it on the
 * current layout's view tagged bgView.
 */
package com.bridefen.android.reader.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.storage.StoragePaths;
import com.bridefen.android.reader.view.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	public static boolean loadBackground(String bounds) {
		BitmapDecoder decoder = new BitmapDecoder();
		// Reads the same file that importBackground writes, so this returns false until an import
		// has been saved.
		Bitmap bitmap = decoder.loadScaledBitmap(StoragePaths.cameraDir + BitmapCache.getInstance().getExcludeSuffix(), bounds);
		if (bitmap == null) {
			return false;
		}
		applyBackground(bitmap);
		return true;
	}

	public static boolean importBackground(Context context, Intent data, final String bounds) {
		Uri uri = data.getData();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			// The data column of the query result is read as the file path of the picked image.
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// A missing column or a null path makes the import return false.
			String imagePath = column < 0 ? null : cursor.getString(column);
			File f = imagePath == null ? null : new File(imagePath);
			if (f != null && f.exists()) {
				BitmapDecoder decoder = new BitmapDecoder();
				final Bitmap bitmap = decoder.loadScaledBitmap(f.getAbsolutePath(), bounds);
				if (bitmap == null) {
					return false;
				}
				applyBackground(bitmap);
				// The PNG is written on a separate thread, so true is returned as soon as the
				// image is shown, possibly before the file is on disk.
				Thread t = new Thread() {
                    public void run() {
                        FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(new File(StoragePaths.cameraDir+BitmapCache.getInstance().getExcludeSuffix()));
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						try {
							fos.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                    }
                };
                t.start();
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	private static void applyBackground(Bitmap image) {
		// Only the first child tagged bgView is updated; with no such child the bitmap is not
		// shown anywhere.
		for (int i = 0; i < Reader.currentLayout.getChildCount(); i++) {
			View child = Reader.currentLayout.getChildAt(i);
			if (child.getTag() != null && child.getTag().equals("bgView")) {
				ImageView iv = (ImageView) child;
				iv.setImageBitmap(image);
				break;
			}
		}
	}

}
