/*
 * A TextView that draws parsed lyrics itself: setLyric fills the LyricParser, setMusicTime maps
 * playback time to the current line, and onDraw centers either that line alone or a window of
 * lines around a fractional scroll position that eases toward it.
 */
package com.fenberen.mengwen.view.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * 歌词显示：当前句用高亮色居中，随播放时间平滑滚动；
 * 样式1只显示当前句。
 */
public class LyricView extends TextView {

	public static final int STYLE_ALL_LINES = 0;
	public static final int STYLE_CURRENT_LINE = 1;

	private LyricParser lyricParser = new LyricParser();
	private int highlightColor = 0xFFF55010;
	private int style = STYLE_ALL_LINES;
	private int musicTime = 0;
	private int currentIndex = -1;
	/**
	 * Fractional line index drawn at the vertical center; it trails currentIndex during the scroll
	 * animation.
	 */
	private float scrollLine = 0;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LyricParser getLyricParser() {
		return lyricParser;
	}

	/**
	 * Sets the current-line colour in place of TextView's selection highlight colour.
	 */
	@Override
	public void setHighlightColor(int color) {
		highlightColor = color;
		invalidate();
	}

	public void setStyle(int style) {
		this.style = style;
		invalidate();
	}

	public void setLyric(String lyricString) {
		if (TextUtils.isEmpty(lyricString)) {
			lyricParser.clear();
		} else {
			lyricParser.parser(lyricString);
		}
		// Resetting to -1 makes setMusicTime jump scrollLine straight to the new line instead of
		// scrolling from the old lyric's position.
		currentIndex = -1;
		setMusicTime(musicTime);
		invalidate();
	}

	public void setLyric(File lyricFile) {
		if (lyricFile == null || !lyricFile.exists() || lyricFile.isDirectory()) {
			lyricParser.clear();
		} else {
			lyricParser.parser(lyricFile);
		}
		currentIndex = -1;
		setMusicTime(musicTime);
		invalidate();
	}

	public void setMusicTime(int musicTime) {
		this.musicTime = musicTime;
		int index = lyricParser.getCurrentLyricIndex(musicTime);
		if (index != currentIndex) {
			if (currentIndex < 0) {
				scrollLine = index;
			}
			currentIndex = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		List<String> lyrics = lyricParser.getAllLyric();
		if (currentIndex < 0 || lyrics.isEmpty()) {
			return;
		}
		Paint paint = getPaint();
		paint.setTextAlign(Paint.Align.CENTER);
		float x = getWidth() / 2f;
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent centers the glyphs on the
		// view's middle.
		float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
		if (style == STYLE_CURRENT_LINE) {
			paint.setColor(highlightColor);
			canvas.drawText(lyrics.get(currentIndex), x, baseline, paint);
			return;
		}
		// 每帧向当前句靠近三分之一，直到对齐
		scrollLine += (currentIndex - scrollLine) / 3;
		if (Math.abs(currentIndex - scrollLine) < 0.01f) {
			scrollLine = currentIndex;
		} else {
			postInvalidateOnAnimation();
		}
		float lineHeight = getLineHeight();
		// Draws only lines within half the height of the center, plus one extra at each end,
		// clamped to the list.
		int first = Math.max(0, (int) (scrollLine - getHeight() / 2f / lineHeight) - 1);
		int last = Math.min(lyrics.size() - 1, (int) (scrollLine + getHeight() / 2f / lineHeight) + 1);
		for (int i = first; i <= last; i++) {
			paint.setColor(i == currentIndex ? highlightColor : getCurrentTextColor());
			canvas.drawText(lyrics.get(i), x, baseline + (i - scrollLine) * lineHeight, paint);
		}
	}
}
