/*
 * Stores display settings for each home-screen widget in one private preferences file, prefixing
 * every key with the widget id so several widgets share the file without clashing. Boolean flags
 * and colour ints have setters that commit at once and getters that fall back to fixed defaults.
 * Colour defaults are hex strings that Color.parseColor turns into ints on each read. The file
 * name differs from the one the clock settings use, so equal key names in the two files do not
 * collide.
 */
package andro.chal.easyclockwidgetlite.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class DigitalWidgetPreference {

	private Context m_Context;
	private SharedPreferences m_Preferences;
	/**
	 * A single editor reused by every setter, each of which commits immediately.
	 */
	private SharedPreferences.Editor m_PreferencesEditor;

	public static final String DIGITAL_WIDGET_PREFRENCES = "DigitalWidgetPreferences";
	public static final String USE_24_HOUR_FORMAT = "use_24_hour_format";
	public static final String SHOW_DAY_AND_DATE = "show_day_and_date";
	public static final String SHOW_BATTERY_LEVEL = "show_battery_level";
	public static final String SHOW_NEXT_ALARM = "show_next_alarm";
	public static final String USE_SAME_COLOR = "use_same_color";
	public static final String DIGIT_COLOR = "digit_color";
	/**
	 * Colours are written as #AARRGGBB hex; this one parses to opaque white, which is the int -1.
	 */
	public static final String DEFAULT_DIGIT_COLOR = "#ffffffff";
	public static final String DAY_AND_DATE_COLOR = "day_and_date_color";
	public static final String DEFAULT_DAY_COLOR = "#ffe1ffbc";
	public static final String BATTERY_LEVEL_COLOR = "battery_level_color";
	public static final String DEFAULT_BATTERY_LEVEL_COLOR = "#ffe1ffbc";
	public static final String NEXT_ALARM_COLOR = "next_alarm_color";
	public static final String DEFAULT_NEXT_ALARM_COLOR = "#ffe1ffbc";
	/**
	 * The background and frame defaults have a first (alpha) byte below ff, so they are partly
	 * transparent, unlike the fully opaque text colours above.
	 */
	public static final String DEFAULT_WIDGET_BG_COLOR = "#DC000000";
	public static final String DEFAULT_WIDGET_FRAME_COLOR = "#80000000";
	public static final String DEFAULT_TEST_BG_COLOR = "#ffffffff";
	public static final int DEFAULT_WIDGET_FRAME_WIDTH = 4;

	public DigitalWidgetPreference(Context _Context) {
		m_Context = _Context;
		m_Preferences = m_Context.getSharedPreferences(
				DIGITAL_WIDGET_PREFRENCES, Context.MODE_PRIVATE);
		m_PreferencesEditor = m_Preferences.edit();
	}

	public void set24HourFormat(boolean _bIs24HourFormat, int _iWidgetId) {
		// int plus String concatenates, so widget 12 stores this flag under the key
		// 12use_24_hour_format.
		m_PreferencesEditor.putBoolean(_iWidgetId + USE_24_HOUR_FORMAT,
				_bIs24HourFormat);
		m_PreferencesEditor.commit();
	}

	public boolean is24HourFormat(int _iWidgetId) {
		// Unset flags default to true for every widget; the only exception is the same-colour flag
		// below.
		return m_Preferences.getBoolean(_iWidgetId + USE_24_HOUR_FORMAT, true);
	}

	public void setShowDayAndDate(boolean _bIsShowDayAndDate, int _iWidgetId) {
		m_PreferencesEditor.putBoolean(_iWidgetId + SHOW_DAY_AND_DATE,
				_bIsShowDayAndDate);
		m_PreferencesEditor.commit();
	}

	public boolean isShowDayAndDate(int _iWidgetId) {
		return m_Preferences.getBoolean(_iWidgetId + SHOW_DAY_AND_DATE, true);
	}

	public void setShowBatteryLevel(boolean _bIsShowBatteryLevel, int _iWidgetId) {
		m_PreferencesEditor.putBoolean(_iWidgetId + SHOW_BATTERY_LEVEL,
				_bIsShowBatteryLevel);
		m_PreferencesEditor.commit();
	}

	public boolean isShowBatteryLevel(int _iWidgetId) {
		return m_Preferences.getBoolean(_iWidgetId + SHOW_BATTERY_LEVEL, true);
	}

	public void setShowNextAlarm(boolean _bIsShowNextAlarm, int _iWidgetId) {
		m_PreferencesEditor.putBoolean(_iWidgetId + SHOW_NEXT_ALARM,
				_bIsShowNextAlarm);
		m_PreferencesEditor.commit();
	}

	public boolean isShowNextAlarm(int _iWidgetId) {
		return m_Preferences.getBoolean(_iWidgetId + SHOW_NEXT_ALARM, true);
	}

	public void setUseSameColor(boolean _bIsUseSameColor, int _iWidgetId) {
		m_PreferencesEditor.putBoolean(_iWidgetId + USE_SAME_COLOR,
				_bIsUseSameColor);
		m_PreferencesEditor.commit();
	}

	public boolean isUseSameColor(int _iWidgetId) {
		// Same-colour is off for a new widget, so each part uses its own colour until this is set.
		return m_Preferences.getBoolean(_iWidgetId + USE_SAME_COLOR, false);
	}

	public void setDigitColor(int _iColor, int _iWidgetId) {
		m_PreferencesEditor.putInt(_iWidgetId + DIGIT_COLOR, _iColor);
		m_PreferencesEditor.commit();
	}

	public int getDigitColor(int _iWidgetId) {
		// The default is parsed on every call, even when a stored value exists, because Java
		// evaluates the argument before the lookup.
		return m_Preferences.getInt(_iWidgetId + DIGIT_COLOR,
				Color.parseColor(DEFAULT_DIGIT_COLOR));
	}

	public void setDayAndDateColor(int _iColor, int _iWidgetId) {
		m_PreferencesEditor.putInt(_iWidgetId + DAY_AND_DATE_COLOR, _iColor);
		m_PreferencesEditor.commit();
	}

	public int getDayAndDateColor(int _iWidgetId) {
		// The day-and-date, battery and next-alarm defaults are the same colour string, so those
		// three parts match until one of them is changed.
		return m_Preferences.getInt(_iWidgetId + DAY_AND_DATE_COLOR,
				Color.parseColor(DEFAULT_DAY_COLOR));
	}

	public void setBatteryLevelColor(int _iColor, int _iWidgetId) {
		m_PreferencesEditor.putInt(_iWidgetId + BATTERY_LEVEL_COLOR, _iColor);
		m_PreferencesEditor.commit();
	}

	public int getBatteryLevelColor(int _iWidgetId) {
		return m_Preferences.getInt(_iWidgetId + BATTERY_LEVEL_COLOR,
				Color.parseColor(DEFAULT_BATTERY_LEVEL_COLOR));
	}

	public void setNextAlarmColor(int _iColor, int _iWidgetId) {
		m_PreferencesEditor.putInt(_iWidgetId + NEXT_ALARM_COLOR, _iColor);
		m_PreferencesEditor.commit();
	}

	public int getNextAlarmColor(int _iWidgetId) {
		return m_Preferences.getInt(_iWidgetId + NEXT_ALARM_COLOR,
				Color.parseColor(DEFAULT_NEXT_ALARM_COLOR));
	}

}
