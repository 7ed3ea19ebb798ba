/*
 * Feeds a list of comments to an Android list view, one row per comment, reusing row views through
 * a CommentItemView holder kept in each view's tag. The list may be passed in the constructor or
 * replaced with setComments; a null list shows as zero rows.
 */
package com.bridefen.android.vcpaper.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridefen.android.models.Comment;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter
{
    private List<Comment> comments = new ArrayList<Comment>();
    private Context context;

    public void setComments(List<Comment> comments)
    {
        this.comments = comments;
    }

    public CommentAdapter(Context context)
    {
        this.context = context;
    }

    public CommentAdapter(Context context, List<Comment> comments)
    {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount()
    {
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself as a boxed Integer, not the Comment, or null when the list
        // is null.
        return comments != null ? position : null;
    }

    @Override
    public long getItemId(int id)
    {
        return comments != null ? id : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CommentItemView commentItemView = null;
        // A new row is inflated and its holder stored in the tag; a recycled row gives back its
        // holder, so findViewById runs only once per row view.
        if (convertView == null)
        {
            commentItemView = new CommentItemView(context);
            convertView = commentItemView.inflate();
            convertView.setTag(commentItemView);
        }
        else
        {
            commentItemView = (CommentItemView) convertView.getTag();
        }
        commentItemView.bind(comments.get(position));
        return convertView;
    }
}
