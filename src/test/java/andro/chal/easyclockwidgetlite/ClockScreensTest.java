/*
 * Drives the clock screens under Robolectric: the menu bars and their timeout, the style popup,
 * the brightness screen and its result, the Preferences tab, the battery and next-alarm lines, and
 * the style list. Each test starts a ClockActivity first, which sets up the default styles the
 * other screens read. The main looper is paused, so delayed work runs only when Idle advances its
 * clock.
 */
package andro.chal.easyclockwidgetlite;

import andro.chal.easyclockwidgetlite.config.BrightnessActivity;
import andro.chal.easyclockwidgetlite.config.DigitalClockConfigActivity;
import andro.chal.easyclockwidgetlite.config.DigitalClockPreferenceActivity;
import andro.chal.easyclockwidgetlite.database.DigitalClockStyleDbAdapter;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.list.DigitalClockStyleList;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockScreensTest {
	private static ActivityController<ClockActivity> StartClock() {
		// setup() runs create, start, post-create and resume, and makes the activity visible, as
		// on a real launch.
		return Robolectric.buildActivity(ClockActivity.class).setup();
	}

	private static void Idle(int _iSeconds) {
		// Moves the paused main looper's clock forward and runs every message due in that time,
		// such as the menu-hiding timer and broadcast deliveries.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(_iSeconds));
	}

	@Test
	public void menusToggleOnTapHideAfterFiveSecondsAndAreTinted() {
		ClockActivity l_Clock = StartClock().get();
		View l_TopMenu = l_Clock.findViewById(R.id.TopMenu);
		// The menus start visible, and the five-second timer hides them.
		Idle(5);
		assertEquals(View.GONE, l_TopMenu.getVisibility());

		// Each tap flips both bars: shown, then hidden, then shown again.
		l_Clock.onLayoutClicked(null);
		assertEquals(View.VISIBLE, l_TopMenu.getVisibility());
		assertEquals(View.VISIBLE, l_Clock.findViewById(R.id.BottomMenu).getVisibility());
		l_Clock.onLayoutClicked(null);
		assertEquals(View.GONE, l_TopMenu.getVisibility());
		l_Clock.onLayoutClicked(null);
		// Six seconds passes the five-second limit after the third tap, so a shown menu hides
		// without another tap.
		Idle(6);
		assertEquals(View.GONE, l_Clock.findViewById(R.id.BottomMenu).getVisibility());

		// Menu icons are tinted with the current style's icon color in SRC_ATOP mode; Glowing Blue
		// is current on a first start.
		int l_iIconColor = l_Clock.getResources().getColor(R.color.Col_Blue_Glowing_Menu_Icon);
		assertEquals(new PorterDuffColorFilter(l_iIconColor, PorterDuff.Mode.SRC_ATOP),
				((ImageView) l_Clock.findViewById(R.id.ImgAlarm)).getDrawable().getColorFilter());
	}

	@Test
	public void styleMenuRestylesTheClockAndIsRemembered() {
		ClockActivity l_Clock = StartClock().get();
		l_Clock.findViewById(R.id.ImgStyle).performClick();
		// ImgStyle opens a PopupWindow, and the application shadow keeps the latest one shown.
		PopupWindow l_Popup = shadowOf(l_Clock.getApplication()).getLatestPopupWindow();
		assertTrue(l_Popup.isShowing());
		// The rows sit in the first child of the popup's content view, one TextView per style.
		ViewGroup l_Rows = (ViewGroup) ((ViewGroup) l_Popup.getContentView()).getChildAt(0);
		assertEquals(8, l_Rows.getChildCount());
		TextView l_Current = (TextView) l_Rows.getChildAt(0);
		assertEquals("Engraved", ((TextView) l_Rows.getChildAt(0)).getText().toString());
		l_Current = (TextView) l_Rows.getChildAt(1);
		assertEquals("Glowing Blue", l_Current.getText().toString());
		// Only the current style's row gets Col_Current_Style.
		assertEquals(l_Clock.getResources().getColor(R.color.Col_Current_Style), l_Current.getCurrentTextColor());

		// Rows are in name order: Engraved, Glowing Blue, Glowing Green, Modern Blue, ..., Night.
		l_Rows.getChildAt(0).performClick();
		// Choosing a row closes the popup and restyles the clock at once: the Engraved digit color
		// and a hidden shadow view.
		assertTrue(!l_Popup.isShowing());
		assertEquals("Engraved", l_Clock.m_CurrentDigitalClockStyle.m_strName);
		assertEquals(l_Clock.getResources().getColor(R.color.Col_Engraved_Digit),
				((TextView) l_Clock.findViewById(R.id.Clock_DigitalClock_HoursAndMinutes)).getCurrentTextColor());
		assertEquals(View.INVISIBLE, l_Clock.findViewById(R.id.persoDigitalClockShadow).getVisibility());

		// A second ClockActivity reads the choice back from storage, so it outlives the first
		// activity.
		assertEquals("Engraved", StartClock().get().m_CurrentDigitalClockStyle.m_strName);
	}

	@Test
	public void brightnessScreenReturnsItsValueWhichTheClockSaves() {
		ClockActivity l_Clock = StartClock().get();
		l_Clock.findViewById(R.id.ImgBrigthness).performClick();
		// Brightness is started for a result and receives the style's stored level, which is 80
		// for Glowing Blue.
		Intent l_Started = shadowOf(l_Clock).getNextStartedActivityForResult().intent;
		assertEquals(80, l_Started.getIntExtra(BrightnessActivity.INITIAL_BRIGHTNESS_VALUE, -1));

		BrightnessActivity l_Brightness = Robolectric.buildActivity(BrightnessActivity.class, l_Started).setup().get();
		((SeekBar) l_Brightness.findViewById(R.id.Brightness_SeekBar)).setProgress(30);
		assertEquals("30%", ((TextView) l_Brightness.findViewById(R.id.Brightness_Value)).getText().toString());
		assertEquals(0.3f, l_Brightness.getWindow().getAttributes().screenBrightness, 0.001f);
		l_Brightness.findViewById(R.id.Brightness_Ok_Button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(l_Brightness).getResultCode());
		Intent l_Result = shadowOf(l_Brightness).getResultIntent();

		// A cancelled result leaves the clock at 0.8, its starting value from 80. An OK result
		// applies 0.3 and saves 30 to the current style's row.
		shadowOf(l_Clock).receiveResult(l_Started, Activity.RESULT_CANCELED, new Intent());
		assertEquals(0.8f, l_Clock.getWindow().getAttributes().screenBrightness, 0.001f);
		shadowOf(l_Clock).receiveResult(l_Started, Activity.RESULT_OK, l_Result);
		assertEquals(0.3f, l_Clock.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(30, ReadStyle(l_Clock, "Glowing Blue").m_iBrightness);

		// Pressing Cancel on a fresh brightness screen reports RESULT_CANCELED.
		BrightnessActivity l_Cancelled = Robolectric.buildActivity(BrightnessActivity.class, l_Started).setup().get();
		l_Cancelled.findViewById(R.id.Brightness_Cancel_Button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(l_Cancelled).getResultCode());
	}

	/**
	 * Public and static so other tests can read a style by name; it opens and closes the adapter
	 * around that single read.
	 */
	public static DigitalClockStyle ReadStyle(android.content.Context _Context, String _strName) {
		DigitalClockStyleDbAdapter l_DbAdapter = new DigitalClockStyleDbAdapter(_Context);
		l_DbAdapter.open();
		DigitalClockStyle l_Style = l_DbAdapter.GetStyleWithName(_strName);
		l_DbAdapter.close();
		return l_Style;
	}

	@Test
	public void settingsTabsChangeWhatTheClockShows() {
		ActivityController<ClockActivity> l_ClockController = StartClock();
		ClockActivity l_Clock = l_ClockController.get();
		l_Clock.findViewById(R.id.ImgConfig).performClick();
		Intent l_Started = shadowOf(l_Clock).getNextStartedActivity();
		// The config screen is started from ImgConfig and builds its tabs from intents, which are
		// read here through the TabHost shadow.
		DigitalClockConfigActivity l_Config = Robolectric.buildActivity(DigitalClockConfigActivity.class, l_Started).setup().get();
		TabHost l_TabHost = (TabHost) l_Config.findViewById(android.R.id.tabhost);
		Intent l_PrefsTab = shadowOf(shadowOf(l_TabHost).getSpecByTag("Preferences")).getContentAsIntent();
		Intent l_StylesTab = shadowOf(shadowOf(l_TabHost).getSpecByTag("Styles")).getContentAsIntent();
		assertEquals(DigitalClockStyleList.class.getName(), l_StylesTab.getComponent().getClassName());
		// Selects tab 1 to run the tab switch; the test then builds the Preferences screen itself
		// from that tab's intent.
		l_TabHost.setCurrentTab(1);

		// setChecked persists each box into the preferences file that this screen uses, which is
		// the one the clock reads.
		PreferenceActivity l_Prefs = Robolectric.buildActivity(DigitalClockPreferenceActivity.class, l_PrefsTab).setup().get();
		((CheckBoxPreference) l_Prefs.findPreference("show_date")).setChecked(true);
		((CheckBoxPreference) l_Prefs.findPreference("show_seconds")).setChecked(false);
		((CheckBoxPreference) l_Prefs.findPreference("use_24_hour_format")).setChecked(false);

		// The clock rereads its preferences on resume, so pausing and resuming applies the new
		// settings, and Idle lets the next tick update the views.
		l_ClockController.pause().resume();
		Idle(1);
		assertEquals(View.VISIBLE, l_Clock.findViewById(R.id.Clock_DigitalClock_Date).getVisibility());
		assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()),
				((TextView) l_Clock.findViewById(R.id.Clock_DigitalClock_Date)).getText().toString());
		assertEquals(View.INVISIBLE, l_Clock.findViewById(R.id.Clock_DigitalClock_Seconds).getVisibility());
		String l_strShown = ((TextView) l_Clock.findViewById(R.id.Clock_DigitalClock_HoursAndMinutes)).getText().toString();
		// With 24-hour format off, the time uses hh. The check against two seconds earlier covers
		// a minute turning between the tick and this read.
		assertTrue(l_strShown.equals(new SimpleDateFormat("hh:mm", Locale.US).format(new Date(System.currentTimeMillis() - 2000)))
				|| l_strShown.equals(new SimpleDateFormat("hh:mm", Locale.US).format(new Date())));
		// The AM or PM marker shown must match the current hour.
		int l_iAmPm = (new Date().getHours() < 12) ? R.id.Clock_DigitalClock_AM : R.id.Clock_DigitalClock_PM;
		assertEquals(View.VISIBLE, l_Clock.findViewById(l_iAmPm).getVisibility());
	}

	@Test
	public void clockShowsBatteryLevelAndNextAlarm() {
		// Built but never created, this activity serves only as a Context for writing preferences
		// before the clock starts.
		ClockActivity l_Launcher = Robolectric.buildActivity(ClockActivity.class).get();
		DigitalClockPreference l_Prefs = new DigitalClockPreference(l_Launcher);
		l_Prefs.setShowBatteryLevel(true);
		l_Prefs.setShowNextAlarm(true);
		l_Prefs.setNextAlarm("Mon 19:05");
		ClockActivity l_Clock = StartClock().get();
		// The clock adds the prefix "AL: " and shows the stored text in upper case.
		assertEquals("AL: MON 19:05", ((TextView) l_Clock.findViewById(R.id.Clock_DigitalClock_Next_Alarm)).getText().toString());

		// The battery level comes from an ACTION_BATTERY_CHANGED broadcast, which is delivered
		// when the looper idles.
		l_Clock.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
		Idle(1);
		assertEquals("B: 57%", ((TextView) l_Clock.findViewById(R.id.Clock_DigitalClock_Battery_Level)).getText().toString());

		l_Prefs.setNextAlarm(DigitalClockPreference.NONE_NEXT_ALARM);
		// This is the same action as Alarms.ALARM_NEXT_ALARM_ACTION; with NONE_NEXT_ALARM stored,
		// the line is hidden.
		l_Clock.sendBroadcast(new Intent("andro.chal.easyclockwidgetlite.alarm.ALARM_NEXT_ALARM"));
		Idle(1);
		assertEquals(View.INVISIBLE, l_Clock.findViewById(R.id.Clock_DigitalClock_Next_Alarm).getVisibility());
	}

	@Test
	public void styleListEditsDeletesAndKeepsTheLastStyle() {
		// Starting the clock first creates the default styles that the list shows.
		StartClock();
		DigitalClockStyleList l_List = Robolectric.buildActivity(DigitalClockStyleList.class).setup().get();
		ListView l_ListView = l_List.getListView();
		// Measured and laid out by hand so the ListView creates the row views that getChildAt
		// returns.
		l_ListView.measure(0, 0);
		l_ListView.layout(0, 0, 480, 2000);

		l_ListView.getChildAt(1).findViewById(R.id.Clock_Style_Edit_Frame).performClick();
		// The edit frame of row 1 opens the editor for Glowing Blue, while adding a new style
		// passes no name.
		assertEquals("Glowing Blue", shadowOf(l_List).getNextStartedActivity().getStringExtra("Style_Name"));
		l_List.onAddNewStyleClicked(null);
		assertTrue(shadowOf(l_List).getNextStartedActivity().getStringExtra("Style_Name") == null);

		// Seven deletions at index 0 remove every style that sorts before Sunny Day, leaving it as
		// the only one.
		for (int i = 0; i < 7; i++) {
			l_List.DeleteStyle(0);
		}
		assertEquals(1, l_List.getListAdapter().getCount());
		assertEquals("Sunny Day", ReadAll(l_List));
		// Deleting the last style is refused: the row stays and an alert dialog is shown.
		l_List.DeleteStyle(0);
		assertEquals("Sunny Day", ReadAll(l_List));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/**
	 * Names are joined with no separator, so a single remaining style reads back as exactly its
	 * name.
	 */
	private static String ReadAll(Activity _Activity) {
		DigitalClockStyleDbAdapter l_DbAdapter = new DigitalClockStyleDbAdapter(_Activity);
		l_DbAdapter.open();
		StringBuilder l_Names = new StringBuilder();
		for (DigitalClockStyle l_Style : l_DbAdapter.GetAllStyle()) {
			l_Names.append(l_Style.m_strName);
		}
		l_DbAdapter.close();
		return l_Names.toString();
	}
}
