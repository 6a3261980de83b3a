/*
 * Keeps alarms in AlarmProvider and keeps the system AlarmManager in step with them. Every path
 * that changes an alarm or the snooze ends in setNextAlert. That method walks all rows, arms or
 * cancels one PendingIntent per alarm id plus one for the snooze, then writes the earliest time to
 * DigitalClockPreference and broadcasts ALARM_NEXT_ALARM_ACTION. The snooze is state shared
 * through the default SharedPreferences and holds one alarm at a time. calculateAlarm turns hour,
 * minute and repeat days into the next wall-clock time, used both for arming and for the values
 * returned to callers.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads and writes alarms through AlarmProvider. After every add, change and delete it arms the
 * AlarmManager for each enabled alarm and publishes the earliest as the next-alarm text.
 */
public class Alarms
{
	/**
	 * Sent by the AlarmManager when an alarm is due, with the alarm's id in ALARM_ID.
	 */
	public static final String ALARM_ALERT_ACTION = "andro.chal.easyclockwidgetlite.alarm.ALARM_ALERT";
	/**
	 * Sent after the next-alarm text has changed; the clock and the widgets listen for it.
	 */
	public static final String ALARM_NEXT_ALARM_ACTION = "andro.chal.easyclockwidgetlite.alarm.ALARM_NEXT_ALARM";
	/**
	 * Extra key read back from the ALARM_ALERT_ACTION intent; for the snooze intent it carries the
	 * snoozed alarm's id, not the -1 request code.
	 */
	public static final String ALARM_ID = "alarm_id";
	/**
	 * SimpleDateFormat pattern for the next-alarm text: short weekday, then hour 1 to 24 with no
	 * leading zero. So 19:05 on a Monday gives "Mon 19:05", and 00:30 shows as 24:30.
	 */
	private static final String NEXT_ALARM_FORMAT = "E k:mm";
	/**
	 * The snoozed alarm and the time it rings again, kept in the default preferences.
	 */
	private static final String KEY_SNOOZE_ID = "snooze_id";
	/**
	 * When these keys are absent there is no snooze: readers fall back to -1 for the id and
	 * Long.MAX_VALUE for the time.
	 */
	private static final String KEY_SNOOZE_TIME = "snooze_time";

	/**
	 * Returns the stored alarm with this id, or null.
	 */
	public static Alarm getAlarm(ContentResolver _ContentResolver, int _iAlarmId)
	{
		// The id is part of the URI, so only the first row is read; the cursor is always closed
		// here, and an empty result leaves null.
		Cursor l_Cursor = _ContentResolver.query(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, _iAlarmId),
				AlarmProvider.COLUMNS, null, null, null);
		Alarm l_Alarm = null;
		if (l_Cursor.moveToFirst())
			l_Alarm = new Alarm(l_Cursor);
		l_Cursor.close();
		return l_Alarm;
	}

	/**
	 * Every stored alarm, in time order.
	 */
	public static Cursor getAlarmsCursor(ContentResolver _ContentResolver)
	{
		// Sorted by hour then minutes, so 6:45 lists before 7:05 whatever the days. The caller
		// owns the returned cursor and must close it.
		return _ContentResolver.query(AlarmProvider.CONTENT_URI, AlarmProvider.COLUMNS, null, null,
				AlarmProvider.KEY_HOUR + ", " + AlarmProvider.KEY_MINUTES);
	}

	/**
	 * Stores a new alarm, gives it its id and returns its next time in milliseconds.
	 */
	public static long addAlarm(Context _Context, Alarm _Alarm)
	{
		// CreateContentValues never writes COLUMNS[0]. The new id is read back from the returned
		// URI and set on _Alarm before setNextAlert re-arms everything.
		Uri l_Uri = _Context.getContentResolver().insert(AlarmProvider.CONTENT_URI, CreateContentValues(_Alarm));
		_Alarm.id = (int) ContentUris.parseId(l_Uri);
		setNextAlert(_Context);
		// Computed even when the alarm is disabled; only setNextAlert decides what actually gets
		// armed.
		return calculateAlarm(_Alarm.hour, _Alarm.minutes, _Alarm.daysOfWeek).getTimeInMillis();
	}

	/**
	 * Stores the alarm over the row of its id and returns its next time in milliseconds.
	 */
	public static long setAlarm(Context _Context, Alarm _Alarm)
	{
		// Every column that CreateContentValues writes is overwritten, so _Alarm must be complete,
		// not just carry the changed fields.
		_Context.getContentResolver().update(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, _Alarm.id),
				CreateContentValues(_Alarm), null, null);
		// An alarm turned off drops its pending snooze.
		if (_Alarm.enabled)
			setNextAlert(_Context);
		else
			clearSnoozeAlert(_Context, _Alarm.id);
		return calculateAlarm(_Alarm.hour, _Alarm.minutes, _Alarm.daysOfWeek).getTimeInMillis();
	}

	/**
	 * Removes the row, then cancels its PendingIntent: the request code is the alarm id, and
	 * Long.MAX_VALUE means cancel. The cancel is needed because setNextAlert only visits rows that
	 * still exist. clearSnoozeAlert then drops a snooze owned by this alarm and always re-runs
	 * setNextAlert, which refreshes the next-alarm text without the deleted alarm.
	 */
	public static void deleteAlarm(Context _Context, int _iAlarmId)
	{
		_Context.getContentResolver().delete(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, _iAlarmId), null, null);
		SetAlert(_Context, _iAlarmId, _iAlarmId, Long.MAX_VALUE);
		clearSnoozeAlert(_Context, _iAlarmId);
	}

	/**
	 * Values go by position in AlarmProvider.COLUMNS, so this order must track that array.
	 * Booleans are stored as 1 or 0, a null alert as a null column, and the days as DaysOfWeek's
	 * coded int.
	 */
	private static ContentValues CreateContentValues(Alarm _Alarm)
	{
		ContentValues l_Values = new ContentValues();
		String[] l_Columns = AlarmProvider.COLUMNS;
		l_Values.put(l_Columns[1], _Alarm.enabled ? 1 : 0);
		l_Values.put(l_Columns[2], _Alarm.label);
		l_Values.put(l_Columns[3], _Alarm.hour);
		l_Values.put(l_Columns[4], _Alarm.minutes);
		l_Values.put(l_Columns[5], _Alarm.daysOfWeek.getCoded());
		l_Values.put(l_Columns[6], _Alarm.vibrate ? 1 : 0);
		l_Values.put(l_Columns[7], _Alarm.soundType);
		l_Values.put(l_Columns[8], (_Alarm.alert == null) ? null : _Alarm.alert.toString());
		l_Values.put(l_Columns[9], _Alarm.soundFadeIn ? 1 : 0);
		l_Values.put(l_Columns[10], _Alarm.soundFadeDuration);
		l_Values.put(l_Columns[11], _Alarm.volume);
		l_Values.put(l_Columns[12], _Alarm.snoozeMethod);
		l_Values.put(l_Columns[13], _Alarm.snoozeDuration);
		l_Values.put(l_Columns[14], _Alarm.dismissMethod);
		l_Values.put(l_Columns[15], _Alarm.mathDifficulty);
		l_Values.put(l_Columns[16], _Alarm.mathNumToSnooze);
		l_Values.put(l_Columns[17], _Alarm.mathNumToDismiss);
		return l_Values;
	}

	/**
	 * The alarm rings again at _lTime, unless an enabled alarm comes first.
	 */
	public static void saveSnoozeAlert(Context _Context, int _iAlarmId, long _lTime)
	{
		// commit() writes synchronously, so setNextAlert below reads the new snooze. A second
		// snooze replaces the first, since only one id and one time are kept.
		PreferenceManager.getDefaultSharedPreferences(_Context).edit().putInt(KEY_SNOOZE_ID, _iAlarmId)
				.putLong(KEY_SNOOZE_TIME, _lTime).commit();
		setNextAlert(_Context);
	}

	/**
	 * Drops the snooze when it is this alarm's, then re-arms.
	 */
	public static void clearSnoozeAlert(Context _Context, int _iAlarmId)
	{
		SharedPreferences l_Prefs = PreferenceManager.getDefaultSharedPreferences(_Context);
		// Only the owner's snooze is removed. setNextAlert runs either way, so turning off or
		// deleting any alarm re-arms the rest.
		if (l_Prefs.getInt(KEY_SNOOZE_ID, -1) == _iAlarmId)
			l_Prefs.edit().remove(KEY_SNOOZE_ID).remove(KEY_SNOOZE_TIME).commit();
		setNextAlert(_Context);
	}

	/**
	 * Arms the AlarmManager for every enabled alarm, each with its own PendingIntent so that alarms
	 * at the same minute all ring, and for the pending snooze with another; disarms the alarms that
	 * are off. Then stores and broadcasts the earliest as the next-alarm text ("" for none).
	 */
	public static void setNextAlert(Context _Context)
	{
		SharedPreferences l_Prefs = PreferenceManager.getDefaultSharedPreferences(_Context);
		// The snooze time seeds the minimum, so a snooze earlier than every enabled alarm becomes
		// the next-alarm text. With no snooze the seed is Long.MAX_VALUE, and SetAlert cancels the
		// snooze intent.
		long l_lNextTime = l_Prefs.getLong(KEY_SNOOZE_TIME, Long.MAX_VALUE);
		// Request code -1 gives the snooze its own PendingIntent, apart from the per-alarm ones
		// keyed by alarm id, while the extra names the snoozed alarm.
		SetAlert(_Context, -1, l_Prefs.getInt(KEY_SNOOZE_ID, -1), l_lNextTime);
		Cursor l_Cursor = getAlarmsCursor(_Context.getContentResolver());
		while (l_Cursor.moveToNext())
		{
			Alarm l_Alarm = new Alarm(l_Cursor);
			// A disabled alarm gets Long.MAX_VALUE, which makes SetAlert cancel any intent still
			// armed for it and never wins the minimum.
			long l_lTime = l_Alarm.enabled ? calculateAlarm(l_Alarm.hour, l_Alarm.minutes, l_Alarm.daysOfWeek).getTimeInMillis()
					: Long.MAX_VALUE;
			SetAlert(_Context, l_Alarm.id, l_Alarm.id, l_lTime);
			l_lNextTime = Math.min(l_lNextTime, l_lTime);
		}
		l_Cursor.close();

		// Locale.US keeps the weekday text fixed whatever the device language. With no alarm and
		// no snooze, NONE_NEXT_ALARM is stored.
		new DigitalClockPreference(_Context).setNextAlarm((l_lNextTime == Long.MAX_VALUE) ? DigitalClockPreference.NONE_NEXT_ALARM
				: new SimpleDateFormat(NEXT_ALARM_FORMAT, Locale.US).format(l_lNextTime));
		// Sent only after the text is stored, so receivers that read DigitalClockPreference see
		// the new value.
		_Context.sendBroadcast(new Intent(ALARM_NEXT_ALARM_ACTION));
	}

	/**
	 * Arms the PendingIntent of this request code to ring the alarm at _lTime, or disarms it when
	 * _lTime is Long.MAX_VALUE.
	 */
	private static void SetAlert(Context _Context, int _iRequestCode, int _iAlarmId, long _lTime)
	{
		AlarmManager l_AlarmManager = (AlarmManager) _Context.getSystemService(Context.ALARM_SERVICE);
		// Action and package are the same on every call, so the request code alone decides which
		// PendingIntent matches. FLAG_UPDATE_CURRENT replaces the extras of an existing one.
		// cancel finds the intent armed earlier because extras take no part in the match.
		Intent l_Intent = new Intent(ALARM_ALERT_ACTION).setPackage(_Context.getPackageName()).putExtra(ALARM_ID, _iAlarmId);
		PendingIntent l_PendingIntent = PendingIntent.getBroadcast(_Context, _iRequestCode, l_Intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (_lTime == Long.MAX_VALUE)
			l_AlarmManager.cancel(l_PendingIntent);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			l_AlarmManager.setExact(AlarmManager.RTC_WAKEUP, _lTime, l_PendingIntent);
		else
			l_AlarmManager.set(AlarmManager.RTC_WAKEUP, _lTime, l_PendingIntent);
	}

	/**
	 * The next time, strictly after now, at this hour and minute on one of the days (any day when
	 * none is set).
	 */
	public static Calendar calculateAlarm(int _iHour, int _iMinute, Alarm.DaysOfWeek _DaysOfWeek)
	{
		Calendar l_Now = Calendar.getInstance();
		// Cloning keeps today's date and time zone; only the time-of-day fields change below.
		Calendar l_Calendar = (Calendar) l_Now.clone();
		l_Calendar.set(Calendar.HOUR_OF_DAY, _iHour);
		l_Calendar.set(Calendar.MINUTE, _iMinute);
		l_Calendar.set(Calendar.SECOND, 0);
		l_Calendar.set(Calendar.MILLISECOND, 0);
		// A time today that is not strictly later than now moves to tomorrow. At 08:30:15, an
		// alarm for 08:30 or 07:00 goes to tomorrow, while one for 09:00 stays today.
		if (!l_Calendar.after(l_Now))
			l_Calendar.add(Calendar.DAY_OF_YEAR, 1);
		// DaysOfWeek.getNextAlarm reports how many more days it takes from this candidate to reach
		// a chosen day; a result of 0 or less keeps the candidate.
		int l_iDaysToAdd = _DaysOfWeek.getNextAlarm(l_Calendar);
		if (l_iDaysToAdd > 0)
			l_Calendar.add(Calendar.DAY_OF_YEAR, l_iDaysToAdd);
		return l_Calendar;
	}

	/**
	 * "7:05 PM" or "19:05", in the clock's 12 or 24 hour setting. The days are shown apart, by the
	 * Repeat row and the list's days text.
	 */
	public static String formatTime(Context _Context, int _iHour, int _iMinute, Alarm.DaysOfWeek _DaysOfWeek)
	{
		// Today's date is kept, but only hour and minute reach the pattern, so the date never
		// shows.
		Calendar l_Calendar = Calendar.getInstance();
		l_Calendar.set(Calendar.HOUR_OF_DAY, _iHour);
		l_Calendar.set(Calendar.MINUTE, _iMinute);
		// Follows DigitalClockPreference's 24-hour setting rather than the system one; the default
		// locale supplies the AM/PM marker.
		String l_strFormat = new DigitalClockPreference(_Context).is24HourFormat() ? "H:mm" : "h:mm a";
		return new SimpleDateFormat(l_strFormat, Locale.getDefault()).format(l_Calendar.getTime());
	}
}
