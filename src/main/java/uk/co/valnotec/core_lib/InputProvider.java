/*
 * Forwards orientation sensor readings to an IInputNommer. The constructor looks up the first
 * orientation sensor and builds a listener that passes each event to the controller. start
 * registers that listener at game rate and stop unregisters it. isSupported repeats the lookup and
 * reports whether a sensor was found.
 */
package uk.co.valnotec.core_lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class InputProvider {

    /* TAG */
    protected static final String LOGTAG = "Gravity adjuster";
    Context context;
    private IInputNommer controller;
    private SensorManager sensorManager;
    private Sensor sensor;
    private SensorEventListener eventListener;


    public InputProvider(Context _context, IInputNommer _controller) {
        this.context = _context;
        this.controller = _controller;

        getSensor();

        // The controller receives every reading through this listener, and accuracy changes are
        // ignored.
        eventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                controller.onTiltSensorChanged(event);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
    }

    /**
     * Refreshes both sensorManager and sensor; sensor ends null when the device lists no
     * orientation sensor.
     */
    private void getSensor() {
    	sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    	List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);    	
    	
    	if ( sensors.size() > 0 ) {
    		sensor = sensors.get(0);
    	} else {
    		sensor = null;
    	}
    		
    }

    public boolean isSupported() {
    	getSensor();
        return sensor != null;
    }
    
    public void start() {
    	// Registers for whichever sensor the latest lookup found.
    	sensorManager.registerListener(eventListener, sensor, SensorManager.SENSOR_DELAY_GAME);    	
    }
    
    public void stop() {
    	sensorManager.unregisterListener(eventListener);
    }

}
