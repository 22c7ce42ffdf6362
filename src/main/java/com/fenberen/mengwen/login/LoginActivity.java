/*
 * Drives the login screen, which offers account and password login plus entry points for
 * registration, password reset and three third-party sign-ins. Password login calls
 * LoginUtils.login; on success it refreshes user status and favourites, returns RESULT_OK with the
 * account as "mobile", and finishes. The register and forget-password branches add this activity
 * to the application's activity list, which a later screen can close. The QQ and Sina logins get
 * the handler h, whose messages show a toast, register and sync, or finish. onActivityResult
 * forwards results to whichever of those SDK objects exist, and setState picks one of two label
 * sets by language.
 */
package com.fenberen.mengwen.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmerex.cn21.util.SurfingLogin;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.my.HomeCommontService;
import com.fenberen.mengwen.util.FavoriteUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout rlLogin, rlRegister, rlForgetPassword; 
	private LinearLayout llEsurfing, llQQ, llSinaWeibo;
	private EditText etAccount, etPassword;
	private VerticalHorTextView vtvLogin, vtvRegister, vtvForgetPassword, vtvTheThirdPartyLanded;
	private VerticalTextView vtvMengLogin, vtvMengRegister, vtvMengForgetPassword, vtvMengTheThirdPartyLanded;
	private TitleBar titleBar;
	/**
	 * Created on each tap of the eSurfing entry; kept as a field only to hold the latest instance.
	 */
	SurfingLogin surfingLogin ;
	public static Handler handler = new Handler();
	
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
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_login);
		initView();
		initEvent();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the application's list that the register and forget-password
		// branches add it to.
		ImusicApplication.getInstance().removeActivitys(this);
		super.onDestroy();
	}
	
	
	private void initView() {
		titleBar.showPlayingIcon();
		titleBar.setTitle("", "", true);
		
		rlLogin = (RelativeLayout) findViewById(R.id.rl_login);
		rlRegister = (RelativeLayout) findViewById(R.id.rl_register);
		rlForgetPassword = (RelativeLayout) findViewById(R.id.rl_forget_password);
		llEsurfing = (LinearLayout) findViewById(R.id.ll_esurfing);
		llQQ = (LinearLayout) findViewById(R.id.ll_QQ);
		llSinaWeibo = (LinearLayout) findViewById(R.id.ll_sina_weibo);
	
		
		etAccount = (EditText) findViewById(R.id.et_account);
		etPassword = (EditText) findViewById(R.id.et_password);
		
		
		vtvForgetPassword = (VerticalHorTextView) findViewById(R.id.vtv_forget_password);
		vtvLogin = (VerticalHorTextView) findViewById(R.id.vtv_login);
		vtvRegister = (VerticalHorTextView) findViewById(R.id.vtv_register);
		vtvTheThirdPartyLanded = (VerticalHorTextView) findViewById(R.id.vtv_the_third_party_landed);
		
		vtvMengForgetPassword = (VerticalTextView) findViewById(R.id.vtv_meng_forget_password);
		vtvMengLogin = (VerticalTextView) findViewById(R.id.vtv_meng_login);
		vtvMengRegister = (VerticalTextView) findViewById(R.id.vtv_meng_register);
		vtvMengTheThirdPartyLanded = (VerticalTextView) findViewById(R.id.vtv_meng_the_third_party_landed);
		
		vtvMengForgetPassword.setTypeface(ImusicApplication.fontFace);
		vtvMengLogin.setTypeface(ImusicApplication.fontFace);
		vtvMengRegister.setTypeface(ImusicApplication.fontFace);
		vtvMengTheThirdPartyLanded.setTypeface(ImusicApplication.fontFace);
		
		// This must run after the label views above are found, because setState changes their
		// visibility.
		setState(SettingManager.getInstance().getLanguageKind(this));
		
	}
	
	
	private void initEvent() {
		rlLogin.setOnClickListener(this);
		rlRegister.setOnClickListener(this);
		rlForgetPassword.setOnClickListener(this);
		llEsurfing.setOnClickListener(this);
		llQQ.setOnClickListener(this);
		llSinaWeibo.setOnClickListener(this);
		
	}
	
	
	@Override
	public void onClick(View v) {
		// One Intent is built per click; only the forget-password and register branches use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_forget_password://点击忘记密码
			intent.setClass(this, ForgetPasswordActivity.class);
			startActivity(intent);
			// Registered after starting the next screen so that ForgetPasswordActivity's
			// exitActivitys call also closes this one.
			ImusicApplication.getInstance().addActivitys(this);
			break;
			
		case R.id.rl_login://点击登录
			
			LoginUtils.login(this, etAccount.getText().toString(), etPassword.getText().toString(), 
					new LoginUtils.IUpdateListener() {
				
				@Override
				public void updateOK(boolean isOK, String... elements) {
					if (isOK) {
						// The account is read from the field again when the callback runs, not
						// when the button was tapped.
						LoginUtils.isScbUser(etAccount.getText().toString(), null);
						LoginUtils.isHQUser(etAccount.getText().toString());
						FavoriteUtil.refreshFavoriteList();
						// The caller receives RESULT_OK and the account number under "mobile"
						// before this screen finishes.
						setResult(RESULT_OK, new Intent().putExtra("mobile", etAccount.getText().toString()));
						finish();
					}
				}

			});
			
			break;
			
		case R.id.rl_register://点击注册
			intent.setClass(this, MessageIdentifyActivity.class);
			startActivity(intent);
			ImusicApplication.getInstance().addActivitys(this);
			break;
			
		case R.id.ll_esurfing://天翼账号登录接入点
			surfingLogin = new SurfingLogin(this);
		    surfingLogin.requestESurfingLogin(1, 1, 1);
			break;
			
		case R.id.ll_QQ://QQ登录接入点
			// Passing h routes the QQ outcome to handleMessage below.
			qqLogin = new QQLogin(this, h);
			qqLogin.qqLogin();
			break;
			
		case R.id.ll_sina_weibo://微博登录接入点
			// The SinaLogin instance is kept so its SSO handler can receive onActivityResult.
			sinaLogin = new SinaLogin();
			sinaLogin.login(this,h);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Both stay null until their entry is tapped; onActivityResult checks each one before
	 * forwarding.
	 */
	SinaLogin sinaLogin;
	QQLogin qqLogin;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each SDK gets the result independently, so if both entries were tapped, both receive it.
		if(sinaLogin!=null&&sinaLogin.mSsoHandler!=null)
		sinaLogin.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);		
		if(qqLogin!=null&&qqLogin.mTencent!=null)
		qqLogin.mTencent.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
     * 设置汉化Activity
     * */
    private void setState(String languageKind) {
    	// Only the exact value "chinese" shows the standard labels; any other language shows the
    	// Meng-font labels.
    	if (languageKind.equals("chinese")) {
    		vtvMengForgetPassword.setVisibility(View.GONE);
        	vtvMengLogin.setVisibility(View.GONE);
        	vtvMengRegister.setVisibility(View.GONE);
        	vtvMengTheThirdPartyLanded.setVisibility(View.GONE);
        	
        	vtvForgetPassword.setVisibility(View.VISIBLE);
        	vtvLogin.setVisibility(View.VISIBLE);
        	vtvRegister.setVisibility(View.VISIBLE);
        	vtvTheThirdPartyLanded.setVisibility(View.VISIBLE);
		}else {
			vtvMengForgetPassword.setVisibility(View.VISIBLE);
        	vtvMengLogin.setVisibility(View.VISIBLE);
        	vtvMengRegister.setVisibility(View.VISIBLE);
        	vtvMengTheThirdPartyLanded.setVisibility(View.VISIBLE);
        	
        	vtvForgetPassword.setVisibility(View.GONE);
        	vtvLogin.setVisibility(View.GONE);
        	vtvRegister.setVisibility(View.GONE);
        	vtvTheThirdPartyLanded.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Message codes: 0 shows msg.obj as a toast, 1 registers the user and starts a sync, and 2
	 * finishes the screen.
	 */
	Handler h = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
	        case 0:
	        	 // obj must be non-null here, because toString is called on it.
	        	 String loginResultMsg = msg.obj.toString();
	        	 AppUtils.showToast(LoginActivity.this, loginResultMsg);
	    			break;
	        case 1:
	        	  LoginUtils.UserRegister("1","");
	        	  HomeCommontService.getInstance(LoginActivity.this).syncExecute();
	        	  // Finishing is delayed by 1000 ms by posting code 2 instead of calling finish
	        	  // directly.
	        	  h.sendEmptyMessageDelayed(2,1000);
	    			break;
	        case 2:
	                finish();
	    			break;
	        }
		};
	};
	
}
