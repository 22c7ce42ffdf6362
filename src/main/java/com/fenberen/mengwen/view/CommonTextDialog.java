/*
 * Builds a titled dialog from the shared common text layout in three ways: the fixed welcome
 * notice, one or two text paragraphs, or a caller's view added to the container. Each constructor
 * calls init first so the layout exists before its views are filled. The OK and cancel buttons
 * dismiss and then call DialogCallBack, and a back-key cancel reaches callBackCancel through the
 * cancel listener.
 */
package com.fenberen.mengwen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.ColourRingProduct;

/**
 * 提示对话框：标题、一到两段文字或自定义视图，确定/取消按钮
 */
public class CommonTextDialog extends Dialog implements View.OnClickListener {

	private DialogCallBack mDialogCallBack;

	public interface DialogCallBack {
		void callBackOk();

		void callBackCancel();
	}

	public interface DialogOrderingCallBack {
		void callBackOk(ColourRingProduct colourRingProduct);

		void callBackCancel();
	}

	/**
	 * 首次启动的使用须知
	 */
	public CommonTextDialog(Context context, DialogCallBack callBack) {
		// text2 is null, so only the first paragraph is shown.
		this(context, context.getString(R.string.dialog_tips_title), context.getString(R.string.welcome_notice_text), null, callBack);
	}

	public CommonTextDialog(Context context, String title, String text1, String text2, DialogCallBack callBack) {
		super(context, R.style.dialog);
		init(title, callBack);
		setText(R.id.tv_dialog_text1, text1);
		setText(R.id.tv_dialog_text2, text2);
	}

	public CommonTextDialog(Context context, String title, View view, DialogCallBack callBack) {
		super(context, R.style.dialog);
		init(title, callBack);
		LinearLayout container = (LinearLayout) findViewById(R.id.ll_dialog_container);
		container.setVisibility(View.VISIBLE);
		container.addView(view);
	}

	private void init(String title, DialogCallBack callBack) {
		mDialogCallBack = callBack;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common_text);
		setText(R.id.tv_dialog_title, title);
		findViewById(R.id.tv_dialog_ok).setOnClickListener(this);
		findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
		// dismiss does not fire this listener, so a button click reports only once; only cancel
		// paths, such as the back key, land here.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mDialogCallBack != null) {
					mDialogCallBack.callBackCancel();
				}
			}
		});
	}

	private void setText(int id, String text) {
		// Null or empty text leaves the view with the visibility the layout gives it.
		if (text != null && text.length() > 0) {
			TextView textView = (TextView) findViewById(id);
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mDialogCallBack == null) {
			return;
		}
		if (v.getId() == R.id.tv_dialog_ok) {
			mDialogCallBack.callBackOk();
		} else {
			mDialogCallBack.callBackCancel();
		}
	}
}
