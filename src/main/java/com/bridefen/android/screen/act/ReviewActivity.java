/*
 * Lets the user write a comment with a star rating for an item whose id arrives as the "id" intent
 * extra. The comment is sent through BookInfoCommentSubmitExecutor when the title bar's right
 * image is tapped. The canSubmit flag blocks repeat taps while a request is pending and is reset
 * only on error. On success the comment count from the returned Score is broadcast and the screen
 * closes.
 */
package com.bridefen.android.screen.act;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;

import com.bridefen.android.common.ToastUtil;
import com.bridefen.android.models.Resource;
import com.bridefen.android.models.Score;
import com.bridefen.android.net.request.BookInfoCommentSubmitExecutor;
import com.bridefen.android.net.request.ResultListener;
import com.bridefen.android.screen.phone.sjywb.R;
import com.bridefen.android.widget.TitleBarImg;

public class ReviewActivity extends CommonActivity implements TitleBarImg.BarClickListener {

    private TitleBarImg titleBar;
    private EditText commentEdit;
    private RatingBar ratingBar;
    private int commentId;
    private String comment;
    /**
     * Starts at 5 and is used as-is if the user never moves the bar, because the listener only
     * updates it when the rating changes.
     */
    private int rating = 5;

    // true while no comment is being sent
    boolean canSubmit = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_review;
    }

    @Override
    public void initViews() {
        titleBar = (TitleBarImg) findViewById(R.id.activity_review_bar);
        ratingBar = (RatingBar) findViewById(R.id.reviewe_seekbar);
        commentEdit = (EditText) findViewById(R.id.activity_review_edit);
        // The soft-keyboard request is queued on the edit view and runs 200 ms later rather than
        // being called at once.
        commentEdit.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(commentEdit, 0);
            }
        }, 200);
    }

    @Override
    public void initData() {
        titleBar.setTitleAndImgs(getString(R.string.vc_review),
                R.drawable.title_bar_back,
                R.drawable.fs_bar);
        // Falls back to -1 when the extra is missing, and that value is passed to the executor
        // unchanged.
        commentId = getIntent().getIntExtra("id", -1);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean fromUser) {
                // The cast truncates fractional ratings: a 3.5-star value becomes 3.
                rating = (int) ratingValue;
            }
        });

    }

    @Override
    public void bindListeners() {
        titleBar.setOnTitleBarImgListener(this);
    }

    @Override
    public void onBarLeftClick() {
        finish();
    }

    /**
     * Empty text only shows a toast. Otherwise the comment is submitted only when canSubmit is
     * true, and the flag is cleared before the request starts so a second tap while it is pending
     * does nothing.
     */
    @Override
    public void onBarRightClick() {
        comment = commentEdit.getText().toString();

        if (TextUtils.isEmpty(comment)) {
            ToastUtil.show("评论不能为空");
        } else if (canSubmit == true) {
            canSubmit = false;
            submitComment(commentId, comment, rating);
        }
    }

    private void submitComment(int id, String text, int rating) {
        BookInfoCommentSubmitExecutor executor = new BookInfoCommentSubmitExecutor(
                this,
                id,
                rating,
                text,
                new ResultListener() {

                    @Override
                    public void onResult(Object object) {
                        // The result is cast to Score, and its comment count travels in the
                        // "Count" extra of a broadcast with action
                        // "broadcast_action_submit_comments_ok".
                        Score score = (Score) object;

                        Intent intent = new Intent();
                        intent.putExtra("Count", score.getCommentCount());
                        intent.setAction("broadcast_action_submit_comments_ok");
                        sendBroadcast(intent);
                        finish();
                        ToastUtil.show("评论成功");
                    }

                    @Override
                    public void onError(Resource error) {
                        // Re-enables submission so the user can retry. onEmpty does not reset the
                        // flag, so after an empty result further taps do nothing.
                        canSubmit = true;
                        ToastUtil.show("评论失败");
                    }

                    @Override
                    public void onEmpty() {
                    }
                });
        executor.start();
    }
}
