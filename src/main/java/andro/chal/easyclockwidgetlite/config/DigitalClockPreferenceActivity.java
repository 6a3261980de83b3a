/*
 * Shows the clock's display preferences inside a host activity and hands Back to that host.
 */
package andro.chal.easyclockwidgetlite.config;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Window;

/**
 * The Preferences tab: the clock's display settings, stored in DigitalClockPreference's own file,
 * where the clock reads them on every resume.
 */
public class DigitalClockPreferenceActivity extends PreferenceActivity
{
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// PreferenceActivity sets its content in onCreate, so the feature is requested first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource, so the inflated preferences read and write
		// DIGITAL_CLOCK_PREFRENCES instead of the default file.
		getPreferenceManager().setSharedPreferencesName(DigitalClockPreference.DIGITAL_CLOCK_PREFRENCES);
		addPreferencesFromResource(R.xml.digital_clock_pref);
	}

	/**
	 * Back is handed to the parent activity hosting this screen.
	 */
	@Override
	public void onBackPressed()
	{
		// getParent() is the activity that embeds this one, so Back acts on the whole tabbed
		// screen rather than on this tab alone.
		getParent().onBackPressed();
	}
}
