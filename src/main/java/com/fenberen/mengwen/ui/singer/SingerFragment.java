/*
 * Lists the singers of one region, chosen by the "country" argument. The first 40 are fetched from
 * the server, and each JSON item becomes a SingerList. singerList and names are kept
 * index-aligned, and names backs the adapter directly. A reply replaces both lists and refreshes
 * the list view. Tapping a row opens MusicLib_Singer_Details with that singer in the "data"
 * bundle.
 */
package com.fenberen.mengwen.ui.singer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.imusic.element.SingerList;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Singer_Details;
import com.fenberen.mengwen.util.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌手列表：参数"country"为地区（1港台 2日韩 3欧美）
 */
public class SingerFragment extends BaseFragment {
	private ListView listView;
	/**
	 * Index-aligned with names: the singer at i is shown by the name at i.
	 */
	private List<SingerList> singerList = new ArrayList<SingerList>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	public void initTitleBar(TitleBar titleBar) {
		String country = getArguments().getString("country");
		// "1" gives 港台, "2" gives 日韩, and anything else, including a missing argument, gives 欧美.
		titleBar.setTitle("1".equals(country) ? "港台" : "2".equals(country) ? "日韩" : "欧美");
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing container with false applies its layout params without attaching the view.
		View root = inflater.inflate(R.layout.singer_fragment, container, false);
		listView = (ListView) root.findViewById(R.id.singer_listview);
		// The adapter wraps names itself, so changing names and calling notifyDataSetChanged
		// redraws the list.
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				// putSerializable requires SingerList to be Serializable; the details screen gets
				// the object under "singer".
				b.putSerializable("singer", singerList.get(position));
				i.putExtra("data", b);
				i.setClass(getActivity(), MusicLib_Singer_Details.class);
				startActivity(i);
			}
		});
		getSingers();
		return root;
	}

	private void getSingers() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		// A missing argument sends a null country.
		params.put("country", getArguments().getString("country"));
		params.put("pageIndex", "1");
		params.put("pageSize", "40");
		ImusicApplication.getInstance().getController().QuerySinger(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				try {
					// Needs a success result and a non-null qrySingerItem array; otherwise the
					// current list is left as is.
					if (JsonParser.isSuccessResult(content) && !new JSONObject(content).isNull("qrySingerItem")) {
						JSONArray ansList = new JSONObject(content).getJSONArray("qrySingerItem");
						List<SingerList> newSingers = new ArrayList<SingerList>();
						List<String> newNames = new ArrayList<String>();
						for (int i = 0; i < ansList.length(); i++) {
							JSONObject json = ansList.getJSONObject(i);
							SingerList singer = new SingerList();
							// The id arrives as a string and is parsed to int.
							singer.singerId = Integer.parseInt(json.getString("id"));
							// Names may carry HTML entities; for example fromHtml turns "&amp;"
							// into "&".
							singer.singerName = Html.fromHtml(json.getString("name")).toString();
							// The opt calls fall back to "" or 0 when a field is absent.
							singer.imageUrl = json.optString("singer_pic_href1");
							singer.languages = json.optString("language");
							singer.singerDesc = json.optString("singer_desc");
							singer.songTotal = json.optInt("summusic");
							singer.albumTotal = json.optInt("sumalbum");
							newSingers.add(singer);
							newNames.add(singer.singerName);
						}
						// The lists are replaced only after the whole array parses, so a
						// JSONException midway keeps the old list.
						singerList.clear();
						names.clear();
						singerList.addAll(newSingers);
						names.addAll(newNames);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A network failure leaves the list unchanged.
			@Override
			public void onException(int what, Exception e) {
			}
		});
	}
}
