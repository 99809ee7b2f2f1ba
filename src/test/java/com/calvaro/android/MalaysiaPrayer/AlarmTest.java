/*
 * Robolectric tests of the alarm editor and the alarm pipeline. Each test seeds today's and
 * tomorrow's times through TestData. It then opens AlarmActivity with the intent MainActivity
 * starts when a prayer row is tapped, or schedules directly through AlarmScheduleManager. Finally
 * it checks the saved state in AlarmPrefManager and the alarms held by the shadow AlarmManager.
 * fireNextAlarm plays the system's part by sending the pending intent and running the main looper,
 * so receivers post notifications and reschedule as they would on a device.
 */
package com.calvaro.android.MalaysiaPrayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmPrefManager;
import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmScheduleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private Context context = TestData.context();
	private AlarmPrefManager prefs = new AlarmPrefManager(context);
	/**
	 * A shadow over the same AlarmManager the app code gets from this context, so the alarms it
	 * sets show up here.
	 */
	private ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void today() throws Exception {
		TestData.settled(0, 0);
	}

	private AlarmActivity openFromRow(int rowId) {
		MainActivity main = DayViewTest.start();
		main.findViewById(rowId).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// setup runs the activity through create, start and resume with the intent MainActivity
		// started.
		return Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
	}

	private long nextAlarmAt() {
		// peek leaves the alarm in the shadow's list. getNextScheduledAlarm in fireNextAlarm
		// removes it, so later checks see only the alarms set after firing.
		return alarms.peekNextScheduledAlarm().getTriggerAtMs();
	}

	private static String hhmm(long millis) {
		return new SimpleDateFormat("HH:mm").format(new Date(millis));
	}

	@Test
	public void okSavesAndSchedulesTheNextTimeWithOffset() throws Exception {
		TestData.todayAndTomorrow(null);
		AlarmActivity a = openFromRow(R.id.tableRow5);
		assertEquals("Isyak (20:28)", TestData.text(a, R.id.heading1));
		((CompoundButton) a.findViewById(R.id.tc_r1c2)).setChecked(true);
		((SeekBar) a.findViewById(R.id.seekbar1)).setProgress(75);
		// Progress 75 reads as a 15 minute offset, and Isyak at 20:28 plus 15 gives the 20:43
		// shown here and scheduled later.
		assertEquals("15", TestData.text(a, R.id.tc_r4c2));
		assertEquals("Next alarm at 20:43", TestData.text(a, R.id.tc_r5c1));

		a.findViewById(R.id.button1).performClick();
		assertTrue(a.isFinishing());
		assertTrue(prefs.getStateEnable(MainActivity.ALARM_ID_P5));
		assertEquals(15, prefs.getStateOffset(MainActivity.ALARM_ID_P5));
		assertEquals("20:43", hhmm(nextAlarmAt()));
		assertTrue(nextAlarmAt() > System.currentTimeMillis());
	}

	@Test
	public void cancelDropsTheEdits() throws Exception {
		TestData.todayAndTomorrow(null);
		AlarmActivity a = openFromRow(R.id.tableRow1);
		((CompoundButton) a.findViewById(R.id.tc_r1c2)).setChecked(true);
		a.findViewById(R.id.button2).performClick();
		assertTrue(a.isFinishing());
		// Cancel leaves the checked switch unsaved and sets no alarm.
		assertFalse(prefs.getStateEnable(MainActivity.ALARM_ID_P1));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void arrowsReachSahurOnlyOnARamadhanDay() throws Exception {
		TestData.todayAndTomorrow(null);
		AlarmActivity a = openFromRow(R.id.tableRow1);
		assertEquals("Subuh (05:43)", TestData.text(a, R.id.heading1));
		a.findViewById(R.id.heading1_left).performClick();
		// With no Sahur time today, Left from Subuh changes nothing, so Subuh is the first entry;
		// six presses of Right end on Isyak.
		assertEquals("Subuh (05:43)", TestData.text(a, R.id.heading1));
		for (int i = 0; i < 6; i++)
			a.findViewById(R.id.heading1_right).performClick();
		assertEquals("Isyak (20:28)", TestData.text(a, R.id.heading1));

		// A Sahur time of 05:33 for today adds a Sahur entry before Subuh, which Left now reaches.
		TestData.todayAndTomorrow("05:33");
		a = openFromRow(R.id.tableRow1);
		a.findViewById(R.id.heading1_left).performClick();
		assertEquals("Sahur (05:33)", TestData.text(a, R.id.heading1));
	}

	@Test
	public void oneShotAlarmNotifiesWithAdhanAndSwitchesOff() throws Exception {
		TestData.todayAndTomorrow(null);
		// With the flags true, false, true and offset 0, firing plays the azan12 sound and
		// switches the alarm off without setting another.
		prefs.saveState(MainActivity.ALARM_ID_P2, true, false, true, 0);
		new AlarmScheduleManager(context).setSchedule(MainActivity.ALARM_ID_P2, true, false, true, 0);
		assertEquals("13:35", hhmm(nextAlarmAt())); // stored as 01:35
		Notification n = fireNextAlarm(MainActivity.ALARM_ID_P2);
		assertEquals(context.getString(R.string.notification_p2), n.tickerText);
		assertEquals(MainActivity.NOTIFICATION_URI_BASE + R.raw.azan12, n.sound.toString());
		assertFalse(prefs.getStateEnable(MainActivity.ALARM_ID_P2));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void recurringSahurAlarmUsesDefaultToneAndIsSetForTomorrow() throws Exception {
		TestData.todayAndTomorrow("05:33");
		// With the flags true, true, false and offset -5, the default tone plays and the alarm
		// stays on. It is set again for tomorrow at 05:33 minus 5, which is 05:28.
		prefs.saveState(MainActivity.ALARM_ID_S, true, true, false, -5);
		new AlarmScheduleManager(context).setSchedule(MainActivity.ALARM_ID_S, true, true, false, -5);
		Notification n = fireNextAlarm(MainActivity.ALARM_ID_S);
		assertEquals(context.getString(R.string.notification_s), n.tickerText);
		assertEquals(MainActivity.NOTIFICATION_URI_BASE + R.raw.tone, n.sound.toString());
		assertTrue(prefs.getStateEnable(MainActivity.ALARM_ID_S));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(nextAlarmAt());
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
		assertEquals("05:28", hhmm(nextAlarmAt()));
	}

	/** Fires the next alarm and returns the notification it posted for alarmId. */
	private Notification fireNextAlarm(int alarmId) throws Exception {
		// send delivers the pending intent, and idle then runs the queued main-thread work, such
		// as the receiver, before the notification is read back by its ID, alarmId.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(alarmId);
	}

	@Test
	public void rebootSetsTheEnabledAlarmsAgain() throws Exception {
		TestData.todayAndTomorrow(null);
		prefs.saveState(MainActivity.ALARM_ID_P1, true, true, false, 0);
		prefs.saveState(MainActivity.ALARM_ID_P4, true, false, true, 10);
		// The boot broadcast alone has to set both enabled alarms, P1 and P4, again.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, alarms.getScheduledAlarms().size());
	}
}
