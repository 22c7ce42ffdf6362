/*
 * Builds the app's title bar from the titlebar layout and keeps it in step with playback and
 * registered menu items. initViews routes back-area clicks to the back listener, stores the
 * playing icon's screen position for PlayListAnimHelper, and registers a MusicPlayManager listener
 * that spins that icon during playback and shows a progress bar while a track prepares. The add
 * methods only append TitleBarMenuItem objects to menuItems; their views are built into
 * containerLL on the next getView call. showPlayingIcon and hiddenPlayingIcon swap the playing
 * button and the menu container, and recycle unregisters the listener and drops the views.
 */
package com.telmerex.imusic.view.titleBar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.imagecache.ImageCacheManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.view.CricleNetworkImageView;
import com.telmerex.music.Status;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.anim.PlayListAnimHelper;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.player.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class TitleBarImpl implements TitleBar {

    private Context context;
    /**
     * Null until the first add call and again after cleanTilteBar or recycle; getView builds one
     * view per entry in list order.
     */
    private List<TitleBarMenuItem> menuItems;

    /** 默认视图 */
    private View titleView;
    /**
     * Rotation loaded from R.anim.mini_rotate with a linear interpolator so the spin runs at
     * constant speed; the playback listener starts and clears it on imageview_playing_btn.
     */
    private Animation operatingAnim;
    private VerticalTextView textview_meng_title;
    /**
     * Static, so it is shared by all title bars; each constructor reassigns it from
     * MusicPlayManager.getInstance.
     */
    public static MusicPlayManager musicPlayManager;

    /**
     * 点击backicon的监听器
     */
    private OnBackIconClickListener onBackIconClickListener;
    private TextView textview_title;
    /** backicon */
    private ImageView imageview_back_btn;
    private ImageView imageview_playing_btn;
    private RelativeLayout layout_back_image;
    private RelativeLayout layout_playing_btn;

    private CricleNetworkImageView imageview_logo_btn;
    private LinearLayout layout_titlebar_main;
    private LinearLayout containerLL;

    /**
     * Kept so recycle can unregister exactly the listener added in initViews; it stays null if
     * initViews returned early.
     */
    private MusicPlayManager.PlayStatusChangeListener playStatusChangeListener;
    private ProgressBar mini_progress;
    private Handler mhandler;

    public TitleBarImpl( Context context ) {
        Log.d(TAG, "TitleBar created...");
        this.context = context;
        // Inflated with no parent, so the caller attaches the view returned by getView.
        titleView = LayoutInflater.from(this.context).inflate(R.layout.titlebar, null);
        musicPlayManager = MusicPlayManager.getInstance(context);
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.mini_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        initViews();

    }

    void initViews() {
        layout_back_image = (RelativeLayout) titleView.findViewById(R.id.layout_back_image);
        layout_playing_btn = (RelativeLayout) titleView.findViewById(R.id.layout_playing_btn);
        imageview_logo_btn = (CricleNetworkImageView) titleView.findViewById(R.id.imageview_logo_btn);
        imageview_back_btn = (ImageView) titleView.findViewById(R.id.imageview_back_btn);
        imageview_playing_btn = (ImageView) titleView.findViewById(R.id.imageview_playing_btn);
        textview_title = (TextView) titleView.findViewById(R.id.textview_title);
        textview_meng_title = (VerticalTextView) titleView.findViewById(R.id.textview_meng_title);
        layout_titlebar_main = (LinearLayout) titleView.findViewById(R.id.layout_titlebar_main);
        containerLL = (LinearLayout) titleView.findViewById(R.id.title_container_ll);
        mini_progress = (ProgressBar) titleView.findViewById(R.id.mini_progress);

        // If the layout lacks the back button, nothing below runs: no click, layout or playback
        // listeners are registered.
        if (null == imageview_back_btn) {
            return;
        }

        layout_back_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                if (onBackIconClickListener != null) {
                    onBackIconClickListener.onBackIconClick();
                }
            }
        });

        // 记录播放按钮在屏幕上的位置，供播放列表动画使用
        layout_playing_btn.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi( 11 )
            public void onGlobalLayout() {
                // The listener fires on every layout pass and is never removed, so
                // PlayListAnimHelper.iconXY holds the position from the latest layout.
                int[] location = new int[2];
                imageview_playing_btn.getLocationOnScreen(location);
                PlayListAnimHelper.iconXY = location;
            }
        });


        // The playback listener only reacts to later status changes, so a track already playing
        // when the bar is built starts the spin here.
        if(musicPlayManager.isPlaying()){
            imageview_playing_btn.startAnimation(operatingAnim);
        }
        playStatusChangeListener = new MusicPlayManager.PlayStatusChangeListener() {
            @Override
            public void playStatusChange( Status status ) {
                // started hides the progress bar and starts the spin, preparing shows the progress
                // bar, and any other status stops the spin but leaves the progress bar as it was.
                if (status == Status.started) {
                    mini_progress.setVisibility(View.GONE);
                    if (operatingAnim != null) {
                        imageview_playing_btn.startAnimation(operatingAnim);
                    }

                } else if (status == Status.preparing) {
                    mini_progress.setVisibility(View.VISIBLE);
                } else {
                    imageview_playing_btn.clearAnimation();
                }

            }
        };
        // The manager keeps this listener until recycle removes it.
        musicPlayManager.addPlayStatusChangeListener(playStatusChangeListener);
    }

    @Override
    public View getView() {

        // containerLL is emptied first so each call rebuilds the items instead of appending
        // duplicates; if menuItems is null the container is left untouched, including views from
        // an earlier call.
        if (menuItems != null) {
            containerLL.removeAllViews();

            for (int i = 0; i < menuItems.size(); i++) {
                final TitleBarMenuItem item = menuItems.get(i);
                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // 15 dp side padding; at density 2 that is 30 px on each side.
                itemLayout.setPadding(dip2px(context, 15), 0, dip2px(context, 15), 0);
                itemLayout.setGravity(Gravity.CENTER);

                TextView itemName = new TextView(context);
                itemName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemName.setGravity(Gravity.CENTER_VERTICAL);
                itemName.setText(item.getIconName());
                itemName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                itemName.setTextColor(Color.WHITE);
                if (item.isShowIconName()) {
                    itemName.setVisibility(View.VISIBLE);
                } else {
                    itemName.setVisibility(View.GONE);
                }
                itemLayout.addView(itemName);

                if (item.isCheckable()) {
                    View checkView = item.getView();
                    // A checkable item reuses the same CheckBox across getView calls, and a view
                    // can have only one parent, so it is detached from the layout it joined last
                    // time before being added again.
                    if (checkView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) checkView.getParent()).removeView(checkView);
                    }
                    itemLayout.addView(checkView);
                } else {
                    if (item.getIcon() != null) {
                        // 如果是图标显示图标
                        ImageView itemIcon = new ImageView(context);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dip2px(context, 25), dip2px(context, 25));
                        // The icon is set as the background of a fixed 25 dp square, so it is
                        // stretched to that size rather than placed by the scale type.
                        itemIcon.setBackgroundDrawable(item.getIcon());
                        itemIcon.setLayoutParams(lp);
                        itemIcon.setScaleType(ImageView.ScaleType.CENTER);
                        itemLayout.addView(itemIcon);
                    }
                }
                itemLayout.setBackgroundResource(R.drawable.tilte_menu_drawable);
                containerLL.addView(itemLayout);
                // The whole item area takes the click and passes the item itself to its listener,
                // so the listener can read or change that item's state.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        if (item.getOnMenuItemClickListener() != null) {
                            item.getOnMenuItemClickListener().onMenuItemClick(item);
                        }
                    }
                });
            }
        }
        return titleView;
    }

    /** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
    int dip2px( Context context, int dpValue ) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * 添加菜单文本
     */
    @Override
    public void addIcon( String iconName, MenuItem.OnMenuItemClickListener onMenuItemClickListener ) {

        // Creates a text-only item whose name is shown; unlike the other add methods it does not
        // check for an empty name.
        if (menuItems == null) {
            menuItems = new ArrayList<TitleBarMenuItem>();
        }
        TitleBarMenuItem item = new TitleBarMenuItem(context);
        item.setIconName(iconName).setShowIconName(true).setOnMenuItemClickListener(onMenuItemClickListener);
        menuItems.add(item);

    }

    /**
     * 添加图标
     */
    @Override
    public void addIcon( String iconName, boolean isShowIconName, Drawable icon,
                         MenuItem.OnMenuItemClickListener onMenuItemClickListener ) {
        // An empty or null name is only logged and no item is added.
        if (TextUtils.isEmpty(iconName)) {
            Log.e(TAG, "iconName can not be null,you should set iconName first when addIcon");
        } else {

            if (menuItems == null) {
                menuItems = new ArrayList<TitleBarMenuItem>();
            }
            TitleBarMenuItem item = new TitleBarMenuItem(context);
            item.setIconName(iconName).setIcon(icon).setShowIconName(isShowIconName).setOnMenuItemClickListener(onMenuItemClickListener);
            menuItems.add(item);
        }
    }

    @Override
    public void addIcon( String iconName, boolean isShowIconName, int iconRes,
            MenuItem.OnMenuItemClickListener onMenuItemClickListener ) {
        // Resolves the resource to a Drawable and delegates, so the same empty-name rule applies.
        addIcon(iconName, isShowIconName, context.getResources().getDrawable(iconRes), onMenuItemClickListener);
    }

    @Override
    public void addIcon( String iconName, Drawable icon, MenuItem.OnMenuItemClickListener onMenuItemClickListener ) {
        // Overloads without the flag hide the name and show only the icon.
        addIcon(iconName, false, icon, onMenuItemClickListener);
    }

    @Override
    public void addIcon( String iconName, int iconRes, MenuItem.OnMenuItemClickListener onMenuItemClickListener ) {
        addIcon(iconName, false, iconRes, onMenuItemClickListener);
    }

    @Override
    public void addCheckBoxIcon( String iconName, MenuItem.OnMenuItemClickListener onMenuItemClickListener ) {
        // Checkbox items show their name by default.
        addCheckBoxIcon(iconName, true, onMenuItemClickListener);
    }

    @Override
    public void addCheckBoxIcon( String iconName, boolean isShowIconName,
                                 MenuItem.OnMenuItemClickListener onMenuItemClickListener ) {
        if (TextUtils.isEmpty(iconName)) {
            Log.e(TAG, "iconName can not be null,you should set iconName first when addCheckBoxIcon");
        } else {

            if (menuItems == null) {
                menuItems = new ArrayList<TitleBarMenuItem>();
            }
            // The CheckBox is created once here and kept on the item, and getView re-parents it on
            // each rebuild.
            CheckBox checkBox = new CheckBox(context);

            LinearLayout.LayoutParams checkBoxlps = new LinearLayout.LayoutParams(dip2px(context, 15), dip2px(context, 15));
            checkBox.setLayoutParams(checkBoxlps);
            // Not clickable, so taps go to the item's layout and its click listener instead of
            // toggling the box directly.
            checkBox.setClickable(false);
            checkBox.setButtonDrawable(R.drawable.checkbox);
            checkBox.setGravity(Gravity.CENTER);
            TitleBarMenuItem item = new TitleBarMenuItem(context);

            item.setIconName(iconName).setCheckable(true).setShowIconName(isShowIconName).setView(checkBox)
                    .setOnMenuItemClickListener(onMenuItemClickListener);
            menuItems.add(item);
        }
    }

    @Override
    public MenuItem getMenuItemByName( String iconName ) {

        TitleBarMenuItem item = null;
        if (menuItems != null) {

            for (int i = 0; i < menuItems.size(); i++) {

                // Returns the first item whose name matches, so with duplicate names later items
                // cannot be reached; returns null when nothing matches or no items exist.
                if (menuItems.get(i) != null && menuItems.get(i).getIconName().equals(iconName)) {
                    item = menuItems.get(i);
                    break;
                }
            }
        }

        return item;
    }

    /**
     * 设置标题
     */
    public TitleBar setTitle( CharSequence title ) {

        if (textview_title != null) {
            textview_title.setText(title);
        }
        return this;
    }

    @Override
    public TitleBar setTitle( CharSequence title, CharSequence mengTitle, boolean isShowMengTitle ) {
        if (textview_title != null) {
            textview_title.setText(title);
        }
        if (isShowMengTitle) {
            // The second title uses the app-wide typeface ImusicApplication.fontFace; when not
            // shown it is removed from layout with GONE.
            textview_meng_title.setVisibility(View.VISIBLE);
            // 设置蒙文标题字体
            textview_meng_title.setTypeface(ImusicApplication.fontFace);
            textview_meng_title.setText(mengTitle);
        } else {
            textview_meng_title.setVisibility(View.GONE);
        }

        return this;
    }

    @Override
    public String getTitle() {
        // Returns null only when the layout has no textview_title.
        return textview_title != null ? textview_title.getText().toString() : null;
    }

    @Override
    public TitleBar showMainLogo( String url ) {
        // The logo replaces the whole main title area; a null or empty url falls back to the
        // bundled pull_logo drawable, otherwise the image is loaded through ImageCacheManager.
        layout_titlebar_main.setVisibility(View.GONE);
        imageview_logo_btn.setVisibility(View.VISIBLE);
        // 加载Logo
        if (url != null && !url.equals("")) {
            ImageCacheManager.getInstance().setImageUrl(imageview_logo_btn, url);
        } else {
            imageview_logo_btn.setBackgroundResource(R.drawable.pull_logo);
        }

        return this;
    }

    @SuppressLint( "NewApi" )
    @Override
    public TitleBar showPlayingIcon() {
        // The playing button and the menu container are shown one at a time: this call hides the
        // menu items and hiddenPlayingIcon reverses it.
        layout_playing_btn.setVisibility(View.VISIBLE);
        containerLL.setVisibility(View.GONE);
        // 点击跳转到播放界面
        imageview_playing_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( View arg0 ) {
                // Each call installs a new click listener that opens PlayerActivity from the
                // context given to the constructor.
                Intent intent = new Intent();
                intent.setClass(context, PlayerActivity.class);
                context.startActivity(intent);
            }
        });
        return this;
    }

    @Override
    public TitleBar hiddenPlayingIcon() {
        layout_playing_btn.setVisibility(View.GONE);
        containerLL.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public TitleBar setOnBackIconClickListener( OnBackIconClickListener onBackIconClickListener ) {
        this.onBackIconClickListener = onBackIconClickListener;
        return this;
    }

    @Override
    public void cleanTilteBar() {
        // Only the item list is dropped; views already built in containerLL stay until a later
        // getView runs with new items.
        menuItems = null;
    }

    @Override
    public void recycle() {
        // After recycle, titleView and menuItems are null, so getView returns null.
        if (titleView != null) {
            titleView.destroyDrawingCache();
            titleView = null;
        }
        if (menuItems != null) {
            menuItems.clear();
            menuItems = null;
        }

        context = null;

        if (containerLL != null) {
            containerLL.destroyDrawingCache();
            containerLL = null;
        }

        onBackIconClickListener = null;
        // Unregistering stops MusicPlayManager from calling back into this bar's released views.
        if (playStatusChangeListener != null) {
            musicPlayManager.removePlayStatusChangeListener(playStatusChangeListener);
        }

    }

    @SuppressLint( "NewApi" )
    @Override
    public int[] getXY() {
        // Always returns null; the playing icon's position is published through
        // PlayListAnimHelper.iconXY instead.
        return null;
    }

}
