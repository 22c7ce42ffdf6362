/*
 * Turns LRC text into parallel, time-sorted lists of start times in milliseconds and line texts.
 * parser gives each run of time tags the text that follows it, then sorts; lookups add the offset
 * to playback time, binary-search the times, and subtract it again for begin and end times.
 */
package com.fenberen.mengwen.view.lrc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRC歌词解析：每个“[mm:ss.xx]”时间标签后到下一个标签前的文字为一句，
 * 连续的标签共用其后的文字。offset为毫秒，正数表示歌词提前。
 */
public class LyricParser {

	/**
	 * Minutes and seconds are required and the fraction is optional after a dot or colon; metadata
	 * tags such as [ar:...] have no digits there and are not matched.
	 */
	private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

	private List<Long> times = new ArrayList<Long>();
	private List<String> lyrics = new ArrayList<String>();
	private int offset = 0;

	public void parser(String lyricString) {
		clear();
		List<Line> lines = new ArrayList<Line>();
		for (String text : lyricString.split("\r?\n")) {
			Matcher m = TIME_TAG.matcher(text);
			List<Long> pending = new ArrayList<Long>();
			int textStart = -1;
			// For "[00:01.00][00:05.00]Hi[00:09]Yo" both first tags wait in pending and get "Hi"
			// when the third tag is found, and 00:09 gets "Yo" after the loop; a line with no tag
			// adds nothing.
			while (m.find()) {
				if (textStart >= 0 && m.start() > textStart) {
					addLines(lines, pending, text.substring(textStart, m.start()));
				}
				pending.add(toMillis(m));
				textStart = m.end();
			}
			addLines(lines, pending, textStart >= 0 ? text.substring(textStart) : "");
		}
		// Collections.sort is stable, so lines with equal times keep their file order.
		Collections.sort(lines, new Comparator<Line>() {
			@Override
			public int compare(Line a, Line b) {
				return a.time < b.time ? -1 : (a.time == b.time ? 0 : 1);
			}
		});
		for (Line line : lines) {
			times.add(line.time);
			lyrics.add(line.text);
		}
	}

	private void addLines(List<Line> lines, List<Long> pending, String text) {
		for (Long time : pending) {
			Line line = new Line();
			line.time = time;
			line.text = text.trim();
			lines.add(line);
		}
		pending.clear();
	}

	private static class Line {
		long time;
		String text;
	}

	private long toMillis(Matcher m) {
		// For [01:02.5]: (1*60+2)*1000 = 62000, plus 5*100 = 62500 ms.
		long millis = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
		String fraction = m.group(3);
		if (fraction != null) {
			// “.xx”为百分之一秒，“.xxx”为毫秒
			millis += Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
		}
		return millis;
	}

	public void parser(File lyricFile) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(lyricFile), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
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
		// If reading fails midway, whatever lines were read are still parsed; nothing read clears
		// the lyric.
		parser(sb.toString());
	}

	public void clear() {
		times.clear();
		lyrics.clear();
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public List<String> getAllLyric() {
		return lyrics;
	}

	/**
	 * 播放到musicTime毫秒时应显示的歌词序号；第一句之前为0，没有歌词为-1
	 */
	public int getCurrentLyricIndex(int musicTime) {
		if (times.isEmpty()) {
			return -1;
		}
		long time = (long) musicTime + offset;
		// A miss returns -(insertion point)-1, so -index-2 is the last line starting before time:
		// times [1000,3000,5000] at 4000 give -3, then 1. Before the first line this is -1, raised
		// to 0.
		int index = Collections.binarySearch(times, time);
		if (index < 0) {
			index = -index - 2;
		} else {
			// With equal times the search may land on any of them, so step to the last.
			while (index + 1 < times.size() && times.get(index + 1) == time) {
				index++;
			}
		}
		return Math.max(index, 0);
	}

	/** 当前句开始的播放时间(毫秒) */
	public long getBeginTime(int musicTime) {
		int index = getCurrentLyricIndex(musicTime);
		return index < 0 ? 0 : times.get(index) - offset;
	}

	/** 当前句结束(下一句开始)的播放时间(毫秒)；最后一句按5秒计 */
	public long getEndTime(int musicTime) {
		int index = getCurrentLyricIndex(musicTime);
		if (index < 0) {
			return 0;
		}
		if (index + 1 < times.size()) {
			return times.get(index + 1) - offset;
		}
		return times.get(index) - offset + 5000;
	}
}
