/*
 * Checks the two home-screen widgets against the prayer rows TestData stores for today and
 * tomorrow. The multiline widget lists all six prayers with an alarm icon per row, and
 * UtilManager.updateWidget refreshes those icons once an alarm is enabled. The singleline widget
 * shows only the next prayer and schedules its own refresh alarm, which disabling the widget
 * cancels.
 */
package com.calvaro.android.MalaysiaPrayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmPrefManager;
import com.calvaro.android.MalaysiaPrayer.Util.UtilManager;
import com.calvaro.android.MalaysiaPrayer.Widget.MYPWidgetProviderMultiline;
import com.calvaro.android.MalaysiaPrayer.Widget.MYPWidgetProviderSingleline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private static final String[] NAMES = { "Subuh", "Syuruk", "Zohor", "Asar", "Maghrib", "Isyak" };
	/**
	 * The 24-hour form of TestData.TIMES, since the later rows are stored in twelve-hour form
	 * (01:35 becomes 13:35 here), while the widgets show the stored text.
	 */
	private static final String[] CLOCK = { "05:43", "06:59", "13:35", "16:31", "19:16", "20:28" };

	private Context context = TestData.context();
	private ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
	private ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	@Before
	public void today() throws Exception {
		TestData.settled(0, 0);
		TestData.todayAndTomorrow(null);
	}

	@Test
	public void multilineShowsTodaysSixTimesAndUpdateWidgetRefreshesTheIcons() {
		int id = widgets.createWidget(MYPWidgetProviderMultiline.class, R.layout.widget_multiline);
		View v = widgets.getViewFor(id);
		assertEquals("Subuh", TestData.text(v, R.id.widget_r1c1));
		assertEquals("05:43", TestData.text(v, R.id.widget_r1c2));
		assertEquals("Isyak", TestData.text(v, R.id.widget_r6c1));
		assertEquals("08:28", TestData.text(v, R.id.widget_r6c2));
		// Row 3 is Zohor, the P2 alarm, inactive until it is enabled below.
		assertEquals(R.drawable.ic_alarm_inactive, TestData.icon(v, R.id.widget_r3c3));

		new AlarmPrefManager(context).setStateEnable(MainActivity.ALARM_ID_P2, true);
		new UtilManager(context).updateWidget();
		// Idled so the update sent by updateWidget has been handled before the view is read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ic_alarm_active, TestData.icon(widgets.getViewFor(id), R.id.widget_r3c3));
	}

	@Test
	public void singlelineShowsTheNextPrayerSetsItsRefreshAndOnDisabledCancelsIt() {
		// Finds the first prayer not yet past by comparing zero-padded HH:mm strings, which sort
		// like times; at 14:00, for example, next stops at 3, Asar. After Isyak, next reaches 6
		// and the modulo wraps to Subuh, read from tomorrow's row.
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		int next = 0;
		while (next < 6 && CLOCK[next].compareTo(now) < 0)
			next++;
		int id = widgets.createWidget(MYPWidgetProviderSingleline.class, R.layout.widget_singleline);
		View v = widgets.getViewFor(id);
		assertEquals(NAMES[next % 6], TestData.text(v, R.id.widget_r1c1));
		assertEquals(TestData.TIMES[next % 6], TestData.text(v, R.id.widget_r1c2));

		long refresh = alarms.peekNextScheduledAlarm().getTriggerAtMs();
		assertTrue(refresh > System.currentTimeMillis());
		// The refresh is set one minute after the shown prayer: at 14:00 it fires at 16:32, and
		// 16:32 less 60000 ms gives the expected 16:31.
		assertEquals(CLOCK[next % 6], new SimpleDateFormat("HH:mm").format(new Date(refresh - 60000)));

		new MYPWidgetProviderSingleline().onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
