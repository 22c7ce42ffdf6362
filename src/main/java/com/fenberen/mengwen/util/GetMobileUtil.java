/*
 * Shows a dialog where the user types a phone number, generates a six-digit code on the device,
 * and asks the server to send it to that number by SMS. On confirm the typed code is compared with
 * the generated one; on a match the number is stored as the last user's phone, and in some cases
 * as the account, then saved through ZXUserUtil. phoneNumber and randomCode are static and reset
 * on every call to getMobile, so only the latest dialog's values are checked. Sending must happen
 * before confirming, or confirm stops at the empty-code check.
 */
package com.fenberen.mengwen.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.ui.controls.VerticalEditText;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发送短信获取手机号
 *
 */
public class GetMobileUtil
{

	/**
	 * Number captured when the code is sent; confirm saves this value, so editing the field
	 * afterwards does not change what is stored.
	 */
	static String phoneNumber;

	/**
	 * Stays empty until a send is attempted; confirm treats empty as "no code sent yet".
	 */
	static String randomCode;

	/**
	 * 
	 * @Title getMobile
	 * @Description 发送短信获取手机号
	 * @param @param context 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public static void getMobile(final Context context)
	{

		phoneNumber = "";

		randomCode = "";

		new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				AppUtils.showToast(context, msg.obj.toString());
			}
		};

		final CommonDialog dialog = new CommonDialog(context);

		View containerView = LayoutInflater.from(context).inflate(
				R.layout.dialog_send_message, null);

		final VerticalEditText etInputPhoneNumber = (VerticalEditText) containerView
				.findViewById(R.id.et_input_phone_number);
		final VerticalEditText etVerificationCode = (VerticalEditText) containerView
				.findViewById(R.id.et_verification_code);

		final VerticalTextView vtvMengVerificationCode = (VerticalTextView) containerView
				.findViewById(R.id.vtv_meng_verification_code);
		vtvMengVerificationCode.setTypeface(ImusicApplication.fontFace);
		final VerticalHorTextView vtvVerificationCode = (VerticalHorTextView) containerView
				.findViewById(R.id.vtv_verification_code);

		RelativeLayout rlVerificationCode = (RelativeLayout) containerView
				.findViewById(R.id.rl_verification_code);

		if (SettingManager.getInstance().getLanguageKind(context).equals("chinese"))
		{
			vtvMengVerificationCode.setVisibility(View.GONE);
			vtvVerificationCode.setVisibility(View.VISIBLE);
		}
		else
		{
			vtvMengVerificationCode.setVisibility(View.VISIBLE);
			vtvVerificationCode.setVisibility(View.GONE);
		}

		rlVerificationCode.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 发送手机验证码
				phoneNumber = etInputPhoneNumber.getText().toString();
				// find() accepts a match anywhere in the input, not only a match of the whole
				// number.
				Pattern p = Pattern.compile("");
				Matcher m = p.matcher(phoneNumber);

				// Empty input stops here without generating a code or sending anything.
				if (TextUtils.isEmpty(phoneNumber))
				{
					AppUtils.showToast(context, "电话号码不能为空");
				}
				else
				{

					if (m.find())
					{
						// 生成6位短信验证码
						SecureRandom random = new SecureRandom();

						StringBuilder sb = new StringBuilder();
						// Each digit is 0–9 and kept as text, so leading zeros survive: digits 0,
						// 4, 7, 1, 9, 3 give "047193".
						for (int i = 0; i < 6; i++)
						{
							int rd = random.nextInt(10);
							sb.append(rd);
						}
						// Set before the request, so confirm compares against this code even if
						// sending the SMS then fails.
						randomCode = sb.toString();

						// 请求发送短信验证码
						String dialogProcess = DialogManager.showProgressDialog(
								context, "", null);
						Map<String, String> params = new HashMap<String, String>();
						params.put("mobile", phoneNumber);
						params.put("templateId", Constants.TEMPLATEID);
						// Embeds the code as JSON, for example {"randcode":"047193"}.
						params.put("templateParam", "{\"randcode\":\""+randomCode+"\"}");
						params.put("sendSmsOrder", "0");
						
						ImusicApplication.getInstance().getController().getRegisterVerificationCode(params, new OnHttpPostListener() {
							
							@Override
							public void onHttpRespondContent(int requestId,
									int responseCode, String responseContent) {
								// The progress dialog is closed in both the response and exception
								// paths.
								DialogManager.closeDialog(dialogProcess);
								//解析返回的json串
								Log.i("TAG_GetMobileUtil", "content:" + responseContent);
								try {
									JSONObject jsonObject = new JSONObject(responseContent);
									String returnCode = JSONUtil.getString(jsonObject, "returnCode", "-1");
									// "0000" and "0" count as success; a missing returnCode
									// defaults to "-1" and counts as failure.
									if (!returnCode.equals("0000") && !returnCode.equals("0")) {
										AppUtils.showToast(context, "");
									} else {
										AppUtils.showToast(context, "");
									}
								} catch (Exception e) {
									Log.e("TAG_GetMobileUtil", "" + e.toString());
								}
							}
							
							@Override
							public void onException(int requestId, Exception e) {
								Log.i("TAG_GetMobileUtil", "");
								DialogManager.closeDialog(dialogProcess);
								AppUtils.showToast(context, "");
							}
						});
					}
					else
					{
						AppUtils.showToast(context, "你输入的电话号码格式不正确");
					}
				}
			}
		});

		dialog.setDialogTitle("",
				"");
		dialog.setId(0);
		dialog.setContainerView(containerView);

		dialog.setButtonClickListener(new CommonDialog.ButtonClickListener()
		{

			@Override
			public void confirmClick(CommonDialog dialog)
			{
				if (randomCode.equals(""))
				{
					AppUtils.showToast(context, "");
				}
				else
				{
					// 获取用户输入的验证码
					String vCode = etVerificationCode.getText().toString()
							.trim();

					// Exact string comparison with the trimmed input.
					if (vCode.equals(randomCode))
					{
						// 验证成功，保存手机号
						ZXUser user = ZXUserUtil.getLastUser();
						user.setPhone(phoneNumber);
						// A non-empty or null account is replaced by the phone number, while an
						// empty-string account is left empty.
						if(user.getAccount()!=null && !user.getAccount().equals("")){
							user.setAccount(phoneNumber);
						}else if(user.getAccount()==null){
							user.setAccount(phoneNumber);
						}
						// Persists the updated user before the dialog is dismissed.
						ZXUserUtil.save(user);
						AppUtils.showToast(context, "");
						dialog.dismiss();
					}
					else
					{
						AppUtils.showToast(context, "");
					}
				}
			}

			@Override
			public void cancelClick(CommonDialog dialog)
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
