/*
 * Fills the request objects of two network commands with client, device and channel data, most of
 * it read from NetConfig, and writes their responses back into NetConfig. The authorize response's
 * config map is copied entry by entry into NetConfig, so values sent by the server replace local
 * ones. The mobile number request is sent through NetworkManager and stores the returned number
 * only when it is non-empty.
 */
package com.telmerex.imusic.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.util.MD5Util;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.utils.DeviceUtil;
import com.telmerex.net.IUserAuthorizeService;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetMobile;
import com.telmerex.net.imusic.CmdUserAuthorize;

import java.util.Locale;
import java.util.Map;

public class UserAuthorizeService extends IUserAuthorizeService {

	@Override
	public void parserCmdUserAuthorize(Context context,
			CmdUserAuthorize cmdUserAuthorize) {
		// Each level is checked because any of them may be absent; an empty map does nothing.
		if (cmdUserAuthorize != null && cmdUserAuthorize.response != null && 
				cmdUserAuthorize.response.config != null &&
				cmdUserAuthorize.response.config.size() > 0) {
			Map<String, String> configs = cmdUserAuthorize.response.config;
			for (String key : configs.keySet()) {
				// Each key is written with the flag true, replacing any earlier value under that
				// key.
				NetConfig.setConfig(key, configs.get(key), true);
				System.out.println("------------------------"+key + " = "
						+ configs.get(key));
			}

		}

	}

	@Override
	public CmdUserAuthorize getCmdUserAuthorise(Context context) {
		CmdUserAuthorize cmdUserAuthorize = null;
		// A null context makes the method log and return null, so callers must handle a null
		// command.
		if (context == null) {
			Log.e("UserAuthorizeService",
					"Can not get the user authorize command,the context is null");
		} else {
			cmdUserAuthorize = new CmdUserAuthorize();
			cmdUserAuthorize.request.ua = NetConfig.getStringConfig("ua", null);
			cmdUserAuthorize.request.screenWidth = NetConfig.getIntConfig(
					"screenWidth", 0);
			cmdUserAuthorize.request.screenHeight = NetConfig.getIntConfig(
					"screenHeight", 0);
			cmdUserAuthorize.request.serviceCode = NetConfig.getStringConfig(
					"serviceCode", "");
			cmdUserAuthorize.request.clientVer = NetConfig.getStringConfig(
					"clientVer", null);
			cmdUserAuthorize.request.clientProps = "";
			// Fixed platform id, the same value that getCmdGetMobile sends.
			cmdUserAuthorize.request.platformId = 3;
			cmdUserAuthorize.request.imei = NetConfig.getIMEI(context);
			cmdUserAuthorize.request.imsi = PhoneUtil.getInstance(context).getIMSI();
			cmdUserAuthorize.request.channelId = NetConfig.getStringConfig("channelId", "");
			cmdUserAuthorize.request.subChannelId = NetConfig.getStringConfig("subChannelId", "");
			cmdUserAuthorize.request.channelPassword = NetConfig.getStringConfig("channelPassword", "");
			
			cmdUserAuthorize.request.networkType = NetworkUtil.getNetworkType(context);
			
			cmdUserAuthorize.request.msid = "";
			cmdUserAuthorize.request.softVersion=Build.VERSION.RELEASE;
			// Total memory is taken from the map that DeviceUtil builds, under the key "MemTotal",
			// and cast to Long.
			cmdUserAuthorize.request.memory = (Long) DeviceUtil.getMemoryInfo(context).get("MemTotal");
			cmdUserAuthorize.request.cpu = DeviceUtil.getCPU();
			cmdUserAuthorize.request.locate = Locale.getDefault().getLanguage();
			
			// Builds one space-separated string such as "http.agent=<agent> model=<model>
			// manufacturer=<maker>"; if the http.agent property is unset, the text "null" is
			// appended.
			StringBuilder sb = new StringBuilder();
			sb.append("http.agent=").append(System.getProperty("http.agent"));
			sb.append(" model=").append(Build.MODEL);
			sb.append(" manufacturer=").append(Build.MANUFACTURER);
			cmdUserAuthorize.request.appdata = sb.toString();
			
			// Holds a hash of the signing certificate, not of the package file.
			cmdUserAuthorize.request.clientMD5 = getInstalledPackage(context);	
			cmdUserAuthorize.request.channelFlag = NetConfig.getIntConfig("channelFlag", 0);
		}
		return cmdUserAuthorize;
	}
	
	public CmdGetMobile getCmdGetMobile(Context context){
		CmdGetMobile cmdGetMobile = new CmdGetMobile();
		cmdGetMobile.request.ua = NetConfig.getStringConfig("ua", null);
		try {
			// If the package lookup fails, the stack trace is printed and clientVer is not set
			// here.
			cmdGetMobile.request.clientVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		cmdGetMobile.request.imei = DeviceUtil.getIMEI(context);
		cmdGetMobile.request.imsi = PhoneUtil.getInstance(context).getIMSI();
		cmdGetMobile.request.platformId = 3;
		return cmdGetMobile;
	}
	
	public void requestGetMobile(final Context context){
		final CmdGetMobile cmdGetMobile = getCmdGetMobile(context);
		// The handler reads the response through the captured command object; an empty or null
		// number leaves "phoneNumber" unchanged.
		NetworkManager.getInstance().connector(context, cmdGetMobile, new QuietHandler(context) {
			@Override
			protected void networkEnd(Object cmdObj) {
				if(!TextUtils.isEmpty(cmdGetMobile.response.mobile)){
					// Stored with the flag false, while the authorize configs are stored with
					// true.
					NetConfig.setConfig("phoneNumber", cmdGetMobile.response.mobile, false);
					return;
				}
			}
		});
		
	}

	private String getInstalledPackage(Context context) {
		PackageManager pm = context.getPackageManager();
		CharSequence charseq = null;
		String md5 = null;
		try {
			// Looks up the fixed package id with its signatures and takes the MD5 of the first
			// signature's character string; the result is null if the package is not found.
			PackageInfo packi = pm.getPackageInfo("com.fenberen.mengwen",PackageManager.GET_SIGNATURES);
			charseq = packi.signatures[0].toCharsString();
			md5=MD5Util.getMD5String(charseq.toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return md5;
	}
}
