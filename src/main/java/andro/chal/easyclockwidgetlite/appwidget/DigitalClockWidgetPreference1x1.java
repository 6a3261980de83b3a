/*
 * Configures a 1x1 digital clock widget. It reads the widget id from the launching intent, loads
 * that widget's stored settings into a preference list and a live preview of the widget's texts,
 * and writes them back under that id when Save is pressed. Checkbox changes update the preview
 * through per-preference change listeners, while color pickers update it through the
 * shared-preferences listener registered in onCreate. Setup runs in a fixed order: views and
 * preferences are looked up, filled from stored values, then given listeners. Battery level and
 * next alarm are kept mutually exclusive both at load time and in the listeners.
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
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

//A preference activity for the Digital Widget
public class DigitalClockWidgetPreference1x1 extends PreferenceActivity implements OnSharedPreferenceChangeListener
{
    /**
     * Id of the widget being configured. It stays INVALID_APPWIDGET_ID when the intent carries
     * none, and every setting is read and written under this id.
     */
    int m_iWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    
    /**
     * Preview texts and layouts, filled by GetViews; the texts are recolored, shown or hidden as
     * settings change.
     */
    public AutofitTextView m_HoursAndMinutes;
    public AutofitTextView m_AmPm;
    public AutofitTextView m_DayAndDate;
    public AutofitTextView m_BatteryLevel;
    public AutofitTextView m_NextAlarm;
    public RelativeLayout m_WidgetLayout;
    public RelativeLayout m_BackgroundLayout;
    
    /**
     * Per-widget settings store: InitPrefsAndViews reads from it and onSaveClicked writes to it.
     */
    DigitalWidgetPreference m_DigitalWidgetPreference;
    
    
    //Preference screen
    PreferenceScreen m_PreferenceScreen;
    //Preference category
    PreferenceCategory m_DisplayCategory;
    PreferenceCategory m_ColorCategory;
    PreferenceCategory m_BackgroundCategory;
    //Preference
    private CheckBoxPreference m_Use24HourFormatPref;
    private CheckBoxPreference m_ShowDayAndDatePref;
    private CheckBoxPreference m_ShowBatteryLevelPref;
    private CheckBoxPreference m_ShowNextAlarmPref;
    private CheckBoxPreference m_UseSameColorPref;
    private AmbilWarnaPreference m_DigitColorPref;
    private AmbilWarnaPreference m_DayAndDateColorPref;
    private AmbilWarnaPreference m_BatteryLevelColorPref;
    private AmbilWarnaPreference m_NextAlarmColorPref;
    /**
     * The test background, widget background, frame color and frame width preferences sit in the
     * background category, which GetPrefs removes from the screen, so none of them is shown.
     */
    private AmbilWarnaPreference m_TestBackgroundColorPref;
    private AmbilWarnaPreference m_WidgetBackgroundColorPref;
    private AmbilWarnaPreference m_WidgetFrameColorPref;
    private SeekBarPreference m_WidgetFrameWidthPref;
    
    @Override
    protected void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        
        // Set first so that any exit other than Save, such as the back key, reports cancellation
        // to the widget host.
        setResult(RESULT_CANCELED);
        
        Intent intent = getIntent();
        
        Bundle extras = intent.getExtras();
        
        if (extras != null)
        {
            // A missing extra falls back to the invalid id, which is checked just below.
            m_iWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        
        if (m_iWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            //To get the impression that no widget is placed
            finish();
        }
        
        
        m_DigitalWidgetPreference = new DigitalWidgetPreference(this);
        
        // The custom layout holds the title bar and the preview views that are looked up after it
        // is set.
        setContentView(R.layout.clock_digital_widget_preference_1x1);
        
        addPreferencesFromResource(R.xml.digital_clock_widget_pref);
        
        //Set the title in the custom title bar
        ((TextView)findViewById(R.id.ContWidg_TitleBar_Title)).setText(R.string.Clock_Widget_Digital_Pref_Title);
        
        
        // Order matters: InitPrefsAndViews uses the fields filled by GetViews and GetPrefs, and
        // change listeners are attached only after the initial values are in place.
        GetViews();
        GetPrefs();
        InitPrefsAndViews();
        SetListnerForPrefs();
        
        // Registered after initialization; from here on, a color stored by a picker recolors the
        // preview through onSharedPreferenceChanged.
        m_PreferenceScreen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
    }
    
    @Override
    protected void onDestroy()
    {
        // Pairs with the registration in onCreate, so the destroyed activity no longer receives
        // preference changes.
        m_PreferenceScreen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        
        super.onDestroy();
    }
    
    /**
     * Copies this widget's stored settings into the checkboxes and color pickers and makes the
     * preview match them.
     */
    private void InitPrefsAndViews()
    {
        boolean  l_bIsTrue = m_DigitalWidgetPreference.is24HourFormat(m_iWidgetId);
        
        if(l_bIsTrue)
        {
            m_Use24HourFormatPref.setChecked(true);
            
            // GONE takes AM/PM out of the layout in 24-hour format, whereas the texts below are
            // hidden with INVISIBLE, which keeps their space.
            m_AmPm.setVisibility(View.GONE);
            // Sample next-alarm text: the alarm symbol followed by " SAT 9:00", with " AM"
            // appended in 12-hour format.
            m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " " + "SAT" + " " + "9:00");
        }else
        {
            m_Use24HourFormatPref.setChecked(false);
            
            m_AmPm.setVisibility(View.VISIBLE);
            m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " " + "SAT" + " " + "9:00" + " AM");
        }
        
        
        l_bIsTrue = m_DigitalWidgetPreference.isShowDayAndDate(m_iWidgetId);
        
        if(l_bIsTrue)
        {
            m_ShowDayAndDatePref.setChecked(true);
            
            m_DayAndDate.setVisibility(View.VISIBLE);
        }else
        {
            m_ShowDayAndDatePref.setChecked(false);
            
            m_DayAndDate.setVisibility(View.INVISIBLE);
        }
        
        
        // Battery level and next alarm are never both shown. If both are stored as true, the
        // next-alarm block below runs last and wins: here battery is checked and alarm hidden,
        // then alarm is checked and shown while battery is unchecked and hidden.
        l_bIsTrue = m_DigitalWidgetPreference.isShowBatteryLevel(m_iWidgetId);
        
        if(l_bIsTrue)
        {
            m_ShowBatteryLevelPref.setChecked(true);
            
            m_BatteryLevel.setVisibility(View.VISIBLE);
            
            m_ShowNextAlarmPref.setChecked(false);
            
            m_NextAlarm.setVisibility(View.INVISIBLE);
        }else
        {
            m_ShowBatteryLevelPref.setChecked(false);
            
            m_BatteryLevel.setVisibility(View.INVISIBLE);
        }
        
        
        l_bIsTrue = m_DigitalWidgetPreference.isShowNextAlarm(m_iWidgetId);
        
        if(l_bIsTrue)
        {
            m_ShowNextAlarmPref.setChecked(true);
            
            m_NextAlarm.setVisibility(View.VISIBLE);
            
            m_ShowBatteryLevelPref.setChecked(false);
            
            m_BatteryLevel.setVisibility(View.INVISIBLE);
        }else
        {
            m_ShowNextAlarmPref.setChecked(false);
            
            m_NextAlarm.setVisibility(View.INVISIBLE);
        }
        
        
        // l_bIsTrue keeps this value through the color step below, where it chooses between the
        // digit color and the per-text colors.
        l_bIsTrue = m_DigitalWidgetPreference.isUseSameColor(m_iWidgetId);
        
        if(l_bIsTrue)
        {
            m_UseSameColorPref.setChecked(true);
            
            // With one shared color, the three per-text pickers are taken off the screen; the
            // fields still hold them, so they can be added back.
            m_ColorCategory.removePreference(m_DayAndDateColorPref);
            m_ColorCategory.removePreference(m_BatteryLevelColorPref);
            m_ColorCategory.removePreference(m_NextAlarmColorPref);
        }else
        {
            m_UseSameColorPref.setChecked(false);
            
            m_ColorCategory.addPreference(m_DayAndDateColorPref);
            m_ColorCategory.addPreference(m_BatteryLevelColorPref);
            m_ColorCategory.addPreference(m_NextAlarmColorPref);
        }
        
        
        int l_iColor;
        
        l_iColor = m_DigitalWidgetPreference.getDigitColor(m_iWidgetId);
        
        // Stored colors are pushed into every picker, including hidden ones, so a later save reads
        // each text's stored color from its picker even when it is not shown.
        m_DigitColorPref.forceSetValue(l_iColor);
        
        m_HoursAndMinutes.setTextColor(l_iColor);
        m_AmPm.setTextColor(l_iColor);
        
        
        m_DayAndDateColorPref.forceSetValue(m_DigitalWidgetPreference.getDayAndDateColor(m_iWidgetId));
        
        m_BatteryLevelColorPref.forceSetValue(m_DigitalWidgetPreference.getBatteryLevelColor(m_iWidgetId));
        
        m_NextAlarmColorPref.forceSetValue(m_DigitalWidgetPreference.getNextAlarmColor(m_iWidgetId));
        
        
        // Example: with use-same-color on and a red digit color, all five preview texts turn red;
        // with it off, day and date, battery and next alarm each take their own stored color.
        if(l_bIsTrue)
        {   
            m_DayAndDate.setTextColor(l_iColor);
            m_BatteryLevel.setTextColor(l_iColor);
            m_NextAlarm.setTextColor(l_iColor);
            
        }else
        {   
            m_DayAndDate.setTextColor(m_DigitalWidgetPreference.getDayAndDateColor(m_iWidgetId));
            m_BatteryLevel.setTextColor(m_DigitalWidgetPreference.getBatteryLevelColor(m_iWidgetId));
            m_NextAlarm.setTextColor(m_DigitalWidgetPreference.getNextAlarmColor(m_iWidgetId));
        }
        
        
        SetViewsFont();
    }
    
    /**
     * Looks up preferences by the keys in digital_clock_widget_pref; a key missing from that XML
     * leaves its field null.
     */
    private void GetPrefs()
    {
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
        
        //Hide the widget background settings
        m_PreferenceScreen.removePreference(m_BackgroundCategory);
    }
    
    /**
     * Each listener returns true, so the checkbox accepts and stores the new value after the
     * preview is updated.
     */
    private void SetListnerForPrefs()
    {
        m_Use24HourFormatPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                // A value that is not a Boolean skips the preview update, but the change is still
                // accepted.
                if (newValue instanceof Boolean)
                {
                    Boolean  boolVal = (Boolean ) newValue;
                    
                    if(boolVal)
                    {
                        m_AmPm.setVisibility(View.GONE);
                        m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " " + "SAT" + " " + "9:00");
                    }else
                    {
                        m_AmPm.setVisibility(View.VISIBLE);
                        m_NextAlarm.setText(getString(R.string.Clock_Alarm_Symbol) + " " + "SAT" + " " + "9:00" + " AM");
                    }
                }
                
                return true;
            }
        });
        
        m_ShowDayAndDatePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue instanceof Boolean)
                {
                    Boolean  boolVal = (Boolean ) newValue;
                    
                    if(boolVal)
                    {
                        m_DayAndDate.setVisibility(View.VISIBLE);
                    }else
                    {
                        m_DayAndDate.setVisibility(View.INVISIBLE);
                    }
                }
                
                return true;
            }
        });
        
        m_ShowBatteryLevelPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue instanceof Boolean)
                {
                    Boolean  boolVal = (Boolean ) newValue;
                    
                    if(boolVal)
                    {
                        // Turning battery level on turns next alarm off in both the preview and
                        // its checkbox; turning battery off leaves next alarm unchanged.
                        m_BatteryLevel.setVisibility(View.VISIBLE);
                        
                        m_NextAlarm.setVisibility(View.INVISIBLE);
                        
                        m_ShowNextAlarmPref.setChecked(false);
                    }else
                    {
                        m_BatteryLevel.setVisibility(View.INVISIBLE);
                    }
                }
                
                return true;
            }
        });
        
        m_ShowNextAlarmPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue instanceof Boolean)
                {
                    Boolean  boolVal = (Boolean ) newValue;
                    
                    if(boolVal)
                    {
                        // Mirror of the battery listener: showing next alarm hides battery level
                        // and unchecks its checkbox.
                        m_NextAlarm.setVisibility(View.VISIBLE);
                        
                        m_BatteryLevel.setVisibility(View.INVISIBLE);
                        
                        m_ShowBatteryLevelPref.setChecked(false);
                    }else
                    {
                        m_NextAlarm.setVisibility(View.INVISIBLE);
                    }
                }
                
                return true;
            }
        });
        
        m_UseSameColorPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if (newValue instanceof Boolean)
                {
                    Boolean  boolVal = (Boolean ) newValue;
                    
                    if(boolVal)
                    {
                        m_ColorCategory.removePreference(m_DayAndDateColorPref);
                        m_ColorCategory.removePreference(m_BatteryLevelColorPref);
                        m_ColorCategory.removePreference(m_NextAlarmColorPref);
                        
                        // The hidden pickers keep their own values; only the preview switches to
                        // the digit color.
                        int l_iColor = m_DigitColorPref.getValue();
                        
                        m_DayAndDate.setTextColor(l_iColor);
                        m_BatteryLevel.setTextColor(l_iColor);
                        m_NextAlarm.setTextColor(l_iColor);
                    }else
                    {
                        m_ColorCategory.addPreference(m_DayAndDateColorPref);
                        m_ColorCategory.addPreference(m_BatteryLevelColorPref);
                        m_ColorCategory.addPreference(m_NextAlarmColorPref);
                        
                        // Turning the shared color off restores each text's own picker color in
                        // the preview.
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
     * Called for every stored key. Only the four color keys are handled; checkbox keys need
     * nothing here because their change listeners already updated the preview.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        //Color preferences update the preview through the shared preferences
        if(key.equals("widget_digit_color"))
        {
            UpdateDigitColorPref();
        }
        
        if(key.equals("widget_day_and_date_color"))
        {
            UpdateDayAndDateColorPref();
        }
        
        if(key.equals("widget_battery_level_color"))
        {
            UpdateBatteryLevelColorPref();
        }
        
        if(key.equals("widget_next_alarm_color"))
        {
            UpdateNextAlarmColorPref();
        }
    }
    
    //Sets the digit color, and the other texts too when the same color is used
    private void UpdateDigitColorPref()
    {
        int l_iColor = m_DigitColorPref.getValue();
        
        m_HoursAndMinutes.setTextColor(l_iColor);
        m_AmPm.setTextColor(l_iColor);
        
        // The checkbox state, not a stored value, decides whether the three lower texts follow the
        // digit color.
        if(m_UseSameColorPref.isChecked())
        {
            m_DayAndDate.setTextColor(l_iColor);
            m_BatteryLevel.setTextColor(l_iColor);
            m_NextAlarm.setTextColor(l_iColor);
        }
    }
    
    /**
     * This and the next two updaters each recolor only their own text, without checking
     * use-same-color.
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
     * Looks up the preview views in the layout set by setContentView, so it must run after that
     * call.
     */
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
        // Loads the typeface from the app's assets at DigitalClockStyle.DEFAULT_FONT_NAME on every
        // call.
        Typeface font = Typeface.createFromAsset(getAssets(), DigitalClockStyle.DEFAULT_FONT_NAME);
        //Apply for all
        m_HoursAndMinutes.setTypeface(font);
        m_AmPm.setTypeface(font);
        m_DayAndDate.setTypeface(font);
        m_BatteryLevel.setTypeface(font);
        m_NextAlarm.setTypeface(font);
    }
    
    /**
     * Applies each picker's own color to its text, without regard to the use-same-color checkbox.
     */
    private void SetViewsColors()
    {   
        m_HoursAndMinutes.setTextColor(m_DigitColorPref.getValue());
        m_AmPm.setTextColor(m_DigitColorPref.getValue());
        m_DayAndDate.setTextColor(m_DayAndDateColorPref.getValue());
        m_BatteryLevel.setTextColor(m_BatteryLevelColorPref.getValue());
        m_NextAlarm.setTextColor(m_NextAlarmColorPref.getValue());
    }
    
    public void onCancelClicked(View view)
    {
        // RESULT_CANCELED tells the widget host that configuration was not completed.
        setResult(RESULT_CANCELED);
        finish();
    }
    
    public void onSaveClicked(View view)
    {
        // Every setting is written under this widget id from the current checkbox and picker
        // states, including pickers hidden by use-same-color.
        m_DigitalWidgetPreference.set24HourFormat(m_Use24HourFormatPref.isChecked(), m_iWidgetId);
        m_DigitalWidgetPreference.setShowDayAndDate(m_ShowDayAndDatePref.isChecked(), m_iWidgetId);
        m_DigitalWidgetPreference.setShowBatteryLevel(m_ShowBatteryLevelPref.isChecked(), m_iWidgetId);
        m_DigitalWidgetPreference.setShowNextAlarm(m_ShowNextAlarmPref.isChecked(), m_iWidgetId);
        m_DigitalWidgetPreference.setUseSameColor(m_UseSameColorPref.isChecked(), m_iWidgetId);
        m_DigitalWidgetPreference.setDigitColor(m_DigitColorPref.getValue(), m_iWidgetId);
        m_DigitalWidgetPreference.setDayAndDateColor(m_DayAndDateColorPref.getValue(), m_iWidgetId);
        m_DigitalWidgetPreference.setBatteryLevelColor(m_BatteryLevelColorPref.getValue(), m_iWidgetId);
        m_DigitalWidgetPreference.setNextAlarmColor(m_NextAlarmColorPref.getValue(), m_iWidgetId);
        
        // Settings are stored before the update service is started; the service receives this
        // single id in an array under EXTRA_APPWIDGET_IDS.
        Intent l_UpdateServiceIntent = new Intent(this, DigitalClockWidgetUpdateService1x1.class);
        l_UpdateServiceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{m_iWidgetId});
        startService(l_UpdateServiceIntent);
        
        
        // The host expects the widget id in the result; RESULT_OK together with it confirms the
        // widget's placement.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, m_iWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
