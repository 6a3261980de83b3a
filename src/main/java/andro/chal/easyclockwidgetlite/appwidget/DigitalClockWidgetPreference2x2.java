/*
 * Lets the user configure a 2x2 digital clock widget before it is placed, with a live preview that
 * mirrors each choice. onCreate reads the widget id from the launching intent, inflates the
 * preview layout and the preference XML, looks up the views and preferences, then loads this
 * widget's stored settings from DigitalWidgetPreference into both. Checkbox changes update the
 * preview through per-preference listeners, while colour changes arrive through the
 * shared-preferences listener once a colour picker has stored its value. Nothing is written back
 * to DigitalWidgetPreference until Save, which then starts the update service for this one widget
 * and returns RESULT_OK so the host keeps it.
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

/***
 * This class is responsible for all user interaction with the preferences
 * activity of 2x2 digital clock widget. Its an "activity wrapper" for
 * {@link andro.chal.easyclockwidgetlite.preference.DigitalWidgetPreference}.
 * Its communicates with {@link DigitalClockWidgetUpdateService2x2} via the
 * mentioned {@link andro.chal.easyclockwidgetlite.preference.DigitalWidgetPreference}.
 */
public class DigitalClockWidgetPreference2x2 extends PreferenceActivity implements android.content.SharedPreferences.OnSharedPreferenceChangeListener
{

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

   /**
    * Starts as the invalid id so that an intent with no extras is treated the same as one without
    * a widget id.
    */
   int m_iWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

   PreferenceCategory m_DisplayCategory;
   PreferenceCategory m_ColorCategory;
   PreferenceCategory m_BackgroundCategory;

   /**
    * Preview views from the activity layout, filled in by GetViews; every later preview update
    * writes to these references.
    */
   public RelativeLayout m_BackgroundLayout;
   public RelativeLayout m_WidgetLayout;
   public AutofitTextView m_HoursAndMinutes;
   public AutofitTextView m_AmPm;
   public AutofitTextView m_DayAndDate;
   public AutofitTextView m_BatteryLevel;
   public AutofitTextView m_NextAlarm;

   PreferenceScreen m_PreferenceScreen;
   /**
    * Per-widget settings store; values are read from it in InitPrefsAndViews and written to it
    * only in onSaveClicked.
    */
   DigitalWidgetPreference m_DigitalWidgetPreference;

   @Override
   protected void onCreate(Bundle icicle)
   {
      super.onCreate(icicle);
      // Set before anything else so that leaving the screen by Back or by any path other than Save
      // reports a cancel to the widget host.
      setResult(RESULT_CANCELED);

      Intent l_Intent = getIntent();
      Bundle l_Extras = l_Intent.getExtras();
      // Extras may be null when the activity is launched without any, so the id is read only when
      // a bundle is present.
      if (l_Extras != null) m_iWidgetId = l_Extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      if(m_iWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
         finish();

      m_DigitalWidgetPreference = new DigitalWidgetPreference(this);
      // The content view must be set before findViewById in GetViews, and the preference XML must
      // be added before findPreference in GetPrefs.
      setContentView (R.layout.clock_digital_widget_preference_2x2);
      addPreferencesFromResource (R.xml.digital_clock_widget_pref);
      ((TextView)findViewById(R.id.ContWidg_TitleBar_Title)).setText(R.string.Clock_Widget_Digital_Pref_Title);

      // The order matters: InitPrefsAndViews uses both the views and the preferences, so GetViews
      // and GetPrefs must run first, and listeners are attached last so the initial setChecked
      // calls are not handled as user changes.
      GetViews();
      GetPrefs();
      InitPrefsAndViews();
      SetListnerForPrefs();

      // Registered so that colour picker changes, which are persisted to shared preferences, reach
      // onSharedPreferenceChanged; the listener is removed again in onDestroy.
      m_PreferenceScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   protected void onDestroy()
   {
       m_PreferenceScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
       super.onDestroy();
   }

   /**
    * Brings the checkboxes, colour pickers and preview into line with the values stored for
    * m_iWidgetId, so the screen opens showing the widget's current look rather than whatever the
    * shared preference file last held.
    */
   private void InitPrefsAndViews()
   {
      if(m_DigitalWidgetPreference.is24HourFormat(this.m_iWidgetId))
      {
         m_Use24HourFormatPref.setChecked(true);
         // AM/PM uses GONE so the layout can reclaim its space, while the other optional lines use
         // INVISIBLE and keep their slot.
         m_AmPm.setVisibility(View.GONE);
         // Sample text only; for example, the 24-hour branch shows the alarm symbol followed by
         // "SAT 9:00" and the 12-hour branch by "SAT 9:00 AM", matching the format the user
         // picked.
         m_NextAlarm.setText(new StringBuilder(getString(R.string.Clock_Alarm_Symbol)).append(" ").append("SAT").append(" ").append("9:00").toString());
      }
      else
      {
         m_Use24HourFormatPref.setChecked(false);
         m_AmPm.setVisibility(View.VISIBLE);
         m_NextAlarm.setText(new StringBuilder(getString(R.string.Clock_Alarm_Symbol)).append(" ").append("SAT").append(" ").append("9:00 AM").toString());
      }

      if(m_DigitalWidgetPreference.isShowDayAndDate(this.m_iWidgetId))
      {
         m_ShowDayAndDatePref.setChecked(true);
         m_DayAndDate.setVisibility(View.VISIBLE);
      }
      else
      {
         m_ShowDayAndDatePref.setChecked(false);
         m_DayAndDate.setVisibility(View.INVISIBLE);
      }

      if(m_DigitalWidgetPreference.isShowBatteryLevel(this.m_iWidgetId))
      {
         m_ShowBatteryLevelPref.setChecked(true);
         m_BatteryLevel.setVisibility(View.VISIBLE);
      }
      else
      {
         m_ShowBatteryLevelPref.setChecked(false);
         m_BatteryLevel.setVisibility(View.INVISIBLE);
      }

      if(m_DigitalWidgetPreference.isShowNextAlarm(this.m_iWidgetId))
      {
         m_ShowNextAlarmPref.setChecked(true);
         m_NextAlarm.setVisibility(View.VISIBLE);
      }
      else
      {
         m_ShowNextAlarmPref.setChecked(false);
         m_NextAlarm.setVisibility(View.INVISIBLE);
      }
      
      // Kept in a local because it decides both which colour pickers are shown and, further down,
      // which colour each secondary preview line uses.
      boolean l_bUseSameColor = m_DigitalWidgetPreference.isUseSameColor(this.m_iWidgetId);
      if(l_bUseSameColor)
      {
         m_UseSameColorPref.setChecked(true);
         // With a shared colour, the three secondary pickers are hidden, since only the digit
         // colour applies.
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

      int l_iColor = m_DigitalWidgetPreference.getDigitColor(this.m_iWidgetId);
      // All four pickers are loaded even when three are hidden, so a picker that is shown later
      // already holds the stored value, and Save writes consistent values for all four.
      m_DigitColorPref.forceSetValue(l_iColor);
      m_HoursAndMinutes.setTextColor(l_iColor);
      m_AmPm.setTextColor(l_iColor);

      m_DayAndDateColorPref.forceSetValue(m_DigitalWidgetPreference.getDayAndDateColor(this.m_iWidgetId));
      m_BatteryLevelColorPref.forceSetValue(m_DigitalWidgetPreference.getBatteryLevelColor(this.m_iWidgetId));
      m_NextAlarmColorPref.forceSetValue(m_DigitalWidgetPreference.getNextAlarmColor(this.m_iWidgetId));

      // Example: with same-colour on and a stored digit colour of red, day/date, battery and alarm
      // are all drawn red, whatever their own stored colours are.
      if(l_bUseSameColor)
      {
         m_DayAndDate.setTextColor(l_iColor);
         m_BatteryLevel.setTextColor(l_iColor);
         m_NextAlarm.setTextColor(l_iColor);
      }
      else
      {
         m_DayAndDate.setTextColor(m_DigitalWidgetPreference.getDayAndDateColor(this.m_iWidgetId));
         m_BatteryLevel.setTextColor(m_DigitalWidgetPreference.getBatteryLevelColor(this.m_iWidgetId));
         m_NextAlarm.setTextColor(m_DigitalWidgetPreference.getNextAlarmColor(this.m_iWidgetId));
      }

      SetViewsFont();
   }

   private void GetPrefs()
   {
      // Preference keys below must match the keys in digital_clock_widget_pref; a mismatch leaves
      // the field null and fails later when it is used.
      m_PreferenceScreen = getPreferenceScreen();

      m_DisplayCategory = (PreferenceCategory)findPreference("widget_category_display");
      m_ColorCategory = (PreferenceCategory)findPreference("widget_category_color");
      m_BackgroundCategory = (PreferenceCategory)findPreference("widget_category_background");

      m_Use24HourFormatPref = (CheckBoxPreference)findPreference("widget_use_24_hour_format");
      m_ShowDayAndDatePref = (CheckBoxPreference)findPreference("widget_show_day_and_date");
      m_ShowBatteryLevelPref = (CheckBoxPreference)findPreference("widget_show_battery_level");
      m_ShowNextAlarmPref = (CheckBoxPreference)findPreference("widget_show_next_alarm");
      m_UseSameColorPref = (CheckBoxPreference)findPreference("widget_use_same_color");

      m_DigitColorPref = (AmbilWarnaPreference)findPreference("widget_digit_color");
      m_DayAndDateColorPref = (AmbilWarnaPreference)findPreference("widget_day_and_date_color");
      m_BatteryLevelColorPref = (AmbilWarnaPreference)findPreference("widget_battery_level_color");
      m_NextAlarmColorPref = (AmbilWarnaPreference)findPreference("widget_next_alarm_color");

      m_TestBackgroundColorPref = (AmbilWarnaPreference)findPreference("widget_test_bg_color");
      m_WidgetBackgroundColorPref = (AmbilWarnaPreference)findPreference("widget_bg_color");
      m_WidgetFrameColorPref = (AmbilWarnaPreference)findPreference("widget_frame_color");
      m_WidgetFrameWidthPref = (SeekBarPreference)findPreference("widget_frame_width");

      // The background category is removed from the screen, so its four preferences are fetched
      // but never shown or saved here.
      m_PreferenceScreen.removePreference(m_BackgroundCategory);
   }

   /**
    * These listeners only change the preview; the checkbox value itself is persisted by the
    * framework because each returns true.
    */
   private void SetListnerForPrefs()
   {
       m_Use24HourFormatPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // newValue holds the value the checkbox is about to take, so the preview follows the
            // new state before isChecked reflects it.
            if(newValue instanceof Boolean)
            {
               Boolean boolVal = (Boolean)newValue;
               if(boolVal)
               {
                  m_AmPm.setVisibility(View.GONE);
                  m_NextAlarm.setText(new StringBuilder(getString(R.string.Clock_Alarm_Symbol)).append(" ").append("SAT").append(" ").append("9:00").toString());
               }
               else
               {
                  m_AmPm.setVisibility(View.VISIBLE);
                  m_NextAlarm.setText(new StringBuilder(getString(R.string.Clock_Alarm_Symbol)).append(" ").append("SAT").append(" ").append("9:00 AM").toString());
               }
            }
            // Returning true accepts the change; returning false would leave the checkbox
            // unchanged.
            return true;
        }
       });

       m_ShowDayAndDatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if(newValue instanceof Boolean)
            {
               Boolean boolVal = (Boolean)newValue;
               if(boolVal)
               {
                  m_DayAndDate.setVisibility(View.VISIBLE);
               }
               else
               {
                  m_DayAndDate.setVisibility(View.INVISIBLE);
               }
            }
            return true;
        }
       });

       m_ShowBatteryLevelPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if(newValue instanceof Boolean)
            {
               Boolean boolVal = (Boolean)newValue;
               if(boolVal)
               {
                  m_BatteryLevel.setVisibility(View.VISIBLE);
               }
               else
               {
                  m_BatteryLevel.setVisibility(View.INVISIBLE);
               }
            }
            return true;
        }
       });

       m_ShowNextAlarmPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if(newValue instanceof Boolean)
            {
               Boolean boolVal = (Boolean)newValue;
               if(boolVal)
               {
                  m_NextAlarm.setVisibility(View.VISIBLE);
               }
               else
               {
                  m_NextAlarm.setVisibility(View.INVISIBLE);
               }
            }
            return true;
        }
       });

       m_UseSameColorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if(newValue instanceof Boolean)
            {
               Boolean boolVal = (Boolean)newValue;
               if(boolVal)
               {
                  m_ColorCategory.removePreference(m_DayAndDateColorPref);
                  m_ColorCategory.removePreference(m_BatteryLevelColorPref);
                  m_ColorCategory.removePreference(m_NextAlarmColorPref);

                  // Reads the digit colour from its picker rather than from storage, so an unsaved
                  // colour choice made on this screen is reflected.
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
                  
                  // When the pickers reappear, each line goes back to its own picker value, which
                  // InitPrefsAndViews or earlier edits have already set.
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
    * Fires after a colour picker has stored its value, so each Update method reads the new colour
    * back from the picker; keys not listed here are ignored.
    */
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
   {
      if(key.equals("widget_digit_color"))
         UpdateDigitColorPref();
      if(key.equals("widget_day_and_date_color"))
         UpdateDayAndDateColorPref();
      if(key.equals("widget_battery_level_color"))
         UpdateBatteryLevelColorPref();
      if(key.equals("widget_next_alarm_color"))
         UpdateNextAlarmColorPref();
   }

   private void UpdateDigitColorPref()
   {
      int l_iColor = m_DigitColorPref.getValue();
      m_HoursAndMinutes.setTextColor(l_iColor);
      m_AmPm.setTextColor(l_iColor);

      // Secondary lines follow the digit colour only while same-colour is checked; otherwise they
      // keep their own picker colour.
      if(m_UseSameColorPref.isChecked())
      {
         m_DayAndDate.setTextColor(l_iColor);
         m_BatteryLevel.setTextColor(l_iColor);
         m_NextAlarm.setTextColor(l_iColor);
      }
   }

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

   private void GetViews()
   {
      m_BackgroundLayout = (RelativeLayout)findViewById(R.id.Widget_Pref_Test_Bg_Layout);
      m_WidgetLayout = (RelativeLayout)findViewById(R.id.Widget_Pref_Widget_Layout);
      m_HoursAndMinutes = (AutofitTextView)findViewById(R.id.Widget_Pref_HoursAndMinutes);
      m_AmPm = (AutofitTextView)findViewById(R.id.Widget_Pref_AM_PM);
      m_DayAndDate = (AutofitTextView)findViewById(R.id.Widget_Pref_Day);
      m_BatteryLevel = (AutofitTextView)findViewById(R.id.Widget_Pref_Battery_Level);
      m_NextAlarm = (AutofitTextView)findViewById(R.id.Widget_Pref_NextAlarm);
   }

   private void SetViewsFont()
   {
      // The typeface is loaded from the asset path in DigitalClockStyle.DEFAULT_FONT_NAME and
      // applied to all five preview lines so the preview matches the widget's font.
      Typeface font = Typeface.createFromAsset(getAssets(), DigitalClockStyle.DEFAULT_FONT_NAME);
      m_HoursAndMinutes.setTypeface(font);
      m_AmPm.setTypeface(font);
      m_DayAndDate.setTypeface(font);
      m_BatteryLevel.setTypeface(font);
      m_NextAlarm.setTypeface(font);
   }

   private void SetViewsColors()
   {
      m_HoursAndMinutes.setTextColor(m_DigitColorPref.getValue());
      m_AmPm.setTextColor(m_DigitColorPref.getValue());
      m_DayAndDate.setTextColor(m_DayAndDateColorPref.getValue());
      m_BatteryLevel.setTextColor(m_BatteryLevelColorPref.getValue());
      m_NextAlarm.setTextColor(m_NextAlarmColorPref.getValue());
   }

   /**
    * Takes a View so it can serve as a click handler; it repeats the cancel result set in onCreate
    * and closes the screen.
    */
   public void onCancelClicked(View v)
   {
      setResult(RESULT_CANCELED);
      finish();
   }

   public void onSaveClicked(View v)
   {
      // Save all settings.
      m_DigitalWidgetPreference.set24HourFormat(m_Use24HourFormatPref.isChecked(), m_iWidgetId);
      // Each value comes from the on-screen control, not from DigitalWidgetPreference, so unsaved
      // edits made on this screen are what gets stored for this widget id.
      m_DigitalWidgetPreference.setShowDayAndDate(m_ShowDayAndDatePref.isChecked(), m_iWidgetId);
      m_DigitalWidgetPreference.setShowBatteryLevel(m_ShowBatteryLevelPref.isChecked(), m_iWidgetId);
      m_DigitalWidgetPreference.setShowNextAlarm(m_ShowNextAlarmPref.isChecked(), m_iWidgetId);
      m_DigitalWidgetPreference.setUseSameColor(m_UseSameColorPref.isChecked(), m_iWidgetId);

      m_DigitalWidgetPreference.setDigitColor(m_DigitColorPref.getValue(), m_iWidgetId);
      // Colours of hidden pickers are saved as well, so switching same-colour off later restores
      // the per-line colours.
      m_DigitalWidgetPreference.setDayAndDateColor(m_DayAndDateColorPref.getValue(), m_iWidgetId);
      m_DigitalWidgetPreference.setBatteryLevelColor(m_BatteryLevelColorPref.getValue(), m_iWidgetId);
      m_DigitalWidgetPreference.setNextAlarmColor(m_NextAlarmColorPref.getValue(), m_iWidgetId);

      // Now initiate the update of this widget and quit config.
      Intent l_UpdateServiceIntent = new Intent(this, DigitalClockWidgetUpdateService2x2.class);
      // The service receives a one-element id array, so only the widget being configured is
      // redrawn.
      int [] l_iArrayOfWidgetIds = { m_iWidgetId };
      l_UpdateServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, l_iArrayOfWidgetIds);
      startService(l_UpdateServiceIntent);

      Intent resultValue = new Intent();
      // The widget host expects RESULT_OK with the widget id in EXTRA_APPWIDGET_ID to finish
      // placing the widget; a cancel result means the widget is not kept.
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_iWidgetId);
      setResult(RESULT_OK, resultValue);
      finish();
   }
}
