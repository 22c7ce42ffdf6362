package com.telmerex.imusic.utils;

import android.content.Context;
import android.os.Build;

import com.telmerex.net.NetConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUtil {

	/**
	 * The lines of /proc/meminfo, each value in kB as a Long (e.g. "MemTotal").
	 */
	public static Map<String, Object> getMemoryInfo(Context context) {
		Map<String, Object> info = new HashMap<String, Object>();
		for (String line : readLines("/proc/meminfo")) {
			String[] parts = line.split(":");
			if (parts.length == 2) {
				try {
					info.put(parts[0].trim(), Long.valueOf(parts[1].replace("kB", "").trim()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return info;
	}

	/**
	 * The processor's name from /proc/cpuinfo, or the ABI when it has none.
	 */
	public static String getCPU() {
		for (String line : readLines("/proc/cpuinfo")) {
			if (line.startsWith("Hardware") || line.startsWith("Processor") || line.startsWith("model name")) {
				return line.substring(line.indexOf(':') + 1).trim();
			}
		}
		return Build.CPU_ABI;
	}

	public static String getIMEI(Context context) {
		return NetConfig.getIMEI(context);
	}

	/**
	 * The lines read before the end or an error.
	 */
	private static List<String> readLines(String path) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lines;
	}
}
