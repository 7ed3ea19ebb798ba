/*
 * Mutable holder for a single int page number, zero until set.
 */
package com.bridefen.android.vcpaper.data;

public class PageNumber
{
    private int number;

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

}
