/*
 * Handles the first registration step, where the user requests a verification code for a phone
 * number and then proves it by typing the code. The send button stores both the phone number and
 * the code that LoginUtils returns. The next-step button compares the typed code with the stored
 * one and, on a match, opens RegisterActivity with that phone number. The activity joins the
 * application's activity list before moving on and leaves it in onDestroy.
 */
package com.fenberen.mengwen.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalEditText;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

public class MessageIdentifyActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout rlNextStep, rlGetMessageAuthenticationCode;
	private VerticalEditText etPhoneNumber, etInputCode;
	private VerticalHorTextView vtvGetMessageAuthenticationCode, vtvNextStep;
	private VerticalTextView vtvMengGetMessageAuthenticationCode, vtvMengNextStep;
	private TitleBar titleBar;
	/**
	 * Both stay null until the send button is pressed; phoneNumber is captured at that moment, not
	 * at next step.
	 */
	private String randomCode, phoneNumber;
	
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
		setContentView(R.layout.activity_message_identify);
		initView();
		// initEvent needs the views that initView looks up, so it runs second.
		initEvent();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the list it joined when moving to RegisterActivity.
		ImusicApplication.getInstance().removeActivitys(this);
		super.onDestroy();
	}
	
	
	private void initView() {
		titleBar.showPlayingIcon();
		titleBar.setTitle("", "", true);
		
		rlNextStep = (RelativeLayout) findViewById(R.id.rl_next_step);
		rlGetMessageAuthenticationCode = (RelativeLayout) findViewById(R.id.rl_get_message_authentication_code);
		etPhoneNumber = (VerticalEditText) findViewById(R.id.et_phone_number);
		etInputCode = (VerticalEditText) findViewById(R.id.et_input_message_authentication_code);
		vtvGetMessageAuthenticationCode = (VerticalHorTextView) findViewById(R.id.vtv_get_message_authentication_code);
		vtvNextStep = (VerticalHorTextView) findViewById(R.id.vtv_next_step);
		vtvMengGetMessageAuthenticationCode = (VerticalTextView) findViewById(R.id.vtv_meng_get_message_authentication_code);
		vtvMengNextStep = (VerticalTextView) findViewById(R.id.vtv_meng_next_step);
		vtvMengGetMessageAuthenticationCode.setTypeface(ImusicApplication.fontFace);
		vtvMengNextStep.setTypeface(ImusicApplication.fontFace);
		
		// This must run after the views are found; the language comes from SettingManager.
		setState(SettingManager.getInstance().getLanguageKind(this));
	}
	
	
	private void initEvent() {
		rlNextStep.setOnClickListener(this);
		rlGetMessageAuthenticationCode.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_get_message_authentication_code:
			sendVerificationCode();
			break;

		case R.id.rl_next_step:
			// Calling equals on the typed text means a null randomCode gives false instead of
			// throwing; before any code is requested, every input shows the toast.
			if (etInputCode.getText().toString().equals(randomCode)) {
				Intent intent = new Intent();
				// This passes the number captured when the code was sent, so later edits to the
				// phone field do not change it.
				intent.putExtra("phoneNumber", phoneNumber);
				intent.setClass(this, RegisterActivity.class);
				// Joining the list before RegisterActivity starts lets a later screen close this
				// one too.
				ImusicApplication.getInstance().addActivitys(this);
				startActivity(intent);
			}else {
				AppUtils.showToast(this, "验证码输入不正确");
			}
			break;
		default:
			break;
		}
		
	}
	
	
	private void sendVerificationCode() {
		phoneNumber = etPhoneNumber.getText().toString();
		// Unlike the reset flow, the code comes back as a direct return value, and each press
		// replaces the previous one.
		randomCode = LoginUtils.getRegisterVerificationCode(this, phoneNumber);
		
	}
	
	
	/**
     * 设置汉化Activity
     * */
    private void setState(String languageKind) {
    	// Only "chinese" shows the standard labels; any other value shows the Meng-font pair.
    	if (languageKind.equals("chinese")) {
    		vtvMengGetMessageAuthenticationCode.setVisibility(View.GONE);
    		vtvMengNextStep.setVisibility(View.GONE);
    		
    		vtvGetMessageAuthenticationCode.setVisibility(View.VISIBLE);
    		vtvNextStep.setVisibility(View.VISIBLE);
		}else {
			vtvMengGetMessageAuthenticationCode.setVisibility(View.VISIBLE);
    		vtvMengNextStep.setVisibility(View.VISIBLE);
    		
    		vtvGetMessageAuthenticationCode.setVisibility(View.GONE);
    		vtvNextStep.setVisibility(View.GONE);
		}
	}
	
}
