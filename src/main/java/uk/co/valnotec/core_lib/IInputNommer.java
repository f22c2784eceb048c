package uk.co.valnotec.core_lib;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

import uk.co.valnotec.core_lib.maths.Vector2f;

/**
 * Receives touch and tilt input; NullNommer is the do-nothing version.
 */
public interface IInputNommer {

	// This receives touch event, so wants to know where
	// the touch event was and how large the unit is.
    public boolean onTouchEvent(MotionEvent event, Vector2f paddingPX, Vector2f unitSizePX, Vector2f screenSizePX);

    /**
     * Called with raw orientation sensor events that InputProvider forwards.
     */
    public void onTiltSensorChanged(SensorEvent event);

}
