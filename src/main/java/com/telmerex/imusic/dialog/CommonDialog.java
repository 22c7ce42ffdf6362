/*
 * A dialog with a title, an optional content view supplied by the caller, and confirm and cancel
 * buttons, each label existing as a Chinese and a mengWen variant. onCreate inflates the layout,
 * applies the title, content view and bottom-bar setting stored by the setters, and shows only the
 * variant chosen by SettingManager.getLanguageKind. setContainerView, setDialogTitle and
 * hideBottomLayout must be called before the dialog is first created, while setConfirmButtonText
 * writes to views and so works only afterwards. Button clicks go to a ButtonClickListener together
 * with the dialog; the dialog never dismisses itself.
 */
package com.telmerex.imusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmerex.imusic.service.SettingManager;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

public class CommonDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private RelativeLayout rlConfirm,rlCancel,rl_bottom;
	private LinearLayout llContainer;

	private VerticalHorTextView vtvLanguageSwitch,vtvCancel,vtvConfirm;
	private VerticalTextView vtvMengLanguageSwitch,vtvMengCancel,vtvMengConfirm;

	private SettingManager sm;

	private String chineseTitle,mengWenTitle;
	/**
	 * Read once in initView, so changing it after creation does not hide or show the bar.
	 */
	private Boolean isNeedHideBottomLayout = false;
	private View containerView;
	private int dialogId;		// 用来开发者自定义id用，以此为根据，判断触发该事件的dialog

	/**
	 * Both callbacks receive the dialog so one listener can tell dialogs apart by getId and
	 * dismiss them itself.
	 */
	public interface ButtonClickListener {
		public void confirmClick(CommonDialog dialog);

		public void cancelClick(CommonDialog dialog);
	}

	private ButtonClickListener buttonClickListener;

	public CommonDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		setCanceledOnTouchOutside(false);
		// Requesting a window feature must happen before content is set, which onCreate does
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs when the dialog is first shown, so setters that store values must be
		// called before that.
		setContentView(R.layout.dialog_common_model);
		initView();
		initEvent();
	}

	private void initView() {
		sm = SettingManager.getInstance();
		vtvMengLanguageSwitch = (VerticalTextView) findViewById(R.id.vtv_meng_language_switch);
		vtvMengLanguageSwitch.setTypeface(ImusicApplication.fontFace);
		vtvMengConfirm = (VerticalTextView) findViewById(R.id.vtv_meng_confirm);
		vtvMengConfirm.setTypeface(ImusicApplication.fontFace);
		vtvMengCancel = (VerticalTextView) findViewById(R.id.vtv_meng_cancel);
		vtvMengCancel.setTypeface(ImusicApplication.fontFace);
		vtvLanguageSwitch = (VerticalHorTextView) findViewById(R.id.vtv_language_switch);
		vtvConfirm = (VerticalHorTextView) findViewById(R.id.vtv_confirm);
		vtvCancel = (VerticalHorTextView) findViewById(R.id.vtv_cancel);

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rlCancel = (RelativeLayout) findViewById(R.id.rl_cancel);
		rlConfirm = (RelativeLayout) findViewById(R.id.rl_confirm);

		if (isNeedHideBottomLayout) {
			rl_bottom.setVisibility(View.GONE);
		}

		llContainer = (LinearLayout) findViewById(R.id.ll_container);
		// Replaces the layout's own children with the caller's view, when one was given.
		if (containerView != null) {
			llContainer.removeAllViews();
			llContainer.addView(containerView);
		}
		vtvLanguageSwitch.setText(chineseTitle);
		vtvMengLanguageSwitch.setText(mengWenTitle);
		// Any value other than "chinese" shows the mengWen set; a null value would throw in
		// setState.
		setState(sm.getLanguageKind(context));
	}

	private void initEvent() {
		rlConfirm.setOnClickListener(this);
		rlCancel.setOnClickListener(this);
	}

	public void setContainerView(View view) {
		containerView = view;
	}

	/**
	 * Only stored; initView copies them into the views, so calls after creation do not update the
	 * title.
	 */
	public void setDialogTitle(String chinese, String mengWen) {
		chineseTitle = chinese;
		mengWenTitle = mengWen;
	}

	/**
	 * Writes straight into the button views, which are null until onCreate has run.
	 */
	public void setConfirmButtonText(String chinese, String mengWen) {
		vtvConfirm.setText(chinese);
		vtvMengConfirm.setText(mengWen);
	}

	public void setButtonClickListener(ButtonClickListener listener) {
		buttonClickListener = listener;
	}

	public void setId(int id) {
		this.dialogId = id;
	}

	public int getId() {
		return dialogId;
	}

	/**
	 * Hiding the buttons also allows dismissal by touching outside, since the dialog could
	 * otherwise not be closed without them.
	 */
	public void hideBottomLayout(Boolean isHide) {
		isNeedHideBottomLayout = isHide;
		setCanceledOnTouchOutside(isHide);
	}

	/**
	 * 设置布局文字
	 */
	private void setState(String type) {
		if (type.equals("chinese")) {
			vtvMengLanguageSwitch.setVisibility(View.GONE);
			vtvMengConfirm.setVisibility(View.GONE);
			vtvMengCancel.setVisibility(View.GONE);

			vtvLanguageSwitch.setVisibility(View.VISIBLE);
			vtvConfirm.setVisibility(View.VISIBLE);
			vtvCancel.setVisibility(View.VISIBLE);
		} else {
			vtvLanguageSwitch.setVisibility(View.GONE);
			vtvConfirm.setVisibility(View.GONE);
			vtvCancel.setVisibility(View.GONE);

			vtvMengLanguageSwitch.setVisibility(View.VISIBLE);
			vtvMengConfirm.setVisibility(View.VISIBLE);
			vtvMengCancel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_confirm:
			// With no listener set, both buttons do nothing and the dialog stays open.
			if (buttonClickListener != null) {
				buttonClickListener.confirmClick(CommonDialog.this);
			}
			break;
		case R.id.rl_cancel:
			if (buttonClickListener != null) {
				buttonClickListener.cancelClick(CommonDialog.this);
			}
			break;
		default:
			break;
		}
	}
}
