/*
 * Listens to the default accelerometer of the game activity and passes smoothed readings to the
 * game listener. Each sensor event is copied and queued on the game view, where a low-pass filter
 * updates filteredValues and calls onAccelerationChanged. filteredValues and firstSample are
 * written only inside those queued tasks. register must run before any readings arrive, and
 * unregister stops them.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AudioManager implements SensorEventListener {

	public SensorManager sensorManager;
	public Sensor sensor;
	/**
	 * Smoothed x, y and z, kept across events as the filter state.
	 */
	public float[] filteredValues = new float[3];
	/**
	 * True until the first reading seeds the filter.
	 */
	public boolean firstSample = true;

	public void register() {
		sensorManager = (SensorManager) GameEngine.instance.getActivity().getSystemService(
				Context.SENSOR_SERVICE);

		if (sensorManager != null)
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without a sensor manager or an accelerometer no listener is registered and no readings
		// arrive.
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void unregister() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {
	    // Ignores events from any sensor other than the one registered here.
	    if(event.sensor != sensor)
	    	return;

	    try
	    {
	    	// Drops readings when the engine or its view is not there to receive them.
	    	if(GameEngine.instance == null || GameEngine.instance.getGameView() == null)
	    		return;

	    	// The platform reuses the event object, so its values are copied before the task runs.
	    	final float[] values = event.values.clone();
	    	GameEngine.instance.getGameView().queueEvent(new Runnable()
	    	{
	    		@Override
	    		public void run()
	    		{
	    			try
	    			{
	    				float currentAccX = values[0];
	    				float currentAccY = values[1];
	    				float currentAccZ = values[2];

	    				// low-pass filter: share of the previous value that is kept
	    				final float retainFactor = 0.8f;
	    				if(!firstSample)
	    				{
	    					// Example: a previous value of 0 and a new reading of 10 give 0 * 0.8
	    					// + 10 * 0.2 = 2.
	    					filteredValues[0] = (filteredValues[0] * retainFactor) + (currentAccX * (1.0f - retainFactor));
	    					filteredValues[1] = (filteredValues[1] * retainFactor) + (currentAccY * (1.0f - retainFactor));
	    					filteredValues[2] = (filteredValues[2] * retainFactor) + (currentAccZ * (1.0f - retainFactor));
	    				}

	    				else
	    				{
	    					// The first reading is taken as is, so the filter does not start from
	    					// zero and climb slowly.
	    					filteredValues[0] = currentAccX;
	    					filteredValues[1] = currentAccY;
	    					filteredValues[2] = currentAccZ;
	    					firstSample = false;
	    				}

	    				GameEngine.instance.gameListener.onAccelerationChanged(filteredValues[0], filteredValues[1], filteredValues[2]);
	    			}

	    			catch(Exception e)
	    			{
	    			}
	    		}
	    	});
	    }

	    catch(Exception e)
	    {
	    }
	}
}
