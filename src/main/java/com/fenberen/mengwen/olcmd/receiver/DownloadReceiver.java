/*
 * Handles a pushed download: it may show a toast, then hands the url to HttpDownloader's
 * asynchronous download, which only logs the outcome.
 */
package com.fenberen.mengwen.olcmd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.imusic.utils.FileUtils;
import com.telmerex.imusic.utils.HttpDownloader;
import com.telmerex.olcmd.log.E;
import com.telmerex.olcmd.log.I;
import com.telmerex.olcmd.util.AppTools;

/**
 * Downloads a pushed file into the download folder under the last segment of its url; unless
 * "hidden" (auto download), the command's msg is shown first.
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// url must not be null, since the file name below is cut from it.
		String url = intent.getStringExtra("url");
		// "hidden" defaults to false, so the message is shown when the extra is absent.
		if (!intent.getBooleanExtra("hidden", false)) {
			AppTools.showToast(context, intent.getStringExtra("msg"));
		}
		// Keeps the text after the last slash, so "a/b/song.mp3" is saved as "song.mp3". A url
		// with no slash is used whole as the name.
		String path = FileUtils.getMusicDownloadPath(context) + "/" + url.substring(url.lastIndexOf('/') + 1);
		HttpDownloader.asyncDownLoadFile(url, path, new HttpDownloader.DownFileListener(context) {
			@Override
			protected boolean onProgress(String strUrl, long unitCount, long unitCurrent) {
				return false;
			}

			@Override
			protected void onFinished(String strUrl, String file) {
				I.log("DownloadReceiver", "downloaded " + strUrl + " to " + file);
			}

			@Override
			protected void onError(String strUrl, String file) {
				E.log("DownloadReceiver", "download failed: " + strUrl);
			}
		});
	}
}
