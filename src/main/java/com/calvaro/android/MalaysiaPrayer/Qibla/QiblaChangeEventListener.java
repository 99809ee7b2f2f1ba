package com.calvaro.android.MalaysiaPrayer.Qibla;

/**
 * Receives the bearing to the Kaaba, in degrees from north, from Qibla.
 */
public interface QiblaChangeEventListener {
	void qiblaChangeEventListener(double qiblaBearing);
}
