/*
 * Builds the search home screen from three parts: a block of hot keywords fetched from the server,
 * a list of recent searches read from SearchHistoryManager, and buttons that open singer lists or
 * the search result screen. createView inflates root only once and then reuses it, wires the
 * clicks and starts the hot keyword request. It also creates the SearchHistory helper, which needs
 * root to exist first. Hot words arrive later in a callback, which fills keyList and lays the rows
 * out through initKeyWord. The history list reloads when the fragment becomes visible, when it is
 * unhidden, or when a message reaches the static updateHistory handler; onDestroyView clears that
 * handler.
 */
package com.fenberen.mengwen.ui.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.manager.SearchHistoryManager;
import com.fenberen.mengwen.model.SearchHistoryModel;
import com.fenberen.mengwen.ui.singer.SingerFragment;
import com.fenberen.mengwen.util.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索主页面
 */
public class SearchFragment extends BaseFragment implements OnClickListener {
	private View singer1, singer2, singer3;
	private TextView tv;
	private GridView hotWords;
	private Animation refreshIconAnim;
	private View refreshKeys;
	private List<String> keyList;
	private LinearLayout hot_listview;
	private SearchKeyPaginator keyPage;
	private SearchHistory history;
	private List<Object> keys;
	private static final int PAGE_SIZE = 6;
	private LayoutInflater inflater;
	private View root;
	/**
	 * Other code can post a message here to make the history list reload. A new handler replaces
	 * it on each createView, and onDestroyView sets it to null, so any sender must check for null
	 * first.
	 */
	public static Handler updateHistory;

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("搜索");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// root is kept when the view is created again, so the layout and any rows already built
		// survive. The inflater is still stored each time because initKeyWord inflates rows with
		// it later.
		if (root == null) {
			root = inflater.inflate(R.layout.search_main, container, false);
		}
		this.inflater = inflater;
		hot_listview = (LinearLayout) root.findViewById(R.id.hot_listview);
		root.findViewById(R.id.singer1).setOnClickListener(this);
		root.findViewById(R.id.singer2).setOnClickListener(this);
		root.findViewById(R.id.singer3).setOnClickListener(this);
		root.findViewById(R.id.search_input).setOnClickListener(this);
		root.findViewById(R.id.search_do).setOnClickListener(this);
		root.findViewById(R.id.back).setOnClickListener(this);
		// The hot keyword request runs again on every createView, and each response rebuilds the
		// keyword rows.
		getHotWords();
		// SearchHistory must be created after root is set, because its constructor looks up its
		// views in root.
		if (history == null)
			history = new SearchHistory();
		
		updateHistory = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Skip the reload once the fragment is detached, because SearchHistory needs
				// getActivity() to inflate rows and to reach the manager.
				if (getActivity() == null)
					return;
				if(history == null)
					history = new SearchHistory();
				else 
					history.getHistories();
			}
		};
		return root;
	}

	private void getHotWords() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		ImusicApplication.getInstance().getController().QueryHotwords(params, new OnHttpPostListener() {
					@Override
					public void onHttpRespondContent(int requestCode, int responseCode, String jsonString) {
						JSONArray listItems = null;
						try {
							if (JsonParser.isSuccessResult(jsonString)) {
								JSONObject jsonObject = new JSONObject(jsonString);
								listItems = jsonObject.getJSONArray("listItems");
								if (listItems != null) {
									// Only the last element of listItems is used. For example,
									// with three sections it reads index 2, and that section's
									// listContent gives one displayName for each keyword, in
									// order.
									jsonObject = new JSONObject(listItems.get(listItems.length() - 1).toString());
									JSONArray list = jsonObject.getJSONArray("listContent");
									// keyList is replaced as a whole before the rows are laid out,
									// so a later response overwrites the earlier keywords instead
									// of adding to them.
									keyList = new ArrayList<String>();
									for (int i = 0; i < list.length(); i++) {
										keyList.add(new JSONObject(list.get(i).toString()).getString("displayName"));
									}
									initKeyWord();

								}
							}
						} catch (JSONException e) {
							// A parse failure is only printed, and keyList and the rows keep their
							// earlier contents.
							e.printStackTrace();
						}
					}

					// A failed request is ignored, and the hot keyword area keeps whatever it
					// already shows.
					@Override
					public void onException(int requestCode, Exception exception) {
					}
				});
	}

	/**
	 * Lays out keys three per row. The row count is size/3 rounded up, so 7 keys give 3 rows and
	 * the last row holds only key1. Slots 2 and 3 are made visible only when their key exists. New
	 * rows replace any rows already in hot_listview.
	 */
	private void initKeyWord() {
		if (keyList == null || keyList.size() <= 0) {
			return;
		}
		int lines = 0;
		int size = keyList.size();
		if (size % 3 == 0) {
			lines = size / 3;
		} else {
			lines = size / 3 + 1;
		}
		hot_listview.removeAllViews();
		for (int i = 0; i < lines; i++) {
			System.out.println(i + "");
			View view = inflater.inflate(R.layout.search_hot_item, null);
			hot_listview.addView(view);
			TextView key1 = (TextView) view.findViewById(R.id.key1);
			View layout1 = view.findViewById(R.id.layout1);
			key1.setText(keyList.get(i * 3));
			// The keyword is stored as the view's tag, so the click handler reads the key from the
			// clicked view rather than from the loop index.
			layout1.setTag(keyList.get(i * 3));
			layout1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearchResult((String) v.getTag());
					MobclickAgent.onEvent(getActivity(), "activity_search_keyword");
				}
			});

			// The check for slot 3 sits inside this one, so slot 3 is filled only when slot 2 also
			// has a key.
			if (i * 3 + 1 < size) {
				TextView key2 = (TextView) view.findViewById(R.id.key2);
				View layout2 = view.findViewById(R.id.layout2);
				layout2.setVisibility(View.VISIBLE);
				key2.setText(keyList.get(i * 3 + 1));
				layout2.setTag(keyList.get(i * 3 + 1));
				layout2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						toSearchResult((String) v.getTag());
						MobclickAgent.onEvent(getActivity(), "activity_search_keyword");
					}
				});

				if (i * 3 + 2 < size) {
					TextView key3 = (TextView) view.findViewById(R.id.key3);
					View layout3 = view.findViewById(R.id.layout3);
					layout3.setVisibility(View.VISIBLE);
					key3.setText(keyList.get(i * 3 + 2));
					layout3.setTag(keyList.get(i * 3 + 2));
					layout3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toSearchResult((String) v.getTag());
							MobclickAgent.onEvent(getActivity(), "activity_search_keyword");
						}
					});

				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each singer button opens a SingerFragment with a different "country" argument. It is
		// added into this fragment's container, so this screen stays underneath it.
		case R.id.singer1:
			SingerFragment s1 = new SingerFragment();
			Bundle a1 = new Bundle();
			a1.putString("country", "1");
			s1.setArguments(a1);
			getFragmentManager().beginTransaction().add(getId(), s1).commit();
			MobclickAgent.onEvent(getActivity(), "activity_search_category", "港台");
			break;
		case R.id.singer2:
			SingerFragment s2 = new SingerFragment();
			Bundle a2 = new Bundle();
			a2.putString("country", "2");
			s2.setArguments(a2);
			getFragmentManager().beginTransaction().add(getId(), s2).commit();
			MobclickAgent.onEvent(getActivity(), "activity_search_category", "日韩");
			break;
		case R.id.singer3:
			SingerFragment s3 = new SingerFragment();
			Bundle a3 = new Bundle();
			a3.putString("country", "3");
			s3.setArguments(a3);
			getFragmentManager().beginTransaction().add(getId(), s3).commit();
			MobclickAgent.onEvent(getActivity(), "activity_search_category", "欧美");
			break;
		case R.id.back:
			// Removes this fragment and resets the shared Constants.um_column_name to an empty
			// value.
			getFragmentManager().beginTransaction().remove(this).commit();
			Constants.um_column_name = "";
			break;
		case R.id.search_input:
		case R.id.search_do:
			// Passing a null key opens the result screen with no preset query.
			toSearchResult(null);
			MobclickAgent.onEvent(getActivity(), "activity_search_edit_click");
			break;

		default:
			break;
		}
	}

	/**
	 * Groups words three to a row, as initKeyWord does, so getCount returns the number of rows
	 * rather than words; for example, 7 words give 3 rows.
	 */
	private class HotWordsAdapter extends BaseAdapter {

		LayoutInflater inflate;
		List<String> wordList;

		public HotWordsAdapter(LayoutInflater inflate) {
			super();
			this.inflate = inflate;
		}

		public void setData(List<String> worList) {
			this.wordList = worList;
		}

		@Override
		public int getCount() {
			return wordList == null ? 0 : (wordList.size() % 3 == 0 ? wordList.size() / 3 : wordList.size() / 3 + 1);
		}

		@Override
		public Object getItem(int position) {
			return wordList == null ? null : wordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.search_history_item, null);
				holder = new Holder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Row p shows the words at indexes 3p, 3p+1 and 3p+2. Slots 2 and 3 are set either way
			// because a recycled convertView may still show them from another row. INVISIBLE keeps
			// the slot's space, so the first word stays in its column.
			String word1 = wordList.get(position * 3);
			holder.key1.setText(word1);

			if (position * 3 + 1 < wordList.size()) {
				holder.layout2.setVisibility(View.VISIBLE);
				holder.key2.setText(wordList.get(position * 3 + 1));

				if (position * 3 + 2 < wordList.size()) {
					holder.layout3.setVisibility(View.VISIBLE);
					holder.key3.setText(wordList.get(position * 3 + 2));
				} else {
					holder.layout3.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.layout2.setVisibility(View.INVISIBLE);
				holder.layout3.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Shows up to five stored searches in history_listview. Each row has its own delete button,
	 * and the class also handles clearing the whole history.
	 */
	private class SearchHistory implements OnClickListener {
		private SearchHistoryManager shm;
		private final int historiesShowLimit = 5;
		private View historyLayout;
		private LinearLayout listLayout;
		private TextView clearList;

		/**
		 * Looks up its views in root and loads the list at once, so root must be inflated and the
		 * fragment must be attached when this runs.
		 */
		private SearchHistory() {
			shm = SearchHistoryManager.getInstance(getActivity());
			historyLayout = root.findViewById(R.id.history_layout);
			listLayout = (LinearLayout) root.findViewById(R.id.history_listview);
			clearList = (TextView) root.findViewById(R.id.clear_history);
			clearList.setOnClickListener(this);
			getHistories();
		}

		private void hide() {
			hideView(historyLayout);
		}

		private void show() {
			showView(historyLayout);
			getHistories();
		}

		/**
		 * Tip rows get the tip as their tag, but their delete button is hidden; the current rows
		 * are cleared first.
		 */
		private void showSearchKeyTips(List<String> tips) {
			listLayout.removeAllViews();
			for (String tip : tips) {
				addSearchKeyTip(tip);
			}
		}

		@SuppressLint("InflateParams")
		private void addSearchKeyTip(String tip) {
			View listItem = LayoutInflater.from(getActivity()).inflate(R.layout.search_history_list_item, null);
			// 没有清除按钮
			listItem.findViewById(R.id.search_history_clean_one).setVisibility(View.GONE);
			TextView tv = (TextView) listItem.findViewById(R.id.search_history_key_txt);
			tv.setText(tip);
			View linear = listItem.findViewById(R.id.search_history_key);
			linear.setTag(tip);
			listLayout.addView(listItem);
		}

		@SuppressLint("InflateParams")
		private void addListItem(SearchHistoryModel mod) {
			View listItem = LayoutInflater.from(getActivity()).inflate(R.layout.search_history_list_item, null);
			View co = listItem.findViewById(R.id.search_history_clean_one);
			co.setOnClickListener(this);
			// The record id is kept as the tag on the delete button, and onClick casts it back to
			// Integer before passing it to deleteSearchHistory.
			co.setTag(mod.getId());
			TextView tv = (TextView) listItem.findViewById(R.id.search_history_key_txt);
			tv.setText(mod.getSearchKey());
			View linear = listItem.findViewById(R.id.search_history_key);
			linear.setTag(mod.getSearchKey());
			linear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toSearchResult((String) v.getTag());
					MobclickAgent.onEvent(getActivity(), "activity_search_keyword_history");
				}
			});
			System.out.println(mod.getSearchKey());
			listLayout.addView(listItem);
		}

		/**
		 * Clears the rows first, so calling this again does not add duplicates. The whole section
		 * is hidden when the list is null or empty and shown otherwise, with no animation.
		 */
		private void getHistories() {
			listLayout.removeAllViews();
			List<SearchHistoryModel> list = shm.getSearchHistories(historiesShowLimit);
			if (list == null || list.size() == 0)
				historyLayout.setVisibility(View.GONE);
			else
				historyLayout.setVisibility(View.VISIBLE);
			if (list == null) {
				return;
			}
			for (SearchHistoryModel mod : list) {
				addListItem(mod);
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_history_clean_one:
				// Deletes one record and then reloads the list, so the section hides by itself
				// when the last entry is removed.
				shm.deleteSearchHistory((Integer) v.getTag());
				getHistories();
				break;
			case R.id.clear_history:
			case R.id.search_clean_history_btn:
				// Empties both the rows and the store, and hides historyLayout.
				listLayout.removeAllViews();
				shm.clearSearchHistoryAll();
				hide();
				break;
			case R.id.search_clean_search_key:
				// Starts a search with the key stored in the clicked view's tag.
				toSearchResult((String) v.getTag());
				break;
			}
		}
	}

	/**
	 * Looks up the row's six views once, so a recycled row can reuse them instead of searching for
	 * them again.
	 */
	void getHolder(View view, Holder holder) {
		holder.key1 = (TextView) view.findViewById(R.id.key1);
		holder.key2 = (TextView) view.findViewById(R.id.key2);
		holder.key3 = (TextView) view.findViewById(R.id.key3);
		holder.layout1 = view.findViewById(R.id.layout1);
		holder.layout2 = view.findViewById(R.id.layout2);
		holder.layout3 = view.findViewById(R.id.layout3);
	}

	class Holder {
		public TextView key1;
		public TextView key2;
		public TextView key3;
		public View layout1;
		public View layout2;
		public View layout3;
	}

	/**
	 * The key is passed under "SEARCH_KEY", and null means no preset query. The result screen is
	 * added on top of this fragment's container instead of replacing it.
	 */
	public void toSearchResult(String key) {
		SearchResultFragment shf = new SearchResultFragment();
		Bundle bundle = new Bundle();
		bundle.putString("SEARCH_KEY", key);
		shf.setArguments(bundle);
		getFragmentManager().beginTransaction().add(getId(), shf).commit();
	}

	private void showView(View view) {
		// The fade-in runs only when the view is not already visible, so repeated calls do not
		// restart it.
		if (view.getVisibility() != View.VISIBLE) {
			Animation show = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(show);
		}
	}

	private void hideView(final View view) {
		if (view.getVisibility() != View.GONE) {
			Animation hide = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
			hide.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is set to GONE only when the fade ends, so it stays on screen while
					// the fade-out runs.
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(hide);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);

		// This hint can arrive before the view exists. In that case nothing happens here, and
		// createView builds the history later.
		if (isVisibleToUser && root != null && getActivity() != null) { // 显示一个界面

			if (history == null) {
				history = new SearchHistory();
			} else {
				history.getHistories();
			}
		}
		System.out.println("------------setUserVisibleHint-------------");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads the history when the fragment is shown again after being hidden, so entries
		// added in the meantime appear.
		if (!hidden && history != null) {
			history.getHistories();
		}
		System.out.println("------------onHiddenChanged-------------");
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onDestroyView() {
		// Drops pending messages and clears the static reference, so posts made after this point
		// reach no handler tied to this view.
		if (updateHistory != null) {
			updateHistory.removeCallbacksAndMessages(null);
			updateHistory = null;
		}
		super.onDestroyView();
	}
	
}
