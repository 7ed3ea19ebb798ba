/*
 * Paints the page layout with a picture when ReaderConfig.fillWithPic is set, and with a solid
 * resource color otherwise.
 */
package com.bridefen.android.reader.layout;

import android.app.Activity;
import android.content.Context;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.mainfile.ReaderConfig;
import com.bridefen.android.reader.view.AbsoluteLayout;

public class PageBackground {
    public static void setPageBackground(final Context context, AbsoluteLayout ly) {
        if (ReaderConfig.fillWithPic) {
            ly.setBackgroundResource(R.drawable.vc_reader_page_background);
        } else {
            // This branch casts context to Activity, so a context that is not an Activity fails
            // here.
            ly.setBackgroundColor(((Activity) context).getResources()
                    .getColor(R.color.vc_reader_fill_edge));
        }
    }
}
