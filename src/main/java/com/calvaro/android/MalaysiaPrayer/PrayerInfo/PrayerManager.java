package com.calvaro.android.MalaysiaPrayer.PrayerInfo;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Point;

import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmPrefManager;
import com.calvaro.android.MalaysiaPrayer.DB.DataHelper;
import com.calvaro.android.MalaysiaPrayer.Ex.ExItemNotFound;
import com.calvaro.android.MalaysiaPrayer.MainActivity;
import com.calvaro.android.MalaysiaPrayer.R;
import com.calvaro.android.MalaysiaPrayer.Util.UtilManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//provides helper function for contents of prayer database
public class PrayerManager {

	//list of pending intent to be used for prayer alarm
	static PendingIntent mPendingIntentP1;
	static PendingIntent mPendingIntentP2;
	static PendingIntent mPendingIntentP3;
	static PendingIntent mPendingIntentP4;
	static PendingIntent mPendingIntentP5;
	static PendingIntent mPendingIntentS;
	static PendingIntent mPendingIntentSR;
	
	private UtilManager mUM;
	private DataHelper mDH;	
	private AlarmPrefManager mAPM;
	private Context mContext;	 
    
    public PrayerManager(Context context) {
    	mContext = context;
       	mDH = new DataHelper(mContext);    	
    	mUM = new UtilManager (mContext);
       	// mUM and mAPM must exist before updateTableName runs, and so must mDH, because
       	// setDBTableName does nothing while mDH is null.
       	mAPM= new AlarmPrefManager (mContext);
       	
		//get table name from shared preference
		updateTableName();   	
    }
    
    /**
     * mDH is cleared after closing so that getTimeFromDB, getHijriDateFromDB and the isRDay
     * lookups build a new one on their next use.
     */
    public void closeDB () {
    	if (mDH != null) {
    		mDH.closeDB();
    		mDH=null;
    	}
    }
    
	/**
	 * Ids are 1 sahar, 2 subuh, 3 sunrise, then 4-7 zohor to isyak, the same numbering every
	 * prayeid below uses. Any other id returns an empty string.
	 */
	public String getPrayerName (int prayerid) {

		String result = new String();
		switch (prayerid) {

		case MainActivity.ALARM_ID_S: //sahar
			result = mContext.getString (R.string.heading_s);
			break;
			
		case MainActivity.ALARM_ID_P1: //subuh
			result = mContext.getString (R.string.heading_p1);
			break;

		case MainActivity.ALARM_ID_SR: //sunrise
			result = mContext.getString (R.string.heading_sr);
			break;
			
		case MainActivity.ALARM_ID_P2: //zohor
			result = mContext.getString (R.string.heading_p2);
			break;

		case MainActivity.ALARM_ID_P3: //asar
			result = mContext.getString (R.string.heading_p3);
			break;			

		case MainActivity.ALARM_ID_P4: //maghrib
			result = mContext.getString (R.string.heading_p4);
			break;							

		case MainActivity.ALARM_ID_P5: //Isyak
			result = mContext.getString (R.string.heading_p5);
			break;										
		}
		
		return result;
	}  
	
	/**
	 * month is 0-based, as from Calendar.MONTH. An unknown id returns an empty string instead of
	 * throwing.
	 */
	private String getTimeFromDB (int prayeid, int year, int month, int day) throws ExItemNotFound {
		String srtTime = new String ();
	
		///create new mDH if it was cleared previously
        if (mDH==null) {
           	mDH = new DataHelper(mContext);
           	// A new helper re-reads the table name from the location preference.
           	updateTableName();
        }	
		if (mDH.isDBOpen() == false) mDH.openDB();
        NDay nday = mDH.selectByDateND(mUM.getFormattedDate(year, month, day));
        RDay rday = mDH.selectByDateRD(mUM.getFormattedDate(year, month, day));

        switch (prayeid) { 	
    	case MainActivity.ALARM_ID_S: //sahar
            // Sahar comes from the RDay lookup. When that returns null, this throws
            // ExItemNotFound.
            if (rday!=null) {
            	srtTime = rday.getS();
            } else throw (new ExItemNotFound("Prayer id in now found for the selected day"));
    		break;
		case MainActivity.ALARM_ID_P1: //subuh
			if (nday!=null) {
				srtTime = nday.getP1();
			} else throw (new ExItemNotFound("Prayer id in now found for the selected day"));
			break;
		case MainActivity.ALARM_ID_SR: //sunrise
			if (nday!=null) {
				srtTime = nday.getSR();
			} else throw (new ExItemNotFound("Prayer id in now found for the selected day"));
			break;
		case MainActivity.ALARM_ID_P2: //zohor
			if (nday!=null) {
				srtTime = nday.getP2();
			} else throw (new ExItemNotFound("Prayer id in now found for the selected day"));
			break;
		case MainActivity.ALARM_ID_P3: //asar
			if (nday!=null) {
				srtTime = nday.getP3();
			} else throw (new ExItemNotFound("Prayer id in now found for the selected day"));
			break;
		case MainActivity.ALARM_ID_P4: //maghrib
			if (nday!=null) {
				srtTime = nday.getP4();
			} else throw (new ExItemNotFound("Prayer id in now found for the selected day"));
			break;
		case MainActivity.ALARM_ID_P5: //isyak
			if (nday!=null) {
				srtTime = nday.getP5();
			} else throw (new ExItemNotFound("Prayer id in now found for the selected day"));
			break;
		}
		
		return srtTime;
	}
	
	/**
	 * Scans Hijri rows with _id 1 to 99 and returns "<day> <hijri>" for the last row whose date is
	 * on or up to 29 days before the given day. The result is an empty string if no row qualifies.
	 */
	public String getHijriDateFromDB (int year, int month, int day) {
		String strHijri = new String ();
		Calendar cal = Calendar.getInstance();
		Calendar calHijri = Calendar.getInstance();
		
		///create new mDH if it was cleared previously
        if (mDH==null) {
           	mDH = new DataHelper(mContext);
           	updateTableName();
        }	
		if (mDH.isDBOpen() == false) mDH.openDB();		

		// cal keeps the current time of day while the parsed row date is at midnight, so the
		// division below truncates to whole days.
		cal.set(year, month, day);
		for (int i=1;i<100;i++) {
			HijriDate hijri = mDH.selectByIDHijri(i);

			if ( (hijri!=null) && (hijri.getID()!=0)) {
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				try {					
				    Date dt = sdf.parse(hijri.getDate());	      
				    calHijri.setTime(dt);				     
				} catch (ParseException e) {
				    e.printStackTrace();
				}

				//check if the date is within 30 days
				//subtract the calHijri time in millisecond from Cal
				//divide by milliseconds per day
				if (cal.compareTo(calHijri) >=0) {
					// Example: a target four days after the row date gives days 4 and the text "5
					// <hijri>", because the row date itself counts as day 1.
					long days  = (cal.getTimeInMillis() - calHijri.getTimeInMillis()) / 86400000L;
					if (days<=29) {
						strHijri = "" + (days+1) + " " + hijri.getHijriDate();
					}					
					
				}
			}
		}
		
		return strHijri;
	}

	
	//get time based on prayer index, year, month and day
	//be sure that the database has been opened.
	public String getTimeByDateString(int prayeid, int year, int month, int day) throws ExItemNotFound {
	
		return getTimeFromDB (prayeid, year, month, day);
		
	}
	//get time based on prayer index, year, month and day
	//be sure that the database has been opened.
	public Point getTimeByDate(int prayeid, int year, int month, int day) throws ExItemNotFound {
	
		String time = getTimeByDateString(prayeid, year, month, day);
		
		//process the time
		Integer hour = 0, minute = 0;
		// Stored times are read as "HH:MM", with the hour from chars 0-1 and the minute from 3-4.
		// Shorter strings leave the point at (0,0).
		if (time.length()>=5) { 
			switch (prayeid) {	
			case MainActivity.ALARM_ID_S: //sahar
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				break;
			case MainActivity.ALARM_ID_P1: //subuh
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				break;		
			case MainActivity.ALARM_ID_SR: //sunrise
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				break;
			// Zohor follows getTimeByDateCal: hours below 11 get 12 added, and hour 11 only when
			// minutes < 30, so "01:45" becomes 13:45 while "11:45" and "12:40" stay as stored.
			case MainActivity.ALARM_ID_P2: //zohor //to cater handling of 12 hours format
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				if (hour<11 || (hour==11 && minute<30)) {
					hour += 12;
				}
				break;
			// For asar, maghrib and isyak, any hour below 12 gets 12 added, e.g. "07:25" becomes
			// 19:25.
			case MainActivity.ALARM_ID_P3: //asar //to cater handling of 12 hours format
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				if (hour<12) {
					hour += 12;
				}
				break;
			case MainActivity.ALARM_ID_P4: //maghrib //to cater handling of 12 hours format
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				if (hour<12) {
					hour += 12;
				}
				break;
			case MainActivity.ALARM_ID_P5: //Isyak //to cater handling of 12 hours format
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				if (hour<12) {
					hour += 12;
				}
				break;			
			}
		}
		// x is the hour and y is the minute.
		return new Point (hour,minute);
	}

	
	//get time based on prayer index, year, month and day
	//be sure that the database has been opened.
	public Calendar getTimeByDateCal(int prayeid, int year, int month, int day) throws ExItemNotFound {
	
		// Starts from now, so the seconds and milliseconds of the result come from the current
		// time.
		Calendar caltmp = Calendar.getInstance();
		String time = getTimeByDateString(prayeid, year, month, day);
		
		//process the time
		Integer hour = 0, minute = 0;
		if (time.length()>=5) { 
			switch (prayeid) {	
			case MainActivity.ALARM_ID_S: //sahar
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				break;
			case MainActivity.ALARM_ID_P1: //subuh
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				break;		
			case MainActivity.ALARM_ID_SR: //sunrise
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				break;
			// For zohor here, hours below 11 always get 12 added, and hour 11 only when minutes <
			// 30. For example, "01:45" becomes 13:45 and "11:45" stays 11:45.
			case MainActivity.ALARM_ID_P2: //zohor //use 24 hour format, except 12
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				if (hour<12) {
					if  (hour==11) {
						//for hour-11, check if minute is < 30 then +12
						if (minute<30) {
							hour += 12;
						}
					} else hour += 12;
				}
				break;
			case MainActivity.ALARM_ID_P3: //asar
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				if (hour<12) {
					hour += 12;
				}
				break;
			case MainActivity.ALARM_ID_P4: //maghrib
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				if (hour<12) {
					hour += 12;
				}
				break;
			case MainActivity.ALARM_ID_P5: //Isyak
				hour = Integer.parseInt(time.substring(0, 2));
				minute = Integer.parseInt(time.substring(3, 5));
				if (hour<12) {
					hour += 12;
				}
				break;			
			}
		}
		
		// month is 0-based, as in Calendar.MONTH.
		caltmp.set(Calendar.YEAR, year);
		caltmp.set(Calendar.MONTH, month);
		caltmp.set(Calendar.DAY_OF_MONTH, day);
		caltmp.set(Calendar.HOUR_OF_DAY, hour);
		caltmp.set(Calendar.MINUTE, minute);
		
		return caltmp;
	}
	
	//to get time for today
	public Point getTimeToday(int prayeid) throws ExItemNotFound {
		
        Calendar cal = Calendar.getInstance();

        return getTimeByDate(prayeid, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}

	//to get time for today
	public Calendar getTimeTodayCal(int prayeid) throws ExItemNotFound {
		
        Calendar cal = Calendar.getInstance();
        
        return getTimeByDateCal(prayeid, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}	
	
	
	public String getTimeTodayString(int prayeid) throws ExItemNotFound {
		
        Calendar cal = Calendar.getInstance();

        return getTimeByDateString(prayeid, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
	}		
	
	//return an updated calendar
	public Calendar getTimeByOffsetFromToday(int prayeid, int offset_day, int offset_minute) throws ExItemNotFound {
		
        // The day offset is applied first so the lookup uses that day's time. The minute offset is
        // added after and may roll into another day, e.g. 23:50 plus 20 minutes gives 00:10 the
        // next day.
        Calendar cal = Calendar.getInstance();

        //add the offset day to today
        if (offset_day!=0) cal.add(Calendar.DAY_OF_MONTH, offset_day);
        
        //get the prayer time for the offset day, based on today
        Point timepoint = getTimeByDate(prayeid, 
        		cal.get(Calendar.YEAR), 
        		cal.get(Calendar.MONTH), 
        		cal.get(Calendar.DAY_OF_MONTH));
        
        //set the time offset_day
        cal.set(Calendar.HOUR_OF_DAY, timepoint.x);
        cal.set(Calendar.MINUTE, timepoint.y);        

        //add the offset minute to the new day
        if (offset_minute!=0) cal.add(Calendar.MINUTE, offset_minute);
		return cal;
	}
	
	//return the next prayers
	public int getNextPrayer() throws ExItemNotFound {
		Calendar calnow;
		
		// Starts at subuh (2), skipping sahar, and counts sunrise as an entry. Returns the first
		// id whose time today is still ahead, or 8 once all have passed. Each step queries the
		// database and may throw.
		int index = MainActivity.ALARM_ID_P1;
    	calnow = Calendar.getInstance();    	 
    	while ((index<=MainActivity.ALARM_ID_MAX) && (calnow.before(getTimeTodayCal(index))==false))
    	{
    		//check next prayer
    		index++;
    	}					
		return index;
	}	
	
	//check whether the given day has an RDay entry
	public boolean isRDay(int year, int month, int day) {
		// True only when selectByDateRD returns an object.
		boolean btmp = false;
		///create new mDH if it was cleared previously
        if (mDH==null) {
           	mDH = new DataHelper(mContext);
           	updateTableName();
        }	
		if (mDH.isDBOpen() == false) mDH.openDB();
        RDay rday = mDH.selectByDateRD(mUM.getFormattedDate(year, month, day));
        
        if (rday!=null) btmp = true;
        
		return btmp;
	}

	//check whether today has an RDay entry
	public boolean isRDayToday() {
		
		boolean btmp = false;
		///create new mDH if it was cleared previously
        if (mDH==null) {
           	mDH = new DataHelper(mContext);
           	updateTableName();
        }	
		if (mDH.isDBOpen() == false) mDH.openDB();
        Calendar cal = Calendar.getInstance();
		
        RDay rday = mDH.selectByDateRD(mUM.getFormattedDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));

        if (rday!=null) btmp = true;
        
		return btmp;
	}
	/**
	 * The table name is static in DataHelper, so this changes it for every instance. Nothing is
	 * set while mDH is null.
	 */
	public void setDBTableName (String table_name) {
		if (mDH!=null) {
			mDH.setDBTableName(table_name);
		}
	}
	
	/**
	 * Needs mUM and mAPM to be set already.
	 */
	public void updateTableName () {
		String mDBTableName = mUM.getDBTableNameByLocationSelection(mAPM.getLocationStateIndex(),
				mAPM.getLocationZoneIndex());
		setDBTableName(mDBTableName);			
	}
}
