/*
 * Second step of registration: the previous screen passes in a phone number, and this screen takes
 * a password and posts both to the server through the application's controller. onCreate runs
 * initView, initEvent and initData in that order, and initView relies on titleBar having been
 * handed in through initTitleBar beforehand. A click on the register area checks the password and
 * sends the request under a progress dialog. The reply's desc field decides between an "already
 * registered" toast and moving on to LoginActivity.
 */
package com.fenberen.mengwen.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.ui.controls.VerticalEditText;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.util.DialogManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 输入密码界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rlRegister;
	private VerticalEditText  etPassword; //登录密码
	private String phoneNumber;
	private TitleBar titleBar;
	private VerticalHorTextView vtvRegister;
	private VerticalTextView vtvMengRegister;
	
	@Override
	public void initTitleBar(TitleBar titleBar) {
		// Only stored here; initView uses it, so this must run before onCreate reaches initView.
		this.titleBar = titleBar;
	}
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initView looks up views, or every findViewById would
		// return null.
		setContentView(R.layout.activity_register);
		initView();
		initEvent();
		initData();
	}
	
	private void initView(){
		titleBar.showPlayingIcon();
		titleBar.setTitle("", "", true);
		rlRegister = (RelativeLayout)findViewById(R.id.rl_register);
		etPassword = (VerticalEditText)findViewById(R.id.et_input_password);
		vtvRegister = (VerticalHorTextView)findViewById(R.id.vtv_register);
		vtvMengRegister = (VerticalTextView)findViewById(R.id.vtv_meng_register);
		vtvMengRegister.setTypeface(ImusicApplication.fontFace);
		// The language setting picks which of the two register labels is visible.
		setState(SettingManager.getInstance().getLanguageKind(this));
	}
	
	private void initEvent(){
		rlRegister.setOnClickListener(this);
	}
	
	private void initData(){
		// getStringExtra returns null when the extra is missing, and that value is then sent
		// unchanged as "mobile".
		phoneNumber = getIntent().getStringExtra("phoneNumber");
	}
	
	/**
	 * 用户注册
	 */
	private void register(){
		String passwordStr = etPassword.getText().toString();
		// Checks run in order: empty first, then length; for example "12345" is rejected and
		// "123456" goes on to the request.
		if(TextUtils.isEmpty(passwordStr)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
			return ;
		}
		if(passwordStr.length()<6){
			Toast.makeText(this, "密码不能少于6位", Toast.LENGTH_LONG).show();
			return ;
		}
		// The returned dialog id is kept so both the response and the exception callbacks can
		// close this dialog.
		final String dialogProcess = DialogManager.showProgressDialog(this, "", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumber);
		params.put("passWord", passwordStr);
		params.put("clientType","1");
		params.put("portal", Constants.PORTAL);
		params.put("channelId", "");
		ImusicApplication.getInstance().getController().register(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int id, int status, String json) {
				// Closed before parsing, so a malformed body still clears the dialog.
				DialogManager.closeDialog(dialogProcess);
				JSONObject object;
				try {
					object = new JSONObject(json);
					String desc = JSONUtil.getString(object, "desc", "");
					// A missing desc defaults to "" and takes the same branch as an empty one; any
					// non-empty desc counts as success.
					if (desc.equals("")) {
						AppUtils.showToast(RegisterActivity.this, "该号码已经注册");
					} else {
						AppUtils.showToast(RegisterActivity.this, "");
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this, LoginActivity.class);
						startActivity(intent);
						// Adding this activity to the application's list before exitActivitys
						// makes it part of whatever that call closes, while LoginActivity has
						// already been started.
						ImusicApplication.getInstance().addActivitys(RegisterActivity.this);
						ImusicApplication.getInstance().exitActivitys();
					}
				} catch (Exception e) {
					// A body that is not JSON is only logged; the user gets no message.
					e.printStackTrace();
				}
			}
				
			@Override
			public void onException(int id, Exception e) {
				// Network failures also only close the dialog and log, with no toast shown.
				DialogManager.closeDialog(dialogProcess);
				e.printStackTrace();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_register:
			register();
			break;

		default:
			break;
		}
	}
	
	private void setState(String state){
		// Only the exact value "chinese" shows vtvRegister; any other language value shows the
		// Mongolian-font label instead.
		if(state.equals("chinese")){
			vtvMengRegister.setVisibility(View.GONE);
			vtvRegister.setVisibility(View.VISIBLE);
		}else{
			vtvMengRegister.setVisibility(View.VISIBLE);
			vtvRegister.setVisibility(View.GONE);
		}
	}
}
