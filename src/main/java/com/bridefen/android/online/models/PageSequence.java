package com.bridefen.android.online.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ordered sub-pages of one page, each with a read flag keyed by its path. Duplicate paths share
 * one flag.
 */
public class PageSequence implements Serializable
{

    private static final long serialVersionUID = -4571847150590333202L;

    private List<String> pages = new ArrayList();

    private Hashtable<String, Boolean> states = new Hashtable();

    private boolean allDone = false;

    public int getPageCount()
    {
        return this.pages.size();
    }

    /**
     * Counts unread flags, not list entries; paths added twice count once.
     */
    public int getPendingCount()
    {
        int count = 0;
        if (!this.allDone)
        {
            Iterator iterator = this.states.entrySet().iterator();
            while (true)
            {
                if (!iterator.hasNext())
                    return count;
                Object value = ((Map.Entry)iterator.next()).getValue();
                if (!((Boolean)value).booleanValue())
                    count++;
            }
        }
        return count;
    }

    /**
     * Does nothing; pages and flags are kept.
     */
    public void clear()
    {
    }

    public void addPage(String path)
    {
        this.pages.add(path);
        this.states.put(path, Boolean.valueOf(false));
    }

    /**
     * The sub-page id is clamped into range. A negative id or a single page gives the first page,
     * and an id past the end gives the last. Example: 3 pages and id 5 give index 2. An empty list
     * throws.
     */
    public String getPageName(Turn turn)
    {
        if ((this.pages.size() == 1) || (turn.getSubPageId() < 0))
            return this.pages.get(0);
        if (this.pages.size() <= 1 + turn.getSubPageId())
            return this.pages.get(-1 + this.pages.size());
        return this.pages.get(turn.getSubPageId());
    }

    // Looks for the first unread page starting at the turn's sub page, in the turn's direction,
    // then wraps around to the other side.
    public PageLocation findNextPage(Turn turn)
    {
        // With no turn, the search starts at index 0 going down.
        int start;
        boolean down;
        if (turn != null)
        {
            down = turn.isDown();
            start = turn.getSubPageId();
        }
        else
        {
            start = 0;
            down = true;
        }
        PageLocation location = new PageLocation();
        int size = this.pages.size();
        // A single page is always returned with sub-page -1, whether or not it has been read.
        if (this.pages.size() == 1)
        {
            location.setPath(this.pages.get(0));
            location.setSubPageId(-1);
        }
        else
        {
            String found = null;
            if (down)
            {
                for (int i = start; i < size; i++)
                {
                    if (!this.states.get(this.pages.get(i)).booleanValue())
                    {
                        location.setPath(this.pages.get(i));
                        location.setSubPageId(i);
                        found = location.getPath();
                        break;
                    }
                }
                // Wrap: scan the part before the start index.
                if ((found == null) || ("".equals(found)))
                {
                    for (int i = 0; i < start; i++)
                    {
                        if (!this.states.get(this.pages.get(i)).booleanValue())
                        {
                            location.setPath(this.pages.get(i));
                            location.setSubPageId(i);
                            break;
                        }
                    }
                }
            }
            else
            {
                // Going up, the start index must be below the page count, or get throws.
                for (int i = start; i >= 0; i--)
                {
                    if (!this.states.get(this.pages.get(i)).booleanValue())
                    {
                        location.setPath(this.pages.get(i));
                        location.setSubPageId(i);
                        found = location.getPath();
                        break;
                    }
                }
                // The fallback rescans from start upward, the opposite direction. If every page is
                // read, the location comes back with no path set.
                if ((found == null) || ("".equals(found)))
                {
                    for (int i = start; i < size; i++)
                    {
                        if (!this.states.get(this.pages.get(i)).booleanValue())
                        {
                            location.setPath(this.pages.get(i));
                            location.setSubPageId(i);
                            break;
                        }
                    }
                }
            }
        }
        return location;
    }

    /**
     * Unknown or null locations change no flag, but allDone is still recomputed. Returns true when
     * every page is read.
     */
    public boolean markVisited(PageLocation location)
    {
        if ((location != null) && (location.getPath() != null) && (this.states.containsKey(location.getPath())))
            this.states.put(location.getPath(), Boolean.valueOf(true));
        this.allDone = isAllRead();
        return this.allDone;
    }

    private boolean isAllRead()
    {
        Enumeration flags = this.states.elements();
        boolean allRead = true;
        while (flags.hasMoreElements())
            if (!((Boolean)flags.nextElement()).booleanValue())
                allRead = false;
        return allRead;
    }
}
