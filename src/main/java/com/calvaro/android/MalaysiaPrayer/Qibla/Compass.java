/*
 * Forwards the azimuth from the orientation sensor to the listener given at construction.
 * Callbacks arrive between a start call, which registers at the UI delivery rate, and a stop call,
 * which unregisters.
 */
package com.calvaro.android.MalaysiaPrayer.Qibla;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device heading from the orientation sensor while started.
 */
public class Compass implements SensorEventListener {

	private SensorManager mSensorManager;
	private CompassChangeEventListener mListener;

	public Compass(Context context, CompassChangeEventListener listener) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mListener = listener;
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// On a device without this sensor, start does nothing and the listener is never called.
		if (sensor != null)
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void stop() {
		// Removes this listener from every sensor it was registered for.
		mSensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		// values[0] is the azimuth in degrees
		mListener.compassChangeEventListener(event.values[0]);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
