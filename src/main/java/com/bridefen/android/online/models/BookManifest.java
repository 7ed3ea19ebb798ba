/*
 * Tracks reading progress for one book and persists it through BookCache under the book key, the
 * book index and the name "manifest". init records the key and either restores the saved state or,
 * on first use, builds one PageSequence per reading-order entry from a HiddenContentFilter and
 * registers the filter's hidden items with a CompletionTracker. Page sequences are keyed by the
 * entry index as text, while pageDone uses the same index as an Integer. markPageRead and markRead
 * update that state and save it; findPage picks the next unread location and getProgress reports
 * the read share.
 */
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

public class BookManifest implements Serializable
{
    private static final long serialVersionUID = 5705966678267153448L;
    /**
     * One PageSequence per reading-order index, keyed by the index in decimal text such as "3";
     * every lookup converts the int page id the same way.
     */
    private Hashtable<String, PageSequence> sequences;
    /**
     * Per reading-order index, whether its whole sequence has been read; an index gets an entry
     * only when buildSequence finds its node.
     */
    private Hashtable<Integer, Boolean> pageDone;
    /**
     * Read state of hidden items, keyed by their paths.
     */
    private CompletionTracker tracker;
    /**
     * When true, getProgress reports 100 whatever the counts say.
     */
    private boolean complete;
    private String bookKey;
    private int bookIndex;

    /**
     * Saves the whole manifest after the flag changes, as every mutator here does.
     */
    public synchronized void setComplete(boolean complete)
    {
        this.complete = complete;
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
     * Must run before the other methods, because bookKey and bookIndex form the cache key that
     * load and every save use; the filter is read only when nothing is cached yet.
     */
    public void init(String bookKey, int bookIndex, HiddenContentFilter filter)
    {
        this.bookIndex = bookIndex;
        this.bookKey = bookKey;
        load(filter);
    }

    private synchronized void load(HiddenContentFilter filter)
    {
        // A cached copy replaces the four state fields, while bookKey and bookIndex keep the
        // values init just set.
        BookManifest cached = (BookManifest)BookCache.load(this.bookKey, this.bookIndex, "manifest");
        if (cached != null)
        {
            this.complete = cached.complete;
            this.pageDone = cached.pageDone;
            this.sequences = cached.sequences;
            this.tracker = cached.tracker;
        }
        else
        {
            // The fresh state is saved at once, so the next init restores it instead of
            // rebuilding.
            buildSequences(filter);
            if (this != null)
                BookCache.save(this.bookKey, this.bookIndex, "manifest", this);
        }
    }

    private void buildSequences(HiddenContentFilter filter)
    {
        // Reading-order ids with hidden entries already removed by the filter; a null list leaves
        // sequences empty but hidden items are still registered.
        List ids = filter.getBook().getStringListHolder().getStrings();
        if (ids != null)
        {
            int size = ids.size();
            for (int i = 0; i < size; i++)
                buildSequence(filter, i, (String)ids.get(i));
        }
        // Tracker keys are the hidden items' paths, so markRead must be given a path.
        this.tracker.register(filter.getHiddenItems());
    }

    @SuppressLint({ "UseValueOf" })
    private void buildSequence(HiddenContentFilter filter, int index, String id)
    {
        PageSequence sequence = new PageSequence();
        // The sequence is stored before its node is looked up, so an id with no matching node
        // leaves an empty sequence and no pageDone entry.
        this.sequences.put(index + "", sequence);
        List nodes = filter.getBook().getManifest().getNodes();
        // Tries the node at the same position first, which requires the node list to be at least
        // as long as the reading order.
        Node node = (Node)nodes.get(index);
        if (!node.getId().equals(id))
        {
            // Otherwise searches all nodes linearly for the id, and the first match wins.
            int count = nodes.size();
            for (int i = 0; i < count; i++)
            {
                Node candidate = (Node)nodes.get(i);
                if (candidate.getId().equals(id))
                {
                    sequence.addPage(candidate.getPath());
                    this.pageDone.put(index, false);
                    List children = candidate.getChildren();
                    if (children != null)
                    {
                        int childCount = children.size();
                        for (int j = 0; j < childCount; j++)
                            sequence.addPage(((Node)children.get(j)).getPath());
                    }
                    return;
                }
            }
            return;
        }
        // Pages are the node's own path followed by its direct children's paths in order, so a
        // node with two children gives a three-page sequence.
        sequence.addPage(node.getPath());
        this.pageDone.put(index, false);
        List children = node.getChildren();
        if (children != null)
        {
            int childCount = children.size();
            for (int i = 0; i < childCount; i++)
                sequence.addPage(((Node)children.get(i)).getPath());
        }
    }

    public synchronized void markPageRead(PageLocation location)
    {
        if (location != null)
        {
            // The location's page id must have a sequence; when markVisited returns true, that
            // index is recorded as fully read, and the manifest is saved either way.
            if (this.sequences.get(Integer.toString(location.getPageId())).markVisited(location))
                this.pageDone.put(location.getPageId(), true);
            if (this != null)
                BookCache.save(this.bookKey, this.bookIndex, "manifest", this);
        }
    }

    public synchronized void markRead(String path)
    {
        // Hidden items are not in the page sequences, so they are marked through the tracker by
        // path.
        this.tracker.setState(path, true);
        if (this != null)
            BookCache.save(this.bookKey, this.bookIndex, "manifest", this);
    }

    @SuppressLint("UseValueOf")
    public PageLocation getPageLocation(Turn turn)
    {

        // The turn's page id must have a sequence; the sub-page id is copied unchanged and the
        // sequence supplies the path.
        String pageName = this.sequences.get(String.valueOf(turn.getPageId())).getPageName(turn);
        PageLocation location = new PageLocation();
        location.setPageId(turn.getPageId());
        location.setSubPageId(turn.getSubPageId());
        location.setPath(pageName);
        return location;
    }

    // Looks for the next unread page from the turn's page in the turn's direction, wrapping around;
    // falls back to the first pending hidden item.
    public PageLocation findPage(Turn turn)
    {
        PageLocation location;
        // A page id of -1 returns null without consulting the tracker.
        if (turn.getPageId() == -1)
        {
            location = null;
        }
        else
        {
            // Scans indices 0..size-1 with get(page), so this assumes pageDone keys run contiguously
            // from 0; a missing index throws when unboxed.
            int pageCount = this.pageDone.size();
            location = null;
            if (turn.isRight())
            {
                for (int page = turn.getPageId(); page < pageCount; page++)
                {
                    if (this.pageDone.get(page).booleanValue())
                        continue;
                    PageSequence sequence = this.sequences.get(Integer.toString(page));
                    // On the turn's own page the sequence continues from the turn's position; any
                    // later page starts from its beginning via null.
                    if (page == turn.getPageId())
                        location = sequence.findNextPage(turn);
                    else
                        location = sequence.findNextPage(null);
                    location.setPageId(page);
                    break;
                }
                // Wraps to the pages before the start when the forward scan found nothing or found
                // a location with no path.
                if ((location == null) || (location.getPath() == null) || ("".equals(location.getPath())))
                {
                    for (int page = 0; page < turn.getPageId(); page++)
                    {
                        if (!this.pageDone.get(page).booleanValue())
                        {
                            // page < pageId in this loop, so this branch never runs.
                            if (page == turn.getPageId())
                                location = this.sequences.get(Integer.toString(page)).findNextPage(turn);
                            else
                                location = this.sequences.get(Integer.toString(page)).findNextPage(null);
                            location.setPageId(page);
                            break;
                        }
                    }
                }
            }
            else
            {
                // Leftward, scans down to index 0, skipping pages already read.
                for (int page = turn.getPageId(); page >= 0; page--)
                {
                    if (this.pageDone.get(page).booleanValue())
                        continue;
                    if (page == turn.getPageId())
                        location = this.sequences.get(Integer.toString(page)).findNextPage(turn);
                    else
                        location = this.sequences.get(Integer.toString(page)).findNextPage(null);
                    location.setPageId(page);
                    break;
                }
                if ((location == null) || (location.getPath() == null) || ("".equals(location.getPath())))
                {
                    // If nothing usable lies at or before the start, scans upward from the start
                    // page to the end rather than wrapping from the last index; from page 2 of 5
                    // it checks 2, 1, 0 and then 2, 3, 4.
                    for (int page = turn.getPageId(); page < pageCount; page++)
                    {
                        if (!this.pageDone.get(page).booleanValue())
                        {
                            if (page == turn.getPageId())
                                location = this.sequences.get(Integer.toString(page)).findNextPage(turn);
                            else
                                location = this.sequences.get(Integer.toString(page)).findNextPage(null);
                            location.setPageId(page);
                            break;
                        }
                    }
                }
            }
            // Only a null location reaches this hidden-item fallback, whose PageLocation gets just
            // a path and no page id; a location with an empty path from the scans is returned as
            // is.
            if ((location == null) && (!this.tracker.isAllDone()))
            {
                String pending = this.tracker.firstPending();
                if (pending != null)
                {
                    location = new PageLocation();
                    location.setPath(pending);
                }
            }
        }
        return location;
    }

    public int countPendingPages()
    {
        int count = 0;
        // Sums getPendingCount over every sequence in Hashtable order, which does not affect the
        // total.
        Iterator iterator = this.sequences.entrySet().iterator();

        while(iterator.hasNext())
        {
            count += ((PageSequence)((Map.Entry)iterator.next()).getValue()).getPendingCount();
        }
        return count;
    }

    public int countPages()
    {
        int count = 0;
        Iterator iterator = this.sequences.entrySet().iterator();

        while(iterator.hasNext())
        {
            count += ((PageSequence)((Map.Entry)iterator.next()).getValue()).getPageCount();
        }

        return count;
    }

    // Returns the read share in percent, as text.
    public String getProgress()
    {
        String progress;
        if (this.complete)
        {
            progress = String.valueOf(100);
        }
        else
        {
            // Hidden items join both counts: pending adds the tracker's unread items and total
            // below adds every tracked item; once the tracker is all done its pending count is 0.
            int pending = countPendingPages() + this.tracker.countPending();
            if (pending == 0)
            {
                progress = String.valueOf(100);
            }
            else
            {
                int total = countPages() + this.tracker.getStates().size();
                // Keeps the formula from producing a share of 0% or less when pending reaches
                // total.
                if (pending >= total)
                {
                    progress = String.valueOf(0);
                }
                else
                {
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumFractionDigits(2);
                    // With total 8 and pending 3 this gives 5 / 8 * 100 = 62.5, and 1 of 3 read
                    // gives 33.33; the text uses the default locale, so the decimal separator and
                    // grouping vary.
                    progress = format.format((float)(total - pending) / total * 100.0F);
                    if ((progress == null) || ("".equals(progress)))
                        progress = String.valueOf(0);
                }
            }
        }
        return progress;
    }
}
