/*
 * Each connector call starts its own thread and reads the command's public request field and
 * writes its public response field by reflection, so any command class used here needs both fields
 * public. The handler gets the result as a message whose obj is the same command object.
 * getInstance lazily creates one shared instance, and post does the blocking HTTP exchange with
 * timeouts taken from NetConfig.
 */
package com.telmerex.net;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.fenberen.mengwen.communication.HttpProtocol;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.crbt.CmdCrSetDefault;
import com.telmerex.net.util.GSONUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a command to the portal: a POST to /cmd/ plus the command's class name, with the form field
 * "request" holding the command's request as JSON. The reply {"code","desc","response"} fills the
 * command's response; the handler then hears networkEnd for code "0000", networkError otherwise
 * (code "-1" with the exception's message when the exchange itself fails).
 */
public class NetworkManager {
	private static final String SUCCESS_CODE = "0000";
	private static NetworkManager instance;

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	public void connector(Context context, final Object cmd, final QuietHandler handler) {
		new Thread() {
			@Override
			public void run() {
				String code;
				String desc;
				try {
					Gson gson = GSONUtil.getGsonInstence();
					String body = post("http://" + HttpProtocol.SERVER_HOST + "/cmd/" + cmd.getClass().getSimpleName(),
							"request=" + URLEncoder.encode(gson.toJson(cmd.getClass().getField("request").get(cmd)), "UTF-8"));
					JsonObject reply = gson.fromJson(body, JsonObject.class);
					// A reply without "code" throws here and is reported as "-1".
					code = reply.get("code").getAsString();
					// desc is null when missing or JSON null, so the error message may carry a
					// null resInfo.
					desc = reply.has("desc") && !reply.get("desc").isJsonNull() ? reply.get("desc").getAsString() : null;
					JsonElement response = reply.get("response");
					// The response field is replaced only when the reply holds an object;
					// otherwise the command keeps the Response its class created, empty for the
					// shown commands.
					if (response != null && response.isJsonObject()) {
						Field field = cmd.getClass().getField("response");
						field.set(cmd, gson.fromJson(response, field.getType()));
					}
				} catch (Exception e) {
					Log.debug(cmd.getClass().getSimpleName() + " " + e);
					code = "-1";
					desc = e.getMessage();
				}
				// Without a handler the exchange still runs; only the outcome is dropped.
				if (handler == null) {
					return;
				}
				if (SUCCESS_CODE.equals(code)) {
					handler.obtainMessage(QuietHandler.MSG_NETWORK_END, cmd).sendToTarget();
				} else {
					Message msg = handler.obtainMessage(QuietHandler.MSG_NETWORK_ERROR, cmd);
					msg.getData().putString("resCode", code);
					msg.getData().putString("resInfo", desc);
					msg.sendToTarget();
				}
			}
		}.start();
	}

	public void cmdCrSetDefault(Activity activity, long resId, QuietHandler handler) {
		CmdCrSetDefault cmd = new CmdCrSetDefault();
		cmd.request.resId = resId;
		connector(activity, cmd, handler);
	}

	private String post(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Timeouts come from the NetConfig keys connectionTimeout and socketTimeout, each
			// 20000 ms when unset or unparsable.
			conn.setConnectTimeout(NetConfig.getIntConfig("connectionTimeout", 20000));
			conn.setReadTimeout(NetConfig.getIntConfig("socketTimeout", 20000));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			// disconnect runs in finally so the connection is released even when writing or
			// reading throws.
			conn.disconnect();
		}
	}
}
