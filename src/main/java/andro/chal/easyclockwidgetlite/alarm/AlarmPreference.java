/*
 * Keeps the chosen tone uri in a field instead of shared preferences: the picker's result goes to
 * setAlert and the picker reopens on the same uri, so the owning screen sets and reads the tone
 * with setAlert and getAlert.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

/**
 * The alarm's tone, picked with the system ringtone picker. Its summary is the tone's title, or the
 * silent text when there is none.
 */
public class AlarmPreference extends RingtonePreference
{
	private Uri m_Alert;

	public AlarmPreference(Context _Context, AttributeSet _Attrs)
	{
		super(_Context, _Attrs);
	}

	@Override
	protected void onSaveRingtone(Uri _RingtoneUri)
	{
		setAlert(_RingtoneUri);
	}

	@Override
	protected Uri onRestoreRingtone()
	{
		return m_Alert;
	}

	public void setAlert(Uri _Alert)
	{
		m_Alert = _Alert;
		// A null uri and a uri the system cannot resolve both show the silent text.
		Ringtone l_Ringtone = (_Alert == null) ? null : RingtoneManager.getRingtone(getContext(), _Alert);
		setSummary((l_Ringtone == null) ? getContext().getString(R.string.silent_alarm_summary) : l_Ringtone.getTitle(getContext()));
	}

	public Uri getAlert()
	{
		return m_Alert;
	}
}
