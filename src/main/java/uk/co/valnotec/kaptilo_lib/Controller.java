package uk.co.valnotec.kaptilo_lib;

import android.hardware.SensorEvent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;

import uk.co.valnotec.core_lib.IInputNommer;
import uk.co.valnotec.core_lib.IUpdateable;
import uk.co.valnotec.core_lib.maths.Vector2f;
import uk.co.valnotec.kaptilo_lib.characters.Character;

/**
 * Turns touch and tilt input into character actions: taps jump, drags move, a still hold selects a
 * new main character, tilt rotates down.
 */
public class Controller implements IInputNommer, IController, IUpdateable {

	private final static String LOGTAG = "Controller";
	// used to convert pixel coords to in game co-ords
	private Vector2f screen_factor;
	private float dpi;
	private float dpi_factor;
	private final static float maxTapDistanceSquared = 0.2f; // inches
	private final static float maxSelectFingerDist = 1.0f; // inches
	private final static float maxHoldDistanceSquared = 0.5f; // inches
	private final static float maxTapTime = 0.2f; // seconds
	private final static float minHoldTime = 0.5f; // seconds
	private Vector2f fingerMotion;
	private Vector2f fingerDownPosition;
	private Vector2f fingerPosition;
	private Vector2f oldFingerPosition;
	private Vector2f totalDragMotion;
	private Vector2f avgDragMotion;
	private boolean tapHappened;
	private boolean dragHappened;
	private boolean madeDragRequest;
	private float fingerDownTimer;
	private int fingerDownFrameTimer;
	private boolean fingerDown;
	private Character[] bobs;
	private Character mainBob;
	private String control_type;
	private Vibrator vibrator;

	private long currentTouchEventTime;
	private long lastTouchEventTime;

	private Vector2f down; // controlled by tilt sensors
	private float tilt_dead_degrees = 10;
	private float tilt_sensitivity = 1.5f;
	private int tilt_max_degrees;

	public Controller(final Character[] bobs, final Character mainBob,
	        final String controlType, final Vibrator vibrator, final float dpi,
	        final String tiltSensitivity) {

		this.fingerMotion = new Vector2f();
		this.fingerDownPosition = new Vector2f();
		this.fingerPosition = new Vector2f();
		this.oldFingerPosition = new Vector2f();
		this.totalDragMotion = new Vector2f();
		this.avgDragMotion = new Vector2f();

		this.bobs = bobs;
		this.mainBob = mainBob;
		this.control_type = controlType;
		this.vibrator = vibrator;
		this.dpi = dpi;

		// Example: high sensitivity, a roll of 30 stays under the 45 cap and becomes 60 degrees; a
		// roll of 4 is inside the 5 degree dead zone and becomes 0.
		if (tiltSensitivity.equals(Constants.TILT_HIGH_SENSITIVITY)) {
			this.tilt_sensitivity = 2.0f;
			this.tilt_dead_degrees = 5; // ignore first so degrees
			this.tilt_max_degrees = 45;
		} else if (tiltSensitivity.equals(Constants.TILT_LOW_SENSITIVITY)) {
			this.tilt_sensitivity = 0.8f;
			this.tilt_dead_degrees = 15; // ignore first so degrees
			this.tilt_max_degrees = 25;
		} else {
			// assume medium
			this.tilt_sensitivity = 1.2f;
			this.tilt_dead_degrees = 10; // ignore first so degrees
			this.tilt_max_degrees = 35;
		}

		// store the time of this event
		currentTouchEventTime = SystemClock.uptimeMillis();
		lastTouchEventTime = currentTouchEventTime;

	}

	// called from onTouchEvent() to work out whether a tap or a drag happened
	private void updateSwipeTapState(final float delta) {

		// A tap is only kept until the next touch event, so update() must run in between to act on
		// it.
		tapHappened = false;

		final Vector2f d = fingerPosition.minus(fingerDownPosition);
		final float fingerTravelDistanceSquared = d.lengthSquared();

		if (fingerDown) {

			totalDragMotion = totalDragMotion.plus(fingerMotion);
			// ACTION_DOWN zeroes fingerDownTimer, so this guard stops a division by zero before
			// update() has added any time.
			if (fingerDownTimer <= 0) {
				avgDragMotion.X = 0;
				avgDragMotion.Y = 0;
			} else {
				avgDragMotion = totalDragMotion.dividedby(fingerDownTimer);
			}
			dragHappened = true;

		}

		else {

			dragHappened = false;
			madeDragRequest = false;
			totalDragMotion.X = 0;
			totalDragMotion.Y = 0;

			// A tap is a release within maxTapTime of held time, or within one update frame, with
			// little travel; a 0.15 second press counts.
			if (((fingerDownTimer > 0) && (fingerDownTimer <= maxTapTime))
			        || ((fingerDownFrameTimer > 0) && (fingerDownFrameTimer <= 1))) {
				if ((dpi_factor * fingerTravelDistanceSquared) <= maxTapDistanceSquared) {
					tapHappened = true;
				}
			}

			fingerDownTimer = 0;
			fingerDownFrameTimer = 0;

		}

	}

	private void trySelectNewBob() {

		// if the player had their finger down for a while stationary - then
		// possibly they want to select a new bob.

		if (fingerDownTimer <= minHoldTime) {
			return;
		}

		if (totalDragMotion.lengthSquared() >= maxHoldDistanceSquared) {
			return;
		}

		// find closest bob to finger press, if within reasonable range make
		// that the new main man.

		float curMinLength = Float.MAX_VALUE;
		Character candidateMainBob = null;
		for (int i = 0; i < bobs.length; i++) {
			final Character bob = bobs[i];

			final Vector2f delta = bob.getPosition().minus(fingerDownPosition);
			final float thisDist = delta.lengthSquared();

			if (thisDist < curMinLength) {
				curMinLength = thisDist;
				candidateMainBob = bob;
			}

		}

		if (dpi_factor * curMinLength < maxSelectFingerDist) {
			// Picking the current main character again does nothing, so vibration and justSelected
			// only fire on a real change.
			if (mainBob != candidateMainBob) {
				mainBob = candidateMainBob;

				if (vibrator != null)
					vibrator.vibrate(100);
				mainBob.justSelected();
			}
		}

	}
	
	@Override
	public void update(final float delta) {
		
		if( fingerDown ) {
			// Hold time is summed from update deltas, not touch event times; tap and hold
			// thresholds are measured against it.
			fingerDownTimer+=delta;
			fingerDownFrameTimer++;
		}
		
		// if the player's finger is held down over a bob for a little while,
		// select
		// that bob
		this.trySelectNewBob();

		if (control_type.equals(Constants.SWIPE_N_TAP)) {
			updateCharactersSwipeNTap(delta);
		} else if (control_type.equals(Constants.TILT_N_TAP)) {
			updateCharactersTiltNTap(delta);
		} else if (control_type.equals(Constants.FINGER_FOLLOW)) {
			updateCharactersFingerFollow(delta);
		}
		
	}
	
	private void updateCharactersSwipeNTap(final float delta) {
		if (dragHappened && !madeDragRequest) {

			float moveDir = 0;
			// An average X within plus or minus 0.001 leaves moveDir at 0.
			if (avgDragMotion.X > 0.001) {
				moveDir = avgDragMotion.X * screen_factor.X;
			} else if (avgDragMotion.X < -0.001) {
				moveDir = avgDragMotion.X * screen_factor.X;
			}

			mainBob.moveInDirection(moveDir);

		}
		if (tapHappened) {

			Log.i(LOGTAG, "tap happened");

			mainBob.jump();
			tapHappened = false;
		}
	}

	private void updateCharactersFingerFollow(final float delta) {
		if (this.fingerDown) {
			this.mainBob.aimAt(this.fingerPosition);
		}
	}

	private void updateCharactersTiltNTap(final float delta) {

		// down stays null until onTiltSensorChanged has run once.
		mainBob.setDown(this.down);

		if (tapHappened) {

			mainBob.jump();
			tapHappened = false;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent e, final Vector2f paddingPX, final Vector2f unitSizePX,
	        final Vector2f screenSizePX) {

		// dragHappened and tapHappened are only set below, so the swipe code never reads
		// screen_factor before this assignment.
		screen_factor = unitSizePX.dividedby(screenSizePX);
		dpi_factor = unitSizePX.length() / dpi;

		this.oldFingerPosition = this.fingerPosition.clone();

		this.fingerPosition = new Vector2f(e.getX(),e.getY());
		this.fingerPosition = this.fingerPosition
		        .minus(paddingPX);
		
		// Position becomes grid units, as the characters use: x 400 with no padding and a 100
		// pixel unit gives 4.
		this.fingerPosition = this.fingerPosition.dividedby(unitSizePX);

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			this.fingerDownTimer = 0;
			this.fingerDown = true;
			this.fingerDownPosition = this.fingerPosition.clone();
			// Old and new positions match on a press, so the first fingerMotion is zero.
			this.oldFingerPosition = this.fingerPosition.clone();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {

		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			this.fingerDown = false;
		}

		this.fingerMotion = fingerPosition.minus(oldFingerPosition);

		
		try {
			Thread.sleep(16);
		} catch (final InterruptedException e1) {
			e1.printStackTrace();
		}
		
		// store the time of this event
		currentTouchEventTime = SystemClock.uptimeMillis();

		// time difference in mS, so divide by 1000 to get seconds

		final float delta = e.getAction() == MotionEvent.ACTION_DOWN ? 0
		        : ((currentTouchEventTime - lastTouchEventTime) / 1000.0f);

		this.updateSwipeTapState(delta);

		lastTouchEventTime = currentTouchEventTime;

		return true;
	}
	
	@Override
	public void onTiltSensorChanged(final SensorEvent event) {

		// values[2] is used as the roll axis, in the same plane as the touch
		// screen in landscape mode.

		float roll = event.values[2];

		// Dead zone, then clamp, then scale: at medium a roll of 50 is capped to 35 and becomes
		// 42; a roll of -8 becomes 0.
		if (Math.abs(roll) < tilt_dead_degrees)
			roll = 0f;
		if (roll > tilt_max_degrees)
			roll = tilt_max_degrees;
		if (roll < -tilt_max_degrees)
			roll = -tilt_max_degrees;

		roll *= tilt_sensitivity;

		// down is "normal" to the ground. So it's set to be perpendicular to
		// the plane of the touch screen.
		this.down = Vector2f.DOWN().rotate(roll);

	}
	
	public Vector2f getFingerPosition() {
		return this.fingerPosition;
	}

	public boolean isFingerDown() {
		return this.fingerDown;
	}

	@Override
	public boolean hasUniqueControl() {
		return true;
	}

	@Override
	public Character getMainBob() {
		return this.mainBob;
	}
}
