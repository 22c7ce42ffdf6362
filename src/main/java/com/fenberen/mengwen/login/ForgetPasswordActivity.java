/*
 * Drives the password-reset screen, where the user asks for a verification code for a phone number
 * and then submits the code with a new password. Tapping the code button calls LoginUtils, and its
 * callback keeps the returned code in randomCode. Tapping the done button checks the typed code
 * against that stored value before calling LoginUtils.resetPassword. On success it opens
 * HomeMainAcitivity and asks the application to close the activities it has collected, including
 * this one.
 */
package com.fenberen.mengwen.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.controls.VerticalEditText;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

/**
 * Screen activity; the title bar comes from BaseActivity through initTitleBar, and both layout
 * buttons share the onClick handler below.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout rlAuthenticationCode, rlDone;
	private VerticalHorTextView vtvAuthenticationCode, vtvDnoe;
	private VerticalTextView vtvMengAuthenticationCode, vtvMengDone;
	private TitleBar titleBar;
	private VerticalEditText etPhoneNumber, etAuthenticationCode, etNewPassword;
	/**
	 * Code from the most recent successful request; it starts empty rather than null so the equals
	 * call in the done branch cannot throw.
	 */
	private String randomCode = "";
	
	@Override
	public void initTitleBar(TitleBar titleBar) {
		// initView dereferences this field, so it has to be set before onCreate reaches initView.
		this.titleBar = titleBar;
	}
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		// initView must run first because initEvent attaches listeners to views that initView
		// looks up.
		initView();
		initEvent();
	}
	
	
	private void initView() {
		titleBar.showPlayingIcon();
		titleBar.setTitle("", "", true);
		
		rlAuthenticationCode = (RelativeLayout) findViewById(R.id.rl_get_message_authentication_code);
		rlDone = (RelativeLayout) findViewById(R.id.rl_done);
		
		etPhoneNumber = (VerticalEditText) findViewById(R.id.et_phone_number);
		etAuthenticationCode = (VerticalEditText) findViewById(R.id.et_input_message_authentication_code);
		etNewPassword = (VerticalEditText) findViewById(R.id.et_input_new_password);
		
		vtvAuthenticationCode = (VerticalHorTextView) findViewById(R.id.vtv_get_message_authentication_code);
		vtvDnoe = (VerticalHorTextView) findViewById(R.id.vtv_done);
		
		vtvMengAuthenticationCode = (VerticalTextView) findViewById(R.id.vtv_meng_get_message_authentication_code);
		vtvMengAuthenticationCode.setTypeface(ImusicApplication.fontFace);
		vtvMengDone = (VerticalTextView) findViewById(R.id.vtv_meng_done);
		vtvMengDone.setTypeface(ImusicApplication.fontFace);
	}
	
	
	private void initEvent() {
		rlAuthenticationCode.setOnClickListener(this);
		rlDone.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_get_message_authentication_code://获取验证码
			// The phone text is passed exactly as typed, and the listener only stores the first
			// returned element when isOK is true, so a failed request keeps the previous code.
			LoginUtils.getForgetPasswordVerificationCode(this, etPhoneNumber.getText().toString(), new LoginUtils.IUpdateListener() {
				@Override
				public void updateOK(boolean isOK, String... elements) {
					if (isOK) {
						randomCode = elements[0];
					}
				}
			});
			break;

		case R.id.rl_done://完成
			// The typed code is compared locally first, and resetPassword is called only on a
			// match; otherwise a toast reports the wrong code and nothing is sent.
			if (randomCode.equals(etAuthenticationCode.getText().toString())) {
				LoginUtils.resetPassword(this, etPhoneNumber.getText().toString(), 
						etNewPassword.getText().toString(), etAuthenticationCode.getText().toString(), new LoginUtils.IUpdateListener() {
							
							@Override
							public void updateOK(boolean isOK, String... elements) {
								if (isOK) {
									Intent intent = new Intent();
									intent.setClass(ForgetPasswordActivity.this, HomeMainAcitivity.class);
									intent.putExtra("classType", "ForgetPasswordActivity");
									// Extras that tell HomeMainAcitivity which screen launched it
									// and which page to show.
									intent.putExtra("pageNumber", 1);
									startActivity(intent);
									// Adding this activity before exitActivitys puts it in the
									// same list that LoginActivity joined when it opened this
									// screen, so the call covers both.
									ImusicApplication.getInstance().addActivitys(ForgetPasswordActivity.this);
									ImusicApplication.getInstance().exitActivitys();
								}
							}
						});
			}else {
				AppUtils.showToast(this, "验证码输入有误");
			}

			break;

		default:
			break;
		}
		
	}
	
	
}
