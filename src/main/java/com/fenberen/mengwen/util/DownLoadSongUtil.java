/*
 * Turns a PlayModel into a DownloadInfo and hands both to the shared DownloadManager, after
 * turning away a null model or a non-zero musicType with a toast.
 */
package com.fenberen.mengwen.util;

import android.app.Activity;
import android.text.TextUtils;

import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.AppUtils;

public class DownLoadSongUtil {

    public static void download(final Activity mContext, PlayModel model) {

        if (model == null) {
            AppUtils.showToast(mContext, "暂无歌曲，去在线音乐找找");
            return;
        }

        // Only musicType 0 is downloaded; any other value gets a toast.
        if (model.musicType == 0) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.musicName = model.musicName;

            // artist is set only for a non-empty singer name and otherwise keeps DownloadInfo's
            // default.
            if (!TextUtils.isEmpty(model.songerName)) {
                downloadInfo.artist = model.songerName;
            }

            downloadInfo.resID = model.resID;
            downloadInfo.downloadUrl = model.downloadUrl;
            downloadInfo.parentId = model.parentId;
            downloadInfo.contentId = model.contentId;
            // model.type is set to 1 before the download starts, so the model object passed to
            // DownloadManager already carries it.
            model.type = 1;

            DownloadManager.getInstance().download(mContext, downloadInfo, model);
        } else {
            AppUtils.showToast(mContext, "本地歌曲无需下载");
        }
    }
}
