/*
 * A list footer that inflates a layout with an arrow, a progress bar and a hint text and switches
 * between three states: normal, ready and loading. setState swaps which of the arrow and spinner
 * is visible, turns the arrow half a circle between normal and ready, and sets the hint string;
 * asking for the current state again does nothing. The other methods change the footer's size
 * through layout params: the content's bottom margin, the content's height, and the height of the
 * whole inflated footer.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridefen.android.pad.test.R;

public class XListViewFooter extends LinearLayout {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    private Context context;
    /**
     * Milliseconds for each half-turn of the arrow.
     */
    private final int ROTATE_DURATION = 180;

    public RelativeLayout contentLayout;
    LinearLayout footerView;
    public TextView timeText;
    private ProgressBar progressBar;
    private TextView hintText;
   
    /**
     * The state last applied; comparing it with the new one lets each transition animate from the
     * right angle.
     */
    private int state = STATE_NORMAL;

    private ImageView arrowImage;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The layout is inflated without a parent, so its params are set by hand before it is
        // added.
        footerView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.vc_reader_xlistview_footer, null);
        footerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerView);

        setGravity(Gravity.CENTER);

        contentLayout = (RelativeLayout) footerView.findViewById(R.id.xlistview_footer_content);
        // Searches this view's whole tree, which now contains footerView.
        arrowImage = (ImageView) findViewById(R.id.xlistview_footer_arrow);
        progressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
        hintText = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
        timeText = (TextView) findViewById(R.id.xlistview_footer_time);

        // Both rotations turn about the arrow's centre, and fillAfter keeps the final angle, so
        // the arrow stays flipped in the ready state until it is rotated back.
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

        // Every state except loading shows the arrow and hides the spinner; loading does the
        // reverse below.
        if (state != STATE_LOADING) {
            arrowImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
               
            	// Coming back from ready the arrow turns down; coming back from loading its
            	// animation is cleared so it shows at rest.
            	if (this.state == STATE_READY) {
                   
            		arrowImage.startAnimation(rotateDownAnimation);
                }
                if (this.state == STATE_LOADING) {
                    arrowImage.clearAnimation();
                }
                hintText.setText(R.string.vc_reader_xlistview_footer_hint_normal);
                
                break;
            case STATE_READY:
                // Always true here, because equal states returned early.
                if (this.state != STATE_READY) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnimation);
                    hintText.setText(R.string.vc_reader_xlistview_footer_hint_ready);
                }
                break;
            case STATE_LOADING:
            	arrowImage.clearAnimation();
                arrowImage.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE); 
                hintText.setText(R.string.vc_reader_xlistview_hint_loading);
                System.out.println("--------------==========");
                break;
            default:
        }

        this.state = state;
    }

    public void setBottomMargin(int height) {
        // A negative margin is ignored and the old one stays.
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.bottomMargin = height;
        contentLayout.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        return lp.bottomMargin;
    }

    public void hideContent() {
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        // A height of zero collapses the content but leaves footerView's own height unchanged.
        lp.height = 0;
        contentLayout.setLayoutParams(lp);
    }

    public void showContent() {
        LayoutParams lp = (LayoutParams) contentLayout.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentLayout.setLayoutParams(lp);
    }

    public void setVisiableHeight(int height) {
        // Negative heights are clamped to 0.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) footerView.getLayoutParams();
        lp.height = height;
        footerView.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // Returns the height from the last layout pass, which can lag behind setVisiableHeight
        // until the next layout.
        return footerView.getHeight();
    }
}
