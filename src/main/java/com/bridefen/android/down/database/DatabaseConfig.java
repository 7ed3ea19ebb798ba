/*
 * Builds one shared xUtils DaoConfig that names the database, sets its schema version and attaches
 * an upgrade listener. The listener passes the stored and target versions to upgrade, which runs
 * SQL only for the exact version pairs it tests, so a new version needs its own branch. A
 * DbException in a migration is printed and swallowed, and onUpgrade returns normally. The step to
 * version 4 moves shelf rows into task_info and then drops the older tables.
 */
package com.bridefen.android.down.database;

import org.xutils.DbManager;
import org.xutils.DbManager.DaoConfig;
import org.xutils.DbManager.DbUpgradeListener;
import org.xutils.ex.DbException;

/**
 * xutils 构建数据库配置类
 */

public class DatabaseConfig {
	/**
	 * Cached after the first getDaoConfig call, so every DAO hands the same config object to
	 * x.getDb.
	 */
	private static DaoConfig daoConfig;

	private DatabaseConfig() {

	}

	/**
	 * Raising this makes xUtils call onUpgrade with the stored and new versions; for example, 3 to
	 * 4 matches no inner branch and runs only the common part of the version 4 block.
	 */
	public final static int DB_VERSION = 4;
	public final static String DB_NAME = "bridefen.db";

	public static DaoConfig getDaoConfig() {
		if (daoConfig == null) {
			daoConfig = new DaoConfig().setDbName(DB_NAME).setDbVersion(DB_VERSION).setDbUpgradeListener(new DbUpgradeListener() {

				@Override
				public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
					// Catching here keeps a failed ALTER or CREATE from escaping onUpgrade; the
					// statements after it in that call are skipped and only a stack trace is left.
					try {
						upgrade(db, oldVersion, newVersion);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
		}
		return daoConfig;
	}

	/**
	 * 数据库更新 Alter
	 */
	private static void upgrade(DbManager db, int oldVersion, int newVersion) throws DbException {

		// Each branch tests an exact old/new pair, so a jump such as 1 to 4 takes only the version
		// 4 block, never the 1 to 2 or 1 to 3 ones.
		if (oldVersion == 1 && newVersion == 2) {
			db.execNonQuery("ALTER TABLE add column updatetime");
			db.execNonQuery("CREATE TABLE IF NOT EXISTS T_MAGAZINE_CHANNEL(CODE PRIMARY KEY,NAME,TYPE,PARENT_CODE,FEE,COVER,URL)");
			db.execNonQuery(
					"CREATE TABLE IF NOT EXISTS T_MAGAZINE_CONTENT(ID PRIMARY KEY, NAME, AUTHOR, DESC, ICON, COVER, TYPE, CHANNELS, SCORE, SCORECOUNT, HIT, COMMENT, DATE, REMARK,PAK_ID, PAK_FEE, PAK_URL, PAK_SIZE,CONTENTS_TOTAL)");
		}
		// Going straight from 1 to 3 adds the T_SHELF and T_DOWNLOAD_TASK columns and T_AD_DATA,
		// but not T_BOOKMARK, which only the 2 to 3 branch creates.
		if ((oldVersion == 1 && newVersion == 3)) {
			db.execNonQuery("ALTER TABLE T_SHELF add column updatetime");
			db.execNonQuery("ALTER TABLE T_SHELF add column contentid");
			db.execNonQuery("ALTER TABLE T_DOWNLOAD_TASK add column contentid");
			db.execNonQuery("ALTER TABLE T_SHELF add column defaultmark default 0");
			db.execNonQuery("ALTER TABLE T_SHELF add column userbookmark default -1");
			db.execNonQuery("CREATE TABLE IF NOT EXISTS T_MAGAZINE_CHANNEL(CODE PRIMARY KEY,NAME,TYPE,PARENT_CODE,FEE,COVER,URL)");
			db.execNonQuery(
					"CREATE TABLE IF NOT EXISTS T_MAGAZINE_CONTENT(ID PRIMARY KEY, NAME, AUTHOR, DESC, ICON, COVER, TYPE, CHANNELS, SCORE, SCORECOUNT, HIT, COMMENT, DATE, REMARK,PAK_ID, PAK_FEE, PAK_URL, PAK_SIZE,CONTENTS_TOTAL)");
			db.execNonQuery(
					"CREATE TABLE IF NOT EXISTS T_AD_DATA(id INTEGER PRIMARY KEY, status, userid, data, create_time, upload_time,retry default 0)");

		}
		if (oldVersion == 2 && newVersion == 3) {
			db.execNonQuery("ALTER TABLE T_SHELF add column contentid");
			db.execNonQuery("ALTER TABLE T_DOWNLOAD_TASK add column contentid");
			db.execNonQuery("ALTER TABLE T_SHELF add column defaultmark default 0");
			db.execNonQuery("ALTER TABLE T_SHELF add column userbookmark default -1");
			db.execNonQuery(
					"CREATE TABLE IF NOT EXISTS T_AD_DATA(id INTEGER PRIMARY KEY, status, userid, data, create_time, upload_time,retry default 0)");
			db.execNonQuery("CREATE TABLE IF NOT EXISTS T_BOOKMARK(packageid, defaultmark , userbookmark )");
		}
		// Worked example: old 2, new 4 adds three T_SHELF columns and T_AD_DATA, then builds
		// task_info, copies shelf rows and drops the old tables.
		if (newVersion == 4) {
			if (oldVersion == 1){
				db.execNonQuery("ALTER TABLE T_SHELF add column updatetime");
				db.execNonQuery("ALTER TABLE T_SHELF add column contentid");
				db.execNonQuery("ALTER TABLE T_DOWNLOAD_TASK add column contentid");
				db.execNonQuery("ALTER TABLE T_SHELF add column defaultmark default 0");
				db.execNonQuery("ALTER TABLE T_SHELF add column userbookmark default -1");
				db.execNonQuery(
						"CREATE TABLE IF NOT EXISTS T_AD_DATA(id INTEGER PRIMARY KEY, status, userid, data, create_time, upload_time,retry default 0)");
			} else if(oldVersion ==2) {
				db.execNonQuery("ALTER TABLE T_SHELF add column contentid");
				db.execNonQuery("ALTER TABLE T_SHELF add column defaultmark default 0");
				db.execNonQuery("ALTER TABLE T_SHELF add column userbookmark default -1");
				db.execNonQuery(
						"CREATE TABLE IF NOT EXISTS T_AD_DATA(id INTEGER PRIMARY KEY, status, userid, data, create_time, upload_time,retry default 0)");
			}
			// Move shelf entries into task_info and drop the old tables
			db.execNonQuery("CREATE TABLE IF NOT EXISTS task_info(id PRIMARY KEY,task_id INTEGER,name,url,type,progress,fileLength,"
					+ "autoResume,autoRename,state,filePath,iconUrl,userName,extract,key,content_id)");
			// Each shelf row whose packageid is absent from T_DOWNLOAD_TASK becomes a task_info
			// row with packageid as both id and task_id, cover as iconUrl, author as userName,
			// isUpzip as extract, empty url and filePath, and state 2, which TaskDao.isFinished
			// reads as finished.
			db.execNonQuery("INSERT INTO task_info(id ,task_id,name,url,type,progress,fileLength,autoResume,autoRename,state,filePath,"
					+ "iconUrl,userName,extract,key,content_id) "
					+ "select packageid,packageid,name,'',1,1,1,0,0,2,'',cover,author,isUpzip,key,contentid "
					+ "from t_shelf where packageid not in (select packageid from T_DOWNLOAD_TASK);");
			// Dropping comes last because the insert above still reads t_shelf and
			// T_DOWNLOAD_TASK.
			db.execNonQuery("DROP TABLE IF EXISTS T_CHANNEL;" + "DROP TABLE IF EXISTS T_CONENT;" + "DROP TABLE IF EXISTS T_DOWNLOAD_TASK;"
					+ "DROP TABLE IF EXISTS T_MAGAZINE_CHANNEL;" + "DROP TABLE IF EXISTS T_MAGAZINE_CONTENT;" + "DROP TABLE IF EXISTS T_SHELF;");
		}
	}
}
