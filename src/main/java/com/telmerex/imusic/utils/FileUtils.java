package com.telmerex.imusic.utils;

import android.content.Context;
import android.os.Environment;

import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.imusic.model.PlayModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	private static final String APP_DIR = "/mengwen";

	/**
	 * The external storage when it is mounted, then the app's own storage; never empty.
	 */
	public static List<String> getStoragePathList(Context context) {
		List<String> paths = new ArrayList<String>();
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			paths.add(Environment.getExternalStorageDirectory().getPath());
		}
		paths.add(context.getFilesDir().getPath());
		return paths;
	}

	private static String getAppPath(Context context, String sub) {
		String path = getStoragePathList(context).get(0) + APP_DIR + sub;
		new File(path).mkdirs();
		return path;
	}

	public static String getMusicDownloadPath(Context context) {
		return getAppPath(context, "/download");
	}

	public static String getMusicCachePath(Context context) {
		return getAppPath(context, "/cache/music");
	}

	public static String getImageCachePath(Context context) {
		return getAppPath(context, "/cache/image");
	}

	/**
	 * The cache file of a played song: the MD5 of name, singer and id, with ".imusic".
	 */
	public static String getMusicCachePath(PlayModel playModel, String cachePath) {
		return cachePath + "/" + MD5Util.getMD5String(playModel.musicName + playModel.songerName + playModel.resID) + ".imusic";
	}

	/**
	 * "name-singer" in the download folder, the base of a song's lyric and pictures.
	 */
	public static String getMusicDownloadPathDetailNoSuffix(Context context, PlayModel playModel) {
		return getMusicDownloadPath(context) + "/" + playModel.musicName + "-" + playModel.songerName;
	}

	public static File createDir(String path) {
		File dir = new File(path);
		dir.mkdirs();
		return dir;
	}

	public static File createFile(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean isSDFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * Writes the stream to dir/fileName; null when writing fails.
	 */
	public static File writeFromInput(String dir, String fileName, InputStream input) {
		File file = createFile(dir + fileName);
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Bytes in a file, or in all files under a folder.
	 */
	public static long getFileSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	public static String getFileSizeString(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * Deletes a folder with everything in it.
	 */
	public static void deleteDirectory(String path) {
		delAllFile(path);
		new File(path).delete();
	}

	/**
	 * Deletes everything inside a folder and keeps the folder.
	 */
	public static void delAllFile(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child.getPath());
				} else {
					child.delete();
				}
			}
		}
	}
}
