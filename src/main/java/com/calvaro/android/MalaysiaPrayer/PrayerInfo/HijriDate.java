/*
 * Holds one table_hijri row as filled by DataHelper: its _id, its daterow string and its hijri
 * text, with ID 0 until setID is called.
 */
package com.calvaro.android.MalaysiaPrayer.PrayerInfo;

public class HijriDate {
	private int mID;
    private String mDate;
    private String mHijriDate;

	public HijriDate () {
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

	public void setHijriDate(String date) {
		mHijriDate = date;
	}

	public String getHijriDate() {
		return mHijriDate;
	}

}
