/*
 * Declares the integer command codes that identify each server request; HttpProtocol implements
 * this interface and uses these codes as keys of its code-to-URL map. As interface fields they are
 * implicitly public, static and final. The values are written in hex and are all distinct here,
 * but the declaration order does not follow value order. Because the codes are map keys, a new
 * code must not reuse an existing value, or one put would overwrite another's URL.
 * CMD_QUERY_LRC_SOURCE has no URL in that map.
 */
package com.fenberen.mengwen.communication;

public interface ProtocolCMD {
	// 首页数据
	public static final int CMD_QUERY_HOME = 0x101;
	// 根据分类查询歌手列表
	public static final int CMD_GET_RECOMMAND_SINGER = 0x102;
	// 前十个置顶的列表
	public static final int CMD_QUERY_COMMAND_RAN = 0x103;
	// 查询所有的主题列表
	public static final int CMD_QUERY_ALL_TOPIC = 0x104;
	// 根据主题id查询布告板列表
	public static final int CMD_QUERY_BILLBORD_BYID = 0x105;
	// 根据歌手id查询歌手信息和歌曲列表
	public static final int CMD_QUERY_SINGER_SONG = 0x106;
	// 用户的登录
	public static final int CMD_USER_LOGIN = 0x108;
	// 用户签到
	public static final int CMD_SIGN_SYSTEM = 0x109;
	// 保存点播记录
	public static final int CMD_SAVE_MY_RECORD = 0x110;
	// 收藏记录信息
	public static final int CMD_COLLECT_FAV = 0x111;
	// 删除收藏记录
	public static final int CMD_DELECT_FAV_BILLBORD_BYID = 0x112;
	// 查询收藏记录
	public static final int CMD_QUERY_COLLECT_FAV = 0x113;
	// 添加播放历史
	public static final int CMD_ADD_PLAY_HISTORY = 0x114;
	// 查询播放历史
	public static final int CMD_QUERY_PLAY_HISTORY = 0x115;
	// 根据歌手id查询歌曲列表
	public static final int CMD_QUERY_SONG_BI_SINGERID = 0x116;
	// 根据关键字，查询符合条件的歌曲列表
	public static final int CMD_SEARCH_SONG = 0x118;
	// 查询榜单信息，可以根据条件筛选查询
	public static final int CMD_QUERY_BILLBOARD_BY_ID = 0x120;
	// 查询所有的排行榜信息
	public static final int CMD_QUERY_LIST_INFO = 0x119;
	// 检查升级
	public static final int CMD_UPDATE_VERSION = 0x107;
	// 查询歌词来源
	public static final int CMD_QUERY_LRC_SOURCE = 0x121;
	// 分类，获取所有分类信息
	public static final int CMD_CLASSIFY = 0x122;
	// 根据分类层级或者歌手首字母查询列表,当层级为2时,catalog为歌手首字母;当层级为1时,catalog参数无用.
	public static final int CMD_QUERY_SINGER_CATALOG_LIST = 0x123;

	// 根据歌曲ID查询歌曲信息详情
	public static final int CMD_QUERY_SONGINFO = 0x117;
	// 查询启动页面数据
	public static final int CMD_QUERY_LAUNCH_IMG = 0x124;
	// 查询所有的榜单信息，包括歌手推荐、热门音乐、最新音乐
	public static final int CMD_QUERY_BILLBORD = 0x125;
	// 查询具体的歌手推荐榜单信息
	public static final int CMD_QUERY_BILLBORDINFO = 0x126;
	// 查询热门搜索词
	public static final int CMD_QUERY_HOTWORD = 0x127;
	// 获取歌词，歌手写真等信息的来源
	public static final int CMD_QUERY_SONG_SOURCE = 0x128;
	// 订购彩铃
	public static final int CMD_ORDER_RING_XC = 0x129;

	// 根据用户mobile和用户等级获取所有的资源信息
	public static final int CMD_QUERY_ALL_PRODUCT = 0x130;
	// 查询是否是彩网用户
	public static final int CMD_IS_SCRTUSER = 0x131;
	// 根据IMSI查询手机号码
	public static final int CMD_IMISI_GET_PHONE = 0x132;

	// 搜索热词
	public static final int CMD_QUERY_HOTWORDS = 0x211;
	// 根据条件搜索歌手信息和歌曲信息
	public static final int CMD_QUERY_SINGER = 0x212;
	//搜索
	public static final int CMD_SEARCH = 0x213;
	
	//发送短信
	public static final int CMD_SEND_MESSAGE = 0x214;
	//用户注册
	public static final int CMD_USER_REGISTER = 0x215;
	
	/**
	 * 0x133 continues the 0x13x run although it is declared among the 0x21x codes; it resolves to
	 * am_client/ringtone_download.
	 */
	public static final int CMD_RINGTONG_DOWN = 0x133;
	//蒙闻以上
	public static final int CMD_GET_VERSION = 0x217;
	/**
	 * 0x218 to 0x222 resolve, in order, to the query_album, delete_album, create_album,
	 * query_album_detail and create_album_detail paths.
	 */
	public static final int CMD_QUERY_PLSYLIST = 0x218;
	public static final int CMD_DELETE_PLAYLIST = 0x219;
	public static final int CMD_CREATE_PLAYLIST = 0x220;
	public static final int CMD_QUERY_PLAYLIST_DETAIL = 0x221;
	public static final int CMD_EDIT_PLAYLIST_DETAIL = 0x222;
	/**
	 * 0x134 to 0x140 are declared out of value order; CMD_GETSONG_URL (0x136) resolves to the same
	 * URL as CMD_QUERY_MUSICFILE_BY_CONTENTID.
	 */
	public static final int CMD_QUERY_TOPICLIST = 0x134;
	public static final int CMD_QUERY_TOPIC_DETAIL = 0x135;
	public static final int CMD_DELETE_COLLECTMUSIC = 0x139;
	public static final int CMD_COLLECT_MUSIC = 0x138;
	public static final int CMD_QUERY_COLLECTMUSIC = 0x137;
	public static final int CMD_FIND_PACKAGE = 0x140;
	public static final int CMD_GETSONG_URL = 0x136;
	
	//意见反馈
	public static final int CMD_REPORT_SUGGEST = 0x224;
	/**
	 * 0x223 is declared after 0x224 and resolves to the delete_album_detail path.
	 */
	public static final int CMD_DELETE_PLYLIST_SONGS = 0x223;
	/**
	 * 0x141 to 0x147 resolve to mgp_package paths, except CMD_OPENCRBT, which uses
	 * am_client/open_crbt.
	 */
	public static final int CMD_DELETE_RING = 0x141;
	public static final int CMD_QUERY_PLAY_MODE = 0x142;
	public static final int CMD_SET_PLAY_MODE = 0x143;
	public static final int CMD_SET_DEFAULT_RING= 0x144;
	/**
	 * CMD_QUERY_DEFAULT (0x146) and CMD_SEARCH_USER_RING (0x145) share their URLs with
	 * CMD_QUERY_DEFAULT_CRBT and CMD_QUERY_PERSONAL_CRBT.
	 */
	public static final int CMD_QUERY_DEFAULT = 0x146;
	public static final int CMD_SEARCH_USER_RING = 0x145;
	public static final int CMD_OPENCRBT = 0x147;
	//搜索歌手
	public static final int CMD_SEARCH_SINGER = 0x225;
	public static final int CMD_QUERYSONGBYSINGGERID = 0x148; 
	/**
	 * Resolves to the same music_product/query_all_product URL as CMD_QUERY_ALL_PRODUCT.
	 */
	public static final int CMD_QEURY_RESID = 0x149;
	//发现热词
	public static final int CMD_SEARCH_HOTWORDS = 0x226;
	//订购通道接口
	public static final int CMD_ORDER_CCG_BUSINESS = 0x227;
	//赞和听的接口
	public static final int CMD_PRAISE = 0x150;
	public static final int CMD_LISTEN = 0x151;
	/**
	 * 0x152 resolves to ismp_package/order_business.
	 */
	public static final int CMD_ORDER_PACKAGE = 0x152;
	//资费规则接口
	public static final int CMD_QUERY_CHARGE_MODE = 0X228;
	//无线支付
	public static final int CMD_PAY_LAUNCHED = 0x229;
	//校验计费验证码接口
	public static final int CMD_PAY_CONFIRM = 0x230;
    //单点登录
	public static final int CMD_LOGIN_NOTICE = 0x236;
	//新的彩网接口
	public static final int CMD_ORDER_CCG = 0x231;
	/**
	 * 0x231 to 0x235 are declared in value order; 0x235 resolves to a ccg_package path, not a
	 * newccg_package one.
	 */
	public static final int CMD_VERIFY_CODE = 0x232;
	public static final int CMD_SUBSCRIBE_CCG = 0x233;
	public static final int CMD_QUERY_CCG = 0x234;
	public static final int CMD_QEURY_CCG_MOBILE = 0x235;
	//蒙闻接口新增
	public static final int CMD_QUERY_SINGER_ALBUM = 0x237;
	/**
	 * 0x242 is declared ahead of 0x238 to 0x241; together with the lines below, the values 0x237
	 * to 0x248 form one unbroken run.
	 */
	public static final int CMD_QUERY_ALBUM_SONG = 0x242;
	public static final int CMD_LOGIN = 0x238;
	public static final int CMD_REGISTER = 0x239;
	public static final int CMD_RESET_PWD = 0x240;
	/**
	 * Unlike its neighbours, this code resolves to sms_ability/send_templatesms rather than to a
	 * mongolian path.
	 */
	public static final int CMD_VERTIFICATION_CODE = 0x241;
	public static final int CMD_UPDATE_USER_INFO = 0x243;
	public static final int CMD_QUERY_PERSONAL_CRBT = 0x244;
	public static final int CMD_QUERY_DEFAULT_CRBT = 0x245;
	public static final int CMD_QUERY_MUSICFILE_BY_CONTENTID = 0x246;
	public static final int CMD_SET_DEFAULT_CRBT = 0x247;
	/**
	 * 0x248 is the highest value declared; the numbering skips the hex digits A to F, so 0x109 is
	 * followed by 0x110 and values such as 0x10A are not declared.
	 */
	public static final int CMD_FORGET_PASSWORD = 0x248;
	
}
