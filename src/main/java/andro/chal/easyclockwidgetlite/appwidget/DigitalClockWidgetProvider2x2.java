/*
 * Keeps every placed 2x2 digital clock widget refreshed and opens the clock screen when one is
 * tapped. On each widget update broadcast it starts DigitalClockWidgetUpdateService2x2 at once
 * with the ids of all this provider's widgets. It then registers a repeating alarm that restarts
 * the same service on each whole minute. onDisabled cancels that alarm, and tap broadcasts become
 * a ClockActivity launch.
 */
package andro.chal.easyclockwidgetlite.appwidget;

import andro.chal.easyclockwidgetlite.ClockActivity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class DigitalClockWidgetProvider2x2 extends AppWidgetProvider {
	
	public final static String CLOCK_ACTION_WIDGET_CLICK_2x2 = "andro.chal.easyclockwidgetlite.appwidget.CLOCK_ACTION_WIDGET_CLICK_2x2";		
	public final static String CLOCK_PARAM_WIDGET_POSITION_2x2 = "andro.chal.easyclockwidgetlite.appwidget.CLOCK_PARAM_WIDGET_POSITION_2x2";
	/**
	 * Alarm interval and rounding unit in milliseconds; 60000 is one minute, so refreshes line up
	 * with minute changes.
	 */
	private long UPADTE_PERIOD = 60000;
	PendingIntent m_UpdatePendingIntent = null;	
	
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
		AlarmManager l_AlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (m_UpdatePendingIntent == null) {
			// A new receiver instance handles each broadcast, so rebuild the alarm's intent
			Intent l_UpdateServiceIntent = new Intent(context, DigitalClockWidgetUpdateService2x2.class);
			m_UpdatePendingIntent = PendingIntent.getService(context, 0, l_UpdateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// Cancel matches pending intents by intent identity and ignores extras, so the rebuilt
		// intent without widget ids still cancels the alarm set in StartUpdateService.
		l_AlarmManager.cancel(m_UpdatePendingIntent);
    	m_UpdatePendingIntent = null;
    }    
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	try{
			final int l_iSize = appWidgetIds.length;
			ComponentName l_ThisWidget = new ComponentName(context, DigitalClockWidgetProvider2x2.class);
			// Uses every id registered for this provider rather than only appWidgetIds, so all 2x2
			// instances are redrawn together.
			int[] l_ariAllWidgetIds = appWidgetManager.getAppWidgetIds(l_ThisWidget);
			Intent 	l_UpdateServiceIntent = new Intent(context, DigitalClockWidgetUpdateService2x2.class);
			l_UpdateServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, l_ariAllWidgetIds);
			// Immediate refresh, so the widget does not wait for the next minute boundary before
			// showing the time.
			context.startService(l_UpdateServiceIntent);
	    	
			StartUpdateService(context, l_ariAllWidgetIds);
    	} catch (final Exception e) {
			// Failures are only logged, so an exception above leaves the alarm unscheduled until
			// the next update broadcast.
			e.printStackTrace();
		}
    }

	/**
	 * Starts the update service.
	 * @param _Context 		Context
	 * @param _iWidgetIds 	Widget Ids
	 */
	private void StartUpdateService(Context _Context, int[] _iWidgetIds) {
		AlarmManager l_AlarmManager = (AlarmManager) _Context.getSystemService(Context.ALARM_SERVICE);
		Intent l_UpdateServiceIntent = new Intent(_Context, DigitalClockWidgetUpdateService2x2.class);
		l_UpdateServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, _iWidgetIds);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this service and
		// replaces its extras, so repeated updates keep a single alarm carrying the newest id
		// list.
		m_UpdatePendingIntent = PendingIntent.getService(_Context, 0, l_UpdateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		long l_lFirstTriggerTime = System.currentTimeMillis();
		// Rounds up to the next whole minute: at 125000 ms the remainder is 5000, so 55000 is
		// added for a first trigger at 180000; exactly on a boundary such as 120000 it waits a
		// full minute to 180000.
		l_lFirstTriggerTime += UPADTE_PERIOD - (l_lFirstTriggerTime % UPADTE_PERIOD);
		
		// RTC fires on wall-clock time without waking the device; setRepeating replaces an alarm
		// already set for the same pending intent.
		l_AlarmManager.setRepeating(AlarmManager.RTC, l_lFirstTriggerTime, UPADTE_PERIOD, m_UpdatePendingIntent);
	}    
    
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes standard widget broadcasts to onUpdate and onDisabled; only the
        // custom click action is handled below.
        super.onReceive(context, intent);
		final String l_strAction = intent.getAction();
		int l_iWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;	
		
		if(CLOCK_ACTION_WIDGET_CLICK_2x2.equals(l_strAction)){
			// A click broadcast without the id extra passes INVALID_APPWIDGET_ID on to the
			// activity.
			l_iWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			ProcessWidgetClick(context, l_iWidgetId, intent);
		}
    }    
    
	/**
	 * Process the widget click event.
	 * @param _Context
	 * @param _iWidgetId
	 * @param _Intent
	 */
	private void ProcessWidgetClick(Context _Context, int _iWidgetId, Intent _Intent){
		Intent l_MenuIntent = new Intent(_Context, ClockActivity.class);
		// Needed because the activity is started from a receiver context, not from another
		// activity.
		l_MenuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		l_MenuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _iWidgetId);
		_Context.startActivity(l_MenuIntent);
	}    
    
}
