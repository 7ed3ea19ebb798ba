/*
 * Adapts a range of page numbers to a list view, with an optional fixed header row in front. The
 * first channel item supplies the range, its url as the first page and its code as the last, and
 * each row is a PaperPageLayout filled for its page from the shared news interaction and items.
 */
package com.bridefen.android.vcpaper.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridefen.android.reader.layout.ReaderConfig;
import com.bridefen.android.reader.model.Interaction;
import com.bridefen.android.reader.model.LoadOptions;
import com.bridefen.android.reader.view.AbsoluteLayout;
import com.bridefen.android.vcpaper.data.ChannelItem;

import java.util.List;

/**
 * 分页适配器
 * 
 */
public class PagedAdapter extends BaseAdapter
{

    private Context context;
    private Interaction news;
    private List<ChannelItem> items;
    private ReaderConfig layoutOptions;
    private LoadOptions loadOptions;
    private int firstPage;
    private int maxPage;
    private AbsoluteLayout header;
    private int headerOffset;

    public PagedAdapter(Context context, ReaderConfig layoutOptions, Interaction news,
            List<ChannelItem> items, LoadOptions loadOptions, AbsoluteLayout header)
    {

        this.context = context;
        this.news = news;
        this.items = items;
        this.loadOptions = loadOptions;
        // items must be non-empty and these two values integer text, or the constructor throws.
        this.firstPage = new Integer(items.get(0).getUrl());
        this.setMaxPage(new Integer(items.get(0).getCode()));
        this.layoutOptions = layoutOptions;
        this.header = header;

        if (header != null)
        {
            // headerOffset stays 0 without a header and is 1 with one, shifting every page row
            // down by one.
            headerOffset = 1;
        }

    }

    @Override
    public int getCount()
    {
        // Pages are inclusive: first 1 and max 5 with a header gives 5 - 1 + 1 + 1 = 6 rows; a max
        // below first would go negative, so it is clamped to 0.
        int count = (getMaxPage() - firstPage + 1) + headerOffset;
        count = count < 0 ? 0 : count;
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View holder;
        PaperPageLayout itemView;

        if (headerOffset == 1 && position == 0)
        {
            holder = header;
        }
        else
        {
            if (convertView == null)
            {
                itemView = new PaperPageLayout(context);
                holder = itemView;
                holder.setTag(holder);
            }
            else
            {
                itemView = (PaperPageLayout) convertView.getTag();
                holder = itemView;
            }
            // A recycled view with no tag yields null here, so a fresh page view is built instead.
            if (holder == null)
            {
                itemView = new PaperPageLayout(context);
                holder = itemView;
            }
            // Row position maps to page firstPage + position - headerOffset; with first page 1 and
            // a header, row 1 shows page 1.
            itemView.fillPage(news, layoutOptions, firstPage + position - headerOffset, items, loadOptions);
        }

        return holder;
    }

    public int getMaxPage()
    {
        return maxPage;
    }

    public void setMaxPage(int maxPage)
    {
        this.maxPage = maxPage;
    }

    public boolean hasPagesAfter(int page)
    {
        // True when page is less than maxPage - firstPage; with first 1 and max 5, pages 0 to 3
        // give true and 4 gives false.
        if (maxPage - firstPage > page)
            return true;

        return false;
    }
}
