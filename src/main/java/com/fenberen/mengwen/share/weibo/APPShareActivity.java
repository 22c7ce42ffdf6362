/*
 * The static show method packs the share type and song details into an intent and starts this
 * activity. onCreate turns them into a PlayModel for a song share, or null otherwise, shows
 * ShowShareDialog with an empty title and finishes when the dialog is dismissed.
 */
package com.fenberen.mengwen.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.telmerex.imusic.dialog.ShowShareDialog;
import com.telmerex.imusic.model.PlayModel;

/**
 * 分享歌曲(type 1)或应用(type 0)
 */
public class APPShareActivity extends Activity {
    private static final String TYPE = "type";
    private static final String MUSIC_ID = "musicID";
    private static final String MUSIC_NAME = "musicName";
    private static final String SINGER_NAME = "singerName";

    public static void show(Context context, int type, long musicID, int musicLevel, String musicName, String singerName) {
        Intent intent = new Intent(context, APPShareActivity.class);
        // Needed so show can start the activity from a non-activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(TYPE, type);
        intent.putExtra(MUSIC_ID, musicID);
        intent.putExtra(MUSIC_NAME, musicName);
        intent.putExtra(SINGER_NAME, singerName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayModel model = null;
        // type defaults to 0 when absent, which leaves model null.
        if (getIntent().getIntExtra(TYPE, 0) == 1) {
            model = new PlayModel();
            // resID becomes -1 when the id extra is missing.
            model.resID = getIntent().getLongExtra(MUSIC_ID, -1);
            model.musicName = getIntent().getStringExtra(MUSIC_NAME);
            model.songerName = getIntent().getStringExtra(SINGER_NAME);
        }
        ShowShareDialog dialog = new ShowShareDialog(this, model, null, null);
        dialog.setDialogTitle("", "");
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The activity has no layout of its own, so it closes together with the dialog.
                finish();
            }
        });
        dialog.show();
    }
}
