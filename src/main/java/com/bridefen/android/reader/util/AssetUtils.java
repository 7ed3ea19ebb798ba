/*
 * Reads files bundled in the app's assets. It can decode a bitmap into the shared bitmap cache,
 * optionally subsampled to a target layout size. It can also return an open stream, read text with
 * normalized line breaks, join split zip parts into one temp file, or copy an asset to a file.
 * Stream-returning and copy methods report failures by logging or returning null.
 * `extractSplitZip` instead lets its `IOException` reach the caller.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.AbsoluteLayout;

import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.image.ImageCache;
import com.bridefen.android.reader.layout.LayoutConfig;
import com.bridefen.android.reader.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {
    private final static String LOG_TAG = "ReadInternalFiles";

    /**
     * 加载图片.
     *
     * @param context the context
     * @param name    the name
     * @return the bitmap
     */
    public Bitmap loadBitmap(Context context, String name, String pageId,
                             AbsoluteLayout.LayoutParams par) {
        // Stays null when the name is null or opening or decoding fails.
        Bitmap image = null;
        if (name != null) {
            AssetManager assetsManager = context.getAssets();
            InputStream in = null;
            try {
                in = assetsManager.open(name);
                // Left null unless layout params are given and zoom-out is enabled, in which case
                // the cache decodes the asset at full size.
                BitmapFactory.Options op = null;
                if (null != par) {
                    if (com.bridefen.android.reader.mainfile.ReaderConfig.imageZoomOut) {
                        op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = true;
                        // Decoding with inJustDecodeBounds reads only the header and consumes part
                        // of the stream, so the asset is opened again for the real decode.
                        BitmapFactory.decodeStream(in, null, op);
                        in.close(); in = assetsManager.open(name);
                        // The sample size is chosen from the image's real bounds and the target
                        // layout width and height.
                        op.inSampleSize = ImageCache.calculateInSampleSize(op,
                                par.width, par.height);
                    }
                }
                // The stream is closed in the finally block right after this call returns, so the
                // cache must finish reading it here.
                image = BitmapCache.getInstance().loadFromStream(name, in,
                        pageId, op);
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException exception) {
                        //Ignore
                    }
                }
            }
        }
        return image;
    }

    /**
     * Opens an asset
     *
     * @param name the name
     * @return his InputStream
     */
    public InputStream openAsset(String name, Context context) {
        // The caller owns the returned stream and must close it; null means a null name or a
        // failed open.
        InputStream in = null;
        if (name != null) {
            AssetManager assetsManager = context.getAssets();
            try {
                in = assetsManager.open(name);
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return in;
    }

    /**
     * Reads an asset as text
     *
     * @param name the name
     * @return the text
     */
    public String readAssetText(String name, Context context) {
        InputStream in = null;

        // Unlike the other readers, name is not checked for null here; an open failure returns
        // null.
        AssetManager assetsManager = context.getAssets();
        try {
            in = assetsManager.open(name);
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }


        // The asset is read fully into memory in 1 KB chunks.
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = -1;
        try {
            while ((length = in.read(buffer)) != -1) {
                byteout.write(buffer, 0, length);
            }
            byteout.close();
            in.close();
        } catch (IOException e1) {
            // On a read error, whatever was read before it is still returned.
            e1.printStackTrace();
        }

        // Bytes are decoded with the platform default charset.
        String result = byteout.toString();

        // Windows line breaks become "\n", then any lone "\r" is dropped rather than converted,
        // e.g. "a\r\nb\rc" becomes "a\nbc".
        result = result.replaceAll("\r\n", "\n");
        result = result.replaceAll("\r", "");
        return result;
    }

    private static final int MODE_ZIP_PART_START = 0x65;
    private static final int MODE_ZIP_PART_END = 0x66;

    /**
     * Concatenates numbered asset parts into one file under the temp directory, named by the file
     * name without the zip suffix. Parts are appended in ascending number order, so their order in
     * the output matches their numbering.
     */
    public void extractSplitZip(Context theContext, String fileName,
                                LayoutConfig layoutConfiguration) throws IOException {
        String targetFile = StoragePaths.tempDir + fileName;
        // Any existing file at this path is overwritten.
        OutputStream fos = new FileOutputStream(targetFile);

        // The loop covers both constants inclusively, so exactly two parts are read.
        for (int i = MODE_ZIP_PART_START; i < MODE_ZIP_PART_END + 1; i++) {
            // The part number is appended in decimal after ".zip."; a missing part throws
            // `IOException` out of this method.
            String zipPart = layoutConfiguration.getBasePath() + fileName
                    + ".zip." + i;
            InputStream is = theContext.getAssets().open(zipPart);
            byte[] buffer = new byte[1024];
            int readBytes;
            while ((readBytes = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readBytes);
            }
            fos.flush();
            is.close();
        }
        fos.close();
    }

    /**
     * Shared, mutable buffer length in bytes used by `copyAssetToFile`.
     */
    public static int bufferSize = 10240;
    /**
     * Copies one asset to a target path, overwriting it. Failures are logged rather than thrown,
     * so a partial file may remain after an error.
     */
    public void copyAssetToFile(Context theContext, String thePath,
                                String theTargetFile) {
        InputStream is = null;
        OutputStream fos = null;
        try {
            is = theContext.getAssets().open(thePath);
            fos = new FileOutputStream(theTargetFile);
            byte[] buffer = new byte[bufferSize];
            int readBytes;
            while ((readBytes = is.read(buffer)) > 0) {
                fos.write(buffer, 0, readBytes);
            }
            fos.flush();

        } catch (FileNotFoundException f) {
            Log.e(LOG_TAG, f.getLocalizedMessage());

        } catch (IOException e) {
            Log.e(LOG_TAG, e.getLocalizedMessage());
        } finally {
            // Each stream is closed in its own try, so a failure closing the output still lets the
            // input be closed.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Throwable j) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable j) {
            }

        }
    }
}
