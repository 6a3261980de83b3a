/*
 * Lets the user edit the default alarm settings, which are kept in the app's default
 * SharedPreferences. onCreate loads the preference XML and caches each preference object in
 * GetPreferences. UpdatePreferences then fills in the summaries and shows or hides the dependent
 * preferences. Last, onCreate registers the activity as a shared-preference listener, so that
 * later edits re-run the matching Update method. The repeat code and the picked music URI are not
 * written by preference widgets; m_Editor writes them directly under the KEY_ constants.
 * GetPreferences must run before any Update method, because every Update method reads the cached
 * fields.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.views.SeekBarPreference;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.TextView;

public class DefaultAlarmSettings extends PreferenceActivity 
implements Preference.OnPreferenceChangeListener, SharedPreferences.OnSharedPreferenceChangeListener
{

	/**
	 * Keys that this activity or other code writes by hand: the repeat code is the int from
	 * DaysOfWeek.getCoded, and the tone and music values are URI strings that are read back with
	 * Uri.parse.
	 */
	public static final String KEY_DEFAULT_REPEAT_CODE = "default_repeat_code";
	public static final String KEY_DEFAULT_ALARM_TONE_STRING = "default_alarm_tone_string";
	public static final String KEY_DEFAULT_RINGTONE_STRING="default_ringtone_string";
	public static final String KEY_DEFAULT_MUSIC_STRING="default_music_string";
	
	/**
	 * Cached copies of the seek bar values, refreshed by the matching Update method and used to
	 * build the summary text.
	 */
	private int mSnoozeDuration; // minutes
	private int mVolume; // in percent
	private int mMathNumToSnooze, mMathNumToDismiss; // number of correct math problems
		
	private RepeatPreference mRepeatPref;
	private EditTextPreference mLabel;
	private DefaultAlarmPreference mAlarmPref;
	private CheckBoxPreference mVibratePref; 
	
	private SeekBarPreference mVolumePref;

	private ListPreference mSnoozeMethodPref;
	private SeekBarPreference mSnoozeDurationPref;
	private ListPreference mDismissMethodPref;
	
	private CheckBoxPreference mSoundFadeInPref;
	private ListPreference mSoundFadeDurationPref;
	private ListPreference mSoundTypePref;
	private Preference mMusicPref;
	
	private ListPreference mMathDifficultyPref;
	private SeekBarPreference mMathNumToSnoozePref, mMathNumToDismissPref;
	
	/**
	 * Request code passed to startActivityForResult for the media picker and checked again in
	 * onActivityResult.
	 */
	int REQUEST_MEDIA = 75;
	
	
	/**
	 * Editor created once in onCreate and reused for each commit of a hand-written key.
	 */
	SharedPreferences.Editor m_Editor;
	SharedPreferences m_SharedPreferences;
	/**
	 * Last URI returned by the media picker; it stays null until a pick succeeds.
	 */
	private Uri m_uriMusicFile;
	private String VOLUME_UNIT="%";

	
	/**
	 * Cached so that children can be removed from these groups and added back later; a removed
	 * preference stays reachable through its field.
	 */
	PreferenceCategory mPrefCategorySnoozeDismiss;
	PreferenceCategory mPrefCategoryMath;
	PreferenceCategory mPrefCategoryAlertVolume;
	PreferenceScreen mPreferenceScreen;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		m_uriMusicFile=null;
		m_SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		m_Editor = m_SharedPreferences.edit();
		
		setContentView(R.layout.alarm_default_alarm);
		addPreferencesFromResource(R.xml.alarm_default_alarm_prefs);
		
		// The title bar comes from the custom layout set just above, so that layout must contain
		// this id or ltv is null.
		TextView ltv=(TextView)findViewById(R.id.ContWidg_TitleBar_Title);
		ltv.setText(R.string.Preference_Default_Alarm_Param_Screen_Title);
		
		// Fields must be cached before the updates run, since each Update method dereferences
		// them.
		GetPreferences();
		UpdatePreferences();
		// Registered after the first refresh; from then on, a change to any key listed in
		// onSharedPreferenceChanged re-runs that key's Update method.
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
	}
	
	private void GetPreferences()
	{
		// set preferences variable
		mPreferenceScreen = getPreferenceScreen();
		
		mPrefCategorySnoozeDismiss = (PreferenceCategory)findPreference(
				"default_category_snooze_dismiss");
		mPrefCategoryMath = (PreferenceCategory)findPreference(
				"default_category_math");
		mPrefCategoryAlertVolume = (PreferenceCategory)findPreference(
				"default_category_alert_volume");
		
		mSoundTypePref=(ListPreference)findPreference("default_sound_type");
		mMusicPref=findPreference("default_music");
		
		mSoundFadeInPref = (CheckBoxPreference)findPreference("default_sound_fade_in");
		// Toggling fade-in shows or hides the fade duration and switches the volume titles between
		// the max-volume and plain wording. It works from newValue because the new state is not
		// stored yet, and returning true lets the checkbox store it.
		mSoundFadeInPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
	                public boolean onPreferenceChange(Preference preference, Object newValue) {	
		                	if(newValue instanceof Boolean){
		                		Boolean boolVal=(Boolean)newValue;
		                		if(boolVal==true){
		                			mPrefCategoryAlertVolume.addPreference(mSoundFadeDurationPref);
		                			mVolumePref.setTitle(R.string.Preference_Max_Volume_Title);
		                   			mVolumePref.setDialogTitle(R.string.Preference_Max_Volume_Dialog_Title);
		                		}
		                		else{
		                			mPrefCategoryAlertVolume.removePreference(mSoundFadeDurationPref);
		                			mVolumePref.setTitle(R.string.Preference_Volume_Title);
			                		mVolumePref.setDialogTitle(R.string.Preference_Volume_Dialog_Title);
		                		}
		                	}
	                 return true;
				}
		});
		
		mSoundFadeDurationPref = (ListPreference)findPreference("default_sound_fade_duration");
		
		mVolumePref = (SeekBarPreference)findPreference("default_volume");
		mVolumePref.mbShowMinMaxValue=false;
		mVolumePref.mValueUnit=VOLUME_UNIT;
		
		mSnoozeMethodPref = (ListPreference)findPreference(
				"default_snooze_method");
		mSnoozeDurationPref = (SeekBarPreference)findPreference(
				"default_snooze_duration");
		mSnoozeDurationPref.mbShowMinMaxValue=false;
		mSnoozeDurationPref.mValueUnit="Min";
		mDismissMethodPref = (ListPreference)findPreference(
				"default_dismiss_method");
		
		mMathDifficultyPref = (ListPreference)findPreference(
				"default_math_difficulty");
		mMathNumToSnoozePref = (SeekBarPreference)findPreference(
				"default_math_num_correct_snooze");
		mMathNumToDismissPref = (SeekBarPreference)findPreference(
				"default_math_num_correct_dismiss");
		
		// The summary takes the new text at once. A null or unchanged value is accepted directly;
		// anything else goes to the activity's onPreferenceChange, which returns true for any
		// preference other than repeat, so the edit is always accepted.
		mLabel = (EditTextPreference) findPreference("default_label");
		mLabel.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference p, Object newValue) {
						String val = (String) newValue;
						p.setSummary(val);
						return (val == null || val.equals(mLabel.getText())) ?
								true : DefaultAlarmSettings.this.onPreferenceChange(p, newValue);
					}
				});
		
		// These three share the activity's onPreferenceChange, but only the repeat preference gets
		// extra handling there.
		mAlarmPref = (DefaultAlarmPreference) findPreference("default_alarm");
		mAlarmPref.setOnPreferenceChangeListener(this);
		
		mVibratePref = (CheckBoxPreference) findPreference("default_vibrate");
		mVibratePref.setOnPreferenceChangeListener(this);
		
		mRepeatPref = (RepeatPreference) findPreference("default_setRepeat");
		mRepeatPref.setOnPreferenceChangeListener(this);
	}
	
	/**
	 * Rebuilds every summary and visibility from stored values. UpdateMathCategory also runs
	 * inside UpdateSnoozeMethodPref and UpdateDismissMethodPref, so it recomputes the same math
	 * layout several times here.
	 */
	private void UpdatePreferences()
	{
		UpdateRepeat();
		UpdateLabel();
		UpdateSoundType();
		UpdateSoundFadePref();
		UpdateVolume();
		UpdateSoundFadeDurationPref();	
		UpdateSnoozeMethodPref();
		UpdateSnoozeDuration();	   
		UpdateDismissMethodPref();	   	
		UpdateMathCategory();
		UpdateMathDifficultyPref();		
		UpdateMathNumToSnooze();		
		UpdateMathNumToDismiss();
		
	}
	
	/**
	 * Unregister the sharedpreferencechange listener
	 */
	@Override
	protected void onDestroy() {
		// Removes the listener added in onCreate, so the shared preferences stop calling back into
		// a destroyed activity.
		getPreferenceScreen().getSharedPreferences()
						.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
	/**
	 * Preferences handler
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		// Each key maps to one refresh. Label, vibrate and fade-in are absent: label and fade-in
		// refresh in their own change listeners, and repeat is written under a key that matches
		// none of these.
		if (key.equals("default_snooze_method"))	UpdateSnoozeMethodPref();
		if (key.equals("default_snooze_duration"))	UpdateSnoozeDuration();
		if (key.equals("default_dismiss_method"))	UpdateDismissMethodPref();
		if (key.equals("default_volume"))	UpdateVolume();
		if (key.equals("default_math_difficulty"))	UpdateMathDifficultyPref();
		if (key.equals("default_math_num_correct_snooze"))	UpdateMathNumToSnooze();
		if (key.equals("default_math_num_correct_dismiss"))	UpdateMathNumToDismiss();
		if (key.equals("default_sound_type"))	UpdateSoundType();
		if (key.equals("default_sound_fade_duration"))	UpdateSoundFadeDurationPref();
	}
	
	/**
	 * For the repeat preference, the DaysOfWeek value is encoded to an int and committed
	 * synchronously under KEY_DEFAULT_REPEAT_CODE. Returning true lets every preference keep its
	 * own value as well.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) 
	{
		if (preference == mRepeatPref) {
       		Alarm.DaysOfWeek l_DaysOfWeek=(Alarm.DaysOfWeek)newValue;
       		m_Editor.putInt(KEY_DEFAULT_REPEAT_CODE,l_DaysOfWeek.getCoded());
       		m_Editor.commit();
       	}
		
		return true;
	}
	
	private void UpdateRepeat()
	{

		// A missing code reads as 0 before it is wrapped in DaysOfWeek.
		Alarm.DaysOfWeek l_DaysOfWeek=new Alarm.DaysOfWeek(m_SharedPreferences.getInt(KEY_DEFAULT_REPEAT_CODE, 0));
   	 	mRepeatPref.setDaysOfWeek(l_DaysOfWeek);
	}
	
	private void UpdateLabel()
	{
		mLabel.setSummary(mLabel.getText());

	}
	
	private void UpdateVolume()
	{
		mVolume = mVolumePref.getValue();
		// Builds the summary from the seek bar value, for example 80 becomes "80%%".
		mVolumePref.setSummary(new StringBuilder(String.valueOf(String.valueOf(mVolume))).append("%%").toString());
	}
	
	private void UpdateSnoozeDuration()
	{
		mSnoozeDuration = mSnoozeDurationPref.getValue();
		// For example, a value of 10 gives "10 Minutes".
		mSnoozeDurationPref.setSummary(new StringBuilder(String.valueOf(String.valueOf(mSnoozeDuration))).append(" Minutes").toString());
	}
	
	
	private void UpdateMathNumToSnooze()
	{
		mMathNumToSnooze = mMathNumToSnoozePref.getValue();
		// For example, a value of 3 gives "3 problems"; the dismiss count below follows the same
		// pattern.
		mMathNumToSnoozePref.setSummary(new StringBuilder(String.valueOf(String.valueOf(mMathNumToSnooze))).append(" problems").toString());
	}
	
	private void UpdateMathNumToDismiss()
	{
		mMathNumToDismiss = mMathNumToDismissPref.getValue();
		mMathNumToDismissPref.setSummary(new StringBuilder(String.valueOf(String.valueOf(mMathNumToDismiss))).append(" problems").toString());
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// A click on the music entry opens the system picker over external audio, and the choice
		// comes back in onActivityResult; the super call still runs for every click.
		if (preference==mMusicPref)
		{
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, REQUEST_MEDIA);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on a successful result for the media request. It sets the summary here because
		// KEY_DEFAULT_MUSIC_STRING is not one of the keys handled in onSharedPreferenceChanged.
		if (resultCode == RESULT_OK && requestCode==REQUEST_MEDIA)
		{
 			m_uriMusicFile=data.getData();
 			mMusicPref.setSummary(GetMusicFileName(m_uriMusicFile.toString()));
       		m_Editor.putString(KEY_DEFAULT_MUSIC_STRING,m_uriMusicFile.toString());
       		m_Editor.commit();
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private Uri GetDefaultAlarmToneUri()
	{
		Uri l_uriRetValue=null;
		// A stored string wins; otherwise the system's current default alarm sound is used, which
		// can be null if none is set.
		String l_strTone=m_SharedPreferences.getString(KEY_DEFAULT_ALARM_TONE_STRING, null);
		
		if(l_strTone!=null)
			l_uriRetValue=Uri.parse(l_strTone);
		else
			l_uriRetValue=RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
		return l_uriRetValue;
	}
	
	private Uri GetDefaultRingtoneToneUri()
	{
		Uri l_uriRetValue=null;
		String l_strTone=m_SharedPreferences.getString(KEY_DEFAULT_RINGTONE_STRING, null);
		
		if(l_strTone!=null)
			l_uriRetValue=Uri.parse(l_strTone);
		else
			l_uriRetValue=RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
		return l_uriRetValue;
	}
	
	private Uri GetDefaultMusicUri()
	{
		Uri l_uriRetValue=null;
		// Fallback chain: the stored music string, then the stored alarm tone string, then the
		// system default alarm sound.
		String l_strTone=m_SharedPreferences.getString(KEY_DEFAULT_MUSIC_STRING, null);
				
		if(l_strTone!=null)
			l_uriRetValue=Uri.parse(l_strTone);
		else
			l_uriRetValue=GetDefaultAlarmToneUri();
		return l_uriRetValue;
	}
	
	private void UpdateSoundType()
	{
		mSoundTypePref.setSummary(mSoundTypePref.getEntry());
		// The value must be a numeric string. Code 1 hides both pickers, 2 shows the tone picker
		// for alarm sounds, 3 shows it for ringtones, and 4 shows the music entry; any other code
		// leaves the category unchanged.
		int l_iSoundType=Integer.valueOf(mSoundTypePref.getValue());
		if(l_iSoundType==1)
		{
			mPrefCategoryAlertVolume.removePreference(mAlarmPref);
			mPrefCategoryAlertVolume.removePreference(mMusicPref);
		}
		else if(l_iSoundType==2)
		{
			mPrefCategoryAlertVolume.addPreference(mAlarmPref);
			mPrefCategoryAlertVolume.removePreference(mMusicPref);

			// One DefaultAlarmPreference serves both alarm tones and ringtones, so its type, title
			// and current alert are switched together.
			mAlarmPref.setRingtoneType(RingtoneManager.TYPE_ALARM);
			mAlarmPref.setTitle(getString(R.string.Preference_Select_Alarm_Tone_Title));
			mAlarmPref.setAlert(GetDefaultAlarmToneUri());
		}
		else if(l_iSoundType==3)
		{
			mPrefCategoryAlertVolume.addPreference(mAlarmPref);
			mPrefCategoryAlertVolume.removePreference(mMusicPref);
			
			mAlarmPref.setRingtoneType(RingtoneManager.TYPE_RINGTONE);
			mAlarmPref.setTitle(getString(R.string.Preference_Select_Ringtone_Title));
			mAlarmPref.setAlert(GetDefaultRingtoneToneUri());
		}
		else if(l_iSoundType==4)
		{
			mPrefCategoryAlertVolume.removePreference(mAlarmPref);
			mPrefCategoryAlertVolume.addPreference(mMusicPref);
			
			// GetMusicFileName returns null when the media lookup fails, which leaves the summary
			// empty.
			Uri l_MusicFileUri=GetDefaultMusicUri();
			if(l_MusicFileUri!=null)
			{
				mMusicPref.setSummary(GetMusicFileName(l_MusicFileUri.toString()));
			}
			else
			{
				mMusicPref.setSummary(R.string.silent_alarm_summary);
			}			
		}
	}
	
	/**
	 * The math category is shown when either method code is 4, and it holds only the counts for
	 * the methods that use math. For example, snooze 4 with dismiss 1 shows the category with only
	 * the snooze count.
	 */
	private void UpdateMathCategory()
	{
		boolean l_bIsSnoozeMethodMath=false;
		boolean l_bIsDismissMethodMath=false;
		
		// method code 4 means math problems
		if (Integer.valueOf(mSnoozeMethodPref.getValue()).intValue()
				== 4)
			l_bIsSnoozeMethodMath=true;
		
		if (Integer.valueOf(mDismissMethodPref.getValue()).intValue()
				== 4)
			l_bIsDismissMethodMath=true;
		
		if(l_bIsSnoozeMethodMath==true && l_bIsDismissMethodMath==true)
		{
			mPreferenceScreen.addPreference(mPrefCategoryMath);
			mPrefCategoryMath.addPreference(mMathNumToSnoozePref);
			mPrefCategoryMath.addPreference(mMathNumToDismissPref);
		}
		else if(l_bIsSnoozeMethodMath==true)
		{
			mPreferenceScreen.addPreference(mPrefCategoryMath);
			mPrefCategoryMath.addPreference(mMathNumToSnoozePref);
			mPrefCategoryMath.removePreference(mMathNumToDismissPref);
		}
		else if(l_bIsDismissMethodMath==true)
		{
			mPreferenceScreen.addPreference(mPrefCategoryMath);
			mPrefCategoryMath.removePreference(mMathNumToSnoozePref);
			mPrefCategoryMath.addPreference(mMathNumToDismissPref);
		}
		else
		{
			// The children are removed as well, so the group holds exactly the needed counts when
			// it is added back.
			mPreferenceScreen.removePreference(mPrefCategoryMath);
			mPrefCategoryMath.removePreference(mMathNumToSnoozePref);
			mPrefCategoryMath.removePreference(mMathNumToDismissPref);
		}
			
	}
	
	
	private void UpdateSnoozeMethodPref()
	{
		mSnoozeMethodPref.setSummary(mSnoozeMethodPref.getEntry());
		
		// snooze method code 5 has no snooze duration
		if (Integer.valueOf(mSnoozeMethodPref.getValue()).intValue()
				== 5)
		{
			mPrefCategorySnoozeDismiss.removePreference(mSnoozeDurationPref);
		}
		else
		{
			mPrefCategorySnoozeDismiss.addPreference(mSnoozeDurationPref);
		}
		UpdateMathCategory();
	}
	
	private void UpdateSoundFadePref()
	{	
		// Same layout switch as the fade-in change listener, but it reads the stored checked
		// state; it is used for the first refresh.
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
		mSoundFadeDurationPref.setSummary(mSoundFadeDurationPref.getEntry());
	}
	
	private void UpdateDismissMethodPref()
	{
		mDismissMethodPref.setSummary(mDismissMethodPref.getEntry());
		UpdateMathCategory();
	}
	
	
	private void UpdateMathDifficultyPref()
	{
		Integer.valueOf(mMathDifficultyPref.getValue()).intValue();
		mMathDifficultyPref.setSummary(mMathDifficultyPref.getEntry());
	}
	
	private String GetMusicFileName(String _StrUriPath)
	{
		String l_StrRetValue=null;
		
		if(_StrUriPath==null)
			return getString(R.string.silent_alarm_summary);
		
		ContentResolver l_ContentResolver=getContentResolver();
		Uri l_UriContentMediaUri;
		String l_StrSelection;
		String[] l_StrSelectionArgs;
		Cursor l_Cursor = null;
		// Only TITLE is read from these columns; "audio._id AS _id" aliases the id column name.
		String[] l_CursorCols = new String[] {
                 "audio._id AS _id", MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                 MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE,
                 MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                 MediaStore.Audio.Media.IS_PODCAST, MediaStore.Audio.Media.BOOKMARK
            };
		
		if (_StrUriPath.startsWith("content://media/"))
        {
        	 	l_UriContentMediaUri = Uri.parse(_StrUriPath);
                 l_StrSelection=null;
                 l_StrSelectionArgs=null;
        }
        else
        {
				l_UriContentMediaUri = MediaStore.Audio.Media.getContentUriForPath(_StrUriPath);
				l_StrSelection="_data=?";
                l_StrSelectionArgs = new String[] { _StrUriPath };
        }
		
		try {
			l_Cursor = l_ContentResolver.query(l_UriContentMediaUri, l_CursorCols,
					l_StrSelection, l_StrSelectionArgs, null);
			
			if (l_Cursor != null)
			{
				// An empty cursor is closed and nulled, so the check below returns null.
				if (l_Cursor.getCount() == 0)
				{
					l_Cursor.close();
					l_Cursor = null;
				}
				else
				{
					l_Cursor.moveToNext();
				}
			}
		} catch (UnsupportedOperationException | SQLiteException ex) {
		}
        
		// A query that returns null, finds no rows or throws one of the caught exceptions ends
		// here with null.
		if(l_Cursor==null)
			return null;
		
		// The finally block closes the cursor even if the TITLE column is missing and
		// getColumnIndexOrThrow throws.
		try {
			l_StrRetValue=l_Cursor.getString(l_Cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
		} finally {
			l_Cursor.close();
		}
		
		
		return l_StrRetValue;
	}	
}
