/*
 * Draws the current lyric line as a karaoke-style sweep. A two-color LinearGradient with a hard
 * stop is shifted right step by step through a Matrix, so the fore color spreads across the text
 * over that line's duration. setMusicTime asks LyricParser for the line at the playback time and,
 * when the line changes, resets the sweep and recomputes text width, step size and draw position.
 * onDraw advances the sweep by movUnit and schedules the next frame from the line's begin and end
 * times. Lines wider than viewWidth also scroll left once the sweep passes three quarters of the
 * screen width.
 */
package com.fenberen.mengwen.view.lrc;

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

import java.io.File;
import java.util.List;

public class GradientLyricView extends TextView {
	/** 处理歌词文件 **/
	private LyricParser lyricParser = null;
	/** 画笔 **/
	private Paint mPaint = null;
	/** 渐变矩阵区域 **/
	private Matrix mGradientMatrix;
	/** 渐变区域平移量 **/
	private int mTranslate;
	/** 渐变过程 从右到左渐变,渐变颜色可自定义 **/
	private LinearGradient mLinearGradient;
	/** 屏幕宽度 **/
	private int winWidth = 0;
	/** 第一次绘制 **/
	private boolean isFirst = false;
	/** 长歌词开始横向移动的位置 **/
	private int longPart = 0;
	/** 歌词区域宽度 **/
	int viewWidth  = 0 ;
	/**
	 * backTextColor fills the not-yet-sung part and foreTextColor the sung part, per the gradient
	 * built in setGradientColor.
	 */
	private int foreTextColor = 0xFFF55010;
	private int backTextColor = 0xFFFCA710;
	
	private boolean isLong = false;
	
	/** 每次绘制的平移量 **/
	private int movUnit = 0;
	/** 歌词文字宽度 **/
	private int textWidth = 0;
	
    private String currTextStr ="";
    private int musicTime = 0;
    private int currIndex = -1;
    private int oldIndex = 0;
    private int centerVertical = 0;
    private int centerHorizontal = 0;
    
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
		mPaint = getPaint();
		// 创建一个矩阵用于平移实现
		mGradientMatrix = new Matrix();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		winWidth = wm.getDefaultDisplay().getWidth();
		// Three quarters of the screen width, e.g. 810 px on a 1080 px screen; a long line starts
		// scrolling after the sweep passes it.
		longPart = winWidth * 3 / 4;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// 横向渐变
		super.onDraw(canvas);
	
		// Runs once, on the first draw, when getWidth and getHeight are known, so the centered x
		// and baseline that setMusicTime may have computed before layout are redone with real
		// sizes.
		if (!isFirst) {
			isFirst = true;
			if (viewWidth != 0 && textWidth > viewWidth) {
				//超过一屏的歌词
				isLong = true;
				centerHorizontal = winWidth - viewWidth;
			} else {
				isLong = false;
				centerHorizontal = getTextX(currTextStr);
			}
			centerVertical = getTextY();
			setGradientColor(foreTextColor,backTextColor);
			textWidth = (int) StringUtil.getStringWidth(mPaint, currTextStr);
			movUnit = moveSize(textWidth, currTextStr);		
		}
		
	    if(mGradientMatrix!=null){
	    	 if (textWidth > 0) {
	    		 	// The sweep stops once mTranslate exceeds textWidth + 10, so no further frames
	    		 	// are scheduled until setMusicTime switches lines and resets mTranslate.
	    		 	if(mTranslate<=textWidth+10){
		    		 	mGradientMatrix.setTranslate(mTranslate, 0);
						mLinearGradient.setLocalMatrix(mGradientMatrix);
						long begintime = lyricParser.getBeginTime(musicTime);
		    			long endtime = lyricParser.getEndTime(musicTime);
		    			long movTime = 1;
		    			if(currTextStr.length()>0 ){
		    				movTime = (endtime-begintime) * movUnit/textWidth ;
		    			}
		    			postInvalidateDelayed(movTime-10);		
		    			mTranslate += movUnit ;
		    			if(isLong){
		    				//横向移动
		    				if(mTranslate>longPart){
		    					// Past longPart the line's x moves left by each further step, e.g.
		    					// longPart 810 and mTranslate 830 put the text at x = -20.
		    					centerHorizontal = -mTranslate+longPart;
		    				}
		    			}
	    		 	}
				}
	    }
	    // Draws the lyric with the gradient-shaded paint; super.onDraw above draws the TextView's
	    // own text, if any.
	    canvas.drawText(currTextStr, centerHorizontal, centerVertical, mPaint);
	}
	
	public void setViewWidth(int width){
		viewWidth = width ;
	}
	
	public void setGradientColor(int foreTextColor,int backTextColor) {
		this.foreTextColor = foreTextColor;
		this.backTextColor = backTextColor;
		// The gradient runs from the centered text start back to x = 0 with both stops at 0.01, so
		// there is no blend; with CLAMP, points right of the boundary get backTextColor and points
		// left of it foreTextColor, and the matrix translation moves that boundary right by
		// mTranslate.
		mLinearGradient = new LinearGradient(getTextX(currTextStr), centerVertical, 0, centerVertical, new int[] {backTextColor, foreTextColor },
				new float[] { 0.01F, 0.01F }, Shader.TileMode.CLAMP);
		mPaint.setShader(mLinearGradient);
	}
	
	/** 每次绘制的平移量 **/
	private int moveSize(int textWidth,String str) {
		int len = str.length();
		int moveUnitTmp = 0;
		if (len > 0) {
			// A third of the average glyph width, e.g. 600 px over 20 characters gives 30 / 3 = 10
			// px; an empty string gives 0.
			moveUnitTmp = (textWidth / str.length())/3;	
		}
		return moveUnitTmp;
	}
	
	/** 设置当前播放的时间 **/
	public void setMusicTime(int musicTime){
	    this.musicTime = musicTime;	
	    oldIndex = currIndex ;
	    // Only a change of index resets the sweep; repeated calls within one line just store the
	    // time that onDraw uses to look up begin and end times.
	    currIndex = lyricParser.getCurrentLyricIndex(musicTime);
	    List<String> lyricList = lyricParser.getAllLyric();
		if (lyricList.size() > 0 && currIndex != oldIndex) {
			mTranslate = 0;
			currTextStr = lyricList.get(currIndex);
			textWidth = (int) StringUtil.getStringWidth(mPaint, currTextStr);
			movUnit = moveSize(textWidth, currTextStr);	
			if(viewWidth!=0 && textWidth>viewWidth){
				//超过一屏的歌词
				isLong = true;
				centerHorizontal = winWidth - viewWidth;
			}else{
				isLong = false;
				centerHorizontal = getTextX(currTextStr);
			}
			centerVertical = getTextY();
			setGradientColor(foreTextColor,backTextColor);
			// postInvalidate allows this to be called off the UI thread.
			postInvalidate();
		} 
	}
	
	/** 设置歌词字体大小 **/
	public void setLrcTextSize(int textSize){
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textWidth = (int) StringUtil.getStringWidth(mPaint, currTextStr);
		movUnit = moveSize(textWidth, currTextStr);
		// Redoes the layout values that setMusicTime computes, since text width and font metrics
		// depend on text size; mTranslate is left unchanged.
		isLong = viewWidth != 0 && textWidth > viewWidth;
		centerHorizontal = isLong ? winWidth - viewWidth : getTextX(currTextStr);
        centerVertical = getTextY();
		setGradientColor(foreTextColor,backTextColor);
	}
	
	private int getTextX(String lineTxt){
		int textX = 0;
		int viewWidth = getWidth();
		float textWidth = StringUtil.getStringWidth(mPaint, lineTxt);
		textX = (int) ((viewWidth - textWidth) / 2.0f);
		return textX;
	}
	
	private int getTextY(){
		int textY = 0;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		// Baseline is half of (view height plus half the text height), e.g. height 100 and text
		// height 40 give (100 + 20) / 2 = 60.
		textY =  (getHeight() + textHeight / 2) / 2 ;
		return textY;
	}
	
	/** 获得歌词处理,设置歌词信息 **/
	public LyricParser getLyricParser(){
		return lyricParser;
	}
	
	public void setLyric(String lrc) {
		if (TextUtils.isEmpty(lrc)) {
			this.clear();
		} else {
			lyricParser.parser(lrc);
		}
		// Resetting currIndex to -1 makes setMusicTime treat a valid index for the stored
		// musicTime as a line change, so the new lyrics show at once.
		currIndex = -1;
		setMusicTime(musicTime);
    }
	
	/** 由文件获取 **/
	public void setLyric(File lrcFile) {
		// A null, missing or directory file clears the lyrics instead of parsing.
		if (lrcFile == null || !lrcFile.exists() || lrcFile.isDirectory()) {
			this.clear();
		} else {
			lyricParser.parser(lrcFile);
		}
		currIndex = -1;
		setMusicTime(musicTime);
	}
	
	public void clear() {
		lyricParser.clear();
		currTextStr = "";
		// textWidth 0 makes onDraw skip the sweep, and an empty currTextStr draws no text.
		textWidth = 0;
		postInvalidate();
	}
}
