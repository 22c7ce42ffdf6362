/*
 * Draws one lyric line at a time and sweeps a two-color gradient edge across it in step with
 * playback. LyricParser holds the parsed lyrics, and setMusicTime picks the line for a time. When
 * the line changes, it resets the sweep, measures the text, picks a start x and rebuilds the
 * gradient. onDraw then shifts the gradient by movUnit per frame and posts a delayed redraw sized
 * so the sweep lasts the line's begin-to-end time. Lines wider than viewWidth also slide left once
 * the sweep passes three quarters of the screen width, so setViewWidth should be called before
 * lyrics are set.
 */
package com.telmerex.imusic.controller.playerpage.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.StringUtil;
import com.fenberen.mengwen.view.lrc.LyricParser;

import java.io.File;
import java.util.List;

/**
 * 歌词滚动显示
 */
public class GradientLyricView extends TextView {
	private LyricParser lyricParser = null;
	private Paint mPaint = null;
	private Matrix mGradientMatrix;
	private int winWidth = 0;
	/**
	 * Stays false until the first onDraw, which recomputes position once getWidth and getHeight
	 * are known.
	 */
	private boolean isFirst = false; // 首次绘制标记，为了取得控件的宽度
	/**
	 * Sweep distance after which long lines start sliding; a 1080 px window gives 810.
	 */
	private int longPart = 0;
	int viewWidth = 0;
	private int foreTextColor = 0xFFF55010; // 正向字体颜色
	private int backTextColor = 0xFFFCA710; // 反向字体颜色
	private boolean isLong = false;
	/**
	 * Pixels the gradient edge moves per frame, a third of the average character width.
	 */
	private int movUnit = 0;
	private int textWidth = 0;
	private LinearGradient mLinearGradient;
	private String currTextStr = "";
	private int musicTime = 0; // 音乐播放的时间
	private int currIndex = -1; // 当前歌词
	private int oldIndex = 0; // 上句歌词
	private int centerVertical = 0;
	private int centerHorizontal = 0;
	/**
	 * Current gradient offset in pixels, reset to 0 on each new line.
	 */
	private int mTranslate = 0;

	public GradientLyricView(Context context) {
		super(context);
		init();
	}

	public GradientLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GradientLyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		lyricParser = new LyricParser();
		mPaint = this.getPaint();
		mGradientMatrix = new Matrix();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		winWidth = wm.getDefaultDisplay().getWidth();
		longPart = winWidth * 3 / 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Runs only on the first draw; later layout changes are picked up through setMusicTime or
		// setLrcTextSize.
		if (!isFirst) {
			isFirst = true;
			if (viewWidth != 0 && textWidth > viewWidth) {
				isLong = true;
				centerHorizontal = winWidth - viewWidth;
			} else {
				isLong = false;
				centerHorizontal = getTextX(currTextStr);
			}
			centerVertical = getTextY();
			setGradientColor(foreTextColor, backTextColor);
			textWidth = (int) StringUtil.getStringWidth(mPaint, currTextStr);
			movUnit = moveSize(textWidth, currTextStr);
		}
		if (mGradientMatrix != null && textWidth > 0) {
			// Once the edge passes the text end plus 10 px, no further redraw is posted until the
			// line changes.
			if (mTranslate <= textWidth + 10) {
				mGradientMatrix.setTranslate(mTranslate, 0);
				mLinearGradient.setLocalMatrix(mGradientMatrix);
				long begintime = lyricParser.getBeginTime(musicTime);
				long endtime = lyricParser.getEndTime(musicTime);
				long delyMillis = 1;
				if (currTextStr.length() > 0) {
					// Spreads the line's duration over its steps: 2000 ms, textWidth 300 and
					// movUnit 10 give 2000*10/300 = 66 ms per step, about 30 steps.
					delyMillis = (endtime - begintime) * movUnit / textWidth;
				}

				this.postInvalidateDelayed(delyMillis - 10);
				mTranslate = mTranslate + movUnit;
				if (this.isLong) {
					// Past longPart, the text shifts left by the excess, e.g. longPart 810 and
					// mTranslate 820 give x = -10.
					if (mTranslate > longPart) {
						centerHorizontal = -mTranslate + longPart;
					}
				}
			}
		}
		canvas.drawText(currTextStr, centerHorizontal, centerVertical, mPaint);
	}

	/**
	 * 设置控件宽度，用于判断是否滚动
	 * 
	 * @param px
	 */
	public void setViewWidth(int px) {
		viewWidth = px;
	}

	/**
	 * 设置渐变色
	 * 
	 * @param foreColor
	 *            前景色(已经执行的从左至右的前部颜色)
	 * @param backColor
	 *            背景色(未执行的)
	 */
	public void setGradientColor(int foreColor, int backColor) {
		this.foreTextColor = foreColor;
		this.backTextColor = backColor;

		// Both stops sit at 0.01, so the two colors meet in a hard edge rather than a blend;
		// onDraw moves that edge by translating the shader.
		mLinearGradient = new LinearGradient(getTextX(currTextStr), centerVertical, 0, centerVertical, new int[] { backColor, foreColor },
				new float[] { 0.01f, 0.01f }, Shader.TileMode.CLAMP);

		mPaint.setShader(mLinearGradient);
	}

	/**
	 * 每次移动的像素
	 */
	private int moveSize(int textWidth, String str) {
		int movUnit = 0;
		int wordLen = 0;
		if (str.length() > 0) {
			// Average character width: 300 px over 10 chars is 30, so each step is 10 px; an empty
			// string gives 0.
			wordLen = textWidth / str.length();
			movUnit = wordLen / 3;
		}
		return movUnit;
	}

	/**
	 * 设置当前播放歌词的时间点
	 */
	public void setMusicTime(int musicTime) {
		this.musicTime = musicTime;
		oldIndex = currIndex;
		currIndex = lyricParser.getCurrentLyricIndex(musicTime); // 获取时间对应的歌词索引
		List<String> tempLyricList = lyricParser.getAllLyric();
		// A repeated index leaves the running sweep alone; only a new line resets it.
		if (tempLyricList.size() > 0 && currIndex != oldIndex) {
			mTranslate = 0;
			currTextStr = tempLyricList.get(currIndex);
			textWidth = (int) StringUtil.getStringWidth(mPaint, currTextStr);
			movUnit = moveSize(textWidth, currTextStr);
			if (viewWidth != 0 && textWidth > viewWidth) {
				isLong = true;
				centerHorizontal = winWidth - viewWidth;
			} else {
				isLong = false;
				centerHorizontal = getTextX(currTextStr);
			}
			centerVertical = getTextY();
			setGradientColor(foreTextColor, backTextColor);
			this.postInvalidate();
		}
	}

	public void setLrcTextSize(int size) {
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		// Width depends on font size, so every value derived from it is recomputed here.
		textWidth = (int) StringUtil.getStringWidth(mPaint, currTextStr);
		movUnit = moveSize(textWidth, currTextStr);
		isLong = viewWidth != 0 && textWidth > viewWidth;
		centerHorizontal = isLong ? winWidth - viewWidth : getTextX(currTextStr);
		centerVertical = getTextY();
		setGradientColor(foreTextColor, backTextColor);
	}

	private int getTextX(String s) {
		// Centers the string; the result is negative when the text is wider than the view.
		int Width = (int) ((this.getWidth() - StringUtil.getStringWidth(mPaint, s)) / 2.0f);
		return Width;
	}

	private int getTextY() {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent); // 歌词字体高度
		// Baseline at (height + textHeight/2)/2: a 100 px view with 40 px text gives 60.
		int halfH = (getHeight() + textHeight / 2) / 2; // /2是居中
		return halfH;
	}

	public LyricParser getLyricParser() {
		return lyricParser;
	}

	/**
	 * 设置歌词
	 * 
	 * @param lyricString
	 *            传String过来
	 */
	public void setLyric(String lyricString) {
		if (TextUtils.isEmpty(lyricString)) {
			clear();
		} else {
			lyricParser.parser(lyricString);
		}
		// Forcing -1 makes setMusicTime see a change and show the first line even if its index
		// matches the old one.
		currIndex = -1;
		this.setMusicTime(musicTime);
	}

	/**
	 * 设歌词
	 * 
	 * @param lyricFile
	 *            传File过来
	 */
	public void setLyric(File lyricFile) {
		if (lyricFile == null || !lyricFile.exists() || lyricFile.isDirectory()) {
			this.clear();
		} else {
			lyricParser.parser(lyricFile);
		}
		currIndex = -1;
		this.setMusicTime(musicTime);
	}

	/**
	 * 清空歌词
	 */
	public void clear() {
		// Zero textWidth stops onDraw's sweep until a new line is set.
		lyricParser.clear();
		currTextStr = "";
		textWidth = 0;
		this.postInvalidate();
	}
}
