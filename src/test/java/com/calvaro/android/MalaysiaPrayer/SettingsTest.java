/*
 * Tests the Settings screen's rows for font colour, factory reset, alarm restore, layout size and
 * the Hijri date switch. Each test reads back both the labels shown and the values
 * AlarmPrefManager keeps. Every test opens a fresh Settings activity after settled() stores the
 * first-run flags and location. Rows are clicked by id, so tableRow1 to tableRow5 are tied to
 * these features in that order. The last test checks that changes made in Settings reach a running
 * MainActivity only when it resumes.
 */
package com.calvaro.android.MalaysiaPrayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Both fields are made anew for each test instance; the manager reads the same application
	 * preferences the activities write.
	 */
	private Context context = TestData.context();
	private AlarmPrefManager prefs = new AlarmPrefManager(context);

	@Before
	public void settled() {
		TestData.settled(0, 0);
	}

	private Settings open() {
		return Robolectric.buildActivity(Settings.class).setup().get();
	}

	/**
	 * Drives the colour dialog as a text field with id android.R.id.edit and an OK button
	 * android.R.id.button1; the colour is entered as #AARRGGBB.
	 */
	private static void chooseColour(Settings s, String colour) {
		s.findViewById(R.id.tableRow1).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.edit)).setText(colour);
		dialog.findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void colourIsStoredAndShownButColourZeroIsRefused() {
		Settings s = open();
		// The label shows only RGB, so #FF0000FF is stored as 0xFF0000FF but shown as #0000FF.
		assertEquals("#000000", TestData.text(s, R.id.textFontColor));
		chooseColour(s, "#FF0000FF");
		assertEquals("#0000FF", TestData.text(s, R.id.textFontColor));
		assertEquals(0xFF0000FF, prefs.getPrefColor());

		// A fully transparent zero colour parses but is refused with an alert, leaving both the
		// stored and the shown colour unchanged.
		chooseColour(s, "#00000000");
		assertEquals("Please select a valid color.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(0xFF0000FF, prefs.getPrefColor());
		assertEquals("#0000FF", TestData.text(s, R.id.textFontColor));
	}

	@Test
	public void factoryResetClearsSettingsAndAlarms() {
		// A small layout and an enabled P1 alarm give the reset something to undo.
		prefs.setLayoutSize(true);
		prefs.saveState(MainActivity.ALARM_ID_P1, true, true, false, 0);
		Settings s = open();
		assertEquals("Small", TestData.text(s, R.id.textFontSize));
		s.findViewById(R.id.tableRow2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the reset started by the positive button finish before the labels and
		// preferences are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Normal", TestData.text(s, R.id.textFontSize));
		assertFalse(prefs.getStateEnable(MainActivity.ALARM_ID_P1));
		// The reset raises isLayoutChanged and ends with the same alert the first run shows.
		assertTrue(prefs.isLayoutChanged());
		assertEquals(context.getString(R.string.info_clear_user_data),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void restoreSetsEnabledAlarmsAgain() throws Exception {
		// Rows for today and tomorrow give the enabled P3 alarm a time; with only P3 enabled,
		// restoring schedules exactly one alarm.
		TestData.todayAndTomorrow(null);
		prefs.saveState(MainActivity.ALARM_ID_P3, true, true, false, 0);
		Settings s = open();
		s.findViewById(R.id.tableRow3).performClick();
		assertEquals(1, shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		assertEquals(context.getString(R.string.info_restore_schedule_all),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void layoutSizeAndHijriSwitchReachTheDayViewOnResume() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The normal layout uses 24 px table text. The day view is paused so the Settings changes
		// happen while it is in the background.
		assertEquals(24, ((TextView) main.get().findViewById(R.id.table_r1c1)).getTextSize(), 0.1);
		main.pause();
		Settings s = open();
		s.findViewById(R.id.tableRow4).performClick();
		// Item 1 of each choice list is the second option: Small for the size and No for the Hijri
		// date.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		s.findViewById(R.id.tableRow5).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Small", TestData.text(s, R.id.textFontSize));
		assertEquals("No", TestData.text(s, R.id.textDisplayHijriDate));

		// Resuming applies the small 18 px size and consumes the layout-changed flag; with the
		// Hijri date off, the heading holds only the Gregorian date.
		main.resume();
		MainActivity a = main.get();
		assertEquals(18, ((TextView) a.findViewById(R.id.table_r1c1)).getTextSize(), 0.1);
		assertFalse(prefs.isLayoutChanged());
		DayViewTest.pickDate(a, 2013, Calendar.AUGUST, 5);
		assertEquals("Monday, 5 August 2013", TestData.text(a, R.id.heading1));
	}
}
