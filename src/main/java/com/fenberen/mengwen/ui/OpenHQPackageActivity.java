/*
 * Runs a two-step verification flow that opens the package named by productId for the last saved
 * user. The send button calls sendMsg, which posts the user's phone, portal, channel, column and
 * productId to payLaunch. On success startTimer swaps that button for a 60-second countdown on
 * btn_timer. The order button calls openHq, which posts the same fields plus the typed code to
 * payConfirm; on success the user is flagged, saved and the activity finishes. text and
 * orderDialog hold the progress dialog keys so each callback closes its own dialog.
 */
package com.fenberen.mengwen.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.fenberen.mengwen.util.DialogManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通高清Activity
 * 
 */
public class OpenHQPackageActivity extends BaseActivity {
	private Button btn_timer;
	private EditText sendedt;
	private Button send_msg;
	private Button order_btn;

	/**
	 * Both strings hold keys returned by DialogManager.showProgressDialog and later passed to
	 * closeDialog.
	 */
	private String text = "";
	private String orderDialog = "";
	
	private String productId = "";//产品id

	private Timer timer;
	private TimerTask task;
	private Handler handler = new Handler();
	/**
	 * Seconds elapsed in the current countdown; incremented on the Timer thread and reset to 0 by
	 * stopTimer.
	 */
	private int time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_hq_send_msg_act);
		// Without this extra productId stays empty, and the send button's click listener then
		// returns without sending.
		if(getIntent().hasExtra("productId")){
			productId = getIntent().getStringExtra("productId");
		}
			
		btn_timer = (Button) findViewById(R.id.btn_timer);
		sendedt = (EditText) findViewById(R.id.sendedt);
		send_msg = (Button) findViewById(R.id.send_msg);
		order_btn = (Button) findViewById(R.id.order_btn);
		order_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击开通高清按钮
				openHq();
			}
		});
		
		send_msg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(productId == null || productId.equals("")){
					return;
				}
				sendMsg();
			}
		});
	}
	
	/**
	 * 发送短信
	 */
	void sendMsg(){
		text = DialogManager.showProgressDialog(this, "请稍后，正在请求验证码...", null);
		
		Map<String, String> params = new HashMap<String, String>();
		ZXUser user = ZXUserUtil.getLastUser();
		params.put("mobile", user.getPhone());
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("column", Constants.column);
		params.put("productId", productId);
		
		ImusicApplication.getInstance().getController().payLaunch(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int httpResponseCode,
					String content) {
				DialogManager.closeDialog(text);
				// Any status other than 200 ends here with a toast and no countdown, so the send
				// button stays available.
				if (httpResponseCode != 200){
					Toast.makeText(OpenHQPackageActivity.this, "", Toast.LENGTH_LONG).show();
					return;
				}

				try {
					// JsonParser.isSuccessResult decides success. Only on failure is the desc
					// field read for the toast, and a JSONException is printed and otherwise
					// ignored.
					boolean flag =JsonParser.isSuccessResult(content);
					if (flag) {
						Toast.makeText(OpenHQPackageActivity.this, "", Toast.LENGTH_LONG).show();
						startTimer();
					}else{
						String tipInfo = new JSONObject(content).optString("desc");
						Toast.makeText(OpenHQPackageActivity.this, TextUtils.isEmpty(tipInfo)?"":tipInfo, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onException(int what, Exception exception) {
				// A network failure only dismisses the dialog; the send button stays visible.
				DialogManager.closeDialog(text);
			}
		});
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		titleBar.setTitle("开通乐享高清");
	}
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	void openHq() {
		String newTitle = sendedt.getText().toString();
		// Whitespace-only input counts as empty, but the untrimmed text is what is sent as
		// verifyCode.
		if (newTitle == null || newTitle.trim().length() == 0) {
			AppUtils.showToast(this, "还没有输入验证码");
			return;
		}
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the progress dialog appears over the input.
		imm.hideSoftInputFromWindow(sendedt.getWindowToken(), 0);

		orderDialog = DialogManager.showProgressDialog(this, "", null);
		Map<String, String> params = new HashMap<String, String>();
		ZXUser user = ZXUserUtil.getLastUser();
		params.put("mobile", user.getPhone());
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("column", Constants.column);
		params.put("productId", productId);
		params.put("verifyCode", newTitle);
		ImusicApplication.getInstance().getController().payConfirm(params, new OnHttpPostListener() {

			@Override
			public void onHttpRespondContent(int what,
					int httpResponseCode, String content) {
				DialogManager.closeDialog(orderDialog);
				if (httpResponseCode != 200) {
					Toast.makeText(OpenHQPackageActivity.this, "", Toast.LENGTH_LONG).show();
					return ;
				}
				try {
					boolean flag =JsonParser.isSuccessResult(content);
					if (flag) {
						Toast.makeText(OpenHQPackageActivity.this, "", Toast.LENGTH_LONG).show();
						ZXUser user = ZXUserUtil.getLastUser();
						// Sets the HQ flag and saves it through ZXUserUtil before finishing, so
						// the saved last user carries the flag.
						user.setHQuser(true);
						ZXUserUtil.save(user);
						finish();
					}else{
						String tipInfo = new JSONObject(content).optString("desc");
						Toast.makeText(OpenHQPackageActivity.this, TextUtils.isEmpty(tipInfo)? "对不起，开通失败":tipInfo, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onException(int what, Exception exception) {
				DialogManager.closeDialog(orderDialog);
			}
		});
	}

	void startTimer() {
		// Cancels any running countdown and resets time to 0 first, so a repeated success restarts
		// at 60 instead of running two timers.
		stopTimer();
		btn_timer.setVisibility(View.VISIBLE);
		send_msg.setVisibility(View.GONE);
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				time++;
				// TimerTask runs on the Timer's own thread, so the view changes are posted through
				// handler, which was created with the activity on the main thread.
				handler.post(new Runnable() {
					public void run() {
						// Shows the remaining seconds: the first tick fires at once, making time 1
						// and showing 59. At time 60 it shows 0, swaps the buttons back and stops
						// the timer.
						btn_timer.setText(""+(60-time)+"");
						if (time == 60) {
							btn_timer.setVisibility(View.GONE);
							send_msg.setVisibility(View.VISIBLE);
							stopTimer();
						}
					}
				});
			}
		};
		// Ticks once per second, starting with no delay.
		timer.schedule(task, 0, 1000);
	}

	void stopTimer() {
		time = 0;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the Timer so it does not keep ticking after the activity is destroyed.
		stopTimer();
		super.onDestroy();
	}
}
