/*
 * Carries a reading position, with content and package ids, page and sub-page indices and an XML
 * name, plus the horizontal and vertical direction of a page turn. It can travel in an Android
 * Parcel or through Java serialization. BookManifest reads its page id, sub-page id and rightward
 * flag to find and name pages. The two direction flags are one-element arrays, written and read
 * with Parcel's boolean-array methods.
 */
package com.bridefen.android.online.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;

public class Turn implements Parcelable, Serializable
{

    private static final long serialVersionUID = 9126927296469639263L;
    
    private static final String TAG = "Turn";
    
    /**
     * Parcel uses this creator to rebuild a Turn through the Parcel constructor; newArray returns
     * an array of nulls.
     */
    public static final Parcelable.Creator<Turn> CREATOR = new Parcelable.Creator()
    {
        public Turn readTurn(Parcel in)
        {
            return new Turn(in);
        }

        public Turn[] newTurnArray(int size)
        {
            return new Turn[size];
        }


        @Override
        public Object createFromParcel(Parcel in) {
            return readTurn(in);
        }

        @Override
        public Object[] newArray(int size) {
            return newTurnArray(size);
        }
    };
    private int contentId;
    /**
     * -1 marks no package; contentId also starts at -1 in the no-argument constructor.
     */
    private int pkgId = -1;
    private boolean[] down;
    private int pageId = 0;
    private boolean[] right;
    private int subPageId = 0;
    private String xmlName;

    public Turn()
    {
        this.contentId = -1;
        this.pkgId = -1;
        this.pageId = 0;
        this.subPageId = 0;
        // A new turn moves right and down.
        right = new boolean[1];
        down = new boolean[1];
        this.right[0] = true;
        this.down[0] = true;
    }

    public Turn(Parcel in)
    {
        // Reads the fields in exactly the order writeToParcel writes them; the arrays are sized to
        // 1 first because readBooleanArray fills an existing array, and its length must match the
        // one written.
        this.contentId = in.readInt();
        this.pkgId = in.readInt();
        this.pageId = in.readInt();
        this.subPageId = in.readInt();
        this.xmlName = in.readString();
        right = new boolean[1];
        down = new boolean[1];
        in.readBooleanArray(this.right);
        in.readBooleanArray(this.down);
    }

    public int describeContents()
    {
        return 0;
    }

    public int getPkgId()
    {
        return this.pkgId;
    }

    public void setPkgId(int pkgId)
    {
        this.pkgId = pkgId;
    }

    /** the online console names the package id id, the content id bookId, and starts a book at page offset / sub-page length 0 */
    public void setId(int id)
    {
        this.pkgId = id;
    }

    public void setBookId(int bookId)
    {
        this.contentId = bookId;
    }

    public void setOffset(int offset)
    {
        this.pageId = offset;
    }

    public void setLength(int length)
    {
        this.subPageId = length;
    }

    public int getSubPageId()
    {
        return this.subPageId;
    }

    public void setSubPageId(int subPageId)
    {
        this.subPageId = subPageId;
    }

    public boolean isDown()
    {
        return this.down[0];
    }

    public int getContentId()
    {
        return this.contentId;
    }

    public void setContentId(int contentId)
    {
        this.contentId = contentId;
    }

    public int getPageId()
    {
        return this.pageId;
    }

    public void setPageId(int pageId)
    {
        this.pageId = pageId;
    }

    public String getXmlName()
    {
        return this.xmlName;
    }

    public void setXmlName(String xmlName)
    {
        this.xmlName = xmlName;
    }

    public void dump()
    {
        System.out.println("contentID:" + this.contentId + "\n" + "pkgID:" + this.pkgId + "\n" + "pageID:" + this.pageId + "\n" + "subPageID:" + this.subPageId + "\n" + "xmlName:" + this.xmlName + "\n" + "right:" + this.right[0] + "\n" + "down:" + this.down[0]);
    }

    public void setDown(boolean down)
    {
        this.down[0] = down;
    }

    public boolean isRight()
    {
        return right[0];
    }

    public void setRight(boolean right)
    {
        this.right[0] = right;
    }

    public void copyFrom(Turn other)
    {
        // pkgId is not copied, and the right and down arrays are shared by reference, so a later
        // setRight or setDown on either Turn changes both.
        this.contentId = other.contentId;
        this.down = other.down;
        this.pageId = other.pageId;
        this.right = other.right;
        this.subPageId = other.subPageId;
        this.xmlName = other.xmlName;
    }

    public void resetDirection(Turn previous)
    {
        // With any previous turn both flags are reset to true without reading previous's own
        // flags; a null previous keeps the current flags.
        if (previous != null)
        {
            this.right[0] = true;
            this.down[0] = true;
        }
        Log.d(TAG, "Motion Trail : Right." + this.right[0] + " ; Down." + this.down[0]);
    }

    public void writeToParcel(Parcel out, int flags)
    {
        // This order must match the Parcel constructor, so adding a field means changing both.
        out.writeInt(this.contentId);
        out.writeInt(this.pkgId);
        out.writeInt(this.pageId);
        out.writeInt(this.subPageId);
        out.writeString(this.xmlName);
        out.writeBooleanArray(this.right);
        out.writeBooleanArray(this.down);
    }
}
