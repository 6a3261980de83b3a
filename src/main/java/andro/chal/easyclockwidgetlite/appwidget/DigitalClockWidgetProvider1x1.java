/*
 * Drives the 1x1 digital clock widget. Each onUpdate starts DigitalClockWidgetUpdateService1x1 at
 * once for every 1x1 instance and schedules a repeating RTC alarm that restarts the service at
 * each minute boundary. onDisabled cancels that alarm. A broadcast with the click action opens
 * ClockActivity with the clicked widget's id.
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

/**
 * App widget provider for the 1x1 digital clock widget.
 */
public class DigitalClockWidgetProvider1x1 extends AppWidgetProvider {
	/**
	 * One minute in milliseconds; used both as the repeat interval and as the boundary for
	 * aligning the first alarm.
	 */
	private long UPADTE_PERIOD = 60 * 1000;
	/**
	 * Holds the PendingIntent created by StartUpdateService in this receiver instance only.
	 */
	PendingIntent m_UpdatePendingIntent = null;
	public static final String CLOCK_ACTION_WIDGET_CLICK_1x1 = "andro.chal.easyclockwidgetlite.appwidget.CLOCK_ACTION_WIDGET_CLICK_1x1";
	public static final String CLOCK_PARAM_WIDGET_POSITION_1x1 = "andro.chal.easyclockwidgetlite.appwidget.CLOCK_PARAM_WIDGET_POSITION_1x1";

	@Override
	public void onEnabled(Context _Context) {
		super.onEnabled(_Context);
	}

	@Override
	public void onDisabled(Context _Context) {
		super.onDisabled(_Context);
		AlarmManager l_AlarmManager = (AlarmManager) _Context
				.getSystemService(Context.ALARM_SERVICE);
		// A new receiver instance handles each broadcast, so look up the scheduled intent again
		if (m_UpdatePendingIntent == null) {
			// FLAG_NO_CREATE returns null when no such PendingIntent exists. This bare Intent
			// still matches the scheduled one because Intent matching ignores extras.
			m_UpdatePendingIntent = PendingIntent.getService(_Context, 0,
					new Intent(_Context, DigitalClockWidgetUpdateService1x1.class),
					PendingIntent.FLAG_NO_CREATE);
		}
		if (m_UpdatePendingIntent != null) {
			l_AlarmManager.cancel(m_UpdatePendingIntent);
		}
		m_UpdatePendingIntent = null;
	}

	@Override
	public void onUpdate(Context _Context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try {
			final int N = appWidgetIds.length;
			ComponentName l_ThisWidget = new ComponentName(_Context,
					DigitalClockWidgetProvider1x1.class);
			// All ids for this provider, not only appWidgetIds, so the service and the alarm cover
			// every 1x1 instance even when the system updates just some of them.
			int[] l_ariAllWidgetIds = appWidgetManager
					.getAppWidgetIds(l_ThisWidget);
			Intent l_UpdateServiceIntent = new Intent(_Context,
					DigitalClockWidgetUpdateService1x1.class);
			l_UpdateServiceIntent.putExtra(
					AppWidgetManager.EXTRA_APPWIDGET_IDS, l_ariAllWidgetIds);
			_Context.startService(l_UpdateServiceIntent);
			StartUpdateService(_Context, l_ariAllWidgetIds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void StartUpdateService(Context _Context, int[] _iWidgetIds) {
		AlarmManager l_AlarmManager = (AlarmManager) _Context
				.getSystemService(Context.ALARM_SERVICE);
		Intent l_UpdateServiceIntent = new Intent(_Context,
				DigitalClockWidgetUpdateService1x1.class);
		l_UpdateServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				_iWidgetIds);
		// The same component and request code 0 yield the same PendingIntent each time.
		// FLAG_UPDATE_CURRENT replaces its extras with the latest id list, and setRepeating with
		// it replaces any earlier alarm rather than adding one.
		m_UpdatePendingIntent = PendingIntent.getService(_Context, 0,
				l_UpdateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Align the first update to the start of the next minute
		long l_lFirstTriggerTime = System.currentTimeMillis();
		// Rounds up to the next whole minute. For example, now = 125,000 ms gives 125,000 % 60,000
		// = 5,000, and 125,000 + 55,000 = 180,000. Exactly on a minute, the remainder is 0 and the
		// first alarm comes a full minute later. RTC alarms do not wake the device.
		l_lFirstTriggerTime += UPADTE_PERIOD - (l_lFirstTriggerTime % UPADTE_PERIOD);
		l_AlarmManager.setRepeating(AlarmManager.RTC, l_lFirstTriggerTime,
				UPADTE_PERIOD, m_UpdatePendingIntent);
	}

	@Override
	public void onReceive(Context _Context, Intent _Intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled; the click action is handled here.
		super.onReceive(_Context, _Intent);
		if (CLOCK_ACTION_WIDGET_CLICK_1x1.equals(_Intent.getAction())) {
			// Falls back to INVALID_APPWIDGET_ID when the extra is missing; the activity is still
			// opened with that value.
			int l_iWidgetId = _Intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			ProcessWidgetClick(_Context, l_iWidgetId, _Intent);
		}
	}

	private void ProcessWidgetClick(final Context _Context, int _iWidgetId,
			final Intent _Intent) {
		Intent l_MenuIntent = new Intent(_Context, ClockActivity.class);
		// NEW_TASK is required to start an activity from a receiver's non-activity Context.
		l_MenuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		l_MenuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _iWidgetId);
		_Context.startActivity(l_MenuIntent);
	}

}
