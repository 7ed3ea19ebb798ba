/*
 * Writes each entry of a zip stream below destDir, creating directories as it goes, and closes the
 * input even when extraction fails.
 */
package com.bridefen.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压 zip 包（书包 .dmm）到目录
 */
public class ZipUtil {

	public void extractZip(File zip, File destDir) throws Exception {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			byte[] buf = new byte[8192];
			for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
				File f = new File(destDir, e.getName());
				// Compares canonical paths, so an entry such as "../x" that resolves outside
				// destDir throws and stops extraction; files written before that point stay on
				// disk.
				String base = destDir.getCanonicalPath();
				String target = f.getCanonicalPath();
				if (!target.equals(base) && !target.startsWith(base + File.separator)) {
					throw new IOException("Entry outside target directory: " + e.getName());
				}
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Creates the parent directories because an entry may arrive without a directory
				// entry before it.
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					// Reads only the current entry's data.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
