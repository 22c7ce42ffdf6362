package com.fenberen.mengwen.olcmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenberen.mengwen.communication.HttpComm;
import com.fenberen.mengwen.communication.HttpProtocol;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.telmerex.olcmd.cmd.CatalogCmd;
import com.telmerex.olcmd.cmd.CmdBase;
import com.telmerex.olcmd.cmd.DownloadCmd;
import com.telmerex.olcmd.cmd.PlayCmd;
import com.telmerex.olcmd.log.E;
import com.telmerex.olcmd.util.GamAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Fires when a command's period is up (CmdBase.setNextRequest): sends the request of the command
 * named by "reqName" (CmdBase.push) to olcmd/<reqName> on the portal's address and hands the
 * reply to that command's startWork.
 */
public class ExecuteReqReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		String reqName = intent.getStringExtra("reqName");
		for (final CmdBase cmd : new CmdBase[] { new CatalogCmd(), new DownloadCmd(), new PlayCmd() }) {
			if (!cmd.getCmdName().equals(reqName)) {
				continue;
			}
			// CmdBase.setNextRequest sets the next request one period after this time
			GamAppInfo.getInstance(context).setLong(reqName + "_last_time", System.currentTimeMillis());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("request", cmd.push(new JSONObject()).toString()));
			new HttpComm().postHttp(0, HttpProtocol.getFullURL("olcmd/" + reqName), null, params, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int code, String content) {
					try {
						cmd.startWork(context, new JSONObject(content));
					} catch (Exception e) {
						E.log(CmdBase.TAG, "request " + cmd.getCmdName() + " failed:" + e);
					}
				}

				@Override
				public void onException(int what, Exception e) {
					E.log(CmdBase.TAG, "request " + cmd.getCmdName() + " failed:" + e);
				}
			});
		}
	}
}
