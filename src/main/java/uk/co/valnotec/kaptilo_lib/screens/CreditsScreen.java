/*
 * Activity that shows the credits layout in a full-screen window drawn with eight bits per colour
 * channel and dithering.
 */
package uk.co.valnotec.kaptilo_lib.screens;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import uk.co.valnotec.kaptilo_lib.R;

/**
 * Shows the credits.
 */
public class CreditsScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.credits);

		// RGBA_8888 gives the window surface 32 bits per pixel; the full-screen flag hides the
		// status bar.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
