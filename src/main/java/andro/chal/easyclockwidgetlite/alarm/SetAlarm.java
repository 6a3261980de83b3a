/*
 * Screen for editing one alarm. It loads the alarm named by the "alarm_id" intent extra, or builds
 * a new one when the extra is absent, and copies its fields into preference widgets. Widget edits
 * are written back through saveAlarm, which calls Alarms.addAlarm or Alarms.setAlarm. Most edits
 * reach onPreferenceChange, which defers the save through a shared Handler so the widget holds its
 * new value first. Shared-preference callbacks refresh summaries and add or remove dependent
 * preferences. mId (-1 until first stored) and mOriginalAlarm (the loaded state, used by Revert)
 * are shared by the save, revert and delete paths.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;
import andro.chal.easyclockwidgetlite.views.SeekBarPreference;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

/**
 * Acts as the time-picker callback, the listener for most alarm preferences, and the listener for
 * stored-preference changes that keeps summaries and visible preferences in step.
 */
public class SetAlarm extends PreferenceActivity
      implements TimePickerDialog.OnTimeSetListener,
      Preference.OnPreferenceChangeListener,
      SharedPreferences.OnSharedPreferenceChangeListener
{
   /**
    * Static, so one Handler serves every instance. Its only use here is to post saves so they run
    * after the current preference callback returns.
    */
   private final static Handler sHandler = new Handler();

   private CheckBoxPreference   mEnabledPref;
   private EditTextPreference   mLabel;
   /**
    * The alarm time is held in these two fields, not in a preference, because it is edited through
    * TimePickerDialog. updateTime and saveAlarm read it from here.
    */
   private int                  mHour;
   private int                  mMinutes;
   private RepeatPreference     mRepeatPref;
   private CheckBoxPreference   mVibratePref;
   private ListPreference       mSoundTypePref;
   private Preference           mMusicPref;
   private AlarmPreference      mAlarmPref;
   /**
    * -1 means the alarm is not stored yet, so saveAlarm inserts it. updatePrefs overwrites the
    * value, and saveAlarm updates it after an insert.
    */
   private int                  mId;
   private CheckBoxPreference   mSoundFadeInPref;
   private ListPreference       mSoundFadeDurationPref;
   private SeekBarPreference    mVolumePref;
   private ListPreference       mSnoozeMethodPref;
   private SeekBarPreference    mSnoozeDurationPref;
   private ListPreference       mDismissMethodPref;
   private ListPreference       mMathDifficultyPref;
   private SeekBarPreference    mMathNumToSnoozePref;
   private SeekBarPreference    mMathNumToDismissPref;
   private Preference           mTimePref;

   //-------------------------------------------------------------------------
   // This is needed so that we can revert changes.
   //-------------------------------------------------------------------------
   private Alarm          mOriginalAlarm;
   /**
    * Set to true only when a new alarm opens the picker, and cleared by onTimeSet. While it is
    * true, onBackPressed finishes without saving.
    */
   private boolean        mTimePickerCancelled;

   //-------------------------------------------------------------------------
   // Just so that properly the summary texts are updated....
   //-------------------------------------------------------------------------
   private int            mVolume;
   private int            mSnoozeDuration;
   private int            mMathNumToSnooze;
   private int            mMathNumToDismiss;
   /**
    * Media URI picked for sound type 4. When non-null it takes priority over the alarm
    * preference's alert in saveAlarm.
    */
   private Uri            m_uriMusicFile;

   private MenuItem       mTestAlarmItem;

   private String VOLUME_UNIT = "%";
   
   /**
    * The screen and its categories are kept so preferences can be added and removed at runtime as
    * the chosen methods change.
    */
   PreferenceScreen       mPreferenceScreen;
   PreferenceCategory     mPrefCategorySnoozeDismiss;
   PreferenceCategory     mPrefCategoryMath;
   PreferenceCategory     mPrefCategoryAlertVolume;

   /*
    * On startup, it does the following:
    * 1. Gets the alarm of interest from database
    *    If it exists, it updates preferences state
    *    using that alarm.
    *    If alarm of interest does not exist or if its a new alarm,
    *    it updates preferences with default parameters.
    * 2. Starts listening on changes in state.
    *    Saves changes to database.
    *    Provides "Revert" feature.
    */

   @Override
   protected void onCreate(Bundle icicle)
   {
      super.onCreate(icicle);

      // Cleared so a music choice can only come from the loaded alarm or from a new pick in this
      // session.
      m_uriMusicFile = null;
      
      setContentView(R.layout.alarm_set_alarm);

      // Must run before any findPreference call below, which look up keys defined in this
      // resource.
      addPreferencesFromResource(R.xml.alarm_prefs);

      TextView l_TextView = (TextView) findViewById(R.id.ContWidg_TitleBar_Title);
      l_TextView.setText(R.string.set_alarm);

      mPreferenceScreen = getPreferenceScreen();
      mPrefCategorySnoozeDismiss = (PreferenceCategory) findPreference("category_snooze_dismiss");
      mPrefCategoryMath = (PreferenceCategory) findPreference("category_math");
      mPrefCategoryAlertVolume = (PreferenceCategory) findPreference("category_alert_volume");

      mSoundTypePref = ((ListPreference) findPreference("sound_type"));
      mMusicPref = findPreference("music");
      //-----------------------
      mSoundFadeInPref = (CheckBoxPreference)findPreference("sound_fade_in");
      // This listener gets the new value, because isChecked still reports the old one during the
      // callback. It shows the fade duration only when fade-in is on, and the volume title
      // switches to its "max" wording. It refers to mSoundFadeDurationPref and mVolumePref, which
      // are assigned a few lines below; that works because it only fires on a user change after
      // onCreate.
      mSoundFadeInPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {
         @Override
         public boolean onPreferenceChange(Preference _Preference, Object _oNewValue)
         {
            if (_oNewValue instanceof Boolean)
            {
               Boolean boolVal = (Boolean) _oNewValue;
               if (boolVal)
               {
                  mPrefCategoryAlertVolume.addPreference(mSoundFadeDurationPref);
                  mVolumePref.setTitle(R.string.Preference_Max_Volume_Title);                     
                  mVolumePref.setDialogTitle(R.string.Preference_Max_Volume_Dialog_Title);
               }
               else
               {
                  mPrefCategoryAlertVolume.removePreference(mSoundFadeDurationPref);
                  mVolumePref.setTitle(R.string.Preference_Volume_Title);                     
                  mVolumePref.setDialogTitle(R.string.Preference_Volume_Dialog_Title);
               }
            }
            // Accepts the change without calling SetAlarm.onPreferenceChange, so toggling fade-in
            // alone neither saves nor turns the alarm on.
            return true;
         }     
      });
      mSoundFadeDurationPref = (ListPreference)findPreference("sound_fade_duration");
      mVolumePref = (SeekBarPreference)findPreference("volume");
      // Both seek bars hide their min/max labels and show a unit after the value instead.
      mVolumePref.mbShowMinMaxValue=false;
      mVolumePref.mValueUnit = VOLUME_UNIT;
      //-----------------------
      mSnoozeMethodPref = (ListPreference)findPreference("snooze_method");
      mSnoozeDurationPref = (SeekBarPreference)findPreference("snooze_duration");
      mSnoozeDurationPref.mbShowMinMaxValue=false;
      mSnoozeDurationPref.mValueUnit = "Min";
      //-----------------------
      mDismissMethodPref = (ListPreference)findPreference("dismiss_method");
      //-----------------------
      mMathDifficultyPref = (ListPreference)findPreference("math_difficulty");
      mMathNumToSnoozePref = (SeekBarPreference)findPreference("math_num_correct_snooze");
      mMathNumToDismissPref = (SeekBarPreference)findPreference("math_num_correct_dismiss");

      mLabel = (EditTextPreference) findPreference("label");
      // The summary tracks the typed text at once. A null or unchanged label is accepted without a
      // save. Any other text goes through the shared save path.
      mLabel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {
         @Override
         public boolean onPreferenceChange(Preference p, Object newValue)
         {
            String val = (String) newValue;
            p.setSummary(val);
            
            if (val == null || val.equals(mLabel.getText()))
               return true;
            else
               return SetAlarm.this.onPreferenceChange(p, newValue);
         }     
      });
   
      mEnabledPref = (CheckBoxPreference) findPreference("enabled");
      mEnabledPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {
         // isChecked is still the old state here, so false means the alarm is being switched on.
         // Only then does a toast show how long until it rings.
         @Override
         public boolean onPreferenceChange(Preference p, Object newValue)
         {
            // Popup to let the user know that alarm is instantly toggling
            if (!mEnabledPref.isChecked())
               popAlarmSetToast(SetAlarm.this, mHour, mMinutes, mRepeatPref.getDaysOfWeek());
            // onPreferenceChange returns true to toggle the checkbox.
            return SetAlarm.this.onPreferenceChange(p, newValue);
         }
      });

      mRepeatPref = (RepeatPreference) findPreference("setRepeat");
      mVibratePref = (CheckBoxPreference) findPreference("vibrate");
      mTimePref = findPreference("time");
      
      mAlarmPref = (AlarmPreference) findPreference("alarm");

      // These preferences, plus label and enabled through their own listeners, save through
      // onPreferenceChange. The others are only reflected in onSharedPreferenceChanged until the
      // next save.
      mAlarmPref.setOnPreferenceChangeListener(this);
      mVibratePref.setOnPreferenceChangeListener(this);
      mRepeatPref.setOnPreferenceChangeListener(this);
   
      // A missing extra yields -1, which marks a new, unstored alarm.
      mId = getIntent().getIntExtra("alarm_id", -1);
   
      Alarm alarm;
      // A new alarm takes its defaults from the Alarm(Context) constructor. An existing one is
      // read through the content resolver.
      if (mId == -1)
         alarm = new Alarm(this);
      else
      {
         alarm = Alarms.getAlarm(getContentResolver(), mId);
         // Bad alarm, bail to be safe
         if (alarm == null)
         {
            finish();
            return;
         }
      }
   
      // Update preferences using alarm.
      mOriginalAlarm = alarm;
      // updatePrefs also sets mId from the alarm, so mId equals the stored id or -1 from here on.
      updatePrefs(mOriginalAlarm);
   
      // To process description clicks
      getListView().setItemsCanFocus(true);
   
      // Set up click handler
      Button b = (Button) findViewById(R.id.alarm_save);
      // Save writes the current widget state and closes the screen.
      b.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            saveAlarm();
            finish();
         }
      });
   
      // Set up revert
      final Button revert = (Button) findViewById(R.id.alarm_revert);
      // Revert stays disabled until saveAlarmAndEnableRevert runs after some edit.
      revert.setEnabled(false);
      revert.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v)
         {
            // The current id is captured first because updatePrefs resets mId to
            // mOriginalAlarm.id. For a new alarm that is -1, but any inserted row still has to be
            // deleted by the id it got. For an existing alarm, the restored widget state is saved
            // back over it.
            int newId = mId;
            updatePrefs(mOriginalAlarm);
            // "Revert" on a newly created alarm should undo it
            if (mOriginalAlarm.id == -1)
               Alarms.deleteAlarm(SetAlarm.this, newId);
            else
               saveAlarm();
            revert.setEnabled(false);
         }
      });
   
      // Set up delete button
      Button b1 = ((Button) findViewById(R.id.alarm_delete));
      // A new alarm has nothing stored to delete, so the button gets no handler.
      if (mId == -1)
         b1.setEnabled(false);
      else
      {
         b1.setOnClickListener(new View.OnClickListener()
         {
            public void onClick(View v)
            {
               deleteAlarm();
            }
         });
      }
   
      // Popup TimePickerDialog if creating a new Alarm
      if(mId == -1)
      {
         // Marks the time as unconfirmed, so backing out of the first picker saves nothing.
         mTimePickerCancelled = true;
         showTimePicker();
      }

      // Registered after updatePrefs, so the values written while loading do not trigger
      // onSharedPreferenceChanged. Later calls to updatePrefs from Revert do trigger it.
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   protected void onDestroy()
   {
      // Unregisters the listener added in onCreate, so preference changes stop reaching this
      // finished activity.
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

      super.onDestroy();
   }
   /**
    * Any preference change saves the alarm without quitting the activity.
    * Changing any preference other than the ON/OFF switch also turns the
    * alarm on.
    */
   @Override
   public boolean onPreferenceChange(Preference p, Object newValue)
   {
      // Asynchronously save the alarm since this method is called _before_
      // the LabelPreference has been updated.
      final Preference pfinal = p;
      // Returning true lets the widget keep the new value. The posted runnable then reads every
      // widget, that value included, when it builds the saved alarm.
      sHandler.post(new Runnable() {
         public void run() {
            // Editing any preference (except enable) should turn on the alarm.
            if (pfinal != mEnabledPref)
               mEnabledPref.setChecked(true);
            saveAlarmAndEnableRevert();
         }
      });
      return true;
   }

   /**
    * Copies every alarm field into the widgets and cached fields. Onboarding calls it at load and
    * Revert calls it again to restore mOriginalAlarm.
    */
   private void updatePrefs(Alarm alarm)
   {
      mId = alarm.id;

      mEnabledPref.setChecked(alarm.enabled);
      mLabel.setText(alarm.label);
      mLabel.setSummary(alarm.label);
      mHour = alarm.hour;
      mMinutes = alarm.minutes;
      mRepeatPref.setDaysOfWeek(alarm.daysOfWeek);
      mVibratePref.setChecked(alarm.vibrate);

      // Stored list codes start at 1 and list indexes start at 0. For example, soundType 2 selects
      // index 1. The same offset holds for fade duration, snooze, dismiss and math difficulty.
      mSoundTypePref.setValueIndex(alarm.soundType - 1);
      // For types 2 and 3 this resets the alert to the system default tone, so the stored alert is
      // put back by setAlert below, after the type is applied.
      UpdateSoundType();
      // Type 4 is a media-library file. Its summary shows the track title, and the URI is kept so
      // saveAlarm stores it again.
      if (alarm.soundType == 4)
      {
         if (alarm.alert != null)
         {
            mMusicPref.setSummary(GetMusicFileName(alarm.alert.toString()));
            m_uriMusicFile = alarm.alert;
         }
         else
         {
            mMusicPref.setSummary(getString(R.string.silent_alarm_summary));
         }
      }

      mAlarmPref.setAlert(alarm.alert);
      // Runs after the repeat days are set, because the time summary includes them.
      updateTime();

      mSoundFadeInPref.setChecked(alarm.soundFadeIn);
      // Reads the checked state set on the line above, to show or hide the duration and pick the
      // volume title.
      UpdateSoundFadePref();
      mSoundFadeDurationPref.setValueIndex(alarm.soundFadeDuration - 1);
      UpdateSoundFadeDurationPref();
      mVolume = alarm.volume;
      mVolumePref.setValue(mVolume);
      mVolumePref.setSummary(new StringBuilder().append (mVolume) .append ("%%").toString());
      
      mSnoozeMethodPref.setValueIndex(alarm.snoozeMethod - 1);
      UpdateSnoozeMethodPref();
      mSnoozeDuration = alarm.snoozeDuration;
      mSnoozeDurationPref.setValue(mSnoozeDuration);
      mSnoozeDurationPref.setSummary(new StringBuilder().append (mSnoozeDuration) .append (" Minutes").toString());

      mDismissMethodPref.setValueIndex(alarm.dismissMethod - 1);
      UpdateDismissMethodPref();

      mMathDifficultyPref.setValueIndex(alarm.mathDifficulty - 1);
      UpdateMathDifficultyPref();
      mMathNumToSnooze = alarm.mathNumToSnooze;
      mMathNumToSnoozePref.setValue(mMathNumToSnooze);
      mMathNumToSnoozePref.setSummary(new StringBuilder().append (mMathNumToSnooze) .append (" problems").toString());
      mMathNumToDismiss = alarm.mathNumToDismiss;
      mMathNumToDismissPref.setValue(mMathNumToDismiss);
      mMathNumToDismissPref.setSummary(new StringBuilder().append (mMathNumToDismiss) .append (" problems").toString());
   }

   /**
    * Reads the seek bar after a "volume" change and refreshes the cached value and summary. The
    * three methods below work the same way for their own keys and units.
    */
   private void UpdateVolume()
   {
      mVolume = mVolumePref.getValue();
      mVolumePref.setSummary(new StringBuilder().append (mVolume) .append ("%%").toString());
   }

   private void UpdateSnoozeDuration()
   {
      mSnoozeDuration = mSnoozeDurationPref.getValue();
      mSnoozeDurationPref.setSummary(new StringBuilder().append (mSnoozeDuration) .append (" Minutes").toString());
   }

   private void UpdateMathNumToSnooze()
   {
      mMathNumToSnooze = mMathNumToSnoozePref.getValue();
      mMathNumToSnoozePref.setSummary(new StringBuilder().append (mMathNumToSnooze) .append (" problems").toString());
   }

   private void UpdateMathNumToDismiss()
   {
      mMathNumToDismiss = mMathNumToDismissPref.getValue();
      mMathNumToDismissPref.setSummary(new StringBuilder().append (mMathNumToDismiss) .append (" problems").toString());
   }

   @Override
   public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
   {
      // The time row has no stored value. A click opens the picker, and the result arrives in
      // onTimeSet.
      if (preference == mTimePref)
         showTimePicker();
      
      if (preference == mMusicPref)
      {
         // Asks for an audio item from external media. The chosen URI comes back in
         // onActivityResult under REQUEST_MEDIA.
         Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
         startActivityForResult(i, REQUEST_MEDIA);
      }
      // Every click, including the two handled above, is also passed to the default handling.
      return super.onPreferenceTreeClick(preferenceScreen, preference);
   }

   /**
    * Replaces the default back handling. It saves unless a new alarm's first time pick was never
    * confirmed, and always finishes.
    */
   @Override
   public void onBackPressed() {
      // If already opened timepicker dialog, back press should just 
      // dismiss the dialog and not save changes.
      if (!mTimePickerCancelled)
         saveAlarm();
      finish();
   }

   private void showTimePicker() 
   {
      // The clock preference is built only to read whether the 24-hour format is in use.
      DigitalClockPreference l_DigitalClockPreference = new DigitalClockPreference(this);
      // The dialog opens at the current mHour and mMinutes, and this activity receives the chosen
      // time.
      new TimePickerDialog(this, this, mHour, mMinutes, l_DigitalClockPreference.is24HourFormat()).show();
   }

   public void onTimeSet(TimePicker view, int hourOfDay, int minute)
   {
      // A confirmed time ends the "not yet picked" state, so later back presses save.
      mTimePickerCancelled = false;
      mHour = hourOfDay;
      mMinutes = minute;
      updateTime();
      mEnabledPref.setChecked(true);
      // The toast takes the alarm time returned by the save, in milliseconds, and shows how far
      // away it is.
      popAlarmSetToast(this, saveAlarmAndEnableRevert());
   }

   /**
    * The summary is formatted from the time and the repeat days, so callers must refresh it after
    * changing either one.
    */
   private void updateTime() 
   {
      mTimePref.setSummary(Alarms.formatTime(this, mHour, mMinutes, 
            mRepeatPref.getDaysOfWeek()));
   }

   /**
    * Any save made through here makes Revert available. The return value is the time passed on
    * from saveAlarm.
    */
   private long saveAlarmAndEnableRevert()
   {
      // Enable revert and save
      Button rb = (Button)findViewById(R.id.alarm_revert);
      rb.setEnabled(true);
      return saveAlarm();
   }

   /**
    * Save alarm.
    */
   private long saveAlarm() 
   {
      // Builds a fresh Alarm entirely from widget state and cached fields, so anything not shown
      // in a widget comes only from these assignments.
      Alarm alarm = new Alarm();
      alarm.id = mId;
      alarm.enabled = mEnabledPref.isChecked();
      alarm.hour = mHour;
      alarm.minutes = mMinutes;
      alarm.daysOfWeek = mRepeatPref.getDaysOfWeek();
      alarm.vibrate = mVibratePref.isChecked();
      alarm.label = mLabel.getText();
      // List values are stored as strings and parsed here. A non-numeric value would throw
      // NumberFormatException.
      alarm.soundType = Integer.valueOf(mSoundTypePref.getValue());
      int l_iSoundType = alarm.soundType;
      // Type 1 stores no alert. Type 4 prefers the picked music file and falls back to the alarm
      // preference's alert. Types 2 and 3 use the tone chosen in the alarm preference.
      if (l_iSoundType == 1)
         alarm.alert = null;
      else if (l_iSoundType == 4)
      {
         if (m_uriMusicFile != null)
            alarm.alert = m_uriMusicFile;
         else
            alarm.alert = mAlarmPref.getAlert();
      }
      else
         alarm.alert = mAlarmPref.getAlert();
      alarm.soundFadeIn = mSoundFadeInPref.isChecked();
      alarm.soundFadeDuration = Integer.valueOf(mSoundFadeDurationPref.getValue());
      alarm.volume = mVolumePref.getValue();
      alarm.snoozeMethod = Integer.valueOf(mSnoozeMethodPref.getValue());
      alarm.snoozeDuration = mSnoozeDurationPref.getValue();
      alarm.dismissMethod = Integer.valueOf(mDismissMethodPref.getValue());
      alarm.mathDifficulty = Integer.valueOf(mMathDifficultyPref.getValue());
      alarm.mathNumToSnooze = mMathNumToSnoozePref.getValue();
      alarm.mathNumToDismiss = mMathNumToDismissPref.getValue();

      long time;
      // An unstored alarm is inserted. mId is then copied from alarm.id, so later saves take the
      // update branch once that id is set.
      if (alarm.id == -1) 
      {
         time = Alarms.addAlarm(this, alarm);
         // Update mId so if we do a saveAlarm again, we update
         // the alarm rather than adding multiple alarms.
         mId = alarm.id;
      } 
      else 
         time = Alarms.setAlarm(this, alarm);

      // The time returned by addAlarm or setAlarm, which onTimeSet passes to the toast as
      // milliseconds.
      return time;
   }

   private void deleteAlarm()
   {
      // Deletion happens only after OK in this dialog, and then the screen closes. Cancel has no
      // listener, so it just dismisses the dialog.
      new AlertDialog.Builder(this)
       .setTitle(getString(R.string.delete_alarm))
       .setMessage(getString(R.string.delete_alarm_confirm))
       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
           {
               public void onClick(DialogInterface d, int w)
               {
                  Alarms.deleteAlarm(SetAlarm.this, mId);
                  finish();
               }
           })
       .setNegativeButton(android.R.string.cancel, null)
       .show();
   }   
 
   /**
    * Display a toast that tells the user how long until the alarm
    * goes off. This helps prevent "am/pm" mistakes.
    */
   static void popAlarmSetToast(Context context, int hour, int minute,
         Alarm.DaysOfWeek daysOfWeek)
   {
      // Works out the next time this hour, minute and day set fires, then reports it through the
      // millisecond overload.
      popAlarmSetToast(context, 
            Alarms.calculateAlarm(hour, minute, daysOfWeek)
            .getTimeInMillis());
   }

   static void popAlarmSetToast(Context context, long timeInMillis)
   {
      // The text describes the time left until timeInMillis, measured from the moment it is built.
      String toastText = formatToast(context, timeInMillis);
      Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
      ToastMaster.setToast(toast);
      toast.show();
   }
   
   /**
    * format "Alarm set for 2 days 7 hours and 53 minutes from
    * now"
    */
   static String formatToast(Context context, long timeInMillis)
   {
      // Worked example: a delta of 201,180,000 ms gives 55 whole hours and 3353 whole minutes, so
      // minutes is 3353 % 60 = 53. Then days = 55 / 24 = 2 and hours = 55 % 24 = 7. Any leftover
      // seconds are dropped.
      long delta = timeInMillis - System.currentTimeMillis();
      long hours = delta / (1000 * 60 * 60);
      long minutes = delta / (1000 * 60) % 60;
      long days = hours / 24;
      hours = hours % 24;

      // A zero part becomes an empty string. A count of 1 uses the singular resource. Any other
      // count is passed into the plural resource.
      String daySeq = (days == 0) ? "" :
         (days == 1) ? context.getString(R.string.day) :
            context.getString(R.string.days, Long.toString(days));

      String minSeq = (minutes == 0) ? "" :
         (minutes == 1) ? context.getString(R.string.minute) :
            context.getString(R.string.minutes, Long.toString(minutes));

      String hourSeq = (hours == 0) ? "" :
         (hours == 1) ? context.getString(R.string.hour) :
            context.getString(R.string.hours, Long.toString(hours));

      boolean dispDays = days > 0;
      boolean dispHour = hours > 0;
      boolean dispMinute = minutes > 0;

      // Bit 1 stands for days, 2 for hours and 4 for minutes, so the array needs eight formats,
      // one per combination. In the example above all three are set, so index 7. A delta under one
      // minute gives index 0.
      int index = (dispDays ? 1 : 0) |
      (dispHour ? 2 : 0) |
      (dispMinute ? 4 : 0);

      String[] formats = context.getResources().getStringArray(R.array.alarm_set);
      // Every format receives all three parts in the same order. It decides which ones appear, and
      // the empty strings fill any unused slots.
      return String.format(formats[index], daySeq, hourSeq, minSeq);
   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
   {
      // Keys are distinct, so at most one branch runs. Only keys whose summaries or visibility
      // depend on the value are handled.
      if (key.equals("snooze_method"))
         UpdateSnoozeMethodPref();
      if (key.equals("snooze_duration"))
         UpdateSnoozeDuration();
      if (key.equals("dismiss_method"))
         UpdateDismissMethodPref();
      if (key.equals("volume"))
         UpdateVolume();
      if (key.equals("math_difficulty"))
         UpdateMathDifficultyPref();
      if (key.equals("math_num_correct_snooze"))
         UpdateMathNumToSnooze();
      if (key.equals("math_num_correct_dismiss"))
         UpdateMathNumToDismiss();
      if (key.equals("sound_type"))
         UpdateSoundType();
      if (key.equals("sound_fade_duration"))
         UpdateSoundFadeDurationPref();
   }

   /**
    * Request code for the music pick. It must match in onPreferenceTreeClick and onActivityResult.
    */
   int REQUEST_MEDIA = 75;
   
   @Override
   protected void onActivityResult(int _Request, int _Result, Intent _Data)
   {
      // Only a successful result for the music request is used. Canceled picks and other requests
      // leave the current choice unchanged.
      if (_Result == RESULT_OK && _Request == REQUEST_MEDIA)
      {
         // Stored for saveAlarm, and type 4 uses it ahead of the alarm preference's alert.
         m_uriMusicFile = _Data.getData();
         mMusicPref.setSummary(GetMusicFileName(m_uriMusicFile.toString()));
      }
      
      super.onActivityResult(_Request, _Result, _Data);
   }
   
   private void UpdateSoundType()
   {
      // The summary shows the selected entry's label, not its stored code.
      mSoundTypePref.setSummary(mSoundTypePref.getEntry());
      int l_iSoundType = Integer.valueOf(mSoundTypePref.getValue());
      // Type 1 hides both tone pickers, and saveAlarm stores no alert for it.
      if (l_iSoundType == 1)
      {
         mPrefCategoryAlertVolume.removePreference(mAlarmPref);
         mPrefCategoryAlertVolume.removePreference(mMusicPref);
      }
      else if (l_iSoundType == 2)
      {
         mPrefCategoryAlertVolume.addPreference(mAlarmPref);
         mPrefCategoryAlertVolume.removePreference(mMusicPref);
         // Type 2 makes the picker list alarm tones and presets it to the system's default alarm
         // tone. Type 3 does the same with ringtones.
         mAlarmPref.setRingtoneType(RingtoneManager.TYPE_ALARM);
         mAlarmPref.setTitle(getString(R.string.Preference_Select_Alarm_Tone_Title));
         mAlarmPref.setAlert(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM));
      }
      else if (l_iSoundType == 3)
      {
         mPrefCategoryAlertVolume.addPreference(mAlarmPref);
         mPrefCategoryAlertVolume.removePreference(mMusicPref);
         mAlarmPref.setRingtoneType(RingtoneManager.TYPE_RINGTONE);
         mAlarmPref.setTitle(getString(R.string.Preference_Select_Ringtone_Title));
         mAlarmPref.setAlert(RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
      }
      else if (l_iSoundType == 4)
      {
         // Type 4 swaps the tone picker for the music row, which opens the media picker.
         mPrefCategoryAlertVolume.removePreference(mAlarmPref);
         mPrefCategoryAlertVolume.addPreference(mMusicPref);
      }
   }
   
   /**
    * Shows the math category only if snooze or dismiss uses method 4. Within it, each count
    * preference is shown only for the method that uses math. For example, math snooze with another
    * dismiss method shows only the snooze count.
    */
   private void UpdateMathCategory()
   {
      boolean l_bIsSnoozeMethodMath;
      int l_iSnoozeMethodIndex = Integer.valueOf(mSnoozeMethodPref.getValue());
      if (l_iSnoozeMethodIndex == 4)
         l_bIsSnoozeMethodMath = true;
      else
         l_bIsSnoozeMethodMath = false;
      boolean l_bIsDismissMethodMath;
      if (Integer.valueOf(mDismissMethodPref.getValue()) == 4)
         l_bIsDismissMethodMath = true;
      else
         l_bIsDismissMethodMath = false;
      if (l_bIsSnoozeMethodMath && l_bIsDismissMethodMath)
      {
         // The category is added to the screen before its children are added, on every branch that
         // keeps it.
         mPreferenceScreen.addPreference(mPrefCategoryMath);
         mPrefCategoryMath.addPreference(mMathNumToSnoozePref);
         mPrefCategoryMath.addPreference(mMathNumToDismissPref);
      }
      else if (l_bIsSnoozeMethodMath)
      {
         mPreferenceScreen.addPreference(mPrefCategoryMath);
         mPrefCategoryMath.addPreference(mMathNumToSnoozePref);
         mPrefCategoryMath.removePreference(mMathNumToDismissPref);
      }
      else if (l_bIsDismissMethodMath)
      {
         mPreferenceScreen.addPreference(mPrefCategoryMath);
         mPrefCategoryMath.removePreference(mMathNumToSnoozePref);
         mPrefCategoryMath.addPreference(mMathNumToDismissPref);
      }
      else
      {
         // Removed from the screen and emptied, so a later add starts from no children.
         mPreferenceScreen.removePreference(mPrefCategoryMath);
         mPrefCategoryMath.removePreference(mMathNumToSnoozePref);
         mPrefCategoryMath.removePreference(mMathNumToDismissPref);
      }
   }
  
   private void UpdateSnoozeMethodPref()
   {
      mSnoozeMethodPref.setSummary(mSnoozeMethodPref.getEntry());
      int l_iSnoozeMethodIndex = Integer.valueOf(mSnoozeMethodPref.getValue());
      // Snooze method 5 hides the snooze duration. Every other method shows it.
      if (l_iSnoozeMethodIndex == 5)
         mPrefCategorySnoozeDismiss.removePreference(mSnoozeDurationPref);
      else
         mPrefCategorySnoozeDismiss.addPreference(mSnoozeDurationPref);
      // The math category depends on the snooze method too, so it is recomputed after each change.
      UpdateMathCategory();
   }
   
   private void UpdateSoundFadePref()
   {
      // Same result as the fade-in listener in onCreate, but based on the current checked state.
      // updatePrefs uses it after setting that state.
      if (mSoundFadeInPref.isChecked())
      {
         mPrefCategoryAlertVolume.addPreference(mSoundFadeDurationPref);
         mVolumePref.setTitle(R.string.Preference_Max_Volume_Title);                     
         mVolumePref.setDialogTitle(R.string.Preference_Max_Volume_Dialog_Title);
      }
      else
      {
         mPrefCategoryAlertVolume.removePreference(mSoundFadeDurationPref);
         mVolumePref.setTitle(R.string.Preference_Volume_Title);                     
         mVolumePref.setDialogTitle(R.string.Preference_Volume_Dialog_Title);
      }
   }

   private void UpdateSoundFadeDurationPref()
   {
      // Shows the chosen duration's label as the summary.
      mSoundFadeDurationPref.setSummary(mSoundFadeDurationPref.getEntry());
   }
   
   private void UpdateDismissMethodPref()
   {
      // The math category depends on the dismiss method, so it is recomputed here as well.
      mDismissMethodPref.setSummary(mDismissMethodPref.getEntry());
      UpdateMathCategory();
   }
   
   private void UpdateMathDifficultyPref()
   {
      int l_iMathDifficultyIndex = Integer.valueOf(mMathDifficultyPref.getValue());
      // Shows the chosen difficulty's label. The parsed value is not used.
      mMathDifficultyPref.setSummary(mMathDifficultyPref.getEntry());
   }
   
   /**
    * Returns a track title for a stored URI string. A null string gives the silent-alarm text, and
    * a lookup with no result gives null.
    */
   private String GetMusicFileName(String _StrUriPath)
   {
      if (_StrUriPath == null)
         return getString(R.string.silent_alarm_summary);

      ContentResolver resolver = getContentResolver ();
      Cursor l_Cursor = null;
      // The query asks for these columns, but only TITLE is read.
      String [] l_CursorCols = new String []
                                          {
            "audio._id AS _id",             // 0
            MediaStore.Audio.Media.ARTIST,  // 1
            MediaStore.Audio.Media.ALBUM,   // 2
            MediaStore.Audio.Media.TITLE,   // 3
            MediaStore.Audio.Media.DATA,    // 4
            MediaStore.Audio.Media.MIME_TYPE, // 5
            MediaStore.Audio.Media.ALBUM_ID,  // 6
            MediaStore.Audio.Media.ARTIST_ID, // 7
            MediaStore.Audio.Media.IS_PODCAST, // 8; Boolean
            MediaStore.Audio.Media.BOOKMARK, // 9; place to continue from next time.
                                          };
      Uri uri;
      String where;
      String[] whereArgs;
      // A media content URI is queried as it is. Any other string is treated as a file path and
      // matched against the file-path column, under the content URI that MediaStore picks for that
      // path.
      if (_StrUriPath.startsWith("content://media/"))
      {
         uri = Uri.parse(_StrUriPath);
         where = null;
         whereArgs = null;
      }
      else
      {
         uri = MediaStore.Audio.Media.getContentUriForPath(_StrUriPath);
         // The "_data" column is the file path
         where = MediaStore.Audio.Media.DATA + "=?";
         whereArgs = new String[] {_StrUriPath};
      }

      try
      {
         // A null cursor, no rows, or a query that throws below leaves l_Cursor null, and the
         // method then returns null.
         l_Cursor = resolver.query(uri, l_CursorCols, where, whereArgs, null);

         if (l_Cursor != null)
         {
            // An empty result is closed at once, so only a cursor holding a row reaches the read
            // below.
            if (l_Cursor.getCount() == 0)
            {
               l_Cursor.close();
               l_Cursor = null;
            }
            else
            {//set the l_Cursor to point to first row (position 0)
               // A new cursor sits before the first row. One move puts it on the first match, and
               // any later matches are ignored.
               l_Cursor.moveToNext();
            }
         }
      }
      catch (UnsupportedOperationException | SQLiteException ex)
      {
         // Ignore
      }

      // Reached with null when no row was found or the query threw UnsupportedOperationException
      // or SQLiteException, which are swallowed above.
      if (l_Cursor == null)
         return null;
      try
      {
         // The TITLE column must be in the projection, or getColumnIndexOrThrow throws. The cursor
         // is closed in every case by the finally block.
         return l_Cursor.getString(l_Cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
      }
      finally
      {
         l_Cursor.close();
      }
   }
}
