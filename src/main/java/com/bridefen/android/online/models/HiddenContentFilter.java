package com.bridefen.android.online.models;

import com.bridefen.android.reader.model.Book;
import com.bridefen.android.reader.model.Manifest;
import com.bridefen.android.reader.model.Node;
import com.bridefen.android.reader.model.StringListHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Pulls nodes of the hidden MIME type out of a book's manifest and reading order, keeping them as
 * a path-to-id map.
 */
public class HiddenContentFilter implements Serializable
{
    private static final String HIDDEN_MIME_TYPE = "Application/x-BrideFen-Hidden";
    private static final long serialVersionUID = 8299478197590498266L;
    private Book book;
    private Map<String, String> hiddenItems = new HashMap();

    public Book getBook()
    {
        return this.book;
    }

    public Map<String, String> getHiddenItems()
    {
        return this.hiddenItems;
    }

    /**
     * Mutates the passed book in place. The book is stored only when it and its manifest are
     * non-null, so getBook may stay null.
     */
    public void setBook(Book paramBook)
    {
        if (paramBook != null)
        {
            Manifest localManifest = paramBook.getManifest();
            if (localManifest != null)
            {
                extractHidden(localManifest);
                removeHiddenNames(paramBook.getStringListHolder());
                this.book = paramBook;
            }
        }
    }

    /**
     * Removal goes through the iterators to avoid ConcurrentModificationException; the lists must
     * support remove. Only two levels, nodes and their children, are searched.
     */
    private void extractHidden(Manifest paramManifest)
    {
        List localList = paramManifest.getNodes();
        if (localList != null)
        {
            Iterator localIterator1 = localList.iterator();
            while (localIterator1.hasNext())
            {
                Node localNode = (Node)localIterator1.next();
                if (HIDDEN_MIME_TYPE.equals(localNode.getType()))
                {
                    // Keyed by path, so two hidden nodes with one path keep only the last id.
                    this.hiddenItems.put(localNode.getPath(), localNode.getId());
                    localIterator1.remove();
                }
                // Children of a hidden top node are still scanned, since it was only removed from
                // the list.
                List localList2 = localNode.getChildren();
                if (localList2 != null)
                {
                    Iterator localIterator2 = localList2.iterator();
                    while (localIterator2.hasNext())
                    {
                        Node childNode = (Node)localIterator2.next();
                        if (HIDDEN_MIME_TYPE.equals(childNode.getType()))
                        {
                            this.hiddenItems.put(childNode.getPath(), childNode.getId());
                            localIterator2.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reading-order entries are ids, so they are matched against the map's values.
     */
    private void removeHiddenNames(StringListHolder paramStringListHolder)
    {
        if (paramStringListHolder != null)
        {
            List localList = paramStringListHolder.getStrings();
            if (localList != null)
            {
                Iterator localIterator = localList.iterator();
                while (true)
                {
                    if (!localIterator.hasNext())
                        break;
                    String path = (String)localIterator.next();
                    if (this.hiddenItems.containsValue(path))
                        localIterator.remove();
                }
            }
        }
    }
}
