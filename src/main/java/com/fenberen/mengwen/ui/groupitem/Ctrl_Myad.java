/*
 * Home banner carousel. The constructor inflates the layout, and initData builds one ImageView and
 * one indicator dot per RecommandBannerModel and wires them into a ViewPager. A single-thread
 * scheduler then runs ScrollTask every five seconds after a one-second delay; each run advances
 * currentItem on the scheduler thread and posts a message, and the Handler moves the pager on the
 * thread that built this view. Swipes update currentItem through the page listener, so auto-scroll
 * continues from the page the user chose. Tapping a banner opens a list screen or a web link and
 * logs an analytics event.
 */
package com.fenberen.mengwen.ui.groupitem;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmerex.imusic.utils.EventHelper;
import com.fenberen.mengwen.R;
import com.fenberen.mengwen.model.RecommandBannerModel;
import com.fenberen.mengwen.ui.musiclib.MusicLib_Common_List;
import com.fenberen.mengwen.util.AsyncImageLoader;
import com.fenberen.mengwen.util.PlayUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 首页广告
 */
public class Ctrl_Myad extends LinearLayout {
	        
	        LinearLayout lindot;
	        private ViewPager viewPager;
	        /**
	         * This is the list the adapter counts, so its size must match imageViews, which
	         * initData fills with one view per entry.
	         */
	        List<RecommandBannerModel> m_lists;
			private List<ImageView> imageViews;    //图片组
	        private List<View> dots;    //图片标题正文的那些点
	        private String[] titles;    //图片标题
	        
	        /**
	         * Written by ScrollTask on the scheduler thread and by the page listener on the UI
	         * thread.
	         */
	        private int currentItem=0;   //当前图片的索引号
	        
	        //An ExecutorService that can schedule commands to run after a given delay, or to execute periodically.
	        //一个 ExecutorService，它可安排在给定的延迟后运行或定期执行的命令。
	        public ScheduledExecutorService scheduledExecutorService;

	        Activity m_context;
			public Ctrl_Myad(Activity context,List<RecommandBannerModel> lists) {
				super(context);
				m_context = context;
				m_lists = lists;
				asyncImageLoader = new AsyncImageLoader();
				LayoutInflater
				.from(context)
				.inflate(R.layout.musiclibrary_ctrl_myad, this, true);
				lindot = (LinearLayout) findViewById(R.id.lindot);
				// initData must run before scheduling, because ScrollTask locks on viewPager and
				// sizes by imageViews, and both are set there.
				initData(m_lists);
				 //1秒后开始，每5秒钟切换一次图片显示
		        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		        // The first run comes after 1 second, then one every 5 seconds at a fixed rate.
		        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5, TimeUnit.SECONDS);
				
			}
			
			/**
		     * 图片切换任务
			 */
			private class ScrollTask implements Runnable {
		                
		                public void run() {
		                        synchronized (viewPager) {
		                                // Wraps around: with 3 banners the index goes 0, 1, 2, 0.
		                                // The message then hands the page change to the Handler's
		                                // thread, since the ViewPager must be changed on the UI
		                                // thread.
		                                currentItem = (currentItem+1)%imageViews.size();
		                                handler.obtainMessage().sendToTarget();        //通过Handler切换图片
		                        }
		                }
		                
			}
			
			/**
		     * 异步加载数据
		     */
		    public void loadImage(String url,final ImageView head){
		    	
				//异步加载数据肖像
				Drawable cacheImage = asyncImageLoader.loadDrawable(url,
						new AsyncImageLoader.ImageCallBack() {
					// 请参见实现：如果第一次加载url时下面方法会执行
					public void imageLoaded(Drawable imageDrawable) {
						// A null drawable leaves the default image in place.
						if(head !=null && imageDrawable!=null)//防止在异步执行完后一个view已经不存在，
							head.setImageDrawable(imageDrawable);
					}
				});

				if (cacheImage != null) {
					head.setImageDrawable(cacheImage);
				} else {
					head.setImageResource(R.drawable.ic_ad_big_default);
				}
		    }
			
			private AsyncImageLoader asyncImageLoader;
		    
		    /**
		     * 初始化相关Data
		     */
	        public void initData(List<RecommandBannerModel> lists){
	                
	                this.imageViews = new ArrayList<ImageView>();
	                
	                // 点
	                dots = new ArrayList<View>();
	                // Runs on the same list before the loop, so the banner fields read below are
	                // read after this call.
	                PlayUtil.convertRBModelToSongForm(lists);
	                for(int i=0;i<lists.size();i++){
	                	final RecommandBannerModel banner = lists.get(i);
	                	final int j =i;
	                    ImageView imageView = new ImageView(m_context);
	                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                    imageViews.add(imageView);
	                    
	                    loadImage(banner.imgUrl,imageView);
	                    // The analytics label is the banner's position and name, e.g. "0_"
	                    // followed by the first banner's name.
	                    final String tBanner_name = String.valueOf(j).concat("_").concat(banner.name);
	                    imageView.setOnClickListener(new OnClickListener(){
	                    	@Override
	    					public void onClick(View v) {
	    						try {
	    							// The click is handled only when EventHelper.isRubbish returns
	    							// false for this key and the value 600.
	    							if (!EventHelper.isRubbish(m_context,
	    									"zx_recommand_ocl", 600)) {
	    								// A non-empty cType routes by target, read as "kind/id":
	    								// "billbord/42" gives kind "billbord" and resId 42. An
	    								// empty cType opens linkUrl with ACTION_VIEW instead.
	    								if(banner.cType.length()>0){
	    									String[] data = banner.target.split("/");
	    									String targer = data[0].toString();
	    									int resId = Integer.parseInt(data[1].toString());
	    									Intent intent = new Intent();
	    									// Only "billbord" starts a screen; "singer", "topic"
	    									// and any other kind do nothing here but still log the
	    									// event below.
	    									switch(targer){
	    									case "singer":break;
	    									case "topic":break;
	    									case "billbord":
	    										intent.putExtra("resId", resId);
	    										intent.putExtra("logo", "");
	    										intent.putExtra("cacheKey", banner.clientLinkKey);
	    										intent.setClass(m_context,MusicLib_Common_List.class);
	    										m_context.startActivity(intent);
	    										break;
	    									}
	    								}else{
	    									Intent intent = new Intent(
	    											android.content.Intent.ACTION_VIEW);
	    									intent.setData(Uri
	    											.parse(banner.linkUrl));
	    									m_context.startActivity(intent);
	    								}
	    							
	    								MobclickAgent.onEvent(m_context,
	    										"page_banner", tBanner_name);
	    							}
	    						} catch (Exception e) {
	    							e.printStackTrace();
	    						}

	    					}

	    				});
	                    
	                
	                    
	                    //构造dots
	                    View view = new View(m_context);
	                    // Each dot is 15 by 15 pixels with 5 pixels on the left and right; its
	                    // background is set only when a page is selected.
	                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                    		15,
	                    		15); 
	                    lp.setMargins(5, 0, 5, 0);
	                    view.setLayoutParams(lp);
	                    
	                    lindot.addView(view);
	                    dots.add(view);
	                }
	                
	                // The pager gets its adapter only after the loop, so the adapter sees fully
	                // built lists.
	                viewPager =  (ViewPager) findViewById(R.id.vp);
	                viewPager.setAdapter(new MyAdapter());
	                viewPager.setOnPageChangeListener(new MyPageChangeListener());
	        }
	                
	                /**
	                 * 填充ViewPager页面的适配器
	                 *
	                 */
	        private class MyAdapter extends PagerAdapter{
	                
	                /**
	                 * Counts banners from m_lists, which equals the size of imageViews because
	                 * initData adds one view per entry.
	                 */
	                public int getCount() {
	                        return m_lists.size();
	                }
	                
	                /**
	                 * Adds the prebuilt ImageView for that position instead of creating one, and
	                 * returns it as the page key.
	                 */
	                public Object instantiateItem(View arg0, int arg1) {
	                        ((ViewPager)arg0).addView(imageViews.get(arg1));
	                        return imageViews.get(arg1);
	                }
	                
	                public void destroyItem(View arg0, int arg1, Object arg2) {
	                        ((ViewPager) arg0).removeView((View)arg2);
	                        
	                }
	                
	                public void finishUpdate(View arg0) {}
	                
	                /**
	                 * Pages are keyed by the view itself, so identity comparison is enough.
	                 */
	                public boolean isViewFromObject(View arg0, Object arg1) {
	                        return arg0 == arg1;
	                }
	                
	                
	                public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	                
	                public Parcelable saveState() {
	                        return null;
	                }
	                
	                public void startUpdate(View arg0) {}
	                
	        }
	                
	                /**
	                 * ViewPager的监听器
	                 * 当ViewPager中页面的状态发生改变时调用
	                 *
	                 */
	        private class MyPageChangeListener implements ViewPager.OnPageChangeListener{
	                
	                /**
	                 * Index of the currently highlighted dot, so only that one needs resetting; it
	                 * starts at 0.
	                 */
	                private int oldPosition = 0;
	                
	                /**
	                 * This method will be invoked when a new page becomes selected. 
	                 * Animation is not necessarily complete.
	                 */
	                public void onPageSelected(int position) {
	                        // Syncing currentItem makes the next ScrollTask step continue from
	                        // this page.
	                        currentItem = position;
	                        dots.get(oldPosition).setBackgroundResource(R.drawable.draw_zf_dot_normal);
	                        dots.get(position).setBackgroundResource(R.drawable.draw_zf_dot_focused);
	                        
	                        oldPosition = position;
	                }
	                
	                public void onPageScrollStateChanged(int arg0) {
	                        
	                }

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
	            
	        }
	        
	        /**
	         * 接收子线程传递过来的数据
	         */
	        private Handler handler = new Handler(){
	                // Runs on the thread whose looper this Handler took when it was created; the
	                // message carries no data, and the target page is read from currentItem.
	                public void handleMessage(android.os.Message msg) {
	                        viewPager.setCurrentItem(currentItem);        //切换当前显示的图片
	                };
	        };
}
