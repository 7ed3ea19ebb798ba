/*
 * Static helpers that copy, move and delete files and directory trees. copy checks its arguments
 * and then branches on whether the source and target are files or directories. It writes bytes
 * through copyFileContents and recurses into directories. A same-named entry in a target directory
 * is found with findSameNameFile, which ignores case when os.name contains "windows". move deletes
 * the source only after copy returns true, and delete removes trees depth first.
 */
package com.bridefen.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制、移动、删除工具类
 * 
 */
public class FileUtils {

	/**
	 * Chunk size in bytes for each read and write in copyFileContents.
	 */
	private static final int BUFFER_SIZE = 1024;

	/**
	 * 复制文件
	 * 
	 * @param source
	 * @param target
	 * @param overwrite
	 *            是否覆盖
	 * @return
	 * @throws IOException
	 */
	public static boolean copy(File source, File target, boolean overwrite)
			throws IOException {
		// Stays false when a copy is skipped, e.g. an existing target file with overwrite false,
		// or a failed delete.
		boolean result = false;

		if (source == null) {
			throw new IOException("Parameter[source] is null!");
		}
		if (target == null) {
			throw new IOException("Parameter[target] is null!");
		}
		if (!source.exists()) {
			throw new IOException("Parameter[source] did not exist!");
		}

		// 如果源是文件
		if (source.isFile()) {
			if (!target.exists()) {

				// A new target file needs an existing parent directory; a bare name with no parent
				// path also throws.
				if (target.getParentFile() != null
						&& target.getParentFile().exists()) {
					copyFileContents(source, target);
					result = true;
				} else {
					throw new IOException(
							"Parent directory of the parameter[target] did not exist!");
				}
			} else {

				// 如果目标是文件
				if (target.isFile()) {
					// 覆盖时要先删除目标文件再复制
					if (overwrite) {
						// The existing target is deleted before writing; if that delete fails, the
						// method returns false and copies nothing.
						if (delete(target)) {
							copyFileContents(source, target);
							result = true;
						}
					}
				}
				// 如果目标是目录，复制到该目录下且名字不变
				else if (target.isDirectory()) {
					// Copying into a directory keeps the source name, e.g. copying a.txt into dir
					// writes dir/a.txt.
					File sameFile = findSameNameFile(source, target
							.listFiles());
					if (sameFile == null) {
						copyFileContents(source, new File(target, source
								.getName()));
						result = true;
					} else {
						if (sameFile.isFile()) {
							if (overwrite) {
								if (delete(sameFile)) {
									copyFileContents(source, sameFile);
									result = true;
								}
							}
						} else if (sameFile.isDirectory()) {
							throw new IOException(
									"Parameter[target] included a same name directory as parameter[source]!");
						}
					}
				}

			}
		}
		// 如果源是目录
		else if (source.isDirectory()) {
			// A directory source needs an existing target directory; the copy is placed under it
			// with the source's name.
			if (!target.exists()) {
				throw new IOException("Parameter[target] did not exist!");
			}
			// 如果目标是文件则抛异常
			else if (target.isFile()) {
				throw new IOException("Directory can't copy to a file!");
			}
			// 如果目标是目录
			else if (target.isDirectory()) {
				File sameFile = findSameNameFile(source, target
						.listFiles());
				if (sameFile == null) {
					File newDir = new File(target, source.getName());
					// If mkdir fails, result stays false and nothing is copied.
					if (newDir.mkdir()) {
						File[] srcFiles = source.listFiles();
						for (int i = 0; i < srcFiles.length; i++) {
							// Stops at the first child for which copy returns false, returning
							// false and leaving the children already copied in place.
							if (!copy(srcFiles[i], newDir, overwrite)) {
								return result;
							}
						}
						result = true;
					}
				} else {
					if (sameFile.isFile()) {
						throw new IOException(
								"Parameter[target] included a same name file as parameter[source]!");
					}
					// 递归调用
					else if (sameFile.isDirectory()) {
						// Merges into the existing same-named directory; files already there are
						// replaced only when overwrite is true.
						File[] srcFiles = source.listFiles();
						for (int i = 0; i < srcFiles.length; i++) {
							if (!copy(srcFiles[i], sameFile, overwrite)) {
								return result;
							}
						}
						result = true;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 移动文件
	 * 
	 * @param source
	 * @param target
	 * @param overwrite
	 *            是否覆盖
	 * @return
	 * @throws IOException
	 */
	public static boolean move(File source, File target, boolean overwrite)
			throws IOException {
		// Returns delete's result, so a completed copy followed by a failed delete still returns
		// false.
		if (copy(source, target, overwrite)) {
			return delete(source);
		}
		return false;
	}

	public static boolean delete(File file) {
		boolean result = false;

		// A null or missing file returns false.
		if (file == null || !file.exists()) {
			return result;
		}
		if (file.isFile()) {
			if (file.delete()) {
				result = true;
			}
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Child results are ignored; the directory's own delete then fails if any child
				// remains.
				delete(files[i]);
			}
			return file.delete();
		}
		return result;
	}

	/**
	 * 复制文件内容
	 * 
	 * @param from
	 * @param to
	 * @throws IOException
	 */
	private static void copyFileContents(File from, File to) throws IOException {
		if (from == null) {
			throw new IOException("Parameter[from] is null!");
		}
		if (to == null) {
			throw new IOException("Parameter[to] is null!");
		}
		if (!from.exists()) {
			throw new IOException("Parameter[from] did not exist!");
		}
		if (!from.isFile()) {
			throw new IOException("Parameter[from] is not a file!");
		}

		InputStream instream = new BufferedInputStream(new FileInputStream(from));
		OutputStream outstream = new BufferedOutputStream(
				new FileOutputStream(to));
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = -1;
			while ((len = instream.read(buffer, 0, BUFFER_SIZE)) != -1) {
				outstream.write(buffer, 0, len);
			}
		} finally {
			try {
				// The nested finally closes the input even if closing the output throws; closing
				// the buffered output also flushes it.
				outstream.close();
			} finally {
				instream.close();
			}
		}
	}

	/**
	 * 找到同名的file
	 * 
	 * @param file
	 * @param files
	 * @return
	 */
	private static File findSameNameFile(File file, File[] files) {
		if (file == null || files == null) {
			return null;
		}
		for (int i = 0; i < files.length; i++) {

			// 解决在Windows下文件名不区分大小写
			if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
				if (files[i].getName().equalsIgnoreCase(file.getName())) {
					return files[i];
				}
			} else {
				if (files[i].getName().equals(file.getName())) {
					return files[i];
				}
			}

		}
		return null;
	}

	/**
	 * 删除该目录下含有prefix前缀的文件
	 * 
	 * @param dir
	 * @param prefix
	 *            备注:如果为"",则删除全部
	 */
	public static void deleteWithPrefix(File dir, String prefix) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		// An empty prefix matches every name, so all entries are deleted; a null prefix throws
		// NullPointerException.
		for (File file : dir.listFiles()) {
			if (file.getName().startsWith(prefix)) {
				delete(file);
			}
		}
	}

}
