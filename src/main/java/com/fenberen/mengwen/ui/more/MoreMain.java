/*
 * Builds the "more" panel as a LinearLayout. The constructor inflates more_main into this view,
 * and initData lays out six MoreItem tiles, two per row, each tagged with its MoreItem so onClick
 * can dispatch on the item id. Tiles 0, 4 and 5 open a CommonDialog whose id equals the tile id.
 * confirmClick and cancelClick are registered as that dialog's button listener and switch on the
 * same id to save the language, clear caches or exit. The fields currentLanguage, isConfirm and
 * holder are shared between the dialog builders and confirmClick, so they carry the language
 * choice across the two-step confirmation.
 */
package com.fenberen.mengwen.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmerex.imusic.dialog.CommonDialog;
import com.telmerex.imusic.dialog.ShowShareDialog;
import com.telmerex.imusic.model.MusicInfoManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.view.MoreItem;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.ui.AboutActivity;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.groupitem.MusicLib_Item;
import com.fenberen.mengwen.ui.my.AdviceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreMain extends LinearLayout implements View.OnClickListener, CommonDialog.ButtonClickListener {
	private Activity mContext;

	private View root;
	private LinearLayout layout_more_item;
	private VerticalTextView textview_meng_more_title;
	/**
	 * Starts as the saved language and is overwritten by setLanguageSettingViewState on every row
	 * tap; confirmClick saves "chinese" only for an exact match and "mengwen" for any other value.
	 */
	private String currentLanguage;
	/**
	 * False until the first confirm in the language dialog; a second confirm while true saves and
	 * relaunches, and cancelClick resets it.
	 */
	private Boolean isConfirm = false;
	
	private SettingManager sm;
	/**
	 * Replaced each time showLanguageDialog or showCommonTextDialog runs, so it points at the
	 * views of whichever of those two dialogs opened last; confirmClick case 0 reads rlSecondView
	 * and llFirstView from it.
	 */
	private Holder holder;
	public MoreMain(Activity context) {
		super(context);
		this.mContext = context;
		sm = SettingManager.getInstance();
		currentLanguage = sm.getLanguageKind(mContext);
		
		// With a non-null root the inflated layout is attached to this view and inflate returns
		// that root, so root is this view itself; that is why findViewById on this also finds the
		// title below.
		root = LayoutInflater.from(context).inflate(R.layout.more_main, this); 
		layout_more_item =(LinearLayout) root.findViewById(R.id.layout_more_item);
		textview_meng_more_title = (VerticalTextView) findViewById(R.id.textview_meng_more_title);
		textview_meng_more_title.setTypeface(ImusicApplication.fontFace);
		textview_meng_more_title.setText("");
		initData();
	}
	
	/**
	 * The ids 0 to 5 given here are the values onClick switches on; all titles are empty strings.
	 */
	private void initData(){ 
		List<MoreItem> datas = new ArrayList<MoreItem>();
		datas.add(new MoreItem(R.drawable.more_language, "","",0));
		datas.add(new MoreItem(R.drawable.more_feedback, "","",1));
		datas.add(new MoreItem(R.drawable.more_about, "","",2));
		datas.add(new MoreItem(R.drawable.more_share, "","",3));
		datas.add(new MoreItem(R.drawable.more_clear, "","",4));
		datas.add(new MoreItem(R.drawable.more_exit, "","",5)); 
		LinearLayout layout = null; 
		// Clearing first keeps a repeated call from appending a second set of rows.
		layout_more_item.removeAllViews();
		// Two items per horizontal row
		for(int i=0,size=datas.size(); i < size; i++)
		{
			// Each even index starts a new row with weightSum 2, so the six items give three rows
			// (i = 0, 2, 4) of two half-width items.
			if(i%2==0)
			{
				layout = new LinearLayout(mContext);
				layout.setWeightSum(2);
				layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT)); 
				layout.setOrientation(LinearLayout.HORIZONTAL);
			} 
			MusicLib_Item item = new MusicLib_Item(mContext);
			// Items 0 and 1 pass true as the fifth SetData argument and later items pass false;
			// among later items, odd indexes (3 and 5) also pass true as the last argument.
			if((i == 0 || i ==1)){
				item.SetData(datas.get(i).icon , datas.get(i).title,datas.get(i).mengTitle, true,true,true,false);
			}else{
				if(i%2 == 0){
					item.SetData(datas.get(i).icon , datas.get(i).title, datas.get(i).mengTitle,true,false, true, false);
				}else{
					item.SetData(datas.get(i).icon , datas.get(i).title,datas.get(i).mengTitle, true,false,  true, true);
				} 
			}
			
			// onClick reads this tag back to learn which tile was tapped.
			item.setTag(datas.get(i));
			item.setOnClickListener(this);
			layout.addView(item);
			((LinearLayout.LayoutParams)item.getLayoutParams()).weight = 1f;
			// A row is attached when its first item is added; the second item is added later to
			// the already attached row.
			if(i%2==0)
				layout_more_item.addView(layout);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the tiles built in initData carry a MoreItem tag and register this listener.
		MoreItem model=(MoreItem)v.getTag();
		switch (model.id) {
			case 0: 
				showLanguageDialog();
			break;
			case 1: 
				mContext.startActivity(new Intent(mContext, AdviceActivity.class));
			break;
			case 2: 
				mContext.startActivity(new Intent(mContext, AboutActivity.class));
			break;
			case 3:
				showShareDialog();
			break;
			case 4:
				// Dialog id 4 routes the confirm button to the cache-clearing branch of
				// confirmClick.
				showClearCacheDialog("" 
								,"",4);
			break;
			case 5:
				// Dialog id 5 routes the confirm button to AppUtils.exitApp in confirmClick.
				showCommonTextDialog("" 
								,"" 
								,""
								,"",5);
			break;
		}
	}
	
	private void showShareDialog() {
		ShowShareDialog dialog = new ShowShareDialog(mContext,null,null,"");

		dialog.setDialogTitle("","");

		dialog.show();
	}


	/**
	 * Here it is used only for the exit prompt. It fills a fresh Holder with the two tip views,
	 * and once the dialog is shown setCleanCacheViewState picks which tip is visible.
	 */
	private void showCommonTextDialog(String chinesTitle, String mengWenTitle, String chineseContent, String mengWenContent, int dialogId){
		CommonDialog dialog = new CommonDialog(mContext);
		View containerView = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_text_container, null);
		
		holder = new Holder();
		holder.vtvMengCommonTextTips = (VerticalTextView) containerView.findViewById(R.id.vtv_meng_common_text_tips);
		holder.vtvMengCommonTextTips.setTypeface(ImusicApplication.fontFace);
		holder.vtvMengCommonTextTips.setText(mengWenContent);
		holder.vtvCommonTextTips = (VerticalHorTextView) containerView.findViewById(R.id.vtv_common_text_tips);
		holder.vtvCommonTextTips.setText(chineseContent);
		
		dialog.setDialogTitle(chinesTitle, mengWenTitle);
		dialog.setId(dialogId);
		dialog.setContainerView(containerView);
		dialog.setButtonClickListener(this); 
		dialog.show();
		setCleanCacheViewState(holder);
	}
	
	/**
	 * Opens the dialog as id 0. Tapping either row updates the check rings and currentLanguage
	 * through setLanguageSettingViewState, and the anonymous listeners read the holder field at
	 * click time.
	 */
	private void showLanguageDialog() {
		CommonDialog dialog = new CommonDialog(mContext);
		View containerView = LayoutInflater.from(mContext).inflate(R.layout.dialog_language_setting_container, null);
		
		holder = new Holder();
		holder.vtvMeng = (VerticalTextView) containerView.findViewById(R.id.vtv_meng);
		holder.vtvMeng.setTypeface(ImusicApplication.fontFace);
		holder.vtvMengConfirmAgain = (VerticalTextView) containerView.findViewById(R.id.vtv_meng_confirm_again);
		holder.vtvMengConfirmAgain.setTypeface(ImusicApplication.fontFace);
		holder.vtvConfirmAgain = (VerticalHorTextView) containerView.findViewById(R.id.vtv_confirm_again);
		holder.rlChinese = (RelativeLayout) containerView.findViewById(R.id.rl_chinese);
		holder.rlMeng = (RelativeLayout) containerView.findViewById(R.id.rl_meng);
		holder.rlSecondView = (RelativeLayout) containerView.findViewById(R.id.rl_second_view);
		holder.llFirstView = (LinearLayout) containerView.findViewById(R.id.ll_first_view);
		holder.ivChinese = (ImageView) containerView.findViewById(R.id.iv_chinese);
		holder.ivMeng = (ImageView) containerView.findViewById(R.id.iv_meng);
		holder.rlChinese.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLanguageSettingViewState(holder, "chinese", true);
			}
		});
		holder.rlMeng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLanguageSettingViewState(holder, "mengwen", true);
			}
		});

		dialog.setDialogTitle("", "");
		dialog.setId(0);
		dialog.setContainerView(containerView);
		dialog.setButtonClickListener(this); 
		dialog.show();
		
		// Runs after show so the ring matching the saved language starts checked; this also resets
		// currentLanguage to the saved value if earlier taps had changed it.
		setLanguageSettingViewState(holder, sm.getLanguageKind(mContext), true);
	}

	/**
	 * Shows the current image and music cache sizes, each read once when the dialog opens, and
	 * routes the confirm button by dialogId.
	 */
	private void showClearCacheDialog(String chinesTitle, String mengWenTitle, int dialogId) {
		CommonDialog dialog = new CommonDialog(mContext);
		View containerView = LayoutInflater.from(mContext).inflate(R.layout.dialog_cache_content, null);

		VerticalHorTextView textview_image_text=(VerticalHorTextView) containerView.findViewById(R.id.textview_image_text);
		VerticalHorTextView textview_music_text=(VerticalHorTextView) containerView.findViewById(R.id.textview_music_text);

		VerticalTextView textview_image_meng_num=(VerticalTextView) containerView.findViewById(R.id.textview_image_meng_num);
		VerticalTextView textview_image_meng_text=(VerticalTextView) containerView.findViewById(R.id.textview_image_meng_text);
		VerticalTextView textview_music_meng_text=(VerticalTextView) containerView.findViewById(R.id.textview_music_meng_text);
		VerticalTextView textview_music_meng_num=(VerticalTextView) containerView.findViewById(R.id.textview_music_meng_num);

		textview_image_meng_num.setTypeface(ImusicApplication.fontFace);
		textview_image_meng_text.setTypeface(ImusicApplication.fontFace);
		textview_music_meng_text.setTypeface(ImusicApplication.fontFace);
		textview_music_meng_num.setTypeface(ImusicApplication.fontFace);

		File cacheImageFile=new File(FileUtils.getImageCachePath(mContext));
		File cacheMusicFile=new File(FileUtils.getMusicCachePath(mContext));

		long cacheImageSize=FileUtils.getFileSize(cacheImageFile);
		long cacheMusicSize=FileUtils.getFileSize(cacheMusicFile);

		textview_image_text.setText("");
		textview_music_text.setText("");

		textview_image_meng_text.setText("");
		textview_music_meng_text.setText("");

		// getFileSizeString formats the byte count, and a space is prepended before it is shown in
		// the meng number views.
		textview_image_meng_num.setText(" "+FileUtils.getFileSizeString(cacheImageSize));
		textview_music_meng_num.setText(" "+FileUtils.getFileSizeString(cacheMusicSize));


		// The saved setting, not currentLanguage, decides whether the Chinese labels or the meng
		// labels are visible; the size numbers stay visible either way.
		if (sm.getLanguageKind(mContext).equals("chinese")) {
			textview_image_text.setVisibility(View.VISIBLE);
			textview_music_text.setVisibility(View.VISIBLE);
			textview_image_meng_text.setVisibility(View.GONE);
			textview_music_meng_text.setVisibility(View.GONE);
		} else {
			textview_image_text.setVisibility(View.GONE);
			textview_music_text.setVisibility(View.GONE);
			textview_image_meng_text.setVisibility(View.VISIBLE);
			textview_music_meng_text.setVisibility(View.VISIBLE);
		}

		dialog.setDialogTitle(chinesTitle, mengWenTitle);
		dialog.setId(dialogId);
		dialog.setContainerView(containerView);
		dialog.setButtonClickListener(this);
		dialog.show();

	}
	
	/**
	 * The parameter shadows the field and is copied into it. Any value other than "chinese" checks
	 * the meng ring. The confirm-again texts are switched only when the selection equals the saved
	 * language and extendable is true; for example, with "chinese" saved, tapping the meng row
	 * only swaps the rings and leaves those texts as they were.
	 */
	private void setLanguageSettingViewState(Holder holder, String currentLanguage, boolean extendable){
		this.currentLanguage = currentLanguage;
		if(currentLanguage.equals("chinese")){
			holder.ivChinese.setImageResource(R.drawable.color_ring_check);
			holder.ivMeng.setImageResource(R.drawable.color_ring_unchecked);
			if(sm.getLanguageKind(mContext).equals("chinese") && extendable){
				holder.vtvMengConfirmAgain.setVisibility(View.GONE);
				holder.vtvConfirmAgain.setVisibility(View.VISIBLE);
			}
		}else{
			holder.ivMeng.setImageResource(R.drawable.color_ring_check);
			holder.ivChinese.setImageResource(R.drawable.color_ring_unchecked);
			if(sm.getLanguageKind(mContext).equals("mengwen") && extendable){
				holder.vtvConfirmAgain.setVisibility(View.GONE);
				holder.vtvMengConfirmAgain.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shows exactly one tip view, chosen by the saved language.
	 */
	private void setCleanCacheViewState(Holder holder){
		if(sm.getLanguageKind(mContext).equals("chinese")){
			holder.vtvMengCommonTextTips.setVisibility(View.GONE);
			holder.vtvCommonTextTips.setVisibility(View.VISIBLE);
		}else{
			holder.vtvMengCommonTextTips.setVisibility(View.VISIBLE);
			holder.vtvCommonTextTips.setVisibility(View.GONE);
		}
	}

	/**
	 * Each dialog fills only its own fields; the rest stay null, so a Holder from one dialog
	 * cannot serve the other.
	 */
	class Holder{
		VerticalTextView vtvMeng,vtvMengConfirmAgain,vtvMengCommonTextTips;
		VerticalHorTextView vtvConfirmAgain,vtvCommonTextTips;
		ImageView ivChinese,ivMeng;
		RelativeLayout rlChinese,rlMeng,rlSecondView;
		LinearLayout llFirstView;
	}
	
	@Override
	public void confirmClick(CommonDialog dialog) {
		// The id was set by the show method that opened this dialog.
		switch (dialog.getId()) {
		case 0:
			// First confirm shows the second confirmation view; the second one saves and restarts the app
			if(isConfirm){
				if(currentLanguage.equals("chinese")){
					sm.setLanguageKind(mContext, "chinese");
				}else{
					sm.setLanguageKind(mContext, "mengwen");
				}
				// Relaunches the app's launch activity so the saved language takes effect; this
				// dialog is not dismissed on this path.
				Intent intent= mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()); 
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				mContext.startActivity(intent);
			} else {
				// Swaps the first view for the second view inside the same dialog; dismissing and
				// showing it again re-displays it with the new content.
				isConfirm = true;
				holder.rlSecondView.setVisibility(View.VISIBLE);
				holder.llFirstView.setVisibility(View.GONE);
				dialog.dismiss();
				dialog.show();
			}
			break;
		case 4:
			// The image cache directory is removed through deleteDirectory, the music cache is
			// emptied through delAllFile, and then MusicInfoManager.cleanCachedMusicFile runs
			// before the toast.
			FileUtils.deleteDirectory(FileUtils.getImageCachePath(mContext));
			FileUtils.delAllFile(FileUtils.getMusicCachePath(mContext));
			MusicInfoManager.cleanCachedMusicFile();
			AppUtils.showToast(mContext,
					"");
			dialog.dismiss();
			break;
		case 5:
			// Exits without dismissing the dialog.
			AppUtils.exitApp(mContext);
			break;
		}
	}
	@Override
	public void cancelClick(CommonDialog dialog) {
		// Runs for every dialog id, so the next language dialog always starts at the first
		// confirmation step.
		isConfirm = false;
		dialog.dismiss();
	}
}
