/*
 * Mutable record of one list entry: title, url, code and cover strings, each null until set.
 */
package com.bridefen.android.vcpaper.data;

public class ChannelItem
{
    private String title;
    private String url;
    private String code;
    /**
     * ContentLayoutBuilder replaces a null cover with the page's column name before the list is
     * rendered.
     */
    private String cover;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * PagedAdapter parses the first item's url and code with new Integer as the first and last
     * page numbers, so both must be integer text on that item.
     */
    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    /** The "[N," value of a list source (the first page; "-1" for today): read back as url. */
    public void setNewCount(String newCount)
    {
        this.url = newCount;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setCover(String cover)
    {
        this.cover = cover;
    }

    public String getCover()
    {
        return cover;
    }
}
