/*
 * Checks LyricParser on a short LRC text: the title tag yields no line, and a line with two time
 * tags yields one entry per tag, so five entries come from four timed lines. getCurrentLyricIndex
 * picks the last line whose time has been reached, and setOffset moves every line's time earlier
 * by the offset.
 */
package com.fenberen.mengwen.view.lrc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LyricParserTest {

	private static final String LRC = "[ti:歌名]\n"
			+ "[00:01.00]第一句\n"
			+ "[00:03.50]第二句\n"
			+ "[00:08.00][00:05.00]重复句\n"
			+ "[01:00.25]最后一句";

	@Test
	public void givesTheLineForATimeAndShiftsItByTheOffset() {
		LyricParser parser = new LyricParser();
		parser.parser(LRC);

		assertEquals(5, parser.getAllLyric().size());
		assertEquals("第一句", lineAt(parser, 0));
		assertEquals("第一句", lineAt(parser, 3499));
		assertEquals("第二句", lineAt(parser, 3500));
		// At 5200 ms the repeated line counts from its 5000 tag, although 8000 is written first on
		// its line, so entries are ordered by time and not by their order in the text.
		assertEquals("重复句", lineAt(parser, 5200));
		assertEquals("重复句", lineAt(parser, 9000));
		assertEquals("最后一句", lineAt(parser, 60250));
		// At 4000 ms the current line began at 3500 and the next entry, the repeated line's 5000
		// tag, bounds its end.
		assertEquals(3500, parser.getBeginTime(4000));
		assertEquals(5000, parser.getEndTime(4000));

		// 歌词提前1秒：2.5秒时已显示3.5秒的那一句
		parser.setOffset(1000);
		// With offset 1000 the 3500 line starts at 2500 and the 5000 entry at 4000, as the begin
		// and end checks below confirm.
		assertEquals("第一句", lineAt(parser, 2499));
		assertEquals("第二句", lineAt(parser, 2500));
		assertEquals(2500, parser.getBeginTime(3000));
		assertEquals(4000, parser.getEndTime(3000));

		// 歌词延后2秒
		parser.setOffset(-2000);
		// A negative offset moves lines later: the 5000 entry now starts at 7000.
		assertEquals("第二句", lineAt(parser, 6999));
		assertEquals("重复句", lineAt(parser, 7000));
	}

	@Test
	public void readsSeveralTimedLinesWrittenOnOneLine() {
		LyricParser parser = new LyricParser();
		parser.parser("[00:00.00]暂无歌词[00:00.01]爱音乐，爱生活");

		assertEquals("暂无歌词", lineAt(parser, 0));
		assertEquals("爱音乐，爱生活", lineAt(parser, 500));
	}

	private String lineAt(LyricParser parser, int time) {
		return parser.getAllLyric().get(parser.getCurrentLyricIndex(time));
	}
}
