package com.fenberen.mengwen.util;

import java.io.File;

public class FileUtils {

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}
}
