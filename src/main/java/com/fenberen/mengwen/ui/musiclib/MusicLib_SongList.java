/*
 * A LinearLayout that shows a paged list of song lists fetched from the server and opens a list's
 * tracks when a row is tapped. The constructor builds the views and the adapter and shows the
 * loading state. Loading starts only when the callback from getCallBackFresh is called: its first
 * call shows the stored first page through preLoad, then requests page 1 through getPlaylist.
 * getPlaylist replaces sfList or appends to it, updates pull-to-load and stores the first-page
 * body. The three setStatus methods switch between the loading, failure and list views.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.view.CircleImageView;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.ui.HomeMainAcitivity;
import com.fenberen.mengwen.ui.MusicLibraryMain;
import com.fenberen.mengwen.ui.PlayListActivity;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.PlayUtil;
import com.fenberen.mengwen.util.SharedPreferencesUtil;
import com.fenberen.mengwen.view.GifView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLib_SongList extends LinearLayout implements QLXListView.IXListViewListener,View.OnClickListener{

	/**
	 * Number of the last page whose response was parsed; onLoadMore asks for page + 1.
	 */
	private int page = 1; 
	private int pageSize=10;
	/**
	 * Set once the first load has started, so later freshView calls do not reload.
	 */
	private boolean isHasLoad=false;
	public static boolean iscanDo=true;
	private String tabIndex;
	/**
	 * Passed to PlayListActivity and to the song-list detail request, not to the page request.
	 */
	private String cacheKey=Constants.SONGLIST_BILLBORD_ID;
	
	private QLXListView mListView;
	private SongFormAdapter sfAdapter;
	private Activity mContext;
	/**
	 * The same list object is handed to the adapter and to PlayListActivity, so pages appended
	 * here also change the list they hold.
	 */
	public List<SongForm> sfList;
	
	private Button reloading_btn;
	private View loading_default_ll,loading_faile_ll;
	private GifView loadingdefault;

	public MusicLib_SongList(Activity context) {
		super(context);
		this.mContext=context;
		LayoutInflater.from(context).inflate(R.layout.musiclib_ranking_old, this);
		loading_faile_ll = findViewById(R.id.loading_faile_ll);
		loading_default_ll =  findViewById(R.id.loading_default_ll);
		loadingdefault = (GifView)findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		reloading_btn=(Button) findViewById(R.id.reloading_btn);
		reloading_btn.setOnClickListener(this);
		
		mListView = (QLXListView) findViewById(R.id.listview_ranking);
		// Load-more starts off; getPlaylist turns it on only when a full page arrives.
		mListView.setPullLoadEnable(false, true);
		mListView.setXListViewListener(this);
		mListView.setDividerHeight(0);
		sfAdapter = new SongFormAdapter(context);
		mListView.setAdapter(sfAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// List positions are one ahead of sfList indexes, so position 1 opens sfList
					// index 0 and position 0 does nothing.
					if(position!=0&&sfList!=null&&sfList.size()>0){
						BaseFragment f = new PlayListActivity();
		                Bundle args = new Bundle();      
		                args.putInt("position",(position-1));
		                args.putString("cacheKey",cacheKey);
		                args.putString("fromAct", "MusicLib_SongList");
		                ((PlayListActivity)f).sfList=sfList;
		                f.setArguments(args);
		                ((HomeMainAcitivity)mContext).addFragmentButtomToTop(f);
		                
		                Constants.um_column_name="歌单";
						// The event label is the index, an underscore and the list name, e.g. "0_"
						// followed by the name for the first row.
						String tttListViewSongName = String.valueOf(position-1).concat("_").concat(sfList.get(position-1).songlistname);
						MobclickAgent.onEvent(mContext,"page_list_re", tttListViewSongName);
						Log.i("MobclickAgent.onEvent", "page_list_re onClick=" + tttListViewSongName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		mCallBackFresh = new MusicLibraryMain.CallBackFresh() {
			@Override
			public void freshView() {
				// The Handler posts to the thread that calls freshView; the 200 ms delay lets that
				// call return before loading starts.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						if(!isHasLoad){
							// Cached rows are shown first, then the network request for page 1
							// replaces them when it succeeds.
							preLoad();
							getPlaylist(1);
							isHasLoad=true;
						}
					}
				},200L);
				
			}
		};
		setStatusLoading();
	}
	private MusicLibraryMain.CallBackFresh mCallBackFresh;

	public MusicLibraryMain.CallBackFresh getCallBackFresh() {
		return mCallBackFresh;
	}
	/**
	 * Requests page mpage of pageSize rows. Every path in the listener ends in onLoad so the
	 * refresh and load-more indicators stop whether the call fails, throws or succeeds.
	 */
	private void getPlaylist(final int mpage){
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("cacheKey",Constants.SONGLIST_BILLBORD_ID);
		requestParams.put("portal", Constants.PORTAL);
		requestParams.put("pageNo", mpage+"");
		requestParams.put("pageSize", pageSize+"");
		ImusicApplication.getInstance().getController().QueryBillBord(requestParams, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int statusCode, String respondString) {
				// A failed first page shows the failure view; otherwise the loading view is replaced
				// by the list before the body is checked.
				if(statusCode != 200){
					// A failure on a later page leaves the rows already shown and only stops the
					// indicators.
					if (mpage == 1)
						setStatusLoadFaile();
					onLoad();
				}else{
					setStatusLoadSuccess();
					try {
					if (JsonParser.isSuccessResult(respondString)) {
						JSONObject jsonObject = new JSONObject(respondString);
						JSONArray array = jsonObject.getJSONArray("listItems");
						// optInt gives 0 when billboardItemTotal is absent, so then only a short
						// page ends paging.
						int flag = jsonObject.optInt("billboardItemTotal");
						List<SongForm> list = JsonParser.parseBillBordRadioInfoList(array, 1);
						// The page number advances only after a successful body, so a failed
						// load-more retries the same page next time.
						page = mpage;
						// Reads as (list not empty) or (not page 1). An empty first page hides the
						// list, while a later page is always merged, even when it is empty.
						if (null != list && list.size() != 0 || mpage != 1) {
							mListView.setVisibility(View.VISIBLE);
							if(mpage == 1){
								// Page 1 replaces the whole list, which discards appended pages on
								// pull-to-refresh.
								sfList = list;
							}else{
								sfList.addAll(list);
							}
							sfAdapter.setData(sfList);
							sfAdapter.notifyDataSetChanged();
							// No further pages when this page is shorter than pageSize or the rows
							// loaded so far equal billboardItemTotal. With pageSize 10, a page of 7
							// ends paging, and so does a second page of 10 when the total is 20.
							if (null != list && (list.size() < pageSize|| sfList.size() == flag)) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						} else {
							mListView.setVisibility(View.GONE);
						}
						onLoad();
						// Only a successful first-page body is stored. preLoad parses it on the next
						// first display so rows appear before the network reply.
						if (mpage == 1)
							SharedPreferencesUtil.saveString(Constants.LIB_CLASSIFY_FLAG, respondString);//保存这次歌单数据，用于下次再进时立即加载
					} else {
						onLoad();
						// The generic failure text is shown as the toast message.
						AppUtils.showToast(mContext, getResources().getString(R.string.loading_fail_tips));
					}
					} catch (JSONException e) {
						e.printStackTrace();
						onLoad();
					}
				}
			}
				
			@Override
			public void onException(int what, Exception e) {
				if (mpage == 1)
					setStatusLoadFaile();
				onLoad();
			}
		});
	}
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	class Holder {
		TextView content_desc, listen_count, fav_count, content_title,userName;
		ImageView image;
		View layout;
		ImageView playImage;
		CircleImageView userImg;
	}
	/**
	 * Keeps its own reference to the row list, given through setData; getCount is 0 until setData
	 * is called.
	 */
	class SongFormAdapter extends BaseAdapter {
		protected static final String EXTRA_USERID = "USERID";
		LayoutInflater inflate;
		List<SongForm> sfList;
		Activity context;
		private QLAsyncImage asyncImage;
		public SongFormAdapter(Activity ctx) {
			context = ctx;
			inflate=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			asyncImage = new QLAsyncImage(context);
		}

		public void setData(List<SongForm> diyList) {
			sfList = diyList;
		}

		@Override
		public int getCount() {
			return sfList == null ? 0 : sfList.size();
		}

		@Override
		public Object getItem(int position) {
			return sfList == null ? null : sfList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position indexes the adapter's list directly.
			SongForm sf = sfList.get(position);
			Holder holder;
			if (convertView == null) {
				// Inflated without a parent, so the row's root layout parameters from XML are not
				// applied against the list.
				convertView = inflate.inflate(R.layout.musiclib_ranking_item_old, null);
				holder = new Holder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				// A recycled row already carries the Holder stored by setTag.
				holder = (Holder) convertView.getTag();
			}
			holder.listen_count.setText(sf.listen_count + "");
			holder.content_desc.setText(sf.songlistdes);
			holder.content_title.setText(sf.songlistname);
			// The holder is captured in a local so the image callback can reach it.
			Holder imageHolder = holder;
			asyncImage.loadImage(sf.pic_url, holder.image, new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
							// A failed image load shows the default album icon instead of leaving
							// the previous row's picture.
							if (null != imageBitmap)
								imageHolder.image.setImageBitmap(imageBitmap);
							else
								imageHolder.image.setImageResource(R.drawable.default_album_ic);
						}
					});
			return convertView;
		}
	}
	/**
	 * Looks up the title, description, image and listen-count views of a freshly inflated row.
	 */
	void getHolder(View v, Holder holder) {
		holder.content_desc = (TextView) v.findViewById(R.id.content_desc);
		holder.content_title = (TextView) v.findViewById(R.id.content_title);
		holder.image = (ImageView) v.findViewById(R.id.image);
		holder.listen_count = (TextView) v.findViewById(R.id.txtlistencount);
	}
	@Override
	public void onRefresh() {
		// Resets paging so the response replaces the list instead of appending.
		page = 1;
		getPlaylist(page);
	}
	@Override
	public void onLoadMore() {
		// The next page is requested; the page number advances only when its response arrives.
		getPlaylist(page + 1);
	}
	/**
	 * Stops both indicators because the same completion path serves refresh and load-more.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false leaves key handling to other views.
		return false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reloading_btn:
			// Reloads from the first page.
			getPlaylist(1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 上次退出时保存的最近一次的数据
	 */
	private void preLoad(){
		// An empty string means no first page has been stored.
		String result = SharedPreferencesUtil.getString(Constants.LIB_CLASSIFY_FLAG, "");
		boolean hasSave = result.equals("") ? false : true;
		if(hasSave){// 存在
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray array = jsonObject.getJSONArray("listItems");
				List<SongForm> list = JsonParser.parseBillBordRadioInfoList(array, 1);
				// Mirrors the page-merge logic of getPlaylist; since preLoad runs while page is
				// still 1, the stored rows replace sfList.
				if (null != list && list.size() != 0 || page != 1) {
					mListView.setVisibility(View.VISIBLE);
					if(page == 1){
						sfList = list;
					}else{
						sfList.addAll(list);
					}
					sfAdapter.setData(sfList);
					sfAdapter.notifyDataSetChanged();
					// Unlike getPlaylist this does not compare against billboardItemTotal, so a
					// stored full page of 10 enables load-more.
					if (list.size() < pageSize) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
				} else {
					mListView.setVisibility(View.GONE);
				}
				// The loading view is not hidden here; it stays until the network reply calls
				// setStatusLoadSuccess or setStatusLoadFaile.
				onLoad();
			} catch (JSONException e) {
				// A stored body that fails to parse is ignored and the network request still runs.
				e.printStackTrace();
			}
		}
	}
	
	/**
     * 显示加载中...
     */
    private void setStatusLoading(){
    	// Each status method shows one of the loading view, the failure view and the list, and
    	// hides the other two.
    	loading_default_ll.setVisibility(View.VISIBLE);
    	loading_faile_ll.setVisibility(View.GONE);
    	mListView.setVisibility(View.GONE);
    }
    
    /**
     * 加载失败
     */
    private void setStatusLoadFaile(){
    	loading_default_ll.setVisibility(View.GONE);
    	loading_faile_ll.setVisibility(View.VISIBLE);
    	mListView.setVisibility(View.GONE);
    }
    
    /**
     * 加载成功
     */
    private void setStatusLoadSuccess(){
    	loading_default_ll.setVisibility(View.GONE);
    	loading_faile_ll.setVisibility(View.GONE);
    	mListView.setVisibility(View.VISIBLE);
    }
    /**
	 * 播放该歌单第一首歌
	 */
	private void playAlbum(int postion) {
		// Index out of range does nothing. Otherwise it fetches up to 200 tracks of the chosen
		// song list, plays them from track 0 and separately reports the list as listened.
		if (sfList != null && sfList.size() > postion) {
			//播放歌单 start
			QueryBillBordDetailsRequest qBodRequest = new QueryBillBordDetailsRequest();
			try {
				if (sfList != null && sfList.size() > postion) {
					qBodRequest.radioId = sfList.get(postion).resid + "";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			qBodRequest.cacheKey = cacheKey + "";
			qBodRequest.portal = Constants.PORTAL;
			qBodRequest.pageIndex = "1";
			// Only the first page of up to 200 tracks is requested, so longer lists play only
			// those.
			qBodRequest.pageSize = "200";
			ImusicApplication.getInstance().getController()
					.QueryBillBordDetails(qBodRequest,
							new OnHttpPostListener() {
								@Override
								public void onHttpRespondContent(int what,
										int statusCode, String respondString) {
									if (statusCode == 200) {
										// Only a reply tagged 294 is handled; other tags are
										// ignored without a message.
										switch (what) {
										case 294:
											QueryBillBordDetailsResponse response = new QueryBillBordDetailsResponse();
											int errorCode = JsonParser
													.parse(respondString,
															response);
											// Playback needs both a zero parse result and response
											// code "0000"; other codes end silently, and only a
											// missing playList shows the failure toast.
											if (0 == errorCode) {
												if (response != null
														&& response.code
																.equals("0000")) {
													if (null != response
															&& response.playList != null) {
														//直接播放列表
														PlayUtil.playAllMusic(
																mContext, 0,
																response.playList);
													} else {
														AppUtils.showToast(mContext, "播放失败");
													}
												}
											}
											break;
										}
									} else {
										AppUtils.showToast(mContext,"播放失败，请检查网络！");
									}
								}

								@Override
								public void onException(int what, Exception e) {
									AppUtils.showToast(mContext,"播放失败，请检查网络！");
								}
							});
			// 播放歌单 end
			try {
				// 记录听过的歌曲
				if (sfList != null && sfList.size() > postion) {
					// The listen report is sent right after the detail request, without waiting
					// for it, and its reply and errors are ignored.
					ImusicApplication.getInstance().getController()
							.listen(sfList.get(postion).resid + "",
									new OnHttpPostListener() {
										@Override
										public void onException(int what,  Exception e) {
										}

										@Override
										public void onHttpRespondContent(
												int what, int statusCode,
												String respondString) {
										}
									});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
