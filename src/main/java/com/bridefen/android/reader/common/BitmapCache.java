/*
 * Keeps decoded Android bitmaps in one process-wide instance keyed by path, alongside a vector of
 * CacheItem records holding each entry's tag, flag and estimated byte size, plus a running
 * cacheSize total. The load methods (file, stream, byte array, pixel array) first look for a live
 * entry with the same path, move it to the end of the vector and return it; otherwise they decode,
 * append a new item and add its size. The release methods walk the vector and recycle and drop
 * entries chosen by tag, path, thumb suffix or page number, and several of them spare menu-tagged
 * entries and paths ending with excludeSuffix. Decodes that hit OutOfMemoryError set lowMemory,
 * which callers can read or reset.
 */
package com.bridefen.android.reader.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The cache-changing methods synchronize on the single instance, so the map, the vector and
 * cacheSize are updated together under one lock.
 */
public class BitmapCache
{
	public static float memoryRatio = 0.35f;
	/**
	 * Tag used for every Log.d call in this class.
	 */
	public static String logTag = "BitmapMng"; 
    
    /**
     * Tag that isMenuTag matches case-insensitively; entries carrying it are skipped by
     * releaseByTag, releaseTagged, releaseExcludingSuffix and releaseNotTaggedWith.
     */
    public static String menuTag = "bridefen_vcpaper_menu";
	private static BitmapCache instance = null;

	/**
	 * Decoded bitmaps keyed by path; a lookup only reaches this map through a CacheItem whose path
	 * matches.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	/**
	 * Ordered by use: a reused entry is removed and appended again, so the front holds the least
	 * recently requested entries.
	 */
	private Vector<CacheItem> items = new Vector<CacheItem>();
	
	/**
	 * Sum of the size of tracked items in estimated bytes; every append adds item.size and every
	 * removal subtracts it.
	 */
	private long cacheSize;
	/**
	 * Set true when a decode throws OutOfMemoryError and false after the next successful decode.
	 */
	private boolean lowMemory = false;
	
	/**
	 * Path suffix that release methods keep; the empty string means no suffix is set, which is why
	 * each test checks equals("") before endsWith.
	 */
	private String excludeSuffix = "";
	
	private BitmapCache()
	{
	}

	/**
	 * Creates the instance lazily on first call and returns the same one afterwards.
	 */
	public static BitmapCache getInstance()
	{
		if (instance == null)
			instance = new BitmapCache();
		return instance;
	}
	/**
	 * Recycles each tracked bitmap, removes it from the map and subtracts its size; map entries
	 * with no matching item are left as they are.
	 */
	public synchronized void clearAll()
	{
		
		Iterator<CacheItem> itr = items.iterator();
		while(itr.hasNext()){
			CacheItem item = itr.next();
			if (bitmaps.containsKey(item.path))
			{
				Bitmap b = bitmaps.get(item.path);
				b.recycle();
				bitmaps.remove(item.path);
			}
			cacheSize -= item.size;
			itr.remove();
		}
		// Asks the VM to collect after the recycles; this is only a hint.
		System.gc();
	}
	
	public synchronized Bitmap getBitmap(String path, String tag)
	{
		// Null options means the decoder's default sample size is used.
		return this.loadFromFile(path, tag, null);
	}
	public synchronized Bitmap loadFromFile(String path, String tag, Options options)
	{
		Bitmap b = null;
		// A null or empty path skips both the cache and decoding and returns null; a missing file
		// also returns null.
		if (path != null && path.length() >= 1)
		{
			File file = new File(path);
			// 文件是否存在
			if (file.exists())
			{
				// res becomes true only when a live, unrecycled bitmap is found for the path and
				// can be returned as is.
				boolean res = false;
				Iterator<CacheItem> itr = items.iterator();
				while (itr.hasNext())
				{
					CacheItem item = itr.next();
					if (item.path.equals(path))
					{
						// The item is taken out first; it goes back at the end only if its bitmap
						// is still usable, otherwise its size is subtracted and a fresh decode
						// follows.
						itr.remove();
						
						if (bitmaps.containsKey(path))
						{
							b = bitmaps.get(path);
							if (b == null || b.isRecycled())
							{
								res = false;
								cacheSize -= item.size;
								b = null;
							}
							else
							{
								res = true;
								item.tag = tag;
								items.add(item);
							}
						}
						else
						{
							cacheSize -= item.size;
						}
						// Stops at the first match, as each load keeps at most one item per path.
						break;
					}
				}
				if (!res)
				{
					// Only inSampleSize is copied from the caller's options; e.g. inSampleSize 2
					// turns a 2000x1000 image into a 1000x500 bitmap.
					Options op = new Options();
					if (options != null){
						op.inSampleSize = options.inSampleSize;
					}
					
					// 设置成了true,不占用内存，只获取bitmap宽高
					op.inJustDecodeBounds = true;
					// With inJustDecodeBounds true the decoder returns null and only fills in the
					// size fields of op, so the result is thrown away.
					b = BitmapFactory.decodeFile(path, op);
					CacheItem item = new CacheItem();
					b = null;
					try
					{
						op.inJustDecodeBounds = false;
						b = BitmapFactory.decodeFile(path, op);
						lowMemory = false;
					}
					catch (OutOfMemoryError e)
					{
						lowMemory = true;
						System.gc();
					}
					
					if (b == null)
					{
						return null;
					}

					item.path = path;
					item.tag = tag;
					// Estimates 4 bytes per pixel with alpha and 3 without; a 1000x500 opaque
					// bitmap counts as 1,500,000, while the logged getRowBytes()*getHeight() gives
					// the actual byte count (2,000,000 for ARGB_8888).
					if (b.hasAlpha())
					{
						item.size = b.getHeight() * b.getWidth() * 4;
					}
					else 
					{
						item.size = b.getHeight() * b.getWidth() * 3;
					}
					Log.d(logTag, "**********"+item.size+"**********"+b.getRowBytes()*b.getHeight());
					cacheSize += item.size;
					items.add(item);
					bitmaps.put(path, b);
					Log.d(logTag, path+"----------"+cacheSize);
				}
			}
		}
		// onImageLoaded is called only when a bitmap is returned; its body is empty.
		if (b != null) onImageLoaded();
		return b;
	}
	public synchronized Bitmap loadFromStream(String path, InputStream is, String tag, Options options)
	{
		// Same lookup and sizing as loadFromFile, except that a non-null options object from the
		// caller is used directly, so its inJustDecodeBounds is left false after the call.
		Bitmap b = null;
		if (path != null && path.length() >= 1)
		{
			
			boolean res = false;
			Iterator<CacheItem> itr = items.iterator();
			while (itr.hasNext())
			{
				CacheItem item = itr.next();
				if (item.path.equals(path))
				{
					itr.remove();
					if (bitmaps.containsKey(path))
					{
						b = bitmaps.get(path);
						if (b == null || b.isRecycled())
						{
							res = false;
							cacheSize -= item.size;
							b = null;
						}
						else
						{
							res = true;
							item.tag = tag;
							items.add(item);
						}
					}
					else 
					{
						cacheSize -= item.size;
					}
					break;
				}
			}
			
			if (!res)
			{
				Options op = new Options();
				if (options != null){
					options.inSampleSize = options.inSampleSize;
				}
				else
				{
					options = op;
				}
				
				options.inJustDecodeBounds = true;
				// the bounds pass reads the stream, so the real decode starts again from the mark
				is = new java.io.BufferedInputStream(is);
				// Marking with Integer.MAX_VALUE lets the buffer keep every byte the bounds pass
				// reads, so reset can rewind to the start however large the image is.
				is.mark(Integer.MAX_VALUE);
				BitmapFactory.decodeStream(is, null, options);
				CacheItem item = new CacheItem();
				b = null;
				try
				{
					options.inJustDecodeBounds = false;
					is.reset();
					b = BitmapFactory.decodeStream(is, null, options);
					lowMemory = false;
				}
				catch (OutOfMemoryError e)
				{
					lowMemory = true;
					System.gc();
				}
				catch (java.io.IOException e)
				{
				}
				
				if (b == null)
				{
					return null;
				}
				
				item.path = path;
				item.tag = tag;
				if (b.hasAlpha())
				{
					item.size = b.getHeight() * b.getWidth() * 4;
				}
				else 
				{
					item.size = b.getHeight() * b.getWidth() * 3;
				}
				Log.d(logTag, "***********"+item.size+"*************"+b.getRowBytes()*b.getHeight());
				cacheSize += item.size;
				items.add(item);
				bitmaps.put(path, b);
				Log.d(logTag, path+"-------"+cacheSize);
			}
		}
		return b;
	}	
	//由像素数组生成缓存图片
	public synchronized Bitmap createFromPixels(String tag, String path, int[] pixels, int width, int height, Bitmap.Config config, int zoom)
	{
		// Looks up the path like the other loaders, then builds a bitmap from the given ARGB
		// pixels when no live entry exists.
		Bitmap b = null;
		if (path != null && path.length() >= 1)
		{
			boolean res = false;
			Iterator<CacheItem> itr = items.iterator();
			while (itr.hasNext())
			{
				CacheItem item = itr.next();
				if (item.path.equals(path))
				{
					itr.remove();
					if (bitmaps.containsKey(path))
					{
						items.add(item);
						b = bitmaps.get(path);
						if (b.isRecycled())
						{
							res = false;
							b = null;
						}
						else
						{
							item.tag = tag;
							res = true;
						}
					}
					else 
					{
						cacheSize -= item.size;
					}
					break;
				}
			}
			if (!res)
			{
				try
				{
					// createBitmap copies the pixels into a new bitmap, so the array must hold at
					// least width*height colors.
					b = Bitmap.createBitmap(pixels, width, height, config);
					lowMemory = false;
				}
				catch (OutOfMemoryError e)
				{
					lowMemory = true;
					System.gc();
				}
				
				if (b == null)
					return null;
				
				CacheItem item = new CacheItem();
				item.path = path;
				item.tag = tag;
				if (b.hasAlpha())
				{
					item.size = b.getHeight() * b.getWidth() * 4;
				}
				else 
				{
					item.size = b.getHeight() * b.getWidth() * 3;
				}
				cacheSize += item.size;
				items.add(item);
				bitmaps.put(path, b);
			}
			// Logged both on reuse and on creation, showing the total after the call.
			Log.d(logTag, path+"----------"+cacheSize);
		}
		return b;
	}
	
	/*
	 * 重新解码文件并替换缓存中的旧图片
	 */
	public synchronized Bitmap reloadFromFile(String path, String tag, Options op)
	{
		Bitmap b = null;
		// The new bitmap is decoded before the old entry is touched, so a missing file or a failed
		// decode returns null and leaves the cache unchanged.
		if (path == null || path.length() < 1)
			return null;
		
		File file = new File(path);
		if (!file.exists())
			return null;
		
		Options option = new Options();
		if (op != null)
			option.inSampleSize = op.inSampleSize;

		option.inJustDecodeBounds = true;
		b = BitmapFactory.decodeFile(path, option);
		CacheItem item = new CacheItem();
		b = null;
		try
		{
			option.inJustDecodeBounds = false;
			b = BitmapFactory.decodeFile(path, option);
			lowMemory = false;
		}
		catch (OutOfMemoryError e)
		{
			lowMemory = true;
			System.gc();
		}
		
		if (b == null)
		{
			return null;
		}
		// Drops the old item and its size and recycles the old bitmap, so any caller still holding
		// the old reference now has a recycled bitmap.
		Iterator<CacheItem> itr = items.iterator();
		while (itr.hasNext())
		{
			CacheItem oldItem = itr.next();
			if (oldItem.path.equals(path))
			{
				itr.remove();
				cacheSize -= oldItem.size;

				if (bitmaps.containsKey(path))
				{
					Bitmap oldBitmap = bitmaps.get(path);
					
					// A null or already recycled old bitmap needs no recycle; the put below
					// replaces its map entry either way.
					if (oldBitmap == null || oldBitmap.isRecycled())
						break;
			
					if (!oldBitmap.isRecycled())
					{
						oldBitmap.recycle();
					}
				}
				break;
			}
		}
		
		// The new item goes to the end of the vector, as the most recently used entry.
		item.path = path;
		item.tag = tag;
		if (b.hasAlpha())
		{
			item.size = b.getHeight() * b.getWidth() * 4;
		}
		else 
		{
			item.size = b.getHeight() * b.getWidth() * 3;
		}
		Log.d(logTag, "**********"+item.size+"**********"+b.getRowBytes()*b.getHeight());
		cacheSize += item.size;
		items.add(item);
		bitmaps.put(path, b);
		Log.d(logTag, path+"----------"+cacheSize);
		return b;
	}
	
	/**
	 * 图片加载完成后调用
	 * 
	 */
	private void onImageLoaded(){
		
	}
	
	///////------------get set方法------------/////////////
	public Vector<CacheItem> getItems() {
		// Returns the live vector, so changes made through it alter the bookkeeping without
		// updating cacheSize or the map.
		return items;
	}
	public void setItems(Vector<CacheItem> items) {
		// Replaces the vector only; cacheSize and the bitmap map keep their old contents.
		this.items = items;
	}
	
	/**
	 * byte数组的方式加载图片
	 */
	public synchronized Bitmap loadFromBytes(byte[] b, String path, String tag, Options options)
	{
		// Same flow as loadFromFile over an in-memory byte array; there is no path check, so a
		// null path is looked up and stored as a map key like any other.
		Bitmap bitmap = null;
		boolean res = false;
		Iterator<CacheItem> itr = items.iterator();
		while (itr.hasNext())
		{
			CacheItem item = itr.next();
			if (item.path.equals(path))
			{
				itr.remove();
				if (bitmaps.containsKey(path))
				{
					bitmap = bitmaps.get(path);
					if (bitmap == null || bitmap.isRecycled())
					{
						res = false;
						cacheSize -= item.size;
						bitmap = null;
					}
					else
					{
						res = true;
						item.tag = tag;
						items.add(item);
					}
				}
				else
				{
					cacheSize -= item.size;
				}
				break;
			}
		}

		if (!res)
		{
			Options op = new Options();
			if (options != null)
			{
				op.inSampleSize = options.inSampleSize;
			}

			op.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(b, 0, b.length, op);
			CacheItem item = new CacheItem();
			bitmap = null;
			try
			{
				op.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, op);
				lowMemory = false;
			}
			catch (OutOfMemoryError e)
			{
				lowMemory = true;
				System.gc();
			}

			if (bitmap == null)
			{
				return null;
			}

			item.path = path;
			item.tag = tag;
			if (bitmap.hasAlpha())
			{
				item.size = bitmap.getHeight() * bitmap.getWidth() * 4;
			}
			else
			{
				item.size = bitmap.getHeight() * bitmap.getWidth() * 3;
			}
			Log.d(logTag, "**********" + item.size + "**********"+bitmap.getRowBytes()*bitmap.getHeight());
			cacheSize += item.size;
			items.add(item);
			bitmaps.put(path, bitmap);
			// A freshly decoded bitmap is expected to be unrecycled here, so this branch normally
			// logs and returns it.
			if (!bitmap.isRecycled())
			{
				Log.d(logTag, path + "----------" + cacheSize);
			}
			else
			{
				return null;
			}
		}
		if (bitmap != null) onImageLoaded();
		return bitmap;
	}
	
	//释放图片资源(带Tag标识)
	/**
	 * @param tag
	 * 
	 *            图片加载时的tag
	 */
	public synchronized void releaseByTag(String tag)
	{
		// Frees entries whose tag is null or empty regardless of excludeSuffix; other entries are
		// freed unless they have the same tag (ignoring case) with flag 1, or their path ends with
		// excludeSuffix. For example, releaseByTag("P3") keeps an entry tagged "p3" with flag 1.
		Iterator<CacheItem> itr = items.iterator();
		
		while(itr.hasNext()){
			CacheItem item = itr.next();
			// Menu and "thumb" entries are kept. Null tags skip this check and are handled by the
			// next condition.
			if(item.tag != null && (isMenuTag(item.tag) || item.tag.endsWith("thumb"))){
				continue;
			}
			
			// 标签为空，或不是同标签的单页图片且不在排除范围内时释放
			if (item.tag == null || item.tag == ""
					|| !(item.tag.equalsIgnoreCase(tag) && item.flag == 1)
					&& (this.excludeSuffix.equals("") || !item.path.endsWith(excludeSuffix)))
			{
				// Items with no map entry stay in the vector and keep their size in cacheSize.
				if (bitmaps.containsKey(item.path))
				{
					if (bitmaps.get(item.path) != null && !bitmaps.get(item.path).isRecycled())
					{
						Log.d(logTag, "qing chu tu pian ::"+item.path + "????????????" + item.tag + "?????????" + tag + "?????????" + item.flag+"^^"+bitmaps.get(item.path));
						bitmaps.get(item.path).recycle();
					}
					bitmaps.remove(item.path);
					itr.remove();
					cacheSize -= item.size;
				}
			}
		}
		System.gc();
	}
	
	// 释放图片资源(带Tag标识)
		/**
		 * @param tag
		 * 
		 *            图片加载时的tag
		 */
		public synchronized void releaseTagged(String tag)
		{
			// Like releaseByTag but inverted: it frees entries whose tag matches (ignoring case)
			// and whose path is not excluded, plus any null or empty tag; thumb tags get no
			// special treatment here.
			Iterator<CacheItem> itr = items.iterator();
			
			while(itr.hasNext()){
				CacheItem item = itr.next();
				if(item.tag != null && isMenuTag(item.tag)){
					continue;
				}
				
				// 标签为空，或标签一致且不在排除范围内时释放
				if (item.tag == null || item.tag == ""
						|| item.tag.equalsIgnoreCase(tag)
						&& (this.excludeSuffix.equals("") || !item.path.endsWith(excludeSuffix)))
				{
					if (bitmaps.containsKey(item.path))
					{
						if (bitmaps.get(item.path) != null && !bitmaps.get(item.path).isRecycled())
						{
							Log.d(logTag, "qing chu tu pian ::"+item.path + "????????????" + item.tag + "?????????" + tag + "?????????" + item.flag+"^^"+bitmaps.get(item.path));
							bitmaps.get(item.path).recycle();
						}
						bitmaps.remove(item.path);
						itr.remove();
						cacheSize -= item.size;
					}
				}
			}
			System.gc();
		}
	
	//释放图片资源(带Tag标识和路径排除)
	public synchronized void releaseExcludingSuffix(String suffix)
	{
		// Frees every non-menu, non-thumb entry whose path does not end with the given suffix and
		// is not excluded.
		Iterator<CacheItem> itr = items.iterator();
		
		while(itr.hasNext()){
			CacheItem item = itr.next();
			if(item.tag != null && (isMenuTag(item.tag) || item.tag.endsWith("thumb"))){
				continue;
			}
			
			if (!item.path.endsWith(suffix) 
					&& (this.excludeSuffix.equals("") || !item.path.endsWith(this.excludeSuffix)))
			{
				if (bitmaps.containsKey(item.path))
				{
					if (bitmaps.get(item.path) != null && !bitmaps.get(item.path).isRecycled())
					{
						Log.d(logTag, "qing chu tu pian ::"+item.path + "^^^^^^^^^" + item.tag + "^^^^^^^" + suffix + "^^^^^^^^" + item.flag+"^^"+bitmaps.get(item.path));
						bitmaps.get(item.path).recycle();
					}
					// 此处不从bitmaps中移除
					itr.remove();
					cacheSize -= item.size;
				}
			}
		}
		System.gc();
	}
	
	//释放指定标签的第一张单页图片
	public synchronized void releaseFirstByTag(String tag)
	{
		// Frees only the first match in vector order, i.e. the least recently requested entry with
		// this tag and flag 1; menu tags and excludeSuffix are not checked here.
		Iterator<CacheItem> itr = items.iterator();

		while (itr.hasNext())
		{
			CacheItem item = itr.next();
			// 是null时不释放
			if (item.tag != null && item.tag != "")
			{
				// 标签一致且为单页图片时才释放
				if (item.tag.equalsIgnoreCase(tag) && item.flag == 1)
				{

					if (bitmaps.containsKey(item.path))
					{
						Log.d(logTag, item.path + "^^^^^^^^^" + item.tag + "^^^^^^^" + tag + "^^^^^^^^" + item.flag+"^^"+bitmaps.get(item.path));
						bitmaps.get(item.path).recycle();
						bitmaps.remove(item.path);
						itr.remove();
						cacheSize -= item.size;
						break;
					}

				}
			}
		}
		System.gc();
	}
	
	//按路径来删除图片缓存信息
	public synchronized void releaseByPath(String path)
	{
		// Path comparison ignores case, and the loop stops after the first entry it frees.
		Iterator<CacheItem> itr = items.iterator();
		
		while(itr.hasNext()){
			CacheItem item = itr.next();
			
			// A path that ends with excludeSuffix (the current page's image) is kept.
			if (item.path.equalsIgnoreCase(path) && (this.excludeSuffix.equals("") || !item.path.endsWith(this.excludeSuffix)))
			{
				if (bitmaps.containsKey(item.path))
				{
					if (bitmaps.get(item.path) != null && !bitmaps.get(item.path).isRecycled())
					{
						Log.d(logTag, "qing chu tu pian ::" + item.path + "^^^^^^^^^" + item.tag + "^^^^^^^" + path + "^^^^^^^^" + item.flag + "^^" + bitmaps.get(item.path));
						bitmaps.get(item.path).recycle();
					}
					bitmaps.remove(item.path);
					itr.remove();
					cacheSize -= item.size;
					break;
				}
			}
		}
		System.gc();
	}
	//是否包含指定后缀名的图片
	public synchronized boolean containsSuffixMatch()
	{
		// 未设置后缀时返回true
		if(excludeSuffix == null || excludeSuffix.equalsIgnoreCase("")){
			return true;
		}
		
		// With a suffix ending in gif, a path counts if it contains the suffix followed by an
		// underscore anywhere, e.g. suffix a.gif matches dir/a.gif_2.png; otherwise the path must
		// end with the suffix.
		Iterator<CacheItem> itr = items.iterator();
		
		while(itr.hasNext()){
			CacheItem item = itr.next();
			if (excludeSuffix.endsWith("gif"))
			{
				if (item.path.contains(excludeSuffix+"_"))
				{
					return true;
				}
			}
			else if (item.path.endsWith(excludeSuffix))
			{
				return true;
			}
		}
		
		// Also reached when the vector is empty.
		return false;
	}
	
	/**
	 * 删除所有缩略图
	 */
	public synchronized void releaseThumbnails()
	{
		// Frees every entry whose tag ends with thumb, keeping only paths that end with
		// excludeSuffix; menu tags are not checked.
		Iterator<CacheItem> itr = items.iterator();
		
		while(itr.hasNext()){
			CacheItem item = itr.next();
			
			if (item.tag.endsWith("thumb") && (this.excludeSuffix.equals("") || !item.path.endsWith(this.excludeSuffix)))
			{
				if (bitmaps.containsKey(item.path))
				{
					if (bitmaps.get(item.path) != null && !bitmaps.get(item.path).isRecycled())
					{
						Log.d(logTag, "qing chu tu pian ::" + item.path + "^^^^^^^^^" + item.tag + "^^^^^^^thumb^^^^^^^^" + item.flag+"^^"+bitmaps.get(item.path));
						bitmaps.get(item.path).recycle();
					}
					bitmaps.remove(item.path);
					itr.remove();
					cacheSize -= item.size;
				}
			}
		}
		System.gc();
	}
	/**
	 *  删除所有缩略图(只留下指定的页面前后两页)
	 * @param page 要保留的页
	 */
	public synchronized void releaseThumbnailsExceptNear(int page)
	{
		// Null tags are skipped, and a thumb survives if its tag starts with page-2 through page+2
		// in decimal. For page 5 that keeps tags starting with 3, 4, 5, 6 or 7; since this is a
		// prefix test, page 3 also keeps a tag such as 31thumb.
		Iterator<CacheItem> itr = items.iterator();
		
		while(itr.hasNext()){
			CacheItem item = itr.next();
			if(item.tag == null){
				continue;
			}
			
			if (item.tag.endsWith("thumb") 
					&& (this.excludeSuffix.equals("") || !item.path.endsWith(this.excludeSuffix))
					&& !item.tag.startsWith(String.valueOf(page))
					&& !item.tag.startsWith(String.valueOf(page+1))
					&& !item.tag.startsWith(String.valueOf(page+2))
					&& !item.tag.startsWith(String.valueOf(page-1))
					&& !item.tag.startsWith(String.valueOf(page-2)))
			{
				if (bitmaps.containsKey(item.path))
				{
					if (bitmaps.get(item.path) != null && !bitmaps.get(item.path).isRecycled())
					{
						Log.d(logTag, "qing chu tu pian ::" + item.path + "^^^^^^^^^" + item.tag + "^^^^^^^thumb^^^^^^^^" + item.flag+"^^"+bitmaps.get(item.path));
						bitmaps.get(item.path).recycle();
					}
					bitmaps.remove(item.path);
					itr.remove();
					cacheSize -= item.size;
				}
			}
		}
		System.gc();
	}
	/**
	 *  删除所有资源(图片和缩略图)以及缩略图要保留指定的页面前后两页
	 * @param page 要保留的页
	 */
	public synchronized void releaseAllExceptNear(int page)
	{
		// Tags are read without a null check, so every item reaching this method needs a tag.
		Iterator<CacheItem> itr = items.iterator();
		
		while(itr.hasNext()){
			CacheItem item = itr.next();
			
			// Every non-thumb entry is freed, apart from a path ending with excludeSuffix. Thumbs use
			// the same near-page rule as releaseThumbnailsExceptNear.
			if(!item.tag.endsWith("thumb") 
					&& (this.excludeSuffix.equals("") || !item.path.endsWith(this.excludeSuffix)))
			{
				if (bitmaps.containsKey(item.path))
				{
					if (bitmaps.get(item.path) != null && !bitmaps.get(item.path).isRecycled())
					{
						Log.d(logTag, "qing chu tu pian ::" + item.path + "^^^^^^^^^" + item.tag + "^^^^^^^thumb^^^^^^^^" + item.flag+"^^"+bitmaps.get(item.path));
						bitmaps.get(item.path).recycle();
					}
					bitmaps.remove(item.path);
					itr.remove();
					cacheSize -= item.size;
				}
			}else if(item.tag.endsWith("thumb") 
					&& (this.excludeSuffix.equals("") || !item.path.endsWith(this.excludeSuffix))
					&& !item.tag.startsWith(String.valueOf(page))
					&& !item.tag.startsWith(String.valueOf(page+1))
					&& !item.tag.startsWith(String.valueOf(page+2))
					&& !item.tag.startsWith(String.valueOf(page-1))
					&& !item.tag.startsWith(String.valueOf(page-2)))
			{
				if (bitmaps.containsKey(item.path))
				{
					if (bitmaps.get(item.path) != null && !bitmaps.get(item.path).isRecycled())
					{
						Log.d(logTag, "qing chu tu pian ::" + item.path + "^^^^^^^^^" + item.tag + "^^^^^^^thumb^^^^^^^^" + item.flag+"^^"+bitmaps.get(item.path));
						bitmaps.get(item.path).recycle();
					}
					bitmaps.remove(item.path);
					itr.remove();
					cacheSize -= item.size;
				}
			}
		}
		System.gc();
	}
	
	//释放标签不以指定后缀结尾的图片信息
	public synchronized void releaseNotTaggedWith(String suffix)
	{
		// For example, suffix thumb keeps thumbnails and frees other entries; null tags count as
		// not ending with the suffix and are freed unless the path is excluded.
		Iterator<CacheItem> itr = items.iterator();
		
		while(itr.hasNext()){
			CacheItem item = itr.next();
			if(item.tag != null && isMenuTag(item.tag)){
				continue;
			}
			
			if ((item.tag == null || !item.tag.endsWith(suffix)) 
					&& (this.excludeSuffix.equals("") || !item.path.endsWith(this.excludeSuffix)))
			{
				if (bitmaps.containsKey(item.path))
				{
					if (bitmaps.get(item.path) != null && !bitmaps.get(item.path).isRecycled())
					{
						bitmaps.get(item.path).recycle();
					}
					bitmaps.remove(item.path);
					itr.remove();
					cacheSize -= item.size;
				}
			}
		}
		System.gc();
	}
	//是否菜单tag标签
	public boolean isMenuTag(String tag){
		// The tag must be non-null; callers here test for null before calling.
		return tag.equalsIgnoreCase(menuTag);
	}
	//设置是否低内存情况
	public void setLowMemory(boolean flag){
		this.lowMemory = flag; 
	}
	//是否低内存
	public boolean isLowMemory(){
		return lowMemory;
	}
	//设置要排除释放掉的资源【排除的资源继续在BitmapMng中】
	public void setExcludeSuffix(String value){
		// Pass "" rather than null to clear it, as the release methods call
		// excludeSuffix.equals("") directly and only containsSuffixMatch checks for null.
		this.excludeSuffix = value;
	}
	// Reader also names this value the current page's suffix.
	public void setCurrentSuffix(String value){
		this.excludeSuffix = value;
	}
	//返回要排除释放掉的资源【排除的资源继续在BitmapMng中】
	public String getExcludeSuffix(){
		return this.excludeSuffix;
	}
}
