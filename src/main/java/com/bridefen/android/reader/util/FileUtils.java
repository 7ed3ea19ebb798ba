/*
 * Helpers for deleting directory trees, reading and writing whole text files, and overwriting the
 * head of files with bytes from the temp directory. deleteRecursively and deleteTree walk a tree
 * depth first, deleting files and recursing into subdirectories before deleting the parent.
 * deleteChildren does the same but keeps the top directory. deleteExceptTemp spares files whose
 * path contains one of two markers. Reads go character by character through the platform default
 * charset, and most errors are printed rather than thrown.
 */
package com.bridefen.android.reader.util;

import com.bridefen.android.reader.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {

	//删除某个文件 夹下的所有文件夹和文件   
    public void deleteRecursively(File delFile) 
    {
            // A null or missing argument does nothing. Children must go first because File.delete
            // fails on a non-empty directory.
            if (delFile != null && delFile.exists()) {
                    // 首先看看dir是否是一个目录   
                    if (delFile.isDirectory()) {
                            // 取出dir下的所有文件和目录到数组中   
                            File[] files = delFile.listFiles();
                            for (int i = 0; i < files.length; i++) {
                                    File file = files[i];                                    
                                    // 逐个递归   
                                    if (file.isFile()) {
                                            file.delete();
                                    } else if (file.isDirectory()) {      
                                            deleteTree(file);
                                    }
                            }
                    } else {
                            delFile.delete();
                    }

                    // Deletes the directory once it is emptied; if any child could not be removed,
                    // this delete fails and the directory stays.
                    delFile.delete();
            }
    }
    
    /**
	 * 拷贝
	 */
	public void copyPagesTo(String toPath) {
		// For each file in the temp directory, its first bytes are written over the start of the
		// same-named file under toPath. The rest of the target keeps its bytes, and its length
		// does not shrink.
		File f = new File(StoragePaths.tempDir);
		if (!f.exists()) {
			System.out.println("bu cun zai");
			return;
		} else {
			File[] files = f.listFiles();
			for (File source : files) {
				System.out.println(source.getName());
				FileInputStream ins = null;
				RandomAccessFile ra = null;
				try {
					File target = new File(toPath + "/" + source.getName());
					// 目标文件不存在时结束整个拷贝
					if (!target.exists()) {
						return;
					}
					ins = new FileInputStream(source);

					// 只覆盖目标文件开头的128字节
					byte bytes[] = new byte[128];
					ins.read(bytes);

					ra = new RandomAccessFile(target, "rw");
					ra.seek(0);
					ra.write(bytes);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Both streams are closed for each file even when that file's copy failed, and
					// errors while closing are ignored.
					if(ra != null){
						try {
							ra.close();
						} catch (Throwable e) {
						}
					}
					if(ins != null){
						try {
							ins.close();
						} catch (Throwable e) {
						}
					}
				}

			}
		}
	}
    
    
    // 删除dir及其下所有文件和目录
    public void deleteTree(File dir) {
                // Same walk as deleteRecursively; both it and deleteChildren call this for each
                // subdirectory.
                if (dir != null && dir.exists()) {
                        // 首先看看dir是否是一个目录   
                        if (dir.isDirectory()) {
                                // 取出dir下的所有文件和目录到数组中   
                                File[] files = dir.listFiles();
                                for (int i = 0; i < files.length; i++) {
                                        File file = files[i];                                    
                                        // 逐个递归   
                                        if (file.isFile()) {
                                                file.delete();
                                        } else if (file.isDirectory()) {      
                                                deleteTree(file);
                                        }
                                }
                        } else {
                                dir.delete();
                        }

                        dir.delete();
                }
    }

	/**
	 * 删除目录下的所有文件和子目录，保留目录本身
	 */
	public void deleteChildren(File dir) 
	{
		// Only an existing directory is emptied; plain files and missing paths are ignored.
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				deleteTree(file);
			}
		}
	}
	
	public String readFile(File f)
	{
		//read file content
	    java.io.Reader r = null;
	    String res = "";
	
	    try {
	        r = new java.io.InputStreamReader(new java.io.FileInputStream(f));
	        int c = 0;
	        while ((c = r.read()) != -1) {
	            // On a read error, the characters read before it are still returned.
	            res += (char) c;
	        }
	        r.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (r != null)
				try {
					r.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    }
	    return res; 
	}
	
	public String readPrefix(File f, int prefixLen)
	{
		//read file content
		int i = 0;
	    java.io.Reader r = null;
	    String res = "";
	
	    try {
	        r = new java.io.InputStreamReader(new java.io.FileInputStream(f));
	        int c = 0;
	        // The check comes after appending, so prefixLen + 1 characters are returned. With
	        // prefixLen 2, the characters at i 0, 1 and 2 are kept and the loop stops when i
	        // equals 2. A shorter file is returned whole.
	        while ((c = r.read()) != -1) {
	            res += (char) c;
	            if (i == prefixLen)
	            	break;
	            i++;
	        }
	        r.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (r != null)
				try {
					r.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    }
	    return res; 
	}
    
    public void writeFile(String content, File file)
    {
        java.io.BufferedWriter bw = null;
        try {
            // FileWriter creates or truncates the file and uses the default charset; any failure
            // is dropped without a trace.
            bw = new java.io.BufferedWriter( new java.io.FileWriter(file) ); 
            bw.write(content, 0, content.length());
            bw.close();
        } catch (Exception e) {
        }        
    }
    
    public static void deleteExceptTemp(File dir) {
        if (dir == null || !dir.exists()) {
                return;
        }
        if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                // Children are handled first. The directory delete that follows only succeeds if
                // every child was removed, so a directory holding a kept file survives.
                if (files != null && files.length != 0) {
                        for (int i = 0; i < files.length; i++) {
                                File file = files[i];
                                deleteExceptTemp(file);
                        }
                        dir.delete();
                } else {
                        dir.delete();
                }
        } else {
                // A file is kept when its absolute path contains "dmm.tmp" or ".dmm" anywhere,
                // including in a parent directory's name.
                if(!(dir.getAbsolutePath().contains("dmm.tmp")||dir.getAbsolutePath().contains(".dmm"))){
                        dir.delete();
                }                        
        }                        

    }           
}
