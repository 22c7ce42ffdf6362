/*
 * Singleton that refreshes the favourite count, the playlist count and the user info shown by
 * MyFragment, and copies online resources into the local OnlineResource table. syncExecute first
 * posts provisional counts to MyFragment.MyMainHander. For a user with a phone number, it then
 * starts requests whose callbacks post corrected counts, and it finishes by posting
 * UPDATE_USERINFO. getUserPhoneNumTask resolves the phone number from the IMSI and always chains
 * into syncExecute. The NetworkManager-based methods write favourites, listening history and
 * playlists as OnlineResource rows tagged with parentId 1, 2 and 3, each batch under the shared
 * lock.
 */
package com.fenberen.mengwen.ui.my;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.model.OnlineResource;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.utils.LogUtil;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetFavoriteList;
import com.telmerex.net.imusic.CmdGetMyListenList;
import com.telmerex.net.imusic.element.PlayList;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.playlist.CmdGetMyPlaylistList;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.model.ZXUser;
import com.fenberen.mengwen.playlist.db.PlaylistTable;
import com.fenberen.mengwen.util.FavoriteUtil;
import com.fenberen.mengwen.util.JsonParser;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCommontService {

    private static final String TAG = "HomeCommontService";

    /**
     * Overwritten with the application context on every getInstance call, so all methods use
     * whichever context arrived last.
     */
    private static Context context;

    /**
     * Autoboxing (byte) 0 gives the cached Byte instance, so any code that synchronises on a boxed
     * byte 0 shares this monitor.
     */
    public static final Byte lock = (byte) 0;

    private static HomeCommontService instance = null;

    /**
     * Creation is not synchronised, and ctx must be non-null because its application context is
     * read on every call.
     */
    public static HomeCommontService getInstance(Context ctx) {
        if (instance == null) {
            instance = new HomeCommontService();
        }
        context = ctx.getApplicationContext();
        return instance;
    }
    
	// 【在线同步服务】数据
    public void syncExecute() {

        try {
            if (MyFragment.MyMainHander != null) {
                // Resets the favourite count to 0 and shows the locally stored playlist count
                // right away; the network callbacks below replace these values when they return.
                MyFragment.MyMainHander.obtainMessage(MyFragment.FAV_COUNT_INF, 0).sendToTarget();
            	// 获取本地播放单个数
                int mCount = PlaylistTable.queryCountAll(context);
                MyFragment.MyMainHander.obtainMessage(MyFragment.PLAYLIST_COUNT_INF, mCount).sendToTarget();
            }

            // 判断手机号码是否已经登录
            if (ZXUserUtil.getLastUser() != null && !TextUtils.isEmpty(ZXUserUtil.getLastUser().getPhone())) {
            	
            	// These calls only start requests. Their counts reach MyFragment later through its
            	// handler, possibly after UPDATE_USERINFO below has been sent.
            	getFavService();//获取个数
            	
			    getMyPlaylistServices();//获取个数
            	
				ImusicApplication.getInstance().isHQUser(ZXUserUtil.getLastUser().getPhone());

	            FavoriteUtil.refreshFavoriteList();
            }

            if (MyFragment.MyMainHander != null) {
            	// Sent whether or not a user is logged in.
            	MyFragment.MyMainHander.sendEmptyMessage(MyFragment.UPDATE_USERINFO);
            }

        } catch (Exception e) {
            Log.e("HomeCommonService", e.getMessage());
        }

    }

    public void syncGetPhoneExecute() {
    	getUserPhoneNumTask();
    }


    /**
     * Sends FavMusic with maxNum 0, so only the count field of the response is used, and an empty
     * count is posted as "0". The count goes out as a String, while syncExecute posts
     * FAV_COUNT_INF with an Integer, so the handler can get either type in obj.
     */
    public void getFavService() {

        ZXUser user = ZXUserUtil.getLastUser();
        if (user != null && !TextUtils.isEmpty(user.getPhone()))
			{
        	Map<String, String>params = new HashMap<String, String>();
				params.put("portal", Constants.PORTAL);
				params.put("mobile", user.getPhone());
				params.put("startNum", "0");
				params.put("maxNum", "0");
        		ImusicApplication.getInstance().getController().FavMusic(params, new OnHttpPostListener(){
					@Override
					public void onHttpRespondContent(int what, int code, String content) {
						try {
							if (JsonParser.isSuccessResult(content)) {
								System.out.println(content);
								// A missing count throws JSONException, which is caught, and
								// nothing is posted.
								String size  = new JSONObject(content).getString("count");
								if (size == null || "".equals(size)) {
									size = "0";
								}
								if (MyFragment.MyMainHander != null) {
	                                MyFragment.MyMainHander.obtainMessage(MyFragment.FAV_COUNT_INF, size).sendToTarget();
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
    
	/**
	 * Posts the number of online playlists plus the local playlist count; for example, 4 entries
	 * in albumInfoList and 2 local rows post 6. A null or absent albumInfoList posts nothing, so
	 * the earlier local-only count stays. The phone is read with no null check, so this relies on
	 * syncExecute's login check.
	 */
	private void getMyPlaylistServices() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile",ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().queryPlaylist(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				try {
					if (JsonParser.isSuccessResult(content)) {
						JSONObject json = new JSONObject(content);
						if (!json.isNull("albumInfoList")) {
							JSONArray array = json.getJSONArray("albumInfoList");
							if (MyFragment.MyMainHander != null) {
                                MyFragment.MyMainHander.obtainMessage(
                                        MyFragment.PLAYLIST_COUNT_INF, array.length() + PlaylistTable.queryCountAll(context))
                                        .sendToTarget();
                            }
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
    
    /**
     * Looks up the mobile number for this device's IMSI, and a non-empty value is stored on the
     * last user and saved. Parse errors are swallowed, and syncExecute runs after either a
     * response or a network exception, so a sync happens even when no number was found.
     */
    public void getUserPhoneNumTask() {
    	
        Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("channelId", Constants.CHANNELID);
		params.put("imsi", PhoneUtil.getInstance(context).getIMSI());		
    	ImusicApplication.getInstance().getController().GetUserPhoneNum(params, new OnHttpPostListener() {
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				try {
					JSONObject obj = new JSONObject(content);
					if(!obj.isNull("mobile") && !"".equals(obj.optString("mobile"))) {
						String curruntUserPhoneNum = obj.optString("mobile");
						ZXUser user = ZXUserUtil.getLastUser();
						user.setPhone(curruntUserPhoneNum);
						ZXUserUtil.save(user);    						
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}

				syncExecute();
			}

			@Override
			public void onException(int what, Exception e) {
				syncExecute();
			}

		});

    }
    private void UserRegister(){
    	ZXUser user = ZXUserUtil.getLastUser();
        Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("userId", user.getAccount());
		params.put("thirdPartyId", user.getAccount());		
		params.put("thirdPartyType", user.getLoginType()+"");		
		params.put("imageUrl", user.getUserPic());
		params.put("userName", user.getNickName());
		params.put("", user.getGender());
		params.put("passWord", "");
		params.put("operationType", "1");
		params.put("channelId", Constants.CHANNELID);
		ImusicApplication.getInstance().getController().UserRegister(params, new OnHttpPostListener() {
			
			@Override
			public void onHttpRespondContent(int what, int code, String content) {
				try {
					JsonParser.isSuccessResult(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onException(int what, Exception e) {
				
			}
		});
    	
    }
    /**
     * 获取我的播放单列表
     */
    private void getPlayList4Service() {

        // Requests the user's online playlists with every paging field at 0 and stores each one
        // with parentId 3.
        final CmdGetMyPlaylistList cmdGetMyPlaylistList = new CmdGetMyPlaylistList();
        cmdGetMyPlaylistList.request.loginAccountId = 0L;
        cmdGetMyPlaylistList.request.pageNum = 0;
        cmdGetMyPlaylistList.request.maxRows = 0;

        NetworkManager.getInstance().connector(context, cmdGetMyPlaylistList, new QuietHandler(context) {

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                Log.e("NetworkHandler", "networkError>> cmdObj:" + cmdObj + " resCode:" + resCode + " resInfo:" + resInfo);
            }

            @Override
            protected void networkEnd(Object cmdObj) {
                List<PlayList> playLists = cmdGetMyPlaylistList.response.playlist;
                List<ResBase> resList = new ArrayList<ResBase>(playLists);
                if (playLists != null && playLists.size() > 0) {
                    // Holding lock keeps the write batches of the three sync methods from
                    // interleaving.
                    synchronized (lock) {

                        DefaultDAO helper = new DefaultDAO(context.getApplicationContext());
                        SQLiteDatabase db = helper.getWritableDataBase(OnlineResource.class);
                        long size = 0;
                        for (ResBase res : resList) {
                            long l = insertOrUpdate(context, res, 3);
                            size = size + l;
                        }
                        if (db != null) {
                            db.close();
                        }
                    }
                }

            }

        });
    }

    /**
     * 设置最近播放信息
     */
    private void setListenHistory4Service() {

        final CmdGetMyListenList cmdGetMyListenList = new CmdGetMyListenList();
        // Fetches up to 100 listening-history entries from page 0 and stores them with parentId 2.
        cmdGetMyListenList.request.maxRows = 100;
        cmdGetMyListenList.request.pageNum = 0;

        NetworkManager.getInstance().connector(context, cmdGetMyListenList, new QuietHandler(context) {

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                Log.e("NetworkHandler", "networkError>> cmdObj:" + cmdObj + " resCode:" + resCode + " resInfo:" + resInfo);
            }

            @Override
            protected void networkEnd(Object cmdObj) {

                LogUtil.d("Sync", " sync network connect finished. current thread:" + Thread.currentThread());

                List<ResBase> resList = new ArrayList<ResBase>(cmdGetMyListenList.response.resList);

                if (resList != null && resList.size() > 0) {

                    synchronized (lock) {

                        DefaultDAO helper = new DefaultDAO(context.getApplicationContext());
                        SQLiteDatabase db = helper.getWritableDataBase(OnlineResource.class);
                        // DB insert or replace
                        long size = 0;
                        for (ResBase res : resList) {
                            long l = insertOrUpdate(context, res, 2);
                            size = size + l;
                        }
                        if (db != null) {
                            db.close();
                        }
                    }
                }

            }

        });

    }

    /**
     * 设置在线收藏Service
     */
    private void setOnlineFav4Service() {

        // Requests the favourite list and stores each entry with parentId 1.
        final CmdGetFavoriteList cmdGetFavoriteList = new CmdGetFavoriteList();
        cmdGetFavoriteList.request.resType = 0;
        cmdGetFavoriteList.request.pageNum = 0;
        cmdGetFavoriteList.request.maxRows = 0;

        NetworkManager.getInstance().connector(context, cmdGetFavoriteList, new QuietHandler(context) {

            @Override
            protected void networkError(Object cmdObj, String resCode, String resInfo) {
                Log.e("NetworkHandler", "networkError>> cmdObj:" + cmdObj + " resCode:" + resCode + " resInfo:" + resInfo);
            }

            @Override
            protected void networkEnd(Object cmdObj) {
                List<ResBase> resList = cmdGetFavoriteList.response.resList;

                if (resList != null && resList.size() > 0) {

                    synchronized (lock) {

                        DefaultDAO helper = new DefaultDAO(context.getApplicationContext());
                        SQLiteDatabase db = helper.getWritableDataBase(OnlineResource.class);
                        // DB insert or replace
                        long size = 0;
                        for (ResBase res : resList) {
                            long l = insertOrUpdate(context, res, 1);
                            size = size + l;
                        }
                        if (db != null) {
                            db.close();
                        }
                        // Rebuilds the in-memory favourites after the whole batch is written and
                        // before the lock is released.
                        FavoriteManager.getInstance(context).prepareOnline();
                    }
                }
            }

        });

    }

    /**
     * Converts res into an OnlineResource tagged with parentId and runs beforeSave. It then
     * inserts or updates the row that matches both resId and parentId, so one resource can appear
     * once in each parent list. Returns whatever DefaultDAO.insertOrUpdate reports.
     */
    private long insertOrUpdate(Context context, ResBase res, long parentId) {

        OnlineResource onlineRes = OnlineResource.getInstance(res);
        onlineRes.parentId = parentId;
        onlineRes.beforeSave();

        // DB insert or replace
        DefaultDAO helper = new DefaultDAO(context.getApplicationContext());

        long size = helper.insertOrUpdate(onlineRes, null, "resId=? and parentId=?",
                new String[] { String.valueOf(onlineRes.resId), String.valueOf(onlineRes.parentId) });

        return size;

    }

    /**
     * Deletes every row whose parentId is not 2 and whose resType is not 1, so history rows and
     * rows of resType 1 survive. Example: a row with parentId 1 and resType 0 is deleted, while
     * one with parentId 1 and resType 1 is kept. The in-memory favourites are then rebuilt, and
     * the deleted-row count is returned.
     */
    public long cleanOnlineResource() {

        DefaultDAO helper = new DefaultDAO(context.getApplicationContext());

        long deleteCount = helper.delete(OnlineResource.class, "parentId<>? and resType<>?",
                new String[] { String.valueOf(2), String.valueOf(1) });
        // 刷新内存的列表
        FavoriteManager.getInstance(context).prepareOnline();

        return deleteCount;
    }

}
