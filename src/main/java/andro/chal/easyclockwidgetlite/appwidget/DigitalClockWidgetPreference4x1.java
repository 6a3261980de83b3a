/*
 * An Android preference screen that configures a single 4x1 digital clock home-screen widget and
 * shows a live preview of it. onCreate reads the widget id from the launching intent, loads that
 * widget's stored settings through DigitalWidgetPreference, copies them into the checkbox and
 * color-picker preferences, and draws them in the preview text views. Checkbox changes reach the
 * preview through per-preference change listeners, and color changes arrive through the
 * shared-preferences listener that is registered in onCreate and removed in onDestroy. The
 * DigitalWidgetPreference setters are called only from onSaveClicked, which also starts the update
 * service and returns RESULT_OK; any other exit leaves the result canceled.
 */
package andro.chal.easyclockwidgetlite.appwidget;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.preference.DigitalWidgetPreference;
import andro.chal.easyclockwidgetlite.views.AutofitTextView;
import andro.chal.easyclockwidgetlite.views.SeekBarPreference;

import android.app.Activity;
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

public class DigitalClockWidgetPreference4x1 extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Id of the widget being configured. It stays 0 when the intent carries no extras, and 0 is
	 * AppWidgetManager.INVALID_APPWIDGET_ID. Every load and save in this class is keyed by it.
	 */
	int m_iWidgetId = 0;
	
	PreferenceScreen m_PreferenceScreen;
	PreferenceCategory m_DisplayCategory;
	PreferenceCategory m_ColorCategory;
	PreferenceCategory m_BackgroundCategory;
	private CheckBoxPreference m_Use24HourFormatPref;
	private CheckBoxPreference m_ShowDayAndDatePref;
	private CheckBoxPreference m_ShowBatteryLevelPref;
	private CheckBoxPreference m_ShowNextAlarmPref;
	private CheckBoxPreference m_UseSameColorPref;
	private AmbilWarnaPreference m_DigitColorPref;
	private AmbilWarnaPreference m_DayAndDateColorPref;
	private AmbilWarnaPreference m_BatteryLevelColorPref;
	private AmbilWarnaPreference m_NextAlarmColorPref;
	private AmbilWarnaPreference m_TestBackgroundColorPref;
	private AmbilWarnaPreference m_WidgetBackgroundColorPref;
	private AmbilWarnaPreference m_WidgetFrameColorPref;
	private SeekBarPreference m_WidgetFrameWidthPref;
	
	public RelativeLayout m_BackgroundLayout;
	public RelativeLayout m_WidgetLayout;
	public AutofitTextView m_HoursAndMinutes;
	public AutofitTextView m_AmPm;
	public AutofitTextView m_DayAndDate;
	public AutofitTextView m_BatteryLevel;
	public AutofitTextView m_NextAlarm;
	
	DigitalWidgetPreference m_DigitalWidgetPreference;
	
	
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		// The result is set to canceled first, so leaving by Back or by Cancel tells the widget
		// host that configuration was abandoned. Only onSaveClicked replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);	
		
		final Intent l_intent = getIntent();
		Bundle extras = l_intent.getExtras();
		if (extras != null)
			m_iWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		// finish() only asks for the activity to close. The rest of onCreate still runs
		// afterwards, using the invalid id.
		if (m_iWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			finish();
		
		m_DigitalWidgetPreference = new DigitalWidgetPreference(this);
        
        setContentView(R.layout.clock_digital_widget_preference_4x1);
		addPreferencesFromResource(R.xml.digital_clock_widget_pref);
		
		TextView l_Title = (TextView) findViewById(R.id.ContWidg_TitleBar_Title);
		l_Title.setText(R.string.Clock_Widget_Digital_Pref_Title);
		
		// The order matters. GetViews and GetPrefs fill the fields that InitPrefsAndViews and
		// SetListnerForPrefs then dereference, and GetViews depends on setContentView having
		// already run.
		GetViews();
		
		GetPrefs();
		
		InitPrefsAndViews();
		
		SetListnerForPrefs();
		
		// The listener is registered only after initialization. Because of this, the colors pushed
		// into the pickers during InitPrefsAndViews are applied to the preview directly rather
		// than through onSharedPreferenceChanged.
		m_PreferenceScreen.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}


	@Override
	protected void onDestroy()
	{
		// Undoes the registration made at the end of onCreate, so the activity is no longer called
		// back after it is destroyed.
		m_PreferenceScreen.getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		
		super.onDestroy();
	}
	
	
	/**
	 * Mirrors each stored flag for m_iWidgetId into its checkbox and into the preview. Hidden
	 * preview items use INVISIBLE, so they keep their layout space, while the AM/PM view uses GONE
	 * so that it collapses. The next-alarm preview is fixed sample text: the alarm symbol plus
	 * "SAT 9:00" in 24-hour mode or "SAT 9:00 AM" otherwise.
	 */
	private void InitPrefsAndViews()
	{
		
		if (m_DigitalWidgetPreference.is24HourFormat(m_iWidgetId))
		{
			m_Use24HourFormatPref.setChecked(true);
			m_AmPm.setVisibility(View.GONE);
			m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " " + "SAT" + " " + "9:00");
		}
		else
		{
			m_Use24HourFormatPref.setChecked(false);			
			m_AmPm.setVisibility(View.VISIBLE);
			m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " " + "SAT" + " " + "9:00 AM");
		}
		
		
		if (m_DigitalWidgetPreference.isShowDayAndDate(m_iWidgetId))
		{
			m_ShowDayAndDatePref.setChecked(true);
			m_DayAndDate.setVisibility(View.VISIBLE);
		}
		else
		{
			m_ShowDayAndDatePref.setChecked(false);
			m_DayAndDate.setVisibility(View.INVISIBLE);
		}

		
		if (m_DigitalWidgetPreference.isShowBatteryLevel(m_iWidgetId))
		{
			m_ShowBatteryLevelPref.setChecked(true);
			m_BatteryLevel.setVisibility(View.VISIBLE);
		}
		else
		{
			m_ShowBatteryLevelPref.setChecked(false);
			m_BatteryLevel.setVisibility(View.INVISIBLE);
		}

		
		if (m_DigitalWidgetPreference.isShowNextAlarm(m_iWidgetId))
		{
			m_ShowNextAlarmPref.setChecked(true);
			m_NextAlarm.setVisibility(View.VISIBLE);
		}
		else
		{
			m_ShowNextAlarmPref.setChecked(false);
			m_NextAlarm.setVisibility(View.INVISIBLE);
		}

		
		// When one color is shared, the day/date, battery and next-alarm pickers are taken out of
		// the color category so only the digit picker is shown. Otherwise they are added back.
		boolean l_bUseSameColor = m_DigitalWidgetPreference.isUseSameColor(m_iWidgetId);
		if (l_bUseSameColor)
		{
			m_UseSameColorPref.setChecked(true);
			
			m_ColorCategory.removePreference(m_DayAndDateColorPref);
			m_ColorCategory.removePreference(m_BatteryLevelColorPref);
			m_ColorCategory.removePreference(m_NextAlarmColorPref);
		}
		else
		{
			m_UseSameColorPref.setChecked(false);
			
			m_ColorCategory.addPreference(m_DayAndDateColorPref);
			m_ColorCategory.addPreference(m_BatteryLevelColorPref);
			m_ColorCategory.addPreference(m_NextAlarmColorPref);
		}

		
		int l_iColor = m_DigitalWidgetPreference.getDigitColor(m_iWidgetId);
		m_DigitColorPref.forceSetValue(l_iColor);
		m_HoursAndMinutes.setTextColor(l_iColor);
		m_AmPm.setTextColor(l_iColor);
		
		
		// The three secondary pickers receive their stored colors even when they have been
		// removed. This keeps their values ready if same-color is switched off later, and
		// onSaveClicked reads them in both cases.
		m_DayAndDateColorPref.forceSetValue(
				m_DigitalWidgetPreference.getDayAndDateColor(m_iWidgetId));
		m_BatteryLevelColorPref.forceSetValue(
				m_DigitalWidgetPreference.getBatteryLevelColor(m_iWidgetId));
		m_NextAlarmColorPref.forceSetValue(
				m_DigitalWidgetPreference.getNextAlarmColor(m_iWidgetId));
		
		// With same-color on, all five preview views take the digit color, for example a stored
		// digit color of white plus a green date color still shows the date in white. With it off,
		// each view takes its own stored color.
		if (l_bUseSameColor)
		{
			m_DayAndDate.setTextColor(l_iColor);
			m_BatteryLevel.setTextColor(l_iColor);
			m_NextAlarm.setTextColor(l_iColor);
		}
		else
		{
			m_DayAndDate.setTextColor(
					m_DigitalWidgetPreference.getDayAndDateColor(m_iWidgetId));
			m_BatteryLevel.setTextColor(
					m_DigitalWidgetPreference.getBatteryLevelColor(m_iWidgetId));
			m_NextAlarm.setTextColor(
					m_DigitalWidgetPreference.getNextAlarmColor(m_iWidgetId));
		}
		
		SetViewsFont();
	}
	
	
	/**
	 * Each key must match an entry in R.xml.digital_clock_widget_pref, and the declared type must
	 * match the cast. findPreference returns null for a key it does not find.
	 */
	private void GetPrefs()
	{
		m_PreferenceScreen = (PreferenceScreen) getPreferenceScreen();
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
			
		// The background category is removed from the screen. Its four preferences stay referenced
		// in fields, but the user never sees them.
		m_PreferenceScreen.removePreference(m_BackgroundCategory);
		
	}
	
	
	/**
	 * Each listener returns true so that the new value is accepted and stored. The listeners run
	 * before the checkbox state changes, which is why they read newValue instead of isChecked().
	 */
	private void SetListnerForPrefs()
	{
		
		m_Use24HourFormatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean)
				{
					Boolean boolVal = (Boolean) newValue;
					// This builds the same sample next-alarm strings that InitPrefsAndViews uses,
					// so the preview text does not depend on which of the two paths set it.
					if (boolVal == true)
					{
						m_AmPm.setVisibility(View.GONE);
						m_NextAlarm.setText(
								new StringBuilder(getString(R.string.Clock_Alarm_Symbol))
										.append(" ").append("SAT").append(" ").append("9:00")
										.toString());
					}
					else
					{
						m_AmPm.setVisibility(View.VISIBLE);
						m_NextAlarm.setText(
								new StringBuilder(getString(R.string.Clock_Alarm_Symbol))
										.append(" ").append("SAT").append(" ").append("9:00 AM")
										.toString());
					}
				}
				
				return true;
			}
		});
		
		
		m_ShowDayAndDatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{		
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean)
				{
					Boolean boolVal = (Boolean) newValue;
					if (boolVal == true)
						m_DayAndDate.setVisibility(View.VISIBLE);
					else
						m_DayAndDate.setVisibility(View.INVISIBLE);
				}
				
				return true;
			}
		});
		
		
		m_ShowBatteryLevelPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{		
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean)
				{
					Boolean boolVal = (Boolean) newValue;
					if (boolVal == true)
						m_BatteryLevel.setVisibility(View.VISIBLE);
					else
						m_BatteryLevel.setVisibility(View.INVISIBLE);
				}
				
				return true;
			}
		});
		
		
		m_ShowNextAlarmPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{		
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean)
				{
					Boolean boolVal = (Boolean) newValue;
					if (boolVal == true)
						m_NextAlarm.setVisibility(View.VISIBLE);
					else
						m_NextAlarm.setVisibility(View.INVISIBLE);
				}
				
				return true;
			}
		});
		
		
		// This matches the add/remove logic of InitPrefsAndViews and recolors the preview
		// immediately. The shared color comes from the digit picker's current value, and the
		// separate colors come from the three secondary pickers' values.
		m_UseSameColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				if (newValue instanceof Boolean)
				{
					Boolean boolVal = (Boolean) newValue;
					if (boolVal == true)
					{
						m_ColorCategory.removePreference(m_DayAndDateColorPref);
						m_ColorCategory.removePreference(m_BatteryLevelColorPref);
						m_ColorCategory.removePreference(m_NextAlarmColorPref);						
						
						int l_iColor = m_DigitColorPref.getValue();
						
						m_DayAndDate.setTextColor(l_iColor);
						m_BatteryLevel.setTextColor(l_iColor);
						m_NextAlarm.setTextColor(l_iColor);
					}
					else
					{
						m_ColorCategory.addPreference(m_DayAndDateColorPref);
						m_ColorCategory.addPreference(m_BatteryLevelColorPref);
						m_ColorCategory.addPreference(m_NextAlarmColorPref);	
						
						m_DayAndDate.setTextColor(m_DayAndDateColorPref.getValue());
						m_BatteryLevel.setTextColor(m_BatteryLevelColorPref.getValue());
						m_NextAlarm.setTextColor(m_NextAlarmColorPref.getValue());
					}
				}
				
				return true;
			}
		});

	}
	
	
	/**
	 * Only the four color keys are handled here. The checkbox keys are handled by the change
	 * listeners installed in SetListnerForPrefs, and any other key is ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		if (key.equals("widget_digit_color"))
			UpdateDigitColorPref();
		
		if (key.equals("widget_day_and_date_color"))
			UpdateDayAndDateColorPref();
		
		if (key.equals("widget_battery_level_color"))
			UpdateBatteryLevelColorPref();
		
		if (key.equals("widget_next_alarm_color"))
			UpdateNextAlarmColorPref();
		
	}
	
	
	/**
	 * Hours/minutes and AM/PM always follow the digit color. The other three preview views follow
	 * it only while the same-color box is checked. Example: with the box checked, choosing red
	 * turns all five views red; with it unchecked, only the first two turn red.
	 */
	private void UpdateDigitColorPref()
	{
		int l_iColor = m_DigitColorPref.getValue();
		
		m_HoursAndMinutes.setTextColor(l_iColor);
		m_AmPm.setTextColor(l_iColor);
		
		if (m_UseSameColorPref.isChecked())
		{
			m_DayAndDate.setTextColor(l_iColor);
			m_BatteryLevel.setTextColor(l_iColor);
			m_NextAlarm.setTextColor(l_iColor);
		}

	}
	
	
	/**
	 * The color is applied without checking same-color, because the pickers that lead here are
	 * removed from the screen whenever same-color is on.
	 */
	private void UpdateDayAndDateColorPref()
	{
		int l_iColor = m_DayAndDateColorPref.getValue();
		
		m_DayAndDate.setTextColor(l_iColor);
	}
	
	
	private void UpdateBatteryLevelColorPref()
	{
		int l_iColor = m_BatteryLevelColorPref.getValue();
		
		m_BatteryLevel.setTextColor(l_iColor);
	}
	
	
	private void UpdateNextAlarmColorPref()
	{
		int l_iColor = m_NextAlarmColorPref.getValue();
		
		m_NextAlarm.setTextColor(l_iColor);
	}
	
	

	/**
	 * These views belong to the custom layout set in onCreate, so this must run after
	 * setContentView, otherwise findViewById finds nothing.
	 */
	private void GetViews()
	{
		m_BackgroundLayout = (RelativeLayout) findViewById(R.id.Widget_Pref_Test_Bg_Layout);
		m_WidgetLayout = (RelativeLayout) findViewById(R.id.Widget_Pref_Widget_Layout);
		
		m_HoursAndMinutes = (AutofitTextView) findViewById(R.id.Widget_Pref_HoursAndMinutes);
		m_AmPm = (AutofitTextView) findViewById(R.id.Widget_Pref_AM_PM);
		m_DayAndDate = (AutofitTextView) findViewById(R.id.Widget_Pref_Day);
		m_BatteryLevel = (AutofitTextView) findViewById(R.id.Widget_Pref_Battery_Level);
		m_NextAlarm = (AutofitTextView) findViewById(R.id.Widget_Pref_NextAlarm);
		
	}
	
	
	/**
	 * The typeface is loaded from the app assets under DigitalClockStyle.DEFAULT_FONT_NAME and
	 * applied to all five preview views.
	 */
	private void SetViewsFont()
	{
		Typeface font = Typeface.createFromAsset(
				getAssets(), DigitalClockStyle.DEFAULT_FONT_NAME);
		
		m_HoursAndMinutes.setTypeface(font);
		m_AmPm.setTypeface(font);
		m_DayAndDate.setTypeface(font);
		m_BatteryLevel.setTypeface(font);
		m_NextAlarm.setTypeface(font);
	}
	
	
	/**
	 * Applies each picker's own color to its view without looking at the same-color setting.
	 */
	private void SetViewsColors()
	{
		m_HoursAndMinutes.setTextColor(m_DigitColorPref.getValue());
		m_AmPm.setTextColor(m_DigitColorPref.getValue());
		m_DayAndDate.setTextColor(m_DayAndDateColorPref.getValue());
		m_BatteryLevel.setTextColor(m_BatteryLevelColorPref.getValue());
		m_NextAlarm.setTextColor(m_NextAlarmColorPref.getValue());
		
	}
	
	
	/**
	 * A public method with a single View parameter fits the signature Android requires for an
	 * onClick handler named in a layout.
	 */
	public void onCancelClicked(View v)
	{	
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	
	/**
	 * Every checkbox and all four colors are written for m_iWidgetId, including the hidden
	 * secondary colors, so turning same-color off later brings back the user's earlier choices.
	 */
	public void onSaveClicked(View v)
	{	
		m_DigitalWidgetPreference.set24HourFormat(m_Use24HourFormatPref.isChecked(), m_iWidgetId);
		
		m_DigitalWidgetPreference.setShowDayAndDate(m_ShowDayAndDatePref.isChecked(), m_iWidgetId);
		m_DigitalWidgetPreference.setShowBatteryLevel(m_ShowBatteryLevelPref.isChecked(), m_iWidgetId);
		m_DigitalWidgetPreference.setShowNextAlarm(m_ShowNextAlarmPref.isChecked(), m_iWidgetId);
		
		m_DigitalWidgetPreference.setUseSameColor(m_UseSameColorPref.isChecked(), m_iWidgetId);
		
		m_DigitalWidgetPreference.setDigitColor(m_DigitColorPref.getValue(), m_iWidgetId);
		m_DigitalWidgetPreference.setDayAndDateColor(m_DayAndDateColorPref.getValue(), m_iWidgetId);
		m_DigitalWidgetPreference.setBatteryLevelColor(m_BatteryLevelColorPref.getValue(), m_iWidgetId);
		m_DigitalWidgetPreference.setNextAlarmColor(m_NextAlarmColorPref.getValue(), m_iWidgetId);
		
		// Starts the update service with a one-element id array, so only this widget is redrawn
		// with the settings that were just saved.
		Intent l_UpdateServiceIntent = new Intent(this, DigitalClockWidgetUpdateService4x1.class);
		l_UpdateServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { m_iWidgetId });
		startService(l_UpdateServiceIntent);
		
		// Make sure we pass back the original appWidgetId
		Intent resultValue = new Intent();
		// The host expects the result intent to carry the widget id together with RESULT_OK before
		// it places the configured widget.
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_iWidgetId);
		setResult(Activity.RESULT_OK, resultValue);
		finish();
	}

}
