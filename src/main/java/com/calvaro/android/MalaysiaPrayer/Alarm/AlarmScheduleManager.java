/*
 * Turns alarm settings into AlarmManager schedules, one per alarm id. For one alarm, setSchedule
 * asks getScheduleNextPossible for the next time not yet passed, taken from PrayerManager with the
 * minute offset. updateSchedule then registers or cancels that alarm. Each id maps to a broadcast
 * PendingIntent aimed at its own receiver class, rebuilt identically for cancel so the system
 * matches it to the one set earlier. closeDB releases PrayerManager and belongs after any
 * scheduling call, since those read times through it.
 */
package com.calvaro.android.MalaysiaPrayer.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calvaro.android.MalaysiaPrayer.Ex.ExItemNotFound;
import com.calvaro.android.MalaysiaPrayer.MainActivity;
import com.calvaro.android.MalaysiaPrayer.PrayerInfo.PrayerManager;
import com.calvaro.android.MalaysiaPrayer.Util.UtilManager;

import java.util.Calendar;

public class AlarmScheduleManager {

    private Context mContext;
    private PrayerManager mPM;
    private AlarmPrefManager mAPM;
    private UtilManager mUM;

    /**
     * Static, so each holds the last PendingIntent built for its id across all instances;
     * getPendingIntent overwrites them on every call.
     */
    static PendingIntent mPendingIntentS;
    static PendingIntent mPendingIntentP1;
    static PendingIntent mPendingIntentP2;
    static PendingIntent mPendingIntentP3;
    static PendingIntent mPendingIntentP4;
    static PendingIntent mPendingIntentP5;
    static PendingIntent mPendingIntentSR;

    public AlarmScheduleManager(Context context){
        mContext = context;
        mPM = new PrayerManager(context);
        mAPM = new AlarmPrefManager(context);
        mUM = new UtilManager(context);
    }

    public void closeDB(){
        if (mPM!=null){
            mPM.closeDB();
            mPM = null;
        }
    }

    /**
     * Builds the broadcast PendingIntent for one alarm id, addressed explicitly to that id's
     * receiver class. Request code and flags are 0, so repeated calls for one id yield a token
     * equal to the scheduled one. That equality is what lets removeSchedule cancel it. Returns
     * null for any id outside the seven cases.
     */
    PendingIntent getPendingIntent(int alarmnum){
        PendingIntent pIntent = null;
        switch (alarmnum){
            case MainActivity.ALARM_ID_S: {
                        //Set Pending Intent S
                        Intent intent = new Intent(mContext, AlarmS.class);
                        ComponentName cn = new ComponentName(mContext, AlarmS.class);
                        intent.setComponent(cn);
                        mPendingIntentS = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                        pIntent = mPendingIntentS;
                    }
                    break;
            case MainActivity.ALARM_ID_P1: {
                        //Set Pending Intent P1
                        Intent intent = new Intent(mContext, AlarmP1.class);
                        ComponentName cn = new ComponentName(mContext, AlarmP1.class);
                        intent.setComponent(cn);
                        mPendingIntentP1 = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                        pIntent = mPendingIntentP1;
                    }
                    break;
            case MainActivity.ALARM_ID_SR: {
                        //Set Pending Intent SR
                        Intent intent = new Intent(mContext, AlarmSR.class);
                        ComponentName cn = new ComponentName(mContext, AlarmSR.class);
                        intent.setComponent(cn);
                        mPendingIntentSR = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                        pIntent = mPendingIntentSR;
                    }
                    break;
            case MainActivity.ALARM_ID_P2: {
                        //Set Pending Intent P2
                        Intent intent = new Intent(mContext, AlarmP2.class);
                        ComponentName cn = new ComponentName(mContext, AlarmP2.class);
                        intent.setComponent(cn);
                        mPendingIntentP2 = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                        pIntent = mPendingIntentP2;
                    }
                    break;
            case MainActivity.ALARM_ID_P3: {
                        //Set Pending Intent P3
                        Intent intent = new Intent(mContext, AlarmP3.class);
                        ComponentName cn = new ComponentName(mContext, AlarmP3.class);
                        intent.setComponent(cn);
                        mPendingIntentP3 = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                        pIntent = mPendingIntentP3;
                    }
                    break;
            case MainActivity.ALARM_ID_P4: {
                        //Set Pending Intent P4
                        Intent intent = new Intent(mContext, AlarmP4.class);
                        ComponentName cn = new ComponentName(mContext, AlarmP4.class);
                        intent.setComponent(cn);
                        mPendingIntentP4 = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                        pIntent = mPendingIntentP4;
                    }
                    break;
            case MainActivity.ALARM_ID_P5: {
                        //Set Pending Intent P5
                        Intent intent = new Intent(mContext, AlarmP5.class);
                        ComponentName cn = new ComponentName(mContext, AlarmP5.class);
                        intent.setComponent(cn);
                        mPendingIntentP5 = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                        pIntent = mPendingIntentP5;
                    }
                    break;
        }
        return pIntent;
    }


    /**
     * Registers one alarm at alarmcal and changes the caller's Calendar by zeroing its seconds.
     * Scheduling an id that already has an alarm replaces it, since the PendingIntent is equal.
     */
    void addSchedule(int alarmnum, Calendar alarmcal){

        AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pIntent = getPendingIntent(alarmnum);

        //Reset SECONDS Field to 0, avoid miniscule delays caused by user selecting time while droid is openned
        alarmcal.set(Calendar.SECOND, 0);

        //Lollipop => setAlarmClock, Kitkat => setExact, older => set
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            // The broadcast intent doubles as AlarmClockInfo's show intent and as the operation
            // fired at the time.
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(alarmcal.getTimeInMillis(), pIntent);
            am.setAlarmClock(alarmClockInfo,pIntent);
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP,alarmcal.getTimeInMillis(),pIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, alarmcal.getTimeInMillis(), pIntent);
        }
    }


    /**
     * Cancels whatever alarm is registered for this id; an id with nothing scheduled is a no-op.
     */
    void removeSchedule(int alarmnum){

        AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pIntent = getPendingIntent(alarmnum);

        am.cancel(pIntent);
    }


    public void updateSchedule(int alarmnum, boolean isenable, Calendar alarmcal){
        if (isenable){
            addSchedule(alarmnum, alarmcal);
        }
        else{
            removeSchedule(alarmnum);
        }
    }


    /**
     * Returns today's time for this alarm if it has not yet passed, else tomorrow's. Only hour and
     * minute are compared, so a time in the current minute still counts as today. Example: now
     * 13:20 with the alarm at 13:45 is the same hour and 20 <= 45, so the minute becomes 45 and
     * the result is 13:45 today. At 13:50 the else branch asks PrayerManager with day offset 1.
     * ExItemNotFound from PrayerManager passes through.
     */
    Calendar getScheduleNextPossible(int alarmnum, int offset_minute) throws ExItemNotFound {
        Calendar calNow = Calendar.getInstance();
        Calendar calAlarmToday = mPM.getTimeByOffsetFromToday(alarmnum,0,offset_minute);
        int hourNow = calNow.get(Calendar.HOUR_OF_DAY);
        int minuteNow = calNow.get(Calendar.MINUTE);
        int timehour = calAlarmToday.get(Calendar.HOUR_OF_DAY);
        int timeminute = calAlarmToday.get(Calendar.MINUTE);
        if (hourNow < timehour){
            // Reusing calNow keeps today's date; seconds and milliseconds stay those of now until
            // addSchedule zeroes the seconds.
            calNow.set(Calendar.HOUR_OF_DAY, timehour);
            calNow.set(Calendar.MINUTE, timeminute);
        }
        else if (hourNow == timehour && minuteNow <= timeminute){
            calNow.set(Calendar.MINUTE, timeminute);
        }
        else {
            //Next Available Day is Tomorrow
            calNow = mPM.getTimeByOffsetFromToday(alarmnum, 1, offset_minute);
        }
        return calNow;
    }

    /**
     * Formats, via UtilManager, the same time getScheduleNextPossible picks, so a shown time
     * matches what would be scheduled.
     */
    public String getScheduleNextPossibleString(int alarmnum, int offset_minute) throws ExItemNotFound {
        Calendar caltmp = getScheduleNextPossible(alarmnum,offset_minute);
        return mUM.getCal2TimeStr(caltmp);
    }

    /**
     * On ExItemNotFound an enable request schedules nothing, so the id keeps whatever alarm was
     * registered before.
     */
    public void setSchedule(int alarmnum, boolean isenable, boolean isrecurring, boolean isadhan, int offset_minute) {
        //Add or remove schedule depending on isenable
        try {
            Calendar alarmSchedule = getScheduleNextPossible(alarmnum, offset_minute);
            updateSchedule(alarmnum, isenable, alarmSchedule);
        } catch (ExItemNotFound exItemNotFound) {
            exItemNotFound.printStackTrace();
            // Disabling needs no time, so the alarm is cancelled all the same.
            if (!isenable) removeSchedule(alarmnum);
        }
    }

    /**
     * Cancels every id from ALARM_ID_S through ALARM_ID_MAX, enabled or not, without touching the
     * stored preferences.
     */
    public void removeScheduleAll(){
        //Start from 1, not 0
        for (int i=MainActivity.ALARM_ID_S; i<=MainActivity.ALARM_ID_MAX; i++){
            removeSchedule(i);
        }
    }

    /**
     * Schedules each alarm whose stored enable flag is true, at its next possible time with its
     * stored offset. An alarm whose lookup throws ExItemNotFound or a NullPointerException is
     * skipped and the loop goes on. A null mPM after closeDB is one such NullPointerException.
     */
    public void restoreScheduleAll(){
        //Start from 1, not 0
        for (int i=MainActivity.ALARM_ID_S; i<=MainActivity.ALARM_ID_MAX; i++){
            boolean isenabled = mAPM.getStateEnable(i);
            if (isenabled){
                int alarmOffset = mAPM.getStateOffset(i);
                try {
                    Calendar alarmSchedule = getScheduleNextPossible(i, alarmOffset);
                    addSchedule(i, alarmSchedule);
                } catch (ExItemNotFound | NullPointerException e) {
                    //Skip alarms whose time cannot be resolved
                }
            }
        }
    }

    public void updateScheduleAll(){
        // Cancelling first drops disabled alarms, and enabled ones are re-registered with freshly
        // computed times.
        removeScheduleAll();
        restoreScheduleAll();
    }

}
