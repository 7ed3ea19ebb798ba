package com.bridefen.android.reader.common;

/**
 * One entry of BitmapCache: the decoded file's path, the tag of the page that asked for it, its
 * size in bytes (counted in the cache size) and a flag (1 = kept for the current page).
 */
public class CacheItem {
	public String path;
	public String tag;
	/**
	 * Counted in the cache's total size, so it must be in bytes.
	 */
	public long size;
	public int flag;

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
