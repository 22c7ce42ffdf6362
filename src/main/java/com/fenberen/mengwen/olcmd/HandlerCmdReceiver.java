package com.fenberen.mengwen.olcmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.olcmd.cmd.CmdBase;
import com.telmerex.olcmd.log.E;

import org.json.JSONObject;

/**
 * Runs the command a notification tap or a dialogFlag item hands on (cmdClass, cmdContent). A tap
 * runs it as parseCmd would have; "execute" = "EXECUTE" runs its action directly.
 */
public class HandlerCmdReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			CmdBase cmd = (CmdBase) Class.forName(intent.getStringExtra("cmdClass")).newInstance();
			JSONObject cmdJson = new JSONObject(intent.getStringExtra("cmdContent"));
			if ("EXECUTE".equals(intent.getStringExtra("execute"))) {
				cmd.execute(context, cmdJson);
			} else {
				cmd.executeCmd(context, cmdJson);
			}
		} catch (Exception e) {
			E.log(CmdBase.TAG, "handle cmd failed:" + e);
		}
	}
}
