/*
 * Displays a table of six or seven times for one day and location, read row by row from
 * PrayerManager. From it the user can step between days, pick a date, change location, open an
 * alarm screen per row, play an audio clip in a dialog and share a screenshot. Every date change
 * goes through setDate and then updateViewState, which calls setContentView again and so must
 * re-fetch every view reference, icon, colour and listener afterwards. Alarm state is kept by
 * AlarmPrefManager and mirrored to AlarmScheduleManager and the widget; static helpers repeat that
 * work from a bare Context. The shown date, Calendar and MediaPlayer survive rotation through a
 * UtilRetainConfigurationBundle.
 */
package com.calvaro.android.MalaysiaPrayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmPrefManager;
import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmScheduleManager;
import com.calvaro.android.MalaysiaPrayer.Ex.ExItemNotFound;
import com.calvaro.android.MalaysiaPrayer.PrayerInfo.PrayerManager;
import com.calvaro.android.MalaysiaPrayer.Util.AppConstants;
import com.calvaro.android.MalaysiaPrayer.Util.OnSwipeTouchListener;
import com.calvaro.android.MalaysiaPrayer.Util.UtilManager;
import com.calvaro.android.MalaysiaPrayer.Util.UtilRetainConfigurationBundle;

import java.util.Calendar;

public class MainActivity extends SherlockActivity {
	/**
	 * Alarm ids run contiguously from 1 to 7 in this order, and every loop in this class walks
	 * them by incrementing, so new ids must extend the sequence and move ALARM_ID_MAX.
	 */
	public static final int ALARM_ID_S	= 1;
	public static final int ALARM_ID_P1	= 2;
	public static final int ALARM_ID_SR	= 3;
	public static final int ALARM_ID_P2	= 4;
	public static final int ALARM_ID_P3	= 5;
	public static final int ALARM_ID_P4	= 6;
	public static final int ALARM_ID_P5	= 7;

	/**
	 * Inclusive upper bound of those loops; the lower bound is ALARM_ID_P1, or ALARM_ID_S on days
	 * where isRDay is true.
	 */
	public static final int ALARM_ID_MAX = ALARM_ID_P5;
	
	public static final String	NOTIFICATION_URI_BASE = "android.resource://com.calvaro.android.MalaysiaPrayer/";
	public static final int DEFAULT_COLOR = 0xFF000000;

	public static final String TAG = "MalaysiaPrayer";

	public static final boolean CLEARUSERDATA = true;
	public static final String CLEARUSERDATA_LASTVERSION = "1.0";

	/**
	 * Points at the activity most recently created or resumed, reassigned in onCreate and
	 * onResume; toasts, the completion listener and the dialogs built in onCreateDialog use it.
	 */
	static Context mContext;
	/**
	 * Static so that the static updateAlarmEnableIcon can swap icons; loaded in createView before
	 * any icon update runs.
	 */
	private static Drawable mDrawableAlarmActive;
	private static Drawable mDrawableAlarmInactive;
	/**
	 * Written only by updateAlarmAllEnableFlag and resetAlarmAllEnableFlag.
	 */
	static boolean mAlarmAllEnabled = false;
	
	private PrayerManager mPM;
	private AlarmPrefManager mAPM;
	private AlarmScheduleManager mASM;
	private UtilManager mUM;
	
	/**
	 * Non-null only when a previous instance handed over state through
	 * onRetainNonConfigurationInstance.
	 */
	UtilRetainConfigurationBundle mConfigurationBundule;
	
	private TableLayout mTableLayoutLocation;
	
	Calendar mCal, mCaltmp, mCalToday;
	/**
	 * Zero-based month, as Calendar.MONTH, and static so the state outlives a single instance.
	 */
	static int mYear;
	static int mMonth;
	static int mDay;
	String mDBTableName;
	
	private LinearLayout mMainLayout;
	/**
	 * View references are static so the static icon and colour helpers can reach them; they are
	 * refreshed after each setContentView, and the S references only on days that load an _r
	 * layout.
	 */
	static ImageView mImageViewS, mImageViewP1, mImageViewSR, mImageViewP2;
	static ImageView mImageViewP3, mImageViewP4, mImageViewP5;
	TextView mTextViewtmp;
	static TextView mTextView_Sc1, mTextView_Sc2;
	static TextView mTextView_r1c1, mTextView_r2c1, mTextView_r3c1, mTextView_r4c1, mTextView_r5c1, mTextView_r6c1;
	static TextView mTextView_r1c2, mTextView_r2c2, mTextView_r3c2, mTextView_r4c2, mTextView_r5c2, mTextView_r6c2;
	
	TableRow mRowHeading, mRowS, mRowP1, mRowSR, mRowP2, mRowP3, mRowP4, mRowP5;
	ImageView mIV_HeadingLeft;
	ImageView mIV_HeadingRight;
	TextView mTV_Heading;
	
	TimePickerDialog mTimePickerDialog;
	DatePickerDialog mDatePickerDialog;
	AlertDialog.Builder mAlertBuilder;
	AlertDialog mAlertAdhan;
	Dialog mCustomDialog, mCustomDateDialog, mCustomDialogAdhan;
	MediaPlayer mPlayer;
	
	Button mButtonB, mButtonF, mButtonD, mButtonT;
	/**
	 * Cached result of isRDay for the day last drawn, used to decide whether the S row exists in
	 * the current layout.
	 */
	boolean mIsRdaytmp;
	
	private ShareActionProvider mShareActionProvider;
	
	int mLocationStateIndex, mLocationZoneIndex;
	
	/**
	 * Distinct keys for the managed dialogs created in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 0;
	private static final int TIME_DIALOG_ID = 1;
	private static final int CUSTOM_DIALOG_DATE_ID = 3;
	private static final int CUSTOM_DIALOG_ADHAN_ID = 4;
	
//===========================================================================
    // Declaring and initializing listeners here
    //===========================================================================
	final int ID_ROW = 111100;
	/**
	 * Evaluate to 111101, 111102 and 111103.
	 */
	final int ID_ROW_TD1 = ID_ROW+1;
	final int ID_ROW_TD2 = ID_ROW+2;
	final int ID_ROW_TD3 = ID_ROW+3;
	boolean isPlaying = false;
	/**
	 * The heading's left arrow steps one day back and the right arrow one day forward.
	 */
	private View.OnClickListener mListenerB = new View.OnClickListener() {
		public void onClick(View v) {
			goBack();
		}
	};

	private View.OnClickListener mListenerF = new View.OnClickListener() {
		public void onClick(View v) {
			goForward();
		}
	};

	private View.OnClickListener mListenerD2 = new View.OnClickListener() {

		public void onClick(View v) {
			// Managed dialogs are built only once, so a dialog that already exists must have its
			// picker reset to the current date before it is shown again.
			if(mCustomDateDialog != null)
				updateDateDialog();
			showDialog(CUSTOM_DIALOG_DATE_ID);
		}

	};

	private View.OnClickListener mListenerP1 = new View.OnClickListener() {

		public void onClick(View v) {
			// The time lookup serves as a check: if today has no entry, or data is missing, the
			// exception is swallowed and the tap does nothing instead of opening the alarm screen.
			try {
				mPM.getTimeTodayCal(ALARM_ID_P1);
				startAlarmActivity(ALARM_ID_P1);
			} catch (NullPointerException e) {
				
			} catch (ExItemNotFound e) {
				
			}
		}

	};
	private View.OnClickListener mListenerP2 = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				mPM.getTimeTodayCal(ALARM_ID_P2);
				startAlarmActivity(ALARM_ID_P2);
			} catch (NullPointerException e) {
				
			} catch (ExItemNotFound e) {
				
			}
		}
	};
	private View.OnClickListener mListenerP3 = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				mPM.getTimeTodayCal(ALARM_ID_P3);
				startAlarmActivity(ALARM_ID_P3);
			} catch (NullPointerException e) {
				
			} catch (ExItemNotFound e) {
				
			}
		}
	};
	private View.OnClickListener mListenerP4 = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				mPM.getTimeTodayCal(ALARM_ID_P4);
				startAlarmActivity(ALARM_ID_P4);
			} catch (NullPointerException e) {
				
			} catch (ExItemNotFound e) {
				
			}
		}
	};

	private View.OnClickListener mListenerP5 = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				mPM.getTimeTodayCal(ALARM_ID_P5);
				startAlarmActivity(ALARM_ID_P5);
			} catch (NullPointerException e) {
				
			} catch (ExItemNotFound e) {
				
			}
		}
	};

	private View.OnClickListener mListenerSR = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				mPM.getTimeTodayCal(ALARM_ID_SR);
				startAlarmActivity(ALARM_ID_SR);
			} catch (NullPointerException e) {
				
			} catch (ExItemNotFound e) {
				
			}
		}
	};

	private View.OnClickListener mListenerS = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				mPM.getTimeTodayCal(ALARM_ID_S);
				startAlarmActivity(ALARM_ID_S);
			} catch (NullPointerException e) {
				
			} catch (ExItemNotFound e) {
				
			}
		}
	};
	private View.OnClickListener mListenerLocationSelection = new View.OnClickListener() {
		public void onClick(View v) {
			startActivityLocationSelection();
		}
	};

	/**
	 * Swiping up or right goes to the previous day, swiping down or left to the next.
	 */
	private OnSwipeTouchListener mListenerSwipe = new OnSwipeTouchListener() {

		@Override
		public void onSwipeTop() {
			goBack();
		}

		@Override
		public void onSwipeBottom() {
			goForward();
		}

		@Override
		public void onSwipeRight() {
			goBack();
		}

		@Override
		public void onSwipeLeft() {
			goForward();
		}
	};
	
	private View.OnClickListener mListenerDateSet = new View.OnClickListener() {
		public void onClick(View v) {
			if(mCustomDateDialog != null)
			{
				// The picker returns a zero-based month, which setDate and Calendar expect; the
				// dialog is dismissed even when setDate rejects the year.
				DatePicker datePicker = (DatePicker) mCustomDateDialog.findViewById(R.id.datepicker1);
				setDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				mCustomDateDialog.dismiss();
			}
		}
	};
	private View.OnClickListener mListenerDateCancel= new View.OnClickListener() {
		public void onClick(View v) {
			if(mCustomDateDialog != null)
			{
				mCustomDateDialog.dismiss();
			}
		}
	};
	private View.OnClickListener mListenerDateToday= new View.OnClickListener() {
		public void onClick(View v) {
			if(mCustomDateDialog != null)
			{
				// Jumps to the current day and dismisses the dialog.
				showToday();
				mCustomDateDialog.dismiss();
			}
		}
	};
	// Listener: To receive calls when the user sets the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			
			setDate(year, monthOfYear, dayOfMonth);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
		new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Toast.makeText(MainActivity.mContext, "Returned values: "+hourOfDay+" and "+minute, Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Both the dialog button and cancelling the dialog, for example with Back, stop and release
	 * the player.
	 */
	private View.OnClickListener mListenerDialogAdhan = new View.OnClickListener() {
		public void onClick(View v) {
			finishDialogAdhan();
		}
	};
	private DialogInterface.OnCancelListener mListenerCancelDialogAdhan=
		new DialogInterface.OnCancelListener(){

			public void onCancel(DialogInterface dialog) {
				finishDialogAdhan();
			}
			
		};
    //---------------------------------------------------------------------------
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static context and the managers are created first because loadLocation and
		// createView both depend on them.
		super.onCreate(savedInstanceState);
		
		mContext = this;
		mPM = new PrayerManager(this);
		mAPM = new AlarmPrefManager(this);
		mASM = new AlarmScheduleManager(this);
        mUM = new UtilManager(this);
        
		// After a rotation the previous instance's bundle is returned here; taking over its
		// MediaPlayer lets audio keep playing and stay controllable from the new dialog.
		Object lastObject = getLastNonConfigurationInstance();
	    if (lastObject != null) {
	    	mConfigurationBundule = (UtilRetainConfigurationBundle) lastObject;
	    	mPlayer = mConfigurationBundule.mPlayer;
	    }
	    else {
	    	mConfigurationBundule = null;
	    }
		// The location indices must be loaded before createView, since updateViewState writes the
		// state and zone names from them.
		loadLocation();
		if(mAPM.getFlagFirstTime())
		{
			// The flag is cleared before launching the selection screen so it opens only on the
			// first run.
			mAPM.setFlagFirstTime(false);
			startActivityLocationSelection();
		}
		createView(true, mConfigurationBundule);
	}
	
	private void setLayout(int year, int month, int day)
	{
		// Picks one of four layouts: medium or default size, each in an _r variant with an extra S
		// row when isRDay is true for the date.
		boolean isLayoutMediaum = mAPM.getLayoutSize();
		boolean isRDay = mPM.isRDay(year, month, day);
		if(isLayoutMediaum)
		{
			if(isRDay)
				setContentView(R.layout.main_medium_r);
			else
				setContentView(R.layout.main_medium);
		}
		else{
			if(isRDay)
				setContentView(R.layout.main_r);
			else
				setContentView(R.layout.main);
		}
	}
	
	private void createView(boolean datacheck, UtilRetainConfigurationBundle configurationbundle)
	{
		// Loaded on every rebuild so the static drawables exist before updateViewState sets any
		// alarm icon.
		mDrawableAlarmActive = getResources().getDrawable(R.drawable.ic_alarm_active);
		mDrawableAlarmInactive = getResources().getDrawable(R.drawable.ic_alarm_inactive);
		mCalToday = Calendar.getInstance();
		
		// Without a bundle the view starts on today; with one it restores the retained date and
		// Calendar object.
		if(configurationbundle == null){
			mCal = Calendar.getInstance();
			mYear = mCal.get(Calendar.YEAR);
			mMonth = mCal.get(Calendar.MONTH);
			mDay = mCal.get(Calendar.DAY_OF_MONTH);
			updateViewState(mYear, mMonth, mDay);
		}
		else {
			mCal = configurationbundle.mCal;
			mYear = configurationbundle.mYear;
			mMonth = configurationbundle.mMonth;
			mDay = configurationbundle.mDay;
			
			updateViewState(mYear, mMonth, mDay);
			// Only the restored path sets the heading background here; mRowHeading is fetched
			// inside updateViewState, so this call must come after it.
			updateViewStateOnDateChange(mUM.isToday(mYear, mMonth, mDay));
		}
		
		if(datacheck)
		{
			// The check runs only from onCreate; when it reports that user data was cleared, all
			// schedules are removed and the user is told.
			if(mAPM.clearUserdataWithCheck())
			{
				mASM.removeScheduleAll();
				mUM.showDiaglogClearUserData();
				
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		
		// A resumed activity becomes the static context again, which matters when several
		// instances exist.
		mContext = this;
		// When the layout-changed preference is set, the view is rebuilt on today with location
		// and table name reloaded, the widget refreshed, and the flag cleared last so the rebuild
		// is not repeated.
		if(mAPM.isLayoutChanged())
		{
			loadLocation();
			mPM.updateTableName();
			createView(false, null);
			mUM.updateWidget();
			mAPM.setLayoutChanged(false);
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the database handles held by the two managers and drops them; the null checks
		// keep a repeated call harmless.
		if(mPM != null)
		{
			mPM.closeDB();
			mPM = null;
		}
		if(mASM != null)
		{
			mASM.closeDB();
			mASM = null;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the shown date, its Calendar and the live MediaPlayer to the next instance; the
		// player is not released here, so playback continues across the restart.
		UtilRetainConfigurationBundle configurationbundle = new UtilRetainConfigurationBundle();
		
		configurationbundle.mCal = mCal;
		configurationbundle.mYear = mYear;
		configurationbundle.mMonth = mMonth;
		configurationbundle.mDay = mDay;
		configurationbundle.mPlayer = mPlayer;
		
	    return configurationbundle; 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful location-selection result carrying data is handled; missing extras
		// fall back to the default state and zone indices.
		if (requestCode == AppConstants.VALUE_LOCATION_SELECTION_REQ_CODE) {
	         // Make sure the request was successful
	         if (resultCode == RESULT_OK) {
	        	 if(data != null)
	        	 {
		        	 mLocationStateIndex = data.getIntExtra(AppConstants.VALUE_UNOIQUE_CODE_STATE,
		        			 AppConstants.VALUE_DEFAULT_STATE_INDEX);
		        	 mLocationZoneIndex = data.getIntExtra(AppConstants.VALUE_UNOIQUE_CODE_ZONE,
		        			 AppConstants.VALUE_DEFAULT_ZONE_INDEX);
		        	 
		    		 // Order matters: the new location is saved, the table name updated from it,
		    		 // all alarms rescheduled against that table, and only then the view rebuilt
		    		 // on today and the widget refreshed.
		    		 saveLocation();
		        	 mPM.updateTableName();
		        	 mASM.updateScheduleAll();
		        	 createView(false, null);
		    		 mUM.updateWidget();
	        	 }
	         }
	    }
	}

	void alarmElable(int alarmnum, boolean flag_enable)
	{
		// The recurring, audio and offset settings are read so they are written back unchanged;
		// only the enabled flag can change here.
		boolean isAlarmEnabled = mAPM.getStateEnable(alarmnum);
		boolean isRecurring = mAPM.getStateRecurring(alarmnum);
		boolean isAdhanAudio = mAPM.getStateAdhan(alarmnum);
		int alarmOffset = mAPM.getStateOffset(alarmnum);
		
		// Acts only when the requested state differs, so enabling an alarm that is already on does
		// no saving, rescheduling or widget update.
		if(flag_enable != isAlarmEnabled)
		{
			isAlarmEnabled = flag_enable;
			mAPM.saveState(alarmnum, isAlarmEnabled, isRecurring, isAdhanAudio, alarmOffset);
			mASM.setSchedule(alarmnum, isAlarmEnabled, isRecurring, isAdhanAudio, alarmOffset);
			updateAlarmEnableIcon(alarmnum, isAlarmEnabled);
			mUM.updateWidget();
		}
	}
	
	void alarmEnableAll(boolean isrday, boolean flag_enable)
	{
		// With ids 1 to 7, a day where isrday is false covers ids 2 to 7 (six alarms) and a day
		// where it is true covers 1 to 7 (seven).
		int min_bound, max_bound;
		min_bound = ALARM_ID_P1;
		max_bound = ALARM_ID_MAX;
		if(isrday) min_bound = ALARM_ID_S;
		
		for(int i=min_bound; i<=max_bound; i++)
		{
			alarmElable(i, flag_enable);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Crate our menu from the resource XML (res/menu/main.xml)
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The two audio items differ only in which alarm id's audio preference is played,
		// ALARM_ID_P2 or ALARM_ID_P1.
		if (id == R.id.menu_main_adhan) {
			playAdhan(ALARM_ID_P2);
		}
		else if (id == R.id.menu_main_adhanfajr) {
			playAdhan(ALARM_ID_P1);
		}
		else if (id == R.id.menu_main_share) {
			// Create the share Intent
			try {
				// A NullPointerException raised while capturing or sharing the screen becomes a
				// toast instead of a crash.
				shareScreen();
			} catch (NullPointerException e) {
				Toast.makeText(mContext, R.string.info_screen_capture_failed, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.menu_main_settings) {
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
		}
		else if (id == R.id.menu_main_about) {
			Intent i = new Intent(this, About.class);
			startActivity(i);
		}
		else if (id == R.id.menu_main_qibla) {
			Intent i = new Intent(this, QiblaActivity.class);
			startActivity(i);
		}
		else if (id == R.id.menu_main_support) {
			Intent i = new Intent(this, Support.class);
			startActivity(i);
		}
		else if (id == R.id.menu_main_eidptime) {
			Intent i = new Intent(this, EidPTimeActivity.class);
			startActivity(i);
		}
		else if (id == R.id.menu_main_maddress) {
			Intent i = new Intent(this, MAddressActivity.class);
			startActivity(i);
		}
		// Every branch falls through to the superclass result rather than returning true.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * With legacy managed dialogs this runs only the first time an id is shown; later showDialog
	 * calls reuse the cached dialog, which is why callers refresh an existing dialog before
	 * showing it.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case DATE_DIALOG_ID:
	        mDatePickerDialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
	        dialog = mDatePickerDialog;
	        break;
	    case TIME_DIALOG_ID:
	    	Toast.makeText(MainActivity.mContext, "Clicked", Toast.LENGTH_SHORT).show();
	    	mTimePickerDialog = new TimePickerDialog(this, mTimeSetListener, 13, 50, false);
	        dialog = mTimePickerDialog;
	        break;
	    case CUSTOM_DIALOG_ADHAN_ID:
			mCustomDialogAdhan = new Dialog(MainActivity.mContext);

			mCustomDialogAdhan.setContentView(R.layout.dialog_alertadhan);

			// Wires the dismiss button and cancel listener so closing the dialog always stops the
			// audio.
			updateDialogAdhan();
	    	dialog = mCustomDialogAdhan;
	        break;
	    case CUSTOM_DIALOG_DATE_ID:
			mCustomDateDialog = new Dialog(MainActivity.mContext);

			mCustomDateDialog.setContentView(R.layout.dialog_date);
			mCustomDateDialog.setTitle(getString(R.string.dialog_date));

			// Initialises the picker to the shown date and attaches the Set, Cancel and Today
			// buttons.
			updateDateDialog();
	    	dialog = mCustomDateDialog;
	        break;
	    }
	    return dialog;
	}
//===========================================================================
// Developer's functions are here
//===========================================================================
	private void goBack() {
		// Only year, month and day are copied into a fresh Calendar, so mCal itself is untouched
		// until setDate accepts the result.
		mCaltmp = Calendar.getInstance();
		mCaltmp.set(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
		// Calendar handles rollover: day 1 of month index 2 goes back to the last day of month
		// index 1, and day 1 of month 0 goes back into the previous year.
		mCaltmp.add(Calendar.DAY_OF_MONTH, -1);

		setDate(mCaltmp.get(Calendar.YEAR), mCaltmp.get(Calendar.MONTH), mCaltmp.get(Calendar.DAY_OF_MONTH));
	}
	
	private void goForward() {
		mCaltmp = Calendar.getInstance();
		mCaltmp.set(mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH), mCal.get(Calendar.DAY_OF_MONTH));
		mCaltmp.add(Calendar.DAY_OF_MONTH, 1);

		setDate(mCaltmp.get(Calendar.YEAR), mCaltmp.get(Calendar.MONTH), mCaltmp.get(Calendar.DAY_OF_MONTH));
	}
	
	private void finishDialogAdhan()
	{
		// Without a dialog nothing is stopped or cleared, so the player is managed only while the
		// dialog exists.
		if(mCustomDialogAdhan != null)
		{
			mCustomDialogAdhan.dismiss();
			try {
				if(mPlayer != null)
				{
					// Stop is needed only while playing; release is always called, and an
					// IllegalStateException from a player in a bad state is swallowed so the
					// reference is still cleared.
					if(mPlayer.isPlaying()) mPlayer.stop();
					mPlayer.release();
				}
			} catch (IllegalStateException e) {
				
			}
			// Clearing the reference lets the next playAdhan create a new player, because
			// playAdhan does nothing while one is held.
			mPlayer = null;
		}
	}
	private void updateDateDialog()
	{
		DatePicker datePicker = (DatePicker) mCustomDateDialog.findViewById(R.id.datepicker1);
		// Month is zero-based here as well, matching mMonth.
		datePicker.updateDate(mYear, mMonth, mDay);

		Button buttonSet = (Button) mCustomDateDialog.findViewById(R.id.button_dateset);
		buttonSet.setOnClickListener(mListenerDateSet);

		Button buttonCancel = (Button) mCustomDateDialog.findViewById(R.id.button_datecancel);
		buttonCancel.setOnClickListener(mListenerDateCancel);

		Button buttonToday = (Button) mCustomDateDialog.findViewById(R.id.button_datetoday);
		buttonToday.setOnClickListener(mListenerDateToday);
	}
	
	private void updateDialogAdhan() {
		Button button =(Button)mCustomDialogAdhan.findViewById(R.id.button_dialog_alertadhan);
		button.setOnClickListener(mListenerDialogAdhan);
		
		mCustomDialogAdhan.setOnCancelListener(mListenerCancelDialogAdhan);
	}
	
	private void setDate(int year, int monthOfYear, int dayOfMonth)
	{
		// Only years inside these inclusive bounds are accepted; any other year leaves the shown
		// date unchanged and shows a warning toast.
		if(year>=2011 && year<=2016)
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// Moves the shared Calendar in place, keeping its time-of-day fields, and goBack and
			// goForward read from it.
			mCal.set(mYear, mMonth, mDay);
			
			updateViewState(mYear, mMonth, mDay);
			updateViewStateOnDateChange(mUM.isToday(mYear, mMonth, mDay));
		}
		else
		{
			Toast.makeText(MainActivity.mContext, getString(R.string.warning_year), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showToday() {
		// Refreshes the cached today Calendar so the date is taken at the moment of the tap.
		mCalToday = Calendar.getInstance();
		setDate(mCalToday.get(Calendar.YEAR), mCalToday.get(Calendar.MONTH),
				mCalToday.get(Calendar.DAY_OF_MONTH));
	}
	
	private void updateViewStateOnDateChange(int direction)
	{
		int paddingvalue=(int) getResources().getDimension(R.dimen.twodip);
		// Chooses the heading background by the sign of the value from mUM.isToday: negative,
		// positive or zero each has its own drawable.
		if(direction<0)
		{
			mRowHeading.setBackgroundResource(R.drawable.rowbg_single_grad_l2r); 
			// Padding is set again after each background change, since setting a background
			// resource can replace the view's padding with the drawable's.
			mRowHeading.setPadding(paddingvalue, paddingvalue, paddingvalue, paddingvalue);
		}
		else if(direction>0)
		{
			mRowHeading.setBackgroundResource(R.drawable.rowbg_single_grad_r2l); 
			mRowHeading.setPadding(paddingvalue, paddingvalue, paddingvalue, paddingvalue);
		}
		else
		{
			mRowHeading.setBackgroundResource(R.drawable.rowbg_single); 
			mRowHeading.setPadding(paddingvalue, paddingvalue, paddingvalue, paddingvalue);
		}
	}
	
	private void updateViewState(int year, int month, int day)
	{
		// The day type is decided first because it selects the layout and whether the S row and
		// its views exist.
		mIsRdaytmp = mPM.isRDay(year, month, day);
		
		// setContentView discards the old view tree, so every findViewById below and the pointer,
		// icon, colour and listener updates at the end must run after it.
		setLayout(mYear, mMonth, mDay);
		
		mTextViewtmp = (TextView) findViewById(R.id.textLocationState);
		mTextViewtmp.setText(mUM.getStateNameByLocationSelection(mLocationStateIndex));
		mTextViewtmp = (TextView) findViewById(R.id.textLocationZone);
		mTextViewtmp.setText(mUM.getZoneNameByLocationSelection(mLocationStateIndex,
				mLocationZoneIndex));
		
		// Heading text
		String dateStr = mUM.getFullDate(year, month, day);
		// The optional second line is appended only when the lookup returns a non-empty string.
		if(mAPM.getDisplayHijriDate())
		{
			String hijriDateStr = mPM.getHijriDateFromDB(year, month, day);
			if(hijriDateStr != null) if(hijriDateStr.length() > 0)
				dateStr = dateStr + "\n" + hijriDateStr;
		}
		mTextViewtmp = (TextView) findViewById(R.id.heading1);
		mTextViewtmp.setText(dateStr);
		String placeholder_str = "--";
		// Only the _r layouts have the S cell, so it is filled only when isRDay is true for the
		// date.
		if(mIsRdaytmp)
		{
			mTextViewtmp = (TextView) findViewById(R.id.table_rSc2);
			try {
				// A null time shows the "--" placeholder; a missing item leaves the cell as the
				// layout defines it and prints the trace.
				String temp_str = mPM.getTimeByDateString(ALARM_ID_S, year, month, day);
				if(temp_str == null) temp_str = placeholder_str;
				mTextViewtmp.setText(temp_str);
			} catch (ExItemNotFound e) {
				e.printStackTrace();
			} 
		}
		mTextViewtmp = (TextView) findViewById(R.id.table_r1c2);
		try {
			String temp_str = mPM.getTimeByDateString(ALARM_ID_P1, year, month, day);
			if(temp_str == null) temp_str = placeholder_str;
			mTextViewtmp.setText(temp_str);
		} catch (ExItemNotFound e) {
			e.printStackTrace();
		} 
		
		mTextViewtmp = (TextView) findViewById(R.id.table_r2c2);
		try {
			String temp_str = mPM.getTimeByDateString(ALARM_ID_SR, year, month, day);
			if(temp_str == null) temp_str = placeholder_str;
			mTextViewtmp.setText(temp_str);
		} catch (ExItemNotFound e) {
			e.printStackTrace();
		}
		
		mTextViewtmp = (TextView) findViewById(R.id.table_r3c2);
		try {
			String temp_str = mPM.getTimeByDateString(ALARM_ID_P2, year, month, day);
			if(temp_str == null) temp_str = placeholder_str;
			mTextViewtmp.setText(temp_str);
		} catch (ExItemNotFound e) {
			e.printStackTrace();
		}
		
		mTextViewtmp = (TextView) findViewById(R.id.table_r4c2);
		try {
			String temp_str = mPM.getTimeByDateString(ALARM_ID_P3, year, month, day);
			if(temp_str == null) temp_str = placeholder_str;
			mTextViewtmp.setText(temp_str);
		} catch (ExItemNotFound e) {
			e.printStackTrace();
		}
		
		mTextViewtmp = (TextView) findViewById(R.id.table_r5c2);
		try {
			String temp_str = mPM.getTimeByDateString(ALARM_ID_P4, year, month, day);
			if(temp_str == null) temp_str = placeholder_str;
			mTextViewtmp.setText(temp_str);
		} catch (ExItemNotFound e) {
			e.printStackTrace();
		}
		
		mTextViewtmp = (TextView) findViewById(R.id.table_r6c2);
		try {
			String temp_str = mPM.getTimeByDateString(ALARM_ID_P5, year, month, day);
			if(temp_str == null) temp_str = placeholder_str;
			mTextViewtmp.setText(temp_str);
		} catch (ExItemNotFound e) {
			e.printStackTrace();
		}
		
		// These must follow the content update: icons and colours are applied to the freshly
		// inflated views, and listeners are rebound because the new views have none.
		updateImageViewPointers(mIsRdaytmp);
		updateTextViewPointers(mIsRdaytmp);
		updateAlarmEnableIconAll(mIsRdaytmp);
		updateFontColors();
		updateOnClickListeners(mIsRdaytmp);
	}
	
	private void updateImageViewPointers(boolean isRDay)
	{
		mImageViewP1 = (ImageView) findViewById(R.id.table_r1c3);
		mImageViewP2 = (ImageView) findViewById(R.id.table_r3c3);
		mImageViewP3 = (ImageView) findViewById(R.id.table_r4c3);
		mImageViewP4 = (ImageView) findViewById(R.id.table_r5c3);
		mImageViewP5 = (ImageView) findViewById(R.id.table_r6c3);
		mImageViewSR = (ImageView) findViewById(R.id.table_r2c3);
		
		// On other days mImageViewS keeps its earlier value, which updateAlarmEnableIconAll avoids
		// by starting its loop at ALARM_ID_P1.
		if(isRDay) mImageViewS = (ImageView) findViewById(R.id.table_rSc3);
	}
	
	private void updateTextViewPointers(boolean isRDay)
	{
		mTextView_r1c1 = (TextView) findViewById(R.id.table_r1c1);  
		mTextView_r2c1 = (TextView) findViewById(R.id.table_r2c1);  
		mTextView_r3c1 = (TextView) findViewById(R.id.table_r3c1);  
		mTextView_r4c1 = (TextView) findViewById(R.id.table_r4c1); 
		mTextView_r5c1 = (TextView) findViewById(R.id.table_r5c1);  
		mTextView_r6c1 = (TextView) findViewById(R.id.table_r6c1);
		mTextView_r1c2 = (TextView) findViewById(R.id.table_r1c2);  
		mTextView_r2c2 = (TextView) findViewById(R.id.table_r2c2);  
		mTextView_r3c2 = (TextView) findViewById(R.id.table_r3c2);  
		mTextView_r4c2 = (TextView) findViewById(R.id.table_r4c2); 
		mTextView_r5c2 = (TextView) findViewById(R.id.table_r5c2);  
		mTextView_r6c2 = (TextView) findViewById(R.id.table_r6c2);
		
		// The S text views are fetched only for _r layouts, so on other days they keep earlier
		// references and changeFontColor may colour views no longer shown.
		if(isRDay)
		{
			mTextView_Sc1 = (TextView) findViewById(R.id.table_rSc1);
			mTextView_Sc2 = (TextView) findViewById(R.id.table_rSc2);
		}
	}
	

	
	private void updateFontColors()
	{
		int color = mAPM.getPrefColor();
		// A stored colour of zero means no custom colour is applied and the layout's colours stay.
		if(color != 0)
			changeFontColor(color);
	}
	
	public void updateOnClickListeners(boolean isrday)
	{
		// Heading, location table, swipe area and row views are fetched here as well, so
		// mRowHeading is valid for updateViewStateOnDateChange only after this runs.
		mRowHeading = (TableRow) findViewById(R.id.tableRow0);
		mIV_HeadingLeft = (ImageView) findViewById(R.id.table_r0c1);
		mIV_HeadingRight = (ImageView) findViewById(R.id.table_r0c3);
		mTV_Heading = (TextView) findViewById(R.id.heading1);
		mIV_HeadingLeft.setOnClickListener(mListenerB);
		mIV_HeadingRight.setOnClickListener(mListenerF);
		mTV_Heading.setOnClickListener(mListenerD2);
		
		mTableLayoutLocation = (TableLayout) findViewById(R.id.tableLayoutLocation);
		mTableLayoutLocation.setOnClickListener(mListenerLocationSelection);
		
		mMainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		mMainLayout.setOnTouchListener(mListenerSwipe);
		
		mRowP1 = (TableRow) findViewById(R.id.tableRow1);
		mRowP2 = (TableRow) findViewById(R.id.tableRow2);
		mRowP3 = (TableRow) findViewById(R.id.tableRow3);
		mRowP4 = (TableRow) findViewById(R.id.tableRow4);
		mRowP5 = (TableRow) findViewById(R.id.tableRow5);
		mRowSR = (TableRow) findViewById(R.id.tableRowSR);
		// The S row exists only in _r layouts, so it is fetched and wired only when isrday is
		// true.
		if(isrday) mRowS = (TableRow) findViewById(R.id.tableRowS);
		
		mRowP1.setOnClickListener(mListenerP1);
		mRowP2.setOnClickListener(mListenerP2);
		mRowP3.setOnClickListener(mListenerP3);
		mRowP4.setOnClickListener(mListenerP4);
		mRowP5.setOnClickListener(mListenerP5);
		mRowSR.setOnClickListener(mListenerSR);
		if(isrday) mRowS.setOnClickListener(mListenerS);
	}
	
	public void updateAlarmEnableIconAll(boolean isrday)
	{
		int min_bound = ALARM_ID_P1;
		if(isrday) min_bound = ALARM_ID_S;
		
		// Reads each enabled flag from preferences, so the icons always reflect stored state
		// rather than earlier UI state.
		for(int i=min_bound; i<=ALARM_ID_MAX; i++)
			updateAlarmEnableIcon(i, mAPM.getStateEnable(i));
	}
	
	public static void updateAlarmEnableIcon(int alarmnum, boolean isenable)
	{
		ImageView imgv = null;
		// An id without a matching case, or a view never fetched, leaves imgv null and nothing is
		// changed.
		switch(alarmnum)
		{
		case ALARM_ID_S:
			imgv = mImageViewS;
			break;
		case ALARM_ID_P1:
			imgv = mImageViewP1;
			break;
		case ALARM_ID_SR:
			imgv = mImageViewSR;
			break;
		case ALARM_ID_P2:
			imgv = mImageViewP2;
			break;
		case ALARM_ID_P3:
			imgv = mImageViewP3;
			break;
		case ALARM_ID_P4:
			imgv = mImageViewP4;
			break;
		case ALARM_ID_P5:
			imgv = mImageViewP5;
			break;
		}
		if(imgv != null)
		{
			if(isenable)
				imgv.setImageDrawable(mDrawableAlarmActive);
			else
				imgv.setImageDrawable(mDrawableAlarmInactive);
		}
	}

	/**
	 * Each view is null-checked because some, such as the S cells, may never have been fetched.
	 */
	public static void changeFontColor(int color)
	{
		if(mTextView_r1c1 != null) mTextView_r1c1.setTextColor(color);
		if(mTextView_r2c1 != null) mTextView_r2c1.setTextColor(color);
		if(mTextView_r3c1 != null) mTextView_r3c1.setTextColor(color);
		if(mTextView_r4c1 != null) mTextView_r4c1.setTextColor(color);
		if(mTextView_r5c1 != null) mTextView_r5c1.setTextColor(color);
		if(mTextView_r6c1 != null) mTextView_r6c1.setTextColor(color);
		if(mTextView_Sc1 != null) mTextView_Sc1.setTextColor(color);
		
		if(mTextView_r1c2 != null) mTextView_r1c2.setTextColor(color);
		if(mTextView_r2c2 != null) mTextView_r2c2.setTextColor(color);
		if(mTextView_r3c2 != null) mTextView_r3c2.setTextColor(color);
		if(mTextView_r4c2 != null) mTextView_r4c2.setTextColor(color);
		if(mTextView_r5c2 != null) mTextView_r5c2.setTextColor(color);
		if(mTextView_r6c2 != null) mTextView_r6c2.setTextColor(color);
		if(mTextView_Sc2 != null) mTextView_Sc2.setTextColor(color);
	}
	
	/**
	 * Static so it can run from a Context without an activity instance; it opens its own managers
	 * and closes the two database-backed ones at the end.
	 */
	public static void updateActivityOnAlarm(Context context, int alarmnum)
	{
		AlarmPrefManager APManager = new AlarmPrefManager(context);
		AlarmScheduleManager ASManager = new AlarmScheduleManager(context);
		PrayerManager PManager = new PrayerManager(context);
		UtilManager UManager = new UtilManager(context);
	
		boolean isRecurring = APManager.getStateRecurring(alarmnum);
		// A one-shot alarm is disabled in preferences, its icon switched off if a view is held,
		// and the widget refreshed.
		if(!isRecurring)
		{
			APManager.setStateEnable(alarmnum, false);
			MainActivity.updateAlarmEnableIcon(alarmnum, false);
			UManager.updateWidget();
		}
		else
		{
			// A recurring alarm is rescheduled to the Calendar PrayerManager returns for arguments
			// 1 and the stored offset; if no entry exists the trace is printed and no new schedule
			// is set.
			int alarmoffset = APManager.getStateOffset(alarmnum);
			try {
				Calendar caltmp =
					PManager.getTimeByOffsetFromToday(alarmnum, 1, alarmoffset);
				ASManager.updateSchedule(alarmnum, true, caltmp);
			} catch (ExItemNotFound e) {
				e.printStackTrace();
			}
		}
		PManager.closeDB();
		ASManager.closeDB();
	}
	
	public static void updateActivityOnClearData(Context context)
	{
		// Covers all seven ids, S included, whatever kind of day is shown.
		int alarmnum_start = ALARM_ID_S;
		
		for(int i=alarmnum_start; i<=ALARM_ID_MAX; i++) {
			MainActivity.updateActivityOnAlarm(context, i);
		}
	}
	
	public static void resetAlarmAllEnableFlag()
	{
		mAlarmAllEnabled=false;
	}
	
	public static void updateAlarmAllEnableFlag(Context context, boolean isrday)
	{
		AlarmPrefManager APManager = new AlarmPrefManager(context);
		// Starts true and turns false on the first disabled id in range; with ids 2 to 7, one
		// disabled alarm makes the flag false.
		boolean all_enabled = true;
		
		int min_bound = ALARM_ID_P1;
		if(isrday) min_bound = ALARM_ID_S;
		
		for(int i=min_bound; i<=ALARM_ID_MAX; i++) {
			if(!APManager.getStateEnable(i))
			{
				all_enabled = false;
			}
		}
		mAlarmAllEnabled = all_enabled;
	}

	
	private void playAdhan(final int adhanid)
	{
        // While a player is held a second request is ignored, so only one clip plays at a time.
        if(mPlayer == null)
        {
        	// The audio resource is looked up per alarm id from preferences.
        	mPlayer = MediaPlayer.create(this, mAPM.getPrefAdhanAudioResId(adhanid));
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			// On natural completion the player is released and cleared so the next playAdhan
    			// can create a new one. The dialog is closed too. A rotation hands the player on,
    			// so the activity now shown, mContext, is cleared as well.
    			public void onCompletion(MediaPlayer mp) {
    				// The listener may outlive this instance after a rotation, so both this
    				// instance's fields and those of the one in mContext are cleared.
    				MainActivity shown = (MainActivity) mContext;
    				mPlayer.release();
    				mPlayer = null;
    				shown.mPlayer = null;
    				if(mCustomDialogAdhan != null)
    					mCustomDialogAdhan.dismiss();
    				if(shown.mCustomDialogAdhan != null)
    					shown.mCustomDialogAdhan.dismiss();
    			}
    		});
            mPlayer.start();
            
            // An existing cached dialog has its button and cancel listeners rebound before it is
            // shown again.
            if(mCustomDialogAdhan != null)
            	updateDialogAdhan();
            showDialog(CUSTOM_DIALOG_ADHAN_ID);
        }
	}
	
	private void startAlarmActivity(int alarmid)
	{
		Intent i = new Intent(this, AlarmActivity.class);
		// The alarm screen learns which row to edit from the "alarmid" extra.
		i.putExtra("alarmid", alarmid);
		startActivity(i);
	}
	
	private void startActivityLocationSelection(){
		Intent i = new Intent(this, ActivityListMain.class);
		// The current indices are passed so the selection screen can start from them; the answer
		// arrives in onActivityResult.
		i.putExtra(AppConstants.KEY_PREF_STATE_INDEX, mLocationStateIndex);
		i.putExtra(AppConstants.KEY_PREF_ZONE_INDEX, mLocationZoneIndex);
		startActivityForResult(i, AppConstants.VALUE_LOCATION_SELECTION_REQ_CODE);
	}
	
	private void saveLocation() {
		mAPM.setLocationStateIndex(mLocationStateIndex);
		mAPM.setLocationZoneIndex(mLocationZoneIndex);
	}
	
	private void loadLocation() {
    	// Reads the persisted indices; saveLocation is its counterpart and runs only after a
    	// successful selection.
    	mLocationStateIndex = mAPM.getLocationStateIndex();
    	mLocationZoneIndex = mAPM.getLocationZoneIndex();
	}
	
	private String takeScreenshot(Activity activity) {
		Bitmap b1, b;

		View view = activity.getWindow().getDecorView();
		// The decor view's drawing cache supplies a bitmap of the whole window, status bar
		// included.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		b1 = view.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();

		// The status bar is cropped off: with a display 800 pixels tall and frame.top of 25, the
		// copy starts at row 25 and is 775 rows high.
		b = Bitmap.createBitmap(b1, 0, statusBarHeight, width,
				activity.getWindowManager().getDefaultDisplay().getHeight()
						- statusBarHeight);
		// The copy is taken before the cache is destroyed, so the bitmap saved below stays valid.
		view.destroyDrawingCache();

		// The image is stored in the media store and its content URI string is returned for the
		// share intent.
		String url = MediaStore.Images.Media.insertImage(
				activity.getContentResolver(), b, getString(R.string.app_name),
				"Prayer Times");
		return url;
	}

	private Intent getIntentShareImage(String url) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The screenshot is attached as a stream, with the subject, text and title taken from
		// string resources.
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.share_subject));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
		shareIntent.putExtra(Intent.EXTRA_TITLE,
				getString(R.string.share_title));
		return shareIntent;
	}

	void shareImage(String url) {
		// A chooser is shown each time instead of a default share target.
		startActivity(Intent.createChooser(getIntentShareImage(url),
				getString(R.string.share_heading)));
	}

	private void shareScreen() {
		String img_url = takeScreenshot(this);
		shareImage(img_url);
	}

	private Intent getIntentShareScreen() {
		// Builds the share intent from a fresh screenshot instead of launching a chooser.
		String img_url = takeScreenshot(this);
		Intent share_intent = getIntentShareImage(img_url);
		return share_intent;
	}

	// Call to update the share intent
	private void setShareIntent(Intent shareIntent) {
		// Nothing happens while no ShareActionProvider is held.
		if (mShareActionProvider != null)
			mShareActionProvider.setShareIntent(shareIntent);
	}
}
