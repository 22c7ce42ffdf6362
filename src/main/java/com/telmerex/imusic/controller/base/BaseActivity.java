/*
 * Wraps every subclass screen in a shared shell layout that has a title-bar container, a content
 * container and a bottom function menu that slides up over the screen. onCreate installs the shell
 * and builds the title bar and menu views. After that, the setContentView overrides place the
 * subclass's own layout inside the content container, so a subclass must call super.onCreate
 * before setting its content. The showMenu, showShareMenu and showDownLoadMenu methods share one
 * item container, one listener field and four animations. Each fills the menu and slides it in;
 * closeMenu or cancelMenu slides it out, and the back key cancels an open menu. The class also
 * wires a payment helper, a broadcast that finishes every open subclass instance, analytics
 * pause/resume calls, and a desktop-lyrics service started when the app goes to the background.
 */
package com.telmerex.imusic.controller.base;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ffcs.inapppaylib.PayHelper;
import com.ffcs.inapppaylib.bean.response.BaseResponse;
import com.telmerex.imusic.service.DeskLrcService;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.skin.SystemBarTintManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.imusic.view.titleBar.TitleBarImpl;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.TrackModel;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.ui.player.PlayerActivity;
import com.fenberen.mengwen.ui.player.PlaylistActivity;
import com.fenberen.mengwen.util.BitmapUtil;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.fenberen.mengwen.view.PopMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类
 *
 */
public abstract class BaseActivity extends FragmentActivity implements IFragmentControllable
{
	private static final String TAG = "BaseActivity";
	/**
	 * Both containers stay null until onCreate has installed the shell layout, which is why the
	 * content and title helpers check for null before touching them.
	 */
	private LinearLayout contentContainer, titleContainer;// 内容容器和标题栏容器
	private View sBar;
	private TitleBar titleBar;

	/**
	 * functionMenu is the overlay root, and its visibility is what isMenuOpen reads; menuLayout is
	 * the panel that slides; menuBlank is the area outside the panel, and tapping it cancels the
	 * menu.
	 */
	protected View functionMenu;
	protected View menuLayout;
	protected View menuBlank;
	private LinearLayout menuItemLayout;
	private TextView menuTitle,cr_singer_name;
	public static int[] iconXY;
	/**
	 * Filled by getScreenWH during initView; the row-style menus give each item a width of width /
	 * 3, so three items fill one screen-wide row.
	 */
	public int width, height;// 记录屏幕宽和高

    private PayHelper payHelper;
    /**
     * Holds the listener passed to the latest showMenu or showShareMenu call so that cancelMenu
     * can call its onCancel; showDownLoadMenu sets it to null.
     */
    private OnMenuItemClickListener listener;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so one broadcast with this action
	 * finishes every live instance of every subclass at once.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			finish();
		}
	};

    /**
     * 获得titleBar
     *
     * @return
     */
    public TitleBar getTitleBar()
    {
        return titleBar;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // When the menu is open, the back key only closes it and reports the event as handled;
        // otherwise the default key handling runs.
        boolean flag = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && isMenuOpen())
        {
            cancelMenu();
            flag = true;
        }
        else
        {
            flag = super.onKeyUp(keyCode, event);
        }

        return flag;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on)
    {
    }

    /**
     * 生命周期管理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This must run before any content is set, which is why it comes ahead of the shell's
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // On API 19 and above the status and navigation bars become translucent and the layout
            // draws under them; the tint manager below then paints a colored strip behind the
            // status bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Passing the shell id makes the override below hand this call to the framework; the
        // container lookups after it depend on this layout being in place.
        setContentView(R.layout.base_activity);
        titleContainer = (LinearLayout) findViewById(R.id.title_ll);
        contentContainer = (LinearLayout) findViewById(R.id.content_ll);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            setTranslucentStatus(true);    //手机电池信号沉浸式状态栏
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            // Player and playlist screens get a black status-bar tint, and every other subclass
            // gets statusbar_bg.
            if (this instanceof PlaylistActivity) {
                tintManager.setStatusBarTintResource(R.color.black);
            } else if (this instanceof PlayerActivity) {
                tintManager.setStatusBarTintResource(R.color.black);
            } else {
                tintManager.setStatusBarTintResource(R.color.statusbar_bg);
            }
        }
        // isShowTitleBar and initTitleBar are called from inside super.onCreate. Any subclass
        // field that is assigned later in the subclass's own onCreate is therefore not yet set
        // when these hooks run.
        if (isShowTitleBar())
        {
        	titleContainer.setVisibility(View.VISIBLE);
            try
            {
                titleBar = new TitleBarImpl(this);
                initTitleBar(titleBar);
            } catch (NullPointerException e){
                e.printStackTrace();
            }
            // The back icon hides the soft keyboard before finishing, so the keyboard does not
            // stay up over the screen underneath.
            titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener()
            {
                @Override
                public void onBackIconClick()
                {
                    hideInputKeyboard();
                    finish();
                }
            });
            View titleView = titleBar.getView();
            if (titleView != null)
            {
                titleContainer.addView(titleView);
                // The width is set after addView because addView is what gives the title view its
                // layout params; before that, getLayoutParams may be null.
                titleView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else
            {
                Log.d(TAG, "titleview is null when add it...");
            }
        } else
        {
        	titleContainer.setVisibility(View.GONE);
        }
        // initView looks up menu views inside the shell layout, so it must follow setContentView.
        // initAnimation creates the animations that showMenu and closeMenu start, so it must run
        // before any menu is shown.
        initView();
        initAnimation();
		// A failure while initializing payment is only printed, and the activity continues to
		// start.
		try {
			payHelper = PayHelper.getInstance(this);
			payHelper.init("YOUR_APP_ID", "YOUR_APP_SECRET");
			payHelper.settimeout(10000);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The action string must match the one used by whoever broadcasts the finish-all request.
        registerReceiver(finishReceiver, new IntentFilter("FINISH_ALL_ACTIVITY_ACTION_ZXING"));
    }

	/**
	 * The result of the payment is delivered later as a Message to handler below.
	 */
	public void onMonthPay(String feeId) {
		try {
			payHelper.pay(this,"90005081",handler,"hkajsd");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread that created the activity. Each result code shows the response's
	 * code and message as a toast, and only the 292 case also marks the last saved user as a
	 * high-quality user and saves that user.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 292:
					// 支付成功后将当前用户标记为高品质用户
					BaseResponse resp = (BaseResponse) msg.obj;
					ZXUser user = ZXUserUtil.getLastUser();
					user.setHQuser(true);
					ZXUserUtil.save(user);
					Toast.makeText(BaseActivity.this, resp.getRes_code() + ":" + resp.getRes_message(), Toast.LENGTH_SHORT).show();
					break;
				case 293:
					resp = (BaseResponse) msg.obj;
					Toast.makeText(BaseActivity.this, resp.getRes_code() + ":" + resp.getRes_message(), Toast.LENGTH_SHORT).show();
					break;
				case 294:
					resp = (BaseResponse) msg.obj;
					Toast.makeText(BaseActivity.this, resp.getRes_code() + ":" + resp.getRes_message(), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};


	@Override
	    public void setContentView(int layoutResID)
	    {
	        // Only the shell id reaches the framework. Any other layout id is inflated into
	        // contentContainer and stretched to fill it, so subclasses never replace the title bar
	        // or menu. If this is called before super.onCreate, contentContainer is null and the
	        // layout is dropped without any error.
	        if (R.layout.base_activity != layoutResID)
	        {
	            if (contentContainer != null)
	            {
	                try
	                {
	                    // The layout is inflated with no parent, so its root layout attributes are
	                    // discarded. addView then gives it default LinearLayout params, and the
	                    // next two lines overwrite their width and height.
	                    View view = LayoutInflater.from(this).inflate(layoutResID, null);
	                    contentContainer.addView(view);
	                    view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	                    view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
	                } catch (OutOfMemoryError e)
	                {
	                    e.printStackTrace();
	                    finish();
	                } catch (Exception e)
	                {
	                    e.printStackTrace();
	                    finish();
	                }
	            }
	        } else
	        {
	            super.setContentView(layoutResID);
	        }
	    }

	    @Override
	    public void setContentView(View view)
	    {
	        // Unlike the layout-id version, this one clears any earlier content and sets a white
	        // background first, so the given view replaces whatever was shown.
	        if (contentContainer != null)
	        {
	            contentContainer.setBackgroundColor(Color.WHITE);
	            contentContainer.removeAllViews();
	            contentContainer.addView(view);
	            view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	            view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
	        }
	    }

	    @Override
	    public void setContentView(View view, ViewGroup.LayoutParams params)
	    {
	        // This variant appends without clearing and keeps the caller's layout params.
	        if (contentContainer != null)
	        {
	            contentContainer.addView(view);
	            view.setLayoutParams(params);
	        }
	    }

    /**
     * 显示标题栏
     */
    public void showTitleBar()
    {
        if (titleContainer != null)
        {
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏标题栏
     */
    public void hideTitleBar()
    {
        if (titleContainer != null)
        {
            titleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化标题栏,定制使用的初始化结构
     *
     * @param titleBar
     */
    public abstract void initTitleBar(TitleBar titleBar);

    /**
     * 是否显示标题栏
     *
     * @return true为显示，false为不显示
     */
    public abstract boolean isShowTitleBar();

	@Override
	protected void onDestroy()
	{
        // The order matters: the payment and title bar are released first, then closeApp checks
        // the recent tasks, and unregistering comes before super so the receiver is gone before
        // the activity is fully destroyed.
        PayHelper.getInstance(this).quitPay();
		if (titleBar != null) titleBar.recycle();
		closeApp();
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	public void closeApp()
	{
		// If any recent task's base intent belongs to the fixed package name below, the app is
		// left running; only when none matches does it call AppUtils.exitApp and then block the
		// calling thread for one second.
		Boolean isCloseApp = true;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every recent task, and RECENT_WITH_EXCLUDED also includes
		// tasks hidden from the recents list.
		List<ActivityManager.RecentTaskInfo> appTask = am.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);
		for (ActivityManager.RecentTaskInfo old : appTask)
		{
			if (old.baseIntent.getComponent().getPackageName()
					.equals("com.fenberen.mengwen"))
			{
				isCloseApp = false;
			}
		}
		if(isCloseApp)
		{
			AppUtils.exitApp(this);
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The analytics pause and resume calls are paired with the lifecycle so that each visible
		// period of the screen is counted as one session.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
     * fragment管理
     */
    @Override
    public FragmentManager getFragmentMgr()
    {
        return this.getSupportFragmentManager();
    }

    @Override
    public void replaceCurrentFragment(Fragment fragment)
    {
        // Both replace and add target content_ll, the same container that holds the inflated
        // subclass layout, so fragments are drawn alongside or in place of that content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_ll, fragment).commit();
    }

    @Override
    public void addFragment(Fragment fragment)
    {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_ll, fragment).commit();
    }

    @Override
    public void addFragmentButtomToTop(Fragment fragment)
    {
        // These two variants target content_fragment rather than content_ll; a view with that id
        // must be in the hierarchy when the transaction runs. The first animation plays on the
        // entering fragment and the second on the one leaving.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.bottom_to_top_anim,R.anim.top_to_bottom_anim);
        ft.add(R.id.content_fragment,fragment);
        ft.commit();
    }

    @Override
    public void addFragmentRightToLeft(Fragment fragment)
    {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.right_to_left_in,R.anim.right_to_left_out);
        ft.add(R.id.content_fragment,fragment);
        ft.commit();
    }

    @Override
    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .remove(fragment).commit();
    }
    /**
     * 主动隐藏输入法键盘
     */
    void hideInputKeyboard()
    {
        try
        {
            // peekDecorView returns null before the window's decor exists, and the token is null
            // while the view is detached; both cases skip the call to the input method manager.
            View v = getWindow().peekDecorView();
            if (v != null && v.getWindowToken() != null)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();

        }
    }
    /**
     * 显示标题栏，初始化可能没执行完毕，需要手动添加标题栏
     */
    public void initTitleBar()
    {
        // This repeats the title-bar setup from onCreate for subclasses that build their title
        // later. Each call adds another title view to titleContainer without removing an earlier
        // one, and any exception is only printed.
        try
        {
        	titleContainer.setVisibility(View.VISIBLE);
            titleBar = new TitleBarImpl(this);
            initTitleBar(titleBar);
            titleBar.setOnBackIconClickListener(new TitleBar.OnBackIconClickListener()
            {
                @Override
                public void onBackIconClick()
                {
                    hideInputKeyboard();
                    finish();
                }
            });
            View titleView = titleBar.getView();
            if (titleView != null)
            {
                titleContainer.addView(titleView);
                titleView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else
            {
                Log.d(TAG, "titleview is null when add it...");
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 初始化功能菜单视图
     */
    private void initView()
    {
        // Every menu view is looked up from the shell layout, so these lookups assume
        // base_activity is already set.
        cr_singer_name = (TextView) findViewById(R.id.cr_singer_name);
        functionMenu = findViewById(R.id.cr_menu);
        menuLayout = findViewById(R.id.cr_menu_layout);
        menuBlank = findViewById(R.id.cr_menu_blank);
        menuItemLayout = (LinearLayout) findViewById(R.id.cr_menu_item);
        menuTitle = (TextView) findViewById(R.id.cr_menu_name);
        // Setting a null listener still marks the panel clickable, so taps on the panel are
        // consumed here and do not fall through to menuBlank, which would cancel the menu.
        menuLayout.setOnClickListener(null);
        menuBlank.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelMenu();
            }
        });
        getScreenWH();
        initCancelView();
    }

	public void showTestMenu()
	{
		// A demo menu that shows a fixed title and three sample items and reports each choice or
		// cancel with a toast.
		showMenu("天长地久",getMenuData(),new OnMenuItemClickListener() {
			@Override
			public void onItemClick(MenuDataItem item) {
				Toast.makeText(BaseActivity.this, item.text, Toast.LENGTH_SHORT).show() ;
			}

			@Override
			public void onCancel() {
				Toast.makeText(BaseActivity.this,"取消",Toast.LENGTH_SHORT).show();
			}
		}) ;
	}

	/**
	 * 演示菜单使用的数据
	 */

	private List<MenuDataItem> getMenuData(){
		List<MenuDataItem> data = new ArrayList<MenuDataItem>();
		data.add(new MenuDataItem(R.drawable.menu_ordercring,"订彩铃",1));
		data.add(new MenuDataItem(R.drawable.menu_share,"分享",3));
		data.add(new MenuDataItem(R.drawable.menu_delete,"删除",4));
		return data;
	}

	public void removeCustomView()
	{
		// Clears and hides the extra view area that addCustomView fills; a null view passed to
		// showMenu does not clear it.
		LinearLayout customView = (LinearLayout) findViewById(R.id.cr_menu_customview);
		customView.removeAllViews();
		customView.setVisibility(View.GONE);
	}

	private void initCancelView() {
    	TextView text = (TextView) findViewById(R.id.cr_menu_cancel);
    	text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The cancel text turns white while it is pressed and returns to dark grey on
				// release or cancel. Returning false lets the click listener set in showMenu still
				// receive the tap.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((TextView) v).setTextColor(Color.parseColor("#ffffff"));
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					((TextView) v).setTextColor(Color.parseColor("#222222"));
					break;
				default:
					break;
				}
				return false;
			}
		});
    }

    /**
     * 关闭功能菜单
     */
    public void closeMenu()
    {
        // Only a menu that is not already GONE is animated. The view is set GONE right after the
        // animations start, and no listener is notified, so item clicks that close the menu do not
        // trigger onCancel.
        if (functionMenu != null && functionMenu.getVisibility() != View.GONE)
        {
            menuLayout.startAnimation(mHiddenAction);
            functionMenu.startAnimation(bgHiddenAction);
            functionMenu.setVisibility(View.GONE);
        }
    }
    /**
     * 关闭功能菜单并通知取消
     */
    public void cancelMenu()
    {
        // Unlike closeMenu, this also tells the current listener that the menu was dismissed
        // without a choice.
        closeMenu();
        if (listener != null)
        {
            listener.onCancel();
        }
    }
    /**
     * 显示功能菜单
     *
     * @param items 所有的菜单子项
     */

    public void showMenu(List<MenuDataItem> items, OnMenuItemClickListener lister)
    {
        // Every short overload passes an empty singer name and, where not given, a null title or
        // view to the full version below.
        showMenu(null, "", items, null, lister);
    }
    /**
     * 显示带标题的功能菜单
     *
     * @param items 所有的菜单子项
     *
     */
    public void showMenu(CharSequence title, List<MenuDataItem> items, OnMenuItemClickListener lister)
    {
        showMenu(title, "", items, null, lister);
    }
    /**
     * 显示带自定义视图的功能菜单
     *
     * @param items 所有的菜单子项
     */
    public void showMenu(List<MenuDataItem> items, View view, OnMenuItemClickListener lister)
    {
        showMenu(null, "", items, view, lister);
    }
    /**
     * 显示带标题和歌手名的功能菜单
     *
     * @param items 所有的菜单子项
     */
    public void showMenu(CharSequence title, CharSequence singerName, List<MenuDataItem> items, OnMenuItemClickListener lister)
    {
        showMenu(title, singerName, items, null, lister);
    }
    /**
     * 显示功能菜单
     *
     * @param items 所有的菜单子项
     */
    public void showMenu(CharSequence title, CharSequence singerName, List<MenuDataItem> items, View view, OnMenuItemClickListener lister)
    {
        // A null item list leaves the menu untouched and hidden; an empty list still opens the
        // menu with no items. The listener field is replaced first so that cancelMenu reaches the
        // caller of this showMenu.
        if (items != null)
        {
            listener = lister;
            menuItemLayout.removeAllViews();
            menuItemLayout.setOrientation(LinearLayout.VERTICAL);
            addPopItems(items, lister);
            // A null or zero-length title hides the title text, and any other title shows it
            // together with the tittle_ll container. The singer name below follows the same rule.
            if (title == null || (title != null && title.length() == 0))
            {
                menuTitle.setVisibility(View.GONE);
            } else
            {
                menuTitle.setVisibility(View.VISIBLE);
                menuTitle.setText(title);
				findViewById(R.id.tittle_ll).setVisibility(View.VISIBLE);
            }
            if (singerName == null || (singerName != null && singerName.length() == 0))
            {
                cr_singer_name.setVisibility(View.GONE);
            } else {
				cr_singer_name.setVisibility(View.VISIBLE);
				cr_singer_name.setText(singerName);
			}
			addCustomView(view);
            // The cancel handler is set again on every show, so it always cancels the menu that is
            // currently open.
            findViewById(R.id.cr_menu_cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    cancelMenu();
                }
            });
            // The panel slides up while the dimmed background fades in, and the overlay becomes
            // visible, so isMenuOpen is true from here on.
            menuLayout.startAnimation(mShowAction);
            functionMenu.startAnimation(bgShowAction);
            functionMenu.setVisibility(View.VISIBLE);
        }
    }

	private void addCustomView(View view) {
		// When a view is given, any earlier custom view is removed and a 1-pixel grey divider is
		// placed above the new one.
		if (view != null) {
			LinearLayout customView = (LinearLayout) findViewById(R.id.cr_menu_customview);
			customView.setVisibility(View.VISIBLE);
			customView.removeAllViews();
			View spilt = new View(this);
			spilt.setBackgroundResource(R.color.v6_gray_color);
			customView.addView(spilt, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			customView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

	}
	/**
     * 向子菜单中添加子项
     *
     * @param lLayout  容纳子项的容器
     * @param items    子项的数据源
     * @param listener 事件监听
     */
    private void addItems(LinearLayout lLayout, List<MenuDataItem> items, final OnMenuItemClickListener listener)
    {
        // Lays items out in one horizontal row. An item is built from a non-zero resource id
        // first, or else from a bitmap that has not been recycled; an item with neither is
        // skipped.
        lLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (final MenuDataItem item : items)
        {
            PopMenuItem itemView = null;
            if (item.bmpid != 0)
            {

                itemView = new PopMenuItem(this, item.bmpid, item.text);
            } else if (item.bmp != null && !item.bmp.isRecycled())
            {
                itemView = new PopMenuItem(this,item.bmp, item.text);
            }
            if (itemView == null)
            {
                continue;
            }
            itemView.setOnClickListener(new PopMenuItem.DoClick()
            {
                @Override
                public void onClick()
                {
                    // Here the listener is called before the menu closes, the reverse of
                    // addPopItems.
                    listener.onItemClick(item);
                    closeMenu();
                }
            });
            lLayout.addView(itemView, new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * 向弹出菜单中添加子项
     *
     * @param items    子项的数据源
     * @param listener 事件监听
     */
    private void addPopItems(List<MenuDataItem> items, final OnMenuItemClickListener listener)
    {
        // Appends items to menuItemLayout, which showMenu has made vertical. The same skip rule as
        // addItems applies, but a click closes the menu before the listener is called.
        for (final MenuDataItem item : items)
        {
            PopMenuItem itemView = null;
            if (item.bmpid != 0)
            {

                itemView = new PopMenuItem(this, item.bmpid, item.text);
            } else if (item.bmp != null && !item.bmp.isRecycled())
            {
                itemView = new PopMenuItem(this,item.bmp, item.text);
            }
            if (itemView == null)
            {
                continue;
            }
            itemView.setOnClickListener(new PopMenuItem.DoClick()
            {
                @Override
                public void onClick()
                {
                    closeMenu();
                    listener.onItemClick(item);
                }
            });
            menuItemLayout.addView(itemView);
        }
    }

    private void addDownLoadItems(List<TrackModel> items, final DownloadManager.ICallDownLoadItem callBack)
    {
    }

    /**
     * 获取屏幕宽高
     */
    private void getScreenWH()
    {
        // Reads the display size in pixels from the default display's metrics.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        width = metric.widthPixels; // 屏幕宽度（像素）
        height = metric.heightPixels; // 屏幕高度（像素）
    }

    /**
     * 弹窗出现动画
     */
    TranslateAnimation mShowAction;
    /**
     * 弹窗消失动画
     */
    TranslateAnimation mHiddenAction;
    /**
     * 背景渐变出现效果
     */
    AlphaAnimation bgShowAction;
    /**
     * 背景渐变消失效果
     */
    AlphaAnimation bgHiddenAction;

    private void initAnimation()
    {
        // The panel slides from one full panel height below its place up to rest, and the hide
        // animation reverses this. The background fades from 0 to 1 or from 1 to 0, and all four
        // animations last 250 ms.
        mShowAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mShowAction.setDuration(250);
        mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(250);

        bgShowAction = new AlphaAnimation(0, 1);
        bgShowAction.setDuration(250);
        bgHiddenAction = new AlphaAnimation(1, 0);
        bgHiddenAction.setDuration(250);
    }

    public boolean isMenuOpen()
    {
        // Only VISIBLE counts as open; INVISIBLE and GONE both count as closed.
        boolean result = false;
        if (functionMenu != null)
        {
            if (functionMenu.getVisibility() == View.VISIBLE)
            {
                result = true;
            }
        }
        return result;
    }
	/**
	 * 判断应用程序退到后台，有桌面歌词服务后启动
	 */
	@Override
	protected void onStart() {
		// The flag is cleared as soon as any subclass starts, because a started screen means the
		// app is in the foreground.
		AppUtils.isAppAtBackground = false;
		super.onStart();
	}

	@Override
	protected void onStop() {
		// On each stop the flag is worked out again. If the app is now in the background and the
		// desktop-lyrics setting is on, the lyrics service is started.
		AppUtils.isAppAtBackground = AppUtils
				.isApplicationAtBackground(getApplicationContext());
		if (AppUtils.isAppAtBackground
				&& SettingManager.getInstance().getDesktopLrcOpenCheck(this)) {
			Intent service = new Intent(this, DeskLrcService.class);
			startService(service);
		}
		super.onStop();
	}

	/**
	 * share menu
	 *
	 * @param title
	 * @param singerName
	 * @param items
	 * @param view
	 * @param lister
	 */

	public void showShareMenu(CharSequence title, CharSequence singerName, List<MenuDataItem> items, View view, OnMenuItemClickListener lister)
	{
		// With more than three items the menu becomes a grid of rows with three items each; three
		// or fewer items form a single row through addItems. For example, 7 items gives 7 % 3 = 1,
		// so lines = 7 / 3 + 1 = 3, and the rows take sublists [0,3), [3,6) and [6,7).
		if (items != null)
		{
			listener = lister;
			menuItemLayout.removeAllViews();
			int size = items.size();
			if (size > 3)
			{
				menuItemLayout.setOrientation(LinearLayout.VERTICAL);
				// The cast requires menuItemLayout's parent to be a FrameLayout. The 16dp margins
				// stay on the view for later menus.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuItemLayout.getLayoutParams();
				params.topMargin = BitmapUtil.dip2px(this,16);
				params.bottomMargin = BitmapUtil.dip2px(this,16);
				menuItemLayout.setLayoutParams(params);
				int lines ;
				if (size % 3 == 0)
				{
					lines = size / 3;
				} else {
					lines = size / 3 + 1;
				}
				for (int i = 0; i < lines; i++)
				{
					LinearLayout lineLayout = new LinearLayout(this);
					// The upper bound is capped at size, so the last row may hold only one or two
					// items.
					addShareItems(lineLayout, items.subList(i * 3, (i + 1) * 3 > size ? size : (i + 1) * 3), lister);
					menuItemLayout.addView(lineLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					((LinearLayout.LayoutParams)lineLayout.getLayoutParams()).topMargin = BitmapUtil.dip2px(this,8);
				}
			} else {
				addItems(menuItemLayout, items, lister);
			}

			if (title == null || (title != null && title.length() == 0))
			{
				menuTitle.setVisibility(View.GONE);
			} else {
				menuTitle.setVisibility(View.VISIBLE);
				menuTitle.setText(title);
				findViewById(R.id.tittle_ll).setVisibility(View.VISIBLE);
			}
			if (singerName == null || (singerName != null && singerName.length() == 0))
			{
				cr_singer_name.setVisibility(View.GONE);
			} else {
				cr_singer_name.setVisibility(View.VISIBLE);
				cr_singer_name.setText(singerName);
			}
			findViewById(R.id.cr_menu_cancel).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					cancelMenu();
				}
			});
			menuLayout.startAnimation(mShowAction);
			functionMenu.startAnimation(bgShowAction);
			functionMenu.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 向子菜单中添加子项
	 *
	 * @param lLayout  容纳子项的容器
	 * @param items    子项的数据源
	 * @param listener 事件监听
	 */
	private void addShareItems(LinearLayout lLayout, List<MenuDataItem> items, final OnMenuItemClickListener listener)
	{
		lLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (final MenuDataItem item : items)
		{
			PopMenuItem itemView = null;
			if (item.bmpid != 0)
			{
				// Items built from a resource id here are given a size of 72dp, while bitmap items
				// keep the default size.
				itemView = new PopMenuItem(this, item.bmpid, item.text,BitmapUtil.dip2px(this,72));
			} else if (item.bmp != null && !item.bmp.isRecycled())
			{
				itemView = new PopMenuItem(this,item.bmp, item.text);
			}
			if (itemView == null)
			{
				continue;
			}
			itemView.setOnClickListener(new PopMenuItem.DoClick()
			{
				@Override
				public void onClick()
				{
					listener.onItemClick(item);
					closeMenu();
				}
			});
			lLayout.addView(itemView, new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * download menu
	 * @param title
	 * @param singerName
	 * @param items
	 * @param view
	 * @param callback
     */
	public void showDownLoadMenu(CharSequence title, CharSequence singerName, List<TrackModel> items, View view, DownloadManager.ICallDownLoadItem callback)
	{

		if (items != null)
		{
			menuItemLayout.removeAllViews();
			menuItemLayout.setOrientation(LinearLayout.HORIZONTAL);
			// The listener is cleared so that cancelling this menu does not call onCancel on the
			// listener of an earlier menu.
			listener = null;
			// The tracks and the download callback are handed to addDownLoadItems, and the title,
			// singer name and custom view then follow the same rules as showMenu.
			addDownLoadItems(items, callback);
			if (title == null || (title != null && title.length() == 0))
			{
				menuTitle.setVisibility(View.GONE);
			} else
			{
				menuTitle.setVisibility(View.VISIBLE);
				menuTitle.setText(title);
				findViewById(R.id.tittle_ll).setVisibility(View.VISIBLE);
			}
			if (singerName == null || (singerName != null && singerName.length() == 0))
			{
				cr_singer_name.setVisibility(View.GONE);
			} else {
				cr_singer_name.setVisibility(View.VISIBLE);
				cr_singer_name.setText(singerName);
			}
			addCustomView(view);
			findViewById(R.id.cr_menu_cancel).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					cancelMenu();
				}
			});
			menuLayout.startAnimation(mShowAction);
			functionMenu.startAnimation(bgShowAction);
			functionMenu.setVisibility(View.VISIBLE);
		}
	}

}
