package com.bridefen.android.online.models;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Tracks a done flag per key, and raises one flag once no key is pending.
 */
public class CompletionTracker implements Serializable
{
    private static final long serialVersionUID = 5268574735409659147L;
    private boolean allDone = false;
    private Hashtable<String, Boolean> states = new Hashtable();

    /**
     * Only the map's keys are used; each starts as not done. Registering an existing key again
     * resets it to not done.
     */
    public void register(Map<String, String> paramMap)
    {
        Iterator localIterator = paramMap.entrySet().iterator();
        while (true)
        {
            if (!localIterator.hasNext())
                return;
            this.states.put((String)((Map.Entry)localIterator.next()).getKey(), Boolean.valueOf(false));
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

    /**
     * Once every key is done, allDone stays true; this method never clears it, even if a key is
     * later set back to false.
     */
    public void setState(String paramString, boolean paramBoolean)
    {
        this.states.put(paramString, Boolean.valueOf(paramBoolean));
        if (firstPending() == null)
            this.allDone = true;
    }

    /**
     * Hashtable order is unspecified, so "first" is whichever pending key the iteration reaches
     * first, not the first registered.
     */
    public String firstPending()
    {
        Iterator localIterator = this.states.entrySet().iterator();
        while (true)
        {
            if (!localIterator.hasNext())
                return null;
            Map.Entry localEntry = (Map.Entry)localIterator.next();
            if (!((Boolean)localEntry.getValue()).booleanValue())
                return (String)localEntry.getKey();
        }
    }

    /**
     * Returns 0 without counting once allDone is set.
     */
    public int countPending()
    {
        int i = 0;
        if (!isAllDone())
        {
            Iterator localIterator = this.states.entrySet().iterator();
            while (true)
            {
                if (!localIterator.hasNext())
                    break;
                if (!((Boolean)((Map.Entry)localIterator.next()).getValue()).booleanValue())
                    i++;
            }
        }
        return i;
    }
}
