package com.bridefen.android.reader.layout;

import android.content.Context;

import com.bridefen.android.advertise.wigdet.AdLayout;
import com.bridefen.android.reader.model.AdPlaceholder;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;

/**
 * Renders an ad placeholder as an AdLayout at the placeholder's position and size.
 */
public class AdPageRenderer extends LayoutItem {

    private AdPlaceholder adSource;

    public AdPageRenderer(AdPlaceholder adSource) {
        super();
        this.adSource = adSource;
    }

    @Override
    public boolean render(final Context context, AbsoluteLayout ly,
            final ReaderConfig config,
            LoadOptions pageContentSource) {

        AdLayout adView = new AdLayout(context);
        // A null load source gives an empty page id instead of throwing.
        adView.setPageId(pageContentSource == null ? "" : pageContentSource
                .getPageId());
        // The ad id is kept as the view tag.
        adView.setTag(adSource.getAdId());

        ly.addView(
                adView,
                createLayoutParams(config, adSource.getX(), adSource.getY(),
                        adSource.getWidth(), adSource.getHeight()));

        return true;
    }
}
