package com.telmerex.olcmd.cmd;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telmerex.olcmd.Config;
import com.telmerex.olcmd.log.D;
import com.telmerex.olcmd.log.E;
import com.telmerex.olcmd.log.I;
import com.telmerex.olcmd.log.W;
import com.telmerex.olcmd.util.AppTools;
import com.telmerex.olcmd.util.GamAppInfo;
import com.telmerex.olcmd.util.TelmerexHelper;
import com.telmerex.olcmd.util.LogrecordThread;
import com.fenberen.mengwen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CmdBase {

	public static final String TAG = "CmdBase";
    ///0:list;10000:all;110000:resource purchase;120000:ChargeRule purchase
    ///30000:Sms;40000:URL;50000:Phone;60000:Play;70000:Email;80000:Message
    ///100000:Download;130000:Upgrade;140000:catalog;
	public static final int TASK_ID_LIST = 0;
	public static final int TASK_ID_ALL = 10000;
	public static final int TASK_ID_RES_PURCHASE = 110000;
	public static final int TASK_ID_CR_PURCHASE = 120000;
	public static final int TASK_ID_SMS = 30000;
	public static final int TASK_ID_URL = 40000;
	public static final int TASK_ID_PHONE = 50000;
	public static final int TASK_ID_PLAY = 60000;
	public static final int TASK_ID_EMAIL = 70000;
	public static final int TASK_ID_MESSAGE = 80000;
	public static final int TASK_ID_DOWNLOAD = 100000;
	public static final int TASK_ID_UPDATE = 130000;
	public static final int TASK_ID_CATALOG = 140000;
	public static final int TASK_ID_APP = 20000;// 应用

	/**
	 * 检查本次执行的这条协议命令的数据是否合法， 不合法则不执行这条协议命令，返回false；合法则返回true
	 */
	public abstract boolean checkData(Context context,
			JSONObject cmdJson) throws JSONException;

	public abstract void execute(Context context, JSONObject cmdJson)
			throws JSONException;

	public abstract int getInfoID();

	public abstract String getCmdName();

	public abstract void notipexecute(Context context, JSONObject cmdJson)
			throws JSONException;

	public void beforeFinish(Context context, JSONObject resArray) {
		return;
	}

	public boolean startWork(Context context, JSONObject resJson) {
		D.log(TAG,  "................. startWork:"+getCmdName());
		boolean success = true;// 子类指定结果
		// 服务器端返回结果正常时才执行任务
		if (exeError(context,resJson)) {
			dealPeriod(context,resJson);
			success = parseCmd(context,getResult(resJson));
			// 返回结果执行之前的收尾工作，如：删除本地文件
			beforeFinish(context,resJson);
		}
		return success;
	}

	/*
	 * 子类实现pushToJson添加特有的参数
	 */
	public abstract void pushToJson(JSONObject targetJsonObj);

	// 根据cmd name, version, 签名 生成JSON字符串
	public final JSONObject push(JSONObject targetJsonObj) {
		if (targetJsonObj == null) {
			E.log(TAG,"can't append cmd attributes to targetJsonObj,targetJsonObj is null");
			return null;
		}
		try {
			// 在json中加上cmd name
			String method = getCmdName();
			targetJsonObj.put("method", method);

			// 加上协议版本
			targetJsonObj.put("protocolCode", "1.0");
			// 数据返回格式
			targetJsonObj.put("format", "json");
			// 时间戳
			SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String dateTime = dateFm.format(new Date());
			targetJsonObj.put("timestamp", dateTime);
			pushToJson(targetJsonObj);
			targetJsonObj.put("sign", md5Sign(targetJsonObj.toString()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return targetJsonObj;
	}

	/*
	 * 获取json中result对应的JSONArray，实现
	 * “Action Receives a Response 接收回应报文并将执行结果的预期设置为Result的值（JSONArray）”
	 */
	public final JSONArray getResult(JSONObject resJson) {
		JSONArray resultJsonArray = null;
		if (resJson != null) {
			try {
				resultJsonArray = resJson.getJSONArray("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return resultJsonArray;
	}

	/*
	 * 随着解析数组中的每个JSONObject同时执行每个对象包含的命令，实现
	 * “Action Receive Executes CMDs In Each JSONObject 循环执行数组中的每个预期，继续执行对应预期的动作”
	 */

	public boolean parseCmd(Context context, 
			JSONArray resultArray) {
		boolean success = true;
		if (resultArray == null) {
			return true;
		}
		D.log(getCmdName() + "-resultArray.length:" + resultArray.length());
		for (int i = 0; i < resultArray.length(); i++) {// 循环执行数组的每次预期
			try {
				JSONObject j = resultArray.getJSONObject(i);
				j.put("backMethod", getCmdName());// 用于更新周期
				if (checkData(context,j)) {
					// 增加alert判断
					if (!j.has("alertFlag")) {
						D.log("alertFlag"+j.toString());
						// 重载execute方法，实现具体预期动作
						executeCmd(context,j);
					} else if (j.getBoolean("alertFlag")) {// 弹框展示
						notipexecute(context,j);
					} else {
						// 重载execute方法，实现具体预期动作
						executeCmd(context,j);
					}
				}

			} catch (JSONException e) {
				success = false;
				e.printStackTrace();
			}
		}

		return success;
	}

	/*
	 * 执行命令
	 */
	public void executeCmd(Context context, JSONObject j)
			throws JSONException {
		if (j.optBoolean("dialogFlag")) {
			Intent intent = new Intent(
					"com.fenberen.mengwen.olcmd.HandlerCmdReceiver");
			intent.putExtra("cmdClass", this.getClass().getName());
			intent.putExtra("cmdContent", j.toString());
			intent.putExtra("execute", "EXECUTE");
			intent.putExtra("packagename", AppTools.getPackageName(context));
			context.sendBroadcast(intent);
		} else {
			execute(context,j);
			if (j.optBoolean("alertFlag")) {// 需要记录日志
				new LogrecordThread(context, j.toString(), "0").start();
			}
		}
	}

	/*
	 * 执行任务前检查服务器端返回结果是否正确，实现
	 * “Verifies Whether the Response Message Is OK 检查服务器端返回结果是否正确，出错则结束”
	 */
	protected boolean exeError(Context context,JSONObject resJson) {
		boolean isNormal = false;
		try {
			int resCode = resJson.getInt("resCode");
			if (resCode>0) {
				E.log(TAG,"respone error "+resCode+":"+resJson.getString("message"));
			}else{
				isNormal = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isNormal;
	}
	
	/*
	 * 处理任务请求周期
	 */
	protected boolean dealPeriod(Context context,JSONObject resJson) {
		if(!resJson.has("periodType")||!resJson.has("period")){
			I.log("dealPeriod................. do not have a period");
			return true;
		}
		try {
			int periodType = resJson.getInt("periodType");
			long period = resJson.getLong("period");
			if (periodType == 1) {
				period = period * 60 * 1000;
			} else if (periodType == 2) {
				period = period * 60 * 60 * 1000;
			} else if (periodType == 3) {
				period = period * 24 * 60 * 60 * 1000;
			}else{
				return true;//由任务自行控制连接，此处不做处理
			}
			long oldPeriod = Config.getCmdPeriod(context,getCmdName());
			if(oldPeriod!=period){
				Config.setCmdPeriod(context,getCmdName(), period);
				oldPeriod = period;
			}
			setNextRequest(context,oldPeriod);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public void setNextRequest(Context context) {
		long period = Config.getCmdPeriod(context,getCmdName());
		setNextRequest(context,period);
	}

	public void setNextRequest(Context context, long period) {
		String packName = AppTools.getPackageName(context);
		Intent startReqintent = new Intent("com.fenberen.mengwen.olcmd.ExecuteReqReceiver");
		startReqintent.putExtra("reqName", getCmdName());
		startReqintent.putExtra("packagename", packName);
		int reqCode = Config.getCmdReqCode(getCmdName());
		D.log("set next request:" + getCmdName() + " period:"
				+ period + " reqCode:" + reqCode);
		PendingIntent pendingIntent = null;
		if (reqCode < 0) {
			I.log(TAG, "set next request pendingIntent cancel,can't get pending intent request code("
					+ reqCode + ") form config");
			return;
		}else{
			try {
				//获取上次的执行时间和周期
				String jsonstr = GamAppInfo.getInstance(context).getString(getCmdName());
				D.log("request_info get:"+getCmdName()+jsonstr);
				JSONObject json;
				if(jsonstr!=null&&jsonstr.length()>0){
					json = new JSONObject(jsonstr);
					long lastrequest_time = json.getLong("request_time");
					long lastrequest_period = json.getLong("request_period");
					//判断执行任务间隔是否小于周期
					if((System.currentTimeMillis()-lastrequest_time)<lastrequest_period){
						W.log("任务执行间隔时间小于周期：last request time:"+getLocalTime(lastrequest_time)+"; next time:"+getLocalTime((lastrequest_time+lastrequest_period)));
						return;
					}
				}else{
					json = new JSONObject();
				}
				//最新的请求时间
				long last_time = GamAppInfo.getInstance(context).getLong(getCmdName()+"_last_time");
				json.put("request_time", last_time);
				json.put("request_period", period);
				//记录请求时间和周期
				GamAppInfo.getInstance(context).setString(getCmdName(), json.toString());
				GamAppInfo.getInstance(context).setLong(getCmdName()+"_next_time", last_time+period);
				D.log("set next request_info put:"+getCmdName()+json.toString()+getLocalTime(last_time+period));
				// 通过一个PendingIntent对象将intent对象包装起来
				pendingIntent = PendingIntent.getBroadcast(context, reqCode,
						startReqintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				// 获取AlarmManager系统服务
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC_WAKEUP, (last_time+period),
						pendingIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	/*
	 * 显示提示信息
	 */
	public void showNotification(Context context,String strCmdClass,
			String strCmdContent,String title, String msg,int reqCode) {
		try {
			I.log(TAG, "showNotification cmd info msg:" + msg);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE); // 获得消息管理器
			String appName = title;
			Intent intent = new Intent(
					"com.fenberen.mengwen.olcmd.HandlerCmdReceiver");
			intent.putExtra("cmdClass", strCmdClass);
			intent.putExtra("cmdContent", strCmdContent);
			intent.putExtra("packagename", AppTools.getPackageName(context));
			// 将intent对象包装起来
			PendingIntent pendIntent = PendingIntent.getBroadcast(context,
					reqCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification.Builder(context).setContentTitle(appName)
					.setContentText(msg).setContentIntent(pendIntent).build();
			notification.icon = R.drawable.cy_logo;
			notification.tickerText = appName + ":" + msg;
			notification.defaults |= 0x10;

			// 自动删除消息
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(reqCode, notification);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public static void closeNotification(Context context, int reqCode) {
		try {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE); // 获得消息管理器
			notificationManager.cancel(reqCode);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 时间戳转化为时间格式字符串
	 */
	protected String getLocalTime(long timemilles){
		 Calendar c = Calendar.getInstance(); 
		 c.setTimeInMillis(timemilles); 
		 return c.getTime().toLocaleString(); 
	}

	private String md5Sign(String string) {
		return TelmerexHelper.getMD5(string);
	}
	
}
