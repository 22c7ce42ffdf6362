/*
 * Resolves the integer command codes declared in ProtocolCMD into absolute HTTP URLs on one
 * configurable server. getCommandURL is the entry point. On its first call it builds a code-to-URL
 * HashMap through initUrlProtocol and caches it in the static mUrlrotocol. initUrlProtocol passes
 * each relative path through getFullURL, which adds the scheme and SERVER_HOST. Every later lookup
 * reads that cached map, so SERVER_HOST and SERVER_URL_FMT must be set before the first
 * getCommandURL call; changes made afterwards reach getFullURL but not the table that is already
 * built.
 */
package com.fenberen.mengwen.communication;

import java.util.HashMap;

/**
 * Implementing ProtocolCMD lets the table below name the CMD_ constants without qualification, and
 * callers can also reach them through HttpProtocol.
 */
public class HttpProtocol implements ProtocolCMD,ActionUrl {

	/**
	 * 服务器基础URL地址
	 */
    public static String SERVER_HOST = "portal.example:8082/remoting/portal_api/imusic";
	/**
	 * 服务器地址格式,其中%s代表服务器HOST地址
	 */
	public static String SERVER_URL_FMT = "http://%s";
	/** 首页数据 */
	public static String URI_HOME_DATA = "request/multi";
	/**
	 * 客户端 蒙闻
	 */
	public static String CLIENTTYPE = "3";
	public static String PORTAL = "";
	public static String FIELD_FILE_NAME = "fileName";
	public static String FIELD_MOBILE ="mobile";
	public static String FIELD_FILE = "file";
	public static String FIELD_CLIENT = "client";
	public static String FIELD_PORTAL = "portal";
	public static String FIELD_CATEGORY_ID = "categoryId";
	public static String FIELD_USER_ID = "userId";
	public static String FIELD_CHANNEL = "channelId";
	public static String FIELD_COMPONENT_ID = "componentId";
	public static String FIELD_BILLBOARD_ID = "billboardId";
	public static String FIELD_USER_PWD = "userPassWord";
	public static String FIELD_VERSION_REGION = "customerArea";
	public static String FIELD_VERSION_CUSTOMER = "customerName";
	public static String FIELD_KEY_WORD = "keyWord";
	public static String FIELD_PAGE_NO = "pageNo";
	public static String FIELD_SEARCH_TYPE = "searchType";

	/**
	 * Value 0 has no entry in the URL table, so getCommandURL(CMD_UPLOAD_HEADER) returns null.
	 */
	public static int CMD_UPLOAD_HEADER = 0;

	/**
	 * Lazily filled cache from command code to full URL; it stays null until the first
	 * getCommandURL call and then holds the same map for every later call.
	 */
	protected static HashMap<Integer, String> mUrlrotocol;
	
	
	/**
	 * Builds a new map on each call and computes every URL from the current SERVER_HOST; keys are
	 * boxed command codes, and a second put with an existing key replaces the first value.
	 */
	protected static HashMap<Integer, String> initUrlProtocol(){
		HashMap<Integer, String> data = new HashMap<Integer, String>();
		// 分类推荐歌曲
		data.put(CMD_QUERY_HOME, getFullURL("mongolian/query_recommend"));
		//快捷首页------歌手推荐
		data.put(CMD_GET_RECOMMAND_SINGER, getFullURL("ott_client/query_song_library"));
		data.put(CMD_QUERY_COMMAND_RAN, getFullURL("ott_client/query_topic_by_topicId"));
		// 分类推荐--------所有的主题（首页分类的数据）
		data.put(CMD_QUERY_ALL_TOPIC, getFullURL("ott_client/query_sub_prefecture"));
		//主题--------根据主题Id查询榜单（分类具体歌曲的数据）
		data.put(CMD_QUERY_BILLBORD_BYID, getFullURL("ott_client/query_billboard_by_billboardId"));
		// 根据歌手id查询歌手信息和歌曲列表
		data.put(CMD_QUERY_SINGER_SONG, getFullURL("ott_client/query_singer_songlis"));
		data.put(CMD_USER_LOGIN, getFullURL("ott_client/user_login"));
		data.put(CMD_SIGN_SYSTEM, getFullURL("ott_client/user_sign_system"));
		// 保存点播记录
		data.put(CMD_SAVE_MY_RECORD, getFullURL("ott_client/save_vod_record"));
		data.put(CMD_COLLECT_FAV, getFullURL("ott_client/save_fav_record"));
		data.put(CMD_DELECT_FAV_BILLBORD_BYID, getFullURL("ott_client/del_fav_record"));
		data.put(CMD_QUERY_COLLECT_FAV, getFullURL("ott_client/query_fav_record"));
		data.put(CMD_ADD_PLAY_HISTORY, getFullURL("ott_client/save_play_history"));
		data.put(CMD_QUERY_PLAY_HISTORY, getFullURL("ott_client/query_play_history"));
		data.put(CMD_QUERY_SONG_BI_SINGERID, getFullURL("ott_client/query_song_by_singerId"));
		data.put(CMD_SEARCH_SONG, getFullURL("search/query_music"));
		data.put(CMD_QUERY_BILLBOARD_BY_ID, getFullURL("am_client/query_billboard_by_id"));
		data.put(CMD_QUERY_LIST_INFO, getFullURL("ott_client/query_phb_info"));
		data.put(CMD_UPDATE_VERSION, getFullURL("am_client/get_version"));
		// Repeats the CMD_QUERY_LIST_INFO entry above with the same URL, so this put leaves the
		// map unchanged.
		data.put(CMD_QUERY_LIST_INFO, getFullURL("ott_client/query_phb_info"));
		// Distinct codes may share one path, as CMD_QUERY_HOME and CMD_CLASSIFY both resolve to
		// mongolian/query_recommend; the map is keyed only by code, so this is allowed.
		data.put(CMD_CLASSIFY, getFullURL("mongolian/query_recommend"));
		data.put(CMD_QUERY_SINGER_CATALOG_LIST, getFullURL("mongolian/query_singer_list"));
		data.put(CMD_QUERY_SONGINFO, getFullURL("ott_client/query_songinfo"));
		data.put(CMD_QUERY_LAUNCH_IMG, getFullURL("am_client/get_startup_srceen"));
		data.put(CMD_QUERY_BILLBORD, getFullURL("am_client/query_billboard"));
		data.put(CMD_QUERY_BILLBORDINFO, getFullURL("am_client/query_billboard_by_id"));
		data.put(CMD_QUERY_HOTWORD, getFullURL("am_client/query_hotword"));
		data.put(CMD_QUERY_SONG_SOURCE, getFullURL("am_client/query_lrcsource_singerimg"));
		data.put(CMD_ORDER_RING_XC, getFullURL("mgp_package/ordercrbt"));
		data.put(CMD_QUERY_ALL_PRODUCT, getFullURL("music_product/query_all_product"));
		data.put(CMD_IS_SCRTUSER, getFullURL("mgp_package/iscrbtuser"));
		data.put(CMD_IMISI_GET_PHONE, getFullURL("mobile_info/find_mobile_by_imsi"));
		data.put(CMD_QUERY_HOTWORDS, getFullURL("am_client/query_hotword"));
		data.put(CMD_QUERY_SINGER,getFullURL("am_client/query_singer"));
		data.put(CMD_SEARCH,getFullURL("ott_client/search"));
		data.put(CMD_SEND_MESSAGE,getFullURL("mongolian/sendSms"));
		// CMD_QUERY_BILLBORD_BYID was already put with this same path, so its value stays as it
		// was.
		data.put(CMD_QUERY_BILLBORD_BYID,getFullURL("ott_client/query_billboard_by_billboardId"));
		data.put(CMD_USER_REGISTER,getFullURL("zte_client/user_register"));
		data.put(CMD_RINGTONG_DOWN,getFullURL("am_client/ringtone_download"));
		data.put(CMD_GET_VERSION,getFullURL("am_client/get_version"));
		data.put(CMD_QUERY_PLSYLIST,getFullURL("zte_client/query_album"));
		data.put(CMD_DELETE_PLAYLIST,getFullURL("zte_client/delete_album"));
		data.put(CMD_CREATE_PLAYLIST,getFullURL("zte_client/create_album"));
		data.put(CMD_QUERY_PLAYLIST_DETAIL,getFullURL("zte_client/query_album_detail"));
		data.put(CMD_EDIT_PLAYLIST_DETAIL,getFullURL("zte_client/create_album_detail"));
		data.put(CMD_QUERY_TOPICLIST,getFullURL("am_client/query_topic"));
		data.put(CMD_QUERY_TOPIC_DETAIL,getFullURL("am_client/query_topic_by_id"));
		data.put(CMD_DELETE_COLLECTMUSIC,getFullURL("am_client/delete_music_collect"));
		data.put(CMD_COLLECT_MUSIC,getFullURL("am_client/add_music_collect"));
		data.put(CMD_QUERY_COLLECTMUSIC,getFullURL("am_client/query_music_collect"));
		data.put(CMD_FIND_PACKAGE,getFullURL("ismp_package/find_all_packages"));
		data.put(CMD_GETSONG_URL, getFullURL("music_product/query_musicfile_by_contentId"));
		data.put(CMD_REPORT_SUGGEST,getFullURL("am_client/add_suggestion"));
		data.put(CMD_DELETE_PLYLIST_SONGS,getFullURL("zte_client/delete_album_detail"));
		data.put(CMD_DELETE_RING,getFullURL("mgp_package/delete_crbtbox"));
		data.put(CMD_QUERY_PLAY_MODE,getFullURL("mgp_package/query_playmode"));
		data.put(CMD_SET_PLAY_MODE,getFullURL("mgp_package/setplaymode"));
		data.put(CMD_SET_DEFAULT_RING,getFullURL("mgp_package/setdefaultcrbt"));
		data.put(CMD_QUERY_DEFAULT,getFullURL("mgp_package/query_defaultring"));
		data.put(CMD_SEARCH_USER_RING,getFullURL("mgp_package/query_personalcrbt"));
		data.put(CMD_OPENCRBT,getFullURL("am_client/open_crbt"));
		data.put(CMD_SEARCH_SINGER, getFullURL("search/query_singer"));
		data.put(CMD_QUERYSONGBYSINGGERID, getFullURL("am_client/query_song_by_singerId"));
		data.put(CMD_QEURY_RESID, getFullURL("music_product/query_all_product"));
		data.put(CMD_SEARCH_HOTWORDS, getFullURL("am_client/query_hotwords"));
		data.put(CMD_ORDER_CCG_BUSINESS, getFullURL("ccg_package/order_ccgbusiness"));
		data.put(CMD_PRAISE, getFullURL("zte_client/praise_action"));
		data.put(CMD_LISTEN, getFullURL("zte_client/listen_action"));
		data.put(CMD_ORDER_PACKAGE, getFullURL("ismp_package/order_business"));
		data.put(CMD_QUERY_CHARGE_MODE, getFullURL("custom_client/query_feeinfo"));
		data.put(CMD_PAY_LAUNCHED, getFullURL("emp_package/pay_launched"));
		data.put(CMD_PAY_CONFIRM, getFullURL("emp_package/pay_confirm"));
		data.put(CMD_ORDER_CCG, getFullURL("newccg_package/order_ccg"));
		data.put(CMD_VERIFY_CODE, getFullURL("newccg_package/verify_code"));
		// CMD_SUBSCRIBE_CCG resolves to the newccg_package/unsubscribe_ccg path.
		data.put(CMD_SUBSCRIBE_CCG, getFullURL("newccg_package/unsubscribe_ccg"));
		data.put(CMD_QUERY_CCG, getFullURL("newccg_package/query_ccg"));
		data.put(CMD_QEURY_CCG_MOBILE, getFullURL("ccg_package/query_ccg_by_mobile"));
		data.put(CMD_LOGIN_NOTICE, getFullURL("zte_client/login_notice"));
		data.put(CMD_QUERY_SINGER_ALBUM, getFullURL("mongolian/query_singer_album"));
		data.put(CMD_QUERY_ALBUM_SONG, getFullURL("mongolian/query_album_song"));
		data.put(CMD_LOGIN, getFullURL("mongolian/login"));
		data.put(CMD_REGISTER, getFullURL("mongolian/register"));
		data.put(CMD_RESET_PWD,getFullURL("mongolian/resetPwd"));
		data.put(CMD_VERTIFICATION_CODE,getFullURL("sms_ability/send_templatesms"));
		data.put(CMD_UPDATE_USER_INFO,getFullURL("mongolian/update_userinfo"));
		data.put(CMD_QUERY_PERSONAL_CRBT,getFullURL("mgp_package/query_personalcrbt"));
		data.put(CMD_QUERY_DEFAULT_CRBT,getFullURL("mgp_package/query_defaultring"));
		data.put(CMD_QUERY_MUSICFILE_BY_CONTENTID, getFullURL("music_product/query_musicfile_by_contentId"));
		data.put(CMD_SET_DEFAULT_CRBT,getFullURL("mgp_package/setdefaultcrbt"));
		data.put(CMD_FORGET_PASSWORD,getFullURL("mongolian/updatePwd"));
		// Codes declared in ProtocolCMD that get no put here, such as CMD_QUERY_LRC_SOURCE, are
		// absent from the returned map.
		return data;
	}
	

	/**
	 * Returns the full URL for a command code, or null when the code has no entry.
	 */
	public static String getCommandURL(int cmd) {
		// Builds the table only while the cache is still null, so the host in effect at that
		// moment is fixed into every cached URL.
		if (mUrlrotocol == null) mUrlrotocol = initUrlProtocol();
		return mUrlrotocol.get(cmd);
	}
	
	public static String getFullURL(String url) {
		if (url == null){
			// With null there is no path to append, so the result is the formatted base with no
			// trailing slash.
			url = String.format(SERVER_URL_FMT, SERVER_HOST);
		}else{
			if (!url.startsWith("http://")) {
				StringBuilder sb = new StringBuilder(String.format(SERVER_URL_FMT, SERVER_HOST));
				sb.append("/");
				sb.append(url);
				url = sb.toString();
			}
		}
		return url;
	}


}
