/*
 * Reads and writes the app's settings in the default SharedPreferences. It stores per-alarm
 * enable, recurring, adhan and offset values, the one-time user-data wipe flag, colour, layout
 * flags, Hijri-date display, location indices and the first-launch flag. Per-alarm keys are a
 * string resource prefix followed by the alarm number, so each alarm gets its own four entries.
 * Each getter that reads a key returns a fixed default when the key is absent. Each setter writes
 * with commit(), which writes synchronously.
 */
package com.calvaro.android.MalaysiaPrayer.Alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvaro.android.MalaysiaPrayer.MainActivity;
import com.calvaro.android.MalaysiaPrayer.R;
import com.calvaro.android.MalaysiaPrayer.Util.AppConstants;

public class AlarmPrefManager {

    private SharedPreferences mSettings;
    /**
     * Kept so key prefixes can be resolved from string resources on every call.
     */
    private Context mContext;

    public AlarmPrefManager(Context context){
        mContext = context;
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The key is the alarmpref_enabled resource string with alarmnum appended as text, so id 3
     * gives that prefix followed by "3". Returns false when the key was never written.
     */
    public boolean getStateEnable(int alarmnum){
        boolean result = false;
        StringBuilder keyAlarmEnabled = new StringBuilder();
        keyAlarmEnabled
                .append(mContext.getString(R.string.alarmpref_enabled))
                .append(alarmnum);
        if (mSettings!=null && mSettings.contains(keyAlarmEnabled.toString())) {
            result = mSettings.getBoolean(keyAlarmEnabled.toString(), false);
        }
        return result;
    }

    /**
     * Writes the same key getStateEnable reads; does nothing when mSettings is null.
     */
    public void setStateEnable(int alarmnum, boolean state){
        StringBuilder keyAlarmEnabled = new StringBuilder();
        keyAlarmEnabled
                .append(mContext.getString(R.string.alarmpref_enabled))
                .append(alarmnum);
        if (mSettings!=null) mSettings.edit().putBoolean(keyAlarmEnabled.toString(), state).commit();
    }


    /**
     * Recurring flag per alarm, keyed like getStateEnable but with the alarmpref_recurring prefix;
     * false when unset.
     */
    public boolean getStateRecurring(int alarmnum){
        boolean result = false;
        StringBuilder keyAlarmRecurring = new StringBuilder();
        keyAlarmRecurring
                .append(mContext.getString(R.string.alarmpref_recurring))
                .append(alarmnum);
        if (mSettings!=null && mSettings.contains(keyAlarmRecurring.toString())) {
            result = mSettings.getBoolean(keyAlarmRecurring.toString(), false);
        }
        return result;
    }

    public void setStateRecurring(int alarmnum, boolean state){
        StringBuilder keyAlarmRecurring = new StringBuilder();
        keyAlarmRecurring
                .append(mContext.getString(R.string.alarmpref_recurring))
                .append(alarmnum);
        mSettings.edit().putBoolean(keyAlarmRecurring.toString(), state).commit();
    }


    /**
     * Adhan flag per alarm; getPrefNotificationURISound uses it to choose between the adhan audio
     * and the plain tone. False when unset.
     */
    public boolean getStateAdhan(int alarmnum){
        boolean result = false;
        StringBuilder keyAlarmAdhanAudio = new StringBuilder();
        keyAlarmAdhanAudio
                .append(mContext.getString(R.string.alarmpref_adhan))
                .append(alarmnum);
        if (mSettings!=null && mSettings.contains(keyAlarmAdhanAudio.toString())) {
            result = mSettings.getBoolean(keyAlarmAdhanAudio.toString(), false);
        }
        return result;
    }

    public void setStateAdhan(int alarmnum, boolean state){
        StringBuilder keyAlarmAdhanAudio = new StringBuilder();
        keyAlarmAdhanAudio
                .append(mContext.getString(R.string.alarmpref_adhan))
                .append(alarmnum);
        mSettings.edit().putBoolean(keyAlarmAdhanAudio.toString(), state).commit();
    }


    /**
     * Offset in minutes stored per alarm, 0 when unset; AlarmScheduleManager.restoreScheduleAll
     * feeds it to the schedule calculation.
     */
    public int getStateOffset(int alarmnum){
        int result = 0;
        StringBuilder keyAlarmOffset = new StringBuilder();
        keyAlarmOffset
                .append(mContext.getString(R.string.alarmpref_offset))
                .append(alarmnum);
        if (mSettings!=null && mSettings.contains(keyAlarmOffset.toString())) {
            result = mSettings.getInt(keyAlarmOffset.toString(), 0);
        }
        return result;
    }

    public void setStateOffset(int alarmnum, int alarmoffset){
        StringBuilder keyAlarmOffset = new StringBuilder();
        keyAlarmOffset
                .append(mContext.getString(R.string.alarmpref_offset))
                .append(alarmnum);
        mSettings.edit().putInt(keyAlarmOffset.toString(), alarmoffset).commit();
    }


    /**
     * Each setter commits on its own, so the four values land in four separate writes in this
     * order, not in one combined edit.
     */
    public void saveState(int alarmnum, boolean isenable, boolean isrecurring, boolean isadhan, int offset_minute) {
        setStateEnable(alarmnum, isenable);
        setStateRecurring(alarmnum, isrecurring);
        setStateAdhan(alarmnum, isadhan);
        setStateOffset(alarmnum, offset_minute);
    }




    /**
     * The CLEARUSERDATA_LASTVERSION suffix, "1.0", ties the cleared flag to that string. Changing
     * it makes clearUserdataWithCheck wipe all settings once more.
     */
    private String getClearUserdataKey(){
        //Check for clearuserdata
        StringBuilder keyUserDataCleared = new StringBuilder();
        // The key is the key_clearuserdata resource string with CLEARUSERDATA_LASTVERSION appended
        // as text.
        keyUserDataCleared
                .append(mContext.getString(R.string.key_clearuserdata))
                .append(MainActivity.CLEARUSERDATA_LASTVERSION);

        return keyUserDataCleared.toString();
    }

    //Clear user data from preference store
    public void clearUserdata(){
        // Removes every key in the default preferences: alarm states, colour, location, layout
        // flags, the first-launch flag and the cleared flag itself.
        mSettings.edit().clear().commit();
    }

    //Now we know user data has already been cleared, set this flag to true to make sure it doesn't happen again
    public void setClearUserDataFlag(){
        String keyClearUserData = getClearUserdataKey();
        mSettings.edit().putBoolean(keyClearUserData, true).commit();
    }

    //We need this wrapper function as should userdata already been cleared, it should not be done again.
    //Returns true if userdata was cleared by this call.
    public boolean clearUserdataWithCheck(){
        boolean result = false;
        boolean datacleared = false;

        String keyClearUserData = getClearUserdataKey();
        if (mSettings!=null && mSettings.contains(keyClearUserData)) {
            datacleared = mSettings.getBoolean(keyClearUserData, false);
        }

        // An absent key and a stored false both count as not yet cleared. The clear must run
        // before the flag is set, because clear() would erase a flag written earlier and the wipe
        // would repeat on every later call.
        if (!datacleared){
            clearUserdata();
            setClearUserDataFlag();
            result = true;
        }

        return result;
    }




    ///Color STUFF
    public void savePrefColor(int color){
        // Colour is stored as an int under key_color; getPrefColor returns 0 when it was never
        // saved.
        mSettings.edit().putInt(mContext.getString(R.string.key_color), color).commit();
    }

    public int getPrefColor(){
        int color = 0;
        String keyColor = mContext.getString(R.string.key_color);
        if (mSettings!=null && mSettings.contains(keyColor)){
            color = mSettings.getInt(keyColor,0);
        }
        return color;
    }

    ///Notification TONE STUFF
    public int getPrefAdhanAudioResId(int alarmid){
        // Alarm P1 maps to one raw audio resource and every other id to another; the adhan flag is
        // not consulted here.
        return alarmid == MainActivity.ALARM_ID_P1 ? R.raw.azanfajr : R.raw.azan12;
    }

    public String getPrefNotificationURISound(int alarmid){
        // Builds a URI string by appending a raw resource id to NOTIFICATION_URI_BASE. It uses the
        // adhan resource when getStateAdhan(alarmid) is true, otherwise R.raw.tone. Alarm parses
        // the result as the notification sound.
        return getStateAdhan(alarmid) ? MainActivity.NOTIFICATION_URI_BASE + getPrefAdhanAudioResId(alarmid) : MainActivity.NOTIFICATION_URI_BASE + R.raw.tone;
    }




    ///Other Misc Preferences
    public void setLayoutChanged(boolean flaglc){
        // Layout and display flags are global rather than per alarm, so their keys carry no
        // alarm-number suffix.
        String keyLayoutChanged = mContext.getString(R.string.key_layoutchanged);
        mSettings.edit().putBoolean(keyLayoutChanged,flaglc).commit();
    }

    public boolean isLayoutChanged(){
        boolean result = false;
        String keyLayoutChanged = mContext.getString(R.string.key_layoutchanged);
        if (mSettings!=null && mSettings.contains(keyLayoutChanged)){
            result = mSettings.getBoolean(keyLayoutChanged, false);
        }
        return result;
    }

    public void setLayoutSize(boolean smallerSize){
        String keyLayoutSize = mContext.getString(R.string.key_layoutsize);
        mSettings.edit().putBoolean(keyLayoutSize,smallerSize).commit();
    }

    public boolean getLayoutSize(){
        boolean result = false;
        String keyLayoutSize = mContext.getString(R.string.key_layoutsize);
        if (mSettings!=null && mSettings.contains(keyLayoutSize)){
            result = mSettings.getBoolean(keyLayoutSize, false);
        }
        return result;
    }

    public void setDisplayHijriDate(boolean flag_display_on){
        String keyDisplayHijriDate = mContext.getString(R.string.key_displayhijridate);
        mSettings.edit().putBoolean(keyDisplayHijriDate,flag_display_on).commit();
    }

    public boolean getDisplayHijriDate(){
        // Defaults to true, so the Hijri date shows until it is turned off.
        boolean result = true;
        String keyDisplayHijriDate = mContext.getString(R.string.key_displayhijridate);
        if (mSettings!=null && mSettings.contains(keyDisplayHijriDate)){
            result = mSettings.getBoolean(keyDisplayHijriDate, result);
        }
        return result;
    }

    public void setLocationStateIndex(int state_index){
        mSettings.edit().putInt(AppConstants.KEY_PREF_STATE_INDEX,state_index).commit();
    }
    public int getLocationStateIndex(){
        // Falls back to the AppConstants default when no location was stored; these keys come from
        // AppConstants rather than from string resources.
        int result = AppConstants.VALUE_DEFAULT_STATE_INDEX;
        if (mSettings!=null && mSettings.contains(AppConstants.KEY_PREF_STATE_INDEX)){
            result = mSettings.getInt(AppConstants.KEY_PREF_STATE_INDEX, result);
        }
        return result;
    }

    public void setLocationZoneIndex(int zone_index){
        mSettings.edit().putInt(AppConstants.KEY_PREF_ZONE_INDEX,zone_index).commit();
    }
    public int getLocationZoneIndex(){
        int result = AppConstants.VALUE_DEFAULT_ZONE_INDEX;
        if (mSettings!=null && mSettings.contains(AppConstants.KEY_PREF_ZONE_INDEX)){
            result = mSettings.getInt(AppConstants.KEY_PREF_ZONE_INDEX,result);
        }
        return result;
    }

    //First launch flag
    public void setFlagFirstTime(boolean flag_first_time){
        String keyFlagFirstTime = mContext.getString(R.string.key_firsttime);
        mSettings.edit().putBoolean(keyFlagFirstTime,flag_first_time).commit();
    }

    public boolean getFlagFirstTime(){
        // Defaults to true, so a fresh install, or one whose settings were cleared, reads as a
        // first launch.
        boolean result = true;
        String keyFlagFirstTime = mContext.getString(R.string.key_firsttime);
        if (mSettings!=null && mSettings.contains(keyFlagFirstTime)){
            result = mSettings.getBoolean(keyFlagFirstTime, result);
        }
        return result;
    }


}
