package com.calvaro.android.MalaysiaPrayer.Widget;

import android.app.AlarmManager;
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

import java.util.Calendar;

/**
 * Shows the next prayer and schedules its own refresh for one minute past that prayer's time.
 */
public class MYPWidgetProviderSingleline extends AppWidgetProvider {

    private String 					mDBTableName;
    private int						mLocationZoneIndex;
	private int						mLocationStateIndex;
    PendingIntent 					mSelfpendingIntent;

    private UtilManager 			 mUM;
    private PrayerManager 			 mPM;
    private AlarmPrefManager 		 mAPM;
    
	/**
	 * When this is false, no refresh alarm is set.
	 */
	private boolean flag_update_needed = true;

    @Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds) 
    {
        mUM = new UtilManager( context );
        mPM = new PrayerManager( context );
        mAPM = new AlarmPrefManager( context );
        // This starts as the current time. It is the base for tomorrow's date and stays the alarm
        // time if no prayer time is found.
        Calendar updatetimer = Calendar.getInstance();
        
        // Get a handle for the alarm since we are going to use the same self pending intent to wake up the widget update service
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

        Intent launchIntent = null;
        PendingIntent pending = null;
        
        Intent selfintent = null;
        int nextprayerid;
        String prayertime;
        String prayername;
        boolean alarmstate;
        String placeholder_str  = "--";
        
		// Assume that an alarm/update is needed
		flag_update_needed = true;
		
		// Get prayer details
		try
		{
			try
			{
				// A NullPointerException is taken to mean no prayer is left today. An id above 7
				// returned normally still leads to tomorrow's first prayer, but the alarm stays
				// enabled.
				nextprayerid = mPM.getNextPrayer();        				
		    }
		    catch( NullPointerException ex )
		    {
		    	// Get first prayer from the next day
		    	nextprayerid = 8;
		    	
		    	// Use to indicate no further alarm is needed
		    	flag_update_needed = false;
			}

			if ( nextprayerid <= MainActivity.ALARM_ID_MAX )
			{
				try
				{
					prayertime = mPM.getTimeTodayString( nextprayerid );
					// If the lookup above throws, this is skipped. The alarm then fires one minute
					// from now.
					updatetimer = mPM.getTimeTodayCal( nextprayerid );        				
			    }
			    catch( NullPointerException ex )
			    {
			    	prayertime = placeholder_str;
			    }
			}
			else
			{
	        	// Get tomorrow's date
				updatetimer.add(Calendar.DATE,1);
				// Start with the first prayer
				nextprayerid = MainActivity.ALARM_ID_P1;		
				try
				{
					// Grab the first prayer time of the tomorrow from the db
					prayertime = mPM.getTimeByDateString( nextprayerid, updatetimer.get(Calendar.YEAR), updatetimer.get(Calendar.MONTH), updatetimer.get(Calendar.DATE) );
					// Year, month and day are read before updatetimer is replaced. Calendar.MONTH
					// is passed zero-based, as Calendar gives it.
					updatetimer = mPM.getTimeByDateCal( nextprayerid, updatetimer.get(Calendar.YEAR), updatetimer.get(Calendar.MONTH), updatetimer.get(Calendar.DATE) );
			    }
			    catch( NullPointerException ex )
			    {
			    	// The data isn't available
			    	prayertime = placeholder_str;
				}
			}
	        // If nothing is returned for prayertime
	        if ( prayertime == null )
	        	prayertime = placeholder_str;
	        
	        // Force an update of the next heartbeat
	        updatetimer.add(Calendar.MINUTE,1);
		          
	        // Both lookups must stay above the close below, since mPM is null after it.
	        prayername = mPM.getPrayerName( nextprayerid );
	        alarmstate = mAPM.getStateEnable( nextprayerid );
	        
    		if ( mPM != null )
    		{
    			mPM.closeDB();
    			mPM = null;
    		}
		
			// The alarm rebroadcasts ACTION_APPWIDGET_UPDATE with these ids, which runs onUpdate
			// again.
			selfintent = new Intent(context,MYPWidgetProviderSingleline.class);
		
			// Indicate that it is an update intent
			selfintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		
			// Set the widgetid list
			selfintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS , appWidgetIds);
		
			// Prepare the pending intent
			mSelfpendingIntent = PendingIntent.getBroadcast(context,0, selfintent,PendingIntent.FLAG_UPDATE_CURRENT);
		
			// 1st - When the widget is tapped on, ti will open the app/launch activity
			launchIntent = new Intent(context, MainActivity.class);
			pending = PendingIntent.getActivity(context, 0,launchIntent, 0);
	
			// Get all ids
    		ComponentName thisWidget = new ComponentName(context,MYPWidgetProviderSingleline.class);
    		int [] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		
	    	for (int widgetId : allWidgetIds) {
	    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_singleline);
    			
				remoteViews.setTextViewText(R.id.widget_r1c1, prayername );
				remoteViews.setTextViewText(R.id.widget_r1c2, prayertime );

				// When alarm is set to enabled
				if ( alarmstate )
					remoteViews.setImageViewResource( R.id.widget_r1c3, R.drawable.ic_alarm_active );
				else
					remoteViews.setImageViewResource( R.id.widget_r1c3, R.drawable.ic_alarm_inactive );
				
				remoteViews.setOnClickPendingIntent( R.id.widget_r1c1, pending );
				remoteViews.setOnClickPendingIntent( R.id.widget_r1c2, pending );
				remoteViews.setOnClickPendingIntent( R.id.widget_r1c3, pending );
				
	    		// Instruct the widget manager to update the widget
	    		appWidgetManager.updateAppWidget(widgetId, remoteViews);
	    	}
		}
        catch( ExItemNotFound ex )
        {
        	// Ignored when PrayerManager cannot obtain prayer data for a prayer ID
        	mPM.closeDB();
        	mPM = null;
		}

    	// mSelfpendingIntent stays null if ExItemNotFound was thrown before it was built, so no
    	// alarm is set then. For example, a prayer at 13:15 gives an alarm at 13:16. Setting again
    	// with the same PendingIntent replaces the earlier alarm, and RTC does not wake a sleeping
    	// device.
    	if ( flag_update_needed && mSelfpendingIntent != null )
    	{
    		// Alarm triggered
    		alarmManager.set( AlarmManager.RTC, updatetimer.getTimeInMillis(), mSelfpendingIntent );
    	}
	}

    @Override
    public void onDisabled( Context context ) 
    {
    	// Get handle to the alarm manager
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );

    	// A new provider instance handles each broadcast, so rebuild the matching self pending intent
    	if ( mSelfpendingIntent == null )
    	{
    		// PendingIntent matching ignores extras, so this intent, built without the widget ids,
    		// still matches the scheduled one.
    		Intent selfintent = new Intent(context,MYPWidgetProviderSingleline.class);
    		selfintent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    		mSelfpendingIntent = PendingIntent.getBroadcast(context,0, selfintent,PendingIntent.FLAG_UPDATE_CURRENT);
    	}

    	// Cancel the pending self update
    	alarmManager.cancel( mSelfpendingIntent );
    }

}
