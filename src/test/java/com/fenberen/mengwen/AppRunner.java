/*
 * Drives a cold start of the app under Robolectric and builds a plain-text report of what the
 * screens show. start redirects System.out so the app's own output is buffered, runs the scripted
 * steps in run, and prints that buffer only when a step throws; otherwise only the report is
 * printed. run starts PhoneHost, launches the welcome screen with a launcher intent, accepts its
 * dialog, builds the home activity from the intent the welcome screen started, waits for catalog
 * tiles, and then walks the view tree with find and texts.
 */
package com.fenberen.mengwen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.mengwen.communication.HttpProtocol;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.WelcomeActivity;
import com.fenberen.mengwen.ui.groupitem.Ctrl_Myad;
import com.fenberen.mengwen.ui.groupitem.MusicLib_Catalog_Item;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Main;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone would (mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false):
 * the portal stand-in, ImusicApplication, WelcomeActivity from the launcher, OK on the consent dialog,
 * then prints what the home screen shows. The app's own console output is shown only if the start fails.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
	/**
	 * Filled by line(); printed only after run() returns without throwing.
	 */
	private final StringBuilder report = new StringBuilder();
	/**
	 * Kept so the final check can tell a new dialog on the home screen from this one, since
	 * getLatestDialog would otherwise return it again.
	 */
	private Dialog welcomeDialog;

	@Test
	public void start() throws Exception {
		// Captured before redirection so the buffered app output and the report can still reach
		// the real console.
		PrintStream console = System.out;
		ByteArrayOutputStream appLog = new ByteArrayOutputStream();
		System.setOut(new PrintStream(appLog, true, "UTF-8"));
		try {
			run();
		} catch (Throwable e) {
			// Dumps the app's output only on failure, then wraps the cause so JUnit reports the
			// run as failed.
			console.print(appLog.toString("UTF-8"));
			throw new AssertionError(e);
		} finally {
			// Restored in finally so later tests in the same JVM print normally even after a
			// failure.
			System.setOut(console);
		}
		console.print(report);
	}

	private void run() throws Exception {
		PhoneHost.start();
		line("Portal stand-in: http://" + HttpProtocol.SERVER_HOST);
		line("Application: " + ImusicApplication.getInstance().getClass().getName());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
		welcomeDialog = ShadowDialog.getLatestDialog();
		line("Consent dialog: " + texts(welcomeDialog.getWindow().getDecorView()) + " -> OK");
		welcomeDialog.findViewById(R.id.tv_dialog_ok).performClick();
		// Lets work queued by the click run before the activity it started is read.
		PhoneHost.idle(300);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		line("WelcomeActivity started " + next.getComponent().getShortClassName());

		// Built from the exact intent WelcomeActivity issued, so any extras it set reach the home
		// screen.
		final HomeMainAcitivity home = Robolectric.buildActivity(HomeMainAcitivity.class, next).setup().get();
		// Polls until at least one catalog tile exists anywhere in the home window, meaning the
		// catalog has been loaded and laid out.
		PhoneHost.idleUntil("the Recommend page's items", new PhoneHost.Check() {
			public boolean done() {
				return !find(home.getWindow().getDecorView(), MusicLib_Catalog_Item.class).isEmpty();
			}
		});
		// A further idle so work queued after the first tile appeared can finish before the report
		// reads the screen.
		PhoneHost.idle(500);

		line("Home screen (" + home.getClass().getSimpleName() + ")");
		StringBuilder tabs = new StringBuilder();
		ViewPager pager = (ViewPager) home.findViewById(R.id.main_viewpager);
		// Each id prints its resource entry name, followed by [selected] when its view is
		// selected, e.g. online_btn [selected]  mine_btn  search_btn  more_btn.
		int[] tabIds = { R.id.online_btn, R.id.mine_btn, R.id.search_btn, R.id.more_btn };
		for (int id : tabIds) {
			tabs.append(home.getResources().getResourceEntryName(id))
					.append(home.findViewById(id).isSelected() ? " [selected]  " : "  ");
		}
		line("  Tabs: " + tabs + "(" + pager.getAdapter().getCount() + " pages)");
		// Page 0 of the pager is read as the music library; the parent of rlOnlineBtn1 is its tab
		// strip, so texts lists every visible label in it.
		View library = pager.getChildAt(0);
		line("  Music library tabs: " + texts((View) library.findViewById(R.id.rlOnlineBtn1).getParent()));

		MusicPlayManager player = MusicPlayManager.getInstance(home);
		PlayModel playing = player.getPlayModel();
		View button = home.findViewById(R.id.mini_player_play_or_pause_btn);
		// playing is null until a song is loaded, which the report prints as no song.
		line("  Mini player: " + (playing == null ? "no song" : playing.musicName + " - " + playing.songerName)
				+ ", status " + player.getPlayStatus() + ", play/pause button "
				+ (button.getVisibility() == View.VISIBLE ? "shown" : "hidden"));

		// find returns every MusicLib_Main in the window; with none, the Recommend section is left
		// out of the report.
		for (View page : find(home.getWindow().getDecorView(), MusicLib_Main.class)) {
			line("  Recommend page (from the server):");
			for (View banner : find(page, Ctrl_Myad.class)) {
				// Each banner must hold a ViewPager; get(0) throws otherwise, which fails the
				// whole run.
				ViewPager pictures = (ViewPager) find(banner, ViewPager.class).get(0);
				line("    banner: " + pictures.getAdapter().getCount() + " pictures");
			}
			for (View tile : find(page, MusicLib_Catalog_Item.class)) {
				line("    tile: " + texts(tile));
			}
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reported only when a dialog other than the consent dialog was created and is still
		// showing.
		if (dialog != welcomeDialog && dialog.isShowing()) {
			line("  Dialog over home: " + texts(dialog.getWindow().getDecorView()));
		}
	}

	private void line(String text) {
		report.append(text).append('\n');
	}

	/**
	 * Depth-first in child order; a matching view is added without searching its children, so
	 * matches nested inside a match are not returned.
	 */
	private static List<View> find(View root, Class<?> type) {
		List<View> found = new ArrayList<View>();
		if (type.isInstance(root)) {
			found.add(root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The texts shown under root, one-character-per-line labels joined up. */
	private static String texts(View root) {
		StringBuilder out = new StringBuilder();
		for (View view : find(root, TextView.class)) {
			CharSequence text = ((TextView) view).getText();
			// isShown also requires every ancestor to be visible, so labels on hidden pages are
			// skipped; e.g. texts "A" and "B\nC" give "A | BC".
			if (view.isShown() && text.length() > 0) {
				out.append(out.length() > 0 ? " | " : "").append(text.toString().replace("\n", ""));
			}
		}
		return out.toString();
	}
}
