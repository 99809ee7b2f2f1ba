/*
 * Fills every placed instance of the multiline widget with one row per prayer ID from ALARM_ID_P1
 * to ALARM_ID_MAX. For each row, it shows the prayer name, today's time and an alarm on/off icon.
 * onUpdate builds the prayer and alarm-preference managers and reads each prayer's values from
 * them. It writes the values into a fresh RemoteViews for each widget ID and then closes the
 * prayer database.
 */
package com.calvaro.android.MalaysiaPrayer.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calvaro.android.MalaysiaPrayer.Alarm.AlarmPrefManager;
import com.calvaro.android.MalaysiaPrayer.Ex.ExItemNotFound;
import com.calvaro.android.MalaysiaPrayer.MainActivity;
import com.calvaro.android.MalaysiaPrayer.PrayerInfo.PrayerManager;
import com.calvaro.android.MalaysiaPrayer.R;
import com.calvaro.android.MalaysiaPrayer.Util.UtilManager;

public class MYPWidgetProviderMultiline extends AppWidgetProvider {

    private String 					mDBTableName;
    private int						mLocationZoneIndex;
	private int						mLocationStateIndex;
    PendingIntent 					mSelfpendingIntent;

    private UtilManager 			 mUM;
    private PrayerManager 			 mPM;
    private AlarmPrefManager 		 mAPM;
    
    @Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds) 
    {
        // Fresh managers are built on each onUpdate call, and mPM is closed and cleared before the
        // method returns.
        mUM = new UtilManager( context );
        mPM = new PrayerManager( context );
        mAPM = new AlarmPrefManager( context );
        
        // Column 1 is the prayer name, column 2 the prayer time, column 3 the alarm state icon
        int resourceIdCol1[] = {R.id.widget_r1c1,R.id.widget_r2c1,R.id.widget_r3c1,R.id.widget_r4c1,R.id.widget_r5c1,R.id.widget_r6c1};
        int resourceIdCol2[] = {R.id.widget_r1c2,R.id.widget_r2c2,R.id.widget_r3c2,R.id.widget_r4c2,R.id.widget_r5c2,R.id.widget_r6c2};
        int resourceIdCol3[] = {R.id.widget_r1c3,R.id.widget_r2c3,R.id.widget_r3c3,R.id.widget_r4c3,R.id.widget_r5c3,R.id.widget_r6c3};
        String prayername;
        String prayertime;
        
		Intent launchIntent = null;
		PendingIntent pending = null;
		// 1st - When the widget is tapped on, ti will open the app/launch activity
		launchIntent = new Intent( context, MainActivity.class );
		// One activity PendingIntent is shared by all three cells of every row, so a tap anywhere
		// on the widget opens MainActivity.
		pending = PendingIntent.getActivity( context, 0, launchIntent, 0 );
 
		// Get all ids
		ComponentName thisWidget = 
			new ComponentName( context, MYPWidgetProviderMultiline.class );
		// Every instance of this provider is refreshed, not just the appWidgetIds passed in by the
		// broadcast.
		int [] allWidgetIds = appWidgetManager.getAppWidgetIds( thisWidget );
		
		boolean alarmstate;
		String placeholder_str  = "--";
		try
		{
			// An ExItemNotFound from any row ends both loops, so the remaining rows and widgets
			// are not updated in this call.
			for (int widgetId : allWidgetIds) {
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_multiline);

				// The row index is the prayer ID minus 2, so ID 2 fills row one; the arrays have
				// six slots, so the IDs must stay within 2 to 7.
				for ( int nextprayerid=MainActivity.ALARM_ID_P1; nextprayerid<=MainActivity.ALARM_ID_MAX; nextprayerid++ )
				{
					prayername = mPM.getPrayerName( nextprayerid );
					// A NullPointerException from the lookup and a null result both end up showing
					// "--" in the time column.
					try
			        {
						prayertime = mPM.getTimeTodayString( nextprayerid );
			        }
			        catch( NullPointerException ex )
			        {
			        	prayertime = placeholder_str;
			    	}
	
					// If nothing is returned for prayertime
					if ( prayertime == null )
						prayertime = placeholder_str;
					
					// Get alarm state
					alarmstate = mAPM.getStateEnable( nextprayerid );
					
					remoteViews.setTextViewText(resourceIdCol1[ (nextprayerid-2) ], prayername );
					remoteViews.setTextViewText(resourceIdCol2[ (nextprayerid-2) ], prayertime );
					// When alarm is set to enabled
					if ( alarmstate )
						remoteViews.setImageViewResource( resourceIdCol3[ (nextprayerid-2) ], R.drawable.ic_alarm_active );
					else
						remoteViews.setImageViewResource( resourceIdCol3[ (nextprayerid-2) ], R.drawable.ic_alarm_inactive );
					
					remoteViews.setOnClickPendingIntent( resourceIdCol1[(nextprayerid-2)], pending );
					remoteViews.setOnClickPendingIntent( resourceIdCol2[(nextprayerid-2)], pending );
					remoteViews.setOnClickPendingIntent( resourceIdCol3[(nextprayerid-2)], pending );
				}
				// Instruct the widget manager to update the widget
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}
        catch( ExItemNotFound ex )
        {
        	// Ignored when PrayerManager cannot obtain prayer data for a prayer ID
		}
        
        // Reached whether or not ExItemNotFound was caught, so the database is closed in both
        // cases.
        if ( mPM != null )
        {
        	mPM.closeDB();
        	mPM = null;
        }
	}
}
