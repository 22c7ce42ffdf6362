/*
 * Each server command the app uses has one method here that fills a parameter map, passes it
 * through mapConvertList and sends it on a new HttpComm with a numeric command code. The same code
 * goes to HttpComm as the request identifier and to HttpProtocol.getCommandURL to pick the URL, so
 * the two numbers in each method must stay equal. mapConvertList adds mobile, imsi and clientVer
 * to every request, taking the last user from ZXUserUtil and the version from the package manager.
 * Results reach the OnHttpPostListener given to each method, and the int returned is whatever
 * HttpComm's getHttp or postHttp returns.
 */
package com.fenberen.mengwen.intertface;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.fenberen.mengwen.ImusicApplication;
import com.fenberen.mengwen.common.Constants;
import com.fenberen.mengwen.communication.HttpComm;
import com.fenberen.mengwen.communication.HttpProtocol;
import com.fenberen.mengwen.communication.OnHttpPostListener;
import com.fenberen.mengwen.communication.request.OrderRingRequest;
import com.fenberen.mengwen.communication.request.QueryBillBordDetailsRequest;
import com.fenberen.mengwen.util.ZXUserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InterfaceController {
	private static final String TAG = "HomeInterface";
	/**
	 * The one long-lived client is created in the constructor and reached through getHttpClient
	 * and stopConnect, while every request method below builds its own HttpComm instead of using
	 * this field.
	 */
	private HttpComm m_httpClient = null;

	public InterfaceController() {
		m_httpClient = new HttpComm();
	}

	public HttpComm getHttpClient() {
		return m_httpClient;
	}

	/**
	 * Only m_httpClient is stopped; the clients created inside the request methods are not stored
	 * in this class, so this call does not reach them.
	 */
	public void stopConnect() {
		if (m_httpClient != null) {
			m_httpClient.stopConnect();
		}
	}

	/**
	 * Reads versionName of the app's own package through the application singleton, with flags 0
	 * so no extra package data is requested. Any exception, such as
	 * PackageManager.NameNotFoundException, is swallowed and null is returned, so clientVer may
	 * then carry a null value.
	 */
	private String getVersionName() {
		String version = null;
		try {
			PackageManager packageManager = ImusicApplication.getInstance().getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(ImusicApplication.getInstance()
					.getPackageName(), 0);
			version = packInfo.versionName;

		} catch (Exception e) {
		}
		return version;

	}

	// Adds the common mobile, imsi and clientVer parameters and converts the map to request pairs
	public List<NameValuePair> mapConvertList(Map<String, String> params) {
		// An existing mobile entry is kept as it is, even when its value is null or empty, and the
		// last user's phone fills in only when the key is absent. Example: {toneId=7} with no last
		// user gets mobile="" added, while OrderColourRing's map already holds mobile and is left
		// alone.
		if (!params.containsKey("mobile")) {
			String mobile = "";
			// getLastUser is called up to three times; both the user and its phone must be
			// non-null, otherwise the empty string is sent.
			if (ZXUserUtil.getLastUser() != null
					&& null != ZXUserUtil.getLastUser().getPhone()) {
				mobile = ZXUserUtil.getLastUser().getPhone();
			}
			params.put("mobile", mobile);
		}
		// imsi and clientVer are put every time, so any values the caller placed under these keys
		// are overwritten. The caller's own map is changed, and a caller that reuses the map sees
		// these entries on its next call.
		params.put("imsi", PhoneUtil.getInstance(ImusicApplication.getInstance()).getIMSI());
		params.put("clientVer", getVersionName());
		List<NameValuePair> nameValuepairs = new ArrayList<NameValuePair>();
		if (params != null && params.size() != 0) {
			Set<String> tempkeyset = params.keySet();
			// Pairs follow the map's keySet order, which a HashMap leaves unspecified, so the
			// server must not depend on parameter order. Example: {toneId=7} becomes four pairs,
			// toneId, mobile, imsi and clientVer, in whatever order the map yields them.
			for (Object object : tempkeyset) {
				nameValuepairs.add(new BasicNameValuePair((String) object, params.get(object)));
			}
			return nameValuepairs;
		}
		return nameValuepairs;
	}

	/**
	 * A GET request, following the pattern of nearly every method below: a new HttpComm, one code
	 * for both identifier and URL, null as the third argument, and the caller's map after
	 * mapConvertList has added to it.
	 */
	public int QueryLaunchImg(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(292,
				HttpProtocol.getCommandURL(292),
				null, mapConvertList(params), l);
	}

	public int QueryBillBord(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(293,
				HttpProtocol.getCommandURL(293),
				null, mapConvertList(params), l);
	}

	public int QueryHotWord(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(295,
				HttpProtocol.getCommandURL(295),
				null, mapConvertList(params), l);
	}

	/**
	 * Copies five request fields into a new map. Each key is sent even when its field is null,
	 * because nothing here filters out null values.
	 */
	public int QueryBillBordDetails(QueryBillBordDetailsRequest request,
			OnHttpPostListener l) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cacheKey", request.cacheKey);
		params.put("portal", request.portal);
		params.put("radioId", request.radioId);
		params.put("pageIndex", request.pageIndex);
		params.put("pageSize", request.pageSize);

		HttpComm client = new HttpComm();
		return client.getHttp(294,
				HttpProtocol.getCommandURL(294),
				null, mapConvertList(params), l);
	}

	/**
	 * channelId and portal are put into the caller's map, overwriting any values it held, before
	 * the common fields are added.
	 */
	public int QuerySongInfo(Map<String, String> params,OnHttpPostListener l) {
		params.put("channelId", Constants.CHANNELID);
		params.put("portal", Constants.PORTAL);
		HttpComm client = new HttpComm();
		return client.getHttp(296,
				HttpProtocol.getCommandURL(296), null,
				mapConvertList(params), l);
	}
	
	public int QueryHomeInfo(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(257,
				HttpProtocol.getCommandURL(257), null,
				mapConvertList(params), l);
	}
	/**
	 * Sent by POST rather than GET, as are the ordering, payment, login and editing commands
	 * below. The HttpComm is created inline and not kept.
	 */
	public int orderCCGBusiness(Map<String, String> params,
			OnHttpPostListener l) {
		return new HttpComm().postHttp(551,
				HttpProtocol.getCommandURL(551),
				null, mapConvertList(params), l);
	}
	/**
	 * Builds the map from the request object. Because mobile is always put here, mapConvertList
	 * keeps the request's mobile, even a null one, instead of using the last user's phone.
	 */
	public int OrderColourRing(OrderRingRequest mOrderRingRequest,
			OnHttpPostListener l) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mOrderRingRequest.mobile);
		// Uses Constants.CHANNEL, while the other methods that send channelId use
		// Constants.CHANNELID.
		params.put("channelId", Constants.CHANNEL);
		params.put("toneId", mOrderRingRequest.toneId);
		params.put("toneFee", mOrderRingRequest.toneFee);
		params.put("isSetDefaultRing", mOrderRingRequest.isSetDefaultRing);
		params.put("isMarket", mOrderRingRequest.isMarket);
		params.put("column", mOrderRingRequest.column);
		params.put("portal", Constants.PORTAL);
		HttpComm client = new HttpComm();
		return client.postHttp(297,
				HttpProtocol.getCommandURL(297),
				null, mapConvertList(params), l);
	}
	public int QueryRingStatus(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(304,
				HttpProtocol.getCommandURL(304),
				null, mapConvertList(params), l);
	}
	
	public int GetUserPhoneNum(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(306,
				HttpProtocol.getCommandURL(306),
				null, mapConvertList(params), l);
	}
	
	public int IsCRBTUser(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(305,
				HttpProtocol.getCommandURL(305),
				null, mapConvertList(params), l);
	}
	
	public int getUserProduct(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(320,
				HttpProtocol.getCommandURL(320),
				null, mapConvertList(params), l);
	}
	
	public int orderProduct(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(338,
				HttpProtocol.getCommandURL(338),
				null, mapConvertList(params), l);
	}
	
	public int queryTopic(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(308,
				HttpProtocol.getCommandURL(308),
				null, mapConvertList(params), l);
	}
	public int queryTopicList(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(309,
				HttpProtocol.getCommandURL(309),
				null, mapConvertList(params), l);
	}
	
	public int getDwonLoadUrl(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(310,
				HttpProtocol.getCommandURL(310),
				null, mapConvertList(params), l);
	}
	
	public int queryCollectMusicList(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(311,
				HttpProtocol.getCommandURL(311),
				null, mapConvertList(params), l);
	}
	
	
	public int queryCollectMusic(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(312,
				HttpProtocol.getCommandURL(312),
				null, mapConvertList(params), l);
	}
	
	public int queryDeleteCollectMusic(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(313,
				HttpProtocol.getCommandURL(313),
				null, mapConvertList(params), l);
	}
	
	
	
	/**
	 * The caller supplies only toneId; channelId and portal are fixed constants, the mobile is
	 * always the last user's phone, and the request goes out by POST.
	 */
	public int deleteRing(String toneId,OnHttpPostListener l) {
		Map<String, String> params = new HashMap<String, String>();
		// Requires ZXUserUtil.getLastUser() to be non-null. Otherwise this line throws
		// NullPointerException before any request is built.
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		params.put("portal", Constants.PORTAL);
		params.put("toneId", toneId);
		HttpComm client = new HttpComm();
		return client.postHttp(321,
				HttpProtocol.getCommandURL(321),
				null, mapConvertList(params), l);
	}
	/**
	 * Sent by POST with the caller's mode parameters; mobile is filled from the last user only
	 * when the map lacks that key.
	 */
	public int setDefaultRingPlayMode(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(323,
				HttpProtocol.getCommandURL(323),
				null, mapConvertList(params), l);
	}
	
	/**
	 * Takes no parameters from the caller: mobile, channelId and portal are all fixed from
	 * ZXUserUtil and Constants.
	 */
	public int queryRingPlayMode(OnHttpPostListener l) {
		Map<String, String> params = new HashMap<String, String>();
		// Same precondition: ZXUserUtil must have a last user, or a NullPointerException is
		// thrown here.
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		params.put("portal", Constants.PORTAL);
		HttpComm client = new HttpComm();
		return client.getHttp(322,
				HttpProtocol.getCommandURL(322),
				null, mapConvertList(params), l);
	}
	
	/**
	 * Sends no channelId, only portal and the last user's mobile plus the common fields, and like
	 * its neighbours it needs a non-null last user.
	 */
	public int queryDefaultRing(OnHttpPostListener l) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		// mobile comes from ZXUserUtil, so mapConvertList does not add its own.
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		HttpComm client = new HttpComm();
		return client.getHttp(326,
				HttpProtocol.getCommandURL(326),
				null, mapConvertList(params), l);
	}
	
	/**
	 * The phone value comes from ZXUserUtil.
	 */
	public int setDefaultRing(String toneId,OnHttpPostListener l) {
		// Carries a single caller value, toneId. mobile, channelId and portal are fixed, and the
		// request goes by POST on command 324.
		Map<String, String> params = new HashMap<String, String>();
		// The phone comes from ZXUserUtil's last user, and that user must be non-null.
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		params.put("portal", Constants.PORTAL);
		params.put("toneId", toneId);
		HttpComm client = new HttpComm();
		return client.postHttp(324,
				HttpProtocol.getCommandURL(324),
				null, mapConvertList(params), l);
	}
	
	/**
	 * startNum "0" and maxNum "50" are fixed, so callers cannot change the requested range. The
	 * last user must be non-null here too, or getPhone throws NullPointerException.
	 */
	public int queryUserRing(OnHttpPostListener l) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("portal", Constants.PORTAL);
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("startNum", "0");
		params.put("maxNum", "50");
		HttpComm client = new HttpComm();
		return client.getHttp(325,
				HttpProtocol.getCommandURL(325),
				null, mapConvertList(params), l);
	}
	
	/**
	 * Takes no input from the caller: the channel, column and portal constants go with the last
	 * user's phone, by POST.
	 */
	public int openCRBT(OnHttpPostListener l) {
		Map<String, String> params = new HashMap<String, String>();
		// ZXUserUtil's last user must exist here as well.
		params.put("mobile", ZXUserUtil.getLastUser().getPhone());
		params.put("channelId", Constants.CHANNELID);
		params.put("column", Constants.column);
		params.put("portal", Constants.PORTAL);
		HttpComm client = new HttpComm();
		return client.postHttp(327,
				HttpProtocol.getCommandURL(327),
				null, mapConvertList(params), l);
	}

	/**
	 * The singer, album and catalog queries pass the caller's map straight through, so supplying
	 * the keys each command needs is up to the caller.
	 */
	public int querySingerCatalogList(Map<String, String> params,OnHttpPostListener l){
		HttpComm client = new HttpComm();
		return client.getHttp(291,
				HttpProtocol.getCommandURL(291),
				null, mapConvertList(params), l);
	}
	public int querySingerById(Map<String, String> params,OnHttpPostListener l){
		HttpComm client = new HttpComm();
		return client.getHttp(328,
				HttpProtocol.getCommandURL(328),
				null, mapConvertList(params), l);
	}
	
	public int querySingerAlbumById(Map<String, String> params,OnHttpPostListener l){
		HttpComm client = new HttpComm();
		return client.getHttp(567,
				HttpProtocol.getCommandURL(567),
				null, mapConvertList(params), l);
	}
	
	public int queryAlbumDetailsById(Map<String, String> params,OnHttpPostListener l){
		HttpComm client = new HttpComm();
		return client.getHttp(578,
				HttpProtocol.getCommandURL(578),
				null, mapConvertList(params), l);
	}
	
	public int queryResIdByContentId(Map<String, String> params,OnHttpPostListener l){
		HttpComm client = new HttpComm();
		return client.getHttp(329,
				HttpProtocol.getCommandURL(329),
				null, mapConvertList(params), l);
	}
	
	public int praise(Map<String, String> params,OnHttpPostListener l){
		HttpComm client = new HttpComm();
		return client.postHttp(336,
				HttpProtocol.getCommandURL(336),
				null, mapConvertList(params), l);
	}
	
	/**
	 * No mobile key is put here, so mapConvertList adds the last user's phone, or "" when there is
	 * none, next to the empty userId. listenId takes the billBordId argument, and listenType is
	 * fixed as "1".
	 */
	public int listen(String billBordId,OnHttpPostListener l){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", "");
		params.put("channelId", Constants.CHANNELID);
		params.put("listenId", billBordId);
		params.put("listenType", "1");
		params.put("portal", Constants.PORTAL);
		HttpComm client = new HttpComm();
		return client.postHttp(337,
				HttpProtocol.getCommandURL(337),
				null, mapConvertList(params), l);
	}
	/**
	 * Uses code 529, which differs from QueryHotWord's 295, so the two methods are separate server
	 * commands.
	 */
	public int QueryHotwords(Map<String, String> params, OnHttpPostListener l) {
		// Printed before mapConvertList runs, so the output shows only the caller's keys, without
		// imsi or clientVer unless the caller supplied them. The other methods that print follow
		// the same order.
		System.out.println("QueryHotwords" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(529,
				HttpProtocol.getCommandURL(529),
				null, mapConvertList(params), l);
	}

	public int QuerySinger(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("QuerySinger" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(530,
				HttpProtocol.getCommandURL(530),
				null, mapConvertList(params), l);
	}

	public int Search(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(531,
				HttpProtocol.getCommandURL(531), null,
				mapConvertList(params), l);
	}

	public int reportSuggest(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("reportSuggest" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(548,
				HttpProtocol.getCommandURL(548),
				null, mapConvertList(params), l);
	}

	public int searchSinger(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("searchSinger" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(549,
				HttpProtocol.getCommandURL(549),
				null, mapConvertList(params), l);
	}

	public int QueryBillBordById(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("QueryBillBordById" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(261,
				HttpProtocol.getCommandURL(261), null,
				mapConvertList(params), l);
	}

	public int getForgetPasswordVerificationCode(Map<String, String> params,
			OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(532,
				HttpProtocol
						.getCommandURL(532),
				null, mapConvertList(params), l);
	}

	/**
	 * Uses command 533, while register below uses 569, so the two registration methods reach
	 * different server commands.
	 */
	public int UserRegister(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("user_register" + params);
		HttpComm client = new HttpComm();
		return client.postHttp(533,
				HttpProtocol.getCommandURL(533), null,
				mapConvertList(params), l);
	}

	/**
	 * Uses code 311, the same as queryCollectMusicList, so both methods send identical requests
	 * for the same map.
	 */
	public int FavMusic(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("FavMusic" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(311,
				HttpProtocol.getCommandURL(311),
				null, mapConvertList(params), l);
	}

	/**
	 * mapConvertList still adds clientVer from getVersionName, so the request carries null there
	 * if the package lookup failed.
	 */
	public int GetVersion(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("GetVersion" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(535,
				HttpProtocol.getCommandURL(535), null,
				mapConvertList(params), l);
	}

	public int queryPlaylist(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("queryPlaylist" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(536,
				HttpProtocol.getCommandURL(536), null,
				mapConvertList(params), l);
	}

	public int deletePlaylist(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("deletePlaylist" + params);
		HttpComm client = new HttpComm();
		return client.postHttp(537,
				HttpProtocol.getCommandURL(537),
				null, mapConvertList(params), l);
	}

	public int createPlaylist(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("createPlaylist" + params);
		HttpComm client = new HttpComm();
		return client.postHttp(544,
				HttpProtocol.getCommandURL(544),
				null, mapConvertList(params), l);
	}

	public int queryPlaylistDetail(Map<String, String> params,
			OnHttpPostListener l) {
		System.out.println("queryPlaylistDetail" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(545,
				HttpProtocol
						.getCommandURL(545),
				null, mapConvertList(params), l);
	}

	public int editPlaylistDetail(Map<String, String> params,
			OnHttpPostListener l) {
		System.out.println("editPlaylistDetail" + params);
		HttpComm client = new HttpComm();
		return client.postHttp(546,
				HttpProtocol
						.getCommandURL(546),
				null, mapConvertList(params), l);
	}

	public int deletePlaylistongs(Map<String, String> params,
			OnHttpPostListener l) {
		System.out.println("deletePlaylistongs" + params);
		HttpComm client = new HttpComm();
		return client.postHttp(547,
				HttpProtocol
						.getCommandURL(547),
				null, mapConvertList(params), l);
	}

	public int searchSong(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("searchSong" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(280,
				HttpProtocol.getCommandURL(280),
				null, mapConvertList(params), l);
	}

	public int searchHotWords(Map<String, String> params, OnHttpPostListener l) {
		System.out.println("searchHotWords" + params);
		HttpComm client = new HttpComm();
		return client.getHttp(550,
				HttpProtocol
						.getCommandURL(550),
				null, mapConvertList(params), l);
	}

	/**
	 * The charge and CCG methods split by verb: the queries on 552, 564 and 565 use GET, while
	 * launch, confirm, order, subscribe and verify use POST.
	 */
	public int queryChargeMode(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(552, HttpProtocol
				.getCommandURL(552), null,
				mapConvertList(params), l);
	}

	public int payConfirm(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(560, HttpProtocol
				.getCommandURL(560), null,
				mapConvertList(params), l);
	}

	public int orderCCG(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(561, HttpProtocol
				.getCommandURL(561), null,
				mapConvertList(params), l);
	}

	public int verifyCode(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(562, HttpProtocol
				.getCommandURL(562), null,
				mapConvertList(params), l);
	}

	public int subscribeCCG(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(563, HttpProtocol
				.getCommandURL(563), null,
				mapConvertList(params), l);
	}

	public int queryCCG(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(564, HttpProtocol
				.getCommandURL(564), null,
				mapConvertList(params), l);
	}

	public int payLaunch(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(553, HttpProtocol
				.getCommandURL(553), null,
				mapConvertList(params), l);
	}

	public int queryCCGMobile(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(565, HttpProtocol
				.getCommandURL(565), null,
				mapConvertList(params), l);
	}

	public int loginNotice(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(566, HttpProtocol
				.getCommandURL(566), null,
				mapConvertList(params), l);
	}

	/**
	 * Sent by POST. A mobile entry already in the caller's map wins over the last user's phone,
	 * because mapConvertList fills mobile only when the key is absent.
	 */
	public int login(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(568, HttpProtocol
				.getCommandURL(568), null,
				mapConvertList(params), l);
	}

	public int register(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(569, HttpProtocol
				.getCommandURL(569), null,
				mapConvertList(params), l);
	}

	public int resetPwd(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(576, HttpProtocol
				.getCommandURL(576), null,
				mapConvertList(params), l);
	}

	public int forgetPassword(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(584, HttpProtocol
				.getCommandURL(584), null,
				mapConvertList(params), l);
	}

	public int getRegisterVerificationCode(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(577,
				HttpProtocol.getCommandURL(577),
				null, mapConvertList(params), l);
	}
	/**
	 * Takes the caller's map, unlike queryUserRing and queryDefaultRing, which build their maps
	 * from the last user and so need one to exist.
	 */
	public int queryPersonalCrbt(Map<String, String> params,OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(580,
				HttpProtocol.getCommandURL(580),
				null, mapConvertList(params), l);
	}
	
	public int queryDefaultCrbt(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(581,
				HttpProtocol.getCommandURL(581),
				null, mapConvertList(params), l);
	}
	public int queryMusicFileByContentId(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.getHttp(582,
				HttpProtocol.getCommandURL(582),
				null, mapConvertList(params), l);
	}
	
	/**
	 * Sent by POST with a ring chosen in the caller's map. Unlike setDefaultRing it does not call
	 * getPhone on the last user, since mapConvertList falls back to "" for mobile when there is
	 * none.
	 */
	public int setDefaultCrbt(Map<String, String> params, OnHttpPostListener l) {
		HttpComm client = new HttpComm();
		return client.postHttp(583,
				HttpProtocol.getCommandURL(583),
				null, mapConvertList(params), l);
	}
}
