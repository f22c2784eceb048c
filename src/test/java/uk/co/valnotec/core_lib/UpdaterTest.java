/*
 * Checks that Updater gives each updateable the time since the previous tick in seconds, capped at
 * 0.1, and calls nothing while paused.
 */
package uk.co.valnotec.core_lib;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

	@Test
	public void theDeltaIsInSecondsAndCappedAtATenthAndNothingRunsWhilePaused() {
		final List<Float> deltas = new ArrayList<Float>();
		Updater updater = new Updater();
		updater.addUpdateable(new IUpdateable() {
			public void update(float delta) {
				deltas.add(delta);
			}
		});
		updater.unpause();
		updater.tick();
		ShadowSystemClock.advanceBy(Duration.ofMillis(50));
		updater.tick();
		// 500 ms is over the cap, so the third delta comes out as 0.1 rather than 0.5.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		updater.tick();
		updater.pause();
		// The updater is paused, so this tick adds no entry and the list stays at three.
		updater.tick();

		assertEquals(3, deltas.size());
		assertEquals(0.05f, deltas.get(1), 0.0001f);
		assertEquals(0.1f, deltas.get(2), 0.0001f);
	}
}
