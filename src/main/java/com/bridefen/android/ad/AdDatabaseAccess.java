/*
 * Stores ad payload rows in a local SQLite table, T_AD_DATA, and moves them through upload states
 * using the codes in the method comments (0 pending, 1 uploaded, 2 failed). Each data method opens
 * the database through the shared helper, runs one statement or query, and closes the database in
 * a finally block, so no connection is held between calls. Callers read pending rows with
 * queryAds, mark them with updateUploadStatus, bump retry counts with incrementRetry and purge
 * rows with deleteByStatus. Each data method catches SQLException, so SQL errors come back as zero
 * counts, partial lists or no effect instead of exceptions.
 */
package com.bridefen.android.ad;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** 
 * 数据访问接口 
 *
 */
public class AdDatabaseAccess {
	/**
	 * Passed to the helper; raising it makes SQLiteOpenHelper call onUpgrade, which leaves the
	 * table as it is.
	 */
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "bridefen_ad.db";
	
	private String TAG = "DBAccess";
	
	private DatabaseHelper dbHelper = null;	
	/**
	 * Keeps outside callers on the Context constructor, so dbHelper is set before any method uses
	 * it.
	 */
	private AdDatabaseAccess(){}	
	/*************************************************************************************************************************
	 * 初始化
	 * @param context
	 *************************************************************************************************************************/
	public AdDatabaseAccess(Context context){
	    // Only builds the helper; the database file is not opened until the first
	    // getWritableDatabase call.
	    dbHelper = new DatabaseHelper(context);
	}
	
	public void close(){
		// Closes whatever database the helper holds open; each data method already closes its own
		// after use.
		dbHelper.close();
	}
	
	/**
	 * 添加广告
	 * @param status [0:待上传; 1:已经上传; 2:上传失败]
	 */
	public void insertAd(final String data, final int status,  final String userid, final long createTime){
		SQLiteDatabase mDatabse=dbHelper.getWritableDatabase();
	    if (mDatabse!=null) {
			try {
		    	// Status and createTime are bound as decimal strings, for example status 0 becomes
		    	// "0". The columns have no declared type, so the values keep that form, and
		    	// queryAds parses them back with Integer.parseInt and Long.parseLong.
		    	mDatabse.execSQL("insert into T_AD_DATA(data, status, userid, create_time) values(?,?,?,?)",
		    			new Object[] {data, String.format("%d", status), userid, String.format("%d", createTime)});				
			} 
			catch (SQLException ex) {
	            // 写入失败时忽略
	        } 
			finally {
	            if (mDatabse!=null) {
	            	mDatabse.close();
	            }
	        }
		}
	}
	
	/**
	 * 获取广告数量
	 * @return
	 **/
	public int getCount(){		
		SQLiteDatabase mDatabse=null;
		Cursor cursor=null;
		int rowcount=0;
		
		try {
			mDatabse = dbHelper.getWritableDatabase();
		} 
		catch (Exception e) {					
			Log.d("AD DB sql", "广读取广告数据错误...");
		}
		
		// If opening failed above, mDatabse stays null, no query runs and the method returns 0.
		boolean db_exist=null!=mDatabse;
		
		try {
		    if (db_exist) {		    			    				    	
		       cursor=mDatabse.rawQuery("select count(*) as co from T_AD_DATA",null);
		       if(cursor.moveToNext()){
		    	   String tmp = cursor.getString(0);
		    	   // count(*) always yields one row, read here as a string and parsed into the int
		    	   // result.
		    	   rowcount = Integer.parseInt(tmp);
		       }
			}
		} 
		catch (SQLException ex) {
            // 查询失败时返回已得到的数量
        } 
		finally {
			if(cursor!=null) cursor.close();
            if(mDatabse!=null) mDatabse.close();
        }
		
		return rowcount;
	}
	
	
	/**
	 * 查询最多limit条指定状态的数据
	 * 
	 * @param status [0:待上传, 1:已经上传, 2:上传失败]
	 * @param limit :
	 * @return
	 **/
	public List<AdRecord> queryAds(final int status, final int limit){
		SQLiteDatabase mDatabse=null;
		Cursor cursor=null;
				
		List<AdRecord> records=null;
				
		// Unlike getCount, this method does not catch a failure to open the database.
		mDatabse=dbHelper.getWritableDatabase();			
		
	    if (mDatabse!=null) {		    			    	
	    	// The list exists before the query, so an SQL failure returns the rows read so far, or
	    	// an empty list; null is returned only when no database was obtained.
	    	records = new ArrayList<AdRecord>();
	    	try {
	    		Object[] objs={status, limit};
		    	// Rows come in ascending id order. For example, status 0 with limit 50 returns at
		    	// most 50 pending rows with the smallest ids.
		    	cursor=mDatabse.rawQuery("select * from T_AD_DATA where status = ? order by id limit ?  ", 
		    				new String[] {String.format("%d", status), String.format("%d", limit)});
		    	while(cursor.moveToNext()){
		    		AdRecord rc = new AdRecord();
		    		rc.setRecordId( cursor.getString(cursor.getColumnIndex("id") ) );
		    		rc.setData( cursor.getString(cursor.getColumnIndex("data")) );
                    rc.setUserId( cursor.getString(cursor.getColumnIndex("userid")) );
                    rc.setStatus( Integer.parseInt( cursor.getString(cursor.getColumnIndex("status")) ) );
                    // Optional columns are parsed only when they are non-null and non-empty;
                    // upload_time stays null until updateUploadStatus sets it, so pending records
                    // keep a null uploadTime.
                    if (    cursor.getString(cursor.getColumnIndex("create_time")) !=null
                            && cursor.getString(cursor.getColumnIndex("create_time")).length()>0  ) {
                        rc.setCreateTime( Long.parseLong( cursor.getString(cursor.getColumnIndex("create_time")) ) );    
                    }          
                    if (    cursor.getString(cursor.getColumnIndex("upload_time")) !=null
                            && cursor.getString(cursor.getColumnIndex("upload_time")).length()>0  ) {
                        rc.setUploadTime(  Long.parseLong( cursor.getString(cursor.getColumnIndex("upload_time")) )  );
                    }
                    // retry defaults to 0 in the schema, so rows from insertAd read back with
                    // retry 0.
                    if (    cursor.getString(cursor.getColumnIndex("retry")) !=null  
                            && cursor.getString(cursor.getColumnIndex("retry")).length()>0  ) {
                        rc.setRetry(  Integer.parseInt( cursor.getString(cursor.getColumnIndex("retry")) ) );
                    }
		    		
		    		records.add(rc);		    		
		    	}
	    	} 
			catch (SQLException ex) {
	            // 查询失败时返回已读取的记录
	        } 
			finally {
				if(cursor!=null) cursor.close();
	            if(mDatabse!=null) mDatabse.close();
	        }
			
		}			
		return records;
	}
	
	
	/**
	 * 更新记录状态
	 * 0-待上传, 1-已上传, 2-失败
	 * 
	 * @param status
	 * 
	 */
	public void updateUploadStatus(final List<AdRecord> ads, final int status, final long uploadTime) {
		SQLiteDatabase mDatabse=null;		
		
		mDatabse=dbHelper.getWritableDatabase();			
		
	    if (mDatabse!=null) {		    			    	
	    	try {
	    		// One UPDATE runs per record with no transaction; an exception stops the loop,
	    		// leaving earlier records updated and later ones unchanged.
	    		for(int i = 0; i<ads.size(); i++){
			    	mDatabse.execSQL("update T_AD_DATA set status = ?, upload_time = ? where id = ?", 
			    				new String[] {String.format("%d", status), 
								    		  String.format("%d", uploadTime),
								    		  ads.get(i).getRecordId()});
	    		}
	    	} 
			catch (SQLException ex) {
	            // 更新失败时忽略
	        } 
			finally {
				if(mDatabse!=null) mDatabse.close();
	        }
			
		}	
	}
	
	
	/**
	 * 添加上传失败计数
	 *
	 * @param status 
	 * 
	 */
	public void incrementRetry(final int status) {
		SQLiteDatabase mDatabse=null;		
		
		mDatabse=dbHelper.getWritableDatabase();			
		
	    if (mDatabse!=null) {		    			    	
	    	try {
		    	// Works by status, not by a list of records: incrementRetry(2) adds one to the
		    	// retry of every row whose status is 2.
		    	mDatabse.execSQL("update T_AD_DATA set retry = retry +1  where status = ?", new Object[] {String.format("%d", status)});
			} 
			catch (SQLException ex) {
	            // 更新失败时忽略
	        } 
			finally {
				if(mDatabse!=null) mDatabse.close();
	        }
			
		}	
	}
	

	/**
	 * 通过 status 删除广告数据
	 * 
	 * @param status
	 */
	public void deleteByStatus(final int status) {		
		SQLiteDatabase mDatabase=dbHelper.getWritableDatabase();

		if (mDatabase != null) {
			try {
				// Removes every row with the given status, and is the only method that logs a
				// failed statement.
				mDatabase.execSQL("DELETE FROM T_AD_DATA WHERE status=?", new String[] { String.format("%d", status)});
			} catch (SQLException ex) {
				Log.e(TAG, ex.getLocalizedMessage());
			} finally {
				if (mDatabase != null) {
					mDatabase.close();
				}
			}
		}
	}
	
	/*************************************************************************************************************************
	 * 
	 * 数据库，表创建辅助类
	 *
	 *******************************************************************************************************************/
	private class DatabaseHelper extends SQLiteOpenHelper { 
		
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Columns other than id have no declared type; retry defaults to 0. IF NOT EXISTS lets
			// the statement run against an existing table.
			String sql="CREATE TABLE IF NOT EXISTS T_AD_DATA(id INTEGER PRIMARY KEY, status, userid, data, create_time, upload_time,retry default 0)";
			
			db.execSQL(sql);
		}
		
		/**
		 * Intentionally empty: with DB_VERSION fixed at 1 no upgrade step runs.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}

	}

}
