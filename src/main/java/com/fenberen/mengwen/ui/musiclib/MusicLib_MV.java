/*
 * Lists MVs in a pull-to-refresh list backed by MVListAdapter and the shared mvList. onCreate
 * wires the list and status views, then preLoad renders the first page cached in SharedPreferences
 * under Constants.LIB_MV_FLAG, and getMV(1) requests fresh data over the network. getMV parses
 * each entry into an MVInfo with its fileList of MVFileModel versions, hands the whole list to the
 * adapter and caches the first page's raw response. Pull-refresh, load-more and the reload button
 * all go through getMV, and the page field records the last page that loaded.
 */
package com.fenberen.mengwen.ui.musiclib;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.view.listview.QLXListView;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.MVFileModel;
import com.fenberen.mengwen.model.MVInfo;
import com.fenberen.mengwen.ui.MusicLibraryMain;
import com.fenberen.mengwen.ui.adapter.MVListAdapter;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.SharedPreferencesUtil;
import com.fenberen.mengwen.view.GifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicLib_MV extends BaseActivity implements View.OnClickListener,QLXListView.IXListViewListener {
	private TitleBar title;
	private ImageView imageview_no_music,imageview_no_music_meng;
	private String logo;
	private View loading_default_ll;
	private GifView loadingdefault;
	private View loading_faile_ll;
	private Button reloading_btn;
	/**
	 * Holds the last page number that arrived successfully, and only a successful response moves
	 * it forward.
	 */
	private int page = 1;
	private Context context;
	private int pageSize = 20;
	/**
	 * Shared by preLoad and getMV: it is reassigned for a first page, appended to for later pages,
	 * and handed whole to the adapter each time.
	 */
	private List<MVInfo> mvList;
	private MVListAdapter mvAdapter;
	private QLXListView mListView;
	private MusicLibraryMain.CallBackFresh mCallBackFresh;
	private boolean isHasLoad = false;

	public void initTitleBar(TitleBar titleBar) {
		this.title = titleBar;
	}

	@Override
	public boolean isShowTitleBar() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mvsong_form_listview);
		context = this;
		logo = getIntent().getStringExtra("logo");
		title.showPlayingIcon();
		title.showMainLogo(logo);
		// Any exception during setup is only printed, leaving the activity with whatever views
		// were wired before it.
		try{
			/*
			 * ListView
			 */
			mListView = (QLXListView)findViewById(R.id.listview);
			mListView.setPullLoadEnable(true,null,false);
			mListView.setXListViewListener(this);
			mvAdapter  = new MVListAdapter();
			mListView.setAdapter(mvAdapter);
			
			/*
			 * 界面初始化
			 */
			loading_faile_ll = findViewById(R.id.loading_faile_ll);
			loading_default_ll = findViewById(R.id.loading_default_ll);
			loadingdefault = (GifView)findViewById(R.id.default_loading_gif);
			loadingdefault.setMovieResource(R.drawable.loading);
			reloading_btn = (Button)findViewById(R.id.reloading_btn);
			imageview_no_music = (ImageView) findViewById(R.id.imageview_no_music);
			imageview_no_music_meng = (ImageView) findViewById(R.id.imageview_no_music_meng);
			reloading_btn.setOnClickListener(this);
			// The loading view is replaced straight away by the success state, so the list, with
			// any cached rows from preLoad, is visible while the first request runs.
			setStatusLoading();
			setStatusLoadSuccess();
			// preLoad runs before getMV so cached rows appear first; the network's page 1 then
			// replaces mvList when it arrives.
			preLoad();
			getMV(1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public MusicLibraryMain.CallBackFresh getCallBackFresh(){
		return mCallBackFresh;
	}
	
	
	private void preLoad() {
		// An empty string means nothing is cached, and the method then changes no views.
		String content = SharedPreferencesUtil.getString(Constants.LIB_MV_FLAG, "");
		if(!content.equals("")){
			try {
				if (JsonParser.isSuccessResult(content)) {
					// getJSONArray throws if "list" is absent, which lands in the catch below and
					// shows the no-music image.
					JSONArray ansList = (new JSONObject(content)).getJSONArray("list");
					if(ansList!=null){
						mvList = new ArrayList<MVInfo>();
						for(int i=0;i<ansList.length();i++){
							JSONObject json = new JSONObject(ansList.get(i).toString());
							MVInfo mv = new MVInfo();
							mv.setFileUrl(json.getString("fileUrl"));
							// The picture URL gets the "?param=200y130" suffix only when the field
							// is present and non-empty; getMV adds "?param=200y100" to the same
							// field.
							if(!json.isNull("singer_picture") && !json.getString("singer_picture").equals("")){
						    	mv.setSinger_picture((new StringBuilder()).append(json.getString("singer_picture")).append("?param=200y130").toString());
						    }
							mv.setSingerId(json.getString("singerId"));
							mv.setSingerName(json.getString("singerName"));
							mv.setSongId(json.getString("songId"));
						    // Html.fromHtml turns any HTML markup or entities in the cached name
						    // into plain text.
						    mv.setSongName(Html.fromHtml(json.optString("songName")).toString());
						    
						    mv.fileList = new ArrayList<MVFileModel>();						// MV下载版本列表数据
						    // optString returns an empty string for a missing key, so a version
						    // entry is still added when some of its fields are absent.
						    if(!json.isNull("fileList")){
								JSONArray fileListJA = json.optJSONArray("fileList");	
								for(int j = 0 ; j < fileListJA.length(); j++){
									JSONObject fileOBJ = (JSONObject) fileListJA.get(j);
									MVFileModel m = new MVFileModel();
									m.fileUrl = fileOBJ.optString("fileUrl");
									m.type = fileOBJ.optString("type");
									m.mvVersion = fileOBJ.optString("mvVersion");
									m.singer_picture = fileOBJ.optString("singer_picture");
									if(m != null){
										mv.fileList.add(m);
									}
								}
							}
						    if(mv!=null&&mvList!=null){
						    	mvList.add(mv);
						    }
						}
						// A cached list with zero entries leaves the adapter untouched and shows
						// the language-dependent empty image.
						if(mvList!=null&&mvList.size()>0){
							mvAdapter.setData(context, mvList,false);
							mvAdapter.notifyDataSetChanged();
							imageview_no_music.setVisibility(View.GONE);
							imageview_no_music_meng.setVisibility(View.GONE);
						}else{
							//没有数据的提示
							if(SettingManager.getInstance().getLanguageKind(context).equals("chinese")){
								imageview_no_music.setVisibility(View.VISIBLE);
								imageview_no_music_meng.setVisibility(View.GONE);
							}else{
								imageview_no_music.setVisibility(View.GONE);
								imageview_no_music_meng.setVisibility(View.VISIBLE);
							}
						}
						SharedPreferencesUtil.saveString(Constants.LIB_MV_FLAG, content);
					}
				}
			} catch (JSONException e) {
				//没有数据的提示
				if(SettingManager.getInstance().getLanguageKind(context).equals("chinese")){
					imageview_no_music.setVisibility(View.VISIBLE);
					imageview_no_music_meng.setVisibility(View.GONE);
				}else{
					imageview_no_music.setVisibility(View.GONE);
					imageview_no_music_meng.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
	
	/*
	 * 请求MV歌曲列表
	 */
	private void getMV(int page) {
		Map<String, String> params = new HashMap<String, String>();
		// 推荐门户
		params.put("portal", "21");
		// 推荐排行榜id
		params.put("billboardId", "2595");
		// 推荐组件id
		params.put("componentId", "1087");
		// A first page replaces mvList, and a later page is appended to it.
		params.put("pageNo", page + "");
		params.put("pageSize", "40");
		params.put("userId", "0000");
		params.put("client", "3");
		params.put("type", "4,5,6");
		params.put("isTypeList", "1");
		params.put("channelId", "5396");
		ImusicApplication.getInstance().getController().QueryBillBordById(params, new OnHttpPostListener(){

			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				// A non-200 status stops both indicators and shows the failure view with its
				// reload button.
				if(code!=200){
					onLoad();
					setStatusLoadFaile();
				}else{
					try {
						if (JsonParser.isSuccessResult(content)) {
							// Success is shown before parsing, so a JSONException below still
							// leaves the list visible with its previous rows.
							setStatusLoadSuccess();
							JSONArray ansList = (new JSONObject(content)).getJSONArray("list");
							if(ansList!=null){
								if(page == 1){
									mvList = new ArrayList<MVInfo>();
								}
								// The parameter shadows the field, and the field is updated only
								// here, after a successful result. For example, with page 2
								// loaded, a failed request for page 3 leaves page at 2, so the
								// next load-more asks for 3 again.
								MusicLib_MV.this.page = page;
								for(int i=0;i<ansList.length();i++){
									JSONObject json = new JSONObject(ansList.get(i).toString());
									MVInfo mv = new MVInfo();
									mv.setFileUrl(json.getString("fileUrl"));
									if(!json.isNull("singer_picture") && !json.getString("singer_picture").equals("")){
								    	mv.setSinger_picture((new StringBuilder()).append(json.getString("singer_picture")).append("?param=200y100").toString());
								    }
									mv.setSingerId(json.getString("singerId"));
									mv.setSingerName(json.getString("singerName"));
									mv.setSongId(json.getString("songId"));
									// Unlike preLoad, the name is stored as received. A missing
									// singerId, singerName, songId or fileUrl throws JSONException
									// and skips the setData call for this whole response.
									mv.setSongName(json.getString("songName"));
								    mv.fileList = new ArrayList<MVFileModel>();	// MV下载版本列表数据
									if(!json.isNull("fileList")){
										JSONArray fileListJA = json.optJSONArray("fileList");	
										for(int j = 0 ; j < fileListJA.length(); j++){
											JSONObject fileOBJ = (JSONObject) fileListJA.get(j);
											MVFileModel m = new MVFileModel();
											m.fileUrl = fileOBJ.optString("fileUrl");
											m.type = fileOBJ.optString("type");
											m.mvVersion = fileOBJ.optString("mvVersion");
											m.singer_picture = fileOBJ.optString("singer_picture");
											if(m != null){
												mv.fileList.add(m);
											}
										}
									}
									if(mv!=null&&mvList!=null){
										mvList.add(mv);
									}
								}
								mvAdapter.setData(context, mvList,false);
								mvAdapter.notifyDataSetChanged();
								// The raw first page is stored so that preLoad can show it on the
								// next launch.
								if(page == 1){
									SharedPreferencesUtil.saveString(Constants.LIB_MV_FLAG, content);
								}
							}
						} else {
							setStatusLoadFaile();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// This runs after both a successful parse and a JSONException, so the
					// pull-refresh and load-more indicators always stop.
					onLoad();
				}
			}

			@Override
			public void onException(int what, Exception e) {
				// A transport failure shows a toast, stops both indicators and switches to the
				// failure view.
				Toast.makeText(context, getResources().getString(R.string.loading_fail_tips), Toast.LENGTH_SHORT).show();
				onLoad();
				setStatusLoadFaile();
			}
			
		});
		
	}

	@Override
	public void onRefresh() {
		// page is reset before the request, so even if the refresh fails, a later load-more asks
		// for page 2.
		page = 1;
		getMV(page);
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one that loaded.
		getMV(page + 1);
	}
	
	/*
	 * 刷新结束调用的方法
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.reloading_btn:
			// Reload asks for page 1 without switching to the loading view; the failure view stays
			// up until a success calls setStatusLoadSuccess.
			getMV(1);
			break;
		}
		
	}
	
	/*
	 * 设置加载状态
	 */
	private void setStatusLoading(){
		loading_default_ll.setVisibility(View.VISIBLE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
	}
	
	/*
	 * 设置加载失败状态
	 */
	private void setStatusLoadFaile(){
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	/*
	 * 设置数据加载完成状态
	 */
	private void setStatusLoadSuccess(){
		loading_default_ll.setVisibility(View.GONE);
		loading_faile_ll.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
}
