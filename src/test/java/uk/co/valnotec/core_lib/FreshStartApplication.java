package uk.co.valnotec.core_lib;

import android.app.Application;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The application for every Robolectric run (robolectric.properties). Each test starts the app
 * afresh, as a new process would: no sound players are left over from another test, and the audio
 * device's stand-in knows every sound, each long enough to be heard while a test runs.
 */
public class FreshStartApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		MusicPlayer.musicPlayers.clear();
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100000, 0));
	}
}
