// Stand-in for the portal server: every action, command and the stat upload, each reply computed
// from the catalogue and the request, in the keys the app's callers and JsonParser read.
package portalstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import portalstub.Catalog.Album;
import portalstub.Catalog.Board;
import portalstub.Catalog.Mv;
import portalstub.Catalog.Singer;
import portalstub.Catalog.Song;
import portalstub.Catalog.Topic;
import portalstub.PortalServer.Playlist;
import portalstub.PortalServer.User;

class PortalActions {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Code for an order or entitlement refused because the user is not a paying subscriber. */
	static final String NOT_PAID = "0005";
	/** Actions that act for the user named by the "mobile" parameter. */
	private static final Pattern NEEDS_USER = Pattern.compile("(mgp|ismp|emp|ccg|newccg)_package/.*|sms_ability/.*"
			+ "|zte_client/(query|create|delete)_album.*|am_client/(add|delete|query)_music_collect|am_client/open_crbt"
			+ "|mongolian/(update_userinfo|login|register|resetPwd|updatePwd|sendSms)");
	private final PortalServer s;
	private final Catalog c;
	private final Random random = new Random();
	private int nextAlbumId = 5001;

	PortalActions(PortalServer server) {
		s = server;
		c = server.data;
	}

	Map<String, Object> action(String action, Map<String, String> p) throws Exception {
		Map<String, Object> r = answer(action, p);
		// the ring-box and SMS-platform callers read returnCode / description instead of code / desc
		if (r != null && (action.startsWith("mgp_package/") || action.startsWith("sms_ability/"))) {
			put(r, "returnCode", r.get("code"), "description", r.get("desc"));
		}
		return r;
	}

	private Map<String, Object> answer(String action, Map<String, String> p) throws Exception {
		String mobile = p.get("mobile") == null ? "" : p.get("mobile");
		User u = mobile.length() == 0 ? null : s.user(mobile);
		if (u == null && NEEDS_USER.matcher(action).matches()) {
			return fail("0002", "请先登录");
		}
		switch (action) {
		// music library
		case "mongolian/query_recommend":
			return recommend(p.get("categoryId"));
		case "am_client/get_startup_srceen":
			return put(ok("启动图"), "ans", list(map("content", pic("launch" + p.get("cacheKey")), "target", "")));
		case "am_client/query_billboard":
			return billboards(p);
		case "am_client/query_billboard_by_id":
			return billboard(p);
		case "ott_client/query_billboard_by_billboardId":
			return put(ok("MV"), "list", mvs(null, p.get("pageNo"), p.get("pageSize")));
		case "mongolian/query_singer_list":
			return singerCatalog();
		case "am_client/query_song_by_singerId":
			return singerSongs(p);
		case "mongolian/query_singer_album":
			return singerAlbums(p.get("singerId"));
		case "mongolian/query_album_song":
			return albumSongs(p.get("albumId"));
		case "am_client/query_topic":
			List<Object> topics = new ArrayList<Object>();
			for (Topic t : c.topics) {
				topics.add(topicRow(t));
			}
			return put(ok("专题"), "listItems", page(topics, p.get("pageNo"), p.get("pageSize")));
		case "am_client/query_topic_by_id":
			return topic(p);
		case "am_client/query_lrcsource_singerimg":
			return songSource(p);
		case "music_product/query_all_product":
			return products(p);
		case "music_product/query_musicfile_by_contentId":
			Song file = songOf(p, "mdmcMusicId", "contentId", "resId");
			return file == null ? fail("0001", "该资源不存在") : put(ok("音源"), "cmsBizMusicFileList", files(file));
		// search
		case "am_client/query_hotword":
			List<Object> words = new ArrayList<Object>();
			for (String w : c.hotwords) {
				words.add(map("keyword", w, "displayName", w));
			}
			return put(ok("热词"), "listItems", list(map("listContent", words)));
		case "am_client/query_hotwords":
			return suggestions(keyword(p), (int) num(p.get("returnCount"), 5));
		case "ott_client/search":
			if ("5".equals(p.get("type")) || "3".equals(p.get("searchType"))) {
				return put(ok("MV"), "mvMusicInfoList", mvs(keyword(p), p.get("pageNo"), p.get("pageSize")));
			}
			return put(ok("搜索"), "qryMusicItemList", page(songHits(keyword(p)), p.get("pageIndex"), p.get("pageSize")));
		case "search/query_music":
			return put(ok("搜索"), "qryMusicItemList", page(songHits(keyword(p)), p.get("pageIndex"), p.get("pageSize")));
		case "search/query_singer":
		case "am_client/query_singer":
			return put(ok("歌手"), "qrySingerItem", page(singerHits(keyword(p)), p.get("pageIndex"), p.get("pageSize")));
		// account
		case "sms_ability/send_templatesms":
			String code = "";
			try {
				code = GSON.fromJson(p.get("templateParam"), JsonObject.class).get("randcode").getAsString();
			} catch (Exception e) {
				return fail("0001", "短信模板参数不对");
			}
			sms(mobile, code, action);
			return ok("发送成功");
		case "mongolian/sendSms":
			if (u.password == null) {
				return fail("0003", "该号码未注册");
			}
			u.resetKey = digits(4);
			sms(mobile, u.resetKey, action);
			return put(ok("发送成功"), "randomKey", u.resetKey);
		case "mongolian/register":
			if (u.password != null || empty(p.get("passWord"))) {
				// RegisterActivity takes an empty desc as "number already registered"
				return fail("0002", "");
			}
			u.password = p.get("passWord");
			return ok("注册成功");
		case "mongolian/login":
			if (u.password == null || !u.password.equals(p.get("passWord"))) {
				return fail("0004", "帐号或密码错误");
			}
			s.current = u;
			return put(ok("登录成功"), "nickName", u.nickName, "imageUrl", u.imageUrl, "spid", "");
		case "mongolian/resetPwd":
			if (u.password == null || !u.password.equals(p.get("oldPassWord")) || empty(p.get("passWord"))) {
				return fail("0004", "旧密码输入不对");
			}
			u.password = p.get("passWord");
			return ok("修改密码成功");
		case "mongolian/updatePwd":
			if (u.resetKey == null || !u.resetKey.equals(p.get("randomKey")) || empty(p.get("passWord"))) {
				return fail("0006", "验证码错误");
			}
			u.password = p.get("passWord");
			u.resetKey = null;
			return ok("修改密码成功");
		case "mongolian/update_userinfo":
			String image = p.get("userImageFile#file");
			if (image != null) {
				u.avatar = image.getBytes("ISO-8859-1");
				u.imageUrl = s.url("avatar/" + mobile + "_" + Integer.toHexString(Arrays.hashCode(u.avatar)) + ".png");
			}
			if (p.containsKey("nickName")) {
				u.nickName = p.get("nickName");
			}
			return put(ok("修改成功"), "nickName", u.nickName, "imageUrl", u.imageUrl);
		case "zte_client/user_register":
			return thirdPartyRegister(p, u);
		case "mobile_info/find_mobile_by_imsi":
			String phone = s.imsiPhones.get(p.get("imsi"));
			return phone == null ? put(fail("0001", "未找到号码"), "mobile", "") : put(ok("号码"), "mobile", phone);
		// favourites and playlists
		case "am_client/query_music_collect":
			if (u.favourites.isEmpty()) {
				return put(fail("0001", "暂无收藏"), "count", "0");
			}
			return put(ok("收藏"), "count", "" + u.favourites.size(), "userCollectItem",
					slice(u.favourites, p.get("startNum"), p.get("maxNum")));
		case "am_client/add_music_collect":
			return addFavourite(u, p);
		case "am_client/delete_music_collect":
			return removeFavourites(u, first(p, "mdmcMusicId", "resId").split(",")) ? ok("取消收藏成功") : fail("0001", "不在收藏中");
		case "zte_client/query_album":
			return put(ok("歌单"), "albumInfoList", playlists(u));
		case "zte_client/create_album":
			String name = decode(p.get("albumName"));
			if (name.length() == 0) {
				return fail("0001", "歌单名不能为空");
			}
			Playlist list = playlist(u, p.get("albumId"));
			if (list == null) {
				u.playlists.add(0, new Playlist(nextAlbumId++, name));
			} else {
				list.name = name;
			}
			return put(ok("歌单已保存"), "albumInfoList", playlists(u));
		case "zte_client/delete_album":
			return u.playlists.remove(playlist(u, p.get("albumId"))) ? ok("歌单已删除") : fail("0001", "歌单不存在");
		case "zte_client/query_album_detail":
			return playlistSongs(playlist(u, p.get("albumId")));
		case "zte_client/create_album_detail":
		case "zte_client/delete_album_detail":
			return editPlaylist(playlist(u, p.get("albumId")), action.startsWith("zte_client/create"),
					first(p, "contentId", "contentIdArray"));
		// colour rings (returnCode is added in action())
		case "mgp_package/iscrbtuser":
			return u.paid ? ok("彩铃用户") : fail(NOT_PAID, "您还不是彩铃用户");
		case "am_client/open_crbt":
			return u.paid ? ok("开通成功") : fail(NOT_PAID, "开通失败，您尚未订购彩铃业务");
		case "mgp_package/ordercrbt":
			return orderRing(u, p.get("toneId"), "1".equals(p.get("isSetDefaultRing")));
		case "mgp_package/setdefaultcrbt":
			if (!u.paid || !u.rings.contains(p.get("toneId"))) {
				return u.paid ? fail("0001", "铃音不在您的铃音库中") : fail("0579", "您已欠费，无法设置默认彩铃");
			}
			u.defaultRing = p.get("toneId");
			return ok("设置默认彩铃成功");
		case "mgp_package/delete_crbtbox":
			if (!u.rings.remove(p.get("toneId"))) {
				return fail("0001", "铃音不在您的铃音库中");
			}
			if (p.get("toneId").equals(u.defaultRing)) {
				u.defaultRing = null;
			}
			return ok("彩铃删除成功");
		case "mgp_package/setplaymode":
			// the app sends 3 (fixed) or 2 (random); query_playmode answers 1 (fixed) or 2 (random)
			if (!u.paid || !"3".equals(p.get("playMode")) && !"2".equals(p.get("playMode"))) {
				return u.paid ? fail("0001", "播放模式不对") : fail("0574", "您的彩铃期限已过期");
			}
			u.playMode = "3".equals(p.get("playMode")) ? "1" : "2";
			return ok("设置成功");
		case "mgp_package/query_playmode":
			return put(ok("播放模式"), "playMode", u.playMode);
		case "mgp_package/query_defaultring":
			return u.defaultRing == null ? fail("9007", "没有设置默认铃音")
					: put(ok("默认铃音"), "mgpCrbtQueryDefaultRsp", map("ringIDList", u.defaultRing));
		case "mgp_package/query_personalcrbt":
			List<Object> rings = new ArrayList<Object>();
			for (String id : u.rings) {
				Song x = c.song(id);
				rings.add(map("ringID", id, "ringName", x.name, "singerName", singer(x).name, "validDate", validDate(),
						"price", x.price, "ringType", 1));
			}
			return put(ok("个性化彩铃"), "returnBean", map("totalCount", rings.size(), "rspResultBean",
					slice(rings, p.get("startNum"), p.get("maxNum"))));
		// billing and entitlements: refused unless test code made the user paid
		case "ismp_package/find_all_packages":
			return put(ok("套餐"), "orderPackageRecordItemList",
					u.paid ? list(map("productId", c.hq.productId, "productName", c.hq.name)) : list());
		case "ismp_package/order_business":
		case "ccg_package/order_ccgbusiness":
		case "newccg_package/order_ccg":
		case "newccg_package/verify_code":
		case "newccg_package/unsubscribe_ccg":
			return u.paid ? ok("订购成功") : fail(NOT_PAID, "订购失败，您尚未开通该业务");
		case "emp_package/pay_launched":
			if (!u.paid) {
				return fail(NOT_PAID, "订购失败，您尚未开通该业务");
			}
			u.payCode = digits(6);
			sms(mobile, u.payCode, action);
			return ok("验证码已发送");
		case "emp_package/pay_confirm":
			if (!u.paid || u.payCode == null || !u.payCode.equals(p.get("verifyCode"))) {
				return u.paid ? fail("0006", "验证码错误") : fail(NOT_PAID, "对不起，开通失败");
			}
			u.payCode = null;
			return ok("开通成功");
		case "newccg_package/query_ccg":
		case "ccg_package/query_ccg_by_mobile":
			return put(ok("订购关系"), "status", u.paid ? "1" : "0");
		case "custom_client/query_feeinfo":
			return put(ok("资费"), "feeInfoList", list(map("productId", c.hq.productId, "productName", c.hq.name, "price", c.hq.price)));
		// reports
		case "zte_client/listen_action":
			String listenId = p.get("listenId");
			if (empty(listenId)) {
				return fail("0001", "缺少收听对象");
			}
			s.listenCounts.put(listenId, count(s.listenCounts, listenId) + 1);
			s.listens.add(strings("listenId", listenId, "listenType", p.get("listenType"), "mobile", mobile));
			return ok("收听已记录");
		case "zte_client/praise_action":
			String praiseId = first(p, "praiseId", "id");
			if (praiseId.length() == 0) {
				return fail("0001", "缺少点赞对象");
			}
			s.praiseCounts.put(praiseId, count(s.praiseCounts, praiseId) + 1);
			return put(ok("点赞成功"), "praiseCount", "" + s.praiseCounts.get(praiseId));
		case "zte_client/login_notice":
			return ok("已记录");
		case "am_client/add_suggestion":
			String suggestion = decode(p.get("suggestion"));
			if (suggestion.length() == 0) {
				return fail("0001", "意见为空");
			}
			s.feedback.add(strings("userAddress", p.get("userAddress"), "suggestion", suggestion));
			return ok("意见反馈成功");
		case "am_client/get_version":
			boolean newer = newer(c.version.name, p.get("clientVer"));
			Map<String, Object> version = put(ok(newer ? "有新版本" : "已是最新版本"), "isUpdate", newer ? "1" : "0");
			return newer ? put(version, "version", c.version.name, "versionCode", c.version.code, "updateInfo", c.version.info,
					"downloadUrl", s.url("apk/" + c.version.name + ".apk")) : version;
		default:
			return null;
		}
	}

	// ---- catalogue replies

	private Map<String, Object> recommend(String category) {
		Catalog.Recommend page = c.recommend.get(category);
		if (page == null) {
			return fail("0001", "没有该推荐分类");
		}
		List<Object> banners = new ArrayList<Object>();
		for (Integer id : page.banners) {
			Board b = c.board("" + id);
			// cType set: the banner opens its target "billbord/<id>" with clientLinkKey as cacheKey
			banners.add(map("componentId", "" + b.id, "imgUrl", pic("board" + b.id), "linkUrl", "", "name", b.title,
					"mongolianName", b.mn, "ottmvId", "", "type", "1", "cType", "1", "target", "billbord/" + b.id, "clientLinkKey", b.key));
		}
		List<Object> tiles = new ArrayList<Object>();
		for (Integer id : page.tiles) {
			tiles.add(boardRow(c.board("" + id)));
		}
		return put(ok("推荐"), "ans", banners, "billBoardList", tiles);
	}

	private Map<String, Object> billboards(Map<String, String> p) {
		List<Object> rows = new ArrayList<Object>();
		for (Board b : c.boards) {
			if (b.key.equals(p.get("cacheKey"))) {
				rows.add(boardRow(b));
			}
		}
		if (rows.isEmpty()) {
			return fail("0001", "没有该榜单分类");
		}
		return put(ok("榜单"), "billboardItemTotal", rows.size(), "listItems", page(rows, p.get("pageNo"), p.get("pageSize")));
	}

	private Map<String, Object> billboard(Map<String, String> p) {
		Board b = c.board(p.get("radioId"));
		if (b == null) {
			return fail("0001", "没有该榜单");
		}
		List<Song> songs = c.songs(b.songs);
		Map<String, Object> row = boardRow(b);
		row.put("playList", tracks(page(songs, p.get("pageIndex"), p.get("pageSize"))));
		return put(ok("榜单歌曲"), "result", "" + songs.size(), "listItems", list(row));
	}

	private Map<String, Object> boardRow(Board b) {
		Set<String> names = new LinkedHashSet<String>();
		Set<String> mns = new LinkedHashSet<String>();
		for (Song x : c.songs(b.songs)) {
			names.add(singer(x).name);
			mns.add(singer(x).mn);
		}
		String singers = String.join("/", names);
		return map("radioId", "" + b.id, "title", b.title, "mongolianTitle", b.mn, "image", pic("board" + b.id),
				"annotation", b.desc, "info", b.desc, "type", b.key, "listenCount", count(s.listenCounts, "" + b.id),
				"praiseCount", count(s.praiseCounts, "" + b.id), "singer", singers, "creator", singers,
				"mongolianSinger", String.join("/", mns), "mongolianCreator", String.join("/", mns));
	}

	private Map<String, Object> singerCatalog() {
		List<Object> categories = new ArrayList<Object>();
		for (Catalog.Category k : c.categories) {
			List<Object> singers = new ArrayList<Object>();
			for (Singer g : c.singers) {
				if (g.cat == k.id) {
					singers.add(map("singerId", "" + g.id, "singerName", g.name, "singerNameMongoLian", g.mn, "country", g.country,
							"languages", g.lang, "imageUrl", pic("singer" + g.id), "songTotal", "" + songsOf(g).size(),
							"albumTotal", "" + albumsOf(g).size(), "singerDesc", g.desc, "singerDescMongoLian", g.descMn));
				}
			}
			categories.add(map("billBoardId", "" + k.id, "billBoardName", k.name, "mongolianBillBoardName", k.mn,
					"annotation", k.name, "image", pic("category" + k.id), "singerList", singers));
		}
		return put(ok("歌手"), "result", "" + categories.size(), "singerBillBoardList", categories);
	}

	private Map<String, Object> singerSongs(Map<String, String> p) {
		Singer g = c.singer(num(p.get("singerId"), -1));
		if (g == null) {
			return fail("0001", "没有该歌手");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Song x : songsOf(g)) {
			rows.add(map("id", "" + x.id, "contentName", x.name, "actName", g.name, "buzzSource", sources(x), "trackSource", sources(x)));
		}
		return put(ok("歌手歌曲"), "result", "" + rows.size(), "cmsContentList", page(rows, p.get("pageIndex"), p.get("pageSize")));
	}

	private Map<String, Object> singerAlbums(String singerId) {
		Singer g = c.singer(num(singerId, -1));
		if (g == null) {
			return fail("0001", "没有该歌手");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Album a : albumsOf(g)) {
			int plays = 0;
			for (Song x : c.songs) {
				plays += x.album == a.id ? count(s.plays, "" + x.id) : 0;
			}
			rows.add(map("albumId", "" + a.id, "albumName", a.name, "desc", a.desc, "imageUrl", pic("album" + a.id), "auditionCount", "" + plays));
		}
		return put(ok("专辑"), "singerAlbumList", rows);
	}

	private Map<String, Object> albumSongs(String albumId) {
		Album a = c.album(num(albumId, -1));
		if (a == null) {
			return fail("0001", "没有该专辑");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Song x : c.songs) {
			if (x.album == a.id) {
				rows.add(map("contentId", "" + x.id, "songName", x.name, "cmsBizMusicFileList", files(x)));
			}
		}
		return put(ok("专辑歌曲"), "albumSongList", rows);
	}

	private Map<String, Object> topicRow(Topic t) {
		return map("topicId", "" + t.id, "topicName", t.name, "imgUrl", pic("topic" + t.id), "descript", t.desc);
	}

	private Map<String, Object> topic(Map<String, String> p) {
		Topic t = c.topic(p.get("topicId"));
		if (t == null) {
			return fail("0001", "没有该专题");
		}
		List<Object> controls = new ArrayList<Object>();
		for (Board k : t.controls) {
			if (empty(p.get("controlId")) || p.get("controlId").equals("" + k.id)) {
				controls.add(map("controlId", "" + k.id, "controlType", k.type, "controlName", k.title, "imgUrl", pic("control" + k.id),
						"description", k.title, "musicList", tracks(page(c.songs(k.songs), p.get("pageNo"), p.get("pageSize")))));
			}
		}
		Map<String, Object> row = topicRow(t);
		row.put("controlList", controls);
		return put(ok("专题"), "listItems", list(row));
	}

	private Map<String, Object> songSource(Map<String, String> p) {
		Song x = songOf(p, "contentId", "mdmcMusicId");
		if (x == null) {
			return fail("0001", "找不到相关资源");
		}
		return put(ok("歌曲资源"), "lrc", x.lrc, "lrcUrl", s.url("lrc/" + x.id + ".lrc"), "singerImg", pic("singer" + x.singer),
				"trackSource", sources(x));
	}

	private Map<String, Object> products(Map<String, String> p) {
		Song x = songOf(p, "contentId");
		String name = decode(p.get("songName"));
		String singerName = decode(p.get("singerName"));
		for (Song y : c.songs) {
			if (x == null && y.name.equals(name) && (singerName.length() == 0 || singer(y).name.equals(singerName))) {
				x = y;
			}
		}
		if (x == null) {
			return fail("0001", "该歌曲资源不存在");
		}
		return put(ok("产品"), "productInfoItemList", list(map("content_id", "" + x.id, "bizType", 1, "mdmcId", "" + x.ring(),
				"mdmcMusicId", "" + x.res(), "price", x.price, "songName", x.name, "singerName", singer(x).name,
				"invalidTime", validDate(), "memberType", 0, "aiYueDian", 0)));
	}

	private Map<String, Object> suggestions(String keyword, int max) {
		Set<String> names = new LinkedHashSet<String>(c.hotwords);
		for (Song x : c.songs) {
			names.add(x.name);
		}
		for (Singer g : c.singers) {
			names.add(g.name);
		}
		List<Object> words = new ArrayList<Object>();
		for (String w : names) {
			if (hit(keyword, w) && words.size() < max) {
				words.add(map("hotword", w));
			}
		}
		// the search screens hide the suggestion list when qryHotWordsItemList is absent
		return words.isEmpty() ? ok("无联想词") : put(ok("联想词"), "qryHotWordsItemList", words);
	}

	private List<Object> songHits(String keyword) {
		List<Object> rows = new ArrayList<Object>();
		for (Song x : c.songs) {
			Singer g = singer(x);
			if (hit(keyword, x.name, x.mn, g.name, g.mn)) {
				rows.add(map("id", "" + x.id, "title", x.name, "singer", g.name, "hasHQ", "" + x.hq, "cmsBizMusicList",
						list(map("contentId", "" + x.id, "mdmcId", "" + x.ring(), "mdmcMusicId", "" + x.res()))));
			}
		}
		return rows;
	}

	private List<Object> singerHits(String keyword) {
		List<Object> rows = new ArrayList<Object>();
		for (Singer g : c.singers) {
			if (hit(keyword, g.name, g.mn)) {
				rows.add(map("id", "" + g.id, "name", g.name, "singer_pic_href1", pic("singer" + g.id), "language", g.lang,
						"singer_desc", g.desc, "summusic", songsOf(g).size(), "sumalbum", albumsOf(g).size()));
			}
		}
		return rows;
	}

	/** All MVs when keyword is null, else those whose song or singer matches. */
	private List<Object> mvs(String keyword, String pageNo, String pageSize) {
		List<Object> rows = new ArrayList<Object>();
		for (Mv m : c.mvs) {
			Song x = c.song("" + m.song);
			Singer g = singer(x);
			if (keyword == null || hit(keyword, x.name, x.mn, g.name, g.mn)) {
				String file = s.url("mv/" + m.id + ".mp3");
				String picture = pic("mv" + m.id);
				List<Object> files = list(map("fileUrl", file, "type", "1", "mvVersion", "标清", "singer_picture", picture, "singerPicture", picture));
				rows.add(map("songId", "" + m.id, "songName", x.name, "singerId", "" + g.id, "singerName", g.name, "fileUrl", file,
						"singer_picture", picture, "singerPic", picture, "fileList", files, "mvFileList", files));
			}
		}
		return page(rows, pageNo, pageSize);
	}

	// ---- user replies

	private Map<String, Object> thirdPartyRegister(Map<String, String> p, User u) {
		String third = first(p, "thirdPartyId", "userId");
		if (u == null) {
			for (User known : s.users.values()) {
				if (third.length() > 0 && third.equals(known.thirdId)) {
					u = known;
				}
			}
		} else if (third.length() > 0) {
			u.thirdId = third;
		}
		if (u == null && third.length() == 0) {
			return fail("0001", "缺少用户标识");
		}
		if (u != null) {
			u.nickName = u.nickName.length() == 0 && p.get("userName") != null ? p.get("userName") : u.nickName;
			u.imageUrl = u.imageUrl.length() == 0 && p.get("imageUrl") != null ? p.get("imageUrl") : u.imageUrl;
			s.current = u;
		}
		return put(ok("注册成功"), "bfqUserInfo", map("userId", third, "mobile", u == null ? "" : u.mobile,
				"userName", p.get("userName"), "imageUrl", p.get("imageUrl")));
	}

	private Map<String, Object> addFavourite(User u, Map<String, String> p) {
		String id = first(p, "mdmcMusicId", "resId");
		if (id.length() == 0) {
			return fail("0001", "歌曲不存在");
		}
		Song x = c.song(id);
		removeFavourites(u, id);
		// the id is kept as the app sent it: the favourites list hands it back as the song's resID
		u.favourites.add(0, strings("mdmcMusicId", id, "contentId", x == null ? "" : "" + x.id,
				"song", x == null ? decode(p.get("songName")) : x.name, "singerName", x == null ? decode(p.get("singerName")) : singer(x).name));
		return ok("收藏成功");
	}

	private boolean removeFavourites(User u, String... ids) {
		boolean removed = false;
		for (Iterator<Map<String, String>> it = u.favourites.iterator(); it.hasNext();) {
			if (Arrays.asList(ids).contains(it.next().get("mdmcMusicId"))) {
				it.remove();
				removed = true;
			}
		}
		return removed;
	}

	private Playlist playlist(User u, String albumId) {
		for (Playlist list : u.playlists) {
			if (("" + list.albumId).equals(albumId)) {
				return list;
			}
		}
		return null;
	}

	private List<Object> playlists(User u) throws Exception {
		List<Object> rows = new ArrayList<Object>();
		for (Playlist list : u.playlists) {
			Song first = list.songs.isEmpty() ? null : c.song(list.songs.get(0));
			// the app URL-decodes albumName
			rows.add(map("albumId", list.albumId, "albumName", URLEncoder.encode(list.name, "UTF-8"),
					"image", pic(first == null ? "playlist" : "singer" + first.singer), "totalSong", list.songs.size(),
					"description", list.songs.size() + "首歌曲"));
		}
		return rows;
	}

	private Map<String, Object> playlistSongs(Playlist list) {
		if (list == null) {
			return fail("0001", "歌单不存在");
		}
		if (list.songs.isEmpty()) {
			return ok("歌单中没有歌曲");
		}
		List<Object> rows = new ArrayList<Object>();
		for (String id : list.songs) {
			Song x = c.song(id);
			rows.add(map("contentId", id, "musicName", x.name, "singerName", singer(x).name, "fileUrl", mp3(x, PortalServer.RATES[0])));
		}
		return put(ok("歌单歌曲"), "albumMusicInfoList", rows);
	}

	private Map<String, Object> editPlaylist(Playlist list, boolean add, String ids) {
		if (list == null) {
			return fail("0001", "歌单不存在");
		}
		int changed = 0;
		for (String id : ids.split(",")) {
			Song x = c.song(id.trim());
			if (x != null && (add ? !list.songs.contains("" + x.id) && list.songs.add("" + x.id) : list.songs.remove("" + x.id))) {
				changed++;
			}
		}
		if (changed == 0) {
			return fail("0001", add ? "歌曲已在歌单中" : "歌曲不在歌单中");
		}
		return ok(add ? "已添加到歌单" : "已从歌单删除");
	}

	private Map<String, Object> orderRing(User u, String toneId, boolean setDefault) {
		if (u == null || !u.paid) {
			return fail(NOT_PAID, "订购失败，您还不是彩铃用户");
		}
		Song x = c.song(toneId);
		if (x == null || !toneId.equals("" + x.ring())) {
			return fail("0001", "铃音不存在");
		}
		if (!u.rings.contains(toneId)) {
			u.rings.add(toneId);
		}
		if (setDefault) {
			u.defaultRing = toneId;
		}
		return ok("订购成功");
	}

	// ---- the command layer: POST cmd/<CmdClassName>, form field "request" = the command's request as JSON

	Map<String, Object> command(String name, String json) {
		s.requests.add(strings("action", "cmd/" + name, "request", json));
		JsonObject q = json == null ? new JsonObject() : GSON.fromJson(json, JsonObject.class);
		User u = str(q, "mobile").length() > 0 ? s.user(str(q, "mobile")) : s.current;
		Song x = c.song(str(q, "resId"));
		switch (name) {
		case "CmdResPlayNotify":
			if (x == null) {
				return fail("0001", "资源不存在");
			}
			s.plays.put("" + x.id, count(s.plays, "" + x.id) + 1);
			s.listens.add(strings("resId", str(q, "resId"), "contentId", "" + x.id));
			return done();
		case "CmdGetLyric":
			for (Song y : c.songs) {
				String singer = str(q, "singer_name");
				if (y.name.equals(str(q, "song_name")) && (singer.length() == 0 || singer.equals(singer(y).name))) {
					return done("lyric", y.lrc, "resInfo", "歌词搜索成功");
				}
			}
			return put(fail("3", "歌词搜索失败"), "response", map("resInfo", "歌词搜索失败"));
		case "CmdGetRingUrl":
			return x == null ? fail("0001", "铃音不存在") : done("result", map("url", mp3(x, PortalServer.RATES[0])), "resInfo", "成功");
		case "CmdUserAuthorize":
			Map<String, Object> config = map("sid", "" + s.requests.size(), "clientVer", str(q, "clientVer"),
					"channelId", str(q, "channelId"), "ua", str(q, "ua"));
			if (s.imsiPhones.containsKey(str(q, "imsi"))) {
				config.put("phoneNumber", s.imsiPhones.get(str(q, "imsi")));
			}
			return done("config", config, "resInfo", "授权成功");
		case "CmdGetMobile":
			String phone = s.imsiPhones.get(str(q, "imsi"));
			return phone == null ? fail("0001", "未找到号码") : done("mobile", phone);
		case "CmdGetFavoriteList":
			List<Object> favourites = new ArrayList<Object>();
			for (Map<String, String> f : u == null ? new ArrayList<Map<String, String>>() : u.favourites) {
				favourites.add(map("resId", num(f.get("mdmcMusicId"), 0), "parentId", 0, "resName", f.get("song")));
			}
			return done("resList", page(favourites, str(q, "pageNum"), str(q, "maxRows")));
		case "CmdGetMyListenList":
			List<Object> played = new ArrayList<Object>();
			for (String id : s.plays.keySet()) {
				Song y = c.song(id);
				played.add(0, map("resId", y.res(), "parentId", 0, "resName", y.name));
			}
			return done("resList", page(played, str(q, "pageNum"), str(q, "maxRows")));
		case "CmdGetMyPlaylistList":
			for (User known : s.users.values()) {
				u = known.id == num(str(q, "loginAccountId"), 0) ? known : u;
			}
			List<Object> lists = new ArrayList<Object>();
			for (Playlist list : u == null ? new ArrayList<Playlist>() : u.playlists) {
				lists.add(map("resId", list.albumId, "parentId", 0, "resName", list.name));
			}
			return done("playlist", page(lists, str(q, "pageNum"), str(q, "maxRows")));
		case "CmdGetClientShareUrl":
			return done("shareClientTitle", "好音乐，一起听", "shareClientText", "分享自" + str(q, "source") + "：" + c.hotwords.get(0),
					"shareWebUrl", s.url("apk/" + c.version.name + ".apk"), "shareClientPic", pic("share"));
		case "CmdGetSearchKeysNew":
			List<Object> keys = new ArrayList<Object>();
			for (String w : c.hotwords) {
				keys.add(map("name", w));
			}
			long rows = Math.max(1, num(str(q, "maxRows"), keys.size()));
			return done("totalPage", (keys.size() + rows - 1) / rows, "searchKindList", page(keys, str(q, "pageNum"), "" + rows));
		case "CmdCrSetDefault":
			Map<String, Object> set = u == null || !u.paid ? fail("0579", "您尚未开通彩铃业务")
					: u.rings.contains(str(q, "resId")) ? ok("设置默认彩铃成功") : fail("0001", "铃音不在您的铃音库中");
			boolean isSet = "0000".equals(set.get("code"));
			if (isSet) {
				u.defaultRing = str(q, "resId");
			}
			return put(set, "response", map("resCode", isSet ? "0" : set.get("code"), "resInfo", set.get("desc"), "nextHtml", ""));
		case "CmdCrPurchaseLocal":
		case "CmdResPurchaseLocal":
			Map<String, Object> order = name.startsWith("CmdCr") ? orderRing(u, str(q, "resId"), false)
					: u != null && u.paid && x != null ? ok("订购成功") : fail(NOT_PAID, "订购失败，您尚未开通该业务");
			return put(order, "response", map("result", map("title", "提示", "message", order.get("desc"), "buttons",
					list(map("text", "确定", "action", "close")))));
		case "CmdGetRing":
			if (x == null) {
				return fail("0001", "资源不存在");
			}
			long bit = num(str(q, "bitRate"), 2);
			int rate = bit >= 4 ? 320 : bit == 3 ? 192 : 128;
			Album album = c.album(x.album);
			return done("songer", x.name, "singger", singer(x).name, "lyric", x.lrc, "fullListUrl", mp3(x, rate), "fullDownloadUrl", mp3(x, rate),
					"fullDownloadBit", rate, "resId", x.res(), "albumId", album.id, "album", album.name, "albumPic", pic("album" + album.id),
					"singerId", x.singer, "singerPic", pic("singer" + x.singer), "listenHq", x.hq, "isSubscribeHQ", u != null && u.paid ? 1 : 0,
					"finishTime", 0, "popupMode", 1, "flag", flag(x), "pics", list(map("picUrl", pic("singer" + x.singer))));
		case "CmdGetAdvertiseRing":
			return done("result", list());
		case "CmdGetRadioInfo":
			Board b = c.board(str(q, "radioId"));
			if (b == null) {
				return fail("0001", "没有该电台");
			}
			List<Object> ringRows = new ArrayList<Object>();
			for (Song y : c.songs(b.songs)) {
				ringRows.add(map("resId", y.res(), "parentId", b.id, "resName", y.name, "resType", 5, "singer", singer(y).name, "flag", flag(y)));
			}
			return done("result", page(ringRows, str(q, "page"), str(q, "maxRows")));
		case "CmdGetBitRateList":
			if (x == null) {
				return fail("0001", "资源不存在");
			}
			List<Object> buttons = new ArrayList<Object>();
			for (int r : PortalServer.RATES) {
				buttons.add(map("text", r + "kbps", "action", "" + r));
			}
			return done("result", map("title", x.name, "message", "请选择音质", "buttons", buttons));
		case "CmdReadNotify":
			return done();
		case "CmdGetRingbox":
			List<Object> box = new ArrayList<Object>();
			for (String id : u == null ? new ArrayList<String>() : u.rings) {
				Song y = c.song(id);
				box.add(map("resId", num(id, 0), "parentId", 0, "resName", y.name, "singer", singer(y).name));
			}
			return done("result", map("colorRingList", box));
		case "CmdUploadUserInfo":
			String account = str(q, "mobile").length() > 0 ? str(q, "mobile") : str(q, "userAccount").length() > 0 ? str(q, "userAccount") : str(q, "userId");
			if (account.length() == 0) {
				return fail("0001", "缺少用户标识");
			}
			u = s.user(account);
			u.nickName = str(q, "nickName").length() > 0 ? str(q, "nickName") : u.nickName;
			u.imageUrl = str(q, "headImage").length() > 0 ? str(q, "headImage") : u.imageUrl;
			s.current = u;
			return done("userInfo", map("userId", u.id, "loginAccountId", u.id, "userAccount", account, "mobile", u.mobile,
					"nickName", u.nickName, "headImage", u.imageUrl, "gender", str(q, "gender")));
		case "CmdThirdAuthorizeLogout":
			s.current = null;
			return done("resInfo", "已注销");
		default:
			return fail("9999", "未知命令 " + name);
		}
	}

	private Map<String, Object> flag(Song x) {
		return map("hqFlag", x.hq, "crFlag", 1, "downFlag", 1, "listenFlag", 1, "favoriteFlag", 1);
	}

	// ---- the usage-statistics upload

	Map<String, Object> stat(Map<String, String> p) {
		if (p.isEmpty()) {
			return fail("0001", "没有数据");
		}
		Map<String, String> batch = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			String value = e.getValue();
			try {
				value = new String(PortalServer.read(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(value.trim())))), "UTF-8");
			} catch (Exception notPacked) {
				// plain text
			}
			batch.put(e.getKey(), value);
		}
		s.statUploads.add(batch);
		return put(ok("上报成功"), "reportPolicy", c.stat.reportPolicy, "flowLimit", c.stat.flowLimit);
	}

	// ---- shapes shared by several replies

	private Singer singer(Song x) {
		return c.singer(x.singer);
	}

	private List<Song> songsOf(Singer g) {
		List<Song> list = new ArrayList<Song>();
		for (Song x : c.songs) {
			if (x.singer == g.id) {
				list.add(x);
			}
		}
		return list;
	}

	private List<Album> albumsOf(Singer g) {
		List<Album> list = new ArrayList<Album>();
		for (Album a : c.albums) {
			if (a.singer == g.id) {
				list.add(a);
			}
		}
		return list;
	}

	/** A song of a list (billboard playList, topic musicList), with its sources at each rate. */
	private List<Object> tracks(List<Song> songs) {
		List<Object> rows = new ArrayList<Object>();
		for (Song x : songs) {
			Singer g = singer(x);
			rows.add(map("title", x.name, "creator", g.name, "mongoLianTitle", x.mn, "mongoLianCreator", g.mn, "trackId", x.id,
					"mdmcMusicId", "" + x.res(), "ringMdmcId", "" + x.ring(), "buzzMdmcId", "" + x.ring(), "hasHQ", "" + x.hq,
					"buzzSource", sources(x), "trackSource", sources(x), "singerImageUrl", pic("singer" + g.id), "creatorPicture", pic("singer" + g.id)));
		}
		return rows;
	}

	/** 128, 192 and 320 kbps sources, lowest first (players take the last for the best). */
	private List<Object> sources(Song x) {
		List<Object> rows = new ArrayList<Object>();
		for (int r : PortalServer.RATES) {
			rows.add(map("bitRate", "" + r, "format", "mp3", "sourceUrl", mp3(x, r)));
		}
		return rows;
	}

	private List<Object> files(Song x) {
		List<Object> rows = new ArrayList<Object>();
		for (int r : PortalServer.RATES) {
			rows.add(map("bitRate", r, "format", "mp3", "fileAddress", mp3(x, r), "fileSize", PortalServer.mp3Size(r)));
		}
		return rows;
	}

	private String mp3(Song x, int rate) {
		return s.url("song/" + x.id + "_" + rate + ".mp3");
	}

	private String pic(String name) {
		return s.url("pic/" + name + ".png");
	}

	private Song songOf(Map<String, String> p, String... keys) {
		for (String key : keys) {
			Song x = c.song(p.get(key));
			if (x != null) {
				return x;
			}
		}
		return null;
	}

	private void sms(String mobile, String code, String action) {
		s.outbox.add(strings("mobile", mobile, "code", code, "action", action));
	}

	private String digits(int n) {
		return String.format("%0" + n + "d", random.nextInt((int) Math.pow(10, n)));
	}

	private static String validDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
	}

	/** Whether version a is later than b (dotted numbers; a missing b is older). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < x.length; i++) {
			long d = num(x[i], 0) - (i < y.length ? num(y[i], 0) : -1);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	// ---- small helpers

	static Map<String, Object> ok(String desc) {
		return map("code", "0000", "desc", desc);
	}

	static Map<String, Object> fail(String code, String desc) {
		return map("code", code, "desc", desc);
	}

	private static Map<String, Object> done(Object... response) {
		return put(ok("成功"), "response", map(response));
	}

	static Map<String, Object> map(Object... kv) {
		return put(new LinkedHashMap<String, Object>(), kv);
	}

	static Map<String, Object> put(Map<String, Object> m, Object... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, String> strings(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	static long num(String v, long fallback) {
		try {
			return Long.parseLong(v.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static int count(Map<String, Integer> counts, String key) {
		Integer n = counts.get(key);
		return n == null ? 0 : n;
	}

	private static boolean empty(String v) {
		return v == null || v.length() == 0;
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String key : keys) {
			if (!empty(p.get(key))) {
				return p.get(key);
			}
		}
		return "";
	}

	private static String str(JsonObject q, String key) {
		JsonElement e = q.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The search keyword, which callers send URL-encoded once or twice (on top of the form encoding). */
	private static String keyword(Map<String, String> p) {
		return decode(first(p, "keyword", "keyWord"));
	}

	static String decode(String v) {
		if (v == null) {
			return "";
		}
		for (int i = 0; i < 3 && (v.indexOf('%') >= 0 || v.indexOf('+') >= 0); i++) {
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
				break;
			}
		}
		return v.trim();
	}

	static boolean hit(String keyword, String... names) {
		for (String n : names) {
			if (keyword.length() > 0 && n != null && n.toLowerCase().contains(keyword.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/** Page pageNo (from 1) of pageSize items; all items when pageSize is missing or 0. */
	static <T> List<T> page(List<T> all, String pageNo, String pageSize) {
		long size = num(pageSize, 0);
		if (size <= 0) {
			return all;
		}
		int from = (int) Math.min(all.size(), (Math.max(1, num(pageNo, 1)) - 1) * size);
		return new ArrayList<T>(all.subList(from, (int) Math.min(all.size(), from + size)));
	}

	/** maxNum items from offset startNum. */
	static <T> List<T> slice(List<T> all, String startNum, String maxNum) {
		int from = (int) Math.min(all.size(), Math.max(0, num(startNum, 0)));
		return new ArrayList<T>(all.subList(from, (int) Math.min(all.size(), from + Math.max(0, num(maxNum, all.size())))));
	}
}
