/*
 * Formats dates, maps state and zone indexes to names and table names through the parallel arrays
 * in AppConstants, shows one-button notices and asks the widgets to redraw. All of this goes
 * through the context given at construction, which has to be an activity context for the dialogs
 * to show.
 */
package com.calvaro.android.MalaysiaPrayer.Util;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calvaro.android.MalaysiaPrayer.R;
import com.calvaro.android.MalaysiaPrayer.Widget.MYPWidgetProviderMultiline;
import com.calvaro.android.MalaysiaPrayer.Widget.MYPWidgetProviderSingleline;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date formatting, location names and small UI helpers shared by the screens, receivers and
 * widgets. Months are 0-based, as in Calendar.MONTH.
 */
public class UtilManager {

	private Context mContext;

	public UtilManager(Context context) {
		mContext = context;
	}

	/**
	 * The daterow text the prayer tables are searched by, e.g. "2013-08-05".
	 */
	public String getFormattedDate(int year, int month, int day) {
		// The month is shifted by one for the text, so Calendar.AUGUST, 7, becomes 08.
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}

	public String getFullDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// set changes only the date fields; the time of day stays, but the pattern does not print
		// it. (2013, Calendar.AUGUST, 5) gives Monday, 5 August 2013 in an English locale.
		cal.set(year, month, day);
		return new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.getDefault()).format(cal.getTime());
	}

	/**
	 * Below 0 for a past day, 0 for today and above 0 for a future day.
	 */
	public int isToday(int year, int month, int day) {
		Calendar today = Calendar.getInstance();
		// Compares year, then month, then day, each only when the earlier fields are equal, so the
		// time of day plays no part.
		int result = Integer.compare(year, today.get(Calendar.YEAR));
		if (result == 0)
			result = Integer.compare(month, today.get(Calendar.MONTH));
		if (result == 0)
			result = Integer.compare(day, today.get(Calendar.DAY_OF_MONTH));
		return result;
	}

	public String getCal2TimeStr(Calendar cal) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(cal.getTime());
	}

	public String getStateNameByLocationSelection(int state_index) {
		return AppConstants.state_name_visible[state_index];
	}

	public String getZoneNameByLocationSelection(int state_index, int zone_index) {
		return AppConstants.zone_names_visible[state_index][zone_index];
	}

	public String getDBTableNameByLocationSelection(int state_index, int zone_index) {
		// For example, indexes 10 and 7 give SARAWAK_SWK08; an index outside the arrays throws
		// ArrayIndexOutOfBoundsException.
		return AppConstants.state_name_db[state_index] + "_" + AppConstants.zone_codes[state_index][zone_index];
	}

	public void showDiaglogClearUserData() {
		showInfo(R.string.info_clear_user_data);
	}

	public void showDiaglogRestoreScheduleAll() {
		showInfo(R.string.info_restore_schedule_all);
	}

	private void showInfo(int message) {
		new AlertDialog.Builder(mContext).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * Asks both widget providers to redraw every widget they have placed.
	 */
	public void updateWidget() {
		AppWidgetManager manager = AppWidgetManager.getInstance(mContext);
		for (Class<?> provider : new Class<?>[] { MYPWidgetProviderMultiline.class, MYPWidgetProviderSingleline.class }) {
			ComponentName component = new ComponentName(mContext, provider);
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.setComponent(component);
			// getAppWidgetIds lists the provider's placed widgets, an empty array when there are
			// none, and the explicit component sends each broadcast to that provider alone.
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(component));
			mContext.sendBroadcast(intent);
		}
	}
}
