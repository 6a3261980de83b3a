/*
 * Runs ClockActivity under Robolectric as on a first start. It checks that the eight default
 * styles are created, that Glowing Blue is selected in both the preference and the activity, and
 * that the current time is shown. The default time zone is shifted for the test and restored after
 * it.
 */
package andro.chal.easyclockwidgetlite;

import andro.chal.easyclockwidgetlite.database.DigitalClockStyleDbAdapter;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {
	@After
	public void restoreTheTimeZone() {
		// Passing null makes TimeZone fall back to the system default, so later tests see the
		// usual zone.
		TimeZone.setDefault(null);
	}

	@Test
	public void firstStartMakesTheDefaultStylesAndShowsTheTime() {
		// A zone where it is now the hour after midnight, which shows as 00.
		int l_iUtcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Etc/GMT+N means UTC minus N. At 15:00 UTC this picks Etc/GMT-9, which is UTC plus 9, so
		// local time is 00.
		TimeZone.setDefault(TimeZone.getTimeZone(l_iUtcHour <= 12 ? "Etc/GMT+" + l_iUtcHour : "Etc/GMT-" + (24 - l_iUtcHour)));
		SimpleDateFormat l_Format = new SimpleDateFormat("HH:mm", Locale.US);
		// Read before the activity starts, so a match on either side of a minute change passes.
		String l_strBefore = l_Format.format(new Date());
		ClockActivity l_Activity = Robolectric.buildActivity(ClockActivity.class).setup().get();

		DigitalClockStyleDbAdapter l_DbAdapter = new DigitalClockStyleDbAdapter(l_Activity);
		l_DbAdapter.open();
		assertEquals(8, l_DbAdapter.GetStyleListItemCount());
		l_DbAdapter.close();
		assertEquals("Glowing Blue", new DigitalClockPreference(l_Activity).getCurrentStyleName());
		assertEquals("Glowing Blue", l_Activity.m_CurrentDigitalClockStyle.m_strName);

		String l_strShown = ((TextView) l_Activity.findViewById(R.id.Clock_DigitalClock_HoursAndMinutes)).getText().toString();
		// The minute may turn while the clock starts.
		assertTrue(l_strShown.equals(l_strBefore) || l_strShown.equals(l_Format.format(new Date())));
	}
}
