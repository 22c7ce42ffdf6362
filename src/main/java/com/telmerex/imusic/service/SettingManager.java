/*
 * Keeps the music app's user settings in shared preferences under one preference name, and lets
 * other code subscribe to changes by an integer setting type. Setters write the value, and most of
 * them then call the listeners registered for that type synchronously, so a listener that reads
 * the matching getter sees the new value. Several getters read preferences only once and keep the
 * result in fields of the single shared instance, and the matching setters update those fields
 * too. Some settings also have side effects: the lock screen setter starts or stops a service, the
 * desktop lyrics setters stop or update another service, and the Wi-Fi-only setter writes its
 * inverse into the network config.
 */
package com.telmerex.imusic.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.SharedPreferencesUtil;
import com.telmerex.net.NetConfig;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.lockScreen.LockService;
import com.fenberen.mengwen.util.DialogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SettingManager {

	/**
	 * Preference file name passed to every SharedPreferencesUtil call here, so all keys below live
	 * in one store.
	 */
	private final String tag = "mengwen";

	/**
	 * Setting type ids used as keys into the listener map; the values only need to be distinct,
	 * not contiguous.
	 */
	public static final int SETTINGS_IS_WIFI_ONLY = 1;

	public static final int SETTINGS_LOCK_SCREEN_SET= 6;

	public static final int SETTINGS_DESKTOP_LRC = 7;
	
	public static final int SETTINGS_DESKTOP_LRC_LOCK = 8;
	

	public static final int SETTINGS_DOWNLOAD_SOUND_QUALITY = 11;
	public static final int SETTINGS_SONG_SAVE_DIR = 13;


	public static final int SETTINGS_LISTEN_AND_SAVE = 2;

	public static final int SETTINGS_LINE_CONTROL = 4;

	public static final int SETTINGS_LINE_OUT_PASE_MUSIC = 5;

	/**
	 * Preference key strings; each one pairs with a setter and getter below.
	 */
	private final String isWifiOnly="isWiFiOnly";
	private boolean isWifiOnlyValue;
	
	private final String listenAndSave="listen_and_save";
	private boolean listenSaveValue;
	private final String offlineQuality="offlineQuality";
	private final String offlinePlayNet="offlinePlayNet";
	private final String openLineContr="openLineContr";
	private boolean openLineContrValue;
	private boolean outPaseMusicValue;
	private final String outPaseMusic="outPaseMusic";
	private final String lockScreenSet = "lock_screen_set";
	private final String desktopLrc = "desktop_lrc";
	private final String desktopLrcLock = "desktop_lrc_lock";
	private final String languageSetting = "language_setting";

	private final String download_sound_quality = "download_sound_quality";
	private final String songSaveDir = "storagePath";

	/**
	 * The sleep timer state is static, so it is shared across the process apart from the
	 * singleton.
	 */
	private static long sleepTime = 0L;
	private static int sleepTimeType = -1;
	private Handler sleepTimeLastHandler;
	private static long sleepTimeLast = 0L;
	private static SettingManager instance;
	/**
	 * Maps each setting type id to the listeners registered for it; a type with no listener has no
	 * entry.
	 */
	private SparseArray<List<SettingsChangedListenr>> listeners = new SparseArray<List<SettingsChangedListenr>>();

	public interface SettingsChangedListenr {
		public void settingsChanged(int type);
	}

	/**
	 * Adds the listener to the list of each given type, creating the list the first time that type
	 * is used; adding the same listener twice for a type makes it run twice per change. A null
	 * listener or null array does nothing, and types (1, 4) register it under keys 1 and 4.
	 */
	public void addSettingsChangedListener(SettingsChangedListenr listener,
			int... type) {
		if (listener != null && type != null) {
			for (int i = 0; i < type.length; i++) {
				List<SettingsChangedListenr> list = listeners.get(type[i]);
				if (list == null) {
					list = new ArrayList<SettingsChangedListenr>();
				}
				list.add(listener);
				listeners.put(type[i], list);
			}
		}
	};

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards; the
	 * cached fields below live on it.
	 */
	public static SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	/**
	 * Persists the flag and notifies listeners before starting or stopping LockService, so
	 * listeners run before the service state changes.
	 */
	public void setLockScreenCheck(Context context,boolean check){
		SharedPreferencesUtil.setConfig(context, tag, lockScreenSet, check);
		notifySettingsChanged(SETTINGS_LOCK_SCREEN_SET);
		if(check){
			context.startService(new Intent(context,LockService.class));
		}else{
			context.stopService(new Intent(context,LockService.class));
		}
	}

	public void setLanguageKind(Context context, String kind){
		SharedPreferencesUtil.setConfig(context, tag, languageSetting, kind);
	}

	public String getLanguageKind(Context context){
		return SharedPreferencesUtil.getStringConfig(context, tag, languageSetting, "mengwen");
	}

	/**
	 * Calls the listeners of this type in registration order on the caller's thread; a type with
	 * no registrations does nothing.
	 */
	private void notifySettingsChanged(int type) {
		List<SettingsChangedListenr> list = listeners.get(type);
		if (list != null) {
			for (SettingsChangedListenr scl : list) {
				scl.settingsChanged(type);
			}
		}
	}

	public int getMobListenSoundQuality(Context context) {
		return 0;
	}

	public int getWifiListenSoundQuality(Context context) {
		return 0;
	}

	/**
	 * Defaults to true when the flag was never stored.
	 */
	public boolean getLockScreenCheck(Context context){
		return SharedPreferencesUtil.getBooleanConfig(context, tag, lockScreenSet, true);
	}

	public String getSongSaveDirStr(Context context){
		// The default, the first storage path from FileUtils, is computed on every call, even when
		// a directory is already saved.
		String savedPath = SharedPreferencesUtil.getStringConfig(context, tag, songSaveDir, FileUtils.getStoragePathList(context).get(0));
		return savedPath;
	}

	public void setSongSaveDir(Context context,String dir) {
		SharedPreferencesUtil.setConfig(context, tag, songSaveDir, dir);
		notifySettingsChanged(SETTINGS_SONG_SAVE_DIR);
	}

	public void setDesktopLrcEnable(Context context,boolean check){
		SharedPreferencesUtil.setConfig(context, tag, desktopLrc, check);
		notifySettingsChanged(SETTINGS_DESKTOP_LRC);
	}

	public boolean getDesktopLrcEnable(Context context){
		return SharedPreferencesUtil.getBooleanConfig(context, tag, desktopLrc, true);
	}

	public void setDesktopLrcLockEnable(Context context,boolean check){
		SharedPreferencesUtil.setConfig(context, tag, desktopLrcLock, check);
		notifySettingsChanged(SETTINGS_DESKTOP_LRC_LOCK);
	}

	public boolean getDesktopLrcLockEnable(Context context){
		return SharedPreferencesUtil.getBooleanConfig(context, tag, desktopLrcLock, false);
	}

	public void setDownloadSoundQuality(Context context, int soundQuality) {
		SharedPreferencesUtil.setConfig(context, tag,
				download_sound_quality, soundQuality);
		notifySettingsChanged(SETTINGS_DOWNLOAD_SOUND_QUALITY);
	}


	/**
	 * -1 means not loaded yet, so the first getter call reads preferences; a stored -1 is
	 * therefore re-read from preferences on every get instead of being cached.
	 */
	private int offlineQualityType=-1;
	public void setOfflineQuality(Context context,int type){
		offlineQualityType=type;
		SharedPreferencesUtil.setConfig(context, tag, offlineQuality, type);
	}
	public int getOfflineQuality(Context context){
		// Loads once from preferences with default 0, and later calls return the field.
		if(offlineQualityType==-1){
			offlineQualityType=SharedPreferencesUtil.getIntConfig(context, tag, offlineQuality, 0);
		}
		return offlineQualityType;
	}


	private int offlinePlayNetType=-1;
	public void setOfflinePlayNet(Context context,int type){
		offlinePlayNetType=type;
		SharedPreferencesUtil.setConfig(context, tag, offlinePlayNet, type);
	}
	public int getOfflinePlayNet(Context context){
		if(offlinePlayNetType==-1){
			offlinePlayNetType=SharedPreferencesUtil.getIntConfig(context, tag, offlinePlayNet, 0);
		}
		return offlinePlayNetType;
	}


	/**
	 * Tracks whether isWifiOnlyValue came from preferences; the setter assigns the value but
	 * leaves this flag alone, so the getter may still re-read it once and get the value just
	 * written.
	 */
	private boolean wifiInited=false;
	public void setNetworkCheck(Context context,boolean isWifiPlay){
		isWifiOnlyValue=isWifiPlay;
		SharedPreferencesUtil.setConfig(context, tag, isWifiOnly, isWifiPlay);
		notifySettingsChanged(SETTINGS_IS_WIFI_ONLY);
		// Mobile network use is the inverse of Wi-Fi only, so storing true sets
		// "mobileNetworkEnable" to false. The value is read back through the getter after the
		// write, so it matches what was saved.
		NetConfig.setConfig("mobileNetworkEnable", !getNetworkCheck(context), true);
	}
	public boolean getNetworkCheck(Context context){
		if(!wifiInited){
			isWifiOnlyValue=SharedPreferencesUtil.getBooleanConfig(context, tag, isWifiOnly, false);
			wifiInited=true;
		}
		return isWifiOnlyValue;
	}
	
	private boolean listensaveInited=false;
	public void setListensaveCheck(Context context,boolean listensave){
		listenSaveValue=listensave;
		SharedPreferencesUtil.setConfig(context, tag, listenAndSave, listensave);
		notifySettingsChanged(SETTINGS_LISTEN_AND_SAVE);
	}
	public boolean getListensaveCheck(Context context){
		if(!listensaveInited){
			// Unlike Wi-Fi only, which defaults to false, this setting and the two below default
			// to true.
			listenSaveValue=SharedPreferencesUtil.getBooleanConfig(context, tag, listenAndSave, true);
			listensaveInited=true;
		}
		return listenSaveValue;
	}

	private boolean openlineInited=false;
	public void setLinecontroCheck(Context context,boolean line){
		openLineContrValue=line;
		SharedPreferencesUtil.setConfig(context, tag, openLineContr, line);
		notifySettingsChanged(SETTINGS_LINE_CONTROL);
	}
	public boolean getLinecontroCheck(Context context){
		if(!openlineInited){
			openLineContrValue=SharedPreferencesUtil.getBooleanConfig(context, tag, openLineContr, true);
			openlineInited=true;
		}
		return openLineContrValue;
	}
	
	 private boolean outPaseInited=false;
	public void setOutPaseCheck(Context context,boolean check){
		outPaseMusicValue=check;
		SharedPreferencesUtil.setConfig(context, tag, outPaseMusic, check);
		notifySettingsChanged(SETTINGS_LINE_OUT_PASE_MUSIC);
	}
	public boolean getOutPaseCheck(Context context){
		if(!outPaseInited){
			outPaseMusicValue=SharedPreferencesUtil.getBooleanConfig(context, tag, outPaseMusic, true);
			outPaseInited=true;
		}
		return outPaseMusicValue;
	}


	/**
	 * These return the static sleep fields; sleepTimeType starts at -1.
	 */
	public long getSleepTime() {
		return sleepTime;
	}

	public int getSleepType() {
		return sleepTimeType;
	}

	public void setSleepType(int sleep) {
		sleepTimeType = sleep;
	}

	public long getSleepTimeLast() {
		return sleepTimeLast;
	}

	/**
	 * Reads the version name of a fixed package id, not the caller's own package; any failure or
	 * empty name yields "". Names of ten or more characters are cut to the first ten, so
	 * "2.10.3-beta01" becomes "2.10.3-bet".
	 */
	public String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo("com.fenberen.mengwen",0);
			versionName = info.versionName;
			if (TextUtils.isEmpty(versionName)) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName.length() >= 10 ? versionName.substring(0, 10):versionName;
	}
	/**
	 * 桌面歌词开关，MIUI 系统下弹出提示
	 **/
	private final String DESKTOP_LRC_OPEN = "DESKTOP_LRC_OPEN";
	/**
	 * These keys are separate from desktopLrc and desktopLrcLock above, so these flags are stored
	 * on their own and have their own defaults.
	 */
	private final String DESKTOP_LRC_LOCK = "DESKTOP_LRC_LOCK";
	@SuppressLint("InflateParams") 
	public void setDesktopLrcOpenCheck(final Context context, boolean check) {
		// Turning the setting off stops DeskLrcService; turning it on does not start the service
		// here and may only show the MIUI hint.
		if (check == false) {
			Intent intent = new Intent(context, DeskLrcService.class);
			context.stopService(intent);
		} else {
			String version = SettingManager.getSystemProperty("ro.miui.ui.version.name");
			// The hint appears only when the MIUI version property is non-empty and "show_miui",
			// which defaults to true, is still set.
			if(!TextUtils.isEmpty(version)&&SharedPreferencesUtil.getBooleanConfig(context, tag, "show_miui", true)) {
				final LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout menuView = (RelativeLayout) factory.inflate(R.layout.flowhint, null,true);
				final CheckBox checked = (CheckBox)menuView.findViewById(R.id.flowcheck);
				checked.setChecked(false);
				// Ticking the box stores "show_miui" as false, so the hint is skipped on later
				// enables; unticking it sets the flag back to true.
				checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SharedPreferencesUtil.setConfig(context, tag, "show_miui", !isChecked);
					}
				});
				TextView msg = (TextView)menuView.findViewById(R.id.hintmsg);
				msg.setText(R.string.miui_popu);
				DialogManager.showDialog(context, "提示", menuView, "知道了", null, null, null, null);
			}
		}
		// The flag is saved in both branches, after the service stop or the hint.
		SharedPreferencesUtil.setConfig(context, tag, DESKTOP_LRC_OPEN, check);
	}
	
	/**
	 * Runs the getprop shell command and returns the first line of its output, or null if the
	 * command cannot run or prints nothing.
	 */
	public static String getSystemProperty(String propName) {
	    String line;
	    BufferedReader input = null;
	    Process p = null;
	    try {
	        p = Runtime.getRuntime().exec("getprop " + propName);
	        input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
	        line = input.readLine();
	        input.close();
	    } catch (IOException ex) {
	        Log.e("SettingManager", "Unable to read sysprop " + propName, ex);
	        return null;
	    } finally {
	        if (input != null) {
	            try {
	                input.close();
	            } catch (IOException e) {
	                Log.e("SettingManager", "Exception while closing InputStream", e);
	            }
	        }
	        // The child process is destroyed on every path once its output has been read.
	        if (p != null) {
	            p.destroy();
	        }
	    }
	    return line;
	}

	/**
	 * Passes the lock state to the running DeskLrcService instance, if there is one, before
	 * saving; unlike setDesktopLrcLockEnable, it notifies no listeners.
	 */
	public void setDesktopLrcLockCheck(Context context, boolean check) {
		if(DeskLrcService.instance!=null){
			DeskLrcService.instance.notification(check);
		}
		SharedPreferencesUtil.setConfig(context, tag, DESKTOP_LRC_LOCK, check);
	}

	public boolean getDesktopLrcOpenCheck(Context context){
		return SharedPreferencesUtil.getBooleanConfig(context, tag, DESKTOP_LRC_OPEN, false);
	}

	public boolean getDesktopLrcLockCheck(Context context){
		return SharedPreferencesUtil.getBooleanConfig(context, tag, DESKTOP_LRC_LOCK, false);
	}
}
