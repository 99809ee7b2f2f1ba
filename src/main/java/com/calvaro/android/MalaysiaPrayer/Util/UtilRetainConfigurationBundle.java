package com.calvaro.android.MalaysiaPrayer.Util;

import android.media.MediaPlayer;

import java.util.Calendar;

/**
 * What MainActivity keeps across a configuration change: the shown day and a playing adhan.
 */
public class UtilRetainConfigurationBundle {
	public Calendar mCal;
	public int mYear;
	public int mMonth;
	public int mDay;
	public MediaPlayer mPlayer;
}
