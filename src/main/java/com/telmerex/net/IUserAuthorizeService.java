/*
 * Declares a pair of hooks: one builds the user authorization command for a context, the other
 * takes a filled command back for processing.
 */
package com.telmerex.net;

import android.content.Context;

import com.telmerex.net.imusic.CmdUserAuthorize;

public abstract class IUserAuthorizeService {

	public abstract CmdUserAuthorize getCmdUserAuthorise(Context context);

	public abstract void parserCmdUserAuthorize(Context context, CmdUserAuthorize cmdUserAuthorize);
}
