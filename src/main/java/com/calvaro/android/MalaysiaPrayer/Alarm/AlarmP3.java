/*
 * Broadcast receiver that AlarmScheduleManager targets for alarm P3; each broadcast builds an
 * Alarm, which posts the P3 notification.
 */
package com.calvaro.android.MalaysiaPrayer.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvaro.android.MalaysiaPrayer.MainActivity;

public class AlarmP3 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Alarm(context, intent, MainActivity.ALARM_ID_P3);
    }
}
