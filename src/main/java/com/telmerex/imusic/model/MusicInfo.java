/*
 * Describes one music track, either a local file or an online resource, as an annotated database
 * row that can also be written to and read from JSON. isShow checks the file system for a playable
 * local copy. equals keys on resID or on path according to this object's isOnline flag, and
 * hashCode returns a constant so that mixed rule stays consistent in hash-based collections.
 * toJSON and fromJSON round-trip the fields that fromJSON reads.
 */
package com.telmerex.imusic.model;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;
import com.telmerex.net.util.JSONUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@Table
public class MusicInfo {
	/** 外键标识*/
	public static final int FOREIGN_KEY_TYPE = 1;

	@Column(autoincrement = true)
	public int id;
	@Column
	public String album;
	@Column
	public String artist;
	/** 歌名 */
	@Column
	public String musicName;
	/** 文件路径 */
	@Column
	public String path;
	@Column
	/** 拼音 */
	public String pinyin;
	@Column
	/** 是否来源于iMusic */
	public boolean fromIMusic;
	/** 是否存在高品质资源*/
	@Column
	public String hasHQ;

	@Column
	public boolean isOnline;

	@Column
	public long size;

	@Column
	public long resID;
	@Column
	public String contenID;
	/** 父资源ID（即总TOPID）*/
	@Column
	public long parentID;
	/** 是否是收藏歌曲 */
	@Column
	public boolean isFavorite;
	/**recomendSource*/
	@Column
	public int type;
	@Column
	public int mediaid;
	@Column
	public int duration;
	/**
	 * Returns true only for a non-empty path that is not a network URL and names an existing
	 * regular file; a network URL, a directory or a missing file gives false.
	 */
	public boolean isShow() {
		boolean show=false;
		if(TextUtils.isEmpty(path))
			return show;
		if(URLUtil.isNetworkUrl(path))
			return show;
		File file=new File(path);
		if(file.exists()&&file.isFile()){
			show= true;
		}
		return show;
	}
	@Override
    public String toString() {
        return "MusicInfo [album=" + album + ", artist=" + artist + ", musicName=" + musicName + ", path=" + path
                + ", pinyin=" + pinyin + ", fromIMusic=" + fromIMusic + ", hasHQ=" + hasHQ + ", isOnline=" + isOnline
                + ", size=" + size + ", resID=" + resID + ", parentID=" + parentID + ", isFavorite=" + isFavorite
                + ", type=" + type + ", id=" + id + "]";
    }
	   @Override
	    public boolean equals(Object o)
	    {
	    	if(!(o instanceof MusicInfo)){
	    		return false;
	    	}
	    	MusicInfo temp = (MusicInfo) o;
	        boolean identical = false;
	        // The branch depends only on this object's isOnline. An online entry with resID 0, or
	        // an offline entry with an empty path, returns false for any argument.
	        if(resID>0&&isOnline){
	        	identical = this.resID == temp.resID;
	        }else if(!TextUtils.isEmpty(path)&&!isOnline){
	        	 identical = this.path.equals(temp.path);
	        }
	        return identical;
	    }
	   @Override
	    public int hashCode()
	    {
	        // equals may match on resID or on path depending on this object's isOnline,
	        // so no single field gives equal hashes for all equal entries.
	        return 0;
	    }
	   /**
	    * Fills the given object, or a new one when null is passed, so callers can add these keys
	    * to JSON they already hold; a put failure is logged, and the partly filled object is still
	    * returned.
	    */
	   public JSONObject toJSON(JSONObject jsonObject){
	       if(jsonObject==null){
	           jsonObject = new JSONObject();
	       }
	       try {
	           jsonObject.put("album", album);
	           jsonObject.put("artist", artist);
	           jsonObject.put("musicName", musicName);
	           jsonObject.put("path", path);
	           jsonObject.put("pinyin", pinyin);
	           jsonObject.put("fromIMusic", fromIMusic);
	           jsonObject.put("isOnline", isOnline);
	           jsonObject.put("size", size);
	           jsonObject.put("resID", resID);
	           jsonObject.put("parentID", parentID);
	           jsonObject.put("type", type);
	           jsonObject.put("hasHQ",hasHQ);
	           jsonObject.put("isFavorite", isFavorite);
	       } catch (JSONException e) {
	           e.printStackTrace();
	       }

	       return jsonObject;
	   }
	   /**
	    * Restores the fields toJSON writes except fromIMusic, isOnline and hasHQ, which keep their
	    * current values. The third argument of each read is its fallback (null, 0 or false), and a
	    * null argument leaves the object unchanged.
	    */
	   public void fromJSON(JSONObject jsonObject){
	       if(jsonObject!=null){
	           album=JSONUtil.getString(jsonObject, "album", null);
	           artist=JSONUtil.getString(jsonObject, "artist", null);
	           musicName=JSONUtil.getString(jsonObject, "musicName", null);
	           path=JSONUtil.getString(jsonObject, "path", null);
	           pinyin=JSONUtil.getString(jsonObject, "pinyin", null);
	           size=JSONUtil.getLong(jsonObject, "size", 0);
	           resID=JSONUtil.getLong(jsonObject, "resID", 0);
	           parentID=JSONUtil.getLong(jsonObject, "parentID", 0);
	           type=JSONUtil.getInt(jsonObject, "type", 0);
	           isFavorite=JSONUtil.getBoolean(jsonObject, "isFavorite", false);
	       }
	   }
}
