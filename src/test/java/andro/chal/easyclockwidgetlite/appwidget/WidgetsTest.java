/*
 * Robolectric tests that follow the four digital clock widget sizes from placement to drawing.
 * Each test places a widget in the shadow widget host and may run that size's configure screen. It
 * then starts the update service that the provider requested and polls the host's view until
 * ClockView shows a bitmap. SIZES links each size index to its classes, and every helper takes
 * that index. Within a test, the application context, its preferences, its alarm manager and its
 * queue of started services are shared, so Start must follow something that started a service, and
 * Drawn must follow Start.
 */
package andro.chal.easyclockwidgetlite.appwidget;

import andro.chal.easyclockwidgetlite.ClockActivity;
import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.preference.DigitalWidgetPreference;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings("deprecation")
public class WidgetsTest {
	/**
	 * One row per size: index 0 is 1x1, 1 is 2x2, 2 is 4x1 and 3 is 4x2. Column 0 is the provider,
	 * column 1 the update service and column 2 the configure activity. The casts in Place, Start
	 * and Configure depend on this column order.
	 */
	private static final Class<?>[][] SIZES = {
			{ DigitalClockWidgetProvider1x1.class, DigitalClockWidgetUpdateService1x1.class, DigitalClockWidgetPreference1x1.class },
			{ DigitalClockWidgetProvider2x2.class, DigitalClockWidgetUpdateService2x2.class, DigitalClockWidgetPreference2x2.class },
			{ DigitalClockWidgetProvider4x1.class, DigitalClockWidgetUpdateService4x1.class, DigitalClockWidgetPreference4x1.class },
			{ DigitalClockWidgetProvider4x2.class, DigitalClockWidgetUpdateService4x2.class, DigitalClockWidgetPreference4x2.class } };

	private static Context Context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The host's getViewFor gives the view built from the layout that the provider last pushed for
	 * an id, which is what the drawing checks read.
	 */
	private static ShadowAppWidgetManager Host() {
		return shadowOf(AppWidgetManager.getInstance(Context()));
	}

	@SuppressWarnings("unchecked")
	private static int Place(int _iSize) {
		// createWidget binds a new id and runs the provider's update for it. The 1x1 layout is
		// only the host's starting view, for every size.
		return Host().createWidget((Class<? extends AppWidgetProvider>) SIZES[_iSize][0], R.layout.clock_digital_widget_1x1);
	}

	@SuppressWarnings("unchecked")
	private static PreferenceActivity Configure(int _iSize, int _iWidgetId) {
		// Carries the widget id the same way a launcher's configure request does. Configure reads
		// that id and tags every saved setting with it.
		Intent l_Intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _iWidgetId);
		// setup() runs create, start and resume, so the preferences and preview views exist before
		// a test touches them.
		return Robolectric.buildActivity((Class<? extends PreferenceActivity>) SIZES[_iSize][2], l_Intent).setup().get();
	}

	/**
	 * Runs the size's update service for the widget, as the provider starts it, and waits for its
	 * drawing thread to hand ClockView its bitmap. The service recycles its bitmap once handed on,
	 * which a real host's copy survives but this one does not, so only its size is read.
	 */
	private static Bitmap Draw(int _iSize, int _iWidgetId) throws Exception {
		Start(_iSize);
		return Drawn(_iWidgetId, null).getBitmap();
	}

	@SuppressWarnings("unchecked")
	private static Service Start(int _iSize) {
		Intent l_Started = null;
		// Drains the queue of started services and keeps the last one. At least one start must
		// have happened since the previous drain; otherwise l_Started stays null.
		for (Intent l_Next; (l_Next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
			l_Started = l_Next;
		assertEquals(SIZES[_iSize][1].getName(), l_Started.getComponent().getClassName());
		// Builds a fresh service from the intent the provider sent and runs its start command
		// (flags 0, start id 1), just as the system would.
		return Robolectric.buildService((Class<? extends Service>) SIZES[_iSize][1], l_Started).create().startCommand(0, 1).get();
	}

	/**
	 * Waits for the widget's clock to show another drawing than _Before.
	 */
	private static BitmapDrawable Drawn(int _iWidgetId, Drawable _Before) throws Exception {
		ImageView l_ClockView = (ImageView) Host().getViewFor(_iWidgetId).findViewById(R.id.ClockView);
		// Polls up to 100 times at 50 ms, so it gives up after about 5 s. The drawable is compared
		// by identity, so any new drawing ends the wait, and a _Before of null waits for the first
		// one. Each round idles the main looper so that results posted by the drawing thread are
		// delivered. It also fetches the view again, because an update may replace the host's
		// view.
		for (int i = 0; i < 100 && l_ClockView.getDrawable() == _Before; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			l_ClockView = (ImageView) Host().getViewFor(_iWidgetId).findViewById(R.id.ClockView);
		}
		return (BitmapDrawable) l_ClockView.getDrawable();
	}

	@Test
	public void configureScreenSavesTheWidgetsOwnSettings() {
		int l_iWidgetId = Place(0);
		PreferenceActivity l_Config = Configure(0, l_iWidgetId);
		CheckBoxPreference l_24Hour = (CheckBoxPreference) l_Config.findPreference("widget_use_24_hour_format");
		// Calls the change listener and then setChecked, in the same order a click goes. Turning
		// 24-hour format off should show the AM/PM field in the preview, which the next line
		// checks.
		l_24Hour.getOnPreferenceChangeListener().onPreferenceChange(l_24Hour, false);
		l_24Hour.setChecked(false);
		assertEquals(View.VISIBLE, l_Config.findViewById(R.id.Widget_Pref_AM_PM).getVisibility());
		CheckBoxPreference l_Battery = (CheckBoxPreference) l_Config.findPreference("widget_show_battery_level");
		l_Battery.getOnPreferenceChangeListener().onPreferenceChange(l_Battery, true);
		l_Battery.setChecked(true);
		assertFalse(((CheckBoxPreference) l_Config.findPreference("widget_show_next_alarm")).isChecked());
		((AmbilWarnaPreference) l_Config.findPreference("widget_digit_color")).forceSetValue(0xFFFF0000);
		assertEquals(0xFFFF0000, ((android.widget.TextView) l_Config.findViewById(R.id.Widget_Pref_HoursAndMinutes)).getCurrentTextColor());
		((AmbilWarnaPreference) l_Config.findPreference("widget_day_and_date_color")).forceSetValue(0xFF00FF00);

		// Saving must return RESULT_OK together with the same widget id, and it stores every
		// setting under that id.
		l_Config.findViewById(R.id.Widget_Pref_Save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(l_Config).getResultCode());
		assertEquals(l_iWidgetId, shadowOf(l_Config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// A fresh DigitalWidgetPreference reads back what was stored, so these checks only pass if
		// the values were persisted and not just held by the activity.
		DigitalWidgetPreference l_Prefs = new DigitalWidgetPreference(Context());
		assertFalse(l_Prefs.is24HourFormat(l_iWidgetId));
		assertTrue(l_Prefs.isShowBatteryLevel(l_iWidgetId));
		assertFalse(l_Prefs.isShowNextAlarm(l_iWidgetId));
		assertEquals(0xFFFF0000, l_Prefs.getDigitColor(l_iWidgetId));
		assertEquals(0xFF00FF00, l_Prefs.getDayAndDateColor(l_iWidgetId));
		// Another widget keeps the defaults.
		assertTrue(l_Prefs.is24HourFormat(l_iWidgetId + 1));

		// Cancel returns RESULT_CANCELED. A configure request without a valid id finishes straight
		// away.
		PreferenceActivity l_Cancelled = Configure(0, l_iWidgetId);
		l_Cancelled.findViewById(R.id.Widget_Pref_Cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(l_Cancelled).getResultCode());
		assertTrue(Configure(0, AppWidgetManager.INVALID_APPWIDGET_ID).isFinishing());
	}

	@Test
	public void everySizeConfiguresAndDrawsItsClock() throws Exception {
		int[] l_Widths = new int[4];
		// For each size, l_iOlder is placed but never configured or started, so it only gets drawn
		// through the time broadcast sent later in the loop.
		for (int l_iSize = 0; l_iSize < 4; l_iSize++) {
			int l_iOlder = Place(l_iSize);
			int l_iWidgetId = Place(l_iSize);
			PreferenceActivity l_Config = Configure(l_iSize, l_iWidgetId);
			((AmbilWarnaPreference) l_Config.findPreference("widget_digit_color")).forceSetValue(0xFF0000FF);
			l_Config.findViewById(R.id.Widget_Pref_Save).performClick();
			assertEquals(Activity.RESULT_OK, shadowOf(l_Config).getResultCode());
			// The save starts the service for the new widget alone; a later broadcast redraws all.
			l_Widths[l_iSize] = Draw(l_iSize, l_iWidgetId).getWidth();
			// The time-changed broadcast must redraw every widget of the size, including the
			// unconfigured older one that Drawn then waits for.
			Context().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
			assertTrue(Drawn(l_iOlder, null) != null);
		}
		// The wide sizes draw larger clocks than 1x1.
		assertTrue(l_Widths[0] > 0 && l_Widths[2] > l_Widths[0] && l_Widths[3] > l_Widths[0]);
	}

	@Test
	public void timeZoneChangeRedrawsEverySizeInTheNewZone() throws Exception {
		TimeZone l_Before = TimeZone.getDefault();
		try {
			for (int l_iSize = 0; l_iSize < 4; l_iSize++) {
				// Set again on every pass, because the previous pass left the default zone at
				// Pacific/Chatham.
				TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
				int l_iWidgetId = Place(l_iSize);
				// Place's update already asked for the service, so Start picks up that request and
				// Drawn then waits for the first drawing in the Paris zone.
				Service l_Service = Start(l_iSize);
				Drawable l_Old = Drawn(l_iWidgetId, null);
				TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Chatham"));
				// Changes the default zone first and then broadcasts. The service must rebuild its
				// calendar in the new default zone and draw again, and Drawn waits for a drawable
				// other than l_Old.
				Context().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
				shadowOf(Looper.getMainLooper()).idle();
				Drawn(l_iWidgetId, l_Old);
				// The service's private mCalendar is read by reflection to confirm which zone the
				// new drawing used.
				Field l_Calendar = l_Service.getClass().getDeclaredField("mCalendar");
				l_Calendar.setAccessible(true);
				assertEquals("Pacific/Chatham", ((Calendar) l_Calendar.get(l_Service)).getTimeZone().getID());
			}
		} finally {
			// Restores the default zone so that later tests in the same JVM are not left in
			// Pacific/Chatham.
			TimeZone.setDefault(l_Before);
		}
	}

	@Test
	public void tapOpensTheClockAndRemovingTheLastWidgetStopsTheMinuteUpdates() throws Exception {
		int l_iWidgetId = Place(1);
		Draw(1, l_iWidgetId);
		AlarmManager l_AlarmManager = (AlarmManager) Context().getSystemService(Context.ALARM_SERVICE);
		// Drawing must have scheduled a repeating alarm every 60000 ms, that is, once a minute.
		assertEquals(60000, shadowOf(l_AlarmManager).peekNextScheduledAlarm().interval);

		// The click fires the intent the provider attached to WidgetLayout. Idling delivers it,
		// after which ClockActivity must be the next started activity.
		Host().getViewFor(l_iWidgetId).findViewById(R.id.WidgetLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent l_Opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ClockActivity.class.getName(), l_Opened.getComponent().getClassName());

		AppWidgetProvider l_Provider = Host().getAppWidgetProviderFor(l_iWidgetId);
		// Sends the disabled broadcast straight to the provider, as the system does when the last
		// widget is removed; all scheduled alarms must then be cancelled.
		l_Provider.onReceive(Context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(0, shadowOf(l_AlarmManager).getScheduledAlarms().size());
	}
}
