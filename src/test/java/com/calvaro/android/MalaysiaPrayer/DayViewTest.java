/*
 * Robolectric tests of MainActivity's day view. They cover the stored location, the date heading
 * with its Hijri line, the prayer times and Sahur row, the alarm icons, day changes by arrow,
 * swipe and date dialog, and a location picked in the picker. TestData.settled chooses the stored
 * state and zone indexes before the activity starts: 13 and 0 are Wilayah Persekutuan and Kuala
 * Lumpur, Putrajaya. start is also used by AlarmTest and Launch.
 */
package com.calvaro.android.MalaysiaPrayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmPrefManager;
import com.calvaro.android.MalaysiaPrayer.Util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DayViewTest {

	static MainActivity start() {
		// setup takes the activity through create, start, resume and making it visible, so its
		// views are laid out and clickable.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Opens the date dialog by tapping the heading and sets the given day. */
	static void pickDate(MainActivity a, int year, int month, int day) {
		a.findViewById(R.id.heading1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker1)).updateDate(year, month, day);
		dialog.findViewById(R.id.button_dateset).performClick();
	}

	@Test
	public void showsStoredLocationDateHijriAndTimesWithSahurOnRamadhanDay() {
		TestData.settled(13, 0);
		new AlarmPrefManager(TestData.context()).setStateEnable(MainActivity.ALARM_ID_S, true);
		MainActivity a = start();
		pickDate(a, 2013, Calendar.AUGUST, 5);
		// The Sahur alarm enabled in preferences before start shows as the active icon on the
		// Sahur row, while Subuh, left off, shows the inactive one.
		assertEquals(R.drawable.ic_alarm_active, TestData.icon(a.getWindow().getDecorView(), R.id.table_rSc3));
		assertEquals(R.drawable.ic_alarm_inactive, TestData.icon(a.getWindow().getDecorView(), R.id.table_r1c3));

		assertEquals("Wilayah Persekutuan", TestData.text(a, R.id.textLocationState));
		assertEquals("Kuala Lumpur, Putrajaya", TestData.text(a, R.id.textLocationZone));
		assertEquals("Monday, 5 August 2013\n27 Ramadhan 1434", TestData.text(a, R.id.heading1));
		assertEquals("05:43", TestData.text(a, R.id.table_rSc2));
		assertEquals("05:53", TestData.text(a, R.id.table_r1c2));
		assertEquals("07:10", TestData.text(a, R.id.table_r2c2));
		// r3 and r6 hold times past noon, checked in the 12-hour form the day view shows.
		assertEquals("01:21", TestData.text(a, R.id.table_r3c2));
		assertEquals("08:41", TestData.text(a, R.id.table_r6c2));
	}

	@Test
	public void dayWithoutRamadhanRowHasNoSahurRowAndMissingTimesShowDashes() {
		TestData.settled(0, 0);
		MainActivity a = start();
		pickDate(a, 2013, Calendar.AUGUST, 8);
		// On a day with no Ramadhan row, the Sahur row is taken out of the view tree rather than
		// just emptied.
		assertNull(a.findViewById(R.id.tableRowS));
		assertEquals("Thursday, 8 August 2013\n1 Syawal 1434", TestData.text(a, R.id.heading1));
		assertEquals("05:43", TestData.text(a, R.id.table_r1c2));

		pickDate(a, 2013, Calendar.AUGUST, 12);
		// For 12 August 2013 the times are missing, and each cell checked shows --.
		assertEquals("--", TestData.text(a, R.id.table_r1c2));
		assertEquals("--", TestData.text(a, R.id.table_r6c2));
	}

	@Test
	public void arrowsAndSwipeChangeTheDayAndHeadingTellsPastTodayFuture() {
		TestData.settled(0, 0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Today's heading row uses the plain background, and a past day uses the left-to-right
		// gradient.
		assertEquals(R.drawable.rowbg_single, background(controller.get()));
		pickDate(controller.get(), 2013, Calendar.AUGUST, 6);
		assertEquals(R.drawable.rowbg_single_grad_l2r, background(controller.get()));
		MainActivity a = controller.recreate().get(); // the shown past day survives a rotation
		assertTrue(TestData.text(a, R.id.heading1).startsWith("Tuesday, 6 August 2013"));
		assertEquals(R.drawable.rowbg_single_grad_l2r, background(a));

		a.findViewById(R.id.table_r0c3).performClick();
		assertTrue(TestData.text(a, R.id.heading1).startsWith("Wednesday, 7 August 2013"));
		a.findViewById(R.id.table_r0c1).performClick();
		a.findViewById(R.id.table_r0c1).performClick();
		assertTrue(TestData.text(a, R.id.heading1).startsWith("Monday, 5 August 2013"));

		swipe(a.findViewById(R.id.mainLayout), -300);
		assertTrue(TestData.text(a, R.id.heading1).startsWith("Tuesday, 6 August 2013"));
		swipe(a.findViewById(R.id.mainLayout), 300);
		assertTrue(TestData.text(a, R.id.heading1).startsWith("Monday, 5 August 2013"));
	}

	private static int background(MainActivity a) {
		return shadowOf(a.findViewById(R.id.tableRow0).getBackground()).getCreatedFromResId();
	}

	private static void swipe(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() - 5;
		// A down, a move halfway and an up, 50 ms apart on one horizontal line, so a dx of 300
		// covers 300 px in 100 ms, about 3000 px/s.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200 + dx, y, 0));
	}

	@Test
	public void dateDialogRefusesYearsOutside2011To2016AndTodayAndCancel() {
		TestData.settled(0, 0);
		MainActivity a = start();
		pickDate(a, 2013, Calendar.AUGUST, 5);
		pickDate(a, 2017, Calendar.JANUARY, 1);
		assertEquals(a.getString(R.string.warning_year), ShadowToast.getTextOfLatestToast());
		assertTrue(TestData.text(a, R.id.heading1).startsWith("Monday, 5 August 2013"));

		a.findViewById(R.id.heading1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog opens on the day being shown, not on the refused 2017.
		assertEquals(2013, ((DatePicker) dialog.findViewById(R.id.datepicker1)).getYear());
		dialog.findViewById(R.id.button_datecancel).performClick();
		assertFalse(dialog.isShowing());

		// The real today lies past 2016, so Today is refused too and the day stays.
		ShadowToast.reset();
		a.findViewById(R.id.heading1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_datetoday).performClick();
		assertEquals(a.getString(R.string.warning_year), ShadowToast.getTextOfLatestToast());
		assertTrue(TestData.text(a, R.id.heading1).startsWith("Monday, 5 August 2013"));
	}

	@Test
	public void locationResultIsStoredAndSwitchesTheTable() {
		TestData.settled(0, 0);
		MainActivity a = start();
		Intent result = new Intent().putExtra(AppConstants.VALUE_UNOIQUE_CODE_STATE, 10)
				.putExtra(AppConstants.VALUE_UNOIQUE_CODE_ZONE, 7);
		a.findViewById(R.id.tableLayoutLocation).performClick();
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		// The picker is started for a result and told the current state index, 0 here.
		assertEquals(0, picker.getIntExtra(AppConstants.KEY_PREF_STATE_INDEX, -1));
		// Delivering RESULT_OK with state 10 and zone 7 plays the part of the user's choice in the
		// picker.
		shadowOf(a).receiveResult(picker, MainActivity.RESULT_OK, result);

		assertEquals("Sarawak", TestData.text(a, R.id.textLocationState));
		assertEquals("Kuching, Bau, Lundu, Sematan", TestData.text(a, R.id.textLocationZone));
		pickDate(a, 2013, Calendar.AUGUST, 8);
		// r1 on 8 August 2013 now reads 05:21 from state 10, zone 7, against 05:43 for state 0,
		// zone 0 in the earlier test.
		assertEquals("05:21", TestData.text(a, R.id.table_r1c2));
		// A fresh activity still shows Kuching, so the choice was saved and not just held in
		// memory.
		MainActivity again = start();
		assertEquals("Kuching, Bau, Lundu, Sematan", TestData.text(again, R.id.textLocationZone));
	}
}
