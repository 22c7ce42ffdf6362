/*
 * Fills a list with songs of mixed kinds (local MusicInfo, PlayModel, and Ring) or with a single
 * progress row while loading. setLoading and setData switch between the two states and redraw.
 * Each song row marks the song MusicPlayManager is currently playing and shows an MV icon when its
 * flag says so. Tapping a row's more icon passes that row's item to the OnMenuListener, together
 * with a Handler that restores the arrow icon when it receives CLOSE.
 */
package com.fenberen.mengwen.ui.my;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.model.MusicInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.mengwen.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicListAdapter extends BaseAdapter {
	private Context context;
	private List<Object> data = new ArrayList<Object>();
	private OnMenuListener listener;
	private boolean isLoading = false;
	/**
	 * Tag put on progress rows so getView can tell them apart from rows holding a ViewHolder.
	 */
	private final static int LOADING = -110;

	public MusicListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * One placeholder element gives getCount() 1, so exactly one progress row is drawn.
	 */
	public void setLoading() {
		data = new ArrayList<Object>();
		data.add(1);

		isLoading = true;
		notifyDataSetChanged();
	}

	/**
	 * Takes the caller's list as is; null gives a count of 0.
	 */
	public void setData(List data) {
		this.data = data;
		isLoading = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup p) {

		// The progress row is inflated anew each time and tagged with LOADING.
		if (isLoading) {
			v = LayoutInflater.from(context).inflate(
					R.layout.song_comment_item_progress, null);
			v.setTag(Integer.valueOf(LOADING));
		}

		else {
			// Shadows the field: true when the recycled view is a progress row, whose Integer tag
			// could not be cast to ViewHolder, so a fresh row must be inflated.
			boolean isLoading = false;
			if (v != null) {
				Object object = v.getTag();
				if (object instanceof Integer && ((Integer) object) == LOADING)
					isLoading = true;
			}

			final Object obj = data.get(position);
			ViewHolder viewHolder = null;
			if (v == null || isLoading) {
				viewHolder = new ViewHolder();
				v = LayoutInflater.from(context).inflate(R.layout.local_music_item,
						null);
				initViews(obj, v, viewHolder);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			// Looked up for every row to decide which one shows the playing marker.
			PlayModel playModel =MusicPlayManager.getInstance(context).getPlayModel();
			Flag flag = null;
			if (obj instanceof MusicInfo) {
				//本地歌曲
				MusicInfo musicInfo = (MusicInfo) obj;
				// A local song is the playing one when its file path equals the playing URL.
				if(playModel != null && playModel.musicUrl != null && playModel.musicUrl.equals(musicInfo.path)){
					viewHolder.playingView.setVisibility(View.VISIBLE);
				}else{
					viewHolder.playingView.setVisibility(View.INVISIBLE);
				}
				viewHolder.song.setText(musicInfo.musicName);
				viewHolder.singer.setText(musicInfo.artist);
			} else if (obj instanceof PlayModel) {
				// 收藏歌曲    历史播放歌曲
				PlayModel model = (PlayModel) obj;
				// Favorite and history entries are compared with PlayModel.equals.
				if(model.equals(playModel)){
					viewHolder.playingView.setVisibility(View.VISIBLE);
				}else{
					viewHolder.playingView.setVisibility(View.INVISIBLE);
				}
				// The flag is stored as a JSON string and parsed here; an empty string leaves flag
				// null.
				if (!TextUtils.isEmpty(model.flag)) {
					try {
						flag = new Flag();
						flag.fromJSON(new JSONObject(model.flag));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				viewHolder.song.setText(model.musicName);
				viewHolder.singer.setText(model.songerName);
			} else if (obj instanceof Ring) {
				Ring ring = (Ring) obj;
				// A ring counts as playing only when the playing resID is positive and equal to
				// its resId.
				if(playModel != null && playModel.resID > 0 && playModel.resID == ring.resId){
					viewHolder.playingView.setVisibility(View.VISIBLE);
				}else{
					viewHolder.playingView.setVisibility(View.INVISIBLE);
				}
				flag = ring.flag;
				viewHolder.song.setText(ring.resName);
				viewHolder.singer.setText(ring.singer);
			}
			// The MV icon shows only for mvFlag 1; rows without a flag hide it.
			if (flag != null) {
				// 是否有mv
				if (flag.mvFlag == 1) {
					viewHolder.mvIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mvIcon.setVisibility(View.GONE);
				}
			} else {
				viewHolder.mvIcon.setVisibility(View.GONE);
			}

			// The row's position and holder are stored on the more icon, so the shared listener
			// finds the item the row shows now.
			viewHolder.position = position;

			viewHolder.moreIcon.setTag(viewHolder);
			viewHolder.moreIcon.setOnClickListener(OnClickListener);
		}

		return v;
	}

	/**
	 * One listener for every row, chosen by view id; only the more icon is wired to it here.
	 */
	private View.OnClickListener OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.local_fav_icon: {
				Object obj = v.getTag();
				if (obj == null) {
					Log.e("LocalMusicAdapter",
							"favorite OnClickListener v.getTag is ERROR!");
				}
				break;
			}
			case R.id.local_more_icon: {
				Object obj = v.getTag();
				if (obj == null)
					Log.e("LocalMusicAdapter",
							"showMenu OnClickListener v.getTag is ERROR!");
				else
					showMenu((ViewHolder) obj);
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * The arrow turns up while the menu is open, and goes back down when the listener sends CLOSE
	 * to the given handler.
	 */
	private void showMenu(final ViewHolder holder) {
		Object obj = data.get(holder.position);
	
		holder.moreIcon.setImageResource(R.drawable.icon_arrow_up_sign);
		if (listener != null) {
			listener.show(obj, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == OnMenuListener.CLOSE) {
						holder.moreIcon.setImageResource(R.drawable.icon_arrow_down_sign);
					}
				}
			});
		}
	}

	class ViewHolder {
		ImageView favIcon;
		TextView song;
		TextView singer;
		ImageView mvIcon;
		LinearLayout musicLayout;
		ImageView moreIcon;
		int position;
		View playingView;
	}

	void initViews(Object obj, View view, ViewHolder viewHolder) {
		viewHolder.favIcon = (ImageView) view.findViewById(R.id.local_fav_icon);
		viewHolder.song = (TextView) view.findViewById(R.id.local_song);
		viewHolder.singer = (TextView) view.findViewById(R.id.local_singer);
		viewHolder.musicLayout = (LinearLayout) view
				.findViewById(R.id.local_music_layout);
		viewHolder.playingView = view.findViewById(R.id.local_playing_view);
		viewHolder.moreIcon = (ImageView) view.findViewById(R.id.local_more_icon);
		viewHolder.mvIcon = (ImageView) view.findViewById(R.id.local_song_mv);
	}

	/**
	 * Implemented by the screen that owns the menu: show gets the tapped item and a handler to
	 * which it sends CLOSE (101) when the menu is dismissed.
	 */
	public interface OnMenuListener {
		public static final int CLOSE = 101;

		public void show(Object obj, Handler handler);
	}

	public void setOnMenuListener(OnMenuListener listener) {
		this.listener = listener;
	}

}
