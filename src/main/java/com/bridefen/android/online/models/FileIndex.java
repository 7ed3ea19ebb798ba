/*
 * Holds two independent records of file names: a name-to-flag map, where putting a name again
 * overwrites its flag, and an ordered Vector of names that keeps duplicates. The getters return
 * the live collections, so callers can change them directly.
 */
package com.bridefen.android.online.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class FileIndex implements Serializable
{
    private static final long serialVersionUID = 399073666389676598L;
    private Map<String, Boolean> fileFlags = new HashMap();
    private Vector<String> fileNames = new Vector();

    public Map<String, Boolean> getFlags()
    {
        return this.fileFlags;
    }

    public Vector<String> getFileNames()
    {
        return this.fileNames;
    }

    public void putFlag(String name, boolean flag)
    {
        this.fileFlags.put(name, Boolean.valueOf(flag));
    }

    public void addFileName(String name)
    {
        this.fileNames.add(name);
    }
}
