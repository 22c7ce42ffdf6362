/*
 * Converts JSON from the music service into the app's model and response objects. The parse
 * overloads that take a raw body read the "code" field and compare it with "0000". They fill the
 * response object passed in and return a status int: 0 on success and 0xff otherwise, with one
 * overload that can also return -1. The list helpers take an already extracted JSONArray and
 * return a new list. Nested track arrays are handed to parse(JSONObject, TrackModel) or
 * parse(JSONObject, QQlist), and billboard play lists are handed to parseToSongList. Several image
 * URLs go through the same host:port rewrite, and no state is kept between calls.
 */
package com.fenberen.mengwen.util;

import android.text.Html;

import com.telmerex.imusic.model.PlayModel;
import com.telmerex.net.imusic.element.SingerBillBoard;
import com.telmerex.net.imusic.element.SingerList;
import com.telmerex.net.imusic.element.SongForm;
import com.fenberen.mengwen.communication.BaseResponese;
import com.fenberen.mengwen.communication.response.MusicTrackResponse;
import com.fenberen.mengwen.communication.response.QueryBillBordDetailsResponse;
import com.fenberen.mengwen.communication.response.QuerySingerSongResponse;
import com.fenberen.mengwen.communication.response.RecommandResponse;
import com.fenberen.mengwen.model.ColorRingModel;
import com.fenberen.mengwen.model.ColourRingProduct;
import com.fenberen.mengwen.model.MVFileModel;
import com.fenberen.mengwen.model.MVInfo;
import com.fenberen.mengwen.model.MySong;
import com.fenberen.mengwen.model.QQlist;
import com.fenberen.mengwen.model.RecommandBannerModel;
import com.fenberen.mengwen.model.TopicControlList;
import com.fenberen.mengwen.model.TopicModel;
import com.fenberen.mengwen.model.TrackModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * Success value used by isSuccessResult and isSuccessMGPResult; the other parsers compare
	 * against the same "0000" as a literal.
	 */
	public final static String SUCCESS = "0000";

	/**
	 * Null or empty text gives false without parsing. Otherwise the whole body is parsed and
	 * "code" is read with getString, so a body that is not JSON, or has no "code", throws
	 * JSONException to the caller instead of returning false.
	 */
	public static Boolean isSuccessResult(String result) throws JSONException {
		Boolean b = false;
		if (result != null && !result.equals("")) {
			JSONObject job = new JSONObject(result);
			String code = job.getString("code");
			if (code.equals(SUCCESS)) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Same check as isSuccessResult, but for responses that carry their status under "returnCode"
	 * instead of "code".
	 */
	public static Boolean isSuccessMGPResult(String result)
			throws JSONException {
		Boolean b = false;
		if (result != null && !result.equals("")) {
			JSONObject job = new JSONObject(result);
			String code = job.getString("returnCode");
			if (code.equals(SUCCESS)) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Each array element becomes one SongForm, and each element has its own try. An element that
	 * fails is logged and left out, because the add comes last, while the other elements are still
	 * parsed. The type argument is not read.
	 */
	public static List<SongForm> parseBillBordRadioInfoList(JSONArray array,
			int type) {
		List<SongForm> mSongFormList = new ArrayList<SongForm>();
		for (int i = 0; i < array.length(); i++) {
			SongForm info = new SongForm();
			try {

				// A non-object element throws ClassCastException here, which the catch below turns
				// into a skipped entry.
				JSONObject JObj = (JSONObject) array.get(i);
				if (!JObj.isNull("radioId")) {
					// radioId is read as a string and converted, so "12" gives resid 12; a
					// non-numeric id drops the whole entry.
					info.resid = Integer.valueOf(JObj.getString("radioId"));
				}
				if (!JObj.isNull("title")) {
					info.songlistname = JObj.getString("title");
				}

				if (!JObj.isNull("image")) {
					 // Image URLs have one fixed host:port replaced by another; a URL without that
					 // host:port is stored unchanged.
					 info.pic_url = JObj.getString("image").replace("203.0.113.1:8090", "192.168.14.35:8090");;
				}
				if (!JObj.isNull("annotation")) {
					info.songlistdes = JObj.getString("annotation");
				}
				if (!JObj.isNull("listenCount")) {
					// getInt accepts a JSON number or a numeric string, so both 35 and "35" give
					// listen_count 35.
					info.listen_count = JObj.getInt("listenCount");
				}
				if (!JObj.isNull("praiseCount")) {
					info.favorite_count = JObj.getInt("praiseCount");
				}
				if (!JObj.isNull("mongolianSinger")) {
					info.mongolianSinger = JObj.getString("mongolianSinger");
				}
				if (!JObj.isNull("mongolianTitle")) {
					info.mongolianTitle = JObj.getString("mongolianTitle");
				}
				if (!JObj.isNull("mongolianCreator")) {
					info.mongolianCreator = JObj.getString("mongolianCreator");
				}
				mSongFormList.add(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSongFormList;
	}

	/**
	 * Works like parseBillBordRadioInfoList, with a try per element, so one bad album is skipped
	 * without stopping the rest; type is not read.
	 */
	public static List<SongForm> parseAlbumInfoList(JSONArray array, int type) {
		List<SongForm> mSongFormList = new ArrayList<SongForm>();
		for (int i = 0; i < array.length(); i++) {
			SongForm info = new SongForm();
			try {

				JSONObject Jobj = (JSONObject) array.get(i);
				if (!Jobj.isNull("desc")) {
					info.songlistdes = Jobj.getString("desc");
				}
				if (!Jobj.isNull("albumName")) {
					info.songlistname = Jobj.getString("albumName");
				}
				if (!Jobj.isNull("imageUrl")) {
					 info.pic_url = Jobj.getString("imageUrl").replace("203.0.113.1:8090", "192.168.14.35:8090");
				}
				if (!Jobj.isNull("albumId")) {
					 info.resid = Integer.valueOf(Jobj.getString("albumId"));
				}
				if (!Jobj.isNull("auditionCount")) {
					 // auditionCount goes through Integer.valueOf on its string form, so "1500"
					 // gives 1500, while "1.5k" or an empty string throws and drops the album.
					 info.listen_count =Integer.valueOf(Jobj.getString("auditionCount"));
				}
				mSongFormList.add(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSongFormList;
	}

	// 查询歌手的定制列表
	public static int parse(String context, QuerySingerSongResponse rsp) {
		// status changes to 0 only once the code equals "0000". An exception thrown after that
		// point is caught and still returns 0, with whatever items were already added to playList.
		int status = 0xff;
		try {
			JSONObject Jobj = new JSONObject(context);
			if (!Jobj.isNull("code")) {
				rsp.code = Jobj.optString("code");
			}
			if (!Jobj.isNull("result")) {
				rsp.result = Jobj.optString("result");
			}
			// If the body has no "code" key, rsp.code keeps the value it had before this call.
			if (rsp.code.equals("0000")) {
				status = 0;
				// A success response without qryMusicItemList counts as success with nothing
				// added.
				if (Jobj.isNull("qryMusicItemList"))
					return status;
				JSONArray array = Jobj.getJSONArray("qryMusicItemList");
				// An empty list returns 0 without adding any items.
				if (array == null || array.length() < 1
						|| array.get(0) == null)
					return 0;

				for (int i = 0; i < array.length(); i++) {
					Jobj = (JSONObject) array.get(i);
					MySong item = new MySong();
					// Html.fromHtml decodes entities and drops tags, so "A &amp; B" becomes "A &
					// B". A missing "title" throws here and ends the loop.
					item.song_name = Html
							.fromHtml(
									Jobj
											.getString("title"))
							.toString();
					// contentId first comes from the item's "id", then is overwritten by the first
					// cmsBizMusicList entry's contentId when that list has entries.
					item.contentId = Jobj
							.optString("id");
					item.hasHQ = Jobj
							.optString("hasHQ");
					item.singer_name = Html
							.fromHtml(
									Jobj
											.optString("singer"))
							.toString();
					// getJSONArray throws when cmsBizMusicList is absent. That ends the whole loop
					// through the outer catch; earlier items stay in playList and status stays 0.
					JSONArray arry = Jobj
							.getJSONArray("cmsBizMusicList");
					if (arry != null && arry.length() > 0) {
						// Only the first cms entry is used, and it is re-parsed from its string
						// form.
						Jobj = new JSONObject(arry.get(0).toString());
						item.contentId = Jobj
								.optString("contentId");
						// optString gives "" for a missing mdmcMusicId, and parseLong("") throws,
						// which stops every remaining item.
						item.resId = Long
								.parseLong(Jobj
										.optString("mdmcMusicId"));
						item.ringMdmcId = Jobj
								.optString("mdmcId");
					}
					rsp.playList.add(item);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return status;
	}

	// 搜索歌手歌曲
	public static int parseSigerSong(String context, QuerySingerSongResponse rsp) {
		// Matches the singer-list parse above, but reads cmsContentList with getJSONArray, so a
		// success body without that key throws after status was set and still returns 0.
		int status = 0xff;
		try {
			JSONObject Jobj = new JSONObject(context);
			if (!Jobj.isNull("code")) {
				rsp.code = Jobj.optString("code");
			}
			if (!Jobj.isNull("result")) {
				rsp.result = Jobj.optString("result");
			}
			if (rsp.code.equals("0000")) {
				status = 0;
				JSONArray cmsArray = Jobj.getJSONArray("cmsContentList");
				if (cmsArray == null || cmsArray.length() < 1
						|| cmsArray.get(0) == null)
					return status;

				for (int i = 0; i < cmsArray.length(); i++) {
					Jobj = (JSONObject) cmsArray.get(i);
					MySong item = new MySong();
					item.song_name = Jobj.optString("contentName");
					item.contentId = Jobj.optString("id");
					// The same "id" fills both contentId and the numeric resId; an id like "abc"
					// throws and ends the loop, keeping the items already added.
					item.resId = Long.parseLong(Jobj.optString("id"));
					item.singer_name = Jobj.optString("actName");
					if(!Jobj.isNull("buzzSource")){
						// Each buzzSource entry is filled by parse(JSONObject, TrackModel) and
						// appended to the song's m_buzlist.
						JSONArray arry = Jobj
						.getJSONArray("buzzSource");
				if (arry != null && arry.length() > 0) {
					for (int j = 0; j < arry.length(); j++) {
						TrackModel mTrackModel = new TrackModel();
						parse((JSONObject) arry.get(j), mTrackModel);
						item.m_buzlist.add(mTrackModel);
					}
				}
					}
					if(!Jobj.isNull("trackSource")){
						// trackSource entries carry only sourceUrl, which parse(JSONObject,
						// QQlist) stores in url.
						JSONArray arry = Jobj
						.getJSONArray("trackSource");
				if (arry != null && arry.length() > 0) {
					for (int j = 0; j < arry.length(); j++) {
						QQlist listModel = new QQlist();
						parse((JSONObject) arry.get(j), listModel);
						item.m_qqlist.add(listModel);
					}
				}
					}
					rsp.playList.add(item);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return status;
	}


	/**
	 * Only the first listItems entry is read: its header fields are copied onto rsp, and its
	 * playList is converted by parseToSongList, which replaces rsp.playList with a new list.
	 */
	public static int parse(String context, QueryBillBordDetailsResponse rsp) {
		int status = 0xff;
		try {

			JSONObject Jobj = new JSONObject(context);
			if (!Jobj.isNull("code")) {
				rsp.code = Jobj.optString("code");
			}
			if (!Jobj.isNull("result")) {
				rsp.result = Jobj.optString("result");
			}
			if (rsp.code.equals("0000")) {
				status = 0;

				JSONArray	array = (JSONArray) Jobj.getJSONArray("listItems");
				if (array == null || array.length() < 1 ||array.get(0) == null) {
					return status;
				}

				// Each field is checked with isNull, so a key that is absent or holds JSON null
				// leaves that rsp field unchanged.
				if(!((JSONObject) array.get(0)).isNull("radioId")){
					rsp.radioId = ((JSONObject) array.get(0)).getString("radioId");
				}

				if(!((JSONObject) array.get(0)).isNull("annotation")){
					rsp.annotation = ((JSONObject) array.get(0)).getString("annotation");
				}

				if(!((JSONObject) array.get(0)).isNull("image")){
					rsp.image = ((JSONObject) array.get(0)).getString("image").replace("203.0.113.1:8090", "192.168.14.35:8090");
				}
				if(!((JSONObject) array.get(0)).isNull("title")){
					rsp.title = ((JSONObject) array.get(0)).getString("title");
				}
				if(!((JSONObject) array.get(0)).isNull("mongolianTitle")){
					rsp.mongolianTitle = ((JSONObject) array.get(0)).getString("mongolianTitle");
				}
				if(!((JSONObject) array.get(0)).isNull("mongolianCreator")){
					rsp.mongolianCreator = ((JSONObject) array.get(0)).getString("mongolianCreator");
				}
				if(!((JSONObject) array.get(0)).isNull("mongolianSinger")){
					rsp.mongolianSinger = ((JSONObject) array.get(0)).getString("mongolianSinger");
				}
				// A missing playList throws here. The header fields already set stay in place and
				// status is still 0.
				JSONArray cmsArray =  ((JSONObject) array.get(0)).getJSONArray("playList");
				if (cmsArray != null) {
					// parseToSongList returns the songs parsed before any failure, so a bad track
					// shortens the list without failing this call.
					rsp.playList = parseToSongList(cmsArray);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return status;
	}

	// 歌单、电台 数据组成
	public static ArrayList<PlayModel> parseToPlayModelList(JSONArray array) {
		ArrayList<PlayModel> mList = new ArrayList<PlayModel>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject Jobj = (JSONObject) array.get(i);
				PlayModel item = new PlayModel();
				if(!Jobj.isNull("title")){
					item.musicName = Jobj.getString("title");
				}
				if(!Jobj.isNull("creator")){
					item.songerName = Jobj.getString("creator");
				}
				if(!Jobj.isNull("trackId")){
					// trackId is read as a long and written back as a decimal string, so 1024
					// becomes "1024".
					item.contentId = new StringBuilder().append(Jobj.getLong("trackId")).toString();
				}
				if(!Jobj.isNull("hasHQ")){
					item.hasHQ = Jobj.optString("hasHQ");
				}
				if(!Jobj.isNull("buzzSource")){
					JSONArray arry = Jobj.getJSONArray("buzzSource");
					if(arry !=null && arry.length() > 0){
						for(int j =0; j < arry.length(); j++){
							TrackModel mTrackModel = new TrackModel();
							parse((JSONObject) arry.get(j),mTrackModel);
						}
					}
				}
				if(!Jobj.isNull("buzzMdmcId")){
				}
				if(!Jobj.isNull("buzzPrice")){
				}
				if(!Jobj.isNull("buzzValidDate")){
				}
				if(!Jobj.isNull("creatorPicture")){
					item.albumPic = Jobj.getString("creatorPicture");
				}

				// Second pass over hasHQ that overwrites the raw value set above: "01" becomes
				// "1", "" becomes "0", and a non-numeric value throws and ends the loop.
				if(!Jobj.isNull("hasHQ")){
					if(!Jobj.optString("hasHQ").equals("")){
						item.hasHQ = ""+Integer.parseInt(Jobj.optString("hasHQ"));
					}else{
						item.hasHQ = "0";
					}
				}
				if(!Jobj.isNull("trackValidDate")){
				}
				if(!Jobj.isNull("mdmcMusicId")){
				// mdmcMusicId must fit in an int; a longer numeric string throws
				// NumberFormatException and ends the loop.
				item.resID = Integer.parseInt(Jobj.getString("mdmcMusicId"));
				}
				mList.add(item);
			}
			return mList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	// 歌单、电台 数据组成
	public static ArrayList<MySong> parseToSongList(JSONArray array) {
		ArrayList<MySong> mList = new ArrayList<MySong>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject Jobj = (JSONObject) array.get(i);
				MySong item = new MySong();
				if(!Jobj.isNull("title")){
					item.song_name = Jobj.getString("title");
				}
				if(!Jobj.isNull("creator")){
					item.singer_name = Jobj.getString("creator");
				}
				if(!Jobj.isNull("mongoLianTitle")){
					item.song_meng_name = Jobj.getString("mongoLianTitle");
				}
				if(!Jobj.isNull("mongoLianCreator")){
					item.singer_meng_name = Jobj.getString("mongoLianCreator");
				}
				if(!Jobj.isNull("trackId")){
					item.contentId = new StringBuilder().append(Jobj.getLong(
							"trackId")).toString();
				}
				if(!Jobj.isNull("hasHQ")){
					item.hasHQ = Jobj.optString("hasHQ");
				}
				if(!Jobj.isNull("buzzSource")){
					JSONArray arry = Jobj.getJSONArray("buzzSource");
					if((arry !=null && arry.length() > 0)){
						for(int j =0; j < arry.length(); j++){
							TrackModel mTrackModel = new TrackModel();
							parse((JSONObject) arry.get(j),mTrackModel);
							item.m_buzlist.add(mTrackModel);
						}
					}
				}
				if(!Jobj.isNull("trackSource")){
					JSONArray arry = Jobj.getJSONArray("trackSource");
					if(arry !=null && arry.length() > 0){
						for(int j =0; j < arry.length(); j++){
							QQlist listModel = new QQlist();
							parse((JSONObject) arry.get(j),listModel);
							item.m_qqlist.add(listModel);
						}
					}
				}
				if(!Jobj.isNull("buzzMdmcId")){
				}
				if(!Jobj.isNull("buzzPrice")){
				}
				if(!Jobj.isNull("buzzValidDate")){
				}
				// singerImageUrl fills both pic_url and albumPic.
				if(!Jobj.isNull("singerImageUrl")){
				item.pic_url = Jobj.getString("singerImageUrl");
				item.albumPic = Jobj.getString("singerImageUrl");
				}
				// When singerImageUrl left pic_url empty, creatorPicture is used for both fields;
				// getString throws if creatorPicture is absent, ending the loop.
				if(item.pic_url.equals("")){
					item.pic_url = Jobj.getString("creatorPicture");
					item.albumPic = Jobj.getString("creatorPicture");
				}
				if(!Jobj.isNull("hasHQ")){

					// hq_tag holds the numeric form of hasHQ: "1" gives 1 and "" gives 0.
					if(!Jobj.optString("hasHQ").equals("")){
						item.hq_tag = Integer.parseInt(Jobj.optString("hasHQ"));
					}else{
						item.hq_tag = 0;
					}
				}
				if(!Jobj.isNull("trackValidDate")){
				}
				if(!Jobj.isNull("mdmcMusicId")){
				item.resId = Integer.parseInt(Jobj.getString("mdmcMusicId"));
				}
				mList.add(item);
			}
			return mList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * Fills playModel in place and appends playable tracks to trackList without clearing it first,
	 * so repeated calls with the same list accumulate tracks.
	 */
	public static int parse(String context, PlayModel playModel,
			List<TrackModel> trackList) {
		int status = 0xff;
		try {

			JSONObject object = new JSONObject(context);
			if (object.optString("code").equals("0000")) {
				status = 0;

				// isNull is true for both an absent key and JSON null, so lrc is set only when the
				// body carries a value.
				if (!object.isNull("lrc")) {
					if ((object.getString("lrc") != null)) {
						playModel.lrc = object.getString("lrc");
					}
				}
				if (!object.isNull("trackSource")) {
					JSONArray arry = object.getJSONArray("trackSource");
					if (arry != null && arry.length() > 0) {
						for (int i = 0; i < arry.length(); i++) {
							JSONObject jo = (JSONObject) arry.get(i);
							TrackModel mTrackModel = new TrackModel();
							parse(jo, mTrackModel);
							// Only bitRate strings exactly equal to "128", "192" or "320" are
							// kept. "320" is added, while "64" or "320k" is dropped.
							if (mTrackModel.bitRate.equals("128")
									|| mTrackModel.bitRate.equals("192")
									|| mTrackModel.bitRate.equals("320")) {
								trackList.add(mTrackModel);
							}
						}
					}
				}
				if (!object.isNull("singerImg")) {
					if ((object.getString("singerImg") != null)) {
						// The size token in the image URL is swapped. singerPic and albumPic get
						// the 400x400 form, and picInfos becomes a new one-element list with the
						// 300x300 form. A URL without the token is stored as is.
						playModel.singerPic = object
								.getString("singerImg")
								.replace("RsT_500x500","RsT_400x400");
						playModel.albumPic = object
								.getString("singerImg")
								.replace("RsT_500x500","RsT_400x400");
						playModel.picInfos = new ArrayList<String>();
						playModel.picInfos.add(object
								.getString("singerImg")
								.replace("RsT_500x500","RsT_300x300"));
					}
				}
				System.out.println("=============="+playModel.singerPic);
				// album is set to a fixed placeholder label on every successful response.
				playModel.album = "未知";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return status;
	}

	/**
	 * Copies bitRate, format and sourceUrl only when present and non-null, so absent keys leave
	 * the model's existing values. A null obj does nothing. Several list parsers in this class and
	 * the play-detail parse call it.
	 */
	public static void parse(JSONObject obj, TrackModel model) {
		if (obj != null) {
			if(!obj.isNull("bitRate")){
				model.bitRate = obj
					.optString("bitRate");
			}
			if(!obj.isNull("format")){
			model.format = obj.optString("format");
			}
			if(!obj.isNull("sourceUrl")){
			model.sourceUrl = obj.optString("sourceUrl");
			}
		}
	}

	/**
	 * Only sourceUrl is taken, and it is stored in the model's url field.
	 */
	public static void parse(JSONObject obj, QQlist model) {
		if (obj != null) {
			if(!obj.isNull("sourceUrl")){
				model.url = obj
					.optString("sourceUrl");
			}
		}
	}

	public static int parse(String body, RecommandResponse resp) {
		int status = 0xff;
		try {
			// Parse failures are caught, leaving status 0xff; resp.code is not written if the body
			// itself cannot be parsed.
			JSONObject Jobj = new JSONObject(body);


			// optString yields "" when "code" is missing, so resp.code becomes "" and status stays
			// 0xff.
			String code = Jobj.optString("code");
			resp.code = code;
			if(code.equals("0000")){
				status = 0;
				if(!Jobj.isNull("ans")){
					JSONArray ans = Jobj.getJSONArray("ans");
					if(ans != null){
						// bannerList is replaced with a fresh list only when "ans" is present, so
						// a body without banners leaves any earlier bannerList in place.
						resp.bannerList = new ArrayList<RecommandBannerModel>();
						int count = ans.length();
						for (int i = 0; i < count; i++) {
							RecommandBannerModel model = new RecommandBannerModel();
							// optJSONObject returns null for non-object elements, which are
							// skipped without an exception.
							JSONObject d = ans.optJSONObject(i);
							if(d != null){
								model.componentId = d.optString("componentId");
								// A missing imgUrl yields "", on which replace does nothing.
								model.imgUrl = d.optString("imgUrl").replace("203.0.113.1:8090", "192.168.14.35:8090");
								model.linkUrl = d.optString("linkUrl");
								model.name = d.optString("name");
								model.name = d.optString("mongolianName");
								model.ottmvId = d.optString("ottmvId");
								model.type = d.optString("type");
								model.cType = d.optString("cType");
								model.target = d.optString("target");
								model.clientLinkKey = d.optString("clientLinkKey");
								resp.bannerList.add(model);
							}
						}
					}
				}
				if(!Jobj.isNull("billBoardList")){
					JSONArray array = Jobj.getJSONArray("billBoardList");
					if(array !=null){
						// Each billboard becomes a summary QueryBillBordDetailsResponse without a
						// play list. Counts are kept as the strings sent, with "" when missing.
						resp.billBoardList = new ArrayList<QueryBillBordDetailsResponse>();
						int count = array.length();
						for(int i = 0;i<count;i++){
							QueryBillBordDetailsResponse model = new QueryBillBordDetailsResponse();
							JSONObject job = array.optJSONObject(i);
							if(job!=null){
								model.title = job.optString("title");
								model.mongolianTitle = job.optString("mongolianTitle");
								model.annotation = job.optString("annotation");
								model.radioId = job.optString("radioId");
								model.image = job.optString("image").replace("203.0.113.1:8090", "192.168.14.35:8090");
								model.singer = job.optString("singer");
								model.type = job.optString("type");
								model.info = job.optString("info");
								model.creator = job.optString("creator");
								model.praiseCount = job.optString("praiseCount");
								model.listenCount = job.optString("listenCount");
								resp.billBoardList.add(model);
							}
						}
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return status;
	}

	/**
	 * getJSONArray throws when productInfoItemList is missing, and the catch returns an empty
	 * list. getJSONObject throws on a non-object element, which stops the remaining products.
	 * Numeric fields read with optInt default to 0.
	 */
	public static ArrayList<ColourRingProduct> parseMusicProducts(JSONObject object){

		ArrayList<ColourRingProduct> list = new ArrayList<ColourRingProduct>();
		try {

			JSONArray jArray = object.getJSONArray("productInfoItemList");
			if(jArray != null){
				for(int k=0;k<jArray.length();k++){
					JSONObject obj = jArray.getJSONObject(k);
					if(obj !=null){
						ColourRingProduct model = new ColourRingProduct();
						model.contentId = obj.optString("content_id");
						model.price = obj.optInt("price");
						model.songName = obj.optString("songName");
						model.invalidTime = obj.optString("invalidTime");
						model.bizType = obj.optInt("bizType");
						model.mdmcId = obj.optString("mdmcId");
						model.mdmcMusicId = obj.optString("mdmcMusicId");
						model.memberType = obj.optInt("memberType");
						model.singerName = obj.optString("singerName");
						model.aiYueDian = obj.optInt("aiYueDian");
						list.add(model);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return list;
	}


	/**
	 * 音源服务接口处理
	 */
	public static int parse(String body, MusicTrackResponse resp) {
		// Three outcomes. 0 means code "0000" and a non-empty cmsBizMusicFileList, filled into a
		// new modelList. -1 means the list is present but empty. 0xff means any other code, a
		// missing or null list, or a parse failure before the list is read.
		int status = 0xff;
		try {
			JSONObject Jobj = new JSONObject(body);

			String code = Jobj.optString("code");
			resp.code = code;
			if(code.equals("0000") && !Jobj.isNull("cmsBizMusicFileList")){
				status = 0;
				JSONArray array = Jobj.getJSONArray("cmsBizMusicFileList");
				if(array != null && array.length() >0){
					resp.modelList = new ArrayList<TrackModel>();
					for(int i = 0;i<array.length();i++){
						JSONObject d = (JSONObject) array.get(i);
						TrackModel model = new TrackModel();
						// bitRate is read as an int and turned into a string, so 320 gives "320"
						// and a missing value gives "0", which fits the string comparisons in the
						// play-detail parse.
						model.bitRate = new StringBuilder().append(d.optInt("bitRate")).toString();
						model.format = d.optString("format");
						// The file's download address is stored as sourceUrl.
						model.sourceUrl = d.optString("fileAddress");
						model.fileSize = d.optString("fileSize");
						resp.modelList.add(model);
					}
				}else{
					status = -1;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return status;
	}

	/**
	 * 专题解析
	 */
	public static int parse(String body, TopicModel model) {

		// status reflects only the code, yet the topic fields are filled whatever the code is.
		// Only JSONException is caught, so a ClassCastException or a NumberFormatException from a
		// song's mdmcMusicId reaches the caller.
		int status = 0xff;
		try {
			JSONObject Jobj = new JSONObject(body);

			String code = Jobj.optString("code");
			model.code = code;
			if(code.equals("0000")){
				status = 0;
			}

			// getJSONArray throws when listItems is missing; the catch then leaves the model with
			// only its code set.
			JSONArray array = Jobj.getJSONArray("listItems");
			// An empty placeholder stands in when listItems is empty. The controlList lookup below
			// then throws, and setControlList is never called.
			JSONObject obj = new JSONObject();
			if(array != null && array.length() > 0){
				obj = (JSONObject) array.get(0);
			}

			if (!obj.isNull("topicId")) {
				model.setTopicId((obj.getString("topicId")));
			}
			if (!obj.isNull("imgUrl")) {
				model.setImgUrl(obj.getString("imgUrl"));
			}
			if (!obj.isNull("topicName")) {
				model.setTopicName(obj.getString("topicName"));
			}
			if (!obj.isNull("descript")) {
				// The "descript" text is stored through setControlName.
				model.setControlName(obj.getString("descript"));
			}
			JSONArray arry = obj.getJSONArray("controlList");
			ArrayList<TopicControlList> mTopicControlList = new ArrayList<TopicControlList>();
			for (int i = 0; i < arry.length(); i++) {
				JSONObject mListItem = (JSONObject) arry.get(i);
				TopicControlList list = new TopicControlList();
				if (!mListItem.isNull("controlType")) {
					list.setControlType(mListItem.getInt("controlType"));
				// Only controlType 4, 6, 7, 16 and 20 are kept. Any other type, for example 5, or
				// a missing controlType, leaves the control out of the list.
				switch (list.getControlType()) {
				case 4:
				case 6:
				case 7:
				case 16:
				case 20:
					if (!mListItem.isNull("controlId")) {
						list.controlId = mListItem.getString("controlId");
					}
					if (!mListItem.isNull("controlName")) {
						list.setControlName(mListItem.getString("controlName"));
					}
					if (!mListItem.isNull("imgUrl")) {

						 list.setImgUrl(mListItem.getString("imgUrl").replace("203.0.113.1:8090", "192.168.14.35:8090"));
					}
					if (!mListItem.isNull("description")) {
						list.setDescription(mListItem.getString("description"));
					}
					// Each musicList entry becomes a MySong with the same keys as parseToSongList,
					// plus ringMdmcId and buzzMdmcId.
					if (!mListItem.isNull("musicList")) {
						JSONArray jsarray = mListItem.getJSONArray("musicList");
						for (int j = 0; j < jsarray.length(); j++) {
							JSONObject itemObj = (JSONObject) jsarray.get(j);
							MySong itemSong = new MySong();
							if (!itemObj.isNull("title")) {
								itemSong.song_name = itemObj
										.getString("title");
							}
							if (!itemObj.isNull("creator")) {
								itemSong.singer_name = itemObj
										.getString("creator");
							}
							if (!itemObj.isNull("mongoLianTitle")) {
								itemSong.song_meng_name = itemObj
										.getString("mongoLianTitle");
							}
							if (!itemObj.isNull("mongoLianCreator")) {
								itemSong.singer_meng_name = itemObj
										.getString("mongoLianCreator");
							}
							if (!itemObj.isNull("trackId")) {
							itemSong.contentId = new StringBuilder().append(
									itemObj.getLong("trackId")).toString();
							}
							if (!itemObj.isNull("mdmcMusicId")) {
								// parseInt throws NumberFormatException for a non-numeric id. That
								// exception is not caught here, so it leaves this method instead
								// of becoming a status.
								itemSong.resId = Integer.parseInt(itemObj
										.getString("mdmcMusicId"));
							}

							if (!itemObj.isNull("ringMdmcId")) {

							itemSong.ringMdmcId = itemObj
									.getString("ringMdmcId");
							}
							if (!itemObj.isNull("buzzMdmcId")) {
								itemSong.buzzMdmcId = itemObj
										.getString("buzzMdmcId");
							}
							if (!itemObj.isNull("hasHQ")) {
								itemSong.hasHQ = itemObj
										.getString("hasHQ");
							}
							list.mySongList.add(itemSong);
						}
					}
					mTopicControlList.add(list);
					break;
				default:
					break;
				}
				}
			}
			// The control list is set only when every control parsed, so a failure part way leaves
			// the model's previous list unchanged.
			model.setControlList(mTopicControlList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 靓铃
	 *
	 */
	public static List<ColorRingModel> parseColorRingModel(JSONObject obj) {
		// Reads rspResultBean. Any exception is swallowed without logging, and the rings parsed up
		// to that point are returned.
		List<ColorRingModel> list = new ArrayList<ColorRingModel>();
		try {
			JSONArray array = obj.getJSONArray("rspResultBean");
			if(array != null && array.length() > 0){
				for(int i = 0;i <array.length(); i++){
					JSONObject o = (JSONObject) array.get(i);
					ColorRingModel model = new ColorRingModel();
					model.ringName = o.optString("ringName");
					model.validDate = o.optString("validDate");
					model.price = o.optInt("price");
					model.ringType = o.optInt("ringType");
					model.singerName = o.optString("singerName");
					model.ringID = o.optString("ringID");
					list.add(model);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Fills only the common header fields code, result and desc, and returns 0 when the code is
	 * "0000". A body without "code" leaves rsp.code as it was.
	 */
	public static int parse(String context, BaseResponese rsp) {
		int status = 0xff;
		try {
			JSONObject Jobj = new JSONObject(context);
			if (!Jobj.isNull("code")) {
				rsp.code = Jobj.optString("code");
			}
			if (!Jobj.isNull("result")) {
				rsp.result = Jobj.optString("result");
			}
			if (!Jobj.isNull("desc")) {
				rsp.desc = Jobj.optString("desc");
			}
			if (rsp.code.equals("0000")) {
				status = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return status;
	}

	/**
	 * Has a try per billboard. Inside a billboard's singerList, any missing singer key or
	 * non-numeric count throws and drops that whole billboard, singers already read included,
	 * since the add comes last.
	 */
	public static List<SingerBillBoard> parseSingerCatalogInfoList(JSONArray array) {
		List<SingerBillBoard> list = new ArrayList<SingerBillBoard>();
		for (int i = 0; i < array.length(); i++) {
			SingerBillBoard info = new SingerBillBoard();
			try {

				JSONObject Jobj = (JSONObject) array.get(i);
				if(!Jobj.isNull("annotation")){
					info.annotation = Jobj.getString("annotation");
				}
				if(!Jobj.isNull("image")){
					info.image = Jobj.getString("image").replace("203.0.113.1:8090", "192.168.14.35:8090");
				}
				if(!Jobj.isNull("billBoardId")){
					info.billBoardId =Integer.parseInt(Jobj.getString("billBoardId")) ;
				}
				if(!Jobj.isNull("billBoardName")){
				info.billBoardName = Jobj.getString("billBoardName");
				}
				if(!Jobj.isNull("mongolianBillBoardName")){
					info.mongolianBillBoardName = Jobj.getString("mongolianBillBoardName");

				}
				if(!Jobj.isNull("singerList")){

					// singerList is created as soon as the key exists, so a billboard with an
					// empty array gets an empty list, not null.
					info.singerList = new ArrayList<SingerList>();
					JSONArray arry = Jobj.getJSONArray("singerList");
					if(arry != null && arry.length()>0){
						for(int j =0; j< arry.length(); j++ ){
							JSONObject o = (JSONObject) arry.get(j);
							SingerList model = new SingerList();
							model.country = o.optString("country");
							model.singerName = o.optString("singerName");
							// singerId, songTotal and albumTotal use getString plus parseInt, so
							// each must be present and numeric; "12" gives 12.
							model.singerId =Integer.parseInt(o.getString("singerId"));
							model.languages = o.optString("languages");
							model.imageUrl = o.getString("imageUrl").replace("203.0.113.1:8090", "192.168.14.35:8090");;
							model.songTotal = Integer.parseInt(o.getString("songTotal"));
							model.albumTotal = Integer.parseInt(o.getString("albumTotal"));;
							model.singerDesc = o.getString("singerDesc");
							model.singerDescMongoLian = o.getString("singerDescMongoLian");
							model.singerNameMongoLian = o.getString("singerNameMongoLian");
							info.singerList.add(model);
						}

					}
				}

				list.add(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Has a try per song, so a bad song is skipped and the others are kept.
	 */
	public static List<MySong> parseAlbumSongList(JSONArray array) {
		List<MySong> list = new ArrayList<MySong>();
		for (int i = 0; i < array.length(); i++) {
			MySong info = new MySong();
			try {

				JSONObject Jobj = (JSONObject) array.get(i);
				if(!Jobj.isNull("contentId")){
					// contentId is stored three ways: as a long in resId, as the raw string, and
					// as an int in song_id. A value such as "3000000000" passes parseLong but
					// fails parseInt, which drops the song.
					info.resId = Long.parseLong(Jobj.getString("contentId"));
					info.contentId = Jobj.getString("contentId");
				}
				if(!Jobj.isNull("contentId")){
					info.song_id =Integer.parseInt(Jobj.getString("contentId")) ;
				}
				if(!Jobj.isNull("songName")){
				info.song_name = Jobj.getString("songName");
				}
				if(!Jobj.isNull("cmsBizMusicFileList")){
					JSONArray arry = Jobj.getJSONArray("cmsBizMusicFileList");
					if(arry != null && arry.length()>0){
						// m_buzlist is replaced with a new list only when files are present;
						// otherwise the MySong keeps its own list.
						info.m_buzlist = new ArrayList<TrackModel>();
						for(int j =0; j< arry.length(); j++ ){
							JSONObject o = (JSONObject) arry.get(j);
							TrackModel model = new TrackModel();
							// bitRate is converted the same way as in the track-source parse: a
							// number becomes its string form, and a missing value becomes "0".
							model.bitRate = new StringBuilder().append(o.optInt("bitRate")).toString();
							model.format =  o.optString("format");
							model.sourceUrl = o.optString("fileAddress");
							model.fileSize = o.optString("fileSize");
							info.m_buzlist.add(model);
						}
					}
				}
				list.add(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}


	/**
	 * Has a try per MV, so a failing entry is logged and left out while the rest are returned.
	 */
	public static ArrayList<MVInfo> parseSearchMVList(JSONArray array) {
		ArrayList<MVInfo> list = new ArrayList<MVInfo>();
		for (int i = 0; i < array.length(); i++) {
			MVInfo info = new MVInfo();
			try {

				JSONObject Jobj = (JSONObject) array.get(i);
				if(!Jobj.isNull("songId")){
					info.setSongId(Jobj.getString("songId"));
				}
				if(!Jobj.isNull("fileUrl")){
					info.setFileUrl(Jobj.getString("fileUrl"));
				}
				if(!Jobj.isNull("songName")){
				info.setSongName(Jobj.getString("songName"));
				}
				if(!Jobj.isNull("singerName")){
					info.setSingerName(Jobj.getString("singerName"));
				}
				if(!Jobj.isNull("singerPic")){
					// A fixed query suffix is appended, so ".../a.jpg" becomes
					// ".../a.jpg?param=350y210".
					info.setSinger_picture(
							new StringBuilder()
							.append(Jobj.getString("singerPic"))
							.append("?param=350y210").toString());
				}

				// fileList is always set to a new list, so MVs without mvFileList still have an
				// empty, non-null list.
				info.fileList = new ArrayList<MVFileModel>();
				if(!Jobj.isNull("mvFileList")){
					// optJSONArray returns null when mvFileList is not an array. The length call
					// then throws, and that MV is dropped by the catch.
					JSONArray o = Jobj.optJSONArray("mvFileList");
					for(int j =0;j<o.length();j++){
						JSONObject fileOBJ = (JSONObject) o.get(j);
						MVFileModel m = new MVFileModel();
						m.fileUrl = fileOBJ.optString("fileUrl");
						m.type = fileOBJ.optString("type");
						m.mvVersion = fileOBJ.optString("mvVersion");
						m.singer_picture = fileOBJ.optString("singerPicture");
						if(m != null){
							info.fileList.add(m);
						}
					}
				}

				list.add(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
