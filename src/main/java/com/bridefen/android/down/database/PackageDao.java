/*
 * Replaces and reads CacheBook rows by pkgid in the shared database. Each method opens it through
 * x.getDb with DatabaseConfig and catches DbException by printing it, so a failed read returns
 * null and a failed write is only logged.
 */
package com.bridefen.android.down.database;

import android.content.Context;

import java.util.List;

import com.bridefen.android.cache.CacheBook;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Description: Class that manage the content‘s database records
 */
public class PackageDao {
	/**
	 * The lookup only decides whether to delete; deleting before save lets the new book replace
	 * every stored row with that pkgid.
	 */
	public static void save(Context context, CacheBook cacheBook) {
		try {
			DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
			CacheBook book = db.selector(CacheBook.class).where("pkgid", "=", cacheBook.getPkgId()).findFirst();
			if (book != null)
				db.delete(CacheBook.class, WhereBuilder.b("pkgid", "=", cacheBook.getPkgId()));
			db.save(cacheBook);
		}catch (DbException e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first matching row, or null when none matches or the query fails.
	 */
	public static CacheBook findByPkgId(Context context , int id) {
		CacheBook book = null;
		try {
			DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
			book = db.selector(CacheBook.class).where("pkgid","=",id).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return book;
	}


	public static void deleteByPkgId(Context context,int pkgId) {
		DbManager db = null;
		try {
			db = x.getDb(DatabaseConfig.getDaoConfig());
			db.delete(CacheBook.class, WhereBuilder.b("pkgid", "=", pkgId));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public static List<CacheBook> findAll2(Context context) {
		List<CacheBook> list = null;
		try {
			DbManager db = x.getDb(DatabaseConfig.getDaoConfig());
			list = db.findAll(CacheBook.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
}
