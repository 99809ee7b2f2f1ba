/*
 * Edits the settings of one prayer alarm at a time: enabled, recurring, adhan audio and a minute
 * offset. On OK it saves them with AlarmPrefManager, reschedules with AlarmScheduleManager,
 * updates MainActivity's enable icon and refreshes the widget. The alarm number comes from the
 * intent's "alarmid" extra, or from the value kept across a configuration change by
 * onRetainNonConfigurationInstance. The heading arrows step through alarm numbers, and updateView
 * reloads the saved settings into the controls. The offset seek bar runs from 0 to 120, with 60
 * meaning no offset. onDestroy closes the databases held by the prayer and schedule managers.
 */
package com.calvaro.android.MalaysiaPrayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmPrefManager;
import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmScheduleManager;
import com.calvaro.android.MalaysiaPrayer.Ex.ExItemNotFound;
import com.calvaro.android.MalaysiaPrayer.PrayerInfo.PrayerManager;
import com.calvaro.android.MalaysiaPrayer.Util.UtilManager;

public class AlarmActivity extends SherlockActivity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Offset mapping: progress = offset + 60. Example: a saved offset of -15 shows as progress 45,
	 * and progress 90 means +30 minutes.
	 */
	public static final int ALARM_SEEKBAR_MIDDLE_VALUE = 60; // starting point of offset in minute
	public static final int ALARM_OFFSET_MAX_VALUE = ALARM_SEEKBAR_MIDDLE_VALUE;
	public static final int ALARM_OFFSET_MIN_VALUE = 0 - ALARM_SEEKBAR_MIDDLE_VALUE;

	// Let child know where they are
	Context mContext;//had to keep a copy, because this var is used from child
	SherlockActivity mActivity;//had to keep a copy, because this var is used from child

	// State variables
	private int mAlarmCurrentNum = 0;// current alarm type
	private int mLocationStateIndex;
	private int mLocationZoneIndex;
	private String mDBTableName;

	// Screen: table Heading
	TextView mTVHeading;
	ImageView mIV_HeadingLeft;
	ImageView mIV_HeadingRight;

	// Screen: table variable
	CompoundButton mCBEnable;
	CompoundButton mCBRecurring;
	CompoundButton mCBAdhan;
	SeekBar mSBOffset;
	TextView mTVOffsetValue;
	TextView mTVInfo;
	TextView mTVTodaysTime;

	// Screen: Button
	Button mBTNOk;
	Button mBTNCancel;

	// Components
	PrayerManager mPM;
	AlarmPrefManager mAPM;
	AlarmScheduleManager mASM;
	UtilManager mUM;

	//listeners
	private View.OnClickListener mListenerB = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Example: on a day where isRDayToday is false and the current alarm is P1, pressing
			// back does nothing.
			int min_bound = MainActivity.ALARM_ID_P1;
			if (mPM.isRDayToday())
				min_bound = MainActivity.ALARM_ID_S;

			//(currentalarm > 2 && isrdaytoday == false) || (curentalarm > 1 && isrdaytoday == true)
			if (mAlarmCurrentNum > min_bound) {
				--mAlarmCurrentNum;
				updateView(mAlarmCurrentNum);
			}
		}
	};
	private View.OnClickListener mListenerF = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The upper bound is the last alarm number handled in getHeadingName.
			if (mAlarmCurrentNum < MainActivity.ALARM_ID_MAX) {
				++mAlarmCurrentNum;
				updateView(mAlarmCurrentNum);
			}
		}
	};
	private CompoundButton.OnCheckedChangeListener mListenerCBox = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking enable greys out the other controls and shows the disabled message.
			updateViewState(isChecked);
		}
	};
	private View.OnClickListener mListenerOK = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Saves the settings under the alarm currently shown, not the one the screen opened
			// with.
			updateAlarm(mAlarmCurrentNum);
			mAlarmCurrentNum = 0;
			mActivity.finish();
		}
	};
	private View.OnClickListener mListenerCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mAlarmCurrentNum = 0;
			mActivity.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Non-null only when the activity is rebuilt after a configuration change. The value is
		// the Integer returned by onRetainNonConfigurationInstance, parsed back through toString.
		Object last = getLastNonConfigurationInstance();
		if (last == null) {
			mAlarmCurrentNum = getIntent().getIntExtra("alarmid", MainActivity.ALARM_ID_S);//unable to get last instance so starting new
		} else {
			Integer lastNum = Integer.valueOf(last.toString());
			mAlarmCurrentNum = lastNum;//recreated after orientation change so keeping last state
		}

		setContentView(R.layout.alarmpref);

		mContext = this;
		mActivity = this;
		mPM = new PrayerManager(mContext);
		mAPM = new AlarmPrefManager(mContext);
		mASM = new AlarmScheduleManager(mContext);
		// All four managers must exist before updateView runs, because it reads saved state and
		// today's time through them.
		mUM = new UtilManager(mContext);

		//get screen components
		mIV_HeadingLeft = (ImageView) findViewById(R.id.heading1_left);
		mIV_HeadingRight = (ImageView) findViewById(R.id.heading1_right);
		mTVHeading = (TextView) findViewById(R.id.heading1);
		mCBEnable = (CompoundButton) findViewById(R.id.tc_r1c2);
		mCBRecurring = (CompoundButton) findViewById(R.id.tc_r2c2);
		mCBAdhan = (CompoundButton) findViewById(R.id.tc_r3c2);
		mSBOffset = (SeekBar) findViewById(R.id.seekbar1);
		mTVOffsetValue = (TextView) findViewById(R.id.tc_r4c2);
		mTVInfo = (TextView) findViewById(R.id.tc_r5c1);
		mBTNOk = (Button) findViewById(R.id.button1);
		mBTNCancel = (Button) findViewById(R.id.button2);

		//set actions	
		mIV_HeadingLeft.setOnClickListener(mListenerB);
		mIV_HeadingRight.setOnClickListener(mListenerF);
		mCBEnable.setOnCheckedChangeListener(mListenerCBox);
		mBTNOk.setOnClickListener(mListenerOK);
		mBTNCancel.setOnClickListener(mListenerCancel);
		mSBOffset.setOnSeekBarChangeListener(this);

		//set max seekbar value
		mSBOffset.setMax(ALARM_OFFSET_MAX_VALUE * 2);

		//Start drawing
		updateView(mAlarmCurrentNum);
	}

	@Override
	protected void onDestroy() {
		// always call superclass first
		super.onDestroy();

		// Each manager is closed and nulled only if it exists.
		if (mPM != null) {
			mPM.closeDB();
			mPM = null;
		}
		if (mASM != null) {
			mASM.closeDB();
			mASM = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mContext = this;
		// Runs on every resume, including return from the Settings screen started from the menu.
		mPM.updateTableName();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Autoboxed to Integer and read back in onCreate.
		return mAlarmCurrentNum;
	}

	private void updateView(int alarmnum) {
		setHeading(alarmnum);
		boolean stateEnable = mAPM.getStateEnable(alarmnum);
		mCBEnable.setChecked(stateEnable);//set active / non active for below items

		boolean stateRecurring = mAPM.getStateRecurring(alarmnum);
		mCBRecurring.setChecked(stateRecurring);

		boolean stateAdhan = mAPM.getStateAdhan(alarmnum);
		mCBAdhan.setChecked(stateAdhan);

		mSBOffset.setMax(ALARM_OFFSET_MAX_VALUE * 2);
		int savedoffset = mAPM.getStateOffset(alarmnum);
		// Converts the stored offset in minutes into seek bar progress.
		savedoffset = savedoffset + ALARM_SEEKBAR_MIDDLE_VALUE;
		mSBOffset.setProgress(savedoffset);

		// Called explicitly because setChecked notifies the listener only when the value changes.
		// It also runs after setProgress, so for a disabled alarm the disabled message replaces
		// the info text that onProgressChanged just wrote.
		updateViewState(stateEnable);
	}

	/*
	 * Update tablerow based on cb_bputton_status;
	 */
	void updateViewState(boolean isChecked) {
		if (mCBRecurring != null)
			mCBRecurring.setEnabled(isChecked);
		if (mCBAdhan != null)
			mCBAdhan.setEnabled(isChecked);
		if (mSBOffset != null) {
			mSBOffset.setEnabled(isChecked);

			if (isChecked == true) {
				// Example: progress 75 gives an offset of +15 minutes.
				int offset_minute = mSBOffset.getProgress() - AlarmActivity.ALARM_SEEKBAR_MIDDLE_VALUE;
				setInfoMessage(offset_minute);
			} else {
				mTVInfo.setText(getString(R.string.dialog_alarm_disabled));
			}
		}
	}

	/*
	 * Get current status of all configurable parameters for given row number
	 */
	boolean getViewStateEnable() {
		return mCBEnable.isChecked();
	}

	boolean getViewStateRecurring() {
		return mCBRecurring.isChecked();
	}

	boolean getViewStateAdhan() {
		return mCBAdhan.isChecked();
	}

	int getViewStateOffset() {
		int offset = mSBOffset.getProgress();
		// Inverse of the mapping in updateView: progress 30 returns -30.
		return offset - AlarmActivity.ALARM_SEEKBAR_MIDDLE_VALUE;
	}

	//Saving last chosen settings to databases
	void updateAlarm(int alarmnum) {
		boolean isAlarmEnabled = getViewStateEnable();
		boolean isRecurring = getViewStateRecurring();
		boolean isAdhanAudio = getViewStateAdhan();
		int alarmOffset = getViewStateOffset();
		// Order is preferences, then the schedule, then MainActivity's icon, then the widget.
		// Every step uses the same values read from the controls.
		mAPM.saveState(alarmnum, isAlarmEnabled, isRecurring, isAdhanAudio, alarmOffset);
		mASM.setSchedule(alarmnum, isAlarmEnabled, isRecurring, isAdhanAudio, alarmOffset);
		MainActivity.updateAlarmEnableIcon(alarmnum, isAlarmEnabled);
		mUM.updateWidget();
	}

	void setInfoMessage(int offset_minute) {
		try {
			// On ExItemNotFound the stack trace is printed and the info text keeps its previous
			// value.
			mTVInfo.setText(this.getString(R.string.dialog_alarm_enable) + " at " + mASM.getScheduleNextPossibleString(mAlarmCurrentNum, offset_minute));
		} catch (ExItemNotFound e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// not a problem
		}
	}

	private void saveLocation() {
		mAPM.setLocationStateIndex(mLocationStateIndex);
		mAPM.setLocationZoneIndex(mLocationZoneIndex);
	}

	private void loadLocation() {
		mLocationStateIndex = mAPM.getLocationStateIndex();
		mLocationZoneIndex = mAPM.getLocationZoneIndex();
	}

	/**
	 * Returns an empty string for any number without a case here.
	 */
	private String getHeadingName(int alarmnum) {
		String result = new String();
		switch (alarmnum) {
		case MainActivity.ALARM_ID_S: {
			result = this.getString(R.string.nameS);
			break;
		}
		case MainActivity.ALARM_ID_P1: {
			result = this.getString(R.string.nameP1);
			break;
		}
		case MainActivity.ALARM_ID_SR: {
			result = this.getString(R.string.nameSR);
			break;
		}
		case MainActivity.ALARM_ID_P2: {
			result = this.getString(R.string.nameP2);
			break;
		}
		case MainActivity.ALARM_ID_P3: {
			result = this.getString(R.string.nameP3);
			break;
		}
		case MainActivity.ALARM_ID_P4: {
			result = this.getString(R.string.nameP4);
			break;
		}
		case MainActivity.ALARM_ID_P5: {
			result = this.getString(R.string.nameP5);
			break;
		}
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate a menu resource providing context menu items
		getSupportMenuInflater().inflate(R.menu.basic, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.menu_main_settings) {
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
		} else if (id == R.id.menu_main_about) {
			Intent i = new Intent(this, About.class);
			startActivity(i);
		}
		// Every item also goes on to the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	private void setHeading(int alarmnum) {
		try {
			// Heading reads as the alarm name followed by today's time in parentheses. If the time
			// lookup fails, the heading shows the name alone.
			String sbuf = getHeadingName(alarmnum) + " ("
					+ mUM.getCal2TimeStr(mPM.getTimeTodayCal(alarmnum))
					+ ")";
			mTVHeading.setText(sbuf);
		} catch (ExItemNotFound e) {
			mTVHeading.setText(getHeadingName(alarmnum));
		} catch (NullPointerException e) {
			mTVHeading.setText(getHeadingName(alarmnum));
		}
	}

	// -----------------------  On Progress Changed -----------------
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so programmatic setProgress calls from updateView also refresh the
		// offset text and info message.
		int offset_minute = progress - AlarmActivity.ALARM_SEEKBAR_MIDDLE_VALUE;
		mTVOffsetValue.setText("" + offset_minute);//update new value in text view
		setInfoMessage(offset_minute);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
