/*
 * Loads a page thumbnail off the main thread and shows it on an ImageView. run() decodes the
 * bitmap into a field, then posts message 0 to a Handler. handleMessage reads that field on the
 * Handler's thread and sets it unless it has been recycled.
 */
package com.bridefen.android.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.ImageView;

/**
 * 缩略图线程，加载完成后在主线程设置到ImageView。
 */
public class ThumbnailLoader implements Runnable
{
    private ImageView imageView;

    private int pageIndex;

    private Context context;

    private ThumbnailHandler handler;

    private Bitmap thumbnail = null;

    private ReaderConfig pageLayout;

    private String filePath;

    public ThumbnailLoader(ImageView imageView, int pageIndex, Context context, ReaderConfig pageLayout, String filePath)
    {
        super();
        this.imageView = imageView;
        this.pageIndex = pageIndex;
        this.context = context;
        this.pageLayout = pageLayout;
        this.filePath = filePath;
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // the loader must be built on the main thread for the ImageView update to happen there.
        handler = new ThumbnailHandler();
    }

    @Override
    public void run()
    {
    	System.out.println("具体。。。");
    	LoadOptions loadOption = new LoadOptions();
    	// The cache key is the page index followed by a suffix, so page 3 gives "3thumb".
    	loadOption.setKey(pageIndex + "thumb");
        thumbnail = new ImageFactory().decodeBitmap(pageLayout, context, filePath, loadOption, null);

        // A null decode sends no message, so the ImageView keeps its current image.
        if (null != thumbnail)
        {
            handler.sendEmptyMessage(0);
        }
    }

    class ThumbnailHandler extends Handler
    {
      
        public ThumbnailHandler()
        {
            super();
        }

        public ThumbnailHandler(Looper looper)
        {
            super(looper);

        }

        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
            case 0:
                //位图已被回收时不再设置
                if (!thumbnail.isRecycled()){
                	   imageView.setImageBitmap(thumbnail);
                }
               
                break;
            default:
                break;
            }
        }

    }
}
