/*
 * Broadcast receiver that AlarmScheduleManager targets for alarm SR; each broadcast builds an
 * Alarm, which posts the SR notification.
 */
package com.calvaro.android.MalaysiaPrayer.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvaro.android.MalaysiaPrayer.MainActivity;

public class AlarmSR extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Alarm(context, intent, MainActivity.ALARM_ID_SR);
    }

}
