/*
 * Shows the songs of one topic as a two-column grid inside a list, fetched from the server when
 * the fragment's view is built. createView reads the tittle and cacheKey arguments, wires the
 * views, switches to the loading state and, 300 ms later, calls getMusicClassify with this
 * fragment as the HTTP listener. Replies arrive in onHttpRespondContent or onException; a good
 * parse hands the list to ClassifyMusicAdapter, which packs two entries per row. The three
 * setStatus methods keep the loading panel, the failure panel and the list from showing together,
 * and tapping a cell opens the play list at that entry's index.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.utils.QLAsyncImage;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.TopicControlList;
import com.fenberen.mengwen.model.TopicModel;
import com.fenberen.mengwen.util.CommonData;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.view.GifView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own HTTP listener and reload-button handler, so request results and retries both
 * land in methods of this class.
 */
public class MusicClassifyFragment extends BaseFragment implements QLXListView.IXListViewListener, View.OnClickListener, OnHttpPostListener {
	/**
	 * Set to the hosting activity in createView; used for inflating rows, toasts and the play-list
	 * call.
	 */
	private Context context;
	private ListView mListView;
	private ClassifyMusicAdapter mClassifyMusicAdapter;
	private View loading_default_ll;
	private View loading_faile_ll;
	private GifView loadingdefault;
	private View reloading_btn;
	private Handler handler;
	private String tittle;
	/**
	 * Topic id from the arguments; it is sent as topicId and passed on when a cell is tapped, and
	 * when it is null no request is made.
	 */
	private String cacheKey;
	/**
	 * Page counter moved by onRefresh and onLoadMore; reset to 1 on refresh.
	 */
	private int page = 1;
	private int pageSize = 10;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.song_form_listview, container,false);
		// getArguments() must be non-null here or this throws NullPointerException; a missing key
		// just yields null.
		tittle = getArguments().getString("tittle");
		cacheKey = getArguments().getString("cacheKey");
		
		if (tittle != null)
			getTitleBar().setTitle(tittle);
		
		mListView = (ListView) view.findViewById(R.id.listview);
		loading_default_ll = view.findViewById(R.id.loading_default_ll);
		mClassifyMusicAdapter = new ClassifyMusicAdapter(getActivity());
		mListView.setAdapter(mClassifyMusicAdapter);
		loadingdefault = (GifView) view.findViewById(R.id.default_loading_gif);
		loadingdefault.setMovieResource(R.drawable.loading);
		loading_faile_ll = view.findViewById(R.id.loading_faile_ll);
		reloading_btn = view.findViewById(R.id.reloading_btn);
		// Loading state is shown before the first request so the list stays hidden until data
		// arrives.
		setStatusLoading();
		handler = new Handler();
		// The reload listener and first request are deferred 300 ms through a Handler on this
		// thread's looper; until then a tap on reload does nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reloading_btn.setOnClickListener(MusicClassifyFragment.this);
				if (cacheKey != null) {
					getMusicClassify(1);
				}
			}

		}, 300);
		return view;
	}
	
	 /**
     * 功能说明:获取分类歌曲
     */
	private void getMusicClassify(int pageNo) {
		// Every call, including retries from the reload button, first puts the screen back into
		// the loading state; the reply then switches it to success or failure.
		setStatusLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("cacheKey", Constants.MUSICLIB_RECOMMAND_CALSSIFY_CACHEKEY);
		// The fragment's cacheKey argument travels as topicId, while the request's own cacheKey
		// parameter is a fixed constant.
		params.put("topicId", cacheKey);
		params.put("pageNo", "1");			//页码（1） 
		params.put("pageSize", "30"); 		// 页大小（30）
		params.put("isMusicList", "1");
		ImusicApplication.getInstance().getController().queryTopicList(params, this);
	}

	/**
	 * Views of one row: slot 1 shows the even-index entry and slot 2 the odd-index entry after it.
	 */
	class Holder {
		ImageView mv_image1;
		TextView mv_title1;
		View mv_layout1;

		ImageView mv_image2;
		TextView mv_title2;
		View mv_layout2;
	}

	/**
	 * Runs once per inflated row so getView can reuse the lookups through the view tag.
	 */
	void getHolder(View convertView, Holder holder) {
		holder.mv_image1 = (ImageView) convertView.findViewById(R.id.mv_image1);
		holder.mv_title1 = (TextView) convertView.findViewById(R.id.mv_title1);
		
		holder.mv_image2 = (ImageView) convertView.findViewById(R.id.mv_image2);
		holder.mv_title2 = (TextView) convertView.findViewById(R.id.mv_title2);
		holder.mv_layout1 = convertView.findViewById(R.id.mv_layout1);
		holder.mv_layout2 = convertView.findViewById(R.id.mv_layout2);
	}
	
	/** 适配器 **/
	class ClassifyMusicAdapter extends BaseAdapter {
		LayoutInflater inflate;
		/**
		 * Holds the reference passed to setData; the adapter keeps no copy of its own.
		 */
		List<TopicControlList> mTopicControlList;
		QLAsyncImage mQLAsyncImage; 
		public ClassifyMusicAdapter(Activity context) {
			mQLAsyncImage= new QLAsyncImage(context);
		}

		/**
		 * Swaps the list without redrawing; setListView calls notifyDataSetChanged right after.
		 */
		public void setData(List<TopicControlList> list) {
			mTopicControlList= list;
		}

		@Override
		public int getCount() {
			// Row count is the entry count halved and rounded up: 6 entries give 3 rows, 7 give 3
			// + 1 = 4, a null list gives 0.
			return mTopicControlList == null ? 0: mTopicControlList.size() % 2 == 0 ? mTopicControlList.size() / 2 : mTopicControlList.size() / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return mTopicControlList == null ? null : mTopicControlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				// A row is inflated only when no recycled view is offered; otherwise the holder
				// stored in its tag is reused.
				convertView = LayoutInflater.from(context).inflate(R.layout.classifymusicitem_ll, null);
				holder = new Holder();
				getHolder(convertView, holder);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Row position maps to entries 2·position and 2·position + 1, so row 2 of a 5-entry
			// list shows entry 4 alone.
			final TopicControlList info1 = mTopicControlList.get(position * 2);
			// The placeholder goes on first because a recycled row may still show the previous
			// entry's image; the async callback replaces it only when a bitmap arrives.
			holder.mv_image1.setBackgroundResource(R.drawable.default_album_ic);
			if(info1.getImgUrl() != null && !info1.getImgUrl().equals("")) {
				final Holder viewHolder= holder;
				mQLAsyncImage.loadImage(info1.getImgUrl(), holder.mv_image1, new QLAsyncImage.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						if(bitmap != null) {
							viewHolder.mv_image1.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					}
				});
			}
			
			holder.mv_title1.setText(info1.getControlName());
			holder.mv_layout1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click passes the flat list index, not the row index, together with the
					// whole list.
					CommonData.RunToPlayListForClassify(context,cacheKey, 
							position * 2, mTopicControlList);
				}
			});
			
			// The second slot is filled only when the odd index is in range; with 5 entries, row 2
			// tests 5 < 5 and hides it.
			if (position * 2 + 1 < mTopicControlList.size()) {
				holder.mv_layout2.setVisibility(View.VISIBLE);
				final TopicControlList info2 = mTopicControlList.get(position * 2 + 1);
				holder.mv_image2.setBackgroundResource(R.drawable.default_album_ic);
				if(info2.getImgUrl() != null && !info2.getImgUrl().equals("")) {
					final Holder viewHolder= holder;
					mQLAsyncImage.loadImage(info2.getImgUrl(), holder.mv_image2, new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if(bitmap != null) {
								viewHolder.mv_image2.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						}
					});
				}
				
				holder.mv_title2.setText(info2.getControlName());
				holder.mv_layout2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonData.RunToPlayListForClassify(context,cacheKey, 
								position * 2 + 1, mTopicControlList);
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the hidden half's space in the row layout.
				holder.mv_layout2.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Restarts from the first page.
		page = 1;
		getMusicClassify(page);
	}

	@Override
	public void onLoadMore() {
		// 上拉加载
		page++;
		getMusicClassify(page);
	}

	@Override
	public void onHttpRespondContent(int what, int status, String value) {
		// Any non-200 status ends in the failure state before the request tag is looked at.
		if(status != 200) {
			setStatusLoadFaile();
			return;
		}
		
		switch (what) {
		// Only replies tagged 309 are parsed; other tags leave the screen as it is.
		case 309:
			TopicModel rsp = new TopicModel();
			int ret = JsonParser.parse(value, rsp);
			// Success needs both a zero parser return and a response code of 0000; if either check
			// fails the failure panel is shown.
			if (ret != 0 || !rsp.code.equals("0000")) {
				// 失败
				setStatusLoadFaile();
				Toast.makeText(context, "", Toast.LENGTH_LONG).show();
				return;
			}
			
			setListView(rsp.getControlList());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the list first, then swaps in the new data and redraws the rows.
	 */
	private void setListView(List<TopicControlList> topicControlList) {
		setStatusLoadSuccess();
		mClassifyMusicAdapter.setData(topicControlList);
		mClassifyMusicAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onException(int what, Exception e) {
		
		// Exceptions end in the same failure panel, from which the reload button retries.
		setStatusLoadFaile();
	}
	
	@Override
	public void onClick(View v) {
		// Only the reload button registers this listener in the shown code, so a click here
		// restarts the request.
		getMusicClassify(1);
	}
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titlebar) {

	}

	/**
	 * Each status method sets all three views, so exactly one of them is visible afterwards.
	 */
	private void setStatusLoading() {
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}

	private void setStatusLoadFaile() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	private void setStatusLoadSuccess() {
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
}
