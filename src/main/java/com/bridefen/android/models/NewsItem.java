/*
 * Holds one news entry and converts it to and from an Android Parcel. writeToParcel writes id,
 * name, author, description, time as epoch milliseconds, channelCodes, url and shortName, and
 * CREATOR.createFromParcel reads them back in that same order. pictureUrl is not written, so a
 * restored item has it null.
 */
package com.bridefen.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class NewsItem implements Serializable{
	private static final long serialVersionUID = 5724879385343462697L;
	
	public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>()
	{
        @Override
		public NewsItem createFromParcel (Parcel in) {
			// Reads must follow writeToParcel's order exactly, because a Parcel carries no field
			// names; reordering either side shifts every later value into the wrong field.
			NewsItem n = new NewsItem();
			n.setId(in.readInt());
			n.setName(in.readString());
			n.setAuthor(in.readString());
			n.setDescription(in.readString());
			// Rebuilds the Date from the stored millisecond count, so a value of 0 gives the start
			// of the epoch.
			Date t = new Date();
			t.setTime(in.readLong());
			n.setTime(t);
			n.setChannelCodes(in.readString());
			n.setUrl(in.readString());
			n.setShortName(in.readString());
			return n;
		}

        @Override
		public NewsItem[] newArray (int size) {
			return null;
		}
	};
	
	private int id;
	private String name;
	private String shortName;
	private String author;
	private String description;
	private Date time;
	private String channelCodes;
	private String url;
	private String pictureUrl;
	
	/**
	 * Returns 0, the Parcelable value for contents with no special objects such as file
	 * descriptors.
	 */
	public int describeContents () {
		return 0;
	}
	
	public void writeToParcel (Parcel out, int flag) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(author);
		out.writeString(description);
		// time must be set before writing; a null time throws NullPointerException here.
		out.writeLong(time.getTime());
		out.writeString(channelCodes);
		out.writeString(url);
		out.writeString(shortName);
	}
	
	/**
	 * Builds a semicolon-separated list of key=value pairs; author and pictureUrl are not
	 * included.
	 */
	private String toString (NewsItem item) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("id=" + item.id).append(";");
		sb.append("name=" + item.name).append(";");
		sb.append("description=" + item.description).append(";");
		sb.append("time=" + item.time).append(";");
		sb.append("channelCodes=" + item.channelCodes).append(";");
		sb.append("url=" + item.url).append(";");
		sb.append("shortName=" + item.shortName).append(";");
		
		return sb.toString();
	}
	
	public String toString () {
		return toString(this);
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAuthor () {
		return author;
	}
	
	public void setAuthor (String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getChannelCodes() {
		return channelCodes;
	}

	public void setChannelCodes(String channelCodes) {
		this.channelCodes = channelCodes;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
 
	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

}
