/*
 * Shows the signed-in user's profile (avatar, nickname, account) and lets the user change the
 * avatar, nickname or password, or sign out. For a new avatar, a chooser dialog leads to
 * changeHeadImg, which starts the camera or gallery. onActivityResult then hands the image to the
 * system crop activity through cropImage, writes the crop result to tempCropImage, decodes it and
 * passes it to uploadUserIcon. Nickname and password edits open a CommonDialog through showDialog,
 * and its confirm button calls back confirmClick, which routes on the dialog id to modifyNickname
 * or modifyPassword. Each dialog replaces the shared holder field, so the callbacks read the views
 * of the most recently opened dialog.
 */
package com.fenberen.mengwen.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.BitmapUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.CircleView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.response.HttpMultipartPost;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.ui.controls.VerticalEditText;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息界面
 */
public class UserInfoActivity extends BaseActivity implements OnClickListener, CommonDialog.ButtonClickListener {
    private TitleBar titleBar;
    private Holder holder;
    /**
     * Applied to the avatar view in initView, so the avatar is drawn at one third opacity.
     */
    private float alphaValue = 0.33f;// 透明度
    /**
     * Assigned in initView and read there and in setUserHeadPortrait to decide between the
     * "chinese" views and the Meng views.
     */
    private SettingManager sm;  // 设置控制器
    
    private RelativeLayout rlUser;
    private RelativeLayout rlNickname;
    private RelativeLayout rlPhoneNumber;
    private RelativeLayout rlModifyPassword;
    private RelativeLayout rlCancelAccount;
    
    private CircleView circleIv; // 用户头像
    
    private VerticalHorTextView vtvTitleNickname;
    private VerticalHorTextView vtvNickname;
    private VerticalHorTextView vtvTitlePhoneNumber;
    private VerticalHorTextView vtvTitleModifyPassword;
    
    private VerticalTextView vtvMengTitleNickname;
    private VerticalTextView vtvMengNickname;
    private VerticalTextView vtvMengTitlePhoneNumber;
    private VerticalTextView vtvMengPhoneNumber;
    private VerticalTextView vtvMengTitleModifyPassword;
    
    /**
     * Assigned in initData. The camera is told to write its photo here, and the CROP_FROM_CAMERA
     * branch later crops this same file.
     */
    private File tempImage;     // 暂存文件，并不是一个文件，只是他的名字。
    /**
     * The crop target and also the upload source: cropImage recreates it, onActivityResult writes
     * and decodes it, and uploadUserIcon sends its path.
     */
    private File tempCropImage; // 暂存裁剪文件，并不是一个文件，只是他的名字。
    
    /**
     * These three request codes must stay distinct, because onActivityResult uses them to tell a
     * gallery pick and a camera shot (both then cropped) from a finished crop.
     */
    private final int CROP_FROM_SELECT = 2;//从图库界面返回
    private final int CROP_FROM_CAMERA = 3;//从相机界面返回
    private final int ACTIVITY_IMAGE_CATSUC= 4;//截图结束
    
    /**
     * initView dereferences titleBar, so this must have been called before onCreate reaches
     * initView.
     */
    @Override
    public void initTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
    }
    @Override
    public boolean isShowTitleBar() {
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent, because initEvent registers listeners on layouts
        // that initView looks up; initData only fills the two temp file fields.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_info);
        initData();
        initView();
        initEvent();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initView() {
    	sm = SettingManager.getInstance();
        titleBar.hiddenPlayingIcon();// 隐藏播放控制器图标
        titleBar.setTitle("", "", true);

        circleIv = (CircleView) findViewById(R.id.cniv_user);
    	circleIv.setAlpha(alphaValue);
    	// 获取用户头像
    	setHeadImg(ZXUserUtil.getLastUser());
    	
    	vtvTitleNickname = (VerticalHorTextView) findViewById(R.id.vtv_title_nickname);
    	vtvNickname = (VerticalHorTextView) findViewById(R.id.vtv_nickname);
    	vtvTitlePhoneNumber = (VerticalHorTextView) findViewById(R.id.vtv_title_phone_number);
    	vtvTitleModifyPassword = (VerticalHorTextView) findViewById(R.id.vtv_modify_title_password);

    	vtvMengTitleNickname = (VerticalTextView) findViewById(R.id.vtv_meng_title_nickname);
    	vtvMengNickname = (VerticalTextView) findViewById(R.id.vtv_meng_nickname);
    	vtvMengTitlePhoneNumber = (VerticalTextView) findViewById(R.id.vtv_meng_title_phong_number);
    	vtvMengPhoneNumber = (VerticalTextView) findViewById(R.id.vtv_meng_phone_number);
    	vtvMengTitleModifyPassword = (VerticalTextView) findViewById(R.id.vtv_meng_modify_title_password);
    	
    	vtvMengTitleNickname.setTypeface(ImusicApplication.fontFace);
    	vtvMengNickname.setTypeface(ImusicApplication.fontFace);
    	vtvMengTitlePhoneNumber.setTypeface(ImusicApplication.fontFace);
    	vtvMengPhoneNumber.setTypeface(ImusicApplication.fontFace);
    	vtvMengTitleModifyPassword.setTypeface(ImusicApplication.fontFace);
    	
    	rlUser = (RelativeLayout) findViewById(R.id.rl_user);
    	rlCancelAccount = (RelativeLayout) findViewById(R.id.rl_cancel_account);
    	rlNickname = (RelativeLayout) findViewById(R.id.rl_nickname);
    	rlPhoneNumber = (RelativeLayout) findViewById(R.id.rl_phone_number);
    	rlModifyPassword = (RelativeLayout) findViewById(R.id.rl_modify_password);
    	
    	// The nickname goes only to the "chinese" field and the account only to the Meng phone
    	// field, so the other variant of each keeps its layout text.
    	vtvNickname.setText(ZXUserUtil.getLastUser().getNickName());
    	vtvMengPhoneNumber.setText(ZXUserUtil.getLastUser().getAccount());
	
    	// Must come after every view above has been found, since setState toggles their
    	// visibility.
    	setState(sm.getLanguageKind(this));//根据蒙文和汉字设置标题和内容
	}
	
	private void initEvent() {
		rlUser.setOnClickListener(this);
		rlNickname.setOnClickListener(this);
		rlPhoneNumber.setOnClickListener(this);
		rlModifyPassword.setOnClickListener(this);
		rlCancelAccount.setOnClickListener(this);
	}
	
	private void initData() {
		// Both temp files share the directory built by getTempImagePath; the File objects only
		// name paths, and nothing is created on disk here.
		String tempPath = getTempImagePath();
		tempImage = new File(tempPath, "temp.jpg");
		tempCropImage = new File(tempPath, "tempCrop.jpg");
	}
	
	/**
	 *  获取存储路径
	 */
	private String getTempImagePath() {
	    // 获取文件路径
	    String path = getResources().getString(R.string.image_cache_path);
	    // Swaps the text "sdcard" in the configured path for the external storage root and appends
	    // "/photo/". For example, "sdcard/cache" with root "/storage/emulated/0" becomes
	    // "/storage/emulated/0/cache/photo/". replaceAll treats "sdcard" as a regular expression.
	    File file = FileUtils.createDir(path.replaceAll("sdcard", Environment
	            .getExternalStorageDirectory().getAbsolutePath())
	            + "/photo/");
	    return file.getAbsolutePath();
	}
	
	/**
     * 切换蒙、汉文设置
     */
    private void setState(String language) {
    	// Only the exact string "chinese" selects the "chinese" views. Any other value shows the
    	// Meng views. vtvMengPhoneNumber is not switched here, so its visibility comes from the
    	// layout alone.
    	if (language.equals("chinese")) {
    		vtvMengTitleNickname.setVisibility(View.GONE);
        	vtvMengNickname.setVisibility(View.GONE);
        	vtvMengTitlePhoneNumber.setVisibility(View.GONE);
        	vtvMengTitleModifyPassword.setVisibility(View.GONE);
        	vtvTitleNickname.setVisibility(View.VISIBLE);
        	vtvNickname.setVisibility(View.VISIBLE);
        	vtvTitlePhoneNumber.setVisibility(View.VISIBLE);
        	vtvTitleModifyPassword.setVisibility(View.VISIBLE);
		} else {
			vtvTitleNickname.setVisibility(View.GONE);
	    	vtvNickname.setVisibility(View.GONE);
	    	vtvTitlePhoneNumber.setVisibility(View.GONE);
	    	vtvTitleModifyPassword.setVisibility(View.GONE);
	    	vtvMengTitleNickname.setVisibility(View.VISIBLE);
	    	vtvMengNickname.setVisibility(View.VISIBLE);
	    	vtvMengTitlePhoneNumber.setVisibility(View.VISIBLE);
	    	vtvMengTitleModifyPassword.setVisibility(View.VISIBLE);
		}
    }
    
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public void onClick(View v) {
		// Each row routes to its own action. The dialog ids 1, 2 and 3 passed to showDialog come
		// back through confirmClick.
		switch (v.getId()) {
		case R.id.rl_user:
			setUserHeadPortrait();
			break;
		case R.id.rl_nickname:
			showDialog("",
					"", 1, "");
			break;
		case R.id.rl_phone_number:
		    // The binding dialog opens only when no phone is stored. If a phone is already bound,
		    // tapping the row does nothing.
		    if (ZXUserUtil.getLastUser().getPhone() == null) {
		        showDialog("",
		                "", 2, "请输入手机号码");
		    }
			break;
		case R.id.rl_modify_password:
			showDialog("",
					"", 3, "");
			break;
		case R.id.rl_cancel_account:
			// 注销账号
			ZXUserUtil.loginOut();
			setHeadImg(ZXUserUtil.getLastUser());
			finish();
			AppUtils.showToast(this, "");
			break;

		default:
			break;
		}
	}
	
	/**
	 * 显示弹窗
	 * @param title 标题
	 * @param mengTitle 蒙文标题
	 * @param dialogId
     *          1 更改昵称
     *          2 绑定手机号码
     *          3 修改账号密码
	 * @param hintStr 提示内容
	 */
	private void showDialog(String title, String mengTitle, int dialogId, String hintStr) {
		// A fresh Holder replaces the previous one, so confirmClick, modifyNickname and
		// modifyPassword read the fields of this dialog.
		final CommonDialog dialog = new CommonDialog(this);
		View containerView = LayoutInflater.from(this).inflate(R.layout.dialog_common_vertical_edittext, null);
	    holder = new Holder();
	    holder.etContent = (VerticalEditText) containerView.findViewById(R.id.et_content);
	    holder.etContent.setHint(hintStr);
	    if (dialogId == 1) {
	    	// Limits the nickname to 13 characters at input time. confirmClick separately rejects
	    	// a blank one.
	    	holder.etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
	    } else if (dialogId == 3) {
	    	// Only the password dialog reveals the two extra rows. modifyPassword sends etContent
	    	// as the old password and etContent2 as the new one, and requires etContent1 to equal
	    	// etContent2.
	    	RelativeLayout rlContent1 = (RelativeLayout) containerView.findViewById(R.id.rl_content1);
	    	RelativeLayout rlContent2 = (RelativeLayout) containerView.findViewById(R.id.rl_content2);
	    	rlContent1.setVisibility(View.VISIBLE);
	    	rlContent2.setVisibility(View.VISIBLE);
	    	holder.etContent1 = (VerticalEditText)containerView.findViewById(R.id.et_content1);
	    	holder.etContent1.setHint("");
	    	holder.etContent2 = (VerticalEditText)containerView.findViewById(R.id.et_content2);
	    	holder.etContent2.setHint("");
	    }
	    dialog.setDialogTitle(title, mengTitle);
        // confirmClick switches on this id, so the meaning of the numbers 1 to 3 must match there.
        dialog.setId(dialogId);
        dialog.setContainerView(containerView);
        dialog.setButtonClickListener(this);
        dialog.show();
	}
	
	/**
	 * 更换头像Dialog－－拍照和图库
	 */
	private void setUserHeadPortrait() {
		// Builds the camera or gallery chooser. Each option starts the matching intent and then
		// dismisses the dialog, and the confirm and cancel buttons are hidden.
		final CommonDialog dialog = new CommonDialog(this);
		View containerView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_photo, null);
		holder = new Holder();
		holder.rlHeadPortraitCamera = (RelativeLayout) containerView.findViewById(R.id.rl_head_portrait_camera);
		holder.rlHeadPortraitPhotoAbum = (RelativeLayout) containerView.findViewById(R.id.rl_head_portrait_photo_album);
		holder.vtvMengHeadPortraitCamera = (VerticalTextView) containerView.findViewById(R.id.vtv_meng_head_portrait_camera);
		holder.vtvMengHeadPortraitCamera.setTypeface(ImusicApplication.fontFace);
		holder.vtvMengHeadPortraitPhotoAbum = (VerticalTextView) containerView.findViewById(R.id.vtv_meng_head_portrait_photo_album);
		holder.vtvMengHeadPortraitPhotoAbum.setTypeface(ImusicApplication.fontFace);
		holder.vtvHeadPortraitCamera = (VerticalHorTextView) containerView.findViewById(R.id.vtv_head_portrait_camera);
		holder.vtvHeadPortraitPhotoAbum = (VerticalHorTextView) containerView.findViewById(R.id.vtv_head_portrait_photo_album);
		holder.ivHeadPortraitCamera = (ImageView) containerView.findViewById(R.id.iv_head_portrait_camera);
		holder.ivHeadPortraitPhotoAbum = (ImageView) containerView.findViewById(R.id.iv_head_portrait_photo_album);
		
		holder.rlHeadPortraitPhotoAbum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				changeHeadImg(false);
				dialog.dismiss();
			}
		});
		holder.rlHeadPortraitCamera.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeHeadImg(true);
				dialog.dismiss();
			}
		});
		// Swaps the camera icon to its pressed image on down and back on up. Returning false
		// leaves the event unconsumed, so the click listener above still fires.
		holder.rlHeadPortraitCamera.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	holder.ivHeadPortraitCamera.setImageResource(R.drawable.modify_head_portrait_camera_press);
                        break;
                    case MotionEvent.ACTION_UP:
                    	holder.ivHeadPortraitCamera.setImageResource(R.drawable.modify_head_portrait_camera_normal);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
		// Same pressed-state swap for the gallery icon. On a cancelled gesture the icon keeps the
		// pressed image, because only ACTION_UP restores it.
		holder.rlHeadPortraitPhotoAbum.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    	holder.ivHeadPortraitPhotoAbum.setImageResource(R.drawable.modify_head_portrait_photo_album_press);
                        break;
                    case MotionEvent.ACTION_UP:
                    	holder.ivHeadPortraitPhotoAbum.setImageResource(R.drawable.modify_head_portrait_photo_album_normal);
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
		
		dialog.setDialogTitle("",
				"");
		// Id 0 falls to the default case in confirmClick, but hideBottomLayout(true) leaves no
		// buttons to trigger it.
		dialog.setId(0);
		dialog.setContainerView(containerView);
		dialog.hideBottomLayout(true);
		dialog.show();
		// Uses the holder assigned at the top of this method, which now belongs to this dialog.
		setHeadPortraitViewState(holder, sm.getLanguageKind(this));
	}
	
	/**
	 * 根据汉字、蒙文设置图片选择Dialog状态
	 * 
	 * @param holder
	 * @param currentLanguage
	 */
	private void setHeadPortraitViewState(Holder holder, String currentLanguage) {
		// Only "chinese" shows the "chinese" labels; every other value shows the Meng labels, as
		// in setState.
		if (currentLanguage.equals("chinese")) {
			holder.vtvMengHeadPortraitCamera.setVisibility(View.GONE);
			holder.vtvMengHeadPortraitPhotoAbum.setVisibility(View.GONE);
			holder.vtvHeadPortraitCamera.setVisibility(View.VISIBLE);
			holder.vtvHeadPortraitPhotoAbum.setVisibility(View.VISIBLE);
		} else {
			holder.vtvMengHeadPortraitCamera.setVisibility(View.VISIBLE);
			holder.vtvMengHeadPortraitPhotoAbum.setVisibility(View.VISIBLE);
			holder.vtvHeadPortraitCamera.setVisibility(View.GONE);
			holder.vtvHeadPortraitPhotoAbum.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 更换用户头像
	 * 
	 * @param isCamera 是否拍照 true--拍照；false--图库选择
	 */
	private void changeHeadImg(boolean isCamera) {
		Intent intent;
		
		// With EXTRA_OUTPUT set, the camera writes to tempImage instead of returning image data,
		// which is why the CROP_FROM_CAMERA branch crops tempImage and ignores the intent.
		if (isCamera) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImage));
	        startActivityForResult(intent, CROP_FROM_CAMERA);
		} else {
			// The gallery pick returns the chosen item's URI in the result intent's data, which
			// the CROP_FROM_SELECT branch passes to cropImage.
			intent = new Intent(Intent.ACTION_PICK, null);
	        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                        "image/*");
	        startActivityForResult(intent, CROP_FROM_SELECT);
		}
	}
	
    /**
     * 裁剪图片方法--裁剪到的图片保存在tempCrop文件中
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode) throws IOException {
        // Deletes and recreates the crop file so no earlier crop is left in it. If the crop
        // activity then writes nothing, decodeFile in onActivityResult gets an empty file, returns
        // null, and the error toast is shown.
        if (tempCropImage.exists()) {
        	FileUtils.deleteFile(tempCropImage.getAbsolutePath());
        }
        FileUtils.createFile(tempCropImage.getAbsolutePath());
        
        // Always reports under ACTIVITY_IMAGE_CATSUC, whatever requestCode holds. The crop output
        // is square (aspect 1:1) at outputX by outputY, which both callers set to 180.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempCropImage));
        intent.putExtra("outputFormat", "JPEG"); 
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // Asks the crop activity to also return the bitmap in the "data" extra, which
        // onActivityResult writes into tempCropImage when present.
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, ACTIVITY_IMAGE_CATSUC);
    }
	
	private void uploadUserIcon(Bitmap bitmap) {
		// Checks connectivity first, so with no network a null bitmap only produces the network
		// toast.
		if (!NetworkUtil.isNetworkConnectivity(this)) {
			AppUtils.showToast(this, "");
		} else if (bitmap == null) {
			Log.e("UserInfoActivity", "uploadUserIcon bitmap is NULL");
			AppUtils.showToast(this, "出错了，稍后再试");
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        	
			// The new avatar is shown at once, before the server answers. A failed upload leaves
			// it on screen without changing the stored user.
			circleIv.setImageBitmap(bitmap);
			
			final String dialogProcess = DialogManager.showProgressDialog(this, "",
	                null);
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", ZXUserUtil.getLastUser().getPhone());
			// The request gets the crop file's path, not the bitmap's bytes, so tempCropImage must
			// still hold the image when the post runs.
			params.put("userImageFile", tempCropImage.getAbsolutePath());
			params.put("fileName", "tempCrop");
			params.put("clientType", "1");
            params.put("portal", Constants.PORTAL);
            params.put("channelId", "");
            
            Log.i("", "mobile:" + ZXUserUtil.getLastUser().getPhone());
            Log.i("", "userImageFile:" + tempCropImage.getAbsolutePath());
            Log.i("", "fileName:tempCrop");
            Log.i("", "clientType:1");
            Log.i("", "portal:" + Constants.PORTAL);
            Log.i("", "channelId:");
			
			HttpMultipartPost uploadPost = new HttpMultipartPost(this, params, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int code, String content) {
					// The progress dialog is closed first on both callback paths, so it never
					// stays up after a reply or an exception.
					DialogManager.closeDialog(dialogProcess);
					try {
						Log.i("", "content:" + content);
						JSONObject object = new JSONObject(content);
						// getString throws JSONException when "code" is absent, which lands in the
						// failure toast below. "0000" is the only success value.
						String strCode = object.getString("code");
						String imageUrl = JSONUtil
								.getString(object, "imageUrl", "");
						if (strCode.equals("0000")) {
							ZXUser userInfo = ZXUserUtil.getLastUser();
							// imageUrl falls back to "" when the reply lacks it. That empty value
							// is still saved, and setHeadImg then shows the logged-in default
							// image.
							userInfo.setUserPic(imageUrl);
							ZXUserUtil.save(userInfo);
							Toast.makeText(UserInfoActivity.this, "上传头像成功",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(UserInfoActivity.this, "上传头像失败",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UserInfoActivity.this, "上传头像失败",
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onException(int what, Exception e) {
					// Only the progress dialog is closed; no toast is shown for a transport error.
					DialogManager.closeDialog(dialogProcess);
					e.printStackTrace();
				}
			}, 579);
			
			uploadPost.execute();
		}
	}
	
	/**
	 * 修改昵称
	 */
	private void modifyNickname() {
		// Reads holder.etContent, so it must run while the nickname dialog's holder is current;
		// confirmClick calls it before dismissing.
		if (!NetworkUtil.isNetworkConnectivity(this)) {
			AppUtils.showToast(this, "");
		} else {
			// 请求网络
			final String dialogProcess = DialogManager.showProgressDialog(this,
	                "", null);
			// 填写参数
			Map<String, String> params = new HashMap<String, String>();
			params.put("mobile", ZXUserUtil.getLastUser().getPhone());
			params.put("nickName", holder.etContent.getText().toString());
			params.put("clientType", "1");
            params.put("portal", Constants.PORTAL);
            params.put("channelId", "");
            
            HttpMultipartPost uploadPost = new HttpMultipartPost(this, params, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int code, String content) {
					DialogManager.closeDialog(dialogProcess);
					try {
						JSONObject object = new JSONObject(content);
						String strCode = object.getString("code");
						// The saved nickname comes from the server reply, not the typed text. If
						// the reply has no "nickName", "" is saved and shown.
						final String nickName = JSONUtil
								.getString(object, "nickName", "");
						if (strCode.equals("0000")) {
							ZXUser userInfo = ZXUserUtil.getLastUser();
							userInfo.setNickName(nickName);
							ZXUserUtil.save(userInfo);
							// Updates only the "chinese" nickname field; vtvMengNickname keeps its
							// earlier text until the screen is rebuilt.
							vtvNickname.setText(nickName);
							Toast.makeText(UserInfoActivity.this, "修改昵称成功",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(UserInfoActivity.this, "",
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UserInfoActivity.this, "",
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onException(int what, Exception e) {
					DialogManager.closeDialog(dialogProcess);
					// Only logs; the user sees the progress dialog close with no message.
					Log.i("UserInfoActivity", ""+e.toString());
				}
			}, 579);
			uploadPost.execute();
		}
	}
	
	/**
	 * 设置/修改用户头像--根据用户名得到可用的头像地址,设置用户名
	 */
	private void setHeadImg(ZXUser userInfo) {
	    // A null account shows the signed-out default. A user with an account but no usable
	    // picture URL gets my_default_logined.
	    if (userInfo.getAccount() == null) {
	        circleIv.setImageResource(R.drawable.my_default);
	    } else {
	        if (userInfo.getUserPic() != null && userInfo.getUserPic().startsWith("http") && !userInfo.getUserPic().endsWith("null")) { // 用户头像为有效地址
	            // The handler is bound to the main looper, so handleMessage runs on the UI thread
	            // and may touch circleIv. Messages whose obj is not a Bitmap are ignored.
	            LoadImage loadImage = new LoadImage(this, null, userInfo.getUserPic(), new Handler(Looper.getMainLooper()) {
	                @Override
	                public void handleMessage(Message msg) {
	                    Object object = msg.obj;
	                    if (object != null && object instanceof Bitmap) {
	                        Bitmap currentBitmap = (Bitmap) object;
	                        // The circle is sized to circleIv's current width and height, measured
	                        // when the image arrives.
	                        Bitmap bitmap = BitmapUtils.getCircleBitmap(currentBitmap, circleIv.getWidth(), circleIv.getHeight());
	                        if (bitmap != null && !bitmap.isRecycled()) {
	                            circleIv.setImageBitmap(bitmap);
	                        }
	                    }
	                    super.handleMessage(msg);
	                }
	            });
	            loadImage.execute();
	        } else {
	            circleIv.setImageResource(R.drawable.my_default_logined);
	        }
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK and RESULT_CANCELED are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CROP_FROM_SELECT:
				// A gallery result without data starts no crop.
				if (data != null) {
                    Uri uri = data.getData();
                    try {
                        cropImage(uri, 180, 180, ACTIVITY_IMAGE_CATSUC);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
				break;
			case CROP_FROM_CAMERA:
				try {
                    cropImage(Uri.fromFile(tempImage), 180, 180, ACTIVITY_IMAGE_CATSUC);
                } catch (IOException e) {
                    e.printStackTrace();
                }
				break;
			// Both the gallery and camera paths arrive here after cropping.
			case ACTIVITY_IMAGE_CATSUC:
				if (data != null) {
                    
                    // When the crop returned a bitmap, it overwrites tempCropImage as PNG. The
                    // quality value 30 is ignored for the lossless PNG format, and the ".jpg" file
                    // name does not change the format.
                    Bitmap bmp = data.getParcelableExtra("data");
                    if (bmp != null) {
                        try {
                            FileOutputStream fOut = new FileOutputStream(tempCropImage);
                            bmp.compress(Bitmap.CompressFormat.PNG, 30, fOut);
                            fOut.flush();
                            fOut.close();
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
				
				// Decodes the file whether or not a bitmap was returned, so output the crop
				// activity wrote directly through EXTRA_OUTPUT is still picked up.
				String bitmapUrl = tempCropImage.getAbsolutePath();
                Bitmap bitmap = BitmapFactory.decodeFile(bitmapUrl);
                if (bitmap == null) {
                	Log.e("UserInfoActivity", "setUpdateImg bitmap is NULL");
                    AppUtils.showToast(this, "出错了，请稍后再试");
                } else {
					uploadUserIcon(bitmap);
                }
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
        	String message = "";
        	// A toast appears only when the cancelled result carries an intent. The message is the
        	// "cancledMessage" extra, or "" when that extra is absent.
        	if (data != null) { // 判断是否是取消的时候跳回这个界面
	        	if (data.getStringExtra("cancledMessage") != null) {
					message = data.getStringExtra("cancledMessage");
	        	}

				AppUtils.showToast(this, message);
			}
        }
	}
	
	@Override
	public void confirmClick(CommonDialog dialog) {
		switch (dialog.getId()) {
        case 1: // 更改昵称
        	// A blank or whitespace-only nickname returns before dismiss, so the dialog stays open
        	// for another try.
        	if (holder.etContent.getText().toString().trim().length() == 0) {
				AppUtils.showToast(this, "不能修改空白内容昵称");
				return;
			}
			modifyNickname();
            break;
        // Binding a phone does nothing yet beyond closing the dialog.
        case 2: // 绑定手机号
           
            break;
        case 3: // 修改密码
        	// Even when the two new passwords differ, the dialog is still dismissed below after
        	// the toast.
        	modifyPassword();
        	
            break;
        default:
            break;
        }
        dialog.dismiss();
	}
	
	/**
	 * 修改密码
	 */
	private void modifyPassword() {
		// The progress dialog opens before the two entries are compared, so the mismatch branch
		// has to close it itself.
		final String dialogProcess = DialogManager.showProgressDialog(this,
                "", null);
		// 填写参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());//手机号
		params.put("passWord", holder.etContent2.getText().toString());//新密码
		// etContent2 goes into params before this check, but params is only sent when it matches
		// etContent1.
		if (!holder.etContent2.getText().toString()
				.equals(holder.etContent1.getText().toString())) {
			AppUtils.showToast(this, "两次密码输入不一致，请重新输入");
			DialogManager.closeDialog(dialogProcess);
		} else {
			params.put("oldPassWord", holder.etContent.getText().toString()); //旧密码
			params.put("clientType", "1");
			params.put("portal", Constants.PORTAL);
			params.put("channelId", "");
			
			// The request goes through the application controller's resetPwd, unlike the nickname
			// and avatar calls, which build their own HttpMultipartPost.
			ImusicApplication.getInstance().getController().resetPwd(params, new OnHttpPostListener() {
	            @Override
	            public void onHttpRespondContent(int what, int code,
	                    String content) {
	            	DialogManager.closeDialog(dialogProcess);
	                Log.i("", "content"+content);
	                try {
	                	JSONObject object = new JSONObject(content);
	                	// A missing "code" defaults to "-0000", so it counts as failure. Every
	                	// non-"0000" code is reported as a wrong old password.
	                	String strCode = JSONUtil.getString(object, "code", "-0000");
	                	if (strCode.equals("0000")) {
	                		AppUtils.showToast(UserInfoActivity.this, "修改密码成功");
	                	} else {
	                		AppUtils.showToast(UserInfoActivity.this, "旧密码输入不对");
	                	}
	                } catch (Exception e) {
	                	AppUtils.showToast(UserInfoActivity.this, "");
	                }
	            }

	            @Override
	            public void onException(int what, Exception e) {
	            	DialogManager.closeDialog(dialogProcess);
	            	AppUtils.showToast(UserInfoActivity.this, "");
	            }
	        });
		}
	}
	
	@Override
	public void cancelClick(CommonDialog dialog) {
		dialog.dismiss();
	}
	
	/**
     * Dialog布局
     */
    class Holder {
        VerticalEditText etContent;
        RelativeLayout rlContent1;
        RelativeLayout rlContent2;
        VerticalEditText etContent1;
        VerticalEditText etContent2;
        RelativeLayout rlHeadPortraitCamera;
        RelativeLayout rlHeadPortraitPhotoAbum;
        ImageView ivHeadPortraitCamera;
        ImageView ivHeadPortraitPhotoAbum;
        VerticalTextView vtvMengHeadPortraitCamera;
    	VerticalTextView vtvMengHeadPortraitPhotoAbum;
        VerticalHorTextView vtvHeadPortraitCamera;
        VerticalHorTextView vtvHeadPortraitPhotoAbum;
    }
}
