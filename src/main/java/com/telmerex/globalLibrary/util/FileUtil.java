/*
 * Static helpers for local files: checking existence or a non-empty regular file, writing a string
 * as UTF-8 after creating parent directories, and deleting a file or directory tree depth first.
 */
package com.telmerex.globalLibrary.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean fileAvaliable(String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// Directories and zero-length files both count as not available.
		return file.isFile() && file.length() > 0;
	}

	public static void createFile(String path, String text) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// A bare file name has no parent, so no directories are made for it.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void deleteFile(String path) {
		if (path != null) {
			delete(new File(path));
		}
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion; children are deleted
		// first because a directory must be empty before delete succeeds.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
