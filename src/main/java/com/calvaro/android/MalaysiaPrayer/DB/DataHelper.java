/*
 * Reads prayer-time, Ramadhan, Hijri and table_hr rows from a SQLite database. OpenHelper creates
 * that database and then opens it, in that order, when the object is built. Each single-row lookup
 * runs an equality query on daterow or _id, copies the first matching row into a holder object or
 * a string, and closes its cursor. The list methods instead hand their cursor to a
 * SimpleCursorAdapter. The prayer-time table name is a static field shared by every instance, so
 * setDBTableName changes which table all later selectByDateND calls read.
 */
package com.calvaro.android.MalaysiaPrayer.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import com.calvaro.android.MalaysiaPrayer.PrayerInfo.HijriDate;
import com.calvaro.android.MalaysiaPrayer.PrayerInfo.NDay;
import com.calvaro.android.MalaysiaPrayer.PrayerInfo.RDay;
import com.calvaro.android.MalaysiaPrayer.R;

import java.io.IOException;

//class for sqllite database helper
public class DataHelper {
	public static final String TABLE_NAME_HIJRI = "table_hijri";
	public static final String TABLE_NAME_RAMADHAN = "table_r";
	public static final String TABLE_NAME_EID = "table_hr";
	/**
	 * Not final, because setDBTableName overwrites it for every instance. selectByDateND reads it
	 * on each call, so a new name takes effect on the next lookup without reopening the database.
	 */
	public static String TABLE_NAME_PRAYERTIME = "JOHOR_JHR01";

    /**
     * final string value for column header labels
     */
    private static final String COLUMN_ID = "_id";
    /**
     * Matched with = against the caller's date string, so that string must be formatted exactly as
     * the rows store it. Any difference gives no match rather than an error.
     */
    private static final String COLUMN_DATEROW = "daterow";
    private static final String COLUMN_PRAYERTIME1 = "p1";
    private static final String COLUMN_SUNRISE = "sr";
    private static final String COLUMN_PRAYERTIME2 = "p2";
    private static final String COLUMN_PRAYERTIME3 = "p3";
    private static final String COLUMN_PRAYERTIME4 = "p4";
    private static final String COLUMN_PRAYERTIME5 = "p5";
    private static final String COLUMN_SAHAR = "s1";
    private static final String COLUMN_HIJRI = "hijri";

    private Context context;
    /**
     * Set by openDB, which the constructor calls, and used by every query in this class.
     */
    private SQLiteDatabase db;
    /**
     * Replaced by a new helper on each openDB call; closeDB closes the database through this
     * helper rather than through db.
     */
    OpenHelper mOpenHelper;

    
    /**
     * DataHelper constructor
     *
     * @param context
     */
    public DataHelper(Context context) {
        this.context = context;
        openDB();
    }

	/**
	 * False when db was never assigned; otherwise whatever db.isOpen reports, so callers can test
	 * it and call openDB again when needed.
	 */
	public boolean isDBOpen() {
		boolean tmpB = false;		
		if (db != null) 
			tmpB = db.isOpen();			
		
		return tmpB;
	}
    
    public void openDB() {
        // open the database
        this.mOpenHelper = new OpenHelper(context);
        // The create step has to run before openDataBase. An IOException from it is turned into an
        // Error, which a catch of Exception does not stop.
        try {
            mOpenHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            this.db = mOpenHelper.openDataBase();
        } catch (SQLException sqle) {
            // An SQLException from opening is passed on unchanged, and db keeps its previous value
            // because the assignment never happens.
            throw sqle;
        }

    }

    /**
     * Leaves db and mOpenHelper assigned; isDBOpen is how callers learn whether openDB must run
     * again.
     */
    public void closeDB() {
        this.mOpenHelper.close();
    }

	public static void setDBTableName(String table_name) {
		DataHelper.TABLE_NAME_PRAYERTIME = table_name;
	}

    /**
     * Returns an NDay in every case. With no row for the date it still has ID 0 and null strings,
     * so a missing day shows in the ID, not as null. When several rows share the date, only the
     * first row the cursor returns is copied.
     */
    public NDay selectByDateND(String date) {

        //select * from <TABLE_NAME_PRAYERTIME> where daterow = <date>
    	NDay nday = new NDay();
    	
        String[] condition = {date};
        Cursor cursor = this.db.query(TABLE_NAME_PRAYERTIME, null,
                COLUMN_DATEROW + "=?", condition, null, null, null);
        
        // Indexes are looked up by name, so the column order in the table does not matter.
        int columnID = cursor.getColumnIndex(COLUMN_ID);
        int columnDate = cursor.getColumnIndex(COLUMN_DATEROW);
        int columnP1 = cursor.getColumnIndex(COLUMN_PRAYERTIME1);
        int columnP2 = cursor.getColumnIndex(COLUMN_PRAYERTIME2);
        int columnP3 = cursor.getColumnIndex(COLUMN_PRAYERTIME3);
        int columnP4 = cursor.getColumnIndex(COLUMN_PRAYERTIME4);
        int columnP5 = cursor.getColumnIndex(COLUMN_PRAYERTIME5);
        int columnSR = cursor.getColumnIndex(COLUMN_SUNRISE);

 		// moveToFirst is false on an empty result, which leaves the defaults from the NDay
 		// constructor.
 		if (cursor != null && cursor.moveToFirst()) {
            nday.setID(cursor.getInt(columnID));
 			nday.setDate(cursor.getString(columnDate));
        	nday.setP1(cursor.getString(columnP1));
        	nday.setP2(cursor.getString(columnP2));
        	nday.setP3(cursor.getString(columnP3));
        	nday.setP4(cursor.getString(columnP4));
        	nday.setP5(cursor.getString(columnP5));
        	nday.setSR(cursor.getString(columnSR));
        }

        // The cursor can be closed here because the holder keeps copies of the values, not the
        // cursor.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
                
        return nday;
    	
    }

    /**
     * Unlike selectByDateND, this returns null when table_r has no row for the date, which is how
     * a day is told to be no Ramadhan day.
     */
    public RDay selectByDateRD(String date) {

        //select * from <TABLE_NAME_RAMADHAN> where daterow = <date>
        RDay rday = null;

        String[] condition = {date};
        Cursor cursor = this.db.query(TABLE_NAME_RAMADHAN, null,
                COLUMN_DATEROW + "=?", condition, null, null, null);

        // Only the first matching row is used, and its s1 value goes into the RDay.
        if (cursor != null && cursor.moveToFirst()) {
            rday = new RDay();
            rday.setID(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            rday.setDate(cursor.getString(cursor.getColumnIndex(COLUMN_DATEROW)));
            rday.setS(cursor.getString(cursor.getColumnIndex(COLUMN_SAHAR)));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return rday;
    }
    
    /**
     * Same shape as selectByDateND but against table_hijri; no match returns a HijriDate whose ID
     * stays 0.
     */
    public HijriDate selectByDateHijri(String date) {

        //select * from <TABLE_NAME_HIJRI> where daterow = <date>
        HijriDate hijri = new HijriDate();
    	
        String[] condition = {date};
        Cursor cursor = this.db.query(TABLE_NAME_HIJRI, null,
                COLUMN_DATEROW + "=?", condition, null, null, null);
        
        int columnID = cursor.getColumnIndex(COLUMN_ID);
        int columnDate = cursor.getColumnIndex(COLUMN_DATEROW);
        int columnHijri = cursor.getColumnIndex(COLUMN_HIJRI);

 		if (cursor != null && cursor.moveToFirst()) {
 			hijri.setID(cursor.getInt(columnID));
 			hijri.setDate(cursor.getString(columnDate));
 			hijri.setHijriDate(cursor.getString(columnHijri));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
                
        return hijri;
    	
    }           
       
    /**
     * Looks up by _id, passing the number as a string bind value (7 becomes "7").
     * getHijriDateFromDB calls this for ids 1 to 99 and treats a result with ID 0 as no row.
     */
    public HijriDate selectByIDHijri(int id) {

        //select * from <TABLE_NAME_HIJRI> where _id = <id>
        HijriDate hijri = new HijriDate();
    	
        String[] condition = {Integer.toString(id)};
        Cursor cursor = this.db.query(TABLE_NAME_HIJRI, null,
                COLUMN_ID + "=?", condition, null, null, null);
        
        int columnID = cursor.getColumnIndex(COLUMN_ID);
        int columnDate = cursor.getColumnIndex(COLUMN_DATEROW);
        int columnHijri = cursor.getColumnIndex(COLUMN_HIJRI);

 		if (cursor != null && cursor.moveToFirst()) {
 			hijri.setID(cursor.getInt(columnID));
 			hijri.setDate(cursor.getString(columnDate));
 			hijri.setHijriDate(cursor.getString(columnHijri));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
                
        return hijri;
    	
    }
       
    //get the list
    public ListAdapter getEPTList(Cursor cursor) {

    	// Reads every table_hr row, ordered by the time column ascending. The new cursor stays
    	// open because the adapter reads rows from it while it is in use. SimpleCursorAdapter
    	// needs an _id column, which this all-column query includes.
    	Cursor cursor1 = this.db.query(TABLE_NAME_EID, null, null,
               null, null, null, "time asc");
        
        // The four column names map in order onto the four view ids, so mname fills text_name and
        // language fills text_language.
        ListAdapter adapter = new SimpleCursorAdapter(
                this.context,
                R.layout.list_2col,
                cursor1,
                new String[]{"mname", "address", "time", "language"},
    			new int[]{R.id.text_name, R.id.text_address, R.id.text_time, R.id.text_language});
        return adapter;
        
    }    
    
    //get the list
    public ListAdapter getMAddressList(Cursor cursor) {

    	// Same table as getEPTList, but sorted by mname and showing only name and address in the
    	// list_2col_2 layout.
    	Cursor cursor1 = this.db.query(TABLE_NAME_EID, null, null,
               null, null, null, "mname asc");
        
        ListAdapter adapter = new SimpleCursorAdapter(
                this.context,
                R.layout.list_2col_2,
                cursor1,
                new String[]{"mname", "address"},
    			new int[]{R.id.text_name, R.id.text_address});
        return adapter;
        
    }    

    //select from db based on "_id" field
    public String  getMNameAndAddressByRow (long mrow) {

    	// Stays null when no row has the given _id.
    	String mtmp = null;
    	
        //select mname ||", " address from <TABLE_NAME_EID> where _id=mrow        
        String[] condition = {Long.toString(mrow)};
        Cursor cursor = this.db.query(TABLE_NAME_EID, null,
                COLUMN_ID + "=?", condition, null, null, null);

        int columnMName = cursor.getColumnIndex("mname");
        int columnAddress = cursor.getColumnIndex("address");
        if (cursor != null && cursor.moveToFirst()) {
        	// Joins the two columns with a comma and a space, so name "A" and address "B" give "A,
        	// B". A null column appears as the text null.
        	mtmp = cursor.getString (columnMName) + ", " + cursor.getString (columnAddress);
        	
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
               
        return mtmp;
    	
    }

    //select from db based on "_id" field
    public String  getMNameByRow (long mrow) {

    	// Null when no row has this _id; otherwise the first row's mname.
    	String mmname = null;
    	
        //select mname from <TABLE_NAME_EID> where _id=mrow        
        String[] condition = {Long.toString(mrow)};
        Cursor cursor = this.db.query(TABLE_NAME_EID, null,
                COLUMN_ID + "=?", condition, null, null, null);

        int columnMName = cursor.getColumnIndex("mname");
        if (cursor != null && cursor.moveToFirst()) {
        	mmname = cursor.getString (columnMName);        	
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
               
        return mmname;
    	
    }

    public String  getMAddressByRow (long mrow) {

    	// Null when no row has this _id; otherwise the first row's address.
    	String mmAddress = null;
    	
        //select address from <TABLE_NAME_EID> where _id=mrow        
        String[] condition = {Long.toString(mrow)};
        Cursor cursor = this.db.query(TABLE_NAME_EID, null,
                COLUMN_ID + "=?", condition, null, null, null);

        int columnAddress = cursor.getColumnIndex("address");
        if (cursor != null && cursor.moveToFirst()) {
        	mmAddress = cursor.getString (columnAddress);        	
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
               
        return mmAddress;
    	
    }

    public String  getMLanguageByRow (long mrow) {

    	// Null when no row has this _id; otherwise the first row's language.
    	String mmLanguage = null;
    	
        //select language from <TABLE_NAME_EID> where _id=mrow        
        String[] condition = {Long.toString(mrow)};
        Cursor cursor = this.db.query(TABLE_NAME_EID, null,
                COLUMN_ID + "=?", condition, null, null, null);

        int columnLanguage = cursor.getColumnIndex("language");
        if (cursor != null && cursor.moveToFirst()) {
        	mmLanguage = cursor.getString (columnLanguage);        	
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
               
        return mmLanguage;
    	
    }

    public String  getMTimeByRow (long mrow) {

    	// Null when no row has this _id; otherwise the first row's time text as stored.
    	String mmTime = null;
    	
        //select time from <TABLE_NAME_EID> where _id=mrow        
        String[] condition = {Long.toString(mrow)};
        Cursor cursor = this.db.query(TABLE_NAME_EID, null,
                COLUMN_ID + "=?", condition, null, null, null);

        int columnMT = cursor.getColumnIndex("time");
        if (cursor != null && cursor.moveToFirst()) {
        	mmTime = cursor.getString (columnMT);        	
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
               
        return mmTime;
    	
    }
}
