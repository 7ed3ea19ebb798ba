/*
 * Shows a page preview in a full-screen popup over the reader, only when the context is a
 * PaperReader. The constructor creates and shows the popup with a white panel, then
 * showContentPage renders the page into contentLayout, which is tagged with the page id. Lifting a
 * finger on the preview dismisses the popup, and the dismiss listener releases the bitmaps tagged
 * with that page id and clears the content.
 */
package com.bridefen.android.vcpaper.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.common.BitmapCache;
import com.bridefen.android.reader.layout.BasePopupWindow;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.mainfile.ReaderManager;
import com.bridefen.android.reader.model.PageDtd;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.vcpaper.PaperReader;

@SuppressLint("NewApi")
public class PopupPreview extends BasePopupWindow
{
    /**
     * Non-null only while a preview is shown; the dismiss listener sets it back to null.
     */
    private AbsoluteLayout contentLayout;

    /**
     * 预览图层
     */
    public PopupPreview(final Context context, AbsoluteLayout anchor, ReaderConfig layoutOptions, PageDtd pageInfo)
    {
        // Nothing is built while the popup field already holds a showing window.
        if (null == popup || !popup.isShowing())
        {

            AbsoluteLayout panelLayout = new AbsoluteLayout(context);
            panelLayout.setBackgroundColor(Color.WHITE);

            // With any other context nothing is shown and no popup is created.
            if (context instanceof PaperReader)
            {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int w = metrics.widthPixels;
                int h = metrics.heightPixels;
                // Width and height come from the display metrics in pixels; the last argument
                // makes the popup focusable.
                popup = new PopupWindow(panelLayout, w, h, true);// 设置窗体大小为全屏
                popup.setAnimationStyle(R.style.NewsContentPopupAnimation);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
                popup.update();
                popup.setOnDismissListener(new PopupWindow.OnDismissListener()
                {
                    @Override
                    public void onDismiss()
                    {
                        // The null check makes a second dismiss do nothing, and the tag read here
                        // is the page id set in showContentPage.
                        if (contentLayout != null)
                        {

                            BitmapCache.getInstance().releaseTagged(
                                    (String) contentLayout.getTag(R.id.tag_first));
                            contentLayout.removeAllViews();
                            contentLayout = null;
                        }
                    }
                });
                showContentPage(context, panelLayout, layoutOptions, pageInfo);
            }
        }
    }

    /**
     * 预览图层填充内容
     */
    @SuppressLint("NewApi")
    private void showContentPage(Context context, AbsoluteLayout panelLayout, ReaderConfig layoutOptions,
            PageDtd pageInfo)
    {
        if (context instanceof PaperReader)
        {
            PaperReader paperReader = (PaperReader) context;

            contentLayout = new AbsoluteLayout(context);
            // tag_second marks this layout as a content page; tag_first holds the page id that the
            // dismiss listener uses to release this page's bitmaps.
            contentLayout.setTag(R.id.tag_second, "contentPage");

            contentLayout.setTag(R.id.tag_first, pageInfo.getPageId());
            // The page is rendered into contentLayout first, then its page layout is built on the
            // same view with the reader's pageScroll.
            paperReader.renderLayout(pageInfo, contentLayout);

            paperReader.buildPageLayout(pageInfo, paperReader.pageScroll, contentLayout);

            contentLayout.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    boolean consumed = false;
                    switch (event.getAction())
                    {
                        // Consuming ACTION_DOWN is needed for the view to receive the later
                        // ACTION_UP.
                        case MotionEvent.ACTION_DOWN:
                            consumed = true;
                            break;
                        // ACTION_UP dismisses the popup and falls through to default, returning
                        // false.
                        case MotionEvent.ACTION_UP:
                            if (popup != null && popup.isShowing())
                            {
                                popup.dismiss();
                            }
                        default:
                            break;

                    }
                    return consumed;
                }
            });
            panelLayout.addView(contentLayout);

            // setX and setY exist only from API 11, hence the SDK check above 10; without partFlip
            // the content stays at its layout position.
            if (com.bridefen.android.reader.mainfile.ReaderConfig.partFlip && Build.VERSION.SDK_INT > 10)
            {
                contentLayout.setX(ReaderManager.getInstance().getDisplayX());
                contentLayout.setY(ReaderManager.getInstance().getDisplayY());

            }
        }
    }
}
