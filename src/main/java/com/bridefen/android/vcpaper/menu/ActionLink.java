/*
 * Renders a transparent, clickable View over the rectangle of an ImageItem and runs one fixed
 * action when it is tapped, chosen by the action code given at construction and compared with the
 * ActionType constants. Favorite stores the attached news item in PaperCache; see-comments and
 * write-comments open their activities with the news id; share and read do nothing. setNews must
 * be called before a tap, or every news-based action only shows a not-found toast.
 */
package com.bridefen.android.vcpaper.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.bridefen.android.models.NewsItem;
import com.bridefen.android.pad.test.R;
import com.bridefen.android.reader.layout.LayoutItem;
import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.ImageItem;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.vcpaper.PaperCache;
import com.bridefen.android.vcpaper.SeeCommentsActivity;
import com.bridefen.android.vcpaper.WriteCommentsActivity;
import com.bridefen.android.vcpaper.data.ActionType;

public class ActionLink extends LayoutItem
{

    private ImageItem line;
    private int action;
    /**
     * Null until setNews; each branch that needs it checks for null first.
     */
    private NewsItem news = null;

    public ActionLink(ImageItem line, int action)
    {
        this.line = line;
        this.action = action;
    }

    @Override
    public boolean render(final Context context, AbsoluteLayout parent, ReaderConfig layoutOptions,
            LoadOptions loadOptions)
    {
        // A bare View draws nothing, so only its position and click handling matter; it takes the
        // exact left, top, width and height of the line image.
        View view = new View(context);
        parent.addView(view, createLayoutParams(layoutOptions, line.getLeft(), line.getTop(), line.getWidth(),
                line.getHeight()));

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // An action code that matches no branch makes the tap do nothing.
                if (action == ActionType.ACTION_FAVORITE)
                {
                    if (news == null)
                    {
                        Toast.makeText(context, context.getString(R.string.news_content_no_existent),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {

                        PaperCache.saveNews(context, news);
                        Toast.makeText(context, context.getString(R.string.vc_reader_have_faviate),
                                Toast.LENGTH_SHORT).show();
                    }

                }
                else if (action == ActionType.ACTION_SHARE)
                {

                }
                else if (action == ActionType.ACTION_READ)
                {

                }
                else if (action == ActionType.ACTION_SEE_COMMENTS)
                {
                    if (news == null)
                    {
                        Toast.makeText(context, context.getString(R.string.news_content_no_existent),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent intent = new Intent(context, SeeCommentsActivity.class);
                        // The activity receives the news id under the key newsId.
                        intent.putExtra("newsId", news.getId());
                        // The context must be an Activity, because the following line casts it to
                        // set the push_left_in enter animation with no exit animation.
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
                    }
                }
                else if (action == ActionType.ACTION_WRITE_COMMENTS)
                {
                    if (news == null)
                    {
                        Toast.makeText(context, context.getString(R.string.news_content_no_existent),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent intent = new Intent(context, WriteCommentsActivity.class);
                        intent.putExtra("newsId", news.getId());
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
                    }
                }
            }
        });

        // Returns true on every call.
        return true;
    }

    public void setNews(NewsItem news)
    {
        this.news = news;
    }

}
