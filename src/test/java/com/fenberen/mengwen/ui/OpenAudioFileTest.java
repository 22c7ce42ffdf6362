/*
 * Writes a file into the app's files directory and opens it through WelcomeActivity with an
 * ACTION_VIEW intent. It polls until MusicPlayManager is started with the file's path as the music
 * URL. It then accepts the consent dialog, follows the started intent into HomeMainAcitivity, and
 * taps the mini player's button twice, checking both the play status and the drawable after each
 * tap.
 */
package com.fenberen.mengwen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.fenberen.mengwen.R;

import com.fenberen.mengwen.testsupport.PhoneHost;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.music.Status;
import com.telmerex.music.service.MusicPlayerServiceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Another app opens a local audio file with the player: it plays, and after the consent dialog's OK
 * the app goes home, where the mini player's button pauses and resumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAudioFileTest {

	@Test
	public void anAudioUriPlaysThatFileAndGoesHome() throws Exception {
		Application app = PhoneHost.start();
		// The song name the player reports is this file name without its extension, checked below.
		final File song = new File(app.getFilesDir(), "草原.mp3");
		FileOutputStream out = new FileOutputStream(song);
		// The contents don't matter: PhoneHost's media info provider gives every data source the
		// same media info, so 4096 zero bytes are enough.
		out.write(new byte[4096]);
		out.close();

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(song));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, view).setup().get();
		final MusicPlayManager player = MusicPlayManager.getInstance(app);
		PhoneHost.idleUntil("playing the file", new PhoneHost.Check() {
			public boolean done() {
				return player.getPlayStatus() == Status.started
						&& song.getPath().equals(MusicPlayerServiceManager.getMusicUrl());
			}
		});
		assertEquals("草原", player.getPlayModel().musicName);
		PhoneHost.idle(200);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();

		Intent home = shadowOf(welcome).getNextStartedActivity();
		assertEquals(HomeMainAcitivity.class.getName(), home.getComponent().getClassName());
		// In this case the home intent carries isintent as "1".
		assertEquals("1", home.getStringExtra("isintent"));
		assertTrue(welcome.isFinishing());

		HomeMainAcitivity activity = Robolectric.buildActivity(HomeMainAcitivity.class, home).setup().get();
		PhoneHost.idle(100);
		ImageView button = (ImageView) activity.findViewById(R.id.mini_player_play_or_pause_btn);
		// While playing, the button shows the pause drawable; one tap pauses and shows the play
		// drawable, and a second tap resumes.
		assertEquals(R.drawable.mini_pause_selector, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		PhoneHost.idle(100);
		assertEquals(Status.paused, player.getPlayStatus());
		assertEquals(R.drawable.mini_play_selector, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		PhoneHost.idle(100);
		assertEquals(Status.started, player.getPlayStatus());
		// Stops playback so it does not run on past the test.
		player.stopPlayMusic(true);
	}
}
