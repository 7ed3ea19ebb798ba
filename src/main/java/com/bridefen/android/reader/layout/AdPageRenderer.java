package com.bridefen.android.reader.layout;

import android.content.Context;

import com.bridefen.android.advertise.wigdet.AdLayout;
import com.bridefen.android.reader.model.AdPlaceholder;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.util.ImageLoadExecutor;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;

/**
 * Renders an ad placeholder as an AdLayout at the placeholder's position and size, showing the
 * placeholder's image until the ad is loaded.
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
        android.widget.AbsoluteLayout.LayoutParams params = createLayoutParams(config,
                adSource.getX(), adSource.getY(), adSource.getWidth(), adSource.getHeight());
        // The placeholder image fills the slot until the ad arrives; AdLayout's refresher then
        // replaces it with the ad.
        ImageView placeholder = new ImageView(context);
        placeholder.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoadExecutor.getInstance().load(placeholder, context, config,
                adSource.getImageSrc(), pageContentSource, params, null);
        adView.addView(placeholder);
        // A null load source gives an empty page id instead of throwing.
        adView.setPageId(pageContentSource == null ? "" : pageContentSource
                .getPageId());
        // The ad id is kept as the view tag.
        adView.setTag(adSource.getAdId());

        ly.addView(adView, params);

        return true;
    }
}
