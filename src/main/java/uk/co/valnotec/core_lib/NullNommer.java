/*
 * Input handler that ignores tilt events and claims every touch as handled by returning true.
 */
package uk.co.valnotec.core_lib;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

import uk.co.valnotec.core_lib.maths.Vector2f;

public class NullNommer implements IInputNommer {

    @Override
    public void onTiltSensorChanged(SensorEvent event) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event, Vector2f paddingPX, Vector2f unitSizePX, Vector2f screenSizePX) {
        return true;
    }
}
