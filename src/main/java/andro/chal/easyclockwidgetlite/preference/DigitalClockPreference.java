/*
 * Wraps one private shared-preferences file with typed getters and setters for the clock settings:
 * install date, next alarm text, current style name, whether the style database was created, the
 * display toggles and a pro mode flag. Each setter writes through the single editor made in the
 * constructor and commits at once, so the value is stored before it returns. Each getter reads
 * straight from the file and returns a fixed default for an unset key.
 */
package andro.chal.easyclockwidgetlite.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class DigitalClockPreference {

	private Context m_Context;
	private SharedPreferences m_Preferences;
	/**
	 * One editor reused by every setter; because each setter commits, no pending change carries
	 * over from one call into another.
	 */
	private SharedPreferences.Editor m_PreferencesEditor;

	/**
	 * The file name is the same for every instance, so instances built from different contexts of
	 * the app read and write the same values.
	 */
	public static final String DIGITAL_CLOCK_PREFRENCES = "DigitalClockPreferences";
	public static final String INSTALL_DATE = "install_date";
	public static final String NEXT_ALARM_STRING = "next_alarm_string";
	/**
	 * Returned by getNextAlarm when nothing is stored, so callers can compare against this
	 * constant to detect that no alarm text is stored.
	 */
	public static final String NONE_NEXT_ALARM = "";
	public static final String CURRENT_STYLE_NAME = "CurrentStyleName";
	public static final String IS_DIGITAL_STYLE_DB_CREATED = "IsDigitalStyleDbCreated";
	public static final String USE_24_HOUR_FORMAT = "use_24_hour_format";
	public static final String SHOW_DATE = "show_date";
	public static final String SHOW_DAY = "show_day";
	public static final String SHOW_BATTERY_LEVEL = "show_battery_level";
	public static final String SHOW_NEXT_ALARM = "show_next_alarm";
	public static final String SHOW_SECONDS = "show_seconds";
	public static final String PRO_MODE = "pro_mode";
	
	
	public DigitalClockPreference(Context _Context) {
		m_Context = _Context;
		m_Preferences = m_Context.getSharedPreferences(
				DIGITAL_CLOCK_PREFRENCES, Context.MODE_PRIVATE);
		m_PreferencesEditor = m_Preferences.edit();
	}

	public void setInstallDate(String _strDate) {
		m_PreferencesEditor.putString(INSTALL_DATE, _strDate);
		// commit writes synchronously, and its boolean success result is ignored here and in every
		// other setter.
		m_PreferencesEditor.commit();
	}

	public String getInstallDate() {
		// Null until setInstallDate has been called.
		return m_Preferences.getString(INSTALL_DATE, null);
	}
	
	public void setNextAlarm(String _strNextAarm) {
		m_PreferencesEditor.putString(NEXT_ALARM_STRING, _strNextAarm);
		m_PreferencesEditor.commit();
	}

	public String getNextAlarm() {
		return m_Preferences.getString(NEXT_ALARM_STRING, NONE_NEXT_ALARM);
	}
	
	public void setCurrentStyleName(String _strStyleName) {
		m_PreferencesEditor.putString(CURRENT_STYLE_NAME, _strStyleName);
		m_PreferencesEditor.commit();
	}
	
	public String getCurrentStyleName (){
		// Null until a style name has been stored, so callers must handle the unset case.
		return m_Preferences.getString(CURRENT_STYLE_NAME, null);
	}
	
	public void setDigitalStyleDbCreated(boolean _bIsCreated) {
		m_PreferencesEditor.putBoolean(IS_DIGITAL_STYLE_DB_CREATED, _bIsCreated);
		m_PreferencesEditor.commit();
	}
	
	public boolean isDigitalStyleDbCreated (){
		// False until set, so a fresh install reports the style database as not yet created.
		return m_Preferences.getBoolean(IS_DIGITAL_STYLE_DB_CREATED, false);
	}
	
	public void set24HourFormat(boolean _bIs24HourFormat) {
		m_PreferencesEditor.putBoolean(USE_24_HOUR_FORMAT, _bIs24HourFormat);
		m_PreferencesEditor.commit();
	}

	/**
	 * Unset display flags have different defaults: 24-hour format, day and seconds default to
	 * true, while date, battery level and next alarm default to false.
	 */
	public boolean is24HourFormat() {
		return m_Preferences.getBoolean(USE_24_HOUR_FORMAT, true);
	}
	
	public void setShowDay(boolean _bIsShowDay) {
		m_PreferencesEditor.putBoolean(SHOW_DAY, _bIsShowDay);
		m_PreferencesEditor.commit();
	}

	public boolean isShowDay() {
		return m_Preferences.getBoolean(SHOW_DAY, true);
	}
	
	public void setShowDate(boolean _bIsShowDate) {
		m_PreferencesEditor.putBoolean(SHOW_DATE, _bIsShowDate);
		m_PreferencesEditor.commit();
	}

	public boolean isShowDate() {
		return m_Preferences.getBoolean(SHOW_DATE, false);
	}
	
	public void setShowBatteryLevel(boolean _bIsShowBatteryLevel) {
		m_PreferencesEditor.putBoolean(SHOW_BATTERY_LEVEL, _bIsShowBatteryLevel);
		m_PreferencesEditor.commit();
	}

	public boolean isShowBatteryLevel() {
		return m_Preferences.getBoolean(SHOW_BATTERY_LEVEL, false);
	}
	
	public void setShowNextAlarm(boolean _bIsShowNextAlarm) {
		m_PreferencesEditor.putBoolean(SHOW_NEXT_ALARM, _bIsShowNextAlarm);
		m_PreferencesEditor.commit();
	}

	public boolean isShowNextAlarm() {
		return m_Preferences.getBoolean(SHOW_NEXT_ALARM, false);
	}
	
	public void setShowSeconds(boolean _bIsShowSeconds) {
		m_PreferencesEditor.putBoolean(SHOW_SECONDS, _bIsShowSeconds);
		m_PreferencesEditor.commit();
	}

	public boolean isShowSeconds() {
		return m_Preferences.getBoolean(SHOW_SECONDS, true);
	}
	
	public void setProMode(boolean _bIsProMode) {
		m_PreferencesEditor.putBoolean(PRO_MODE, _bIsProMode);
		m_PreferencesEditor.commit();
	}

	public boolean IsProMode() {
		// Pro mode stays off unless setProMode(true) has been stored.
		return m_Preferences.getBoolean(PRO_MODE, false);
	}
	
	
}
