/*
 * A vertical search panel: it inflates its layout, binds its controls, chooses a per-language
 * history store and then loads the popular keywords into a row of tappable items. Typing into the
 * edit field sends a suggestion query for each non-blank change and shows the returned words in a
 * horizontal list. Submitting from the keyboard, tapping a suggestion or tapping a popular keyword
 * all record the word in the comma-separated history and open Search_Details with it under
 * "keyword". The history button opens Search_History. The constructor must bind views before
 * choosing the store and attaching listeners, because both use the fields that initView fills.
 */
package com.fenberen.mengwen.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerex.imusic.service.SettingManager;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.ui.adapter.SearchHotKeyAdapter;
import com.fenberen.mengwen.ui.controls.HorizontalListView;
import com.fenberen.mengwen.ui.controls.VerticalEditText;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.groupitem.Search_Hotword_Item;
import com.fenberen.mengwen.util.JsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMain extends LinearLayout implements View.OnClickListener{
	/**
	 * The inflated layout root, attached to this panel itself.
	 */
	View root;
	Activity context;
	
	LinearLayout layout_keyword_data;
	
	ImageView imageview_search_history_btn,imageview_search_delete;
	VerticalTextView textview_meng_search_title;
	VerticalTextView textview_hot_meng_name;
	VerticalHorTextView textview_hot_name;
	AutoCompleteTextView search_TextView;
	VerticalEditText editText;
	HorizontalListView listivew_hot_keyword;
	
	/**
	 * Declared but not assigned anywhere in this class.
	 */
	static Handler updateHistory;
	/**
	 * Popular keywords from the most recent getHotWords response, rebuilt on every successful
	 * reply.
	 */
	List<String> keyList;
	
	/**
	 * History store picked in the constructor; every history read and write below goes through it.
	 */
	private SharedPreferences spf;
	private String PREFERENCE_NAME = "search_keyword";
	private String PREFERENCE_MENG_NAME = "search_meng_keyword";
	/**
	 * Written by the text listeners and the keyword click handler but not read in this class.
	 */
	private boolean isShowItemClick = false;
	
	public SearchMain(Activity context) {
		super(context);
		this.context = context;
	
		// Any exception thrown while building the panel is printed and swallowed, so the panel can
		// end up partly set up, for example with no listeners attached.
		try {
			root = LayoutInflater.from(context).inflate(
				R.layout.search_main, SearchMain.this);
			
			initView();
			
			// Chinese mode and the other language keep their histories in separate preference
			// files, so the saved searches of one language never appear in the other; only one of
			// the two "hot" headings is shown.
			if(SettingManager.getInstance().getLanguageKind(context).equals("chinese")){
				spf = context.getSharedPreferences(PREFERENCE_NAME, 0);
				textview_hot_name.setVisibility(View.VISIBLE);
				textview_hot_meng_name.setVisibility(View.GONE);
			}
			else{
				spf = context.getSharedPreferences(PREFERENCE_MENG_NAME, 0);
				textview_hot_name.setVisibility(View.GONE);
				textview_hot_meng_name.setVisibility(View.VISIBLE);
			}
			initEvent();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	private void initView() {
		textview_meng_search_title = (VerticalTextView) findViewById(R.id.textview_meng_search_title);
		textview_meng_search_title.setTypeface(ImusicApplication.fontFace);
		textview_meng_search_title.setText("");
			
		layout_keyword_data = (LinearLayout) findViewById(R.id.layout_keyword_data);
		
		textview_hot_name = (VerticalHorTextView) findViewById(R.id.textview_hot_name);
		textview_hot_meng_name = (VerticalTextView) findViewById(R.id.textview_hot_meng_name);
		textview_hot_meng_name.setTypeface(ImusicApplication.fontFace);
		textview_hot_meng_name.setText("");
		
		imageview_search_history_btn = (ImageView)findViewById(R.id.imageview_search_history_btn);
		
		imageview_search_delete = (ImageView)findViewById(R.id.imageview_search_delete);
		editText = (VerticalEditText) findViewById(R.id.editText);
		// The search action makes the soft keyboard send IME_ACTION_SEARCH, which the editor
		// listener below handles.
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setHorizontallyScrolling(false);
		listivew_hot_keyword = (HorizontalListView) findViewById(R.id.listivew_hot_keyword);
	}
	private void initEvent() {
		imageview_search_history_btn.setOnClickListener(this);
		imageview_search_delete.setOnClickListener(this);
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				
				// IME_NULL also accepts the hardware Enter key. Blank input is ignored and neither
				// saved nor searched.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					if(!editText.getText().toString().trim().equals("")){
						String str = spf.getString("keyword",  "");
						// The commas around both sides make the match whole-word. With str "a,b,"
						// and input "b", ",a,b," contains ",b,", so nothing changes. With input
						// "ab" nothing matches, and str becomes "a,b,ab,".
						if(!("," + str).contains("," + editText.getText().toString().trim() + ",")){
							// A string with no comma is treated as an empty history (the default
							// is ""), so it is replaced rather than appended to.
							if(str.contains(",")){
								str += editText.getText().toString().trim()+ ",";
							}else{
								str = editText.getText().toString().trim() + ",";
							}
						}
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("keyword", str);
						editor.commit();
						
						Intent i = new Intent();
						i.putExtra("keyword", editText.getText().toString().trim());
						i.setClass(context, Search_Details.class);
						context.startActivity(i);

					}
				}
				// Returning false leaves the action unconsumed, so the default editor handling
				// still runs after the search opens.
				return false;
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters that replaced the changed range, so a deletion
				// sets the flag to false.
				if(count > 0){
					isShowItemClick = true;
				}else{
					isShowItemClick = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every non-blank change sends a new suggestion query with the untrimmed text. The
				// list is shown at once, before any reply arrives.
				if(s.toString().trim().length() > 0){
					imageview_search_delete.setVisibility(View.VISIBLE);
					searchHotwords(s.toString());
					listivew_hot_keyword.setVisibility(View.VISIBLE);
					isShowItemClick = true;
				}else{
					imageview_search_delete.setVisibility(View.GONE);
					listivew_hot_keyword.setVisibility(View.GONE);
					isShowItemClick = false;
				}
				
			}
		});
		
		listivew_hot_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// position indexes hotKeyList, the same list the current adapter was built from.
				String hotKey = hotKeyList.get(position);				
				saveSearchKey(hotKey);				
				Intent i = new Intent();
				i.putExtra("keyword", hotKey);
				i.setClass(context, Search_Details.class);
				context.startActivity(i);
			}
		});
	}
	private void initData() {
		getHotWords();
	}
	
	private void initHotword(List<String> list){
	
		// Clearing first keeps repeated hot-word loads from stacking duplicate items.
		layout_keyword_data.removeAllViews();
		for(int i =0; i<list.size(); i++){
			Search_Hotword_Item item_keyword = new Search_Hotword_Item(context);
				item_keyword.SetData(list.get(i).toString(),
						list.get(i).toString(), true);
			// The tag carries the keyword so that keyowrd_itemClick can read it back.
			item_keyword.setTag(list.get(i));
			item_keyword.setOnClickListener(keyowrd_itemClick);
			layout_keyword_data.addView(item_keyword);
			// The params exist only after addView. A weight of 1 gives every item an equal share
			// of the row.
			LinearLayout.LayoutParams layoutParams =  (android.widget.LinearLayout.LayoutParams) item_keyword.getLayoutParams();
			layoutParams.weight  = 1;
		}
	}
	
	// Search history is kept as one comma-separated string under "keyword"
	private void saveSearchKey(String key){
		String str = spf.getString("keyword",  "");
		if(!("," + str).contains("," + key + ",")){
			if(str.contains(",")){
				str += key + ",";
			}else{
				str = key + ",";
			}
		}
		
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("keyword", str);
		editor.commit();
	}
	
	private void getHotWords(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);		
		ImusicApplication.getInstance().getController().QueryHotwords(params, new OnHttpPostListener() {
				@Override
				public void onHttpRespondContent(int what, int errInfo, String ansString) {
					try {
						// Only replies that JsonParser accepts as successful are parsed; any other
						// reply leaves the keyword row as it was.
						if(JsonParser.isSuccessResult(ansString)){
							JSONObject jsonobj;
							jsonobj = new JSONObject(ansString);		
							JSONArray ansList = jsonobj.getJSONArray("listItems");
							if(ansList!=null){
								// Only the last element of "listItems" is used. Its "listContent"
								// array holds objects whose "keyword" strings become the items. An
								// empty "listItems" makes get(-1) throw a JSONException, which the
								// catch below prints.
								JSONObject lastItem = new JSONObject(ansList.get(ansList.length()-1).toString());
								JSONArray list = lastItem.getJSONArray("listContent");
								keyList = new ArrayList<String>();
								for(int i=0; i<list.length(); i++){
									JSONObject keywordItem = new JSONObject(list.get(i).toString());
									String keyword = keywordItem.getString("keyword");
									keyList.add(keyword);					
								}
								initHotword(keyList);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Network failures are ignored, so the keyword area stays empty or keeps its
				// earlier contents.
				@Override
				public void onException(int what, Exception e) {
					
				}
			});
	}
	
	/**
	 * Unlike the keyboard path, this handler trims the tagged word before saving it and before
	 * starting the details search.
	 */
	View.OnClickListener keyowrd_itemClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String model = (String)v.getTag();	
			saveSearchKey(model.trim());
			isShowItemClick = true;
			Intent i = new Intent();
			i.putExtra("keyword", model.toString().trim());
			i.setClass(context, Search_Details.class);
			context.startActivity(i);
	    }
	};
		
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageview_search_history_btn:
			Intent i = new Intent(context, Search_History.class);
			context.startActivity(i);
			break;
		case R.id.imageview_search_delete:
			System.out.println("");
			// Clearing the text fires afterTextChanged, which hides this button and the suggestion
			// list.
			editText.setText("");
			break;
		}
	}
	
	
	/**
	 * Shared between the suggestion reply handler, which refills it, and the item click listener,
	 * which reads it by position.
	 */
	List<String> hotKeyList = new ArrayList<String>();
	SearchHotKeyAdapter hotKeyAdapter;
	
	private void searchHotwords(String keyword){
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);		
		// The single-argument URLEncoder.encode uses the platform default charset.
		params.put("keyword", URLEncoder.encode(keyword));
		params.put("type", "1");
		// Asks the server for at most five suggestions.
		params.put("returnCount", "5");
		ImusicApplication.getInstance().getController().searchHotWords(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int errInfo, String ansString) {
				try {
					if(JsonParser.isSuccessResult(ansString)){
						// isNull is true when the key is absent or holds JSON null; in both cases
						// the list is cleared and hidden.
						if(!new JSONObject(ansString).isNull("qryHotWordsItemList")){
							JSONArray ansList = new JSONObject(ansString).getJSONArray("qryHotWordsItemList");
							hotKeyList.clear();
							for(int i = 0; i < ansList.length(); i++){
								hotKeyList.add(new JSONObject(ansList.get(i).toString()).getString("hotword"));
							}
							// A new adapter is built on every reply instead of the old one being
							// notified of the change.
							hotKeyAdapter = new SearchHotKeyAdapter(getContext(), hotKeyList);
							listivew_hot_keyword.setAdapter(hotKeyAdapter);
							listivew_hot_keyword.setVisibility(View.VISIBLE);
							System.out.println("hotword="+hotKeyList.size());
						}else{
							hotKeyList.clear();	
							listivew_hot_keyword.setVisibility(View.GONE);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onException(int what, Exception e) {
				
			}
		});
	}
		
}
