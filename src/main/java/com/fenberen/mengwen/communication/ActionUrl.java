/*
 * Lists the relative endpoint paths the client calls, grouped by prefixes such as am_client,
 * ott_client, zte_client, mgp_package and mongolian; none carries a scheme or host. Interface
 * fields are implicitly public static final, and these String literals are compile-time constants,
 * so the compiler copies them into each class that reads them and a changed path only takes effect
 * in classes recompiled against it. Several names share one path, so the same request can be
 * reached under more than one constant.
 */
package com.fenberen.mengwen.communication;

public interface ActionUrl {

    /*用户相关URL*/
    String GET_RECOMMAND_LIST = "collect_recommend/get_recommend_list";//获取推荐列表
    String GET_RECOMMAND_SINGER = "ott_client/query_song_library";//获取推荐的歌手信息

    String QUERY_HOTSINGER="am_client/query_hot_singer"; //查询热门歌手
    String QUERY_ALBUM_SONG="mongolian/query_album_song"; //查询专辑歌曲
    String QUERY_HOME="mongolian/query_recommend"; //查询首页歌单，专辑，布告栏，热门歌手
    String QUERY_LAUNCH_IMG="am_client/get_startup_srceen"; //获取启动图片
    /**
     * Uses the sms_ability path, while SEND_MESSAGE below, with the same description, goes to a
     * mongolian path.
     */
    String VERTIFICATION_CODE="sms_ability/send_templatesms"; //发送验证码
    String SEND_MESSAGE="mongolian/sendSms"; //发送验证码
    String RESET_PWD="mongolian/resetPwd"; //重置密码
    String REGISTER="mongolian/register"; //注册
    String LOGIN="mongolian/login"; //登陆
    String UPDATE_USER_INFO="mongolian/update_userinfo"; //修改用户信息接口
    String FORGET_PASSWORD="mongolian/updatePwd"; //忘记密码
    /**
     * Same path as UPDATE_VERSION.
     */
    String QUERY_CLIENTVERSION="am_client/get_version"; //版本升级接口
    /**
     * Same path as QUERY_HOTWORD; QUERY_SEARCH_HOTWORDS differs by a trailing s.
     */
    String QUERY_HOTWORDS="am_client/query_hotword"; //查询热词HotWord
    String QUERY_ADV="am_client/query_announce"; //查询广告布告栏
    /**
     * Same path as QUERY_BILLBOARD_BY_ID; QUERY_BILLBORD_BYID is a different, ott_client path.
     */
    String QUERY_BILLBORDINFO="am_client/query_billboard_by_id"; //根据分布告栏ID，查询排行榜
    String QUERY_SONGINFO="ott_client/query_songinfo"; //获取单首歌曲信息
    String QUERYSONGBYSINGGERID="am_client/query_song_by_singerId"; //根据歌手ID查询分页歌曲
    String QUERY_BILLBORD="am_client/query_billboard"; //查询排行榜
    String QUERY_SINGER="am_client/query_singer"; //查询歌手
    String QUERY_TOPICLIST="am_client/query_topic"; //查询精选专题
    String QUERY_TOPIC_DETAIL="am_client/query_topic_by_id"; //查询精选专题详情
    /**
     * Identical to QUERY_SONG_LRC_SOURCE on the next line.
     */
    String QUERY_SONG_SOURCE="am_client/query_lrcsource_singerimg"; //查询歌曲和歌手相关图片及歌词源
    String QUERY_SONG_LRC_SOURCE="am_client/query_lrcsource_singerimg"; //查询歌曲和歌手相关图片及歌词源
    String QUERY_HOTWORD="am_client/query_hotword"; //查询热点关键词
    String QUERY_BILLBOARD_BY_ID="am_client/query_billboard_by_id"; //根据布告栏Id查询
    /**
     * Same path as GETSONG_URL.
     */
    String QUERY_MUSICFILE_BY_CONTENTID="music_product/query_musicfile_by_contentId"; //根据内容ID查询音乐文件
    String GETSONG_URL="music_product/query_musicfile_by_contentId"; //根据内容ID查询音乐文件
    String GET_RATE="am_client/get_rate"; //获取码率
    String QUERY_PHONEAREA="am_client/query_cdma"; //查询手机号归属地
    String QUERY_SEARCH_HOTWORDS="am_client/query_hotwords"; //查询热词
    String SEARCH_SINGER="search/query_singer"; //搜索歌手
    String SEARCH_SONG="search/query_music"; //搜索歌曲
    String QUERY_SINGER_SONG="ott_client/query_singer_songlis"; //媒体库-歌手-包含歌曲列表
    String QUERY_SONG_BI_SINGERID="ott_client/query_song_by_singerId"; //媒体库-歌手-歌手信息
    String QUERY_SINGER_CATALOG_LIST="mongolian/query_singer_list"; //媒体库-歌手-歌手列表
    String QUERY_SINGER_ALBUM="mongolian/query_singer_album"; //媒体库-歌手-歌手专辑
    String QUERY_COMMAND_RAN="ott_client/query_topic_by_topicId"; //发现-精选专题-分页
    /**
     * QUERY_RESID and QEURY_RESID also hold this path.
     */
    String QUERY_ALL_PRODUCT="music_product/query_all_product"; //分页查询所有产品接口，推荐单品，推荐歌曲列表
    String QUERY_ALL_TOPIC="ott_client/query_sub_prefecture"; //查询所有精选专辑，分页
    String QUERY_BILLBORD_BYID="ott_client/query_billboard_by_billboardId"; //根据布告栏id查询歌曲列表
    String QUERY_LIST_INFO="ott_client/query_phb_info"; //查询合法布告栏列表
    String REPORT_SUGGEST="am_client/add_suggestion"; //意见反馈
    String ADD_PLAY_HISTORY="ott_client/save_play_history"; //新增音乐播放历史记录
    String DELECT_FAV_BILLBORD_BYID="ott_client/del_fav_record"; //根据歌单Id删除收藏记录
    String QUERY_CCG="newccg_package/query_ccg"; //查询移动信息服务(新版)
    String ORDER_CCG="newccg_package/order_ccg"; //订购移动信息服务(新版)
    String VERIFY_CODE="newccg_package/verify_code"; //校验验证码
    /**
     * Holds the unsubscribe path, which matches its comment.
     */
    String SUBSCRIBE_CCG="newccg_package/unsubscribe_ccg"; //取消订购移动信息服务

    /**
     * PAY_LAUNCHED and PAY_CONFIRM form the emp_package pair; SUBSCRIBE below carries the same
     * description but uses a .json path.
     */
    String PAY_LAUNCHED="emp_package/pay_launched"; //包月包年自由充服务订购
    String PAY_CONFIRM="emp_package/pay_confirm"; //包月包年自由充服务订购确认
    String COLLECT_FAV="ott_client/save_fav_record"; //收藏布告栏
    String QUERY_COLLECT_FAV="ott_client/query_fav_record"; //查询布告栏
//音乐相关URL
    String ORDER_PACKAGE = "ismp_package/order_business"; //订购业务一点通业务

    String QUERY_CHARGE_MODE = "custom_client/query_feeinfo";//查询计费模板信息

    /**
     * This path and the others ending in .json (ORDER_RING, PRESENT_RING, RINGTONEDOWNLOAD,
     * QUERY_PAGELIST, ORDER_BY_IMSI, QUERY_BOX_INFO) have three slash-separated segments, unlike
     * the two-segment paths elsewhere.
     */
    String SUBSCRIBE = "package/packageservice/subscribe.json";//包月包年自由充服务订购
    String ORDER_RING = "ivr/ivrservice/order.json"; //订购彩铃
    String PRESENT_RING = "ivr/ivrservice/present.json"; //赠送彩铃

    String FIND_PACKAGE = "ismp_package/find_all_packages"; //获取业务一点通套餐信息

    String DELETE_RING = "mgp_package/delete_crbtbox"; //删除免费多铃音盒中的音乐
    String ORDER_RING_XC = "mgp_package/ordercrbt"; //订购彩铃和下载彩铃新彩网


    /**
     * Differs from RINGTONEDOWNLOAD on the next line, which uses a .json path.
     */
    String RINGTONG_DOWN = "am_client/ringtone_download"; //铃声下载
    String RINGTONEDOWNLOAD = "down/downloadservice/ringtonedownload.json"; //彩铃下载

    String COLLECT_MUSIC = "am_client/add_music_collect"; //收藏

    String DELETE_COLLECTMUSIC = "am_client/delete_music_collect"; //取消收藏

    String QUERY_COLLECTMUSIC = "am_client/query_music_collect"; //根据登陆用户和状态查询收藏过的音乐列表

    String VISIT_LOG = "am_client/visit_log"; //手机号所在设备访问日志，用log_state区分requestBean类别

    String QUERY_RESID = "music_product/query_all_product"; //查询资源/分类详情接口

    String UPLOAD_LOG = "am_client/upload_log"; //上传日志

    String GETUSERPHOTO = "am_client/get_head_icon"; //根据手机号获取用户头像

    String UPLOAD_HEAD = "am_client/upload_head_icon"; //上传用户头像

    String UPDATE_VERSION = "am_client/get_version"; //查询版本更新信息

    /*用户彩铃彩信业务相关URL*/
    String IS_SCRTUSER = "mgp_package/iscrbtuser"; //判断是否开通彩铃业务

    String OPENCRBT = "am_client/open_crbt"; //开通彩铃业务

    String SAVE_MY_RECORD="ott_client/save_vod_record"; //添加点播历史记录

    /**
     * This path and QEURY_CCG_MOBILE use ccg_package, while QUERY_CCG, ORDER_CCG, VERIFY_CODE and
     * SUBSCRIBE_CCG above use newccg_package.
     */
    String ORDER_CCG_BUSINESS = "ccg_package/order_ccgbusiness"; //订购移动信息服务

    String QEURY_RESID = "music_product/query_all_product"; //查询资源/分类详情接口

    String QEURY_CCG_MOBILE = "ccg_package/query_ccg_by_mobile"; //移动信息服务查询

    String SIGN_SYSTEM="ott_client/user_sign_system"; //用户同步&看点首页展示

    String USER_LOGIN="ott_client/user_login"; //用户登录

    /**
     * USER_REGISTER goes to zte_client while USER_LOGIN above uses ott_client, and REGISTER and
     * LOGIN near the top use mongolian.
     */
    String USER_REGISTER="zte_client/user_register"; //用户注册

    String LOGIN_NOTICE="zte_client/login_notice"; //是否提示登录

    /**
     * On the server the playlist paths are named album: create_album, query_album,
     * query_album_detail, delete_album_detail and delete_album, plus create_album_detail in
     * EDIT_PLYLIST_DETAIL.
     */
    String CREATE_PLYLIST="zte_client/create_album"; //创建歌单

    String QUERY_PLYLIST="zte_client/query_album"; //查询歌单

    String QUERY_PLYLIST_DETAIL="zte_client/query_album_detail"; //查询歌单详情

    String DELETE_PLYLIST_SONGS="zte_client/delete_album_detail"; //删除歌单歌曲

    String DELETE_PLYLIST="zte_client/delete_album"; //删除歌单

    String LISTEN ="zte_client/listen_action"; //看点上报播放记录

    String SEARCH ="ott_client/search"; //根据声音关键词搜索
    String PRAISE ="zte_client/praise_action"; //看点上报播放点赞记录


    String EDIT_PLYLIST_DETAIL = "zte_client/create_album_detail"; //新增修改歌单详情

    String QUERY_PAGELIST = "package/packageservice/querypackagelist.json"; //查询套餐列表

    /**
     * QUERY_DEFAULT below holds the same path.
     */
    String QUERY_DEFAULT_CRBT = "mgp_package/query_defaultring"; // 查询手机号当前默认彩铃

    String QUERY_DEFAULT = "mgp_package/query_defaultring"; // 查询手机号当前默认彩铃

    String ORDER_BY_IMSI = "music/crbtservice/orderbyimsi.json";//根据手机号和IMSI校验是否可以订购音乐

    String QUERY_BOX_INFO = "product/productquery/queryringboxinfo.json"; //查询免费多铃音盒中的盒子信息

    /**
     * SET_DEFAULT_RING below holds the same path.
     */
    String SET_DEFAULT_CRBT = "mgp_package/setdefaultcrbt"; //设置默认彩铃

    String SET_DEFAULT_RING = "mgp_package/setdefaultcrbt"; //设置默认彩铃

    /**
     * SEARCH_USER_RING below holds the same path.
     */
    String QUERY_PERSONAL_CRBT = "mgp_package/query_personalcrbt"; //查询用户个性化振铃

    String SEARCH_USER_RING = "mgp_package/query_personalcrbt"; //查询用户个性化振铃

    String SET_PLAY_MODE = "mgp_package/setplaymode";//设置播放模式

    String QUERY_PLAY_MODE = "mgp_package/query_playmode"; //查询用户设置的播放模式

    String QUERY_PLAY_HISTORY = "ott_client/query_play_history"; //查询用户的收听历史

    /**
     * Looks up a phone number by IMSI under mobile_info, a prefix no other path here uses.
     */
    String IMISI_GET_PHONE ="mobile_info/find_mobile_by_imsi"; //手机号检索

}
