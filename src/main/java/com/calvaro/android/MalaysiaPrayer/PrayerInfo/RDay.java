package com.calvaro.android.MalaysiaPrayer.PrayerInfo;

/**
 * One row of table_r: a Ramadhan day and its Sahur time from column s1. ID 0 means no row matched.
 */
public class RDay {
	private int mID;
    private String mDate;
    private String mS;

	public RDay () {
		mID = 0;
	}

	public void setID(int id) {
		mID = id;
	}

	public int getID() {
		return mID;
	}

	public void setDate(String mydate) {
		mDate = mydate;
	}

	public String getDate() {
		return mDate;
	}

	public void setS(String date) {
		mS = date;
	}

	public String getS() {
		return mS;
	}
}
