/*
 * Keeps the Weibo token in a private SharedPreferences file. writeAccessToken stores the uid, the
 * token and an absolute expiry time. readAccessToken turns these back into a Bundle with a
 * relative expires_in for Oauth2AccessToken.parseAccessToken. clear wipes the file. All three do
 * nothing, or return null, when the context is null.
 */
package com.fenberen.mengwen.share.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 新浪微博的Token保存在SharedPreferences中
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        // Stores the expiry as an absolute time in milliseconds, so it can be turned back into a
        // remaining lifetime later.
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Bundle values = new Bundle();
        values.putString(KEY_UID, pref.getString(KEY_UID, ""));
        values.putString(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, ""));
        // Remaining lifetime in seconds. For example, an expiry 3,600,000 ms after now gives
        // "3600". A missing time reads as 0, which makes the value negative.
        values.putString("expires_in", String.valueOf((pref.getLong(KEY_EXPIRES_TIME, 0) - System.currentTimeMillis()) / 1000));
        return Oauth2AccessToken.parseAccessToken(values);
    }

    public static void clear(Context context) {
        if (context == null) {
            return;
        }
        // Removes every key in this preferences file, not only the three written here.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
