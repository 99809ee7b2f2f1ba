/*
 * Holds one prayer-time row as copied by DataHelper.selectByDateND: the _id, the daterow string,
 * the p1 to p5 time strings and the sunrise string. The setters only store what they get, so each
 * time keeps its stored text, which PrayerManager later splits into hour and minute.
 */
package com.calvaro.android.MalaysiaPrayer.PrayerInfo;

public class NDay {
	private int mID;
    private String mDate;
    private String mP1;
    private String mP2;
    private String mP3;
    private String mP4;
    private String mP5;
    private String mSR;

	/**
	 * ID 0 marks an NDay that no row was copied into.
	 */
	public NDay () {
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

	public void setP1(String date) {
		mP1 = date;
	}

	public String getP1() {
		return mP1;
	}

	public void setSR(String date) {
		mSR = date;
	}

	public String getSR() {
		return mSR;
	}

	public void setP2(String date) {
		mP2 = date;
	}

	public String getP2() {
		return mP2;
	}

	public void setP3(String date) {
		mP3 = date;
	}

	public String getP3() {
		return mP3;
	}

	public void setP4(String date) {
		mP4 = date;
	}

	public String getP4() {
		return mP4;
	}

	public void setP5(String date) {
		mP5 = date;
	}

	public String getP5() {
		return mP5;
	}
}
