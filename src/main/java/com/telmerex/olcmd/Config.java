package com.telmerex.olcmd;

import android.content.Context;

import com.telmerex.olcmd.cmd.CmdBase;
import com.telmerex.olcmd.util.GamAppInfo;

public class Config {

	public static long getCmdPeriod(Context context, String cmdName) {
		return GamAppInfo.getInstance(context).getLong(cmdName + "_period");
	}

	public static void setCmdPeriod(Context context, String cmdName, long period) {
		GamAppInfo.getInstance(context).setLong(cmdName + "_period", period);
	}

	/**
	 * The alarm request code of a command: its task id, or -1 for a name no command has.
	 */
	public static int getCmdReqCode(String cmdName) {
		if ("task.get_catalog".equals(cmdName)) {
			return CmdBase.TASK_ID_CATALOG;
		} else if ("task.get_download".equals(cmdName)) {
			return CmdBase.TASK_ID_DOWNLOAD;
		} else if ("task.get_play".equals(cmdName)) {
			return CmdBase.TASK_ID_PLAY;
		}
		return -1;
	}
}
