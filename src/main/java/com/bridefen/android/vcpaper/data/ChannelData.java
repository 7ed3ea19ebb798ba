/*
 * Mutable holder for one channel entry: an int position, a title, and two lists of strings, images
 * and tags, which start empty and only grow through the add methods.
 */
package com.bridefen.android.vcpaper.data;

import java.util.ArrayList;
import java.util.List;

public class ChannelData
{
    private int position;
    private String title;
    /**
     * The getters hand back this same list, so a caller's edits change the object's contents.
     */
    private List<String> images = new ArrayList<String>();
    private List<String> tags = new ArrayList<String>();

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<String> getImages()
    {
        return images;
    }

    public void addImage(String photo)
    {
        this.images.add(photo);
    }

    public List<String> getTags()
    {
        return tags;
    }

    public void addTag(String tag)
    {
        this.tags.add(tag);
    }
}
