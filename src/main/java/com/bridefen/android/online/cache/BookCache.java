package com.bridefen.android.online.cache;

import com.bridefen.android.online.models.HiddenContentFilter;
import com.bridefen.android.online.models.OnlineKey;
import com.bridefen.android.reader.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache of the objects saved for a book (its key, its opf, its reading manifest, the states
 * of its layouts): each is serialized to dir + book id + "/.cache/" + name, inside the book's
 * folder. The key and deleteBook find the folder through putDir, else in the shelf.
 */
public class BookCache {

	private static final String CACHE = "/.cache/";

	/**
	 * Only in memory: a book with no putDir since the process started resolves to the shelf
	 * folder.
	 */
	private static Map<Integer, String> dirs = new HashMap<Integer, String>();

	public static synchronized void save(String dir, int id, String name, Object value) {
		// dir must end with a separator, e.g. dir "/s/", id 7, name "key" gives /s/7/.cache/key.
		File file = new File(dir + id + CACHE + name);
		file.getParentFile().mkdirs();
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(value);
			out.close();
		} catch (Exception e) {
			// A failed write is only logged.
			e.printStackTrace();
		}
	}

	/** the saved object, or null when none was saved or it cannot be read */
	public static synchronized Object load(String dir, int id, String name) {
		File file = new File(dir + id + CACHE + name);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object get(String dir, int id, String name) {
		return load(dir, id, name);
	}

	public static void ensureDir(String dir, String name) {
		new File(dir).mkdirs();
	}

	/** the book's opf (a HiddenContentFilter) */
	public static Object load(int id, String dir) {
		return load(dir, id, "opf");
	}

	public static Object getOpf(int id, String dir) {
		return load(id, dir);
	}

	public static HiddenContentFilter getHiddenFilter(int id, String dir) {
		// Throws ClassCastException if the opf file holds another type.
		return (HiddenContentFilter) load(id, dir);
	}

	public static void putOpf(HiddenContentFilter opf, int id, String dir) {
		save(dir, id, "opf", opf);
	}

	/** the folder the book's folder is in */
	public static void putDir(String dir, int id) {
		dirs.put(id, dir);
	}

	private static String dirOf(int id) {
		String dir = dirs.get(id);
		return dir != null ? dir : StoragePaths.shelfDir;
	}

	public static void putKey(OnlineKey key, int id) {
		save(dirOf(id), id, "key", key);
	}

	public static OnlineKey getOnlineKey(int id) {
		return (OnlineKey) load(dirOf(id), id, "key");
	}

	public static Object get(int id) {
		return getOnlineKey(id);
	}

	public static void remove(int id) {
		// Only the key is deleted; the book's other cached objects stay.
		new File(dirOf(id) + id + CACHE + "key").delete();
	}

	/** deletes every object saved for the book */
	public static void deleteBook(int id) {
		// Deletes the files only; the .cache folder itself is left in place.
		File[] files = new File(dirOf(id) + id + CACHE).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
