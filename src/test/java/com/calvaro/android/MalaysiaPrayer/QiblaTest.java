/*
 * Runs QiblaActivity with a granted location permission and a fake orientation sensor, checking
 * that the Qibla bearing follows both position and compass heading. The sensor is added to the
 * SensorManager before the activity is built, so it is there when the activity registers. A
 * simulated GPS fix in Kuala Lumpur fills in the bearing and both coordinate labels. An
 * orientation event then turns the bearing.
 */
package com.calvaro.android.MalaysiaPrayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class QiblaTest {

	@Test
	public void needleFollowsLocationAndHeading() {
		Context context = TestData.context();
		shadowOf(TestData.context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);

		QiblaActivity a = Robolectric.buildActivity(QiblaActivity.class).setup().get();
		TextView top = (TextView) a.findViewById(R.id.TV1), bearing = (TextView) a.findViewById(R.id.textQiblaBearing);
		// TV1 is visible until a location arrives and hidden afterwards.
		assertEquals(View.VISIBLE, top.getVisibility());

		Location kl = new Location(LocationManager.GPS_PROVIDER);
		kl.setLatitude(3.14);
		kl.setLongitude(101.69);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(kl);
		// Idling the main looper delivers the simulated fix to the activity's location listener.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, top.getVisibility());
		// From 3.14, 101.69 the bearing towards the Qibla coordinates shown in textQiblaCoord
		// starts at 292 degrees.
		assertTrue(bearing.getText().toString(), bearing.getText().toString().startsWith("292."));
		assertEquals("21.42°, 39.82°", ((TextView) a.findViewById(R.id.textQiblaCoord)).getText().toString());
		assertEquals("3.14°, 101.69°", ((TextView) a.findViewById(R.id.textCurrentCoord)).getText().toString());

		// A heading of 90 degrees is taken off the bearing: 292 minus 90 gives 202, and the
		// compass dial gets an animation to turn.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] { 90, 0, 0 }).build());
		assertTrue(bearing.getText().toString(), bearing.getText().toString().startsWith("202."));
		assertNotNull(a.findViewById(R.id.compass_dial).getAnimation());
	}
}
