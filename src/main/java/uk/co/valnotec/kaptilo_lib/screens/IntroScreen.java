package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import uk.co.valnotec.kaptilo_lib.R;

/**
 * A screen which displays the intro logo when the app first loads.
 * 
 */
public class IntroScreen extends Activity {

	private static final int START_GAME = 1;

	/**
	 * Set once TitleScreen is started. A later resume means the user has come back from
	 * TitleScreen, and the intro finishes instead of showing again.
	 */
	private boolean beenHereBefore = false;
	private Handler handler;
	private Runnable startMain;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.intro_screen);

		ImageView image = (ImageView) findViewById(R.id.intro_logo);

		Animation fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.intro);
		fadeInAnim.setDuration(1000);

		// Start the animation
		image.startAnimation(fadeInAnim);

		startMain = new Runnable() {
			public void run() {

				Intent i = new Intent(IntroScreen.this, TitleScreen.class);

				startActivityForResult(i, START_GAME);
				beenHereBefore = true;

			}
		};

		handler = new Handler();
		handler.removeCallbacks(startMain);
		// The title screen starts 1000 ms after the logo appears, which matches the 1000 ms
		// fade-in.
		handler.postDelayed(startMain, 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (beenHereBefore){
			finish();
		}
	}

	@Override
	public void onDestroy() {
		// An intro closed before its second is up starts no title screen.
		handler.removeCallbacks(startMain);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// We're done, so exit
		finish();
	}
}
