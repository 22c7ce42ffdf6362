package com.telmerex.imusic.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeviceUtil {

	/**
	 * The lines of /proc/meminfo, each value in kB as a Long (e.g. "MemTotal").
	 */
	public static Map<String, Object> getMemoryInfo(Context context) {
		Map<String, Object> info = new HashMap<String, Object>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split(":");
				if (parts.length == 2) {
					try {
						info.put(parts[0].trim(), Long.valueOf(parts[1].replace("kB", "").trim()));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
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
		return info;
	}

	/**
	 * The processor's name from /proc/cpuinfo, or the ABI when it has none.
	 */
	public static String getCPU() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") || line.startsWith("Processor") || line.startsWith("model name")) {
					return line.substring(line.indexOf(':') + 1).trim();
				}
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
		return Build.CPU_ABI;
	}

	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}
}
