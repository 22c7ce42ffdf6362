/*
 * Launch screen that shows a welcome image, records the display size and picks one of three start
 * paths: a shortcut launch while the keyguard is locked, a launch carrying a data URI (playback of
 * that URI starts at once), or a normal launch. Each path first checks a per-version preference
 * flag; if it is unset, a CommonTextDialog asks for consent, and accepting stores the flag, calls
 * initTask and continues. Continuing sends a login report, starts HomeMainAcitivity and finishes
 * this activity. Delayed steps go through one Handler, which onDestroy clears.
 */
package com.fenberen.mengwen.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenberen.mengwen.util.DialogManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.NetConfig;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.util.PhoneUtil;
import com.fenberen.mengwen.util.SharedPreferencesUtil;
import com.fenberen.mengwen.view.CommonTextDialog;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends Activity {
    /**
     * Carries every delayed navigation step; onDestroy empties its queue so a pending goHome or
     * goHomeForIntent cannot start the home screen after this activity is destroyed.
     */
    Handler handler = new Handler();
    /**
     * Static timestamp shared by MyURLSpan.onClick (writer) and the OK listener in showAlert
     * (reader); starting at 0 means currentTimeMillis() - 0 is far past 1000, so an OK press
     * counts when no link has been tapped.
     */
    static long clickTime = 0;
    private ImageView welcomePic;
    private Uri localUri = null;
    /**
     * Static and overwritten on every onCreate with the display's pixel size, so other classes can
     * read it without their own DisplayMetrics lookup.
     */
    public static int WINDOW_WIDTH;
    public static int WINDOW_HEIGHT;
    private boolean mShotKey = false;//判断是否是快捷方式
    /**
     * Holds the key returned by DialogManager.showDialog; the cancel and back listeners pass it to
     * closeDialog and then null it, so a second press finds nothing to close.
     */
    String dialogString = "";
    /**
     * Any message delivered here calls Activity.finish through super, going past this class's own
     * finish override.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WelcomeActivity.super.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("WelcomeActivity");
        // Window features must be requested before setContentView, or Android throws when content
        // has already been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WelcomeActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);
        welcomePic = (ImageView) findViewById(R.id.welcomePic);
        welcomePic.setImageResource(R.drawable.welcome);
        Intent mIntent = getIntent();

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WINDOW_WIDTH = dm.widthPixels;   //窗口的宽度
        WINDOW_HEIGHT = dm.heightPixels; //窗口高度

        // hasExtra guards the read; without the extra mShotKey keeps its false default.
        if (mIntent != null && mIntent.hasExtra("isFromShotcut")) {
            mShotKey = mIntent.getBooleanExtra("isFromShotcut", false);
        }
        System.out.println("shotKey:" + mShotKey);

        // Short-circuit evaluation means the keyguard is only queried for shortcut launches.
        if (mShotKey && isLockOn()) {//快捷方式启动且处于锁屏时，在锁屏上显示并点亮屏幕
            int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            WelcomeActivity.this.getWindow().setFlags(flags, flags);
            System.out.println("shotKeyflags:" + flags);
            this.goHomeXBord();
        } else if (mIntent != null && mIntent.getData() != null) {
            localUri = mIntent.getData();
            if (localUri != null) {
                MusicPlayManager.getInstance(getApplicationContext()).play(localUri);
            }
            handler.postDelayed(new Runnable() {


                @Override
                public void run() {
                    goHomeForIntent();
                }
            }, 200);
        } else {
            // Neither a locked-screen shortcut nor a data URI: the normal path.
            this.goHomeNormal();
        }
    }

    //进入首页的事件
    void goHomeNormal() {
        Log.i("WelcomeActivity", "goHomeNormal");
        // The key is the version name followed by "IS_SHOW_ADV", so each new versionName shows the
        // dialog again; if getVersionName returns null, the key becomes "nullIS_SHOW_ADV" through
        // string concatenation.
        if (!SharedPreferencesUtil.getBoolean(getVersionName()+"IS_SHOW_ADV", false)) {
            CommonTextDialog mCommonTextDialog = new CommonTextDialog(this, new CommonTextDialog.DialogCallBack() {

                @Override
                public void callBackOk() {
                    // Saving the flag first means initTask and the delayed goHome run with consent
                    // already recorded, and later launches skip the dialog.
                    SharedPreferencesUtil.saveBoolean(getVersionName()+"IS_SHOW_ADV", true);
                    ImusicApplication.getInstance().initTask();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    }, 300);

                }

                @Override
                public void callBackCancel() {
                    finish();
                }
            });
            // Not cancelable, so back or an outside touch cannot dismiss it; the user must choose
            // OK or cancel.
            mCommonTextDialog.setCancelable(false);
            mCommonTextDialog.show();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goHome();
                }
            }, 300);
        }
    }

    //进入首页事件
    void goHomeXBord() {
        Log.i("WelcomeActivity", "goHomeXBord");

        // Unlike goHomeNormal, the dialog here stays cancelable, and when consent already exists
        // goHome runs at once instead of after 300 ms.
        if (!SharedPreferencesUtil.getBoolean(getVersionName()+"IS_SHOW_ADV", false)) {
            CommonTextDialog mCommonTextDialog = new CommonTextDialog(this, new CommonTextDialog.DialogCallBack() {

                @Override
                public void callBackOk() {
                    SharedPreferencesUtil.saveBoolean(getVersionName()+"IS_SHOW_ADV", true);
                    ImusicApplication.getInstance().initTask();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }

                    }, 300);
                }

                @Override
                public void callBackCancel() {
                    finish();
                }
            });
            mCommonTextDialog.show();
        } else {
            goHome();
        }
    }



    /**
     * isKeyguardLocked needs API 16, hence the lint suppression; a null KeyguardManager is treated
     * as unlocked.
     */
    @SuppressLint("NewApi")
    private boolean isLockOn() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            if (km.isKeyguardLocked()) {

                return true;
            }
        }
        return false;
    }

    /**
     * 获取程序的版本号
     */
    private String getVersionName() {
        // Any lookup failure is swallowed and null is returned, which then appears as the text
        // "null" inside preference keys.
        String version = null;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * 获取当前网络状态
     */
    private String getNet() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Yields the active connection's type name, for example "WIFI" or "MOBILE", which
        // reportLogin sends as netWorkType.
        NetworkInfo info = cm.getActiveNetworkInfo();
        String typeName = info.getTypeName();
        return typeName;
    }

    /************ 上报日志 ****************/
    private void reportLogin() {
        DisplayMetrics dm = new DisplayMetrics();
        WelcomeActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int deviceWidth = dm.widthPixels;
        int deviceHeight = dm.heightPixels;
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();
        Map<String, String> params = new HashMap<String, String>();
        // If one of the PhoneUtil helpers throws, the trace is printed and the request still goes
        // out with the entries added before the failure.
        try {
            params.put("subChannelId", "0");
            params.put("channelId", Constants.CHANNELID);
            params.put("ua", "0");
            params.put("screenWidth", width + "");
            params.put("screenHeight", height + "");
            params.put("clientProps", PhoneUtil.getMODELInfo(this));
            params.put("platFormId", "android");
            params.put("imei", PhoneUtil.getMacAddress(this));
            params.put("netWorkType", getNet());
            params.put("softversion", Build.VERSION.SDK_INT+"");//android api
            params.put("appData", "0");
            params.put("memory", PhoneUtil.getTotalMemory());
            params.put("cpu", PhoneUtil.getCPUInfo());
            params.put("locale", "CHI");
            params.put("channelFlag", "zx");
            params.put("visitIp", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both callbacks are empty, so the report's response and errors are ignored and navigation
        // never waits on it.
        ImusicApplication.getInstance().getController().loginNotice(params, new OnHttpPostListener() {

            @Override
            public void onHttpRespondContent(int what, int code, String content) {

            }

            @Override
            public void onException(int what, Exception e) {

            }
        });
    }

    protected void goHomeForIntent() {
        Log.i("WelcomeActivity", "goHomeForIntent");
        // When consent is missing, this shows the dialog and returns; OK saves the flag and calls
        // this method again, and the second pass gets past the check to report and navigate.
        if (!SharedPreferencesUtil.getBoolean(getVersionName()+"IS_SHOW_ADV", false)) {
            CommonTextDialog mCommonTextDialog = new CommonTextDialog(this, new CommonTextDialog.DialogCallBack() {

                @Override
                public void callBackOk() {
                    SharedPreferencesUtil.saveBoolean(getVersionName()+"IS_SHOW_ADV", true);
                    ImusicApplication.getInstance().initTask();
                    goHomeForIntent();
                }

                @Override
                public void callBackCancel() {
                    finish();
                }
            });
            mCommonTextDialog.setCancelable(false);
            mCommonTextDialog.show();
            return;
        }
        reportLogin();
        Intent mintent = new Intent(this, HomeMainAcitivity.class);

        // Marks the home screen as opened for a URI launch; the value is the string "1", not a
        // boolean.
        mintent.putExtra("isintent", "1");

        startActivity(mintent);
        finish();
    }

    //进入首页事件
    protected void goHome() {

		 reportLogin();



        Intent mintent = new Intent(this, HomeMainAcitivity.class);
        // The lock state is read again here, so isAddFlags is set only if the screen is still
        // locked when navigation happens.
        if (mShotKey && isLockOn() ) {
            mintent.putExtra("isAddFlags", true);
        }
        startActivity(mintent);
        finish();
    }


    /**
     * Alternative consent dialog built from the flowhint layout, shown only while the per-version
     * flag is unset.
     */
    public void showAlert() {

        if (!SharedPreferencesUtil.getBoolean(getVersionName()+"IS_SHOW_ADV", false)) {
            LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout menuView = (RelativeLayout) mLayoutInflater.inflate(R.layout.flowhint, null, true);
            CheckBox checked = (CheckBox) menuView.findViewById(R.id.flowcheck);
            checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            TextView hintMsg = (TextView) menuView.findViewById(R.id.hintmsg);
            // A blank or missing remote "hintmsg" falls back to the bundled string resource.
            String hintmsg = NetConfig.getStringConfig("hintmsg", null);
            if (hintmsg == null || hintmsg.trim().length() == 0) {
                hintmsg = getResources().getString(R.string.hintmsg);
            }
            hintMsg.setText(Html.fromHtml(hintmsg));
            // enable the link
            hintMsg.setMovementMethod(LinkMovementMethod.getInstance());
            // get the text in TextView
            final CharSequence text = hintMsg.getText();
            // Each URLSpan is replaced by a MyURLSpan over the same range, so tapping a link only
            // records clickTime instead of opening the URL; clearSpans also drops all other
            // styling from the copied text.
            if (text instanceof Spannable) {
                final int end = text.length();
                // get URL Span from the text
                Spannable sp = (Spannable) hintMsg.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // create SpannableStringBuilder based on CharSequence
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // remove all spans from stylable
                style.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(this);
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                hintMsg.setText(style);
            }
            DialogManager.IClickListener onOkClickListener = new DialogManager.IClickListener() {

                @Override
                public boolean click(Dialog dlg, View view) {

                    // ignore clicks within one second of tapping a link in the hint text
                    if (System.currentTimeMillis() - clickTime >= 1000) {
                        // With clickTime set 300 ms earlier by a link tap, the difference is 300,
                        // below 1000, so the flag is not saved and goHome is not scheduled.
                        SharedPreferencesUtil.saveBoolean(getVersionName()+"IS_SHOW_ADV", true);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                goHome();
                            }
                        }, 400);
                    }

                    return false;
                }
            };
            DialogManager.IClickListener onCancelClickListener = new DialogManager.IClickListener() {

                @Override
                public boolean click(Dialog dlg, View view) {
                    if (dialogString != null && !TextUtils.isEmpty(dialogString)) {
                        DialogManager.closeDialog(dialogString);
                        dialogString = null;
                    }
                    // Cancelling both finishes this activity and exits the whole app through
                    // AppUtils.
                    finish();
                    AppUtils.exitApp(WelcomeActivity.this);
                    return true;
                }
            };
            DialogManager.IClickListener onkeybackListener = new DialogManager.IClickListener() {

                @Override
                public boolean click(Dialog dlg, View view) {
                    if (dialogString != null && !TextUtils.isEmpty(dialogString)) {
                        DialogManager.closeDialog(dialogString);
                        dialogString = null;
                    }
                    finish();
                    AppUtils.exitApp(WelcomeActivity.this);
                    return false;
                }
            };
            // The returned key is kept so the cancel and back listeners can close this dialog.
            dialogString = DialogManager.showDialog(this,
                    "提示",
                    null,
                    menuView,
                    "确定",
                    onOkClickListener,
                    null,
                    onCancelClickListener, onkeybackListener, false);
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message on handler; mHandler's queue is
        // not touched.
        handler.removeCallbacksAndMessages(null);

    }



    /**
     * Static nested class, so it holds no implicit reference to the activity; the stored context
     * is never used, and a tap only stamps clickTime.
     */
    private static class MyURLSpan extends ClickableSpan {

        private Context context;
        MyURLSpan(Context context){
            this.context = context;
        }

        @Override
        public void onClick(View widget) {
            clickTime = System.currentTimeMillis();
        }
    }

}
