/*
 * Writes the chosen tone to the default SharedPreferences, under the key that matches the picker's
 * ringtone type, before the inherited save runs.
 */
package andro.chal.easyclockwidgetlite.alarm;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * The default alarm's tone. A picked tone is stored as the default alarm tone when the picker
 * shows alarm tones, else as the default ringtone.
 */
public class DefaultAlarmPreference extends AlarmPreference
{
	public DefaultAlarmPreference(Context _Context, AttributeSet _Attrs)
	{
		super(_Context, _Attrs);
	}

	@Override
	protected void onSaveRingtone(Uri _RingtoneUri)
	{
		// Any ringtone type other than TYPE_ALARM falls to the ringtone key.
		String l_strKey = (getRingtoneType() == RingtoneManager.TYPE_ALARM) ? DefaultAlarmSettings.KEY_DEFAULT_ALARM_TONE_STRING
				: DefaultAlarmSettings.KEY_DEFAULT_RINGTONE_STRING;
		// A null URI is stored as a null value rather than removing the key; commit() finishes
		// before super.onSaveRingtone runs.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
				.putString(l_strKey, (_RingtoneUri == null) ? null : _RingtoneUri.toString()).commit();
		super.onSaveRingtone(_RingtoneUri);
	}
}
