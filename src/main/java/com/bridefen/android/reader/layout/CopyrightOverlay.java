package com.bridefen.android.reader.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.mainfile.Reader;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.reader.view.ImageView;

import java.net.URLEncoder;

/**
 * Holds no state; all the work is done in addCopyrightLayer, which adds its views straight into
 * the given layout.
 */
public class CopyrightOverlay {
    public void addCopyrightLayer(final Context context, AbsoluteLayout view,
            final ReaderConfig config, final String from) {
        // Layer size is the page size times getLineSpacing(); a 600x1000 page with 1.2 gives a
        // 720x1200 layer, and the int cast drops any fraction.
        final int layerWidth = (int) (config.getPageWidth() * config
                .getLineSpacing());
        final int layerHeight = (int) (config.getPageHeight() * config
                .getLineSpacing());

        com.bridefen.android.reader.view.ImageView coverView = new com.bridefen.android.reader.view.ImageView(
                context);

        // direction records which image was chosen, 2 for landscape and 1 for read_end, and
        // selects the button placement below.
        int direction = 0;

        // Orientation 1 picks read_end; 0 and every other value pick landscape, so the default
        // branch behaves exactly like case 0.
        switch (com.bridefen.android.reader.mainfile.ReaderConfig.orientation) {
        case 0:
            coverView.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.landscape));
            direction = 2;
            break;
        case 1:

            coverView.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.read_end));
            direction = 1;
            break;
        default:
            coverView.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.landscape));
            direction = 2;
            break;
        }

        // The FrameLayout stacks the LinearLayout that holds the button on top of the cover image,
        // so the button's margins are measured from the image's top-left corner.
        FrameLayout frame = new FrameLayout(context);
        LinearLayout linear = new LinearLayout(context);

        frame.addView(coverView);
        frame.addView(linear);

        Button showAd = new Button(context);
        // A transparent background leaves the image visible, so the tappable area is whatever part
        // of the image lies under the button.
        showAd.setBackgroundColor(Color.TRANSPARENT);
        // On phones with the landscape image the button is a fixed 110x110 pixels at margins 564
        // and 785, whatever the page size; every other case uses fractions of the scaled layer.
        if (com.bridefen.android.reader.mainfile.ReaderConfig.isPhone) {
            if (direction == 2) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        110, 110);
                lp.topMargin = 564;
                lp.leftMargin = 785;
                linear.addView(showAd, lp);
            } else if (direction == 1) {
                // Example with a 600x1000 page and spacing 1.2: width 0.13*600*1.2 = 93, height
                // 0.15*1000*1.2 = 180, top 0.33*1000*1.2 = 396, left 0.68*600*1.2 = 489.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) (config.getPageWidth() * 0.13 * config
                                .getLineSpacing()), (int) (config
                                .getPageHeight() * 0.15 * config
                                .getLineSpacing()));
                lp.topMargin = (int) (config.getPageHeight() * 0.33 * config
                        .getLineSpacing());
                lp.leftMargin = (int) (config.getPageWidth() * 0.68 * config
                        .getLineSpacing());

                linear.addView(showAd, lp);
            }
        } else {

            // Pads use the same button size as phones in portrait, placed at 0.8 and 0.4 of the
            // layer for the landscape image and at 0.67 and 0.33 for read_end.
            if (direction == 2) {

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) (config.getPageWidth() * 0.13 * config
                                .getLineSpacing()), (int) (config
                                .getPageHeight() * 0.15 * config
                                .getLineSpacing()));
                lp.topMargin = (int) (config.getPageHeight() * 0.4
                        * config.getLineSpacing());
                lp.leftMargin = (int) (config.getPageWidth() * 0.8 * config
                        .getLineSpacing());
                linear.addView(showAd, lp);
            } else if (direction == 1) {

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) (config.getPageWidth() * 0.13 * config
                                .getLineSpacing()), (int) (config
                                .getPageHeight() * 0.15 * config
                                .getLineSpacing()));
                lp.topMargin = (int) (config.getPageHeight() * 0.33 * config
                        .getLineSpacing());
                lp.leftMargin = (int) (config.getPageWidth() * 0.67 * config
                        .getLineSpacing());
                linear.addView(showAd, lp);
            }
        }

        showAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String copyright = context.getString(R.string.copyrightWeb);
                String copyrightWeb = null;
                String redirects = null;
                redirects = context.getString(R.string.link_redirects);
                if (Reader.rootPath != null
                        && !Reader.rootPath.equalsIgnoreCase("singlebook")) {
                    if (Reader.bookName != null && Reader.uid != null) {
                        copyrightWeb = redirects
                                + URLEncoder.encode(copyright)
                                + "&appcode="
                                + context.getString(R.string.app_code)
                                + "&pkgid="
                                + Reader.bookName
                                + "&uid=" + Reader.uid;
                    }
                } else {
                    copyrightWeb = redirects
                            + URLEncoder.encode(copyright);
                }
                if (copyrightWeb != null) {
                    Uri uri = Uri.parse(copyrightWeb);
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent1);
                } else {
                    if (copyright != null) {
                        Uri uri = Uri.parse(copyright);
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent1);
                    }
                }
            }
        });

        // getOrientation and getViewMode act as the x and y offsets of the layer.
        view.addView(frame, new android.widget.AbsoluteLayout.LayoutParams(layerWidth,
                layerHeight, config.getOrientation(), config.getViewMode()));

        ImageView imgBlack = new ImageView(context);
        ImageView mImgBlack = new ImageView(context);
        imgBlack.setBackgroundColor(Color.WHITE);
        mImgBlack.setBackgroundColor(Color.WHITE);

        android.widget.AbsoluteLayout.LayoutParams blackLp = null;
        android.widget.AbsoluteLayout.LayoutParams bottomLp = null;
        // A non-zero viewMode takes priority; the bars then span the layer's width above and below
        // it. With a layer height of 1200 and viewMode 40, the layer covers y 40 to 1240 and the
        // bottom bar starts at 1240 with height 40.
        if (config.getViewMode() != 0) {
            blackLp = new android.widget.AbsoluteLayout.LayoutParams(layerWidth,
                    config.getViewMode(), 0, 0);
            bottomLp = new android.widget.AbsoluteLayout.LayoutParams(layerWidth,
                    config.getViewMode(), 0, layerHeight + config.getViewMode());

            view.addView(imgBlack, blackLp);
            view.addView(mImgBlack, bottomLp);
        } else if (config.getOrientation() != 0) {
            blackLp = new android.widget.AbsoluteLayout.LayoutParams(config.getOrientation(),
                    layerHeight, 0, 0);
            bottomLp = new android.widget.AbsoluteLayout.LayoutParams(config.getOrientation(),
                    layerHeight, layerWidth + config.getOrientation(), 0);
            view.addView(imgBlack, blackLp);
            view.addView(mImgBlack, bottomLp);
        }
    }
}
