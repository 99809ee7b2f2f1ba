package com.calvaro.android.MalaysiaPrayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvaro.android.MalaysiaPrayer.DB.OpenHelper;
import com.calvaro.android.MalaysiaPrayer.Util.AppConstants;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

/**
 * Test set-up: stored settings as after the first run, and prayer rows for days the sample data
 * lacks, such as today.
 */
final class TestData {

	static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** First run already done, location stored. */
	static void settled(int state, int zone) {
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean(context().getString(R.string.key_clearuserdata) + "1.0", true)
				.putBoolean(context().getString(R.string.key_firsttime), false)
				.putInt(AppConstants.KEY_PREF_STATE_INDEX, state)
				.putInt(AppConstants.KEY_PREF_ZONE_INDEX, zone).commit();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The drawable resource an ImageView shows. */
	static int icon(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String date(Calendar cal) {
		return String.format(Locale.US, "%tF", cal);
	}

	/** The times todayAndTomorrow stores, as the tables keep them: p1, sr, p2, p3, p4, p5. */
	static final String[] TIMES = { "05:43", "06:59", "01:35", "04:31", "07:16", "08:28" };

	/** Rows for today and tomorrow in JOHOR_JHR01, with a Sahur row in table_r when sahur is set. */
	static void todayAndTomorrow(String sahur) throws Exception {
		new OpenHelper(context()).createDataBase();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context().getDatabasePath(OpenHelper.DB_NAME).getPath(),
				null, SQLiteDatabase.OPEN_READWRITE);
		Calendar cal = Calendar.getInstance();
		for (int day = 0; day < 2; day++) {
			ContentValues row = new ContentValues();
			row.put("daterow", date(cal));
			String[] columns = { "p1", "sr", "p2", "p3", "p4", "p5" };
			for (int i = 0; i < columns.length; i++)
				row.put(columns[i], TIMES[i]);
			db.insert("JOHOR_JHR01", null, row);
			if (sahur != null) {
				ContentValues r = new ContentValues();
				r.put("daterow", date(cal));
				r.put("s1", sahur);
				db.insert("table_r", null, r);
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		db.close();
	}
}
