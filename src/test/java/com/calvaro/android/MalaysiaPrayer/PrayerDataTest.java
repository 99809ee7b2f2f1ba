/*
 * Checks PrayerManager's reading of the bundled prayer database and the two list screens built
 * from it. The database tests use fixed 2013 dates in Ramadhan and Syawal, where sample rows
 * exist. They show how stored twelve-hour times become 24-hour Calendar values depending on the
 * prayer. The screen tests open EidPTimeActivity and MAddressActivity and tap the first row. They
 * then follow the alert's positive button either to a map intent or, with no map app, to a toast.
 */
package com.calvaro.android.MalaysiaPrayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calvaro.android.MalaysiaPrayer.Ex.ExItemNotFound;
import com.calvaro.android.MalaysiaPrayer.PrayerInfo.PrayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PrayerDataTest {

	@Test
	public void ramadhanDayHasSahurTimeAndOtherDaysHaveNone() throws Exception {
		PrayerManager pm = new PrayerManager(TestData.context());
		// 7 August 2013 has a Sahur row; 8 August, the first of Syawal, has none.
		assertTrue(pm.isRDay(2013, Calendar.AUGUST, 7));
		assertEquals("05:43", pm.getTimeByDateString(MainActivity.ALARM_ID_S, 2013, Calendar.AUGUST, 7));
		assertFalse(pm.isRDay(2013, Calendar.AUGUST, 8));
		// isRDay still answers after closeDB. Asking the Sahur time for a day without a row throws
		// ExItemNotFound rather than returning an empty string.
		pm.closeDB();
		assertTrue(pm.isRDay(2013, Calendar.AUGUST, 7));
		try {
			pm.getTimeByDateString(MainActivity.ALARM_ID_S, 2013, Calendar.AUGUST, 8);
			fail();
		} catch (ExItemNotFound expected) {
		}
	}

	@Test
	public void hijriDateCountsDaysFromTheMonthsFirstDay() {
		PrayerManager pm = new PrayerManager(TestData.context());
		// Day numbers count from the month's first row: 10 July is 1 Ramadhan, so 7 August, 28
		// days later, is 29. 8 August starts Syawal, and 6 September, 29 days after it, is 30.
		// Dates before the first month or after the last give an empty string.
		assertEquals("", pm.getHijriDateFromDB(2013, Calendar.JULY, 9));
		assertEquals("1 Ramadhan 1434", pm.getHijriDateFromDB(2013, Calendar.JULY, 10));
		assertEquals("29 Ramadhan 1434", pm.getHijriDateFromDB(2013, Calendar.AUGUST, 7));
		assertEquals("1 Syawal 1434", pm.getHijriDateFromDB(2013, Calendar.AUGUST, 8));
		assertEquals("30 Syawal 1434", pm.getHijriDateFromDB(2013, Calendar.SEPTEMBER, 6));
		assertEquals("", pm.getHijriDateFromDB(2013, Calendar.SEPTEMBER, 7));
	}

	@Test
	public void storedTwelveHourTimesBecomeAfternoonTimes() throws Exception {
		// State 10 and zone 7 select the Kuching table. Whether the stored hour moves by twelve
		// depends on the prayer: Zohor 12:47 stays 12, Asar becomes 16 and Subuh stays 5.
		TestData.settled(10, 7); // Kuching: Zohor is stored as 12:47
		PrayerManager pm = new PrayerManager(TestData.context());
		Calendar zohor = pm.getTimeByDateCal(MainActivity.ALARM_ID_P2, 2013, Calendar.AUGUST, 5);
		assertEquals(12, zohor.get(Calendar.HOUR_OF_DAY));
		assertEquals(47, zohor.get(Calendar.MINUTE));
		assertEquals(16, pm.getTimeByDateCal(MainActivity.ALARM_ID_P3, 2013, Calendar.AUGUST, 5).get(Calendar.HOUR_OF_DAY));
		assertEquals(5, pm.getTimeByDateCal(MainActivity.ALARM_ID_P1, 2013, Calendar.AUGUST, 5).get(Calendar.HOUR_OF_DAY));

		TestData.settled(13, 0); // Kuala Lumpur: Zohor is stored as 01:21
		// After the stored location changes, updateTableName has to be called so the same manager
		// reads the Kuala Lumpur table. There Zohor 01:21 becomes 13 and Isyak becomes 20.
		pm.updateTableName();
		assertEquals(13, pm.getTimeByDateCal(MainActivity.ALARM_ID_P2, 2013, Calendar.AUGUST, 5).get(Calendar.HOUR_OF_DAY));
		assertEquals(20, pm.getTimeByDateCal(MainActivity.ALARM_ID_P5, 2013, Calendar.AUGUST, 5).get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void eidPlacesListByTimeAndYesOpensTheMap() {
		EidPTimeActivity a = Robolectric.buildActivity(EidPTimeActivity.class).setup().get();
		ListView list = a.getListView();
		// Six Eid prayer places sorted by prayer time, so row 0 is the earliest.
		assertEquals(6, list.getCount());
		shadowOf(list).performItemClick(0); // earliest prayer first
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.startsWith("Masjid Kapitan Keling\nJalan Masjid Kapitan Keling"));
		assertTrue(message, message.contains("Language: Tamil\nTime: 08:15 AM"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the click posted, so the map intent has been started before it is
		// read. The query is the place name and address with the country appended.
		shadowOf(Looper.getMainLooper()).idle();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertTrue(map.getDataString().startsWith("geo:0,0?q=Masjid Kapitan Keling, Jalan Masjid"));
		assertTrue(map.getDataString().endsWith(", Malaysia"));
	}

	@Test
	public void mosqueAddressesListByNameAndWithoutMapAppToastSaysSo() {
		MAddressActivity a = Robolectric.buildActivity(MAddressActivity.class).setup().get();
		ListView list = a.getListView();
		// Here the six rows are sorted by name rather than by time.
		assertEquals(6, list.getCount());
		shadowOf(list).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Masjid Jamek Sultan Abdul Samad\n"));

		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
		// activity resolves. That is how a missing map app is simulated, and it is why the warning
		// toast appears.
		shadowOf(a.getApplication()).checkActivities(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.warning_mapapp), ShadowToast.getTextOfLatestToast());
	}
}
