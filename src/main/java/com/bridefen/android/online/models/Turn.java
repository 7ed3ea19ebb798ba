package com.bridefen.android.online.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

/**
 * Reading position for one step of paging: content, page and sub-page indices, plus the horizontal
 * and vertical direction of travel. It travels both as a Parcel and through Java serialization.
 */
public class Turn implements Parcelable, Serializable
{

    private static final long serialVersionUID = 9126927296469639263L;
    
    private static final String TAG = "Turn";
    
    /**
     * The typed helpers do the work; the raw-typed overrides only forward to them.
     */
    public static final Parcelable.Creator<Turn> CREATOR = new Parcelable.Creator()
    {
        public Turn readTurn(Parcel paramParcel)
        {
            return new Turn(paramParcel);
        }

        public Turn[] newTurnArray(int paramInt)
        {
            return new Turn[paramInt];
        }


        @Override
        public Object createFromParcel(Parcel paramParcel) {
            return readTurn(paramParcel);
        }

        @Override
        public Object[] newArray(int paramInt) {
            return newTurnArray(paramInt);
        }
    };
    private int contentId;
    private int pkgId = -1;
    /**
     * Both direction flags live in one-element arrays so they can go through
     * Parcel.writeBooleanArray and readBooleanArray.
     */
    private boolean[] down;
    private int pageId = 0;
    private boolean[] right;
    private int subPageId = 0;
    private String xmlName;

    /**
     * A fresh turn points at no content (-1), page 0 and sub-page 0, moving right and down;
     * xmlName stays null.
     */
    public Turn()
    {
        this.contentId = -1;
        this.pkgId = -1;
        this.pageId = 0;
        this.subPageId = 0;
        right = new boolean[1];
        down = new boolean[1];
        this.right[0] = true;
        this.down[0] = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two methods must change
     * together. The arrays are sized before reading because readBooleanArray fills an existing
     * array of matching length.
     */
    public Turn(Parcel paramParcel)
    {
        this.contentId = paramParcel.readInt();
        this.pkgId = paramParcel.readInt();
        this.pageId = paramParcel.readInt();
        this.subPageId = paramParcel.readInt();
        this.xmlName = paramParcel.readString();
        right = new boolean[1];
        down = new boolean[1];
        paramParcel.readBooleanArray(this.right);
        paramParcel.readBooleanArray(this.down);
    }

    public int describeContents()
    {
        return 0;
    }

    public int getPkgId()
    {
        return this.pkgId;
    }

    public void setPkgId(int paramInt)
    {
        this.pkgId = paramInt;
    }

    /** the online console names the package id id, the content id bookId, and starts a book at page offset / sub-page length 0 */
    public void setId(int paramInt)
    {
        this.pkgId = paramInt;
    }

    public void setBookId(int paramInt)
    {
        this.contentId = paramInt;
    }

    public void setOffset(int paramInt)
    {
        this.pageId = paramInt;
    }

    public void setLength(int paramInt)
    {
        this.subPageId = paramInt;
    }

    public int getSubPageId()
    {
        return this.subPageId;
    }

    public void setSubPageId(int paramInt)
    {
        this.subPageId = paramInt;
    }

    public boolean isDown()
    {
        return this.down[0];
    }

    public int getContentId()
    {
        return this.contentId;
    }

    public void setContentId(int paramInt)
    {
        this.contentId = paramInt;
    }

    public int getPageId()
    {
        return this.pageId;
    }

    public void setPageId(int paramInt)
    {
        this.pageId = paramInt;
    }

    public String getXmlName()
    {
        return this.xmlName;
    }

    public void setXmlName(String paramString)
    {
        this.xmlName = paramString;
    }

    /**
     * Debug output to standard out, not to the Android log.
     */
    public void dump()
    {
        System.out.println("contentID:" + this.contentId + "\n" + "pkgID:" + this.pkgId + "\n" + "pageID:" + this.pageId + "\n" + "subPageID:" + this.subPageId + "\n" + "xmlName:" + this.xmlName + "\n" + "right:" + this.right[0] + "\n" + "down:" + this.down[0]);
    }

    public void setDown(boolean paramBoolean)
    {
        this.down[0] = paramBoolean;
    }

    public boolean isRight()
    {
        return right[0];
    }

    public void setRight(boolean paramBoolean)
    {
        this.right[0] = paramBoolean;
    }

    /**
     * Shares the direction arrays with the source, so later setRight or setDown on either turn
     * changes both. pkgId is not copied and keeps this turn's value.
     */
    public void copyFrom(Turn paramTurn)
    {
        this.contentId = paramTurn.contentId;
        this.down = paramTurn.down;
        this.pageId = paramTurn.pageId;
        this.right = paramTurn.right;
        this.subPageId = paramTurn.subPageId;
        this.xmlName = paramTurn.xmlName;
    }

    /**
     * The argument is only checked for null; a non-null argument resets this turn to right and
     * down, and null leaves the directions unchanged.
     */
    public void resetDirection(Turn paramTurn)
    {
        if (paramTurn != null)
        {
            this.right[0] = true;
            this.down[0] = true;
        }
        Log.d(TAG, "Motion Trail : Right." + this.right[0] + " ; Down." + this.down[0]);
    }

    public void writeToParcel(Parcel paramParcel, int paramInt)
    {
        paramParcel.writeInt(this.contentId);
        paramParcel.writeInt(this.pkgId);
        paramParcel.writeInt(this.pageId);
        paramParcel.writeInt(this.subPageId);
        paramParcel.writeString(this.xmlName);
        paramParcel.writeBooleanArray(this.right);
        paramParcel.writeBooleanArray(this.down);
    }
}
