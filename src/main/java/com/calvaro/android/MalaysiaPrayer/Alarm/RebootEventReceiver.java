/*
 * Re-registers every enabled alarm when the broadcast arrives, then refreshes the widget.
 */
package com.calvaro.android.MalaysiaPrayer.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvaro.android.MalaysiaPrayer.Util.UtilManager;

public class RebootEventReceiver extends BroadcastReceiver {

    AlarmScheduleManager mASM;
    UtilManager mUM;

    @Override
    public void onReceive(Context context, Intent intent) {
        mASM = new AlarmScheduleManager(context);
        mUM = new UtilManager(context);
        mASM.restoreScheduleAll();
        // closeDB must follow restoreScheduleAll, which reads prayer times through the database.
        mASM.closeDB();
        mUM.updateWidget();
    }

}
