/*
 * Keeps a done flag per key, here the paths of hidden items, alongside a separate allDone flag.
 * register adds keys as not done, setState updates one key and sets allDone once no key is
 * pending, and firstPending and countPending read the map.
 */
package com.bridefen.android.online.models;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class CompletionTracker implements Serializable
{
    private static final long serialVersionUID = 5268574735409659147L;
    /**
     * Set only by setState and never cleared here, so a later setState(key, false) leaves it true
     * and countPending then reports 0.
     */
    private boolean allDone = false;
    private Hashtable<String, Boolean> states = new Hashtable();

    public void register(Map<String, String> items)
    {
        // Registering a key that already exists resets it to false.
        Iterator iterator = items.entrySet().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            this.states.put((String)((Map.Entry)iterator.next()).getKey(), Boolean.valueOf(false));
        }
    }

    public boolean isAllDone()
    {
        return this.allDone;
    }

    public Hashtable<String, Boolean> getStates()
    {
        return this.states;
    }

    public void setState(String key, boolean done)
    {
        this.states.put(key, Boolean.valueOf(done));
        if (firstPending() == null)
            this.allDone = true;
    }

    public String firstPending()
    {
        // Hashtable iteration order is unspecified, so this returns some pending key, not
        // necessarily the first one registered; it returns null when none is pending or the map is
        // empty.
        Iterator iterator = this.states.entrySet().iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return null;
            Map.Entry entry = (Map.Entry)iterator.next();
            if (!((Boolean)entry.getValue()).booleanValue())
                return (String)entry.getKey();
        }
    }

    public int countPending()
    {
        int count = 0;
        if (!isAllDone())
        {
            Iterator iterator = this.states.entrySet().iterator();
            while (true)
            {
                if (!iterator.hasNext())
                    break;
                if (!((Boolean)((Map.Entry)iterator.next()).getValue()).booleanValue())
                    count++;
            }
        }
        return count;
    }
}
