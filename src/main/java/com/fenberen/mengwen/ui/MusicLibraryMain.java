/*
 * Builds a four-tab music library screen: four clickable header buttons sit above a ViewPager
 * whose pages are MusicLib_Main, MusicLib_Ranking, MusicLib_Classify and MusicLib_Singer views.
 * Tapping a header calls setMainTabSelected, which recolors the headers and jumps the pager
 * without animation. A swipe reaches onPageSelected, which calls setMainTabSelected as well, so
 * both paths end with the same highlight. The inner adapter builds each page lazily and caches it
 * in mainViewMaps behind a soft reference, rebuilding it if the reference was cleared. The
 * constructor must inflate the layout before initViews looks up children, and initEvents must
 * attach the adapter before the first tab is selected.
 */
package com.fenberen.mengwen.ui;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.ui.controls.VerticalHorTextView;
import com.fenberen.mengwen.ui.controls.VerticalTextView;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Classify;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Main;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Ranking;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Singer;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MusicLibraryMain extends LinearLayout implements View.OnClickListener,ViewPager.OnPageChangeListener{
    private TextView lodingtext;
    private VerticalHorTextView tvOnlineText1,tvOnlineText2,tvOnlineText3,tvOnlineText4;
    private LinearLayout rlOnlineBtn1, rlOnlineBtn2, rlOnlineBtn3, rlOnlineBtn4;
    private VerticalTextView textview_meng_text1,textview_meng_text2,textview_meng_text3,textview_meng_text4;
    private ViewPager viewPager;

    /**
     * Caches one page view per page index. SoftReference lets the runtime reclaim a page under
     * memory pressure, after which instantiateItem creates a fresh instance.
     */
    private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();
    /**
     * Page indexes serve as tab indexes and pager positions alike. MAIN_PAGE_COUNT is returned by
     * getCount, so it must match the four cases handled in instantiateItem.
     */
    private static final int PAGE_RECOMMAND = 0;
    private static final int PAGE_RANKING = 1;
    private static final int PAGE_SONGLIST = 2;
    private static final int PAGE_SINGER = 3;
    private static final int MAIN_PAGE_COUNT = 4;
    boolean isLoad=false;
    Handler handler = new Handler();
    /**
     * Kept as an Activity because every page constructor takes it and MobclickAgent.onEvent
     * receives it.
     */
    private Activity context;
    public interface CallBackFresh {
        void freshView();
    }

    public MusicLibraryMain(Activity context) {
        super(context);
        this.context=context;
        // Inflates into this LinearLayout itself, so the findViewById calls in initViews search
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.musiclibraryframent, this);
        initViews();
        initEvents();
        // Must follow initEvents so the adapter is in place when setMainTabSelected moves the
        // pager; it also gives the first header its highlight at start.
        setMainTabSelected(PAGE_RECOMMAND);
        viewPager.setVisibility(View.VISIBLE);
        // The pager is shown and lodingtext hidden at once, so construction does not wait on any
        // load.
        lodingtext.setVisibility(View.GONE);
    }

    private void initViews() {
        tvOnlineText1 = (VerticalHorTextView) this.findViewById(R.id.tvOnlineText1);
        tvOnlineText2 = (VerticalHorTextView) this.findViewById(R.id.tvOnlineText2);
        tvOnlineText3 = (VerticalHorTextView) this.findViewById(R.id.tvOnlineText3);
        tvOnlineText4 = (VerticalHorTextView) this.findViewById(R.id.tvOnlineText4);
        textview_meng_text1 = (VerticalTextView) this.findViewById(R.id.textview_meng_text1);
        textview_meng_text2 = (VerticalTextView) this.findViewById(R.id.textview_meng_text2);
        textview_meng_text3 = (VerticalTextView) this.findViewById(R.id.textview_meng_text3);
        textview_meng_text4 = (VerticalTextView) this.findViewById(R.id.textview_meng_text4);
        textview_meng_text1.setTypeface(ImusicApplication.fontFace);
        textview_meng_text2.setTypeface(ImusicApplication.fontFace);
        textview_meng_text3.setTypeface(ImusicApplication.fontFace);
        textview_meng_text4.setTypeface(ImusicApplication.fontFace);
        // The VerticalTextView labels start blank; within this class only their color changes
        // later, in setMainTabSelected.
        textview_meng_text1.setText("");
        textview_meng_text2.setText("");
        textview_meng_text3.setText("");
        textview_meng_text4.setText("");
        lodingtext=(TextView)findViewById(R.id.lodingtext);
        rlOnlineBtn1 = (LinearLayout) this.findViewById(R.id.rlOnlineBtn1);
        rlOnlineBtn2 = (LinearLayout) this.findViewById(R.id.rlOnlineBtn2);
        rlOnlineBtn3 = (LinearLayout) this.findViewById(R.id.rlOnlineBtn3);
        rlOnlineBtn4 = (LinearLayout) this.findViewById(R.id.rlOnlineBtn4);
        viewPager = (ViewPager) this.findViewById(R.id.main_viewpager);
    }

    private void initEvents() {
        rlOnlineBtn1.setOnClickListener(this);
        rlOnlineBtn2.setOnClickListener(this);
        rlOnlineBtn3.setOnClickListener(this);
        rlOnlineBtn4.setOnClickListener(this);
        MainViewPagerAdapter adapter = new MainViewPagerAdapter();
        viewPager.setAdapter(adapter);
        // Registers this class so swipes reach onPageSelected and keep the headers in step with
        // the pager.
        viewPager.setOnPageChangeListener(this);
    }



    class MainViewPagerAdapter extends PagerAdapter {
        public String musickey="MusicLib";
        @Override
        public int getCount() {
            return MAIN_PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as the key object, so an identity check
            // is enough.
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each case builds its view only when the map has no entry or the soft reference was
            // cleared. For example, the first visit to position 1 builds a MusicLib_Ranking and
            // stores it under key 1, and a later visit reuses that same view.
            switch (position) {
                case PAGE_RECOMMAND:
                    if (mainViewMaps.get(PAGE_RECOMMAND) == null
                            || mainViewMaps.get(PAGE_RECOMMAND).get() == null) {
                        MusicLib_Main homeMain = new MusicLib_Main(context);
                        mainViewMaps.put(PAGE_RECOMMAND, new SoftReference<View>(
                                homeMain));
                    }
                    // Every case clears Constants.um_column_name once its page is ensured.
                    Constants.um_column_name="";
                    break;
                case PAGE_RANKING:
                    if (mainViewMaps.get(PAGE_RANKING) == null
                            || mainViewMaps.get(PAGE_RANKING).get() == null) {
                        MusicLib_Ranking ranking=new MusicLib_Ranking(context);
                        mainViewMaps.put(PAGE_RANKING, new SoftReference<View>(
                                ranking));
                    }
                    Constants.um_column_name="";
                    break;
                case PAGE_SONGLIST:
                    if (mainViewMaps.get(PAGE_SONGLIST) == null
                            || mainViewMaps.get(PAGE_SONGLIST).get() == null) {
                        MusicLib_Classify classify=new MusicLib_Classify(context);
                        mainViewMaps.put(PAGE_SONGLIST, new SoftReference<View>(
                                classify));
                    }
                    Constants.um_column_name="";
                    break;
                case PAGE_SINGER:
                    if (mainViewMaps.get(PAGE_SINGER) == null
                            || mainViewMaps.get(PAGE_SINGER).get() == null) {
                        MusicLib_Singer singer=new MusicLib_Singer(context);
                        mainViewMaps.put(PAGE_SINGER, new SoftReference<View>(
                                singer));
                    }
                    Constants.um_column_name="";
                    break;
            }
            // Reads the reference that the switch has just filled or found non-null; this relies
            // on position being 0 to 3, which getCount keeps it to.
            View view = mainViewMaps.get(position).get();
            if (view != null) {
                // The returned view becomes the object that isViewFromObject and destroyItem
                // receive for this position.
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view from the pager leaves it in mainViewMaps, so the same page can be
            // added back when its position returns.
            if (object instanceof View) {
                container.removeView((View)object);
            }
        }
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Each case highlights the matching header, clears um_column_name and sends the same
        // page_channel event through MobclickAgent; the setCurrentItem inside setMainTabSelected
        // targets the item the pager already shows.
        switch (index){
            case PAGE_RECOMMAND:
                setMainTabSelected(PAGE_RECOMMAND);
                Constants.um_column_name="";
                MobclickAgent.onEvent(context, "page_channel","");
                break;
            case PAGE_RANKING:
                setMainTabSelected(PAGE_RANKING);
                Constants.um_column_name="";
                MobclickAgent.onEvent(context, "page_channel","");
                break;
            case PAGE_SONGLIST:
                setMainTabSelected(PAGE_SONGLIST);
                Constants.um_column_name="";
                MobclickAgent.onEvent(context, "page_channel","");
                break;
            case PAGE_SINGER:
                setMainTabSelected(PAGE_SINGER);
                Constants.um_column_name="";
                MobclickAgent.onEvent(context, "page_channel","");
                break;
        }
        // Logs um_column_name, which every case has just cleared.
        Log.d("MobclickAgent.onEvent","page_channel onClick="+Constants.um_column_name);
    }

    /**
     * Headers map to pages in order: rlOnlineBtn1 to page 0 through rlOnlineBtn4 to page 3.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlOnlineBtn1:
                setMainTabSelected(PAGE_RECOMMAND);
                break;
            case R.id.rlOnlineBtn2:
                setMainTabSelected(PAGE_RANKING);
                break;
            case R.id.rlOnlineBtn3:
                setMainTabSelected(PAGE_SONGLIST);
                break;
            case R.id.rlOnlineBtn4:
                setMainTabSelected(PAGE_SINGER);
                break;
        }
    }

    /**
     * Resets all eight labels to the normal color, then paints the chosen tab's pair with the
     * click color and moves the pager there without a scroll animation. A position outside 0 to 3
     * leaves every label normal and the pager where it is.
     */
    private void setMainTabSelected(int position) {
        tvOnlineText1.setTextColor(getResources().getColor(R.color.main_title_normal_color));
        tvOnlineText2.setTextColor(getResources().getColor(R.color.main_title_normal_color));
        tvOnlineText3.setTextColor(getResources().getColor(R.color.main_title_normal_color));
        tvOnlineText4.setTextColor(getResources().getColor(R.color.main_title_normal_color));

        textview_meng_text1.setTextColor(getResources().getColor(R.color.main_title_normal_color));
        textview_meng_text2.setTextColor(getResources().getColor(R.color.main_title_normal_color));
        textview_meng_text3.setTextColor(getResources().getColor(R.color.main_title_normal_color));
        textview_meng_text4.setTextColor(getResources().getColor(R.color.main_title_normal_color));
        switch (position) {
            case PAGE_RECOMMAND:
                tvOnlineText1.setTextColor(getResources().getColor(R.color.main_title_click_color));
                textview_meng_text1.setTextColor(getResources().getColor(R.color.main_title_click_color));
                    viewPager.setCurrentItem(PAGE_RECOMMAND, false);
                break;
            case PAGE_RANKING:
                tvOnlineText2.setTextColor(getResources().getColor(R.color.main_title_click_color));
                textview_meng_text2.setTextColor(getResources().getColor(R.color.main_title_click_color));
                viewPager.setCurrentItem(PAGE_RANKING, false);
                break;
            case PAGE_SONGLIST:
                tvOnlineText3.setTextColor(getResources().getColor(R.color.main_title_click_color));
                textview_meng_text3.setTextColor(getResources().getColor(R.color.main_title_click_color));
                viewPager.setCurrentItem(PAGE_SONGLIST, false);
                break;
            case PAGE_SINGER:
                tvOnlineText4.setTextColor(getResources().getColor(R.color.main_title_click_color));
                textview_meng_text4.setTextColor(getResources().getColor(R.color.main_title_click_color));
                viewPager.setCurrentItem(PAGE_SINGER, false);
                break;
        }

    }
}
