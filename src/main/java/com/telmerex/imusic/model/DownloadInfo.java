/*
 * Holds one download record as an annotated database row and as a Parcelable, so it can be stored
 * and passed between Android components. The STATE_ constants are the values of state, and
 * INVISIBLE and VISIBLE are the values of visible. writeToParcel and CREATOR must keep one field
 * order. equals and hashCode both rest on resID, so equal records always hash alike.
 */
package com.telmerex.imusic.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

@Table(name="myself_downloadInfo")
public class DownloadInfo implements Parcelable{
	public final static int INVISIBLE=0;
	public final static int VISIBLE=1;

	public final static int STATE_WAIT=0;
	public final static int STATE_START=1;
	public final static int STATE_PAUSE=2;
	public final static int STATE_END=3;
	public final static int STATE_ERROR=4;

	@Column
	public int bit;
	/** 音频作者 */
	@Column
	public String artist;
	/** 下载路径 */
	@Column
	public String downloadUrl;
	/** 音频名称 */
	@Column
	public String musicName;
	/** 保存路径 */
	@Column
	public String savePath;
	@Column
	public String resJson;
	/** 资源id */
	@Column
	public long resID;
	/** 1:铃声，萤幕 2:彩铃 3:MV 4.专辑(已购) 5:歌单(已购)6:需要回写服务器的资费采集数据7：音集8：上传的歌曲，不显示在下载界面，用于上传完成的个性曲库*/
	@Column
	public int resType;
	/** 状态 1:正在下载 0:初始化去下载2暂停4错误3下载完成 */
	@Column
	public int state;
	/** 文件大小 */
	@Column
	public int fileSize;
	/** 已下载量 */
	@Column
	public long downloadSize;
	/** 百分比 */
	@Column
	public int percent;
	/** 是否显示到已下载列表 0隐藏 1显示*/
	@Column
	public int visible;
	/**
	 * Marked autoincrement, so the database layer assigns it on insert; it is also carried through
	 * the parcel, so a rebuilt copy still refers to the same row.
	 */
	@Column(autoincrement = true)
	public int id;
	/**父资源id,现在用于保存专辑内歌曲与所在专辑的对应关系*/
	@Column
	public long parentId;
	/**是否存在无损资源标识
	{"sqFlag":0}
	 **/
	@Column
	public String hasHQ;
	@Column
	public String contentId;
	@Override
    public String toString() {
        return "DownloadInfo [artist=" + artist + ", downloadUrl=" + downloadUrl + ", musicName=" + musicName
                + ", savePath=" + savePath + ", visible=" + visible + ", fileSize=" + fileSize + ", percent=" + percent
                + ", resType=" + resType + ", state=" + state + ", downloadSize=" + downloadSize + ", resID=" + resID
                + ",parentId=" + parentId+",bit="+bit+",hasHQ="+hasHQ
                + ", id=" + id + "]";
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Writes sixteen fields in a fixed order that createFromParcel reads back one for one;
     * contentId is not among them, so a copy rebuilt from a parcel has it null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
       dest.writeString(resJson);
       dest.writeInt(bit);
       dest.writeInt(visible);
       dest.writeString(artist);
       dest.writeString(downloadUrl);
       dest.writeString(musicName);
       dest.writeString(savePath);
       dest.writeInt(fileSize);
       dest.writeInt(percent);
       dest.writeLong(resID);
       dest.writeInt(resType);
       dest.writeInt(state);
       dest.writeLong(downloadSize);
       dest.writeInt(id);
       dest.writeLong(parentId);
       dest.writeString(hasHQ);
    }
    
    public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
        // Reads in exactly the order writeToParcel wrote; moving or adding a field on only one
        // side shifts every later read onto the wrong value.
        public DownloadInfo createFromParcel(Parcel in) {
            DownloadInfo info = new DownloadInfo();
            info.resJson = in.readString();
            info.bit = in.readInt();
            info.visible=in.readInt();
            info.artist = in.readString();
            info.downloadUrl = in.readString();
            info.musicName= in.readString();
            info.savePath = in.readString();
            info.fileSize = in.readInt();
            info.percent=in.readInt();
            info.resID=in.readLong();
            info.resType=in.readInt();
            info.state=in.readInt();
            info.downloadSize=in.readLong();
            info.id=in.readInt();
            info.parentId=in.readLong();
            info.hasHQ=in.readString();
            return info;
        }
        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };

	@Override
	public boolean equals(Object obj) {
		boolean equals=false;
		if(obj instanceof DownloadInfo){
			DownloadInfo compare=(DownloadInfo)obj;
			// Two records match when they share resID, both URLs are set, and the path parts of
			// the two URIs agree. Scheme, host and query string are ignored, so two URLs that
			// differ only in host or query match when resID is equal. A null URL on either side
			// gives false.
			if(compare.resID==this.resID && compare.downloadUrl!=null && this.downloadUrl!=null && Uri.parse(compare.downloadUrl).getPath().equals(Uri.parse(this.downloadUrl).getPath())){
				equals=true;
			}else{
				equals=false;
			}
		}else{
			equals=false;
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit resID into 32 bits, so 0x100000002 gives 1 ^ 2 = 3; records that are
		// equal share resID and so get the same hash.
		return (int)(resID ^ (resID >>> 32));
	}
}
