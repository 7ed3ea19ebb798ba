package com.bridefen.android.crypto;

import android.content.Context;

import com.bridefen.android.reader.layout.LayoutConfig;
import com.bridefen.android.reader.storage.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * The files of a book in load mode 1 (one with encryption.xml): each is encrypted with the book
 * key by the cipher of SecretUtil. Source type 0 reads them from the assets, 1 from the file
 * system. A file that cannot be opened gives null (or no copy).
 */
public class AssetStore {

	/** the decrypted content of the book file at path */
	public static InputStream openStream(Context context, int sourceType, String key, String path) {
		try {
			InputStream in = sourceType == 0 ? context.getAssets().open(path) : new FileInputStream(path);
			Cipher cipher = Cipher.getInstance("AES");
			// The key goes through SecretUtil.padKey and must give the same bytes as the cipher
			// the files were written with.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SecretUtil.padKey(key).getBytes(), "AES"));
			// Decryption happens as the caller reads, and the caller owns and closes the stream.
			return new CipherInputStream(in, cipher);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] readBytes(Context context, int sourceType, String key, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Null when the file cannot be opened or the copy fails; a partial read is dropped.
		return copy(openStream(context, sourceType, key, path), out) ? out.toByteArray() : null;
	}

	/** the book file at path: decrypted in load mode 1, else as stored; null when it cannot be opened */
	public static InputStream openBookFile(Context context, LayoutConfig config, String path) {
		if (config.getLoadMode() == 1) {
			return openStream(context, config.getSourceType(), config.getCacheDir(), path);
		}
		try {
			return config.getSourceType() == 0 ? context.getAssets().open(path) : new FileInputStream(path);
		} catch (IOException e) {
			return null;
		}
	}

	/** the content of the book file at path (see openBookFile) */
	public static byte[] readBookFile(Context context, LayoutConfig config, String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return copy(openBookFile(context, config, path), out) ? out.toByteArray() : null;
	}

	/** writes the decrypted file to dest */
	public static void extractToFile(Context context, int sourceType, String key, String src, String dest) {
		InputStream in = openStream(context, sourceType, key, src);
		if (in != null) {
			try {
				// Parent folders are created first, so dest may be in a folder that does not exist
				// yet.
				new File(dest).getParentFile().mkdirs();
				// copy closes both streams once the copy is done.
				copy(in, new FileOutputStream(dest));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void copyAsset(Context context, int sourceType, String key, String src, String dest) {
		extractToFile(context, sourceType, key, src, dest);
	}

	public static void copyFile(Context context, int sourceType, String key, String src, String dest) {
		extractToFile(context, sourceType, key, src, dest);
	}

	public static void download(Context context, int sourceType, String key, String src, String dest) {
		extractToFile(context, sourceType, key, src, dest);
	}

	/** the path of a decrypted copy of the file, in the temp folder */
	public static String resolvePath(Context context, int sourceType, String key, String path) {
		// Copies go flat into the temp folder by file name, so two sources with the same name
		// overwrite each other.
		String dest = StoragePaths.tempDir + new File(path).getName();
		extractToFile(context, sourceType, key, path, dest);
		return dest;
	}

	/** copies in to out and closes both; false when in is null or the copy fails */
	private static boolean copy(InputStream in, OutputStream out) {
		if (in == null) {
			return false;
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			// Stops at end of stream, where read returns -1.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
