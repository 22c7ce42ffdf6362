/*
 * Represents one playable item, online or local, in the player and its database table, plus fields
 * that carry no @Column. Most feature checks parse the JSON string in flag into a Flag on every
 * call and read one marker from it, so a change to flag takes effect at once. setFavOnline goes
 * the other way: it rewrites flag and saves the row. toJson and formJson move one subset of fields
 * to and from JSON, clone copies another, and equals and hashCode choose their key fields by
 * musicType.
 */
package com.telmerex.imusic.model;

import android.content.Context;
import android.text.TextUtils;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.imusic.element.AdvertiseRing;
import com.telmerex.net.imusic.element.Flag;
import com.telmerex.net.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table
public class PlayModel implements Serializable{
    /**
     * These are the musicType values; equals and hashCode match TYPE_ONLINE items by resID and
     * type and TYPE_LOCAL items by musicUrl.
     */
    public static final int TYPE_ONLINE=0;
    public static final int TYPE_LOCAL=1;
    /** 本地彩铃--已下载 */
    public static final int TYPE_CRBT=2;
    /** 屏幕铃声 */
    public static final int TYPE_RING=3;
    /** 音乐盒 */
    public static final int TYPE_MUSIC_BOX=4;
    
    public static final int TYPE_DIY_CRBT=5;

    @Column
    public String  jsonRes;

    @Column
    public int musicType;
    /**
     * Marked autoincrement, so the database layer assigns it on insert; setFavOnline updates by
     * primary key, so it relies on the key this object was saved with.
     */
    @Column(autoincrement = true)
    public int id;
    @Column
    public String contentId;
    @Column
    public int badNum;
	@Column
	public int goodNum;
    @Column
    public String musicName;
    @Column
    public String songerName;
    @Column
    public String mengName;
    @Column
    public String mengSinger;
    public String downloadUrl;
    @Column
    public int finishTime;
    @Column
    /** 客户端自定义排序使用 0 不限制的没有优先级；>0 为优先级，优先级越小越优先<br>
     * 本地推送字段：分为三类<br>
     * 0<br>
     * 1 永久<br>
     * 2 短期<br>
     * **/
    public int limitTime;
    /**
     * JSON text parsed by the feature checks below; when it is null or empty, every one of those
     * checks returns false.
     */
    @Column
    public String flag;
    @Column
    public String musicUrl;
    @Column
    public boolean isPlaying;
    public boolean isSendPlaySuccessMsg;
    /**
     * Typed as Object; clone copies only the reference, so both objects share whatever it points
     * to.
     */
    public Object lrc;
    /** 资源ID（即子TOPID）*/
	@Column
	public long resID;

	@Column
    /** 该字段有用种类为:0 歌曲，2 彩铃，3 铃声 */
	public int type;

    @Column
	public boolean 	isRadio;
    public int duration;
    public String 	pinYin;
    /**表示文件的大小*/
    public long 	size;
    /** 父资源ID（即总TOPID）*/
    @Column
    public long parentId;
    public String parentPath;
	@Column
	public String hasHQ;
	@Column
	public int listenBitRate;
	/**彩铃广播标识，0：非彩铃广播，1：彩铃广播*/
    public int soundRaidoFlag;
	/**有效期一天的截至时间*/
	public String validDate;
    //用于区分需要预加载和不需要预加载
	public boolean isDefault;
	
	/**是否显示高品音质的icon*/
    public boolean isShowListenHq = false;
    
    /**是否要求首先订阅高品*/
    public boolean isSubscribeHQ = false;
    
    /**
     * Separate from the favoriteFlag marker inside flag: isFavOnline and setFavOnline use that
     * marker, while toJson and formJson carry this field.
     */
    public boolean isFavorite;
    /** 播放地址 */
    public String playInfoUrl;
    /** 价格 */
    public String price;
    /** 彩铃id */
    public String coloringID;
    /**图片信息*/
    public List<String> picInfos;
    /**播放后是否自动购买彩铃*/
    public boolean isAutoPurchaseCRBT = false;
    public boolean isAutoPurchaseMSG = false;
    /**mv url*/
    public String mvUrl = "";
    /**播放模式*/
    public int popupMode;
    public AdvertiseRing advertiseRing;
    /** albumsId */
    @Column
    public long albumId;
    /** albums */
    @Column
    public String album;
    /** 演唱者图片 */
    @Column
    public String singerPic;
    /** 演唱者id */
    @Column
    public long singerId;
    /** 专辑图片 */
    @Column
    public String albumPic;
    /** 加到下一曲播放 */
    @Column
    public boolean isAddByNextPlay;
    /**
     * Part of equals and hashCode, together with isAddByNextPlay.
     */
    @Column
    public long addTime;

	/**
	 * Builds a new PlayModel and copies fields one by one. Fields not assigned here, such as
	 * hasHQ, picInfos, price, album and the singer fields, keep their defaults in the copy. The
	 * copy is shallow, so lrc refers to the same object. A field added to the class is left out of
	 * clones until a line is added here.
	 */
	@Override
	public PlayModel clone() {
        PlayModel clone=new PlayModel();
        clone.jsonRes=this.jsonRes;
        clone.musicType=this.musicType;
        clone.id=this.id;
        clone.contentId=this.contentId;
        clone.badNum=this.badNum;
    	clone.goodNum=this.goodNum;
        clone.musicName=this.musicName;
        clone.songerName=this.songerName;
        clone.mengName=this.mengName;
        clone.mengSinger=this.mengSinger;
        clone.downloadUrl=this.downloadUrl;
        clone.finishTime=this.finishTime;
        clone.limitTime=this.limitTime;
        clone.flag=this.flag;
        clone.musicUrl=this.musicUrl;
        clone.isPlaying=this.isPlaying;
        clone.isSendPlaySuccessMsg=this.isSendPlaySuccessMsg;
        clone.lrc=this.lrc;
        clone.resID=this.resID;
        clone.type=this.type;
        clone.isRadio=this.isRadio;
        clone.duration=this.duration;
        clone.pinYin=this.pinYin;
        clone.size=this.size;
        clone.parentId=this.parentId;
        clone.isShowListenHq=this.isShowListenHq;
        clone.isSubscribeHQ=this.isSubscribeHQ;
        clone.isAddByNextPlay=this.isAddByNextPlay;
        clone.addTime=this.addTime;
        clone.validDate = this.validDate;
        return clone;
    }
	
    // 音乐类型有：彩铃、高品、MV、有效试听
    
    public boolean hasCR(){
    	// Parses flag on every call; an empty flag, malformed JSON (which is only logged) or a
    	// crFlag other than 1 all give false. Every flag check below follows this same pattern
    	// with a different marker.
    	try{
    		if(!TextUtils.isEmpty(flag)){
    	        Flag f=new Flag();
    	        f.fromJSON(new JSONObject(flag));
    	        if(f.crFlag==1){
    	        	return true;
    	        }
    	        return false;
        	}
    	}catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean hasMv(){
    	try{
    		if(!TextUtils.isEmpty(flag)){
    	        Flag f=new Flag();
    	        f.fromJSON(new JSONObject(flag));
    	        if(f.mvFlag==1){
    	        	return true;
    	        }
    	        return false;
        	}
    	}catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    } 
    /**
     * Reads hqFlag from flag; it does not consult the hasHQ column, which is a separate string
     * field.
     */
    public boolean hasHQ(){
    	try{
    		if(!TextUtils.isEmpty(flag)){
    	        Flag f=new Flag();
    	        f.fromJSON(new JSONObject(flag));
    	        if(f.hqFlag==1){
    	        	return true;
    	        }
    	        return false;
        	}
    	}catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean hasAdvertise(){
    	try{
    		if(!TextUtils.isEmpty(flag)){
    	        Flag f=new Flag();
    	        f.fromJSON(new JSONObject(flag));
    	        if(f.advertiseFlag==1){
    	        	return true;
    	        }
    	        return false;
        	}
    	}catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /** 此接口用于专门判断是否彩铃歌曲所对应的广播（彩铃广播）*/
    public boolean isSoundRaido(){
        // Reads the marker from flag, not from the soundRaidoFlag field, which only toJson writes
        // out.
        try{
        	if(!TextUtils.isEmpty(flag)){
                Flag f=new Flag();
                f.fromJSON(new JSONObject(flag));
                if(f.soundRaidoFlag==1){
                	return true;
                }
                return false;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
		return false;
    }
    public boolean  allowCRBTListen()
    {
        try{
            if(!TextUtils.isEmpty(flag)){
                Flag f=new Flag();
                f.fromJSON(new JSONObject(flag));
                if(f.crListenFlag==1){
                    return true;
                }
                return false;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean  allowDownloadMusic(){
        try{
            if(!TextUtils.isEmpty(flag)){
                Flag f=new Flag();
                f.fromJSON(new JSONObject(flag));
                if(f.downFlag==1){
                    return true;
                }
                return false;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }
    public boolean  allowMusicListen()
    {
        try{
            if(!TextUtils.isEmpty(flag)){
                Flag f=new Flag();
                f.fromJSON(new JSONObject(flag));
                if(f.listenFlag==1){
                    return true;
                }
                return false;
        	}
    	}catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean  allowPurchaseCRBT(){
    	try{
    		if(!TextUtils.isEmpty(flag)){
    	        Flag f=new Flag();
    	        f.fromJSON(new JSONObject(flag));
    	        // Tests crFlag, the same marker hasCR reads, so the two methods always return the
    	        // same result.
    	        if(f.crFlag==1){
    	        	return true;
    	        }
    	        return false;
        	}
    	}catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean  allowRingListen()
    {
    	try{
    		if(!TextUtils.isEmpty(flag)){
    	        Flag f=new Flag();
    	        f.fromJSON(new JSONObject(flag));
    	        if(f.zlListenFlag==1){
    	        	return true;
    	        }
    	        return false;
        	}
    	}catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean  needListenPriceCheck(){
    	try{
    		if(!TextUtils.isEmpty(flag)){
    	        Flag f=new Flag();
    	        f.fromJSON(new JSONObject(flag));
    	        if(f.listenPriceFlag==1){
    	        	return true;
    	        }
    	        return false;
        	}
    	}catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean isFavOnline(){
    	try{
    		if(!TextUtils.isEmpty(flag)){
    	        Flag f=new Flag();
    	        f.fromJSON(new JSONObject(flag));
    	        if(f.favoriteFlag==1){
    	        	return true;
    	        }
    	        return false;
        	}
    	}catch (JSONException e) {
            e.printStackTrace();
        }
		return false;
    	
    }
    
    /**
     * Starts from the current flag, or from an empty Flag when flag is empty, so the other markers
     * survive the rewrite. A malformed flag throws before anything is changed and is only logged.
     */
    public void setFavOnline(Context context,boolean isFav){
    	try{
        	Flag f = new Flag();
    		if(!TextUtils.isEmpty(flag)){
    	        f.fromJSON(new JSONObject(flag));
        	}
	        if(isFav){
	        	f.favoriteFlag = 1;
	        }else{
	        	f.favoriteFlag = 0;
	        }
	        flag = f.toJSON(null).toString();
	        // flag is replaced before the update, so the saved row and this object carry the same
	        // string; the row is located by primary key, so the object must already have been
	        // saved.
	        new DefaultDAO(context).updateByPrimaryKey(this);
    	}catch (JSONException e) {
            e.printStackTrace();
        }
    }
	@Override
	public String toString() {
		return "PlayModel [flag=" + flag + ", musicName=" + musicName + ", mengName=" + mengName + ", mengSinger="
				+ mengSinger + ", musicUrl=" + musicUrl + ", songerName=" + songerName + ", isPlaying=" + isPlaying
				+ ", isRadio=" + isRadio + ", badNum=" + badNum + ", finishTime=" + finishTime + ", musicType="
				+ musicType + ", type=" + type + ", resID=" + resID + ", id=" + id + ", parentId=" + parentId
				+ ", picInfos=" + picInfos + ", downloadUrl=" + downloadUrl + ", playInfoUrl=" + playInfoUrl
				+ ", price=" + price + ", isDefault=" + isDefault + ", isShowListenHq=" + isShowListenHq
				+ ", isSendPlaySuccessMsg=" + isSendPlaySuccessMsg
				+ ", isSubscribeHQ=" + isSubscribeHQ
				+ ", isFavorite=" + isFavorite
                + ", duration=" + duration+",size="+size+
                "]";
	}
	/**
	 * Serializes the argument rather than this object. picInfos becomes a JSON array of strings,
	 * and a null list gives an empty array. A put failure is logged, and the JSON built up to that
	 * point is returned as text.
	 */
	public String toJson(PlayModel model){
	        JSONObject obj=new JSONObject();
	        try {
	        	obj.put("flag", model.flag);
	        	obj.put("musicName", model.musicName);
	        	obj.put("songerName", model.songerName);
	        	obj.put("mengName", model.mengName);
	        	obj.put("mengSinger", model.mengSinger);
	        	obj.put("musicUrl", model.musicUrl);
	        	obj.put("isRadio", model.isRadio);
	        	obj.put("badNum", model.badNum);
	        	obj.put("finishTime", model.finishTime);
	        	obj.put("musicType", model.musicType);
	        	obj.put("type", model.type);
	        	obj.put("resID", model.resID);
	        	obj.put("parentId", model.parentId);
                obj.put("downloadUrl", model.downloadUrl);
                obj.put("soundRaidoFlag", model.soundRaidoFlag);
                JSONArray arrayPictures = new JSONArray();
                if(model.picInfos!=null){
                    for (String picInfo : model.picInfos) {
                        arrayPictures.put(picInfo);
                    }
                }
                obj.put("picInfos", arrayPictures);
                obj.put("downloadUrl", model.downloadUrl);
                obj.put("price", model.price);
                obj.put("duration", model.duration);
                obj.put("size", model.size);
                obj.put("singerId", model.singerId);
                obj.put("singerPic", model.singerPic);
                obj.put("album", model.album);
                obj.put("albumId", model.albumId);
                obj.put("albumPic", model.albumPic);
                obj.put("isFavorite", model.isFavorite);
            } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return obj.toString();
	    }
	/**
	 * Overwrites this object's fields from obj and returns this; a null obj returns null and
	 * changes nothing. flag falls back to the empty string, so every flag check returns false when
	 * the key is absent.
	 */
	public PlayModel formJson(JSONObject obj){
	        if(obj==null){
	            return null;
	        }
	        PlayModel model=this;
	        model.flag = JSONUtil.getString(obj, "flag", "");
	        model.musicName = JSONUtil.getString(obj, "musicName", null);
	        model.songerName = JSONUtil.getString(obj, "songerName", null);
	        model.mengName = JSONUtil.getString(obj, "mengName", null);
	        model.mengSinger = JSONUtil.getString(obj, "mengSinger", null);
	        model.musicUrl = JSONUtil.getString(obj, "musicUrl", null);
	        model.isRadio = JSONUtil.getBoolean(obj, "isRadio", false);
	        model.isFavorite=JSONUtil.getBoolean(obj, "isFavorite", false);
	        model.badNum = JSONUtil.getInt(obj, "badNum", 0);
	        model.finishTime = JSONUtil.getInt(obj, "finishTime", 0);
	        model.musicType = JSONUtil.getInt(obj, "musicType", 0);
	        model.type = JSONUtil.getInt(obj, "type", 0);
	        model.resID = JSONUtil.getLong(obj, "resID", 0);
	        model.parentId = JSONUtil.getLong(obj, "parentId", 0);
	        model.contentId=JSONUtil.getString(obj, "contentId", null);
	        JSONArray arrayPics = JSONUtil.getJSONArray(obj, "picInfos");
            if(arrayPics!=null){
                // picInfos is replaced only when the key holds an array. Each entry must be a JSON
                // object and is stored as its string form; any other entry is logged and skipped,
                // so the list can be shorter than the array.
                picInfos = new ArrayList<String>();
                for (int i = 0; i < arrayPics.length(); i++) {
                    try {
                    JSONObject pic = arrayPics.getJSONObject(i);
                    picInfos.add(pic.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            model.downloadUrl = JSONUtil.getString(obj, "downloadUrl", null);
            model.playInfoUrl = JSONUtil.getString(obj, "playInfoUrl", null);
            model.price = JSONUtil.getString(obj, "price", null);
            model.singerId = JSONUtil.getLong(obj, "singerId", 0);
            model.singerPic = JSONUtil.getString(obj, "singerPic", null);
            model.albumId = JSONUtil.getLong(obj, "albumId", 0);
            model.album = JSONUtil.getString(obj, "album", null);
            model.albumPic = JSONUtil.getString(obj, "albumPic", null);
	        return model;
	    }

    @Override
    public boolean equals(Object obj) {
        boolean flag = false;
        if(obj instanceof PlayModel) {
            PlayModel temp = (PlayModel) obj;
            // The rule comes from the argument's musicType: online items match on resID plus type,
            // local items on a non-null musicUrl, and any other musicType never matches.
            // musicType, isAddByNextPlay and addTime must then also agree, so the same song queued
            // twice with different addTime values counts as two entries.
            if (temp.musicType == TYPE_ONLINE) {
                flag = temp.resID == resID && temp.type == type;
            } else if (temp.musicType == TYPE_LOCAL) {

                flag = temp.musicUrl != null && temp.musicUrl.equals(musicUrl);

            }
            if (flag && temp.musicType == musicType && temp.isAddByNextPlay == isAddByNextPlay && temp.addTime == addTime) {
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public int hashCode() {
        // Feeds the hash the same fields equals compares for each musicType, so equal models
        // always hash alike. For example, musicType 0, resID 7, type 2, isAddByNextPlay false and
        // addTime 0 give 7, then 219, then 6789, and finally 210459.
        int result = musicType;
        if (musicType == TYPE_ONLINE) {
            result = 31 * result + (int) (resID ^ (resID >>> 32));
            result = 31 * result + type;
        } else if (musicType == TYPE_LOCAL) {
            result = 31 * result + (musicUrl != null ? musicUrl.hashCode() : 0);
        }
        result = 31 * result + (isAddByNextPlay ? 1 : 0);
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        return result;
    }



}
