/*
 * Shows a share preview dialog with a title, a track name, a singer name and a picture, plus a
 * text box for the user's own words. The static show copies the values into a new dialog, then
 * calls the instance show, which inflates the layout, binds the views and wires both buttons.
 * After that it loads the picture from a given bitmap or from a URL. OK passes the typed text to
 * the OnShareListener, and every dismiss reports onDismiss to that same listener.
 */
package com.fenberen.mengwen.share.weibo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetworkDrawable;
import com.fenberen.mengwen.R;

/**
 * 音乐分享Dialog
 */
public class ShareDialog extends Dialog {
    /**
     * Type codes checked by bit in show(): only values with bit 2 set get the "from" line. Of
     * these four, that is 2 and 3; 4 and 5 do not.
     */
    public static int TYPE_WEIBO_MUSIC = 4;
    public static int TYPE_WEIXIN_MUSIC = 2;
    public static int TYPE_WEIBO_ABULM = 5;
    public static int TYPE_WEIXIN_ABULM = 3;

    private Button btnOk;
    private ImageView imgMusicPic;
    private TextView txtFrom;
    private String musicPic;
    private TextView txtTitle, txtSingerName, txtMusicName;
    private EditText edtShareContent;
    private String title;
    private String musicName;
    private String singerName;
    private int shareType;
    private OnShareListener shareListener;

    public void setShareDialogOnClickListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * The instance show() must run before the picture is set, because it is what assigns
     * imgMusicPic. If the order were swapped, setImageBmp and the download handler would find a
     * null view and skip the picture.
     */
    public static void show(Context context, String title, String musicName, String singerName, int shareType, String pic, Bitmap bm, OnShareListener shareListener) {
        ShareDialog shareContentDialog = new ShareDialog(context);
        shareContentDialog.shareType = shareType;
        shareContentDialog.title = title;
        shareContentDialog.musicName = musicName;
        // A null singer becomes "". A name over 40 characters is cut to its first 40 plus "...",
        // so a 45-character name shows as 43 characters.
        singerName = (singerName == null ? "" : singerName + "");
        shareContentDialog.singerName = singerName.length() > 40 ? singerName.substring(0, 40) + "..." : singerName;
        shareContentDialog.musicPic = pic;
        shareContentDialog.shareListener = shareListener;
        shareContentDialog.show();
        if (bm != null) {
            shareContentDialog.setImageBmp(bm);
        } else {
            shareContentDialog.refreshMusicPic(context, pic);
        }
    }

    /**
     * Null or recycled bitmaps are ignored, and the default placeholder stays.
     */
    private void setImageBmp(Bitmap bm) {
        if (imgMusicPic != null && bm != null && !bm.isRecycled()) {
            imgMusicPic.setImageBitmap(bm);
        }
    }

    /**
     * The Handler is bound to the calling thread's looper, so the drawable is applied on the
     * thread that opened the dialog. Only a what of 0 carries a BitmapDrawable in obj. Any other
     * value is only logged and leaves the placeholder.
     */
    public void refreshMusicPic(Context context, String url) {
        NetworkDrawable.getNetworkDrawable(context, url, new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    Drawable drawable = (BitmapDrawable) msg.obj;
                    if (imgMusicPic != null) {
                        imgMusicPic.setImageDrawable(drawable);
                    }
                }
                Log.d("imusicv5", "get drawable over,what:" + msg.what);
            }
        });
    }

    @Override
    public void show() {
        // The window feature has to be requested before setContentView adds content. The
        // transparent ColorDrawable lets the layout draw its own background.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.share_dialog);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgMusicPic = (ImageView) findViewById(R.id.imgMusicPic);
        txtMusicName = (TextView) findViewById(R.id.txtMusicName);
        txtSingerName = (TextView) findViewById(R.id.txtSingerName);
        edtShareContent = (EditText) findViewById(R.id.edtShareContent);
        txtFrom = (TextView) findViewById(R.id.txtFrom);
        btnOk = (Button) findViewById(R.id.btnOk);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        txtTitle.setText(title);
        // The placeholder is shown until a bitmap or the downloaded drawable replaces it.
        imgMusicPic.setImageResource(R.drawable.music_no_pic_def);
        txtMusicName.setText(musicName);
        txtSingerName.setText(singerName);
        // Example: shareType 3 is binary 11, so 3 & 2 = 2 and the line is shown. Type 4 is binary
        // 100, so 4 & 2 = 0 and the line is hidden.
        if ((shareType & 2) > 0) {
            txtFrom.setText("来自：音乐播放器");
            txtFrom.setVisibility(View.VISIBLE);
        } else {
            txtFrom.setVisibility(View.GONE);
        }
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btnCancel:
                    dismiss();
                    break;
                case R.id.btnOk:
                    // Without a connection the toast is shown and the method returns before
                    // dismiss, so the dialog stays open for a retry.
                    if (!NetworkUtil.isNetworkConnectivity(v.getContext())) {
                        AppUtils.showToast(v.getContext(), "网络未连接，请检查网络设置");
                        return;
                    }
                    if (shareListener != null) {
                        // Appending "" turns the Editable into a String, which is "" if nothing
                        // was typed. onShare runs before dismiss, so the listener sees onShare
                        // before onDismiss.
                        shareListener.onShare(edtShareContent.getText() + "");
                    }
                    dismiss();
                    break;
                }

            }
        };
        txtTitle.setTextSize(19);
        btnOk.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        super.show();
    }

    /**
     * Both buttons end here, so onDismiss fires whether the user shared or cancelled.
     */
    public void dismiss() {
        musicPic = null;
        if (shareListener != null) {
            shareListener.onDismiss();
        }
        super.dismiss();
    }

    /**
     * onShare receives the typed text; onDismiss follows every dismiss.
     */
    public interface OnShareListener {
        void onDismiss();

        void onShare(String shareContent);
    }
}
