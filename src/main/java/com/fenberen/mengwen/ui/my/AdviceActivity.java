/*
 * Collects free-text feedback and posts it to the server through the application controller, but
 * only when the last stored user has a bound phone number. onCreate inflates the layout, binds the
 * views in initView and then attaches the submit click in initEvent, which is the only route into
 * adviceUpload. The upload callback does not show results itself: it posts each outcome string to
 * messageHandler, which shows it as a toast. On a successful result the activity also finishes
 * itself.
 */
package com.fenberen.mengwen.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 意见反馈页面
 */
public class AdviceActivity extends BaseActivity implements View.OnClickListener{

    private EditText etInputSuggestion,etCommunicationMode;
    private RelativeLayout rlSubmit;
    private TitleBar title;

    @Override
    public void initTitleBar(TitleBar titleBar) {
        // initView uses title at once, so this must have run before onCreate reaches initView, or
        // title is still null there.
        title = titleBar;
    }

    @Override
    public boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);
        // initView must come before initEvent, because initEvent attaches the listener to
        // rlSubmit, which is only looked up in initView.
        initView();
        initEvent();
    }

    private void initView(){
        title.showPlayingIcon();
        title.setTitle("", "", true);
        etInputSuggestion = (EditText) findViewById(R.id.et_input_suggestion);
        etCommunicationMode = (EditText) findViewById(R.id.et_communication_mode);
        rlSubmit = (RelativeLayout) findViewById(R.id.rl_submit);
    }

    private void initEvent(){
        rlSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit row is registered with this listener, so any other id falls through
        // without action.
        switch (v.getId()){
            case R.id.rl_submit: {
                adviceUpload();
            }
            break;
        }
    }

    /**
     * 意见反馈提交上传
     */
    private void adviceUpload() {
        // Empty text stops here with a prompt; whitespace-only text passes, since
        // TextUtils.isEmpty checks only for null or zero length.
        final String suggestionStr = etInputSuggestion.getText().toString();
        if (TextUtils.isEmpty(suggestionStr)) {
            AppUtils.showToast(AdviceActivity.this,"请输入你的意见");
            return;
        } else {
            // With no stored user, or a user whose phone is empty, nothing is sent and a toast is
            // shown instead.
            ZXUser user = ZXUserUtil.getLastUser();
            if (null != user) {
                if (!TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
                    Map<String, String> sgsParams = new HashMap<String, String>();
                    sgsParams.put("portal", Constants.PORTAL);
                    // The bound phone number is the user identifier the server receives.
                    sgsParams.put("userAddress", user.getPhone());
                    sgsParams.put("channelId", Constants.CHANNELID);
                    // Encoded twice, so the value is still encoded after one decode on the way: a
                    // space becomes "+" after the first pass and "%2B" after the second.
                    sgsParams.put("suggestion", URLEncoder.encode(URLEncoder.encode(suggestionStr)));
                    // The response comes back through this listener; success, failure and
                    // exceptions are all routed through messageHandler instead of showing toasts
                    // directly.
                    ImusicApplication.getInstance().getController().reportSuggest(sgsParams, new OnHttpPostListener() {
                        @Override
                        public void onHttpRespondContent(int requestCode, int reponseCode, String content) {
                            try {
                                // A body that JsonParser cannot parse throws JSONException, which
                                // is reported the same way as a failed result.
                                if (JsonParser.isSuccessResult(content)) {
                                    messageHandler.obtainMessage(0, "意见反馈成功").sendToTarget();
                                    // The activity closes only on success, so after a failure the
                                    // typed text stays on screen for another try.
                                    finish();
                                } else {
                                    messageHandler.obtainMessage(0, "意见反馈失败").sendToTarget();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                messageHandler.obtainMessage(0, "意见反馈失败").sendToTarget();
                            }
                        }

                        @Override
                        public void onException(int requestCode, Exception e) {
                            messageHandler.obtainMessage(0, "意见反馈失败").sendToTarget();
                        }
                    });
                } else {
                    AppUtils.showToast(AdviceActivity.this,"提交意见需账号绑定手机号");
                }
            } else {
                AppUtils.showToast(AdviceActivity.this,"");
            }
        }
    }
    /**
     * Created while the activity object is constructed, so it is bound to that thread's looper,
     * the main thread for an activity; each message's obj must be non-null because handleMessage
     * calls toString on it.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppUtils.showToast(AdviceActivity.this,msg.obj.toString());
        }
    };

}
