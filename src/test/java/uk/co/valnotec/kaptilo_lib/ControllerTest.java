/*
 * Tests the Controller, which turns touches and tilt readings into moves on a two-character level.
 * A quick tap makes the selected character jump, a drag moves it, and a still hold on the other
 * character selects that one. A tilt reading changes the character's motion only outside a dead
 * zone. Every check drives the controller and the level together, one 0.05 s tick at a time, with
 * touches given in screen pixels.
 */
package uk.co.valnotec.kaptilo_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.characters.Character;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

	// a grid unit is 100 pixels, with no padding, on a 500 by 200 pixel screen
	private static final Vector2f NO_PADDING = new Vector2f(0, 0);
	private static final Vector2f UNIT = new Vector2f(100, 100);
	private static final Vector2f SCREEN = new Vector2f(500, 200);

	/**
	 * The item row " @  =" puts the main character in column 1 and a '=' character in column 4 of
	 * a 5 by 2 grid.
	 */
	private final LevelData level = LevelDataTest.level("5x2\n-----\n|    |\n @  =\n\n|    |\n\n-----\n");
	private final Character main = level.getMainMan();
	private final Character other = level.getCharacters()[1];

	private Controller controller(String method) {
		Controller controller = new Controller(level.getCharacters(), main, method, null, 160, Constants.TILT_MEDIUM_SENSITIVITY);
		// Twenty ticks, one second of game time, run before the test gives any input.
		for (int i = 0; i < 20; i++) tick(controller);
		return controller;
	}

	private void tick(Controller controller) {
		// Each tick advances the controller and then the level by the same 0.05 s.
		controller.update(0.05f);
		level.update(0.05f);
	}

	private void touch(Controller controller, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now and the meta state is 0. With no padding and a
		// 100-pixel unit, pixel 150 is one and a half grid units.
		controller.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0), NO_PADDING, UNIT, SCREEN);
	}

	@Test
	public void aQuickTapJumpsAndADragMoves() {
		Controller controller = controller(Constants.SWIPE_N_TAP);
		float restingY = main.getPosition().Y;
		touch(controller, MotionEvent.ACTION_DOWN, 150, 150);
		tick(controller);
		// A down and an up one tick apart count as a tap. Two ticks later a smaller Y shows the
		// character has risen.
		touch(controller, MotionEvent.ACTION_UP, 150, 150);
		tick(controller);
		tick(controller);
		assertTrue(main.getPosition().Y < restingY);

		// These extra twenty ticks let the jump play out before the drag begins.
		for (int i = 0; i < 20; i++) tick(controller);
		float x = main.getPosition().X;
		touch(controller, MotionEvent.ACTION_DOWN, 150, 150);
		tick(controller);
		// The finger moves 100 pixels, one grid unit, to the right while held.
		touch(controller, MotionEvent.ACTION_MOVE, 250, 150);
		for (int i = 0; i < 5; i++) tick(controller);
		touch(controller, MotionEvent.ACTION_UP, 250, 150);
		assertTrue(main.getPosition().X > x);
	}

	@Test
	public void holdingStillOnAnotherCharacterSelectsItButAShortHoldDoesNot() {
		Controller controller = controller(Constants.SWIPE_N_TAP);
		Vector2f at = other.getPosition();
		// Grid position times the 100-pixel unit puts the finger on the other character.
		touch(controller, MotionEvent.ACTION_DOWN, at.X * 100, at.Y * 100);
		// Six ticks (0.3 s) of holding still do not change the selection. Twelve ticks (0.6 s) do,
		// once the finger lifts.
		for (int i = 0; i < 6; i++) tick(controller);
		assertSame(main, controller.getMainBob());
		for (int i = 0; i < 6; i++) tick(controller);
		touch(controller, MotionEvent.ACTION_UP, at.X * 100, at.Y * 100);
		assertSame(other, controller.getMainBob());
	}

	@Test
	public void withTiltTheSensorTurnsDownOutsideItsDeadZone() {
		Controller controller = controller(Constants.TILT_N_TAP);
		float x = main.getPosition().X;
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// A roll of 5 in the third sensor value lies inside the dead zone, so ten ticks leave X
		// unchanged.
		controller.onTiltSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, 0, 5 }).build());
		for (int i = 0; i < 10; i++) tick(controller);
		assertEquals(x, main.getPosition().X, 0.0001f);

		// a roll to the right turns down to the left
		controller.onTiltSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { 0, 0, 30 }).build());
		for (int i = 0; i < 10; i++) tick(controller);
		assertTrue(main.getPosition().X < x);
	}
}
