/*
 * Reuses the common text dialog layout, adds a phone-number EditText into its container and
 * reports the trimmed input through callBackOk, or callBackCancel for the other button.
 */
package com.fenberen.mengwen.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.mengwen.R;

/**
 * 输入手机号的对话框
 */
public class CommonMobileDialog extends Dialog implements View.OnClickListener {

	private DialogCallBack mDialogCallBack;
	private EditText etMobile;

	public interface DialogCallBack {
		void callBackOk(String mobile);

		void callBackCancel();
	}

	public CommonMobileDialog(Context context, String title, DialogCallBack callBack) {
		super(context, R.style.dialog);
		mDialogCallBack = callBack;
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common_text);
		((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
		etMobile = new EditText(context);
		etMobile.setInputType(InputType.TYPE_CLASS_PHONE);
		LinearLayout container = (LinearLayout) findViewById(R.id.ll_dialog_container);
		container.setVisibility(View.VISIBLE);
		container.addView(etMobile);
		findViewById(R.id.tv_dialog_ok).setOnClickListener(this);
		findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog closes before the callback runs, and any clicked view other than the OK
		// button counts as cancel; a back-key cancel closes it without calling either callback,
		// since no cancel listener is set.
		dismiss();
		if (mDialogCallBack == null) {
			return;
		}
		if (v.getId() == R.id.tv_dialog_ok) {
			mDialogCallBack.callBackOk(etMobile.getText().toString().trim());
		} else {
			mDialogCallBack.callBackCancel();
		}
	}
}
