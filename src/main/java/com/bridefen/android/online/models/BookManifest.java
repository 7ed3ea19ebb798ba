package com.bridefen.android.online.models;

import android.annotation.SuppressLint;

import com.bridefen.android.online.cache.BookCache;
import com.bridefen.android.reader.model.Node;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reading progress of one book: one PageSequence per reading-order entry, keyed by its index as a
 * string, plus per-page done flags and hidden items. Every change is written through BookCache
 * under bookKey, bookIndex and "manifest".
 */
public class BookManifest implements Serializable
{
    private static final long serialVersionUID = 5705966678267153448L;
    private Hashtable<String, PageSequence> sequences;
    private Hashtable<Integer, Boolean> pageDone;
    private CompletionTracker tracker;
    private boolean complete;
    private String bookKey;
    private int bookIndex;

    /**
     * The null check on this is always true, so the save always runs.
     */
    public synchronized void setComplete(boolean paramBoolean)
    {
        this.complete = paramBoolean;
        if (this != null)
            BookCache.save(this.bookKey, this.bookIndex, "manifest", this);
    }

    public boolean isComplete()
    {
        return this.complete;
    }

    @SuppressLint("UseSparseArrays")
    public BookManifest()
    {
        this.sequences = new Hashtable();
        this.pageDone = new Hashtable();
        this.tracker = new CompletionTracker();
        this.complete = false;
    }

    /**
     * bookKey and bookIndex must be set before load, since they form the cache key.
     */
    public void init(String paramString, int paramInt, HiddenContentFilter paramHiddenContentFilter)
    {
        this.bookIndex = paramInt;
        this.bookKey = paramString;
        load(paramHiddenContentFilter);
    }

    /**
     * A cached manifest replaces this one's state by reference. The filter is only used when
     * nothing is cached.
     */
    private synchronized void load(HiddenContentFilter paramHiddenContentFilter)
    {
        BookManifest localBookManifest = (BookManifest)BookCache.load(this.bookKey, this.bookIndex, "manifest");
        if (localBookManifest != null)
        {
            this.complete = localBookManifest.complete;
            this.pageDone = localBookManifest.pageDone;
            this.sequences = localBookManifest.sequences;
            this.tracker = localBookManifest.tracker;
        }
        else
        {
            buildSequences(paramHiddenContentFilter);
            if (this != null)
                BookCache.save(this.bookKey, this.bookIndex, "manifest", this);
        }
    }

    /**
     * Hidden items are registered after the sequences, so they are tracked separately and not as
     * pages.
     */
    private void buildSequences(HiddenContentFilter paramHiddenContentFilter)
    {
        List localList = paramHiddenContentFilter.getBook().getStringListHolder().getStrings();
        if (localList != null)
        {
            int i = localList.size();
            for (int j = 0; j < i; j++)
                buildSequence(paramHiddenContentFilter, j, (String)localList.get(j));
        }
        this.tracker.register(paramHiddenContentFilter.getHiddenItems());
    }

    @SuppressLint({ "UseValueOf" })
    private void buildSequence(HiddenContentFilter paramHiddenContentFilter, int paramInt, String paramString)
    {
        PageSequence localPageSequence = new PageSequence();
        this.sequences.put(paramInt + "", localPageSequence);
        List localList1 = paramHiddenContentFilter.getBook().getManifest().getNodes();
        Node localNode = (Node)localList1.get(paramInt);
        if (!localNode.getId().equals(paramString))
        {
            int j = localList1.size();
            for (int k = 0; k < j; k++)
            {
                Node localNode2 = (Node)localList1.get(k);
                if (localNode2.getId().equals(paramString))
                {
                    localPageSequence.addPage(localNode2.getPath());
                    // pageDone is keyed by Integer, while sequences uses String keys for the same
                    // index.
                    this.pageDone.put(paramInt, false);
                    List localList2 = localNode2.getChildren();
                    if (localList2 != null)
                    {
                        int m = localList2.size();
                        for (int n = 0; n < m; n++)
                            localPageSequence.addPage(((Node)localList2.get(n)).getPath());
                    }
                    return;
                }
            }
            return;
        }
        localPageSequence.addPage(localNode.getPath());
        this.pageDone.put(paramInt, false);
        List localList3 = localNode.getChildren();
        if (localList3 != null)
        {
            int i = localList3.size();
            for (int j = 0; j < i; j++)
                localPageSequence.addPage(((Node)localList3.get(j)).getPath());
        }
    }

    /**
     * Throws if the page id has no sequence. The page becomes done only when its last sub-page is
     * read.
     */
    public synchronized void markPageRead(PageLocation paramPageLocation)
    {
        if (paramPageLocation != null)
        {
            if (this.sequences.get(Integer.toString(paramPageLocation.getPageId())).markVisited(paramPageLocation))
                this.pageDone.put(paramPageLocation.getPageId(), true);
            if (this != null)
                BookCache.save(this.bookKey, this.bookIndex, "manifest", this);
        }
    }

    /**
     * The path should be a tracker key; an unknown key is added as done.
     */
    public synchronized void markRead(String paramString)
    {
        this.tracker.setState(paramString, true);
        if (this != null)
            BookCache.save(this.bookKey, this.bookIndex, "manifest", this);
    }

    @SuppressLint("UseValueOf")
    public PageLocation getPageLocation(Turn paramTurn)
    {

        // Throws if no sequence exists for the turn's page id.
        String str = this.sequences.get(String.valueOf(paramTurn.getPageId())).getPageName(paramTurn);
        PageLocation localPageLocation = new PageLocation();
        localPageLocation.setPageId(paramTurn.getPageId());
        localPageLocation.setSubPageId(paramTurn.getSubPageId());
        localPageLocation.setPath(str);
        return localPageLocation;
    }

    // Looks for the next unread page from the turn's page in the turn's direction, wrapping around;
    // falls back to the first pending hidden item.
    public PageLocation findPage(Turn paramTurn)
    {
        PageLocation localObject;
        // A page id of -1 yields null without consulting hidden items.
        if (paramTurn.getPageId() == -1)
        {
            localObject = null;
        }
        else
        {
            // Scans indices 0..size-1 with get(j), so this assumes pageDone keys run contiguously
            // from 0; a missing index throws when unboxed.
            int i = this.pageDone.size();
            localObject = null;
            if (paramTurn.isRight())
            {
                for (int j = paramTurn.getPageId(); j < i; j++)
                {
                    if (this.pageDone.get(j).booleanValue())
                        continue;
                    PageSequence localPageSequence = this.sequences.get(Integer.toString(j));
                    if (j == paramTurn.getPageId())
                        localObject = localPageSequence.findNextPage(paramTurn);
                    else
                        localObject = localPageSequence.findNextPage(null);
                    localObject.setPageId(j);
                    break;
                }
                if ((localObject == null) || (localObject.getPath() == null) || ("".equals(localObject.getPath())))
                {
                    for (int k = 0; k < paramTurn.getPageId(); k++)
                    {
                        if (!this.pageDone.get(k).booleanValue())
                        {
                            // k < pageId in this loop, so this branch never runs.
                            if (k == paramTurn.getPageId())
                                localObject = this.sequences.get(Integer.toString(k)).findNextPage(paramTurn);
                            else
                                localObject = this.sequences.get(Integer.toString(k)).findNextPage(null);
                            localObject.setPageId(k);
                            break;
                        }
                    }
                }
            }
            else
            {
                for (int m = paramTurn.getPageId(); m >= 0; m--)
                {
                    if (this.pageDone.get(m).booleanValue())
                        continue;
                    if (m == paramTurn.getPageId())
                        localObject = this.sequences.get(Integer.toString(m)).findNextPage(paramTurn);
                    else
                        localObject = this.sequences.get(Integer.toString(m)).findNextPage(null);
                    localObject.setPageId(m);
                    break;
                }
                if ((localObject == null) || (localObject.getPath() == null) || ("".equals(localObject.getPath())))
                {
                    for (int n = paramTurn.getPageId(); n < i; n++)
                    {
                        if (!this.pageDone.get(n).booleanValue())
                        {
                            if (n == paramTurn.getPageId())
                                localObject = this.sequences.get(Integer.toString(n)).findNextPage(paramTurn);
                            else
                                localObject = this.sequences.get(Integer.toString(n)).findNextPage(null);
                            localObject.setPageId(n);
                            break;
                        }
                    }
                }
            }
            // Hidden items are used only when no page was picked; a location with an empty path is
            // still returned as is.
            if ((localObject == null) && (!this.tracker.isAllDone()))
            {
                String str = this.tracker.firstPending();
                if (str != null)
                {
                    localObject = new PageLocation();
                    localObject.setPath(str);
                }
            }
        }
        return localObject;
    }

    public int countPendingPages()
    {
        int i = 0;
        Iterator localIterator = this.sequences.entrySet().iterator();

        while(localIterator.hasNext())
        {
            i += ((PageSequence)((Map.Entry)localIterator.next()).getValue()).getPendingCount();
        }
        return i;
    }

    public int countPages()
    {
        int i = 0;
        Iterator localIterator = this.sequences.entrySet().iterator();

        while(localIterator.hasNext())
        {
            i += ((PageSequence)((Map.Entry)localIterator.next()).getValue()).getPageCount();
        }

        return i;
    }

    // Returns the read share in percent, as text.
    public String getProgress()
    {
        String str;
        if (this.complete)
        {
            str = String.valueOf(100);
        }
        else
        {
            int i = countPendingPages() + this.tracker.countPending();
            if (i == 0)
            {
                str = String.valueOf(100);
            }
            else
            {
                int j = countPages() + this.tracker.getStates().size();
                // Guards against pending exceeding total.
                if (i >= j)
                {
                    str = String.valueOf(0);
                }
                else
                {
                    NumberFormat localNumberFormat = NumberFormat.getInstance();
                    localNumberFormat.setMaximumFractionDigits(2);
                    str = localNumberFormat.format((float)(j - i) / j * 100.0F);
                    if ((str == null) || ("".equals(str)))
                        str = String.valueOf(0);
                }
            }
        }
        return str;
    }
}
