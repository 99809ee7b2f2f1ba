/*
 * Posts the notification for one fired alarm, then refreshes the main screen. All the work runs in
 * the constructor. It picks the message text from the alarm id and asks AlarmPrefManager for that
 * id's sound URI. It then posts a vibrating, auto-cancelling notification whose tap opens
 * MainActivity, and finally calls MainActivity.updateActivityOnAlarm.
 */
package com.calvaro.android.MalaysiaPrayer.Alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvaro.android.MalaysiaPrayer.MainActivity;
import com.calvaro.android.MalaysiaPrayer.R;

public class Alarm {

    String mNotificationString;
    AlarmPrefManager mAPM;
    NotificationManager nm;

    Alarm(Context context, Intent intent, int alarmid){
        mAPM = new AlarmPrefManager(context);
        nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens MainActivity; with request code 0 and flags 0, every
        // alarm shares one activity PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        //Set appropriate value for notification text
        switch (alarmid){
            case MainActivity.ALARM_ID_S: mNotificationString = context.getString(R.string.notification_s); break;
            case MainActivity.ALARM_ID_P1: mNotificationString = context.getString(R.string.notification_p1); break;
            case MainActivity.ALARM_ID_SR: mNotificationString = context.getString(R.string.notification_sr); break;
            case MainActivity.ALARM_ID_P2: mNotificationString = context.getString(R.string.notification_p2); break;
            case MainActivity.ALARM_ID_P3: mNotificationString = context.getString(R.string.notification_p3); break;
            case MainActivity.ALARM_ID_P4: mNotificationString = context.getString(R.string.notification_p4); break;
            case MainActivity.ALARM_ID_P5: mNotificationString = context.getString(R.string.notification_p5); break;
            // Any id outside the seven known ones gets the fixed text "Alarm" instead of a string
            // resource.
            default: mNotificationString = "Alarm"; break;
        }
            Notification notif = new Notification(R.drawable.ic_myp, mNotificationString, System.currentTimeMillis());
            // The URI points at the adhan audio when this id's adhan flag is set, otherwise at the
            // plain tone.
            notif.sound = Uri.parse(mAPM.getPrefNotificationURISound(alarmid));
            notif.defaults |= Notification.DEFAULT_VIBRATE;
            notif.flags |= Notification.FLAG_AUTO_CANCEL;
            notif.setLatestEventInfo(context, context.getString(R.string.app_name), mNotificationString, pendingIntent);
            // With alarmid as the notification id, a second firing of the same alarm replaces its
            // earlier notification, while different alarms stack.
            nm.notify(alarmid, notif);

        MainActivity.updateActivityOnAlarm(context, alarmid);
    }

}
