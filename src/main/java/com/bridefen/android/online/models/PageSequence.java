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
        int i = 0;
        if (!this.allDone)
        {
            Iterator localIterator = this.states.entrySet().iterator();
            while (true)
            {
                if (!localIterator.hasNext())
                    return i;
                Object localObject = ((Map.Entry)localIterator.next()).getValue();
                if (!((Boolean)localObject).booleanValue())
                    i++;
            }
        }
        return i;
    }

    /**
     * Does nothing; pages and flags are kept.
     */
    public void clear()
    {
    }

    public void addPage(String paramString)
    {
        this.pages.add(paramString);
        this.states.put(paramString, Boolean.valueOf(false));
    }

    /**
     * The sub-page id is clamped into range. A negative id or a single page gives the first page,
     * and an id past the end gives the last. Example: 3 pages and id 5 give index 2. An empty list
     * throws.
     */
    public String getPageName(Turn paramTurn)
    {
        if ((this.pages.size() == 1) || (paramTurn.getSubPageId() < 0))
            return this.pages.get(0);
        if (this.pages.size() <= 1 + paramTurn.getSubPageId())
            return this.pages.get(-1 + this.pages.size());
        return this.pages.get(paramTurn.getSubPageId());
    }

    // Looks for the first unread page starting at the turn's sub page, in the turn's direction,
    // then wraps around to the other side.
    public PageLocation findNextPage(Turn paramTurn)
    {
        // With no turn, the search starts at index 0 going down.
        int k;
        boolean bool;
        if (paramTurn != null)
        {
            bool = paramTurn.isDown();
            k = paramTurn.getSubPageId();
        }
        else
        {
            k = 0;
            bool = true;
        }
        PageLocation localPageLocation = new PageLocation();
        int m = this.pages.size();
        // A single page is always returned with sub-page -1, whether or not it has been read.
        if (this.pages.size() == 1)
        {
            localPageLocation.setPath(this.pages.get(0));
            localPageLocation.setSubPageId(-1);
        }
        else
        {
            String str1 = null;
            if (bool)
            {
                for (int j = k; j < m; j++)
                {
                    if (!this.states.get(this.pages.get(j)).booleanValue())
                    {
                        localPageLocation.setPath(this.pages.get(j));
                        localPageLocation.setSubPageId(j);
                        str1 = localPageLocation.getPath();
                        break;
                    }
                }
                // Wrap: scan the part before the start index.
                if ((str1 == null) || ("".equals(str1)))
                {
                    for (int n = 0; n < k; n++)
                    {
                        if (!this.states.get(this.pages.get(n)).booleanValue())
                        {
                            localPageLocation.setPath(this.pages.get(n));
                            localPageLocation.setSubPageId(n);
                            break;
                        }
                    }
                }
            }
            else
            {
                // Going up, the start index must be below the page count, or get throws.
                for (int i1 = k; i1 >= 0; i1--)
                {
                    if (!this.states.get(this.pages.get(i1)).booleanValue())
                    {
                        localPageLocation.setPath(this.pages.get(i1));
                        localPageLocation.setSubPageId(i1);
                        str1 = localPageLocation.getPath();
                        break;
                    }
                }
                // The fallback rescans from k upward, the opposite direction. If every page is
                // read, the location comes back with no path set.
                if ((str1 == null) || ("".equals(str1)))
                {
                    for (int i2 = k; i2 < m; i2++)
                    {
                        if (!this.states.get(this.pages.get(i2)).booleanValue())
                        {
                            localPageLocation.setPath(this.pages.get(i2));
                            localPageLocation.setSubPageId(i2);
                            break;
                        }
                    }
                }
            }
        }
        return localPageLocation;
    }

    /**
     * Unknown or null locations change no flag, but allDone is still recomputed. Returns true when
     * every page is read.
     */
    public boolean markVisited(PageLocation paramPageLocation)
    {
        if ((paramPageLocation != null) && (paramPageLocation.getPath() != null) && (this.states.containsKey(paramPageLocation.getPath())))
            this.states.put(paramPageLocation.getPath(), Boolean.valueOf(true));
        this.allDone = isAllRead();
        return this.allDone;
    }

    private boolean isAllRead()
    {
        Enumeration localEnumeration = this.states.elements();
        boolean bool = true;
        while (localEnumeration.hasMoreElements())
            if (!((Boolean)localEnumeration.nextElement()).booleanValue())
                bool = false;
        return bool;
    }
}
