/*
 * Registers with each enabled location provider while started, keeps the latest fix and turns it
 * into the initial great-circle bearing toward the Kaaba for the listener. Before any fix arrives
 * the latitude and longitude getters return 0, and isLocationAvaialbe tells that case apart from a
 * real 0.
 */
package com.calvaro.android.MalaysiaPrayer.Qibla;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Follows the device location while started and reports the initial great-circle bearing from
 * there to the Kaaba.
 */
public class Qibla implements LocationListener {

	public static final double KAABA_LATITUDE = 21.42;
	public static final double KAABA_LONGITUDE = 39.82;

	private LocationManager mLocationManager;
	private QiblaChangeEventListener mListener;
	private Location mLocation;

	public Qibla(Context context, QiblaChangeEventListener listener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mListener = listener;
	}

	public void start() {
		// Only the providers enabled at this moment are asked, for updates no more often than
		// every 1000 ms or 10 m.
		for (String provider : mLocationManager.getProviders(true))
			mLocationManager.requestLocationUpdates(provider, 1000, 10, this);
	}

	public void stop() {
		mLocationManager.removeUpdates(this);
	}

	public boolean isLocationAvaialbe() {
		return mLocation != null;
	}

	public double getCurrentLatitude() {
		return mLocation == null ? 0 : mLocation.getLatitude();
	}

	public double getCurrentLongitude() {
		return mLocation == null ? 0 : mLocation.getLongitude();
	}

	/**
	 * Bearing in degrees, 0 to 360, from the given point to the Kaaba.
	 */
	static double bearingToKaaba(double latitude, double longitude) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(KAABA_LATITUDE);
		double deltaLon = Math.toRadians(KAABA_LONGITUDE - longitude);
		double y = Math.sin(deltaLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(deltaLon);
		// atan2 yields -180 to 180 degrees, and adding 360 then taking the remainder maps that
		// into 0 up to but not including 360. For example, from 3.14, 101.69 atan2 gives about
		// -67.5, and the result is about 292.5.
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	public void onLocationChanged(Location location) {
		mLocation = location;
		mListener.qiblaChangeEventListener(bearingToKaaba(location.getLatitude(), location.getLongitude()));
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
