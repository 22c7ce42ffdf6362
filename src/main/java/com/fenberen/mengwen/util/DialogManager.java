/*
 * Shows the app's dialogs and tracks each in a static map under a generated flag. create builds
 * and registers every dialog, and its dismiss listener removes the entry again. The show methods
 * return the flag, which closeDialog and isProgressShowing then look up. Callers only ever hold
 * the flag, not the Dialog. showDownloadDlg ties a progress dialog to a download from
 * DownloadFileUtil and reports the saved path to the caller's handler.
 */
package com.fenberen.mengwen.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberen.mengwen.R;
import com.telmerex.globalLibrary.util.DownloadFileUtil;
import com.telmerex.net.imusic.element.DialogElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the app's dialogs and keeps each under a flag, by which callers close them or ask
 * whether they still show.
 */
public class DialogManager {

	public static boolean isMsg = false;

	/**
	 * A click on a dialog button; returning true closes the dialog.
	 */
	public interface IClickListener {
		boolean click(Dialog dialog, View view);
	}

	public interface LocalCallInterface {
		void onFinished(String json);

		void onFailed();
	}

	/**
	 * Pairs a dialog with its key so the dismiss listener can remove the right entry.
	 */
	static class MyDialog {
		Dialog dialog;
		String dialog_flag;
	}

	private static final Map<String, MyDialog> dialogs = new HashMap<String, MyDialog>();
	/**
	 * Only grows, so flags never repeat within a process; the first is "dialog_1".
	 */
	private static int dialogCount = 0;

	private static MyDialog create(Context context, int layout, boolean cancelable) {
		final MyDialog myDialog = new MyDialog();
		myDialog.dialog = new Dialog(context);
		myDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.dialog.setContentView(layout);
		myDialog.dialog.setCancelable(cancelable);
		// A non-Activity context has no window token, so the dialog becomes a system alert window,
		// which needs the overlay permission.
		if (!(context instanceof Activity)) {
			myDialog.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		myDialog.dialog_flag = "dialog_" + (++dialogCount);
		dialogs.put(myDialog.dialog_flag, myDialog);
		// Every dismissal, by button, back key or closeDialog, drops the entry from the map.
		myDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogs.remove(myDialog.dialog_flag);
			}
		});
		return myDialog;
	}

	/**
	 * A spinner with a message; the back key closes it and tells callBack onFailed.
	 */
	public static String showProgressDialog(Context context, String msg, LocalCallInterface callBack) {
		// Cancelable, so the back key cancels it and show turns that into onFailed.
		MyDialog myDialog = create(context, R.layout.dialog_manager_progress, true);
		((TextView) myDialog.dialog.findViewById(R.id.dialog_manager_progress_msg)).setText(msg);
		return show(myDialog, callBack);
	}

	public static boolean isProgressShowing(String flag) {
		// A null or unknown flag gives false.
		MyDialog myDialog = flag == null ? null : dialogs.get(flag);
		return myDialog != null && myDialog.dialog.isShowing();
	}

	public static void closeDialog(String flag) {
		// Removed before dismissing, so the dismiss listener's own removal finds nothing; an
		// unknown flag does nothing.
		MyDialog myDialog = dialogs.remove(flag);
		if (myDialog != null && myDialog.dialog.isShowing()) {
			myDialog.dialog.dismiss();
		}
	}

	public static String showDialog(Context context, String title, View content, String okText, IClickListener okListener,
			String cancelText, IClickListener cancelListener, IClickListener backListener) {
		// No message and cancelable.
		return showDialog(context, title, null, content, okText, okListener, cancelText, cancelListener, backListener, true);
	}

	/**
	 * A button shows when it has a text or a listener; without a listener it just closes the
	 * dialog. backListener, when given, takes the back key.
	 */
	public static String showDialog(Context context, String title, String msg, View content, String okText,
			IClickListener okListener, String cancelText, IClickListener cancelListener,
			final IClickListener backListener, boolean cancelable) {
		final MyDialog myDialog = create(context, R.layout.dialog_manager, cancelable);
		setText(myDialog.dialog, R.id.dialog_manager_title, title);
		setText(myDialog.dialog, R.id.dialog_manager_msg, msg);
		if (content != null) {
			((ViewGroup) myDialog.dialog.findViewById(R.id.dialog_manager_content)).addView(content);
		}
		// A listener without text gets the default label "确定" or "取消".
		setButton(myDialog, R.id.dialog_manager_ok, okText, "确定", okListener);
		setButton(myDialog, R.id.dialog_manager_cancel, cancelText, "取消", cancelListener);
		if (backListener != null) {
			myDialog.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Other keys get their default handling.
					if (keyCode != KeyEvent.KEYCODE_BACK) {
						return false;
					}
					// Acts only on key release, and down and up are both consumed; a listener
					// returning false keeps the dialog open.
					if (event.getAction() == KeyEvent.ACTION_UP && backListener.click(myDialog.dialog, null)) {
						closeDialog(myDialog.dialog_flag);
					}
					return true;
				}
			});
		}
		myDialog.dialog.show();
		return myDialog.dialog_flag;
	}

	public static String showAlertDialog(Context context, String title, String msg, String okText,
			IClickListener okListener, String cancelText, IClickListener cancelListener) {
		return showDialog(context, title, msg, null, okText, okListener, cancelText, cancelListener, null, true);
	}

	/**
	 * A dialog the server describes: its title, text and buttons. A button closes the dialog and
	 * hands its action to callBack.onFinished; closing it otherwise calls onFailed. isSys shows it
	 * as a system window.
	 */
	public static String showLocalDialog(Context context, DialogElement element, boolean cancelable, boolean isSys,
			final LocalCallInterface callBack) {
		final MyDialog myDialog = create(context, R.layout.dialog_manager, cancelable);
		if (isSys) {
			// Makes even an Activity-based dialog a system window.
			myDialog.dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		setText(myDialog.dialog, R.id.dialog_manager_title, element.title);
		setText(myDialog.dialog, R.id.dialog_manager_msg, element.message);
		// The layout's own buttons are hidden, and the server's buttons are stacked vertically in
		// the content area.
		myDialog.dialog.findViewById(R.id.dialog_manager_ok).setVisibility(View.GONE);
		myDialog.dialog.findViewById(R.id.dialog_manager_cancel).setVisibility(View.GONE);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.VERTICAL);
		if (element.buttons != null) {
			for (final DialogElement.Button item : element.buttons) {
				Button button = new Button(context);
				button.setText(item.text);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// closeDialog dismisses rather than cancels, so a button click calls
						// onFinished but never onFailed.
						closeDialog(myDialog.dialog_flag);
						if (callBack != null) {
							callBack.onFinished(item.action);
						}
					}
				});
				buttons.addView(button);
			}
		}
		((ViewGroup) myDialog.dialog.findViewById(R.id.dialog_manager_content)).addView(buttons);
		return show(myDialog, callBack);
	}

	private static String show(MyDialog myDialog, final LocalCallInterface callBack) {
		// onFailed is tied to cancel only, e.g. the back key on a cancelable dialog.
		if (callBack != null) {
			myDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callBack.onFailed();
				}
			});
		}
		myDialog.dialog.show();
		return myDialog.dialog_flag;
	}

	/**
	 * Downloads url to savePath behind a progress dialog; handler gets what 1 with the path once
	 * the file is complete. With cancelable, the back key stops the download.
	 */
	public static String showDownloadDlg(final Context context, final String name, String url, final String savePath,
			boolean cancelable, final Handler handler) {
		final MyDialog myDialog = create(context, R.layout.dialog_manager_progress, cancelable);
		final TextView msgView = (TextView) myDialog.dialog.findViewById(R.id.dialog_manager_progress_msg);
		msgView.setText("正在下载 " + name);
		// The returned flag is what cancelDownload needs; the handler uses the main looper, so the
		// text updates on the UI thread.
		final String downloadFlag = DownloadFileUtil.download(context, url, savePath, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// arg1 over arg2 as a percent, in long to avoid overflow: 512000 of 2048000
					// shows 25%, and an arg2 of 0 shows 0%.
					msgView.setText("正在下载 " + name + " " + (msg.arg2 > 0 ? msg.arg1 * 100L / msg.arg2 : 0) + "%");
					break;
				case 1:
					closeDialog(myDialog.dialog_flag);
					// The caller's handler hears only success, as what 1 with savePath.
					handler.obtainMessage(1, savePath).sendToTarget();
					break;
				case 2:
					closeDialog(myDialog.dialog_flag);
					// Failure closes the dialog with a toast; what 3 closes it silently.
					Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					closeDialog(myDialog.dialog_flag);
					break;
				}
			}
		});
		myDialog.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Only reachable when cancelable; the back key stops the download, and the cancel
				// still dismisses the dialog and unregisters it.
				DownloadFileUtil.cancelDownload(downloadFlag);
			}
		});
		myDialog.dialog.show();
		return myDialog.dialog_flag;
	}

	private static void setText(Dialog dialog, int id, String text) {
		TextView textView = (TextView) dialog.findViewById(id);
		// Null hides the view, while an empty string shows it empty.
		if (text == null) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
		}
	}

	private static void setButton(MyDialog myDialog, int id, String text, String defaultText, IClickListener listener) {
		Button button = (Button) myDialog.dialog.findViewById(id);
		// Hidden only when both text and listener are null.
		if (text == null && listener == null) {
			button.setVisibility(View.GONE);
			return;
		}
		button.setText(text != null ? text : defaultText);
		button.setOnClickListener(new MyDialogClickListener(myDialog, listener));
	}
}
