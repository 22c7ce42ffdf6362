/*
 * Draws a vertical index strip of 28 labels (a two-character first label, "#", and A to Z) over 29
 * equal rows, and turns touches on it into a highlighted row, a centred popup showing the label,
 * and a scroll of an attached ListView. dispatchTouchEvent maps the touch y to a label index
 * stored in choose, which onDraw reads to paint the highlight. showOverlay and the handler share
 * popOverlay: each new label restarts a one-second timer whose message dismisses and clears the
 * popup. navigate scrolls nothing until setListViewAndPos has supplied a list and a position map,
 * and closeOverlay dismisses the popup at once.
 */
package com.telmerex.imusic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmerex.imusic.utils.SizeUtils;
import com.fenberen.mengwen.R;

import java.util.Map;
import java.util.Set;

public class PinyinNavigateSinger extends View {

    /**
     * The first entry is two characters and is drawn stacked in the first two rows, which is why
     * the strip has CHAR_LIST.length + 1 rows.
     */
    private static final String[] CHAR_LIST = {"热门" , "#" , "A" , "B" , "C" , "D" , "E" , "F" , "G" , "H" , "I" , "J" , "K" , "L" , "M" , "N" , "O" , "P"
            , "Q" , "R" , "S" , "T" , "U" , "V" , "W" , "X" , "Y" , "Z"};

    /** 消息code，用于关闭弹出的overlay提示 */
    private static final int HIDE_OVERLAY = 1;
    /** overlay 显示时间 */
    private static final int OVERLAY_SHOW_TIME = 1000;
    /** 圆角半径 */
    private int bgRadius;
    /**
     * Reused for every highlight rectangle, so onDraw allocates no rectangle per frame.
     */
    private RectF rectF;
    private Paint paint;
    /** overlay 弹出层的背景 */
    private Drawable overlayBg;
    /** overlay 文本大小 */
    private float overlayTextSize;
    /**
     * Measured once in init from the paint's font metrics; onDraw subtracts half of it from each
     * row's bottom edge to place the text baseline.
     */
    private float textHeight;
    // 选中背景色
    private int selectBg;
    /** 选中时字体颜色 */
    private int selectTextColor;
    /** 字体颜色 */
    private int textColor;
    /** 弹出层文本颜色 */
    private int overlayTextColor;
    /**选中项*/
    private int choose = -1;

    /**
     * Non-null only while a popup is on screen; both dismiss paths set it back to null, so the
     * next showOverlay builds a fresh window.
     */
    private PopupWindow popOverlay;
    /**
     * Null until setListViewAndPos; navigate does nothing while it or the map is null.
     */
    private ListView listView;
    /**
     * Maps a label such as "A" to the adapter position the list jumps to.
     */
    private Map<String, Integer> pos;


    /**
     * Bound to the looper of the thread that builds the view, so the delayed hide message runs
     * there; only HIDE_OVERLAY is handled.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage( Message msg ) {
            switch ( msg.what ) {
                case HIDE_OVERLAY:
                    if (null != popOverlay && popOverlay.isShowing()) {
                        popOverlay.dismiss();
                        popOverlay = null;
                    }
                    break;
            }
        };
    };


    /**
     * Each constructor sets the same defaults before init, so any attribute missing from XML falls
     * back to them.
     */
    public PinyinNavigateSinger( Context context ) {
        super(context);
        overlayTextSize = 20;
        bgRadius = 5;
        choose = -1;
        overlayTextColor = Color.parseColor("#FFFFFF");
        selectBg = Color.parseColor("#FF8C00");
        selectTextColor = Color.parseColor("#FFFFFF");
        textColor = Color.parseColor("#FFFFFF");
        init(context, null);
    }

    public PinyinNavigateSinger( Context context, AttributeSet attrs ) {
        super(context, attrs);
        overlayTextSize = 20;
        bgRadius = 5;
        choose = -1;
        overlayTextColor = Color.parseColor("#FFFFFF");
        selectBg = Color.parseColor("#FF8C00");
        selectTextColor = Color.parseColor("#FFFFFF");
        textColor = Color.parseColor("#FFFFFF");
        init(context, attrs);

    }

    public PinyinNavigateSinger( Context context, AttributeSet attrs, int defStyle ) {
        super(context, attrs, defStyle);
        overlayTextSize = 20;
        bgRadius = 5;
        choose = -1;
        overlayTextColor = Color.parseColor("#FFFFFF");
        selectBg = Color.parseColor("#FF8C00");
        selectTextColor = Color.parseColor("#FFFFFF");
        textColor = Color.parseColor("#FFFFFF");
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            // Attributes are read by index within the pinyinNavigate styleable, so these indices
            // must follow the order of its attributes.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pinyinNavigate);
            selectBg = a.getColor(0, selectBg);
            textColor = a.getColor(2, textColor);
            selectTextColor = a.getColor(1, selectTextColor);
            bgRadius = a.getInteger(3, bgRadius);
            overlayBg = a.getDrawable(6);
            overlayTextColor = a.getColor(4, overlayTextColor);
            float density = context.getResources().getDisplayMetrics().density;
            // getDimension returns pixels, so the dp default is scaled up and the result scaled
            // back to dp, the unit showOverlay uses; at density 2 the default 20 becomes 40 px and
            // then 20 again.
            overlayTextSize = a.getDimension(5, overlayTextSize * density) / density;
            a.recycle();
        }
        rectF = new RectF();
        paint = new Paint();
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // 抗锯齿
        paint.setAntiAlias(true);

        Paint.FontMetrics fm = paint.getFontMetrics();
        textHeight = fm.bottom - fm.top - 8;
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // 单个字符高度
        float singleHeight = height * 1F / (CHAR_LIST.length + 1);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(SizeUtils.getInstance(getContext()).getSp2Int(12));
        int size = CHAR_LIST.length;
        for (int i = 0; i < size; i++) {
            // Top of row i before the shift; every label except the first is moved one row down
            // because the first label takes two rows.
            float changeWidth = i * singleHeight;
            if (i == choose) {
                paint.setColor(selectBg);
                // 计算背景

                if (0 == i) {
                    // The first label's highlight spans both of its rows, 0 to 40 at 20 px rows.
                    rectF.set(0, changeWidth, width, changeWidth + singleHeight * 2);
                    canvas.drawRoundRect(rectF, bgRadius, bgRadius, paint);
                    paint.setColor(selectTextColor);
                    String text = CHAR_LIST[i];
                    // The first character sits in row 0 and, after changeWidth moves down one row,
                    // the rest sits in row 1, each centred horizontally.
                    canvas.drawText(text.substring(0, 1), (width - paint.measureText(text.substring(0, 1))) / 2,
                            singleHeight + changeWidth - textHeight / 2f, paint);
                    changeWidth += singleHeight;
                    canvas.drawText(text.substring(1), (width - paint.measureText(text.substring(1))) / 2, singleHeight + changeWidth - textHeight / 2f, paint);
                } else {
                    // For i = 2 ("A") at 20 px rows, changeWidth is 40 and the highlight covers 60
                    // to 80, that is row 3.
                    rectF.set(0, changeWidth + singleHeight, width, changeWidth + singleHeight * 2);
                    canvas.drawRoundRect(rectF, bgRadius, bgRadius, paint);
                    paint.setColor(selectTextColor);
                    changeWidth += singleHeight;
                    // The baseline is the row's bottom edge minus half the text height; for "A"
                    // that is 80 - textHeight / 2.
                    canvas.drawText(CHAR_LIST[i], (width - paint.measureText(CHAR_LIST[i])) / 2, singleHeight + changeWidth - textHeight / 2f, paint);
                }
            } else {
                paint.setColor(textColor);
                if (0 == i) {
                    String text = CHAR_LIST[i];
                    canvas.drawText(text.substring(0, 1), (width - paint.measureText(text.substring(0, 1))) / 2,
                            singleHeight + changeWidth - textHeight / 2f, paint);
                    changeWidth += singleHeight;
                    canvas.drawText(text.substring(1), (width - paint.measureText(text.substring(1))) / 2, singleHeight + changeWidth - textHeight / 2f, paint);
                } else {
                    // Same placement as the selected branch, only without a background and in
                    // textColor.
                    changeWidth += singleHeight;
                    canvas.drawText(CHAR_LIST[i], (width - paint.measureText(CHAR_LIST[i])) / 2, singleHeight + changeWidth - textHeight / 2f, paint);
                }
            }

        }
    }

    /** ACTION_DOWN = 0/ACTION_UP = 1/ACTION_MOVE = 2 三种状态
     * @param event
     * @return */
    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        // Splits the full height into 29 equal rows as drawn; the first label takes the top two
        // rows. Example: height 580 and y 110 give 110 / 580 * 29 = 5.5, row 5, so index 4 ("C").
        final int row = (int) (y / getHeight() * (CHAR_LIST.length + 1));
        // Rows 0 and 1 both map to the first label and later rows map to row - 1; a small negative
        // y also truncates to row 0, while larger negative rows give c below zero and rows 29 and
        // up give c of 28 or more, both rejected below.
        final int c = row > 1 ? row - 1 : Math.min(row, 0);

        switch ( action ) {
            // A press always selects and scrolls, even if the same label was chosen before.
            case MotionEvent.ACTION_DOWN:
                if (c >= 0 && c < CHAR_LIST.length) {
                    choose = c;
                    showOverlay(CHAR_LIST[c]);
                    navigate(CHAR_LIST[c]);
                    invalidate();
                }
                break;
            // Releasing only clears the highlight; the popup stays until its timer fires.
            case MotionEvent.ACTION_UP:
                choose = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // While moving, work is done only when the finger crosses into a different label,
                // so the list is not re-scrolled on every move event.
                if (oldChoose != c) {
                    if (c >= 0 && c < CHAR_LIST.length) {
                        choose = c;
                        showOverlay(CHAR_LIST[c]);
                        navigate(CHAR_LIST[c]);
                        invalidate();
                    }
                }
                break;
        }
        // Returning true consumes every event, so this view keeps receiving the move and up events
        // of a gesture it saw start.
        return true;
    }

    /** 弹出文本显示
     * @param str */
    private void showOverlay( final String str ) {
        // A new TextView is built on every call but used only when no popup exists; an existing
        // popup just gets its text replaced.
        TextView overlay = new TextView(getContext());
        if (null != overlayBg) {
            overlay.setBackgroundDrawable(overlayBg);
        }
        overlay.setTextColor(overlayTextColor);
        overlay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, overlayTextSize);
        overlay.setGravity(Gravity.CENTER);
        overlay.setText(str);
        if (null == popOverlay) {
            popOverlay = new PopupWindow(overlay, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // Shown in the centre of the root view without taking focus.
            popOverlay.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
        } else {
            TextView tv = (TextView) popOverlay.getContentView();
            tv.setText(str);
        }
        // Removing the pending message first restarts the one-second countdown, so the popup stays
        // up while labels keep changing and closes one second after the last change.
        mHandler.removeMessages(HIDE_OVERLAY);
        mHandler.sendEmptyMessageDelayed(HIDE_OVERLAY, OVERLAY_SHOW_TIME);
    }

    /** 滑动列表
     * @param selectChar */
    private void navigate( final String selectChar ) {
        if (listView != null && pos != null && pos.size() > 0) {
            Set<String> keys = pos.keySet();
            // Every key equal to the label triggers a scroll; a label with no key leaves the list
            // where it is.
            for (final String key : keys) {
                if (key.equals(selectChar)) {
                    // From API 11 the smooth scroll is posted to the list and runs from its
                    // message queue; older versions jump straight to the position.
                    if (Build.VERSION.SDK_INT >= 11) {
                        listView.post(new Runnable() {
                            @SuppressLint( "NewApi" )
                            @Override
                            public void run() {
                                listView.smoothScrollToPositionFromTop(pos.get(key), 0);
                            }
                        });

                    } else {
                        listView.setSelection(pos.get(key));
                    }
                }
            }
        }
    }

    /** 在离开当前界面的时候用于关闭弹出提示层 */
    public void closeOverlay() {
        // Cancels the pending hide so the handler does not act after the popup is closed here.
        mHandler.removeMessages(HIDE_OVERLAY);
        if (null != popOverlay && popOverlay.isShowing()) {
            popOverlay.dismiss();
            popOverlay = null;
        }
    }

    /** 设置listview 以及对应的 位置 */
    public void setListViewAndPos( ListView listView, Map<String, Integer> pos ) {

        // Both are kept by reference, so later changes to the map are seen by navigate.
        this.listView = listView;
        this.pos = pos;
    }

}
