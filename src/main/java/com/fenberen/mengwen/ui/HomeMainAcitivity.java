/*
 * Hosts the app's main screen. onCreate inflates the layout, falling back to the welcome screen if
 * that fails, then installs ImusicMainFragment in the content container, applies network settings
 * and, when launched with the "isAddFlags" extra, shows itself over the lock screen and finishes
 * once the screen turns off. Most behaviour depends on the fragment held in R.id.content_fragment:
 * back-key handling, the playing-list toggle and the tab switch in onResume all look it up by that
 * id. A bottom menu dialog is kept in mainMenu so that show, close and toggle act on one instance.
 * A result with request code 101 updates the saved user's phone and, 300 ms later, registers and
 * syncs.
 */
package com.fenberen.mengwen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserAuthorizeService;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.imusic.utils.ViewUtil;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.NetConfig;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.lockScreen.LockService;
import com.fenberen.mengwen.lockScreen.ScreenListener;
import com.fenberen.mengwen.login.LoginUtils;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Recommand;
import com.fenberen.mengwen.ui.my.DownloadedActivity;
import com.fenberen.mengwen.ui.my.HomeCommontService;
import com.fenberen.mengwen.ui.my.UpdateClient;
import com.fenberen.mengwen.util.ZXUserUtil;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeMainAcitivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code posted to mHandler five seconds after creation.
	 */
	private static final int CHECK_APP_UPDATE = 100;

	/**
	 * Time in ms of the last back press on the main fragment; 0 means none, and onResume resets it
	 * so the first press after returning always counts as a first press.
	 */
	private long lastClickBackKeyTime;

    /**
     * Menu dialog currently shown, or null; it is set only after show() runs, so closeMainMenu
     * never dismisses a dialog that was never displayed.
     */
    private Dialog mainMenu;

    private Context mContext;

    /**
     * Static, so one wake lock is shared by every instance; acquireWakeLock creates it only while
     * it is still null.
     */
    private static PowerManager.WakeLock mWakeLock; // 保持CPU唤醒

    public static final String ACTION_GOTO_ALBUM = "action_goto_album";
    public static final String ACTION_GOTO_MUSIC_LIST = "action_goto_music_list";
    public static final String ACTION_GOTO_DOWNLOAD = "action_goto_download";
    /**
     * True when the launching intent carries the "isintent" extra; in that case a single back
     * press on the main fragment exits the app instead of asking for a second press.
     */
    boolean isintent = false;

	/**
	 * Static QQ API instance, created on every onCreate with the application context rather than
	 * the activity.
	 */
	public static Tencent mTencent;
    private Intent intent;


    /**
     * Registered only when the activity was started with "isAddFlags"; unregistered again in
     * onDestroy.
     */
    ScreenListener screenListener;

    private Handler mHandler = new Handler();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// If inflating the layout throws, memory is freed, the activity finishes and the welcome
		// screen is started; returning skips the rest of setup, which needs the layout.
		try {
		    setContentView(R.layout.home_main_activity);

        } catch (Exception e) {
			e.printStackTrace();
			System.gc();
			finish();
			startActivity(new Intent(this, WelcomeActivity.class));
			return;
		}

        mContext = this;
        // replaceCurrentFragment only installs into an empty container, so a fragment restored by
        // the system after recreation is kept.
        replaceCurrentFragment(new ImusicMainFragment());
        
        if(getIntent() != null){
        	if(getIntent().hasExtra("isintent")){
        		isintent = true;
        	}
        }

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());

        intent = getIntent();
        handleIntent(intent);

		// Exceptions from network setup, the update check or the lock-screen setup are only
		// logged, so the activity still opens.
		try {
			NetConfig.init(this);
			NetConfig.setConfig("user_authorize_service", UserAuthorizeService.class.getName(), true);
            NetConfig.setConfig("connectionTimeout", 7000, false);
            NetConfig.setConfig("socketTimeout", 7000, false);
            // The mobile-network flag is the inverse of the network-check setting: when that
            // setting is on, mobile network access is disabled here.
            NetConfig.setConfig("mobileNetworkEnable", !SettingManager.getInstance().getNetworkCheck(this), true);

            mHandler.sendEmptyMessageDelayed(CHECK_APP_UPDATE, 5000);
            
			UpdateClient.getInstance().getVersionNoProgress(this);

            // Clears any earlier listener so that at most one is registered.
            if (screenListener != null)
            {
                screenListener.unregisterListener();
                screenListener = null;
            }
            if (getIntent() != null)
            {
                if (getIntent().hasExtra("isAddFlags"))
                {
                    LockService.isXJIntent = true;
                    // Lets this screen turn the display on and appear above the keyguard; paired
                    // with screenListener, which finishes the activity when the screen goes off.
                    int flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
                    getWindow().setFlags(flags, flags);
                    screenListener = new ScreenListener(this);
                    screenListener.beginListener(screenStateListener);
                }
            }


        } catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
     */
    @SuppressLint("NewApi")
	private void acquireWakeLock() {
        // Guarded by API level 14 and by the static null check, so the lock is acquired at most
        // once per process.
        if (mWakeLock == null && Build.VERSION.SDK_INT >= 14) {
            PowerManager powerManager = (PowerManager)(this.getSystemService(Context.POWER_SERVICE));
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off; ON_AFTER_RELEASE resets
            // the user activity timer when the lock is released.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
            if (mWakeLock != null) {
                mWakeLock.acquire();
            }
        }
    }

    /**
     * 处理意图
     */
    private void handleIntent(Intent intent) {
        // An intent with no action returns at once; of the three actions, only the download one
        // leads to any work, since the album and music-list branches are empty.
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (ACTION_GOTO_ALBUM.equals(action)) {

        } else if (ACTION_GOTO_MUSIC_LIST.equals(action)) {

        } else if (ACTION_GOTO_DOWNLOAD.equals(action)) {
            // Reuses the incoming intent, with its action and extras, retargeted at
            // DownloadedActivity.
            intent.setClass(mContext, DownloadedActivity.class);
            mContext.startActivity(intent);
        }
    }

	@Override
	protected void onResume() {
        // Runs before super.onResume, so the tab is chosen from the current intent's extras before
        // the fragment resumes.
        imusicFragmentSkipToSecondFragment();
		super.onResume();
		MobclickAgent.onResume(this);
		lastClickBackKeyTime = 0;
	}

    private void imusicFragmentSkipToSecondFragment() {
        intent = getIntent();
        // Example: classType "ForgetPasswordActivity" with pageNumber 2 selects tab 2 of the main
        // fragment; a missing pageNumber selects tab 0, and any other classType does nothing.
        String classType = intent.getStringExtra("classType");
        int pageNumber =  intent.getIntExtra("pageNumber", 0);
        if (classType != null)
        {
            if (classType.equals("ForgetPasswordActivity"))
            {
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentById(R.id.content_fragment);
                if (fragment != null && fragment instanceof ImusicMainFragment) {
                    ((ImusicMainFragment) fragment).setMainTabSelected(pageNumber);
                }
            }


        }
    }

    @Override
	protected void onPause() {
		System.gc();
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		// 关闭所有铃声播放
		MusicPlayManager.getInstance(mContext).colseAllRingCall();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the listener does not outlive the activity.
		if (screenListener != null)
		{
			screenListener.unregisterListener();
			screenListener = null;
		}

		super.onDestroy();
	}

	private ScreenListener.ScreenStateListener screenStateListener = new ScreenListener.ScreenStateListener() {
        @Override
        public void onScreenOn()
        {
            System.out.println("onScreenOn");
            // Clears the flag that onCreate set when the activity was opened over the lock screen.
            LockService.isXJIntent = false;
        }

        @Override
        public void onScreenOff()
        {
            System.out.println("onScreenOff");
            // Closes the activity as soon as the screen goes off, so the over-lock-screen view
            // opened via "isAddFlags" does not stay on top.
            finish();
        }

        @Override
        public void onUserPresent()
        {
            System.out.println("onUserPresent");
        }
    };

	private void showMainMenu() {
		// Dismisses any open menu first so that only one menu dialog is shown at a time.
		closeMainMenu();
		View menuView = null;
		try {
			menuView = View.inflate(mContext, R.layout.main_menu, null);
		} catch (Exception e) {
			e.printStackTrace();
			// If the layout cannot be inflated, no dialog is created and mainMenu stays null.
			return;
		}

		final Dialog menuDialog = new Dialog(mContext, R.style.menudialog);
		menuDialog.setContentView(menuView);
		menuDialog.setCanceledOnTouchOutside(true);

		View menuExit = menuView.findViewById(R.id.menu_item_exit);
		menuExit.setOnClickListener(this);

		menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Passes the menu key on to the activity's key dispatch instead of letting the
				// dialog consume it; every other key gets the dialog's default handling.
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					return dispatchKeyEvent(event);
				} else {
					return false;
				}
			}
		});

		Window win = menuDialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = win.getAttributes();
		// Full screen width, 75 dp high, anchored at the bottom of the window.
		lp.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
		lp.height = ViewUtil.dip2px(mContext, 75);
		win.setAttributes(lp);

		View view = this.getWindow().getDecorView();
		// Shows the dialog only while the activity is not finishing, since a dialog cannot attach
		// to the window of a finishing activity.
		if (view != null && !this.isFinishing()) {
			menuDialog.show();
			mainMenu = menuDialog;
		}

	}

    private void closeMainMenu() {
		if (mainMenu != null && mainMenu.isShowing()) {
			mainMenu.dismiss();
			mainMenu = null;
		}
	}

    public void toggleMainMenu() {
		// Dismissing here does not clear mainMenu; the next toggle sees isShowing() as false and
		// builds a fresh dialog.
		if (mainMenu != null && mainMenu.isShowing()) {
			try {
				mainMenu.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			showMainMenu();
		}
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {

	}

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			// Back first closes an open menu; otherwise it is handled according to the fragment in
			// the content container.
			if (keyCode == KeyEvent.KEYCODE_BACK && isMenuOpen()) {
				// 关闭菜单
				cancelMenu();
				return true;
			} else {
				FragmentManager mgr = getSupportFragmentManager();
				Fragment fragment = mgr.findFragmentById(R.id.content_fragment);
				if (fragment != null && keyCode == KeyEvent.KEYCODE_BACK) {
					if (fragment instanceof ImusicMainFragment) {
                        // Two-press exit. A press more than 2000 ms after the previous one shows
                        // the toast, or exits at once when isintent is set. A second press within
                        // 2000 ms sends the task to the background, but only when
                        // MusicLib_Recommand.isCanOut is true. Example: presses at t=0 and t=1500
                        // ms give the toast first, then moveTaskToBack.
                        if((System.currentTimeMillis()-lastClickBackKeyTime)>2*1000f){  
                        	if(isintent){
                        		//直接退出应用程序
                        		AppUtils.exitApp(HomeMainAcitivity.this);
                        	}else{
                        		AppUtils.showToast(this, "再按一次返回到桌面");
                        	}
                        }
                        else
                        {
                            if(MusicLib_Recommand.isCanOut){
                                moveTaskToBack(true);  
                            }
                        } 
                        // Recorded after every back press on the main fragment, so each press is
                        // compared with the one before it.
                        lastClickBackKeyTime = System.currentTimeMillis(); 
						return true;
					} else {
						// Any other fragment on top is removed instead, which exposes the one
						// below it.
						mgr.beginTransaction().remove(fragment)
								.commitAllowingStateLoss();
					}

					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Non-back keys, and back with no fragment in the container, get the default handling;
		// exceptions caught above also fall through to here.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public FragmentManager getFragmentMgr() {
		return getSupportFragmentManager();
	}

	@Override
	public void replaceCurrentFragment(Fragment fragment) {
		// Replacement happens only when the container is empty; if a fragment is already there,
		// the call does nothing.
		Fragment oldFrag = getSupportFragmentManager().findFragmentById(
				R.id.content_fragment);
		if (oldFrag == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_fragment, fragment)
					.commitAllowingStateLoss();
		}
	}

    @Override
	public void addFragment(Fragment fragment) {
		// commitAllowingStateLoss lets this run after state has been saved, but the change can be
		// lost if the activity is later restored.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_fragment, fragment).commitAllowingStateLoss();
	}


    @Override
    public void removeFragment(Fragment f) {
        try {
            // Plain commit throws IllegalStateException after state has been saved; that exception
            // is caught and logged, and the fragment stays in place.
            getSupportFragmentManager().beginTransaction().remove(f).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        // Clicks that EventHelper.isRubbish flags under the "mini_player_click" key with a 700 ms
        // window are ignored.
        if (EventHelper.isRubbish(mContext, "mini_player_click", 700L)) {
            return;
        }

        switch (v.getId()) {
            case R.id.mini_list_img: // 列表
                showSelectMenuWindow();
                break;
            case R.id.menu_item_exit:
                // Exit is requested before the menu is closed.
                AppUtils.exitApp(mContext);
                closeMainMenu();
                break;
            default:
                break;
        }
    }

    public void showSelectMenuWindow() {
        FragmentManager mgr = getSupportFragmentManager();
        Fragment topFragment = mgr.findFragmentById(R.id.content_fragment);

        // Acts as a toggle: if the playing list is on top it is removed, otherwise a new one is
        // added above the current fragment; an empty container does nothing.
        if (topFragment != null) {
            if (topFragment instanceof PlayingInListFragment) {
                mgr.beginTransaction().remove(topFragment).commit();
            } else {
                PlayingInListFragment inlistFragment = new PlayingInListFragment();
                addFragmentButtomToTop(inlistFragment);
            }
        }
    }

    /**
     * 当前是否正在显示播放列表
     */
    private boolean isShowingPlayingInListFragment() {
        // Besides answering the question, this removes the playing list when it is on top, so a
        // true result also means the list has just been closed.
        FragmentManager mgr = getSupportFragmentManager();
        Fragment topFragment = mgr.findFragmentById(R.id.content_fragment);
        if (topFragment != null) {
            if (topFragment instanceof PlayingInListFragment) {
                mgr.beginTransaction().remove(topFragment).commit();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 with RESULT_OK carries the new mobile number in the "mobile" extra; it
        // becomes both the phone and the account of the last saved user, which is then saved.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            final String mobile = data.getExtras().getString("mobile");
            ZXUser user = ZXUserUtil.getLastUser();
            user.setPhone(mobile);
            user.setAccount(mobile);
            ZXUserUtil.save(user);
            System.out.println("new user:" + user.toString());
            // Registration and sync run 300 ms later on the main-thread handler, after the user
            // has been saved.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LoginUtils.UserRegister("2", mobile);
                    HomeCommontService.getInstance(HomeMainAcitivity.this).syncExecute();
                }
            }, 300);
        }
    }

    /**
     * Holds weak references, so entries in this list do not keep their targets alive.
     */
    public List<WeakReference> fragmentList = new ArrayList<WeakReference>();
}
