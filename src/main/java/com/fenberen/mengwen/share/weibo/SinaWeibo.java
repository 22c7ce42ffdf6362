/*
 * Runs a Sina Weibo post as a short-lived Activity. toShare starts it with the text and an
 * optional picture path or URL. onCreate uses a stored valid token or starts SSO authorization,
 * and AuthDialogListener saves a new token before calling share. share shows a progress dialog,
 * sends a follow request and posts the status. mListener reports the result, notifies ShareManager
 * on success and closes the activity.
 */
package com.fenberen.mengwen.share.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.FileUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.StatusList;

import java.io.File;

/**
 * 新浪微博的分享
 */
public class SinaWeibo extends Activity {
    public static final String WEIBO = "weibo";
    public static final String CONTENT = "content";
    public static final String FILE = "file";
    /**
     * Filled in onCreate from the nested bundle, then read by share().
     */
    String content;
    String filePath;
    // 验证需要的参数
    /* 替换为自己的appkey */
    public static final String WEIBO_KEY = "YOUR_WEIBO_APP_KEY";
    /* 回调地址 */
    public static final String REDIRECT_URL = "http://music.example";
    /** 需要应用获取的权限 */
    public static final String SCOPE = "statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    /**
     * mWeiboAuth and mSsoHandler are created only when authorization is needed. mSsoHandler must
     * stay referenced so onActivityResult can hand it the SSO result.
     */
    private Oauth2AccessToken mAccessToken;
    private StatusesAPI mStatusesAPI;
    private WeiboAuth mWeiboAuth;
    private SsoHandler mSsoHandler;

    /**
     * Null until the first showProgressDialog call, and again after onDestroy.
     */
    private ProgressDialog progress;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen. The extras are nested
     * in one bundle under WEIBO, which onCreate expects. A null context does nothing.
     */
    public static void toShare(Context activity,String content,String musicPic){
        if(activity!=null){
            Intent intent =new Intent(activity,SinaWeibo.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle =new Bundle();
            bundle.putString(CONTENT, content);
            bundle.putString(FILE, musicPic);
            intent.putExtra(WEIBO, bundle);
            activity.startActivity(intent);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle=getIntent().getBundleExtra(WEIBO);
        // Without the bundle there is nothing to post, so the activity closes at once.
        if(bundle==null){
            Toast.makeText(this, "数据绑定失败，无法分享！", Toast.LENGTH_LONG).show();
            finish();
        }else{
            content = bundle.getString(CONTENT);
            filePath = bundle.getString(FILE);

            // 获取本地存储的access token
            mAccessToken = AccessTokenKeeper.readAccessToken(this);
            // A stored token is used only if it is non-null and its session is valid. Otherwise
            // the SSO result comes back through onActivityResult to AuthDialogListener.
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                share(mAccessToken);
            } else {
                mWeiboAuth = new WeiboAuth(this, WEIBO_KEY, REDIRECT_URL, SCOPE);
                mSsoHandler = new SsoHandler(this, mWeiboAuth);
                mSsoHandler.authorize(new AuthDialogListener());
            }
        }
    }

    /**
     * Passed as location to each status call; they stay empty.
     */
    String lat = "";
    String lon = "";

    private void share(Oauth2AccessToken mAccessToken) {
        mStatusesAPI = new StatusesAPI(mAccessToken);
        // The progress dialog is shown before the asynchronous calls so that finishShare can close
        // it from any callback.
        showProgressDialog();
        // 关注部分微博用户
        FriendshipsAPI friendshipApi = new FriendshipsAPI(mAccessToken);
        // 关注以下用户
        long comId = 1961015087;// 应用官方微博
        // The follow request's callbacks are empty, so its result never affects the post or the
        // closing of the activity.
        friendshipApi.create(comId, "示例音乐", new RequestListener() {

            @Override
            public void onWeiboException(WeiboException arg0) {
            }

            @Override
            public void onComplete(String arg0) {
            }
        });
        // 分享内容
        if (!TextUtils.isEmpty(filePath)) {
            // A path starting with "http" is sent as a picture URL, and an existing local file is
            // decoded and uploaded. Anything else, such as a missing file or an empty path, falls
            // back to a text-only update.
            if (filePath.startsWith("http")) {
                mStatusesAPI.uploadUrlText(content, filePath, null, lat, lon, mListener);
            } else if (FileUtil.fileExists(filePath)) {
                Bitmap btm = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath());
                mStatusesAPI.upload(content, btm, lat, lon, mListener);
            } else {
                mStatusesAPI.update(content, lat, lon, mListener);
            }
        } else {
            mStatusesAPI.update(content, lat, lon, mListener);
        }
    }

    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.writeAccessToken(SinaWeibo.this, mAccessToken);
                share(mAccessToken);
            } else {
                String code = values.getString("code");
                Toast.makeText(SinaWeibo.this, "授权失败,返回码[" + code + "]", Toast.LENGTH_LONG).show();
                finishShare();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(SinaWeibo.this, "分享失败，您已取消授权！", Toast.LENGTH_LONG).show();
            finishShare();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(SinaWeibo.this, "分享失败,授权异常：" + e.getMessage(), Toast.LENGTH_LONG).show();
            finishShare();
        }
    }

    /**
     * Shared by all three status calls. Each success path, including an empty response, ends in
     * finishShare.
     */
    private RequestListener mListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
                if (!TextUtils.isEmpty(response)) {
                    // The response type is chosen by its JSON prefix. A statuses list shows a
                    // count, and an object starting with created_at counts as a successful post.
                    // Any other text is shown raw.
                    if (response.startsWith("{\"statuses\"")) {
                        StatusList statuses = StatusList.parse(response);
                        if (statuses != null && statuses.total_number > 0) {
                            Toast.makeText(SinaWeibo.this, "获取微博信息流成功, 条数: " + statuses.statusList.size(), Toast.LENGTH_LONG).show();
                        }
                    } else if (response.startsWith("{\"created_at\"")) {
                        Toast.makeText(SinaWeibo.this, "分享成功！", Toast.LENGTH_LONG).show();
                        ShareManager.sendMessage("Weibo");
                    } else {
                        Toast.makeText(SinaWeibo.this, response, Toast.LENGTH_LONG).show();
                    }
                }
            finishShare();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // When error_code is "21332", the stored token is cleared and authorization restarts.
            // The auth objects are built first if the cached-token path skipped them. This branch
            // does not finish the activity; the new authorization leads back into share.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            if ("21332".equals(info.error_code)) {
                Toast.makeText(SinaWeibo.this, "授权已注销", Toast.LENGTH_LONG).show();
                AccessTokenKeeper.clear(SinaWeibo.this);
                if (mWeiboAuth == null) {
                    mWeiboAuth = new WeiboAuth(SinaWeibo.this, WEIBO_KEY, REDIRECT_URL, SCOPE);
                }
                if (mSsoHandler == null) {
                    mSsoHandler = new SsoHandler(SinaWeibo.this, mWeiboAuth);
                }
                mSsoHandler.authorize(new AuthDialogListener());
            } else {
                // An error with no error, code or request fields is reported as a network failure.
                if (info.error == null && info.error_code == null && info.request == null) {
                    Toast.makeText(SinaWeibo.this, "网络异常，无法分享", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SinaWeibo.this, "未知异常：" + info.toString(), Toast.LENGTH_LONG).show();
                }
                    finishShare();
            }
        }
    };

    private void showProgressDialog() {
        // Only the first call builds the dialog. It cannot be cancelled, but its key listener ends
        // the share on any key, Back included, and consumes the key. Later calls re-show the same
        // dialog, since isIndeterminate stays false.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setMessage("正在分享，请稍等！");
            progress.setIndeterminate(false);
            progress.setCancelable(false);
            progress.show();
            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    finishShare();
                    return true;
                }
            });
        } else if (!progress.isIndeterminate()) {
            progress.setMessage("正在分享，请稍等！");
            progress.show();
        }
    }

    /**
     * The progress dialog is closed before finish so it does not outlive the activity's window.
     */
    private void finishShare() {
        if (progress != null && !progress.isIndeterminate()) {
            progress.dismiss();
        }
        finish();
    }

    /**
     * The dialog is dismissed again and the field cleared in case the activity ends by another
     * path.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (progress != null) {
            progress.dismiss();
        }
        progress = null;
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            // This forwards the activity result to the SSO handler, which reports it to the
            // listener passed to authorize.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
