package com.fenberen.mengwen.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.fenberen.mengwen.communication.HttpProtocol;
import com.fenberen.mengwen.ui.WelcomeActivity;
import com.telmerex.globalLibrary.database.testsupport.DatabaseReset;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.ListenHistoryService;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.EventHelper;
import com.telmerex.music.service.MusicPlayerService;
import com.telmerex.olcmd.util.GamAppInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import portalstub.PortalServer;

/**
 * What a phone does for the app and Robolectric doesn't: the portal (stand-in), the player service
 * created when the app binds it, media info for what MediaPlayer opens, the app's task among the
 * recent tasks, permissions granted at install, the app's signing certificate, and time passing on
 * the main looper while worker threads answer. Each test is a new process of the app: singletons
 * holding the previous test's application are dropped, and event times kept on the previous test's
 * clock are forgotten.
 */
public class PhoneHost {

	public interface Check {
		boolean done() throws Exception;
	}

	public static Application start() throws Exception {
		HttpProtocol.SERVER_HOST = PortalServer.startShared();
		drop(HttpProtocol.class, "mUrlrotocol");
		DatabaseReset.forgetCreatedTables();
		drop(MusicPlayManager.class, "instance");
		drop(DownloadManager.class, "mInstance");
		drop(ListenHistoryService.class, "instance");
		drop(PhoneUtil.class, "instance");
		drop(GamAppInfo.class, "instance");
		forget(EventHelper.class, "lastEventTimes");
		forget(DownloadManager.class, "downLoadCountChangeListeners");
		forget(DownloadManager.class, "downLoadStateChangeListeners");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("3082") };
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo(4000, 10);
			}
		});
		MusicPlayerService service = Robolectric.setupService(MusicPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicPlayerService.class),
				service.onBind(new Intent(app, MusicPlayerService.class)));
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent().setComponent(new ComponentName(app, WelcomeActivity.class));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(task));
		return app;
	}

	/** Until the next start, the app's requests go to a port where nothing listens. */
	public static void portalUnreachable() throws Exception {
		HttpProtocol.SERVER_HOST = "127.0.0.1:1/remoting/portal_api/imusic";
		drop(HttpProtocol.class, "mUrlrotocol");
	}

	/** Lets ms of app time pass, giving worker threads real time to answer. */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(5);
		}
	}

	public static void idleUntil(String what, Check check) throws Exception {
		for (int i = 0; i < 1000; i++) {
			if (check.done()) {
				return;
			}
			idle(10);
		}
		fail("never happened: " + what);
	}

	/**
	 * Worker threads of the previous test's app may still be finishing (a reply, a database write)
	 * or idling in a Looper of their own; a process that ends takes them along, so here the loopers
	 * are quit and the workers waited for, a few seconds at most, and what they posted to the main
	 * looper runs before the next app starts.
	 */
	public static void awaitPreviousApp() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (appWorkersLeft(true)) {
				Thread.sleep(100);
			} else if (shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			} else {
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** Lets the app's worker threads finish and the main looper handle what they posted. */
	public static void settle() throws Exception {
		idleUntil("the app's workers to finish", new Check() {
			@Override
			public boolean done() {
				return !appWorkersLeft(false);
			}
		});
		idle(10);
	}

	private static boolean appWorkersLeft(boolean quitLoopers) {
		boolean left = false;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			boolean app = false;
			boolean looping = false;
			for (StackTraceElement frame : thread.getValue()) {
				looping |= "android.os.Looper".equals(frame.getClassName()) && "loop".equals(frame.getMethodName());
				app |= frame.getClassName().startsWith("com.fenberen.") || frame.getClassName().startsWith("com.telmerex.");
			}
			if (!app || thread.getKey() == Thread.currentThread() || (looping && !quitLoopers)) {
				continue;
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper.getThread() == thread.getKey()) {
					looper.quit();
				}
			}
			left = true;
		}
		return left;
	}

	/** Empties a static map or list that the previous test's screens filled. */
	private static void forget(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Object value = field.get(null);
		if (value instanceof Map) {
			((Map<?, ?>) value).clear();
		} else if (value != null) {
			((java.util.Collection<?>) value).clear();
		}
	}

	private static void drop(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
