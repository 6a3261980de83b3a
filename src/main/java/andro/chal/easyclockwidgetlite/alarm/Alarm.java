/*
 * Models one alarm and builds it three ways: from built-in defaults at the current time, from the
 * user's defaults kept in shared preferences, or from one provider cursor row. The context
 * constructor first runs the plain one and then overwrites each field from its preference key, so
 * any missing key keeps the built-in value. DaysOfWeek wraps the repeat bit set and turns it into
 * per-day flags, the gap in days to the next ring, and display text.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One alarm as stored by AlarmProvider. Every code field (soundType, soundFadeDuration,
 * snoozeMethod, dismissMethod, mathDifficulty) starts at 1, matching the list values.
 */
public class Alarm
{
	/**
	 * -1 marks an alarm not yet saved; rows read from the provider carry their own row id.
	 */
	public int id;
	public boolean enabled;
	public String label;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	public boolean vibrate;
	public int soundType;
	/**
	 * Null for sound type 1 or when no tone was found; AlarmKlaxon plays nothing in either case.
	 */
	public Uri alert;
	public boolean soundFadeIn;
	public int soundFadeDuration;
	/**
	 * Percent of full player volume; AlarmKlaxon divides it by 100, so 80 plays at 0.8.
	 */
	public int volume;
	public int snoozeMethod;
	/**
	 * Minutes; AlarmAlert multiplies it by 60000 to get the snooze delay.
	 */
	public int snoozeDuration;
	public int dismissMethod;
	public int mathDifficulty;
	/**
	 * Counts of correct math answers needed before a snooze or dismiss is accepted.
	 */
	public int mathNumToSnooze;
	public int mathNumToDismiss;

	/**
	 * Fallbacks for a new alarm, the same as the defaultValues of alarm_default_alarm_prefs.
	 */
	static final String DEFAULT_LABEL = "";
	static final boolean DEFAULT_VIBRATE = true;
	/**
	 * Code defaults are strings because list preferences store their values as strings; the
	 * constructors turn them into ints with Integer.parseInt.
	 */
	static final String DEFAULT_SOUND_TYPE = "2";
	static final boolean DEFAULT_SOUND_FADE_IN = false;
	static final String DEFAULT_SOUND_FADE_DURATION = "4";
	static final int DEFAULT_VOLUME = 80;
	static final String DEFAULT_SNOOZE_METHOD = "1";
	static final int DEFAULT_SNOOZE_DURATION = 10;
	static final String DEFAULT_DISMISS_METHOD = "1";
	static final String DEFAULT_MATH_DIFFICULTY = "3";
	static final int DEFAULT_MATH_NUM_CORRECT_SNOOZE = 1;
	static final int DEFAULT_MATH_NUM_CORRECT_DISMISS = 3;

	/**
	 * A new, unsaved alarm at the current time, with the built-in defaults.
	 */
	public Alarm()
	{
		Calendar l_Calendar = Calendar.getInstance();
		id = -1;
		enabled = true;
		label = DEFAULT_LABEL;
		hour = l_Calendar.get(Calendar.HOUR_OF_DAY);
		minutes = l_Calendar.get(Calendar.MINUTE);
		// Coded 0 means no repeat day, so a new alarm is a one-shot.
		daysOfWeek = new DaysOfWeek(0);
		vibrate = DEFAULT_VIBRATE;
		soundType = Integer.parseInt(DEFAULT_SOUND_TYPE);
		soundFadeIn = DEFAULT_SOUND_FADE_IN;
		soundFadeDuration = Integer.parseInt(DEFAULT_SOUND_FADE_DURATION);
		volume = DEFAULT_VOLUME;
		snoozeMethod = Integer.parseInt(DEFAULT_SNOOZE_METHOD);
		snoozeDuration = DEFAULT_SNOOZE_DURATION;
		dismissMethod = Integer.parseInt(DEFAULT_DISMISS_METHOD);
		mathDifficulty = Integer.parseInt(DEFAULT_MATH_DIFFICULTY);
		mathNumToSnooze = DEFAULT_MATH_NUM_CORRECT_SNOOZE;
		mathNumToDismiss = DEFAULT_MATH_NUM_CORRECT_DISMISS;
	}

	/**
	 * A new, unsaved alarm at the current time, with the defaults stored by DefaultAlarmSettings.
	 */
	public Alarm(Context _Context)
	{
		// Runs the plain constructor first so id, time and every field have a value before the
		// preferences override them.
		this();
		SharedPreferences l_Prefs = PreferenceManager.getDefaultSharedPreferences(_Context);
		label = l_Prefs.getString("default_label", DEFAULT_LABEL);
		vibrate = l_Prefs.getBoolean("default_vibrate", DEFAULT_VIBRATE);
		daysOfWeek = new DaysOfWeek(l_Prefs.getInt(DefaultAlarmSettings.KEY_DEFAULT_REPEAT_CODE, 0));
		// Integer.parseInt throws NumberFormatException if a stored code is not a number.
		soundType = Integer.parseInt(l_Prefs.getString("default_sound_type", DEFAULT_SOUND_TYPE));
		soundFadeIn = l_Prefs.getBoolean("default_sound_fade_in", DEFAULT_SOUND_FADE_IN);
		soundFadeDuration = Integer.parseInt(l_Prefs.getString("default_sound_fade_duration", DEFAULT_SOUND_FADE_DURATION));
		volume = l_Prefs.getInt("default_volume", DEFAULT_VOLUME);
		snoozeMethod = Integer.parseInt(l_Prefs.getString("default_snooze_method", DEFAULT_SNOOZE_METHOD));
		snoozeDuration = l_Prefs.getInt("default_snooze_duration", DEFAULT_SNOOZE_DURATION);
		dismissMethod = Integer.parseInt(l_Prefs.getString("default_dismiss_method", DEFAULT_DISMISS_METHOD));
		mathDifficulty = Integer.parseInt(l_Prefs.getString("default_math_difficulty", DEFAULT_MATH_DIFFICULTY));
		mathNumToSnooze = l_Prefs.getInt("default_math_num_correct_snooze", DEFAULT_MATH_NUM_CORRECT_SNOOZE);
		mathNumToDismiss = l_Prefs.getInt("default_math_num_correct_dismiss", DEFAULT_MATH_NUM_CORRECT_DISMISS);

		// The alert follows DefaultAlarmSettings: a stored tone wins, else the device default;
		// music falls back to the alarm tone.
		String l_strMusic = l_Prefs.getString(DefaultAlarmSettings.KEY_DEFAULT_MUSIC_STRING, null);
		// Type 1 is silent; type 3 takes the stored ringtone; type 4 takes the stored music only
		// when some was picked; every other case, type 2 included, takes the alarm tone.
		if (soundType == 1)
			alert = null;
		else if (soundType == 3)
			alert = GetStoredUri(_Context, l_Prefs, DefaultAlarmSettings.KEY_DEFAULT_RINGTONE_STRING, RingtoneManager.TYPE_RINGTONE);
		else if (soundType == 4 && l_strMusic != null)
			alert = Uri.parse(l_strMusic);
		else
			alert = GetStoredUri(_Context, l_Prefs, DefaultAlarmSettings.KEY_DEFAULT_ALARM_TONE_STRING, RingtoneManager.TYPE_ALARM);
	}

	/**
	 * Reads the row under the cursor, in the column order of AlarmProvider.COLUMNS.
	 */
	Alarm(Cursor _Cursor)
	{
		// Indexes 0 to 17 follow AlarmProvider.COLUMNS, so a change in that array's order must be
		// mirrored here.
		id = _Cursor.getInt(0);
		// Booleans are stored as integers; only 1 reads as true.
		enabled = _Cursor.getInt(1) == 1;
		label = _Cursor.getString(2);
		hour = _Cursor.getInt(3);
		minutes = _Cursor.getInt(4);
		daysOfWeek = new DaysOfWeek(_Cursor.getInt(5));
		vibrate = _Cursor.getInt(6) == 1;
		soundType = _Cursor.getInt(7);
		String l_strAlert = _Cursor.getString(8);
		alert = (l_strAlert == null) ? null : Uri.parse(l_strAlert);
		soundFadeIn = _Cursor.getInt(9) == 1;
		soundFadeDuration = _Cursor.getInt(10);
		volume = _Cursor.getInt(11);
		snoozeMethod = _Cursor.getInt(12);
		snoozeDuration = _Cursor.getInt(13);
		dismissMethod = _Cursor.getInt(14);
		mathDifficulty = _Cursor.getInt(15);
		mathNumToSnooze = _Cursor.getInt(16);
		mathNumToDismiss = _Cursor.getInt(17);
	}

	/**
	 * Returns the uri stored under the key, else the device's current default tone of the given
	 * type.
	 */
	private static Uri GetStoredUri(Context _Context, SharedPreferences _Prefs, String _strKey, int _iRingtoneType)
	{
		String l_strTone = _Prefs.getString(_strKey, null);
		if (l_strTone != null)
			return Uri.parse(l_strTone);
		return RingtoneManager.getActualDefaultRingtoneUri(_Context, _iRingtoneType);
	}

	/**
	 * The repeat days, coded as a bit set: bit 0 is Monday and bit 6 is Sunday, so 0 means no
	 * repeat and 0x7f every day.
	 */
	public static final class DaysOfWeek
	{
		/**
		 * Calendar's day constant for each bit.
		 */
		private static final int[] CALENDAR_DAYS = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY };

		/**
		 * Only bits 0 to 6 are read by the methods below.
		 */
		private int m_iDays;

		public DaysOfWeek(int _iCoded)
		{
			m_iDays = _iCoded;
		}

		public int getCoded()
		{
			return m_iDays;
		}

		/**
		 * _iDay is 0 for Monday to 6 for Sunday.
		 */
		public boolean isSet(int _iDay)
		{
			// Example: coded 5 (binary 101) has bits 0 and 2 set, so Monday and Wednesday are set.
			return (m_iDays & (1 << _iDay)) != 0;
		}

		/**
		 * Changes only the one bit, leaving the other days as they were.
		 */
		public void set(int _iDay, boolean _bSet)
		{
			if (_bSet)
				m_iDays |= (1 << _iDay);
			else
				m_iDays &= ~(1 << _iDay);
		}

		/**
		 * Index 0 is Monday, matching the bit order.
		 */
		public boolean[] getBooleanArray()
		{
			boolean[] l_Days = new boolean[7];
			for (int i = 0; i < 7; i++)
				l_Days[i] = isSet(i);
			return l_Days;
		}

		public boolean isRepeatSet()
		{
			return m_iDays != 0;
		}

		/**
		 * Days from the calendar's day to the next set day, 0 when that day itself is set, -1 when
		 * no day is set.
		 */
		public int getNextAlarm(Calendar _Calendar)
		{
			if (m_iDays == 0)
				return -1;
			// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; adding 5 modulo 7 maps Monday 2 to 0
			// and Sunday 1 to 6, the bit order used here.
			int l_iToday = (_Calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// Example: today Friday (index 4) with only Monday set; counts 0 to 2 check Friday,
			// Saturday and Sunday, count 3 reaches index 7 % 7 = 0 and returns 3.
			for (int l_iDayCount = 0; l_iDayCount < 7; l_iDayCount++)
			{
				if (isSet((l_iToday + l_iDayCount) % 7))
					return l_iDayCount;
			}
			// Reached only when every set bit lies above bit 6.
			return -1;
		}

		/**
		 * "Mon, Wed", the every-day text, or for no day the never text when _bShowNever is set
		 * and "" otherwise.
		 */
		public String toString(Context _Context, boolean _bShowNever)
		{
			if (m_iDays == 0)
				return _bShowNever ? _Context.getString(R.string.never) : "";
			// 0x7f has all seven day bits set.
			if (m_iDays == 0x7f)
				return _Context.getString(R.string.every_day);
			// getShortWeekdays is indexed by Calendar's day constants, not by bit, which is why
			// CALENDAR_DAYS maps each bit first.
			String[] l_ShortNames = new DateFormatSymbols().getShortWeekdays();
			StringBuilder l_Text = new StringBuilder();
			for (int i = 0; i < 7; i++)
			{
				if (isSet(i))
				{
					// The separator goes only between names, never before the first.
					if (l_Text.length() > 0)
						l_Text.append(_Context.getString(R.string.day_concat));
					l_Text.append(l_ShortNames[CALENDAR_DAYS[i]]);
				}
			}
			return l_Text.toString();
		}

		/**
		 * Long day names, Monday first, for the repeat dialog.
		 */
		static String[] GetDayNames()
		{
			// Same mapping as toString, but with full names and returning all seven days.
			String[] l_LongNames = new DateFormatSymbols().getWeekdays();
			String[] l_Names = new String[7];
			for (int i = 0; i < 7; i++)
				l_Names[i] = l_LongNames[CALENDAR_DAYS[i]];
			return l_Names;
		}
	}
}
