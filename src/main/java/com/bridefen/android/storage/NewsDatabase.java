/*
 * Keeps news channels, their news items and favorite items in a local SQLite database through a
 * private SQLiteOpenHelper. Each public method opens the writable database, does its work and
 * closes it again. getChannels rebuilds a ChannelList that carries each channel's stored items.
 * saveChannels replaces both channel and item tables, and saveNewsContent replaces one channel's
 * items. Favorites live in a separate table keyed by ID and stamped with the time they were saved.
 */
package com.bridefen.android.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bridefen.android.models.Channel;
import com.bridefen.android.models.ChannelList;
import com.bridefen.android.models.NewsContentList;
import com.bridefen.android.models.NewsItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsDatabase {
	private DatabaseHelper helper;
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, and onUpgrade only
	 * handles the step from 1 to 2.
	 */
	private static final int DB_VERSION = 2;
	private static final String DB_NAME = "vcreadnews.db";
	private NewsDatabase(){
		helper  = null;
	}
	
	/**
	 * The other methods already close the database after each call, and getWritableDatabase
	 * reopens it when needed.
	 */
	public void close(){
		helper.close();
	}

	public NewsDatabase(Context context){

		// The application context is kept so the helper does not hold on to a shorter-lived
		// context.
		helper = new DatabaseHelper(context.getApplicationContext());
	}
	/**
	 * Runs one query for every channel row, then a second query per channel for its items. Rows
	 * come back in table order because there is no ORDER BY.
	 */
	public ChannelList getChannels(){
		SQLiteDatabase db = helper.getWritableDatabase();
		ChannelList channels = new ChannelList();
		channels.setChannels(new ArrayList<Channel>());
		Cursor c = db.rawQuery("select * from T_NEWS_CHANNEL ", new String[] {});
		while(c.moveToNext()){
			Channel channel = new Channel();
			channel.setCode(c.getString(c.getColumnIndex("CODE")));
			channel.setName(c.getString(c.getColumnIndex("NAME")));
			channel.setCover(c.getString(c.getColumnIndex("COVER")));
			// The FEE column is read into the channel's key.
			channel.setKey(c.getInt(c.getColumnIndex("FEE")));
			channel.setParent(c.getString(c.getColumnIndex("PARENT_CODE")));
			channel.setType(c.getString(c.getColumnIndex("TYPE")));
			channel.setUrl(c.getString(c.getColumnIndex("URL")));
			NewsContentList contentsList = new NewsContentList();
			contentsList.news = new ArrayList<NewsItem>();
			// CHANNEL_CODE, NAME, AUTHOR, DESCRIPTION, TIME, CHANNELCODES,URL, PICTURE_URL,SHORTNAME
			Cursor cc = db.rawQuery("select * from T_NEWS_CONTENT where CHANNEL_CODE= ? ", new String[] {channel.getCode()});
			while(cc.moveToNext()){
				NewsItem content = new NewsItem();
				content.setId(cc.getInt(cc.getColumnIndex("ID")));
				content.setName(cc.getString(cc.getColumnIndex("NAME")));
				content.setAuthor(cc.getString(cc.getColumnIndex("AUTHOR")));
				content.setDescription(cc.getString(cc.getColumnIndex("DESCRIPTION")));
				Date time = new Date();
				// TIME holds epoch milliseconds, as written by getTime() when saving, and is
				// rebuilt into a Date here.
				time.setTime(cc.getLong(cc.getColumnIndex("TIME")));
				content.setTime(time);
				content.setChannelCodes(cc.getString(cc.getColumnIndex("CHANNELCODES")));
				content.setUrl(cc.getString(cc.getColumnIndex("URL")));
				content.setPictureUrl(cc.getString(cc.getColumnIndex("PICTURE_URL")));
				content.setShortName(cc.getString(cc.getColumnIndex("SHORTNAME")));
				contentsList.getNews().add(content);
			}
			cc.close();
			channel.setMeta(contentsList);
			channels.getChannels().add(channel);
			// Set after the item loop, so count equals the number of rows read for this channel.
			contentsList.count = contentsList.news.size();
		}
		channels.setTotal(channels.getChannels().size());
		c.close();
		db.close();
		return channels;
	}
	/**
	 * Deletes this channel's rows first, so a null or empty list leaves the channel with no stored
	 * items. Returns true whenever it finishes.
	 */
	public boolean saveNewsContent(NewsContentList ncl, String channelCode) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("delete from T_NEWS_CONTENT where CHANNEL_CODE = ? ", new Object[] {channelCode});
		if(ncl != null && ncl.getNews().size() > 0){
			for(int j = 0; j < ncl.getNews().size(); j++){
			
			//ID PRIMARY KEY, CHANNEL_CODE, NAME, AUTHOR, DESCRIPTION, TIME, CHANNELCODES,URL, PICTURE_URL,SHORTNAME
			db.execSQL("delete from T_NEWS_CONTENT where ID = ? ", new Object[] {ncl.getNews().get(j).getId()});
			db.execSQL("insert into T_NEWS_CONTENT(ID,CHANNEL_CODE,NAME,AUTHOR,DESCRIPTION,TIME,CHANNELCODES,URL,PICTURE_URL,SHORTNAME) values(?,?,?,?,?,?,?,?,?,?)", 
							new Object[] {ncl.getNews().get(j).getId(),channelCode,ncl.getNews().get(j).getName(),ncl.getNews().get(j).getAuthor(),ncl.getNews().get(j).getDescription(),
								ncl.getNews().get(j).getTime().getTime(),ncl.getNews().get(j).getChannelCodes(),ncl.getNews().get(j).getUrl(),ncl.getNews().get(j).getPictureUrl(),ncl.getNews().get(j).getShortName()}    );
			}
		}
		
		db.close();
		return true;
	}
	/**
	 * A null list, or one whose total is below 1, leaves stored data as it is and returns true.
	 * The check uses getTotal, not the list size.
	 */
	public boolean saveChannels(ChannelList channels){
		SQLiteDatabase db = helper.getWritableDatabase();
		if(channels == null || channels.getTotal() < 1){
			db.close();
			return true;
		}
		// Both tables are cleared, so channels missing from the new list lose their rows and
		// items; favorites are not touched.
		db.execSQL("delete from T_NEWS_CHANNEL");
		db.execSQL("delete from T_NEWS_CONTENT");
		for(int i = 0; i < channels.getChannels().size(); i++){
			db.execSQL("insert into T_NEWS_CHANNEL(CODE,NAME,TYPE,PARENT_CODE,FEE,COVER,URL) values(?,?,?,?,?,?,?)", 
					new Object[] {channels.getChannels().get(i).getCode(),channels.getChannels().get(i).getName(),channels.getChannels().get(i).getType(),channels.getChannels().get(i).getParent(),channels.getChannels().get(i).getKey(),channels.getChannels().get(i).getCover(),channels.getChannels().get(i).getUrl()}    );
			NewsContentList ncl = channels.getChannels().get(i).getMeta();
			if(ncl != null && ncl.getNews().size() > 0){
				for(int j = 0; j < ncl.getNews().size(); j++){
					// If two channels in the list share an item ID, the later channel's copy is
					// the one kept.
					db.execSQL("delete from T_NEWS_CONTENT where ID = ? ", new Object[] {ncl.getNews().get(j).getId()});
					db.execSQL("insert into T_NEWS_CONTENT(ID,CHANNEL_CODE,NAME,AUTHOR,DESCRIPTION,TIME,CHANNELCODES,URL,PICTURE_URL,SHORTNAME) values(?,?,?,?,?,?,?,?,?,?)", 
							new Object[] {ncl.getNews().get(j).getId(),channels.getChannels().get(i).getCode(),ncl.getNews().get(j).getName(),ncl.getNews().get(j).getAuthor(),ncl.getNews().get(j).getDescription(),
									ncl.getNews().get(j).getTime().getTime(),ncl.getNews().get(j).getChannelCodes(),ncl.getNews().get(j).getUrl(),ncl.getNews().get(j).getPictureUrl(),ncl.getNews().get(j).getShortName()}    );
				}
			}
			
		}
		db.close();
		return true;
	}
	/**
	 * Returns favorites newest first by FAVIATE_TIME. That table has no SHORTNAME column, so
	 * shortName is left unset.
	 */
	public List<NewsItem> getFavorites(){
		SQLiteDatabase db = helper.getWritableDatabase();
		List<NewsItem> favorites = new ArrayList<NewsItem>();
		Cursor cc = db.rawQuery("select * from T_NEWS_FAVIATE order by FAVIATE_TIME desc", new String[] {});
		while(cc.moveToNext()){
			NewsItem content = new NewsItem();
			content.setId(cc.getInt(cc.getColumnIndex("ID")));
			content.setName(cc.getString(cc.getColumnIndex("NAME")));
			content.setAuthor(cc.getString(cc.getColumnIndex("AUTHOR")));
			content.setDescription(cc.getString(cc.getColumnIndex("DESCRIPTION")));
			Date time = new Date();
			time.setTime(cc.getLong(cc.getColumnIndex("TIME")));
			content.setTime(time);
			content.setChannelCodes(cc.getString(cc.getColumnIndex("CHANNELCODES")));
			content.setUrl(cc.getString(cc.getColumnIndex("URL")));
			content.setPictureUrl(cc.getString(cc.getColumnIndex("PICTURE_URL")));
			favorites.add(content);
		}
		cc.close();
		db.close();
		return favorites;
	}
	
	/* 
	 *return true when add successfully, false when favorite already in it.
	 */
	public boolean addFavorite(NewsItem item, String channelCode){
		// A favorite is found by ID; if one exists, false is returned and the stored row is left
		// unchanged.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cc = db.rawQuery("select * from T_NEWS_FAVIATE where id = ?", new String[] {item.getId()+""});
		boolean rs = cc.moveToNext();
		if(rs){
			//fail, same news id already exist
			cc.close();
			db.close();
			return false;
		}
		cc.close();
		db.execSQL("insert into T_NEWS_FAVIATE(ID,CHANNEL_CODE,NAME,AUTHOR,DESCRIPTION,TIME,CHANNELCODES,URL,PICTURE_URL,FAVIATE_TIME) values(?,?,?,?,?,?,?,?,?,?)", 
				new Object[] {item.getId(),channelCode,item.getName(),item.getAuthor(),item.getDescription(),
							item.getTime().getTime(),item.getChannelCodes(),item.getUrl(),item.getPictureUrl(), new Date().getTime()}    );
		db.close();
		return true;
		
	}
	public void removeFavorite(int id){
		SQLiteDatabase db = helper.getWritableDatabase();
		// If no row has this id, nothing is deleted.
		db.execSQL("delete from T_NEWS_FAVIATE where id = ?", new Object[] {id});
		db.close();
		
	}
	
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context,DB_NAME,null,DB_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Columns have no declared type except the favorites ID, so SQLite stores each value
			// with the type it was bound with.
			db.execSQL("create table IF NOT EXISTS T_NEWS_CHANNEL(CODE PRIMARY KEY,NAME,TYPE,PARENT_CODE,FEE,COVER,URL)");
			db.execSQL("create table IF NOT EXISTS T_NEWS_CONTENT(ID PRIMARY KEY, CHANNEL_CODE, NAME, AUTHOR, DESCRIPTION, TIME, CHANNELCODES,URL, PICTURE_URL,SHORTNAME)");
			db.execSQL("create table IF NOT EXISTS T_NEWS_FAVIATE(ID LONG PRIMARY KEY , CHANNEL_CODE, NAME, AUTHOR, DESCRIPTION, TIME, CHANNELCODES,URL, PICTURE_URL,FAVIATE_TIME)");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the exact step from 1 to 2 changes the schema, by adding the SHORTNAME column
			// that later inserts into T_NEWS_CONTENT write.
			if(oldVersion==1 && newVersion==2){
				Log.d("DBAccess","db update from verion 1 to 2");
				// Rows that already exist get NULL in SHORTNAME.
				db.execSQL("alter table T_NEWS_CONTENT add column SHORTNAME");
			}
		}

	}

}
