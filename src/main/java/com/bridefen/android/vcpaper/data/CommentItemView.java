/*
 * Builds and fills one comment row: inflate creates the row from the item_comment layout and keeps
 * its three text views, and bind writes a Comment's user name, date and content into them.
 */
package com.bridefen.android.vcpaper.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridefen.android.models.Comment;
import com.bridefen.android.pad.test.R;

import java.text.SimpleDateFormat;

/**
 * View holder for one comment row; inflate must be called before bind, or the text views are
 * still null.
 */
public class CommentItemView
{

    private LinearLayout layout;
    private Context context;
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;

    public CommentItemView(Context context)
    {
        this.context = context;
    }

    public LinearLayout inflate()
    {

        // With a null parent the inflated root gets no layout parameters from inflation; the
        // adapter returns it to the list as the row view.
        layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_comment, null);

        nameView = (TextView) layout.findViewById(R.id.comment_name);
        timeView = (TextView) layout.findViewById(R.id.comment_time);
        contentView = (TextView) layout.findViewById(R.id.comment_content);
        return layout;
    }

    public void bind(Comment comment)
    {
        nameView.setText(comment.getUserName());
        // Only the day is shown, as year-month-day; the time of day is dropped.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeView.setText(dateFormat.format(comment.getTime()));
        contentView.setText(comment.getContent());
    }

}
