/*
 * A list header with the same three states as the footer: it shows an arrow in the normal and
 * ready states and a spinner while loading, and switches the hint text to match. Its content
 * starts at zero height and is aligned to the bottom, so setVisiableHeight reveals it from the
 * bottom edge upward as the height grows.
 */
package com.bridefen.android.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridefen.android.pad.test.R;

public class XListViewHeader extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    public TextView timeText;
    private int state = STATE_NORMAL;

    private LinearLayout headerView;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    
    private final int ROTATE_DURATION = 180;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The zero starting height hides the header until setVisiableHeight makes it taller.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        headerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vc_reader_xlistview_header, null);
        addView(headerView, lp);
        // Bottom gravity keeps the arrow and text at the lower edge while only part of the header
        // is visible.
        setGravity(Gravity.BOTTOM);
        arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
        hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        timeText = (TextView) findViewById(R.id.xlistview_header_time);
        progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

        // fillAfter leaves the arrow at -180 degrees after the up turn, which is the angle the
        // down turn starts from.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(ROTATE_DURATION);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(ROTATE_DURATION);
        rotateDownAnimation.setFillAfter(true);
    }

    public void setState(int state) {
        if (state == this.state)
            return;
                
        // Loading hides the arrow and stops its rotation so only the spinner shows; every other
        // state brings the arrow back.
        if (state == STATE_LOADING) {
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        
        switch (state) {
            case STATE_NORMAL:
                // From ready the arrow turns back down; from loading, the arrow cleared earlier
                // simply reappears at rest.
                if (this.state == STATE_READY) {
                    arrowImage.startAnimation(rotateDownAnimation);
                }
                if (this.state == STATE_LOADING) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.vc_reader_xlistview_header_hint_normal);
                break;
            case STATE_READY:
                // Equal states returned early, so this always holds and the arrow flips up each
                // time ready is entered.
                if (this.state != STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnimation);
                    hintText.setText(R.string.vc_reader_xlistview_header_hint_ready);
                }
                break;
            case STATE_LOADING:
                hintText.setText(R.string.vc_reader_xlistview_hint_loading);
                break;
            default:
        }
        
        this.state = state;
    }
    
    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Gives the height from the last layout, not the value just passed to setVisiableHeight.
        return headerView.getHeight();
    }
}
