/*
 * Checks the order and deletion of the search history. Two keys are searched from the search panel
 * and one hot word is tapped, and the history activity must then list them newest first. After the
 * first title button is pressed, deleting the second row removes that key both from the list and
 * from the comma-joined keyword string kept in shared preferences. keys reads each row's name
 * label in child order.
 */
package com.fenberen.mengwen.ui.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.fenberen.mengwen.R;
import com.fenberen.mengwen.testsupport.PhoneHost;
import com.fenberen.mengwen.ui.controls.HorizontalListView;
import com.fenberen.mengwen.ui.controls.VerticalEditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Searched keys and a tapped hot word go to the history, listed newest first; one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

	@Test
	public void historyKeepsKeysNewestFirstAndDeletesOne() throws Exception {
		PhoneHost.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SearchMain search = new SearchMain(host);
		VerticalEditText box = (VerticalEditText) search.findViewById(R.id.editText);
		box.setText("草原");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		box.setText("草");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.layout_keyword_data);
		PhoneHost.idleUntil("the hot words", new PhoneHost.Check() {
			public boolean done() {
				// Once four hot words have loaded, the third is tapped, and it becomes the newest
				// key, 乌兰.
				return hotWords.getChildCount() == 4;
			}
		});
		hotWords.getChildAt(2).performClick();

		Search_History history = Robolectric.buildActivity(Search_History.class).setup().get();
		HorizontalListView list = (HorizontalListView) history.findViewById(R.id.horListView);
		// Newest first: the tapped hot word, then 草, then 草原.
		assertEquals("[乌兰, 草, 草原]", keys(list).toString());

		((ViewGroup) history.findViewById(R.id.title_container_ll)).getChildAt(0).performClick();
		// Each press is followed by 100 ms of idling, so the list has redrawn before the next step
		// reads it.
		PhoneHost.idle(100);
		list.getChildAt(1).findViewById(R.id.imageview_delete).performClick();
		PhoneHost.idle(100);
		assertEquals("[乌兰, 草原]", keys(list).toString());
		// The stored string holds the opposite order, oldest first, with a trailing comma: 草原,乌兰,.
		assertEquals("草原,乌兰,", host.getSharedPreferences("search_meng_keyword", 0).getString("keyword", null));
	}

	private static List<String> keys(HorizontalListView list) {
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			keys.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_history_meng_name)).getText().toString());
		}
		return keys;
	}
}
