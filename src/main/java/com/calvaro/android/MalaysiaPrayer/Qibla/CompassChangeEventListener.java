package com.calvaro.android.MalaysiaPrayer.Qibla;

/**
 * Receives the device heading, in degrees from north, from Compass.
 */
public interface CompassChangeEventListener {
	void compassChangeEventListener(double compassBearing);
}
