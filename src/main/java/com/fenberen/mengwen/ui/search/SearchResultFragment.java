/*
 * Shows search results for a keyword: a short list of songs and a short list of singers, plus a
 * live list of suggested hot words while the user types. A search starts from the fragment
 * argument, the keyboard's search key or a tapped suggestion, and each of these paths calls
 * getSearch and getSearchSong, records the keyword in SearchHistoryManager and pings
 * SearchFragment.updateHistory. JSON responses are parsed into songList and singerList, then
 * songView and singerView inflate one row per item into fixed LinearLayouts. Toasts and hot-word
 * rows go through the shared handler, and searchSeq lets a song search invalidate hot-word replies
 * still in flight. The play-state listener is registered in createView and removed in onDestroy,
 * so song rows are re-highlighted only while the fragment is alive.
 */
package com.fenberen.mengwen.ui.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.utils.QLAsyncImage.ImageCallback;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.service.MusicPlayManager.PlayModelChangeListener;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.CircleImageView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.manager.SearchHistoryManager;
import com.fenberen.mengwen.model.SearchSong;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.PlayListActivity;
import com.fenberen.mengwen.util.BitmapUtil;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.PlayListMenuUtil;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索的结果显示页面
 * 1).显示歌曲列表 
 * 2).显示歌手列表 
 */
public class SearchResultFragment extends BaseFragment implements OnClickListener {
	private static final int PAGE_SIZE = 6;
	/**
	 * Sent as the type parameter of both the song search and the hot-word lookup.
	 */
	private final String SEARCH_ALL_TYPE = "1";
	public static final String SEARCH_KEY_EXTRAL = "SEARCH_KEY";	// 用于传递key值
	private TextView mSong;						// 歌曲标题
	private TextView mSinger;					// 歌手标题
	private ImageView mClear;					// 清除搜索关键词

	private LinearLayout wordListview;
	private AutoCompleteTextView searchInput;

	private View singer1;
	private View singer2;
	private View singer3;
	private LinearLayout songLayout;
	private LinearLayout singerLayout;
	private LayoutInflater inflater;

	private View root;

	private List<SearchSong> singerList;
	private List<PlayModel> songList;
	private WordAdapter wordAdapter;
	private List<String> hotWordList;
	private List<Object> keys;
	private SearchKeyPaginator keyPage;
	private Animation refreshIconAnim;
	private View refreshKeys;
	private GridView hotWords;

	GifView loadingdefault;
	String dialogProcess = null;
	private View loading_default_ll;
	/**
	 * Set just before this code writes into searchInput itself, so the afterTextChanged that
	 * follows skips the hot-word lookup; afterTextChanged clears it again on that first non-empty
	 * change.
	 */
	private boolean isItemClick=false;
	/**
	 * Counts song searches; searchHotwords captures the value when it sends a request and drops
	 * the reply if a later getSearch has bumped it, so old suggestions cannot cover fresh results.
	 */
	private int searchSeq=0;

	@Override
	public boolean isShowTitleBar() {
		return false;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {
		titlebar.setTitle("搜索");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflater is kept because songView and singerView inflate their rows long after
		// createView returns.
		root = inflater.inflate(R.layout.search_result_main, container, false);
		this.inflater = inflater;
		
		loading_default_ll = root.findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView)root.findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		loading_default_ll.setVisibility(View.GONE);
		mSong = (TextView) root.findViewById(R.id.song);
		mSinger = (TextView) root.findViewById(R.id.singer);

		mClear = (ImageView) root.findViewById(R.id.search_clear);
		mClear.setOnClickListener(this);
		root.findViewById(R.id.search_input_txt).setVisibility(View.GONE);
		root.findViewById(R.id.back).setOnClickListener(this);
		searchInput = (AutoCompleteTextView) root.findViewById(R.id.search_input_et);
		searchInput.setVisibility(View.VISIBLE);
		wordListview = (LinearLayout) root.findViewById(R.id.key_listview);
		hotWordList = new ArrayList<String>();

		// Registered here and removed in onDestroy, so play-state changes redraw the song rows for
		// the whole life of the fragment.
		MusicPlayManager.getInstance(getActivity()).addPlayModelChangeListener(
				playModelChangeListener);
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action triggers a search, and input that is blank after
				// trimming is ignored.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					if(!searchInput.getText().toString().trim().equals("")){
						InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
						getSearch(SEARCH_ALL_TYPE, searchInput.getText().toString());	// 歌曲搜索
						SearchHistoryManager.getInstance(getActivity()).addSearchHistory(1, searchInput.getText().toString());
						getSearchSong(searchInput.getText().toString());			// 歌手搜索
						if(SearchFragment.updateHistory!=null){
							SearchFragment.updateHistory.sendEmptyMessage(0);
						}
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs after the search starts.
				return false;
			}
		});
		
		// The InputMethodManager is fetched once, when this listener object is created during
		// createView, and then reused on every focus change.
		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			//获取输入法管理类的实例  
			InputMethodManager imm = (InputMethodManager) getActivity()
			.getSystemService(Context.INPUT_METHOD_SERVICE);  
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 显示输入法  
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
				}  else {  
					// 隐藏输入法  
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
				} 
				
			}
		});
		
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing "ab" shows the clear icon and asks for suggestions; deleting back to ""
				// or only spaces hides the icon and leaves the suggestion list as it is.
				if (s.toString().trim().length() > 0) {
					mClear.setVisibility(View.VISIBLE);
					if(!isItemClick){
						searchHotwords(s.toString());
						wordListview.setVisibility(View.VISIBLE);
					}
					isItemClick=false;
				} else {
					
					mClear.setVisibility(View.GONE);
				}
			}
		});
		

		// getArguments() must not be null here. With a key, isItemClick is raised before setText
		// so filling the box does not also fetch suggestions; without one, the box takes focus and
		// the keyboard is forced open.
		String key = getArguments().getString(SEARCH_KEY_EXTRAL); 		// 读取搜索关键字
		if (key != null) {
			isItemClick=true;
			searchInput.setText(key);
			searchInput.setSelection(key.length());
			getSearch(SEARCH_ALL_TYPE, key);								// 进行歌曲搜索
			getSearchSong(key);												// 歌手搜索
			SearchHistoryManager.getInstance(getActivity()).addSearchHistory(1, key);
			if(SearchFragment.updateHistory!=null){
				SearchFragment.updateHistory.sendEmptyMessage(0);
			}
		}else{
			searchInput.setFocusable(true); 
			searchInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); 
		}

		songLayout = (LinearLayout) root.findViewById(R.id.song_list);
		singerLayout = (LinearLayout) root.findViewById(R.id.singer_list);

		return root;
	}

	
	/**
	 * 当onpause时隐藏输入法
	 */
	@Override
	public void onPause() {
		// Hides the keyboard before the fragment pauses, so it does not stay on screen over the
		// next page.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		super.onPause();
	}
	
	/**
	 * 隐藏加载视图
	 */
	private void setStatusLoadFaile() {

		// Only hides the loading indicator; any toast is sent separately through the handler.
		loading_default_ll.setVisibility(View.GONE);

	}

	/**
	 * 设置搜索关键字视图
	 */
	private void setShowWordView() {
		// Shows the suggestion rows and hides both section titles, so the word list stands alone
		// while the user is typing.
		wordListview.setVisibility(View.VISIBLE);
		mSong.setVisibility(View.GONE);
		mSinger.setVisibility(View.GONE);
	}

	/**
	 * 获取搜索列表
	 * 
	 * @param type
	 * @param keyword
	 */
	private void getSearch(String type, String keyword) {
		// Bumping the counter before the request discards any hot-word reply still pending from
		// earlier typing.
		searchSeq++;
		wordListview.setVisibility(View.GONE);
		loading_default_ll.setVisibility(View.VISIBLE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		// The keyword is URL-encoded twice: "a b" becomes "a+b" and then "a%2Bb".
		params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword)));
		params.put("type", type);
		params.put("pageIndex", "1");
		// At most five songs are asked for, and the parser below also caps the rows at five.
		params.put("pageSize", "5");
		params.put("isProductId", "1");
		params.put("channel", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.Search(params, new OnHttpPostListener() {

					@Override
					public void onException(int what, Exception e) {
						// The failure toast goes through the handler, and the loading view is
						// hidden so the spinner does not keep running.
						handler.obtainMessage(0, "数据加载失败").sendToTarget();
						setStatusLoadFaile();
					}
					@Override
					public void onHttpRespondContent(int what, int code,
							String content) {
						// The loading view is hidden first, whatever the response contains.
						setStatusLoadFaile();
						try {
							if (JsonParser.isSuccessResult(content)) {
								JSONObject obj = new JSONObject(content);
								// If the response has no song list, songList and the rows already
								// on screen are left unchanged.
								if (!obj.isNull("qryMusicItemList")) {
									JSONArray ansList = new JSONObject(content)
											.getJSONArray("qryMusicItemList");
									songList = new ArrayList<PlayModel>();
									if (ansList != null) {
							
										wordListview.setVisibility(View.GONE);
										int count = 0;
										// With 8 items returned, count is 5; with 3 items, count
										// is 3.
										if (ansList.length() > 5)
											count = 5;
										else
											count = ansList.length();
										
										for (int i = 0; i < count; i++) {
											JSONObject json = new JSONObject(
													ansList.get(i).toString());
											SearchSong ss = new SearchSong();
											if (!json.isNull("singer")) {
												ss.setSinger(Html.fromHtml(json.getString("singer")).toString());
											}
											// title is read with getString, so a missing title
											// throws JSONException; the catch below then drops the
											// whole response and songView is never called.
											ss.setTitle(Html.fromHtml(json.getString("title")).toString());
											if (!json.isNull("cmsBizMusicList")) {
												JSONArray ansList1 = json.getJSONArray("cmsBizMusicList");

												if (ansList1 != null && ansList1.length() > 0) {
													JSONObject json1 = new JSONObject(ansList1.get(0).toString());
													ss.setId(json1.getString("contentId"));
													// An empty mdmcId or mdmcMusicId is replaced by
													// "-1".
													ss.setMdmcId((json1.getString("mdmcId") != null && !"".equals(json1.getString("mdmcId"))) ? json1.getString("mdmcId") : "-1");
													ss.setMdmcMusicId((json1.getString("mdmcMusicId") != null && !"".equals(json1.getString("mdmcMusicId"))) ? json1.getString("mdmcMusicId") : "-1" );
												}
											} else {
												// 若未定义contentId，则显示播放不了
												ss.setId("-1");
												ss.setMdmcId("-1");
											}
											ss.setHasHQ(json.optString("hasHQ"));
											System.out.println("===========contentId="+ss.getId()+"====mdmcId="+ss.getMdmcId());

											PlayModel playModel = new PlayModel();
											// resID is set only when mdmcMusicId holds a real
											// value; null, "" and the literal text "null" leave
											// resID at its default.
											if(ss!=null&&ss.getMdmcMusicId()!=null&&!ss.getMdmcMusicId().equals("")&&!ss.getMdmcMusicId().equals("null")){
												playModel.resID = Long.parseLong(ss.getMdmcMusicId());
											}
											// Every search result is built as an online track of
											// type 1 with musicType 0, and none is marked as
											// playing yet.
											playModel.type = 1;
											playModel.contentId = ss.getId();
											playModel.hasHQ = ss.getHasHQ();
											playModel.musicName = ss.getTitle();
											playModel.songerName = ss.getSinger();
											playModel.musicType = 0;
											playModel.isPlaying = false;
											playModel.coloringID = ss.getMdmcId();

											songList.add(playModel);
										}
									}

									// songView runs even for an empty list, which clears the old
									// rows before the "no song information" toast is shown.
									songView(songList);
									if (songList.size() > 0)
										mSong.setVisibility(View.VISIBLE);
									else {
										handler.obtainMessage(0, "无歌曲信息").sendToTarget();
										mSong.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	

	/**
	 * 查询用户搜索的关键字与服务器返回的热词列表
	 * 
	 * @param keyword
	 *            ：用户输入的关键字
	 */
	private void searchHotwords(final String keyword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword)));
		params.put("type", SEARCH_ALL_TYPE);
		params.put("returnCount", "5");
		// Snapshot of searchSeq, compared against the live field when the reply arrives.
		final int seq = searchSeq;
		ImusicApplication.getInstance().getController()
				.searchHotWords(params, new OnHttpPostListener() {

					@Override
					public void onException(int what, Exception e) {
					}

					@Override
					public void onHttpRespondContent(int what, int code,String content) {
						// A song search started after this request makes its reply stale, so the
						// reply is ignored.
						if (seq != searchSeq) {
							return;
						}
						try {
							if (JsonParser.isSuccessResult(content)) {
								JSONObject obj = new JSONObject(content);
								if (!obj.isNull("qryHotWordsItemList")) {
									JSONArray ansList = new JSONObject(content)
											.getJSONArray("qryHotWordsItemList");
									// hotWordList is the same list object the handler reads, so it
									// is cleared and refilled in place instead of being replaced.
									hotWordList.clear();
									
									for (int i = 0; i < ansList.length(); i++) {
										JSONObject json = new JSONObject(ansList.get(i).toString());
										hotWordList.add(json.getString("hotword"));
									}
									System.out.println("hotword="+hotWordList.size());

									// Suggestions take the place of the results: the song and
									// singer rows are removed, the titles are hidden and message 1
									// rebuilds the word rows.
									songLayout.removeAllViews();
									singerLayout.removeAllViews();
									setShowWordView();
									handler.sendEmptyMessage(1);

								} else {
									// With no suggestions in the reply, the emptied list makes
									// message 1 remove every old word row.
									hotWordList.clear();
									handler.sendEmptyMessage(1);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取歌手列表
	 * 
	 * @param keyword
	 */
	private void getSearchSong(String keyword) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("keyword", URLEncoder.encode(URLEncoder.encode(keyword)));
		params.put("pageIndex", "1");
		// At most three singers are requested, and every returned item becomes a row.
		params.put("pageSize", "3");
		params.put("channel", Constants.CHANNELID);
		ImusicApplication.getInstance().getController()
				.searchSinger(params, new OnHttpPostListener() {

					@Override
					public void onException(int what, Exception e) {
						try{
							// The handler field is checked before use, and a NullPointerException
							// raised while posting the toast is caught and only printed.
							if(handler!=null){
								handler.obtainMessage(0, "数据加载失败").sendToTarget();
							}
						}catch (NullPointerException e2) {
							e2.printStackTrace();
						}
					}

					@Override
					public void onHttpRespondContent(int what, int code, String content) {
						try {
							if (JsonParser.isSuccessResult(content)) {
								JSONObject obj = new JSONObject(content);
								// As with songs, a reply without a singer list leaves singerList
								// and the singer rows as they were.
								if (!obj.isNull("qrySingerItem")) {
									JSONArray ansList = new JSONObject(content).getJSONArray("qrySingerItem");
									wordListview.setVisibility(View.GONE);
									singerList = new ArrayList<SearchSong>();

									for (int i = 0; i < ansList.length(); i++) {
										JSONObject json = new JSONObject(ansList.get(i).toString());
										SearchSong ss = new SearchSong();
										ss.setId(json.getString("id"));
										ss.setSinger(Html.fromHtml(json.getString("name")).toString());
										// id, name and singer_pic_href1 are all read with
										// getString, so a missing key drops the whole reply in the
										// catch below.
										ss.setSingerPic(json.getString("singer_pic_href1"));

										singerList.add(ss);
									}

									// The rows are rebuilt first, then the title is shown, or a
									// "no singer information" toast is posted when the list is
									// empty.
									singerView(singerList);
									if (singerList.size() > 0)
										mSinger.setVisibility(View.VISIBLE);
									else{
										handler.obtainMessage(0, "无歌手信息").sendToTarget();
										mSinger.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			// Going back removes this fragment through its own transaction, which triggers onPause
			// and onDestroy.
			getFragmentManager().beginTransaction().remove(this).commit();
			break;

		
		case R.id.search_clear:
			// Clearing the text runs afterTextChanged's empty branch, which hides the clear icon.
			searchInput.setText("");
			break;
		default:
			break;
		}
	}

	private void songView(List<PlayModel> songs) {
		// Rows are rebuilt from scratch on every call, both after a search and on each play-state
		// change.
		songLayout.removeAllViews();
		if (songs != null) {
			for (int i = 0; i < songs.size(); i++) {
				View view = inflater.inflate(R.layout.search_song_item, null);
				songLayout.addView(view);
				
				final PlayModel pm = songs.get(i);
				TextView songName = (TextView) view.findViewById(R.id.song_name);
				TextView singer = (TextView) view.findViewById(R.id.singer_name);
				ImageView more = (ImageView) view.findViewById(R.id.more);
				ImageView is_hq_img = (ImageView) view.findViewById(R.id.is_hq_img);
				GifView music_playingicon=(GifView) view.findViewById(R.id.music_playingicon);
				
				if (pm.songerName != null) {
					singer.setText(Html.fromHtml(pm.songerName));
				}
				if (pm.musicName != null) {
					songName.setText(Html.fromHtml(pm.musicName));
				}
				// The HQ badge appears only when hasHQ is exactly "1".
				if(pm!=null&&pm.hasHQ!=null&&pm.hasHQ.equals("1"))
				{
					is_hq_img.setVisibility(View.VISIBLE);
				}
				// When something is playing, the matching row is tinted red and the others get
				// gray text with the playing icon hidden; when nothing is playing, the colors from
				// the layout stay.
				if(MusicPlayManager.getInstance(getActivity()).getPlayModel()!=null){
					if(getActivity()!=null && pm.equals(MusicPlayManager.getInstance(getActivity()).getPlayModel())){
						songName.setTextColor(getActivity().getResources().getColor(R.color.ring_select_red));
						singer.setTextColor(getActivity().getResources().getColor(R.color.ring_select_red));
					}else{
						music_playingicon.setVisibility(View.INVISIBLE);
						songName.setTextColor(Color.parseColor("#333333"));
						singer.setTextColor(Color.parseColor("#6e6e6e"));
					}
				}

				// The tag holds the row index, which the click handler uses to pick the track.
				view.setTag(i);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping row 2 of 5 sets isPlaying true only on index 2 and false on the
						// other four.
						for (int j = 0; j < songList.size(); j++) {
							songList.get(j).isPlaying = j == (Integer) v.getTag();
						}
						// play receives a copy, so later rebuilding of songList does not change
						// the queue handed to MusicPlayManager.
						List<PlayModel> list = new ArrayList<PlayModel>();
						list.addAll(songList);
						
						MusicPlayManager.getInstance(getActivity()).play(list);
						// Logs an analytics event with the tapped index as its label.
						MobclickAgent.onEvent(getActivity(), "activity_search_result_song", String.valueOf(v.getTag()));
					}
				});

				more.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the per-song menu, passing both the model and its converted song
						// form.
						PlayListMenuUtil.showMenu(getActivity(), pm,
								PlayUtil.convertModelToSong(pm), PlayListMenuUtil.getOnlineListMenuData(pm));
					}
				});
			}
		}
	}

	private void singerView(final List<SearchSong> singers) {
		if (singers != null) {
			// The old rows are removed only when a list is given; a null list leaves them on
			// screen.
			singerLayout.removeAllViews();
			for (int i = 0; i < singers.size(); i++) {
				View view = inflater.inflate(R.layout.search_singer_item, null);
				singerLayout.addView(view);

				TextView singer = (TextView) view.findViewById(R.id.name);
				ImageView moreIcon = (ImageView) view.findViewById(R.id.more);
				final  ImageView image = (CircleImageView) view.findViewById(R.id.img_floder);
				// The default picture shows until the async load replaces it, and stays if the URL
				// is empty or loading fails.
				image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.singer_default));
				// 加载图片
				if (singers.get(i).getSingerPic() != null && !"".equals(singers.get(i).getSingerPic())) {
					QLAsyncImage img=new QLAsyncImage(getActivity());
					img.loadImage(singers.get(i).getSingerPic(), image,
							new ImageCallback() {
								@Override
								public void imageLoaded(Bitmap imageDrawable,
										String imageUrl) {
									// The loaded bitmap is scaled to a 48dp square, and nothing is
									// drawn once the fragment is detached and getActivity() is
									// null.
									if (imageDrawable != null && getActivity() != null) {
										image.setImageBitmap( BitmapUtil.zoomImg(imageDrawable, BitmapUtil.dip2px(getActivity(), 48), BitmapUtil.dip2px(getActivity(), 48)));
									}
								}
							});
				}

				singer.setText(Html.fromHtml(singers.get(i).getSinger()));
				view.setTag(i);
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						BaseFragment f = new PlayListActivity();
						Bundle args = new Bundle();
						// The target page reads its list from this static field, so it is replaced
						// before the fragment is shown.
						PlayListActivity.sfList = null;
						PlayListActivity.sfList = parseToSongformList(singers);
						// position tells the page which entry of sfList was tapped.
						args.putInt("position", (Integer)v.getTag());
						args.putString("cacheKey", Constants.MUSICLIB_RECOMMAND_GDID);
						f.setArguments(args);
						((HomeMainAcitivity)getActivity()).addFragmentRightToLeft(f);
					}
				});
			}
		}
	}
	
	/**
	 * Converts each singer into a SongForm carrying picture, numeric id and name, in the same
	 * order, so positions match the tapped row index.
	 */
	List<SongForm> parseToSongformList(List<SearchSong> singers) {
		List<SongForm> sfList = new ArrayList<SongForm>();

		Iterator<SearchSong> iter = singers.iterator();
		while (iter.hasNext()) {
			SearchSong singer = iter.next();
			SongForm f = new SongForm();
			f.pic_url = singer.getSingerPic();
			// Singer ids must be decimal integers; Integer.parseInt throws NumberFormatException
			// otherwise.
			f.resid = Integer.parseInt(singer.getId());
			f.songlistname = singer.getSinger();
			sfList.add(f);
		}
		return sfList;
	}

	public void toSearchResult(String key) {
	}

	private void showView(View view) {
		// Fades in only when the view is not already visible, so repeated calls do not restart the
		// animation.
		if (view.getVisibility() != View.VISIBLE) {
			Animation show = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
			view.setVisibility(View.VISIBLE);
			view.startAnimation(show);
		}
	}

	private void hideView(final View view) {
		// The view stays visible while it fades and is set GONE only when the animation ends.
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
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(hide);
		}
	}

	/**
	 * 歌曲item的view holder
	 * 
	 * @param v
	 * @param h
	 */
	void getHolder(View v, SongHolder h) {
		// Looks up the song row's name, singer and more views once, so a recycled row can reuse
		// them through its tag.
		h.song = (TextView) v.findViewById(R.id.song_name);
		h.singer = (TextView) v.findViewById(R.id.singer_name);
		h.more = (ImageView) v.findViewById(R.id.more);
	}

	/**
	 * 搜索关键字的view holder
	 * 
	 * @param v
	 * @param h
	 */
	void getHolder(View v, TextHolder h) {
		h.name = (TextView) v.findViewById(R.id.text);
	}

	/**
	 * 关键字回调handler
	 */
	private boolean doFinish=true;
	/**
	 * Message 0 shows msg.obj as a toast; message 1 rebuilds the suggestion rows from hotWordList.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppUtils.showToast(getActivity(),msg.obj.toString());
				break;
			case 1:
				// doFinish is lowered during the rebuild and raised after it, so an overlapping
				// message 1 is skipped instead of adding rows twice.
				if(doFinish){
					doFinish=false;
					if(hotWordList!=null){
						wordListview.removeAllViews();
						if(getActivity()!=null){
							for(int i=0;i<hotWordList.size();i++	){
								View view = LayoutInflater.from(getActivity()).inflate(R.layout.text_just, null);
								TextView name = (TextView) view.findViewById(R.id.text);
								name.setText(hotWordList.get(i));
								wordListview.addView(view);
								// The tag keeps the word so the click handler can read it back
								// without the TextView.
								view.setTag(hotWordList.get(i));
								view.setOnClickListener(new OnClickListener() {
								
									@Override
									public void onClick(View v) {
										// Raised before setText so afterTextChanged does not fetch
										// suggestions again for the chosen word.
										isItemClick=true;
										String title=v.getTag().toString();
										searchInput.setText(title);
										searchInput.setSelection(title.length());
										getSearch(SEARCH_ALL_TYPE, title);								// 进行歌曲搜索
										SearchHistoryManager.getInstance(getActivity()).addSearchHistory(1,title);			
										getSearchSong(title);											// 歌手搜索
										InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
										if(SearchFragment.updateHistory!=null){
											SearchFragment.updateHistory.sendEmptyMessage(0);
										}
									}
								});
							}
						}
						doFinish=true;
					}
				}
				break;
			}
		}
	};

	/**
	 * Holds the child views of one song row for adapter recycling.
	 */
	class SongHolder {
		public TextView song;
		public TextView singer;
		public ImageView more;
	}

	/**
	 * Holds the single TextView of a suggestion row.
	 */
	class TextHolder {
		public TextView name;
	}

	/**
	 * 搜索key的Adapeter
	 * 
	 */
	private class WordAdapter extends BaseAdapter {
		/**
		 * Adapter for suggestion strings; it reuses rows through a TextHolder stored in each
		 * view's tag.
		 */
		LayoutInflater inflate;
		TextHolder holder;
		List<String> stringList;

		public WordAdapter(LayoutInflater inflate) {
			this.inflate = inflate;
		}

		public void setData(List<String> stringList) {
			this.stringList = stringList;
			// Calling notifyDataSetChanged after swapping the list makes an attached AdapterView
			// redraw.
			notifyDataSetChanged();
		}

		public int getCount() {
			return stringList == null ? 0 : stringList.size();
		}

		public Object getItem(int position) {
			return stringList == null ? null : stringList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated and its holder tagged only when nothing can be recycled;
			// otherwise the stored holder is reused.
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.text_just, null);
				holder = new TextHolder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (TextHolder) convertView.getTag();
			}
			String ss = stringList.get(position);
			holder.name.setText(ss);
			return convertView;
		}
	}

	/**
	 * 播放状态改变
	 */
	private PlayModelChangeListener playModelChangeListener = new PlayModelChangeListener() {

		@Override
		public void playModelChange(PlayModel pm) {
			// Play-state callbacks can arrive before createView has assigned songLayout, so they
			// are ignored until then.
			if (songLayout == null) {
				return;
			}
			// Song rows are redrawn only while their layout is visible.
			if (songLayout.getVisibility() == View.VISIBLE) {
				songView(songList);
			}
		}
	};
	/**
	 * 歌曲adapter
	 * 
	 */
	private class SongAdapter extends BaseAdapter {
		LayoutInflater inflate;
		List<SearchSong> songList;

		public SongAdapter(LayoutInflater inflate) {
			this.inflate = inflate;
		}

		/**
		 * Unlike WordAdapter, setData here does not call notifyDataSetChanged, so the caller must
		 * trigger a redraw.
		 */
		public void setData(List<SearchSong> songList) {
			this.songList = songList;
		}

		public int getCount() {
			return songList == null ? 0 : songList.size();
		}

		public Object getItem(int position) {
			return songList == null ? null : songList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Same recycling scheme as WordAdapter, using a SongHolder that fills the singer and title
		 * fields.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			SongHolder holder;
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.search_song_item, null);
				holder = new SongHolder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (SongHolder) convertView.getTag();
			}
			SearchSong ss = songList.get(position);
			holder.singer.setText(ss.getSinger());
			holder.song.setText(ss.getTitle());
			return convertView;
		}
	}

	/**
	 * 移除播放状态监听
	 */
	@Override
	public void onDestroy() {
		// Removing the listener here stops MusicPlayManager from holding this fragment and
		// redrawing its rows after it is destroyed.
		MusicPlayManager.getInstance(getActivity()).removePlayModelChangeListener(playModelChangeListener);
		super.onDestroy();
	}
}
