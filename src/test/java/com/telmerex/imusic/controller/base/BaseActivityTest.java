/*
 * Drives BaseActivity through a small subclass that sets a TextView as content, sets a title in
 * initTitleBar and asks for the title bar. The test checks that title bar and content land in
 * their containers, then opens the bottom menu with showMenu and closes it in three ways: tapping
 * an item, the cancel button and the back key. The listener calls are recorded in order.
 * listAppTask lists a recent task of this app before the activity starts, and at the end the test
 * checks that destroying the activity did not kill the process.
 */
package com.telmerex.imusic.controller.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.telmerex.imusic.view.titleBar.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

	/**
	 * Public and static so Robolectric can create it as an activity.
	 */
	public static class TestActivity extends BaseActivity {
		TextView content;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			content = new TextView(this);
			content.setText("内容");
			setContentView(content);
		}

		@Override
		public void initTitleBar(TitleBar titleBar) {
			titleBar.setTitle("测试页");
		}

		@Override
		public boolean isShowTitleBar() {
			return true;
		}
	}

	private final List<String> events = new ArrayList<String>();

	@Test
	public void showsTitleBarAndContentAndOpensAndClosesTheBottomMenu() {
		listAppTask();
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity activity = controller.get();

		View titleContainer = activity.findViewById(R.id.title_ll);
		assertEquals(View.VISIBLE, titleContainer.getVisibility());
		// The title bar's own view is the first child of the title_ll container.
		assertSame(activity.getTitleBar().getView(), ((ViewGroup) titleContainer).getChildAt(0));
		assertEquals("测试页", ((TextView) activity.findViewById(R.id.textview_title)).getText().toString());
		// setContentView must place the view inside content_ll and not replace the whole layout.
		assertSame(activity.content, ((ViewGroup) activity.findViewById(R.id.content_ll)).getChildAt(0));

		// The third argument becomes the item's id, which is why tapping the second row reports
		// "click 4".
		List<MenuDataItem> items = Arrays.asList(new MenuDataItem(R.drawable.menu_share, "分享", 3),
				new MenuDataItem(R.drawable.menu_delete, "删除", 4));
		OnMenuItemClickListener listener = new OnMenuItemClickListener() {
			@Override
			public void onItemClick(MenuDataItem item) {
				events.add("click " + item.id);
			}

			@Override
			public void onCancel() {
				events.add("cancel");
			}
		};

		activity.showMenu("歌名", "歌手", items, listener);
		// Idling runs any work showMenu posted before the menu views are inspected.
		shadowOf(Looper.getMainLooper()).idle();
		View menu = activity.findViewById(R.id.cr_menu);
		ViewGroup menuItems = (ViewGroup) activity.findViewById(R.id.cr_menu_item);
		assertTrue(activity.isMenuOpen());
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals("歌名", ((TextView) activity.findViewById(R.id.cr_menu_name)).getText().toString());
		assertEquals("歌手", ((TextView) activity.findViewById(R.id.cr_singer_name)).getText().toString());
		assertEquals(2, menuItems.getChildCount());
		assertEquals("删除", ((TextView) menuItems.getChildAt(1).findViewById(R.id.cr_menu_text)).getText().toString());

		// A down/up touch pair, not performClick, is sent to the row; it must report the item and
		// hide the menu.
		tap(menuItems.getChildAt(1));
		assertEquals(Arrays.asList("click 4"), events);
		assertEquals(View.GONE, menu.getVisibility());

		activity.showMenu(items, listener);
		// The cancel button closes the menu and calls onCancel.
		activity.findViewById(R.id.cr_menu_cancel).performClick();
		assertEquals(View.GONE, menu.getVisibility());

		activity.showMenu(items, listener);
		// While the menu is open, back is consumed (true) and closes it, calling onCancel a second
		// time.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isMenuOpen());
		assertEquals(Arrays.asList("click 4", "cancel", "cancel"), events);

		controller.pause().stop().destroy();
		// With this app's task listed as recent, destroying the activity leaves the process alive.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** 像手机上一样，最近任务里有本应用的任务 */
	private void listAppTask() {
		Context app = RuntimeEnvironment.getApplication();
		ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
		task.baseIntent = new Intent().setComponent(new ComponentName(app.getPackageName(), TestActivity.class.getName()));
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setRecentTasks(Arrays.asList(task));
	}

	private void tap(View view) {
		// Both events share down time t; the up is stamped 50 ms later, at point (1,1) inside the
		// row.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
