/*
 * Loads the alarm named by the intent, turns an enabled one-shot off or else clears its snooze,
 * then starts the klaxon service and the alert screen. The alert needs a new task because a
 * receiver has no task of its own.
 */
package andro.chal.easyclockwidgetlite.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the AlarmManager's intent when an alarm or its snooze is due: starts the sound and the
 * alert screen, turns a one-shot alarm off and arms the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context _Context, Intent _Intent)
	{
		int l_iAlarmId = _Intent.getIntExtra(Alarms.ALARM_ID, -1);
		Alarm l_Alarm = Alarms.getAlarm(_Context.getContentResolver(), l_iAlarmId);
		// A snooze for this alarm has rung now, if there was one: turning a one-shot off drops it,
		// as clearSnoozeAlert does otherwise.
		if (l_Alarm != null && l_Alarm.enabled && !l_Alarm.daysOfWeek.isRepeatSet())
		{
			l_Alarm.enabled = false;
			Alarms.setAlarm(_Context, l_Alarm);
		}
		else
			Alarms.clearSnoozeAlert(_Context, l_iAlarmId);
		// The snooze is cleared even for a deleted alarm, before this early return.
		if (l_Alarm == null)
			return;

		_Context.startService(new Intent(_Context, AlarmKlaxon.class).putExtra(Alarms.ALARM_ID, l_iAlarmId));
		_Context.startActivity(new Intent(_Context, AlarmAlert.class).putExtra(Alarms.ALARM_ID, l_iAlarmId)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
