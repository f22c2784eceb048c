/*
 * Checks that the intro screen, once the main looper has idled past one second, starts the title
 * screen for a result and passes the full-version tag in the intent. It also checks that the intro
 * stays open while the title screen is up, and finishes as soon as the title screen returns.
 */
package uk.co.valnotec.kaptilo.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import uk.co.valnotec.kaptilo_lib.Constants;
import uk.co.valnotec.kaptilo_lib.screens.TitleScreen;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenTest {

	@Test
	public void splashOpensTheFullTitleScreenAfterOneSecondAndClosesWhenItReturns() {
		IntroScreen intro = Robolectric.buildActivity(IntroScreen.class).setup().get();
		ShadowActivity shadow = shadowOf(intro);

		// Idling 1100 ms rather than exactly one second leaves a margin for a one-second delayed
		// post. If less time passed, there would be no started activity to read yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
		assertEquals(TitleScreen.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(Constants.FULL_VERSION, started.intent.getStringExtra(Constants.GAME_VERSION));
		assertFalse(intro.isFinishing());

		// Feeding back a cancelled result, with an empty intent, is enough to make the intro
		// finish.
		shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
		assertTrue(intro.isFinishing());
	}
}
