/*
 * Static helpers for Android file work: checking and sizing external storage, reading and writing
 * text, bytes and bitmaps, taking paths apart, formatting byte counts, and copying, moving and
 * deleting trees. Most methods catch their exceptions, print them and return a fallback such as
 * "", false, null or 0. Only readAllBytes and the copy and move methods pass IOException on.
 * Several external-storage helpers join a base path and a name by plain concatenation, so the name
 * must carry its own leading separator. Recursive copy and delete walk directories depth first
 * through listFiles.
 */
package com.bridefen.android.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileUtils {
	/**
	 * 检查外部存储是否可用
	 * 
	 * @return true：可用，false：不可用
	 */
	public static boolean isExternalStorageMounted() {
		// MEDIA_MOUNTED's value is "mounted"; read-only media report a different state and count
		// as unavailable.
		String externalStorageState = android.os.Environment
				.getExternalStorageState();
		return externalStorageState.equals("mounted");
	}

	/**
	 * 将内容写入内部存储文件
	 * 
	 * @param context 上下文
	 * @param fileName 文件名
	 * @param content 文件内容
	 */
	public static void writeInternalFile(Context context, String fileName,
			String content) {

		// A null content still creates or truncates the file, leaving it empty.
		if (content == null) {
			content = "";
		}
		try {
			// MODE_PRIVATE replaces any existing file, getBytes uses the platform default charset,
			// and any failure is only printed.
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fos.write(content.getBytes());

			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取文本文件内容
	 * 
	 * @param context
	 *            上下文环境
	 * @param path
	 *            文件路径
	 * @return 文件内容
	 */
	public static String readTextFile(Context context, String path) {
		// Returns "" when the file cannot be opened; if reading fails midway the helper yields
		// null, which is returned as is.
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(path));
			return readStreamToString(fis);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Throwable t) {
			}
		}
	}

	private static String readStreamToString(FileInputStream fis) {
		String result = null;
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			// Copies in 512-byte chunks into memory; toString decodes with the platform default
			// charset.
			byte[] buf = new byte[512];
			int len = 0;
			while ((len = fis.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			result = bos.toString();
		} catch (IOException e) {
			Log.i("FileTest", e.getMessage());
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Throwable t) {
				}
			}
		}
		return result;
	}

	/**
	 * 获得文件，如果目录不存在，则创建目录
	 * 
	 * @param dir
	 *            目录路径
	 * @param fileName
	 *            文件名
	 * @return 文件
	 */
	public static File getFileInDir(String dir, String fileName) {
		// Creates missing directories for dir but not the file itself; the File is returned
		// whether or not mkdirs succeeded.
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dir, fileName);
		return file;
	}

	/**
	 * 
	 * @param b
	 *            将二进制流写进文件
	 * @param dirName
	 *            目录名
	 * @param fileName
	 *            文件名
	 */
	public static boolean writeBytesToFile(byte[] b, String dirName,
			String fileName) {
		// When storage is mounted the file goes to dirName/fileName; otherwise path stays empty
		// and fileName alone is used as the path. Returns true only after the whole array is
		// written.
		boolean isExternalStorageMounted = Environment
				.getExternalStorageState().equals("mounted");
		String path = "";
		if (isExternalStorageMounted) {
			path = dirName + File.separator;
		}
		File destDir = new File(path);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}

		File file = new File(path + fileName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(b);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("resource")
	public static void saveBitmapAsPng(Bitmap bitmap, String dirName,
			String fileName) {
		// dirName is joined to fileName without a separator, so it must end with one, e.g.
		// "/sdcard/pics/" + "a.png".
		File destDir = new File(dirName);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		File file = new File(dirName + fileName);
		// Any old file is removed and recreated so the PNG starts from empty; PNG is lossless, so
		// the quality value 100 is ignored.
		if (file.exists()) {
			file.delete();
		}
		// 创建文件
		try {
			file.createNewFile();
		} catch (IOException e) {
		}

		FileOutputStream out = null;

		try {
			// If opening fails, out stays null and compress, flush and close are all skipped.
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (out != null) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		try {
			if (out != null) {
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String saveBitmapAsJpeg(Bitmap bitmap, String dirPath,
			String fileName) {
		BufferedOutputStream bos = null;
		File file = null;
		try {
			// mkdir creates only the last level, so dirPath's parent must already exist; dirPath
			// also needs a trailing separator.
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) // 如果不存在
			{
				dirFile.mkdir(); // 创建文件夹
			}
			file = new File(dirPath + fileName);
			bos = new BufferedOutputStream(new FileOutputStream(file));
			
			// Quality 80 of 100. Errors are only printed, so the path is returned even if nothing
			// was written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);

			bos.flush();

			bos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getPath();
	}

	/**
	 * 获取文件名（含扩展名）
	 */
	public static String getFileName(String fullPath) {
		if (StringUtil.isBlank(fullPath)) {
			return "";
		}

		// With no separator lastIndexOf gives -1, so the whole string is returned; "/a/b.txt"
		// gives "b.txt".
		return fullPath.substring(fullPath.lastIndexOf(File.separator) + 1);
	}

	public static String getFileNameWithoutExtension(String fullPath) {
		if (StringUtil.isBlank(fullPath)) {
			return "";
		}

		int dotPosition = fullPath.lastIndexOf('.');
		int slashPosition = fullPath.lastIndexOf(File.separator);

		String fileName;
		// A dot at or before the last separator belongs to a directory name or is absent (both
		// -1): "/a.d/file" gives "file", while "/x/b.tar.gz" drops only ".gz" to give "b.tar".
		if (dotPosition <= slashPosition) {
			fileName = fullPath.substring(slashPosition + 1);
		} else {
			fileName = fullPath.substring(slashPosition + 1, dotPosition);
		}

		return fileName;
	}

	public static String getFileExtension(String fullPath) {
		if (StringUtil.isBlank(fullPath)) {
			return "";
		}

		// Takes the text after the last dot, so "b.tar.gz" gives "gz"; with no dot the whole path
		// comes back.
		return fullPath.substring(fullPath.lastIndexOf('.') + 1);
	}

	/**
	 * 获取文件大小，文件不存在时返回0
	 */
	public static long getFileSize(String filePath) {
		File file = new File(filePath);
		// A missing path reports 0, the same as an empty file.
		if (file != null && file.exists()) {
			return file.length();
		}
		return 0;
	}

	public static String formatFileSize(long fileSize) {
		// Zero or negative sizes give "". Returns a bare number with up to two decimals, in KB
		// below 1 MB and in MB above it: 1536 bytes gives "1.5", and 3145728 gives "3".
		if (fileSize <= 0) {
			return "";
		}
		java.text.DecimalFormat df = new java.text.DecimalFormat("##.##");
		float temp = (float) fileSize / 1024;
		if (temp >= 1024) {
			return df.format(temp / 1024) + "";
		} else {
			return df.format(temp) + "";
		}
	}

	public static String formatFileSizeFixed(long fileSize) {
		// Scales by 1024 into bytes, KB, MB or GB and always prints two decimals with no unit: 512
		// gives "512.00" and 1536 gives "1.50". Values under 1, such as 0, print as ".00" because
		// the pattern's integer digit is optional.
		java.text.DecimalFormat df = new java.text.DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileSize < 1024L) {
			fileSizeString = df.format((double) fileSize) + "";
		} else if (fileSize < 1048576L) {
			fileSizeString = df.format((double) fileSize / 1024) + "";
		} else if (fileSize < 1073741824L) {
			fileSizeString = df.format((double) fileSize / 1048576) + "";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "";
		}
		return fileSizeString;
	}

	// 递归
	public static long getDirectorySize(File file) {
		long size = 0;
		// Each directory adds its own length() plus its contents; a null or non-directory input
		// gives 0.
		if (file != null && file.isDirectory()) {
			File flist[] = file.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isFile()) {
					size = size + flist[i].length();
				} else if (flist[i].isDirectory()) {
					size = size + flist[i].length()
							+ getDirectorySize(flist[i]);
				}
			}
		}
		return size;
	}

	public long getFileCount(File f) {
		// Starts from the number of direct entries, then replaces each subdirectory's 1 with the
		// count beneath it: 2 files and a subdirectory holding 3 files give 3 + 3 - 1 = 5.
		long size = 0;
		File flist[] = f.listFiles();
		size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileCount(flist[i]);
				size--;
			}
		}
		return size;

	}
	
	/**
	 * file get all bytes
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAllBytes(InputStream in) throws IOException {
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		int i;
		// Reads one byte per call until end of stream; the caller keeps ownership of in and must
		// close it.
		while ((i = in.read()) != -1) { // 写入到内存缓存流中
			bs.write(i);
		}
		byte[] temp = bs.toByteArray();
		bs.close();

		return temp; // 将内存流转为byte[]后返回
	}
	public static boolean existsOnExternal(String fileName) {
		// fileName is appended directly to the external storage path, so it should begin with a
		// separator.
		if (fileName.equals("")) {
			return false;
		}
		File sdCardDir = Environment.getExternalStorageDirectory();
		File exFile = new File(sdCardDir.toString() + fileName);
		return exFile.exists();
	}

	public static boolean createExternalDir(String dirName) {
		if (dirName.equals("")) {
			return false;
		}
		File sdCardDir = Environment.getExternalStorageDirectory();

		File newFolder = new File(sdCardDir.toString() + dirName);
		// Creates only one level; returns true for any non-empty name, whatever mkdir reports.
		newFolder.mkdir();
		return true;
	}
	


	public static boolean deleteDirectory(String path) {
		SecurityManager checker = new SecurityManager();
		
		if (path.equals("")) {
			return false;
		}
		
		File dirFile = new File(path);
		checker.checkDelete(dirFile.toString());
		
		// Deletes only direct entries, and File.delete does nothing on a non-empty subdirectory,
		// so nested trees need deleteRecursive. Returns true once the deletes have been attempted,
		// and false for an empty path or a non-directory.
		if (dirFile.isDirectory()) {
			String[] listfile = dirFile.list();
			
			try {
				for (int i = 0; i < listfile.length; i++) {
					File deletedFile = new File(dirFile.toString() + "/"
							+ listfile[i].toString());
					deletedFile.delete();
				}
				dirFile.delete();

				Log.i("DirectoryManager deleteDirectory", path);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	
	public static boolean deleteExternalFile(String dirName) {
		SecurityManager checker = new SecurityManager();

		if (dirName.equals("")) {
			return false;
		}
		File sdCardDir = Environment.getExternalStorageDirectory();

		File filedel = new File(sdCardDir.toString() + dirName);

		checker.checkDelete(filedel.toString());

		// Only regular files are deleted; directories and missing paths give false.
		if ((filedel).isFile()) {

			try {
				Log.i("DirectoryManager deleteFile", dirName);
				filedel.delete();
				return true;
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	
	
	 /**
	  *  コピーファイル
	  * @param src
	  * @param targetDir
	  * @param targetFile
	  * @throws IOException
	  */
	public static void copyToDirWithName(File src, File targetDir,
				String targetFile) throws IOException {
					// A file is copied to targetDir/targetFile. A directory is recreated under
					// targetDir by its own name and each child is copied into it, with every file
					// child written under the name targetFile.
					if (src.exists()) {
						if (!targetDir.exists()) {
							targetDir.mkdirs();
						}
			
						if (src.isFile()) {
							File target = new File(targetDir.getPath()
									+ File.separator + targetFile);
			
							InputStream inputStream = new FileInputStream(src);
							FileOutputStream outputStream = new FileOutputStream(target);
			
							// 512 KB copy buffer.
							int BUFFER_SIZE = 512 * 1024;
							byte b[] = new byte[BUFFER_SIZE];
							int length;
			
							while ((length = inputStream.read(b)) != -1) {
								outputStream.write(b, 0, length);
							}
			
							// 关闭流
							inputStream.close();
							outputStream.flush();
							outputStream.close();
							return;
						}
			
						String dirPath = targetDir.getPath() + File.separator
								+ src.getName();
						new File(dirPath).mkdirs();
			
						for (File file : src.listFiles()) {
							copyToDirWithName(file, new File(dirPath), targetFile);
						}
					}
				}
	
	public static void copyRecursive(File src, File targetDir)
			throws IOException {
		if (src.exists()) {
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}

			// Files keep their names, and a directory src becomes targetDir/<src name> with its
			// tree copied beneath, so copying /a/d into /b yields /b/d/...
			if (src.isFile()) {
				File target = new File(targetDir.getPath() + File.separator
						+ src.getName());

				InputStream inputStream = new FileInputStream(src);
				FileOutputStream outputStream = new FileOutputStream(target);

				int BUFFER_SIZE = 512 * 1024;
				byte b[] = new byte[BUFFER_SIZE];
				int length;

				while ((length = inputStream.read(b)) != -1) {
					outputStream.write(b, 0, length);
				}

				// 关闭流
				inputStream.close();
				outputStream.flush();
				outputStream.close();
				return;
			}

			String dirPath = targetDir.getPath() + File.separator
					+ src.getName();
			new File(dirPath).mkdirs();

			for (File file : src.listFiles()) {
				copyRecursive(file, new File(dirPath));
			}
		}
	}

	public static void moveFile(File src, File targetDir) throws IOException {
		// The copy must finish first: if it throws, deleteRecursive is never reached and the
		// source is kept.
		copyRecursive(src, targetDir);
		deleteRecursive(src);
	}

	public static void deleteRecursive(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
				return;
			}

			// Children are deleted before the directory itself, because File.delete only removes
			// empty directories.
			File[] fileList = file.listFiles();
			for (File f : fileList) {
				deleteRecursive(f);
			}

			file.delete();
		}
	}
	
	
	public static void renameFile(File src, File dest) {
		// The result of renameTo is not returned to the caller.
		src.renameTo(dest);
	}
	
	/**
	 * 格式化显示单位
	 * @param size
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String formatSizeWithUnit(long size) {
		
		// Binary units: the branch taken is the largest of GB, MB or KB that size reaches, and
		// bytes otherwise.
		long KB = 1024;
		long MB = KB * 1024;
		long GB = MB * 1024;
		
		float temp = 0;
		
		// gb
		if(size >= GB){
			temp = (float)size / (float)GB;
		return String.format("", temp);
		}// mb
		else if (size >= MB) {
			temp = (float)size / (float)MB;
			if (temp>100) {
				return String.format("", temp);
			} else {
				return String.format("", temp);
			}
		} // kb
		else if (size >= KB) {
			temp = (float)size / (float)KB;
			if (temp>100) {
				return String.format("", temp);
			} else {
				return String.format("", temp);
			}
		} // b
		else  {
			return String.format("", size);
		}
	}
	
	// 外部存储剩余空间（KB），未挂载时返回-1
	@SuppressWarnings("deprecation")
	public static long getExternalAvailableKb() {
		// Available bytes divided by 1024, so 1000 free blocks of 4096 bytes give 4000. Returns -1
		// when storage is not mounted, and 0 if StatFs fails.
		long size = 0;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED))
		{
			try {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				
				size = (availableBlocks * blockSize / 1024);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			size = -1;
		}
		return size;
	}
	
	
	/**
     * 获得sd卡总大小、可用大小及已用百分比
     * @return
     */
    public static String getStorageInfo() {
    	String result = "";
        String state = Environment.getExternalStorageState();       
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Doubles keep the block products from overflowing int arithmetic. Total and free
            // sizes are given in GB, and the used share is 100 minus the rounded free percentage,
            // so 250 free blocks of 1000 give 75.
            double blockSize = sf.getBlockSize(); 
            double allBlocks = sf.getBlockCount(); 
            double availableBlocks = sf.getAvailableBlocks(); 
            DecimalFormat df = new DecimalFormat(".##");
            result = "" + df.format(allBlocks*blockSize/1024/1024/1024) + ""
            		+ df.format(availableBlocks*blockSize/1024/1024/1024) + ""
            		+ (int)(100-Math.round(availableBlocks*blockSize/(allBlocks*blockSize)*100))
            		;
        }
        return result;
    }
	
	
}
