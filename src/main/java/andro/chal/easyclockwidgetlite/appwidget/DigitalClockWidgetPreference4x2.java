/*
 * Lets the user configure one 4x2 digital clock widget and see a live preview of it. onCreate
 * reads the widget id, loads that widget's stored settings from DigitalWidgetPreference into the
 * checkbox and colour preferences and the preview text views, then attaches listeners. Checkbox
 * changes reach the preview through per-preference change listeners, and colour changes reach it
 * through the shared-preference listener. Nothing is written to DigitalWidgetPreference until
 * Save, which copies every control into the per-widget store, starts the 4x2 update service and
 * returns RESULT_OK. Any other exit returns the RESULT_CANCELED set at the start.
 */
package andro.chal.easyclockwidgetlite.appwidget;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.preference.DigitalWidgetPreference;
import andro.chal.easyclockwidgetlite.views.AutofitTextView;
import andro.chal.easyclockwidgetlite.views.SeekBarPreference;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

/**
 * The configuration screen for the 4x2 digital clock AppWidget.
 */
public class DigitalClockWidgetPreference4x2 extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Per-widget settings store; every read and write passes m_iWidgetId, so one set of preference
	 * controls can edit any widget's values.
	 */
	DigitalWidgetPreference m_DigitalWidgetPreference = null;
	PreferenceScreen m_PreferenceScreen = null;
	PreferenceCategory m_DisplayCategory = null;
	PreferenceCategory m_ColorCategory = null;
	PreferenceCategory m_BackgroundCategory = null;
	private CheckBoxPreference m_Use24HourFormatPref = null;
	private CheckBoxPreference m_ShowDayAndDatePref = null;
	private CheckBoxPreference m_ShowBatteryLevelPref = null;
	private CheckBoxPreference m_ShowNextAlarmPref = null;
	private CheckBoxPreference m_UseSameColorPref = null;
	private AmbilWarnaPreference m_DigitColorPref = null;
	private AmbilWarnaPreference m_DayAndDateColorPref = null;
	private AmbilWarnaPreference m_BatteryLevelColorPref = null;
	private AmbilWarnaPreference m_NextAlarmColorPref = null;
	private AmbilWarnaPreference m_TestBackgroundColorPref = null;
	private AmbilWarnaPreference m_WidgetBackgroundColorPref = null;
	private AmbilWarnaPreference m_WidgetFrameColorPref = null;
	private SeekBarPreference m_WidgetFrameWidthPref = null;

	/**
	 * Preview views found in GetViews; the listeners below change only their visibility, text
	 * colour and font.
	 */
	public RelativeLayout m_BackgroundLayout = null;
	public RelativeLayout m_WidgetLayout = null;
	public AutofitTextView m_HoursAndMinutes = null;
	public AutofitTextView m_AmPm = null;
	public AutofitTextView m_DayAndDate = null;
	public AutofitTextView m_BatteryLevel = null;
	public AutofitTextView m_NextAlarm = null;

	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent has no widget id extra, which makes
	 * onCreate call finish().
	 */
	int m_iWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Set before anything else so that leaving by back, Cancel or the early finish() reports a
		// cancelled configuration to the widget host; only onSaveClicked replaces it with
		// RESULT_OK.
		setResult(RESULT_CANCELED);
		Intent l_Intent = getIntent();
		Bundle l_BundleExtras = l_Intent.getExtras();
		if (l_BundleExtras != null) {
			m_iWidgetId = l_BundleExtras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (m_iWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			// finish() does not return from onCreate, so the setup below still runs once with the
			// invalid id.
			finish();
		}
		m_DigitalWidgetPreference = new DigitalWidgetPreference(this);
		setContentView(R.layout.clock_digital_widget_preference_4x2);
		addPreferencesFromResource(R.xml.digital_clock_widget_pref);
		TextView l_WidgetTitleTextView = (TextView)findViewById(R.id.ContWidg_TitleBar_Title);
		l_WidgetTitleTextView.setText(R.string.Clock_Widget_Digital_Pref_Title);
		// The order matters: GetViews and GetPrefs fill the fields that InitPrefsAndViews and
		// SetListnerForPrefs dereference. The shared-preference listener is registered last, so
		// only changes made after the initial values are set reach onSharedPreferenceChanged.
		GetViews();
		GetPrefs();
		InitPrefsAndViews();
		SetListnerForPrefs();
		m_PreferenceScreen.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration at the end of onCreate.
		m_PreferenceScreen.getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	/**
	 * Copies this widget's stored settings into the preference controls and mirrors each one on
	 * the preview, so the screen opens showing the widget's current look.
	 */
	private void InitPrefsAndViews() {
		boolean l_b24HourFormat = m_DigitalWidgetPreference
				.is24HourFormat(m_iWidgetId);
		if (l_b24HourFormat) {
			m_Use24HourFormatPref.setChecked(true);
			// The AM/PM view uses GONE, which frees its space, while the optional lines below use
			// INVISIBLE, which keeps their place in the layout.
			m_AmPm.setVisibility(View.GONE);
			// The next-alarm line is fixed sample text: the alarm symbol, then "SAT 9:00" in
			// 24-hour mode or "SAT 9:00 AM" in 12-hour mode.
			m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " "
					+ "SAT" + " " + "9:00");
		} else {
			m_Use24HourFormatPref.setChecked(false);
			m_AmPm.setVisibility(View.VISIBLE);
			m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " "
					+ "SAT" + " " + "9:00 AM");
		}

		boolean l_bShowDayAndDate = m_DigitalWidgetPreference
				.isShowDayAndDate(m_iWidgetId);
		if (l_bShowDayAndDate) {
			m_ShowDayAndDatePref.setChecked(true);
			m_DayAndDate.setVisibility(View.VISIBLE);
		} else {
			m_ShowDayAndDatePref.setChecked(false);
			m_DayAndDate.setVisibility(View.INVISIBLE);
		}

		boolean l_bShowBatteryLevel = m_DigitalWidgetPreference
				.isShowBatteryLevel(m_iWidgetId);
		if (l_bShowBatteryLevel) {
			m_ShowBatteryLevelPref.setChecked(true);
			m_BatteryLevel.setVisibility(View.VISIBLE);
		} else {
			m_ShowBatteryLevelPref.setChecked(false);
			m_BatteryLevel.setVisibility(View.INVISIBLE);
		}

		boolean l_bShowNextAlarm = m_DigitalWidgetPreference
				.isShowNextAlarm(m_iWidgetId);
		if (l_bShowNextAlarm) {
			m_ShowNextAlarmPref.setChecked(true);
			m_NextAlarm.setVisibility(View.VISIBLE);
		} else {
			m_ShowNextAlarmPref.setChecked(false);
			m_NextAlarm.setVisibility(View.INVISIBLE);
		}

		boolean l_bUseSameColor = m_DigitalWidgetPreference
				.isUseSameColor(m_iWidgetId);
		if (l_bUseSameColor) {
			m_UseSameColorPref.setChecked(true);
			// With one shared colour, the three per-item colour pickers are removed from the
			// colour category; the else branch puts them back.
			m_ColorCategory.removePreference(m_DayAndDateColorPref);
			m_ColorCategory.removePreference(m_BatteryLevelColorPref);
			m_ColorCategory.removePreference(m_NextAlarmColorPref);
		} else {
			m_UseSameColorPref.setChecked(false);
			m_ColorCategory.addPreference(m_DayAndDateColorPref);
			m_ColorCategory.addPreference(m_BatteryLevelColorPref);
			m_ColorCategory.addPreference(m_NextAlarmColorPref);
		}
		int l_iColor = m_DigitalWidgetPreference.getDigitColor(m_iWidgetId);
		m_DigitColorPref.forceSetValue(l_iColor);
		m_HoursAndMinutes.setTextColor(l_iColor);
		m_AmPm.setTextColor(l_iColor);
		// The per-item pickers receive their stored colours even while hidden, so unticking "same
		// colour" later shows the right values, and Save writes them back unchanged.
		m_DayAndDateColorPref.forceSetValue(m_DigitalWidgetPreference
				.getDayAndDateColor(m_iWidgetId));
		m_BatteryLevelColorPref.forceSetValue(m_DigitalWidgetPreference
				.getBatteryLevelColor(m_iWidgetId));
		m_NextAlarmColorPref.forceSetValue(m_DigitalWidgetPreference
				.getNextAlarmColor(m_iWidgetId));

		// The preview colours follow the same rule as the widget: with a shared colour, all three
		// secondary lines take the digit colour.
		if (l_bUseSameColor) {
			m_DayAndDate.setTextColor(l_iColor);
			m_BatteryLevel.setTextColor(l_iColor);
			m_NextAlarm.setTextColor(l_iColor);
		} else {
			l_iColor = m_DigitalWidgetPreference.getDayAndDateColor(m_iWidgetId);
			m_DayAndDate.setTextColor(l_iColor);
			l_iColor = m_DigitalWidgetPreference.getBatteryLevelColor(m_iWidgetId);
			m_BatteryLevel.setTextColor(l_iColor);
			l_iColor = m_DigitalWidgetPreference.getNextAlarmColor(m_iWidgetId);
			m_NextAlarm.setTextColor(l_iColor);
		}
		SetViewsFont();
	}

	/**
	 * The key strings must match those in digital_clock_widget_pref and those compared in
	 * onSharedPreferenceChanged; the casts fail if the XML gives a key a different preference
	 * type.
	 */
	private void GetPrefs() {
		m_PreferenceScreen = this.getPreferenceScreen();
		m_DisplayCategory = (PreferenceCategory) findPreference("widget_category_display");
		m_ColorCategory = (PreferenceCategory) findPreference("widget_category_color");
		m_BackgroundCategory = (PreferenceCategory) findPreference("widget_category_background");
		m_Use24HourFormatPref = (CheckBoxPreference) findPreference("widget_use_24_hour_format");
		m_ShowDayAndDatePref = (CheckBoxPreference) findPreference("widget_show_day_and_date");
		m_ShowBatteryLevelPref = (CheckBoxPreference) findPreference("widget_show_battery_level");
		m_ShowNextAlarmPref = (CheckBoxPreference) findPreference("widget_show_next_alarm");
		m_UseSameColorPref = (CheckBoxPreference) findPreference("widget_use_same_color");
		m_DigitColorPref = (AmbilWarnaPreference) findPreference("widget_digit_color");
		m_DayAndDateColorPref = (AmbilWarnaPreference) findPreference("widget_day_and_date_color");
		m_BatteryLevelColorPref = (AmbilWarnaPreference) findPreference("widget_battery_level_color");
		m_NextAlarmColorPref = (AmbilWarnaPreference) findPreference("widget_next_alarm_color");
		m_TestBackgroundColorPref = (AmbilWarnaPreference) findPreference("widget_test_bg_color");
		m_WidgetBackgroundColorPref = (AmbilWarnaPreference) findPreference("widget_bg_color");
		m_WidgetFrameColorPref = (AmbilWarnaPreference) findPreference("widget_frame_color");
		m_WidgetFrameWidthPref = (SeekBarPreference) findPreference("widget_frame_width");
		// The background category is taken off the screen, so its colour and frame-width
		// preferences are looked up but not shown.
		m_PreferenceScreen.removePreference(m_BackgroundCategory);
	}

	/**
	 * Change listeners run before the new value is stored, so each one uses newValue rather than
	 * isChecked(), which still holds the old state. Each returns true so that the change is
	 * accepted and persisted.
	 */
	private void SetListnerForPrefs() {
		m_Use24HourFormatPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Guard against non-Boolean values; the listener still returns true and
						// leaves the preview as it is.
						if (newValue instanceof Boolean) {
							Boolean boolVal = (Boolean) newValue;
							if (boolVal) {
								m_AmPm.setVisibility(View.GONE);
								m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " "
										+ "SAT" + " " + "9:00");
							} else {
								m_AmPm.setVisibility(View.VISIBLE);
								m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " "
										+ "SAT" + " " + "9:00 AM");
							}
						}
						return true;
					}
				});
		m_ShowDayAndDatePref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							Boolean boolVal = (Boolean) newValue;
							if (boolVal) {
								m_DayAndDate.setVisibility(View.VISIBLE);
							} else {
								m_DayAndDate.setVisibility(View.INVISIBLE);
							}
						}
						return true;
					}
				});
		m_ShowBatteryLevelPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							Boolean boolVal = (Boolean) newValue;
							if (boolVal) {
								m_BatteryLevel.setVisibility(View.VISIBLE);
							} else {
								m_BatteryLevel.setVisibility(View.INVISIBLE);
							}
						}
						return true;
					}
				});
		m_ShowNextAlarmPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							Boolean boolVal = (Boolean) newValue;
							if (boolVal) {
								m_NextAlarm.setVisibility(View.VISIBLE);
							} else {
								m_NextAlarm.setVisibility(View.INVISIBLE);
							}
						}
						return true;
					}
				});
		// Ticking "same colour" hides the per-item pickers and paints the three secondary lines
		// with the digit colour. Unticking restores the pickers and each line's own colour.
		m_UseSameColorPref
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (newValue instanceof Boolean) {
							Boolean boolVal = (Boolean) newValue;
							if (boolVal) {
								m_ColorCategory
										.removePreference(m_DayAndDateColorPref);
								m_ColorCategory
										.removePreference(m_BatteryLevelColorPref);
								m_ColorCategory
										.removePreference(m_NextAlarmColorPref);
								// Reads the picker's current value rather than the stored widget
								// value, so unsaved colour edits also show in the preview.
								int l_iColor = m_DigitColorPref.getValue();
								m_DayAndDate.setTextColor(l_iColor);
								m_BatteryLevel.setTextColor(l_iColor);
								m_NextAlarm.setTextColor(l_iColor);
							} else {
								m_ColorCategory
										.addPreference(m_DayAndDateColorPref);
								m_ColorCategory
										.addPreference(m_BatteryLevelColorPref);
								m_ColorCategory
										.addPreference(m_NextAlarmColorPref);
								m_DayAndDate.setTextColor(m_DayAndDateColorPref
										.getValue());
								m_BatteryLevel
										.setTextColor(m_BatteryLevelColorPref
												.getValue());
								m_NextAlarm
										.setTextColor(m_NextAlarmColorPref
												.getValue());
							}
						}
						return true;
					}
				});
	}

	/**
	 * Handles only the four colour keys; the checkbox keys also pass through here but are already
	 * handled by the change listeners above.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("widget_digit_color")) {
			UpdateDigitColorPref();
		}
		if (key.equals("widget_day_and_date_color")) {
			UpdateDayAndDateColorPref();
		}
		if (key.equals("widget_battery_level_color")) {
			UpdateBatteryLevelColorPref();
		}
		if (key.equals("widget_next_alarm_color")) {
			UpdateNextAlarmColorPref();
		}
	}

	/**
	 * The digit colour always applies to hours/minutes and AM/PM, and to the other three lines
	 * only while "same colour" is ticked, matching InitPrefsAndViews.
	 */
	private void UpdateDigitColorPref() {
		int l_iColor = m_DigitColorPref.getValue();
		m_HoursAndMinutes.setTextColor(l_iColor);
		m_AmPm.setTextColor(l_iColor);
		if (m_UseSameColorPref.isChecked()) {
			m_DayAndDate.setTextColor(l_iColor);
			m_BatteryLevel.setTextColor(l_iColor);
			m_NextAlarm.setTextColor(l_iColor);
		}
	}

	/**
	 * When "same colour" is ticked, this picker is hidden, so normally no change arrives from it.
	 */
	private void UpdateDayAndDateColorPref() {
		int l_iColor = m_DayAndDateColorPref.getValue();
		m_DayAndDate.setTextColor(l_iColor);
	}

	private void UpdateBatteryLevelColorPref() {
		int l_iColor = m_BatteryLevelColorPref.getValue();
		m_BatteryLevel.setTextColor(l_iColor);
	}

	private void UpdateNextAlarmColorPref() {
		int l_iColor = m_NextAlarmColorPref.getValue();
		m_NextAlarm.setTextColor(l_iColor);
	}

	private void GetViews() {
		m_BackgroundLayout = (RelativeLayout) findViewById(R.id.Widget_Pref_Test_Bg_Layout);
		m_WidgetLayout = (RelativeLayout) findViewById(R.id.Widget_Pref_Widget_Layout);
		m_HoursAndMinutes = (AutofitTextView) findViewById(R.id.Widget_Pref_HoursAndMinutes);
		m_AmPm = (AutofitTextView) findViewById(R.id.Widget_Pref_AM_PM);
		m_DayAndDate = (AutofitTextView) findViewById(R.id.Widget_Pref_Day);
		m_BatteryLevel = (AutofitTextView) findViewById(R.id.Widget_Pref_Battery_Level);
		m_NextAlarm = (AutofitTextView) findViewById(R.id.Widget_Pref_NextAlarm);
	}

	/**
	 * Loads the font asset each time it is called; InitPrefsAndViews is the only caller, so this
	 * happens once per screen.
	 */
	private void SetViewsFont() {
		Typeface font = Typeface.createFromAsset(getAssets(),
				DigitalClockStyle.DEFAULT_FONT_NAME);
		m_HoursAndMinutes.setTypeface(font);
		m_AmPm.setTypeface(font);
		m_DayAndDate.setTypeface(font);
		m_BatteryLevel.setTypeface(font);
		m_NextAlarm.setTypeface(font);
	}

	private void SetViewsColors() {
		m_HoursAndMinutes.setTextColor(m_DigitColorPref.getValue());
		m_AmPm.setTextColor(m_DigitColorPref.getValue());
		m_DayAndDate.setTextColor(m_DayAndDateColorPref.getValue());
		m_BatteryLevel.setTextColor(m_BatteryLevelColorPref.getValue());
		m_NextAlarm.setTextColor(m_NextAlarmColorPref.getValue());
	}

	/**
	 * A public method taking a View, in the form the layout's onClick attribute calls.
	 */
	public void onCancelClicked(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Copies every control's current value into this widget's settings, including the per-item
	 * colours when "same colour" is ticked, so switching it off later restores them.
	 */
	public void onSaveClicked(View v) {
		m_DigitalWidgetPreference.set24HourFormat(
				m_Use24HourFormatPref.isChecked(), m_iWidgetId);
		m_DigitalWidgetPreference.setShowDayAndDate(
				m_ShowDayAndDatePref.isChecked(), m_iWidgetId);
		m_DigitalWidgetPreference.setShowBatteryLevel(
				m_ShowBatteryLevelPref.isChecked(), m_iWidgetId);
		m_DigitalWidgetPreference.setShowNextAlarm(
				m_ShowNextAlarmPref.isChecked(), m_iWidgetId);
		m_DigitalWidgetPreference.setUseSameColor(
				m_UseSameColorPref.isChecked(), m_iWidgetId);
		m_DigitalWidgetPreference.setDigitColor(
				m_DigitColorPref.getValue(), m_iWidgetId);
		m_DigitalWidgetPreference.setDayAndDateColor(
				m_DayAndDateColorPref.getValue(), m_iWidgetId);
		m_DigitalWidgetPreference.setBatteryLevelColor(
				m_BatteryLevelColorPref.getValue(), m_iWidgetId);
		m_DigitalWidgetPreference.setNextAlarmColor(
				m_NextAlarmColorPref.getValue(), m_iWidgetId);

		// Asks the 4x2 update service to redraw just this widget id, so the new settings show
		// without waiting for the next scheduled update.
		Intent l_UpdateServiceIntent = new Intent(this,
				DigitalClockWidgetUpdateService4x2.class);
		l_UpdateServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { m_iWidgetId });
		startService(l_UpdateServiceIntent);
		// The result intent carries the widget id with RESULT_OK, which the widget host expects
		// from a configuration screen before it keeps the widget.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_iWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();
	}

}
