/*
 * Relays share results and opens the app's share screen. sendMessage posts a what=1 message whose
 * "source" string goes to the static feedBackHandler, if one is set. showShareDialog picks the
 * arguments for APPShareActivity from the music ID.
 */
package com.fenberen.mengwen.share.weibo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ShareManager {

    /**
     * Set from outside; while it is null, sendMessage does nothing.
     */
    public static Handler feedBackHandler;

    /**
     * 将分享的状态通知出去
     */
    public static void sendMessage(String source) {
        if (ShareManager.feedBackHandler != null) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("source", source);
            msg.setData(data);
            msg.what = 1;
            ShareManager.feedBackHandler.sendMessage(msg);
        }
    }

    public static void showShareDialog(Context context, long musicID, int musicLevel, String musicName, String singerName) {
        // Only a positive ID passes the track details; otherwise fixed defaults are passed.
        if (musicID > 0) {
            APPShareActivity.show(context, 1, musicID, musicLevel, musicName, singerName);
        }else{
            APPShareActivity.show(context, 0, -1, 0, "", "");
        }
    }
}
