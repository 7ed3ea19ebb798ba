/*
 * Separates hidden content from a Book before it is read. setBook takes every node whose type is
 * the hidden MIME type out of the manifest, both from the top-level list and from each top-level
 * node's children, and records its path and id in hiddenItems. It then deletes the reading-order
 * ids that belong to hidden nodes. The Book is changed in place and kept only when it has a
 * manifest.
 */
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

public class HiddenContentFilter implements Serializable
{
    private static final String HIDDEN_MIME_TYPE = "Application/x-BrideFen-Hidden";
    private static final long serialVersionUID = 8299478197590498266L;
    private Book book;
    /**
     * Maps each hidden node's path to its id; entries accumulate across setBook calls, and a
     * repeated path keeps the last id.
     */
    private Map<String, String> hiddenItems = new HashMap();

    public Book getBook()
    {
        return this.book;
    }

    public Map<String, String> getHiddenItems()
    {
        return this.hiddenItems;
    }

    public void setBook(Book book)
    {
        // With a null book or manifest nothing changes, and getBook keeps its earlier value.
        if (book != null)
        {
            Manifest manifest = book.getManifest();
            if (manifest != null)
            {
                extractHidden(manifest);
                removeHiddenNames(book.getStringListHolder());
                this.book = book;
            }
        }
    }

    private void extractHidden(Manifest manifest)
    {
        List nodes = manifest.getNodes();
        if (nodes != null)
        {
            Iterator nodeIterator = nodes.iterator();
            while (nodeIterator.hasNext())
            {
                Node node = (Node)nodeIterator.next();
                if (HIDDEN_MIME_TYPE.equals(node.getType()))
                {
                    this.hiddenItems.put(node.getPath(), node.getId());
                    // The node leaves the list, but its children are still scanned below, so
                    // hidden children of a hidden node are recorded too; only one level of
                    // children is checked.
                    nodeIterator.remove();
                }
                List children = node.getChildren();
                if (children != null)
                {
                    Iterator childIterator = children.iterator();
                    while (childIterator.hasNext())
                    {
                        Node childNode = (Node)childIterator.next();
                        if (HIDDEN_MIME_TYPE.equals(childNode.getType()))
                        {
                            this.hiddenItems.put(childNode.getPath(), childNode.getId());
                            childIterator.remove();
                        }
                    }
                }
            }
        }
    }

    private void removeHiddenNames(StringListHolder readingOrder)
    {
        if (readingOrder != null)
        {
            List ids = readingOrder.getStrings();
            if (ids != null)
            {
                Iterator iterator = ids.iterator();
                while (true)
                {
                    if (!iterator.hasNext())
                        break;
                    String id = (String)iterator.next();
                    // Matches by id, the map's values, because the reading order lists ids rather
                    // than paths.
                    if (this.hiddenItems.containsValue(id))
                        iterator.remove();
                }
            }
        }
    }
}
