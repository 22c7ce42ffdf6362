/*
 * Shows the logged-in user's color ring library as two vertically paged views, one for fixed and
 * one for random play mode, and lets the user switch the mode. onCreate wires the views and, when
 * an account exists, initData opens a progress dialog and checks the user before queryPersonalCrbt
 * fetches the rings. A successful reply is posted to crHander, which runs SetPageViewTask to parse
 * the rings into fixedList, randomList1 and randomList2 off the main thread. The task then calls
 * setPageAdapter, which builds both pages and their PlayerAdapters and asks the server for the
 * current mode to highlight. Tapping a mode row or swiping pages sends a new mode through
 * setDefaultRingPlayMode, and the adapters receive crHander to report later changes.
 */
package com.fenberen.mengwen.ui.ring;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.playerpage.PlayerAdapter;
import com.telmerex.imusic.controller.playerpage.PlayerAdapter.AdapterType;
import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.dialog.CommonDialog.ButtonClickListener;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.telmerex.net.util.JSONUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.login.LoginUtils;
import com.fenberen.mengwen.manager.ColorRingPlayerManager;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView;
import com.fenberen.mengwen.ui.controls.CustomHorizonScrollView.OnHorizonScrollViewBorderListener;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalPagerAdapter;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.controls.VerticalViewPager;
import com.fenberen.mengwen.ui.my.HorizontalLayout;
import com.fenberen.mengwen.util.DialogManager;
import com.fenberen.mengwen.util.DialogUtil;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyColorRingActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Static, so the value is shared by every instance of this activity; it starts at -1.
	 */
	public static int playerAdapterId = -1;
	//标题栏 
	private TitleBar titleBar;
	//屏幕的宽度
	private int screenWidth;
	//我的铃音容器
	private VerticalViewPager vvpContainer;
	//固定播放模式
	private RelativeLayout rlFixedModel;
	
	// 默认播放的Ring
	private PlayModel defaultPlayModel;
	
	//默认铃音适配器
	private PlayerAdapter defaultRingAdapter;
	//固定铃音库适配器
	private PlayerAdapter fixRingStorageAdapter;
	//随机铃音库适配器
	private PlayerAdapter RingStorageAdapter;

	//固定主页
	private View fixedView;
	//随机主页
	private View randomView;
	//随机播放模式
	private RelativeLayout rlRandomModel;
	//固定铃音
	private ImageView ivFixed;
	//随机铃音
	private ImageView ivRandom;
	
	/**
	 * Page index 0 of the vertical pager holds the fixed-mode view and 1 holds the random one; the
	 * same 0/1 values are passed to setDefaultRingPlayMode and setTabColor.
	 */
	private final int PAGE_FIXED = 0;//固定向下
	private final int PAGE_RANDOM = 1;//随机向上
	
	// 默认铃音列表
	private List<PlayModel> fixedList = new ArrayList<PlayModel>();
	// 我的铃音列表1
	private List<PlayModel> randomList1 = new ArrayList<PlayModel>();
	// 我的铃音列表2
	private List<PlayModel> randomList2 = new ArrayList<PlayModel>();
	
	/**
	 * Assigned only while page 0 is built in setPageView, so crHander cases that append default
	 * rings need the pages to exist first.
	 */
	private HorizontalLayout hlDefaultRing;//默认铃音适配容器
	private ColorRingDetailsPagerAdapter pagerAdapter;
	//主页面的Map集合
	private HashMap<Integer, SoftReference<View>> colorRingViewMaps = new HashMap<Integer, SoftReference<View>>();
	
	
	// 固定播放
	private VerticalHorTextView vtvFixed;
	// 随机播放
	private VerticalHorTextView vtvRandom;
	//彩铃播放模式
	private VerticalHorTextView vtvColorRingModel;
	
	/**
	 * Each label has a VerticalHorTextView form and a VerticalTextView form; setState shows the
	 * first kind when the language is "chinese" and the second kind otherwise.
	 */
	private VerticalHorTextView vtvColorRingStorage;
	
	private VerticalTextView vtvMengColorRingModel;
	
	private VerticalTextView vtvMengColorRingStorage;
	
	private VerticalTextView vtvMengFixed;
	
	private VerticalTextView vtvMengRandom;
	
	/**
	 * Handle of the progress dialog opened in initData; it is closed on every failure path and
	 * after the pages are built, and setDefaultRingPlayMode uses its own local dialog handle of
	 * the same name.
	 */
	private String dialogProcess;
	
	
	/**
	 * Time of the last load-more post; a single field, so the 500 ms throttle in setPageView is
	 * shared by both pages' border listeners.
	 */
	private long lastSystemTime = 0;
	/**
	 * Message codes for crHander; this class itself sends only code 1, and the handler is also
	 * passed to every PlayerAdapter it creates.
	 */
	public final int RENDER_PERSONALCRBT_ADAPTER = 1;
	public final int RENDER_DEFAULTCRBT_ADAPTER = 2;
	public final int RENDER_SINGLE_PERSONALCRBT_ADAPTER = 3;
	public final int DELETE_DEFAULTCRBT_ADAPTER = 4;
	public final int DELETE_SINGLE_PERSONALCRBT_ADAPTER = 5;
	public final int RENDER_DEFAULTCRBT_ADAPTER_BY_PLAYCRBT = 6;
	
	/**
	 * Created without a Looper during field initialisation, so it binds to the thread building the
	 * activity, the main thread, and all adapter and view updates below run there.
	 */
	private Handler crHander = new Handler(){
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RENDER_PERSONALCRBT_ADAPTER:
				// msg.obj is the JSONArray from queryPersonalCrbt; the flag string makes
				// SetPageViewTask take its list-parsing branch.
				SetPageViewTask personalTask = new SetPageViewTask(msg.obj);
				personalTask.execute("RENDER_PERSONALCRBT_ADAPTER");
				break;
				
			case RENDER_DEFAULTCRBT_ADAPTER:
				PlayModel playModelDefaultcrbt = (PlayModel) msg.obj;
				// When a default ring view already exists, the new model's view is refreshed in
				// both storage adapters and the old default view at index 0 is removed, so the row
				// ends up holding only the new ring.
				if(defaultRingAdapter.getAllViews().size()>0){
					//固定播放铃音库与默认铃音交换
					fixRingStorageAdapter.upDateSingleViewByModelResid(playModelDefaultcrbt, AdapterType.COLORING_LIBRARY_MANAGMENT);
					RingStorageAdapter.upDateSingleViewByModelResid(playModelDefaultcrbt, AdapterType.COLORING_LIBRARY_MANAGMENT);
					defaultRingAdapter.getParentLayout().deleteSingleView(0);
				}
				// 更新默认铃音库
				hlDefaultRing.getAdapter().getDataList().add(playModelDefaultcrbt);
				hlDefaultRing.createAndAddViews(1);
				break;
				
			case RENDER_SINGLE_PERSONALCRBT_ADAPTER:
				PlayModel playModelSingleDefaultcrbt = (PlayModel) msg.obj;
				// Refreshes the matching item in both storage pages without touching the default
				// row.
				fixRingStorageAdapter.upDateSingleViewByModelResid(playModelSingleDefaultcrbt, AdapterType.COLORING_LIBRARY_MANAGMENT);
				RingStorageAdapter.upDateSingleViewByModelResid(playModelSingleDefaultcrbt, AdapterType.COLORING_LIBRARY_MANAGMENT);
				break;
				
			case DELETE_DEFAULTCRBT_ADAPTER:
				PlayModel deletedDefaulCrbtModel = (PlayModel)msg.obj;
				//对比 
				if(defaultRingAdapter.getAllViews().size() >0 && defaultRingAdapter.getItem(0).resID == deletedDefaulCrbtModel.resID){
					defaultRingAdapter.getParentLayout().deleteSingleView(0);
				}
				break;
			case DELETE_SINGLE_PERSONALCRBT_ADAPTER:
				PlayModel deletedPersonalCrbtModel = (PlayModel)msg.obj;
				long deletedPersonalCrbtResId = deletedPersonalCrbtModel.resID;
				// The index is looked up in the fixed page's id map and reused on the random page;
				// this works because randomList1 and randomList2 receive the same models in the
				// same order. The resID must be present in the map, since the Integer is unboxed.
				int personalPosition = fixRingStorageAdapter.getModelsIdMap().get(deletedPersonalCrbtResId);
				fixRingStorageAdapter.getParentLayout().deleteSingleView(personalPosition);
				RingStorageAdapter.getParentLayout().deleteSingleView(personalPosition);
				break;
			case RENDER_DEFAULTCRBT_ADAPTER_BY_PLAYCRBT:
				PlayModel playModelDefaultcrbtByPlayMusic = (PlayModel) msg.obj;
				// Unlike the RENDER_DEFAULTCRBT_ADAPTER case, an existing default view is updated
				// in place rather than removed; only an empty row gets a new view appended.
				if(defaultRingAdapter.getAllViews().size()>0){
					//固定播放铃音库与默认铃音交换
					defaultRingAdapter.upDateSingleViewByModelResid(playModelDefaultcrbtByPlayMusic, AdapterType.COLORING_LIBRARY_MANAGMENT);
					fixRingStorageAdapter.upDateSingleViewByModelResid(playModelDefaultcrbtByPlayMusic, AdapterType.COLORING_LIBRARY_MANAGMENT);
					RingStorageAdapter.upDateSingleViewByModelResid(playModelDefaultcrbtByPlayMusic, AdapterType.COLORING_LIBRARY_MANAGMENT);
				}else{
					// 更新默认铃音库
					hlDefaultRing.getAdapter().getDataList().add(playModelDefaultcrbtByPlayMusic);
					hlDefaultRing.createAndAddViews(1);
				}
				break;

			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Parses the server's ring data on a background thread, then continues on the main thread in
	 * onPostExecute; the lists it fills are never cleared, so each run appends to them.
	 */
	class SetPageViewTask extends AsyncTask<String, Integer, String>{

		private Object objects;
		
		SetPageViewTask(Object objects){
			this.objects = objects;
		};
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... params) {
			String flag = params[0];
			if(flag.equals("RENDER_DEFAULTCRBT_ADAPTER")){
				JSONObject objects = (JSONObject)this.objects;
				try {
					// Long.valueOf needs a decimal string here; the result becomes
					// defaultPlayModel.resID.
					String ringID  = objects.getString("ringIDList");
					defaultPlayModel = new PlayModel();
					defaultPlayModel.resID = Long.valueOf(ringID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Each element is turned into a string and reparsed for every field read. If any
				// field is missing, the JSONException skips that element, because the model is
				// only added after all fields parse, and the loop continues.
				JSONArray jsonArray = (JSONArray)this.objects;
				int arrayLength = jsonArray.length();
				for(int i=0;i<arrayLength;i++){
					PlayModel playModel = new PlayModel();
					try {
						String contentStr = jsonArray.get(i).toString();
						String tempResID = new JSONObject(contentStr).getString("ringID");
						playModel.resID = Long.valueOf(tempResID);
						playModel.musicName = new JSONObject(contentStr).getString("ringName");
						playModel.songerName = new JSONObject(contentStr).getString("singerName");
						playModel.validDate = new JSONObject(contentStr).getString("validDate");
						// price is read as an int and stored as text, e.g. 200 becomes "200".
						playModel.price = Integer.toString(new JSONObject(contentStr).getInt("price"));
						//彩铃
						playModel.musicType = 2;
						playModel.isPlaying = false;
						//默认
						if(ZXUserUtil.getLastUser().getDefaultRing().coloringID!=null && ZXUserUtil.getLastUser().getDefaultRing().coloringID.equals(tempResID)){
							// 固定播放
							fixedList.add(playModel);
						}
							
						// Every parsed item goes into both lists as the same PlayModel object, so
						// a change to a model is seen on both pages.
						randomList1.add(playModel);
						randomList2.add(playModel);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The flag is passed on unchanged so onPostExecute can pick the same branch.
			return flag;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The default-ring branch only chains into queryPersonalCrbt. The list branch builds
			// both pages and then closes the dialog opened in initData.
			if(result.equals("RENDER_DEFAULTCRBT_ADAPTER")){
				queryPersonalCrbt();
			}else{
				setPageAdapter();
				DialogManager.closeDialog(dialogProcess);
			}
		}
	}
	
	
	/**
	 * Needs titleBar to have been set through initTitleBar before onCreate calls this method.
	 */
	private void initView(){
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		// 标题栏
		titleBar.showPlayingIcon();
		titleBar.setTitle("","",true);
		
		// 铃音容器
		vvpContainer = (VerticalViewPager) findViewById(R.id.vvp_container);
		// 一键固定
		rlFixedModel = (RelativeLayout)findViewById(R.id.rl_fixed_model);
		// 一键随机
		rlRandomModel = (RelativeLayout)findViewById(R.id.rl_random_model);
		// 固定铃音
		vtvFixed = (VerticalHorTextView)findViewById(R.id.vtv_fixed);
		// 随机铃音
		vtvRandom = (VerticalHorTextView)findViewById(R.id.vtv_random);
		vtvColorRingModel = (VerticalHorTextView)findViewById(R.id.vtv_color_ring_model);
		vtvMengColorRingModel = (VerticalTextView) findViewById(R.id.vtv_meng_color_ring_model);
		vtvMengColorRingModel.setTypeface(ImusicApplication.fontFace);
		vtvMengFixed = (VerticalTextView) findViewById(R.id.vtv_meng_fixed);
		vtvMengFixed.setTypeface(ImusicApplication.fontFace);
		vtvMengRandom = (VerticalTextView) findViewById(R.id.vtv_meng_random);
		vtvMengRandom.setTypeface(ImusicApplication.fontFace);
		//固定铃音 ImageView
		ivFixed = (ImageView) findViewById(R.id.iv_fixed);
		//随机铃音ImageView
		ivRandom = (ImageView) findViewById(R.id.iv_random);
		// Chooses which set of mode labels is visible from the saved language setting.
		setState(SettingManager.getInstance().getLanguageKind(this));
	}
	
	/**
	 * Both mode rows go to onClick, which maps them to play modes 0 and 1.
	 */
	private void initEvent(){
		rlFixedModel.setOnClickListener(this);
		rlRandomModel.setOnClickListener(this);
	}
	
	/**
	 * The progress dialog stays open across the user check and the ring query until the pages are
	 * built or a request fails.
	 */
	private void initData(){
		dialogProcess = DialogManager.showProgressDialog(this, "", null);
		
		LoginUtils.isScbUser(ZXUserUtil
				.getLastUser().getPhone(),
				new LoginUtils.IUpdateListener() {
					@Override
					public void updateOK(boolean isOK,
							String... elements) {
						// Only elements[0] is checked, and isOK is ignored: the text "Network
						// timeout" ends loading with a toast, and any other value goes on to load
						// the rings.
						String phoneNum = elements[0];
						if("Network timeout".equals(phoneNum)) {
							AppUtils.showToast(MyColorRingActivity.this, "网络连接超时");
							DialogManager.closeDialog(dialogProcess);
						}else {
							queryPersonalCrbt();
						}
					}
		});
	}
	
	@Override
	public boolean isShowTitleBar() {
		return true;
	}
	
	@Override
	public void initTitleBar(TitleBar titlebar) {
		this.titleBar = titlebar;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_color_ring);
		initView();
		initEvent();
		// Without an account, only a toast is shown; the pages, adapters and handler targets are
		// never built.
		if(ZXUserUtil.getLastUser().getAccount()!=null){
			initData();
		}else{
			AppUtils.showToast(MyColorRingActivity.this, "登录帐号后才能看到彩铃信息");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared ring player when the screen closes.
		ColorRingPlayerManager.getInstance().release();
	}
	
	/**
	 * Page 0 gets fixedList as its default row and randomList1 as its storage; page 1 gets
	 * randomList2 for both arguments, though setPageView ignores the default-row list for page 1.
	 * The current mode is queried only after the pager and listener are in place.
	 */
	private void setPageAdapter(){
		
		fixedView = setPageView(0, fixedList, randomList1);
		randomView = setPageView(1, randomList2, randomList2);
		
		pagerAdapter = new ColorRingDetailsPagerAdapter();
		vvpContainer.setAdapter(pagerAdapter);
		vvpContainer.setOnPageChangeListener(pageChangeListener);
		queryRingPlayMode();
	}
	
	/**
	 * Inflates one page, and shows the default-ring row plus the storage row on page 0 or only the
	 * storage row on page 1. It also stores the page's adapters in the activity fields used by
	 * crHander.
	 */
	private View setPageView(int pageId, List<PlayModel> defaultRings,
			List<PlayModel> list){
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View view = layoutInflater.inflate(R.layout.my_color_ring_mapview, null);
		
		// 铃音库数量
		VerticalTextView vtvRingstorageCount = (VerticalTextView)view.findViewById(R.id.vtv_ring_storage_count);
		// Shows the ring count in brackets, e.g. 12 rings gives "(12)".
		vtvRingstorageCount.setText("("+list.size()+")");
		
		// 默认铃音
		VerticalHorTextView vtvDefaultRing = (VerticalHorTextView)view.findViewById(R.id.vtv_default_ring);
		// 彩铃管理
		VerticalHorTextView vtvRingStorage = (VerticalHorTextView)view.findViewById(R.id.vtv_ring_storage);
		
		VerticalTextView vtvMengDefaultRing = (VerticalTextView) view.findViewById(R.id.vtv_meng_default_ring);
		vtvMengDefaultRing.setTypeface(ImusicApplication.fontFace);
		VerticalTextView vtvMengRingStorage = (VerticalTextView) view.findViewById(R.id.vtv_meng_ring_storage);
		vtvMengRingStorage.setTypeface(ImusicApplication.fontFace);
		
		if(SettingManager.getInstance().getLanguageKind(this).equals("chinese")) {
			vtvDefaultRing.setVisibility(View.VISIBLE);
			vtvRingStorage.setVisibility(View.VISIBLE);
			vtvMengDefaultRing.setVisibility(View.GONE);
			vtvMengRingStorage.setVisibility(View.GONE);
		}else {
			vtvDefaultRing.setVisibility(View.GONE);
			vtvRingStorage.setVisibility(View.GONE);
			vtvMengDefaultRing.setVisibility(View.VISIBLE);
			vtvMengRingStorage.setVisibility(View.VISIBLE);
		}
		
		
		//父容器
		CustomHorizonScrollView parentScroll = (CustomHorizonScrollView) view.findViewById(R.id.crmsv_color_ring_manager);
		//铃音库滚动容器
		CustomHorizonScrollView chsRingStorage = (CustomHorizonScrollView) view.findViewById(R.id.chs_ring_storage);
		
		final HorizontalLayout hlRingStorage = (HorizontalLayout) view.findViewById(R.id.hl_ring_storage);
		hlRingStorage.setHorizonScrollView(chsRingStorage);
		
		// 滑到右边界时加载更多，间隔至少500毫秒
		parentScroll.setOnBorderListener(new OnHorizonScrollViewBorderListener() {
            
            @Override
            public void onRight() {
               // Loads more only if over 500 ms have passed since the last load; e.g. border hits
               // at 0 ms and 300 ms post only once.
               if((System.currentTimeMillis()-lastSystemTime)>500){
           		hlRingStorage.post(hlRingStorage.getRun());
               	lastSystemTime = System.currentTimeMillis();
               }
            }
            
            @Override
            public void onLeft() {
            }
        });
		
		PlayerAdapter storageAdapter = new PlayerAdapter(MyColorRingActivity.this,list,crHander);
		// Gives storage adapters ids (pageId+1)*4, so 4 on page 0 and 8 on page 1; the default-row
		// adapter on page 0 gets (0+1)*2 = 2.
		storageAdapter.setAdapterId((pageId+1)*4);
		storageAdapter.setAdapterType(AdapterType.COLORING_LIBRARY_MANAGMENT);
		storageAdapter.setParentLayout(hlRingStorage);
		// Both storage adapters are told the first fixedList entry is the default ring, when one
		// was found.
		if(fixedList.size()>0 ){
			storageAdapter.setDefaultColorRingModel(fixedList.get(0));
		}
		hlRingStorage.setAdapter(storageAdapter);
		
		// Page 1 hides the default-ring row and keeps only the storage list, whose adapter becomes
		// RingStorageAdapter.
		if(pageId == 1){
			RelativeLayout rlMainDefaultRing = (RelativeLayout) view.findViewById(R.id.rl_main_default_ring);
			RelativeLayout rlMainRingStorage = (RelativeLayout) view.findViewById(R.id.rl_main_ring_storage);
			CustomHorizonScrollView chsDefaultRing = (CustomHorizonScrollView) view.findViewById(R.id.chs_default_ring);
			chsDefaultRing.setVisibility(View.GONE);
			rlMainDefaultRing.setVisibility(View.GONE);
			rlMainRingStorage.setVisibility(View.VISIBLE);
			this.RingStorageAdapter = storageAdapter;
		}else{
			// Page 0 also builds the default-ring row from defaultRings, and its storage adapter
			// becomes fixRingStorageAdapter.
			this.hlDefaultRing = (HorizontalLayout) view.findViewById(R.id.hl_default_ring);
			this.defaultRingAdapter = new PlayerAdapter(MyColorRingActivity.this, defaultRings,
					crHander);
			defaultRingAdapter.setAdapterId((pageId+1)*2);
			defaultRingAdapter.setAdapterType(AdapterType.COLORING_DEFAULT_MANAGMENT);
			defaultRingAdapter.setParentLayout(hlDefaultRing);
			hlDefaultRing.setAdapter(defaultRingAdapter);
			this.fixRingStorageAdapter = storageAdapter;
		}
		return view;
	}
	
	/**
	 * 设置默认铃音播放模式
	 * @param playMode 0-固定 1-随机
	 */
	private void setDefaultRingPlayMode(int playMode) {
		final String dialogProcess = DialogManager.showProgressDialog(
				MyColorRingActivity.this, "", null);
		// 接口参数：3-固定 2-随机
		playMode = playMode == 0 ? 3 : 2;
		// Copied into a final local so the anonymous listener below can read it.
		final int finalPlayMode = playMode;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		params.put("playMode", playMode+"");
		params.put("portal", Constants.PORTAL);
		ImusicApplication
				.getInstance()
				.getController()
				.setDefaultRingPlayMode(params, new OnHttpPostListener() {
							@Override
							public void onHttpRespondContent(final int what,
									final int code, final String content) {
								Log.i("Tag_MyColorRingActivity", "content:"+content);
								// Closed before parsing, so the dialog goes away on every server
								// reply.
								DialogManager.closeDialog(dialogProcess);
								try {
									JSONObject object = new JSONObject(content);
									String returnCode = JSONUtil.getString(
											object, "returnCode", "-1");
									// Success moves the highlight to the chosen mode and shows a
									// toast; "0574" opens an expiry dialog whose confirm button
									// leads to the open-ring flow; any other code shows a toast.
									if (returnCode.equals("0000")) {
										if (finalPlayMode == 3) {
											setTabColor(0);
											AppUtils.showToast(
													MyColorRingActivity.this,
													"当前彩铃模式为固定播放状态");
										} else {
											setTabColor(1);
											AppUtils.showToast(
													MyColorRingActivity.this,
													"当前彩铃模式为随机播放状态");
										}
									}else if(returnCode.equals("0574")){
										DialogUtil.showCommonTextDialog(MyColorRingActivity.this, "", "", "您的彩铃期限已过期", "", new ButtonClickListener() {
											
											@Override
											public void confirmClick(CommonDialog dialog) {
												DialogUtil.showOpenCBRT(MyColorRingActivity.this);
												dialog.dismiss();
											}
											
											@Override
											public void cancelClick(CommonDialog dialog) {
												dialog.dismiss();
											}
										}).setConfirmButtonText("", "");
									} 
									else {
										AppUtils.showToast(
												MyColorRingActivity.this,
												"");
									}
								} catch (Exception e) {
									e.printStackTrace();
									AppUtils.showToast(
											MyColorRingActivity.this,
											"");
								}
							}

							@Override
							public void onException(int what, Exception e) {
								// On a network failure only the dialog is closed; the highlighted
								// mode stays unchanged.
								e.printStackTrace();
								DialogManager.closeDialog(dialogProcess);
							}
						});
	}
	
	
	/**
	 * Highlights the mode the server reports: "1" selects the fixed tab (0) and "2" the random tab
	 * (1). Any other mode shows a toast, and a non-"0000" reply is ignored.
	 */
	private void queryRingPlayMode(){
		ImusicApplication
        .getInstance()
        .getController()
        .queryRingPlayMode(new OnHttpPostListener() {
            @Override
            public void onHttpRespondContent(final int what, final int code, final String content) {
                Log.i("Tag_MyColorRingActivity", "content:"+content);
                try {
                    JSONObject object = new JSONObject(content);
                    String returnCode = JSONUtil.getString(object, "returnCode", "-1");
                    if (returnCode.equals("0000")) {
                        String playModeCode = JSONUtil.getString(object, "playMode", "-1");
                        if (playModeCode.equals("1")) {
                            setTabColor(0);
                        } else if (playModeCode.equals("2")) {
                            setTabColor(1);
                        } else {
                            AppUtils.showToast(MyColorRingActivity.this,
                                    "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(MyColorRingActivity.this, "");
                }
            }

            @Override
            public void onException(int what, Exception e) {
                e.printStackTrace();
            }
            });
	}
	
	/**
	 * Requests up to 200 rings starting at 0, sending the account rather than the phone as
	 * "mobile".
	 */
	private void queryPersonalCrbt(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", ZXUserUtil.getLastUser().getAccount());
		params.put("startNum", "0");
		params.put("maxNum", "200");
		params.put("portal", Constants.PORTAL);
		
		ImusicApplication.getInstance().getController().queryPersonalCrbt(params,
				new OnHttpPostListener() {
			
					@Override
					public void onHttpRespondContent(final int what,final int code, final String content) {
						Log.i("Tag_MyColorRingActivity", "content:"+content);
						try {
							JSONObject object = new JSONObject(content);
							String returnCode = JSONUtil.getString(object, "returnCode", "-1");
							if(returnCode.equals("0000")){
								JSONObject returnObject = object .getJSONObject("returnBean");
								JSONArray rspResultBean = returnObject.getJSONArray("rspResultBean");
								// Handing the array to crHander moves further work onto the main
								// thread's queue, whatever thread this callback runs on; the
								// dialog stays open until SetPageViewTask finishes.
								Message message = new Message();
								message.what = RENDER_PERSONALCRBT_ADAPTER;
								message.obj = rspResultBean;
								crHander.sendMessage(message);
							} else {
								// Any failure closes the loading dialog, and no pages are built.
								DialogManager.closeDialog(dialogProcess);
							}
						} catch (Exception e) {
							e.printStackTrace();
							DialogManager.closeDialog(dialogProcess);
						}
					}

					@Override
					public void onException(int what, Exception e) {
						e.printStackTrace();
						DialogManager.closeDialog(dialogProcess);
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		// Tapping a mode row sends the same request as swiping to that page.
		switch (v.getId()) {
		case R.id.rl_fixed_model:
			setDefaultRingPlayMode(0);
			break;

		case R.id.rl_random_model:
			setDefaultRingPlayMode(1);
		    break;
		default:
			break;
		}
	}
	
	//=====================page change start=======================
	VerticalViewPager.OnPageChangeListener pageChangeListener = new VerticalViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Selecting a page sends that page's index as the new play mode, so a swipe is itself
			// a mode change request.
			setDefaultRingPlayMode(position);
			
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	/**
	 * Serves exactly two pages, the prebuilt fixedView and randomView.
	 */
	class ColorRingDetailsPagerAdapter extends VerticalPagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			switch (position) {
			case 0:
				// Views are cached in SoftReferences keyed by position. A missing or cleared entry
				// is wrapped again from the field, and since fixedView and randomView stay
				// strongly held by those fields, the same view is reused each time.
				if (colorRingViewMaps.get(0) == null
						|| colorRingViewMaps.get(0).get() == null) {
					colorRingViewMaps.put(0, new SoftReference<View>(
							fixedView));
				}
				break;
			case 1:
				if (colorRingViewMaps.get(1) == null
						|| colorRingViewMaps.get(1).get() == null) {
					colorRingViewMaps.put(1, new SoftReference<View>(
							randomView));
				}
				break;
			default:
				break;
			}
			
			view = colorRingViewMaps.get(position).get();
			if (null != view) {
				container.addView(view);
			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the fields still hold it, so instantiateItem can add it back
			// later.
			if(object instanceof View){
				container.removeView((View)object);
			}
		}
	}
	
	public interface MusicCallBack{
		void playMusic(int index);
		void stopMusic();
	}
	//==============================end==================================================
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setTabColor(int position) {
		int selectedColor = getResources().getColor(R.color.tab_current_bg_color);
		int unSelectedColor = getResources().getColor(R.color.main_title_normal_color);
		vvpContainer.setCurrentItem(position, true);
		switch (position) {
		case 0:
			ivFixed.setBackground(getResources().getDrawable(R.drawable.color_ring_check));
			ivRandom.setBackground(getResources().getDrawable(R.drawable.color_ring_unchecked));
			vtvFixed.setTextColor(selectedColor);
			vtvMengFixed.setTextColor(selectedColor);
			vtvRandom.setTextColor(unSelectedColor);
			vtvMengRandom.setTextColor(unSelectedColor);
			break;
		case 1:
			ivFixed.setBackground(getResources().getDrawable(R.drawable.color_ring_unchecked));
			ivRandom.setBackground(getResources().getDrawable(R.drawable.color_ring_check));
			vtvFixed.setTextColor(unSelectedColor);
			vtvMengFixed.setTextColor(unSelectedColor);
			vtvRandom.setTextColor(selectedColor);
			vtvMengRandom.setTextColor(selectedColor);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any value other than "chinese" shows the VerticalTextView labels; the argument must not be
	 * null, since equals is called on it.
	 */
	private void setState(String language) {
		if(language.equals("chinese")) {
			vtvFixed.setVisibility(View.VISIBLE);
			vtvRandom.setVisibility(View.VISIBLE);
			vtvColorRingModel.setVisibility(View.VISIBLE);
			
			vtvMengFixed.setVisibility(View.GONE);
			vtvMengRandom.setVisibility(View.GONE);
			vtvMengColorRingModel.setVisibility(View.GONE);
		}else {
			vtvFixed.setVisibility(View.GONE);
			vtvRandom.setVisibility(View.GONE);
			vtvColorRingModel.setVisibility(View.GONE);
			
			vtvMengFixed.setVisibility(View.VISIBLE);
			vtvMengRandom.setVisibility(View.VISIBLE);
			vtvMengColorRingModel.setVisibility(View.VISIBLE);
		}
	}
	
}
