package uk.co.valnotec.kaptilo.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import uk.co.valnotec.kaptilo.R;
import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.screens.TitleScreen;

/**
 * Splash screen: fades in the logo, opens the title screen after one second and closes once that
 * screen returns.
 */
public class IntroScreen extends Activity {

	private static final int START_GAME = 1;

	private boolean beenHereBefore = false;
	private Handler handlerPause;
	private Runnable main;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.intro_screen);

		final ImageView image = (ImageView) findViewById(R.id.intro_logo);
		final Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.intro);
		fadeInAnim.setDuration(1000);

		image.startAnimation(fadeInAnim);

		/////////////////////////////////////////////////////////////
		// startup the start screen after the pause
		/////////////////////////////////////////////////////////////
		main = new Runnable() {
			@Override
			public void run() {
				Log.i("intro", "title screen class: "
						+ TitleScreen.class);

				final Intent startGame = new Intent(IntroScreen.this, TitleScreen.class);
				startGame.putExtra(Constants.GAME_VERSION, Constants.FULL_VERSION);
				startActivityForResult(startGame, START_GAME);
				beenHereBefore = true;
			}
		};
		handlerPause = new Handler();
		handlerPause.removeCallbacks(main);
		handlerPause.postDelayed(main, 1000);
		/////////////////////////////////////////////////////////////

	}

	@Override
	public void onResume() {
		super.onResume();
		// Once the title screen has been started, a resume means the user came back here, so the
		// splash closes instead of showing again.
		if (beenHereBefore) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// A splash closed before its second is up starts no title screen.
		handlerPause.removeCallbacks(main);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any result from the title screen, whatever its code, ends the splash.
		finish();
	}

}
