/*
 * Exercises the alarm screens a user sees: the alarm list, the SetAlarm editor with its
 * preferences, the default settings and the next-alarm display. Alarms are written through Alarms,
 * so each change also reschedules them and updates the stored next-alarm text. The tests then read
 * the saved rows back, by id or through the alarms cursor, to confirm what the screens stored.
 * Time formats depend on DigitalClockPreference's 24-hour setting, which the tests set explicitly.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.ClockActivity;
import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.simonvt.timepicker.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import andro.chal.easyclockwidgetlite.views.SeekBarPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class AlarmScreensTest {
	private static Context Context() {
		return RuntimeEnvironment.getApplication();
	}

	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stores an alarm with only its time, days, enabled flag and label set; every other field
	 * keeps Alarm's default.
	 */
	private static Alarm Stored(int _iHour, int _iMinutes, int _iDays, boolean _bEnabled, String _strLabel) {
		Alarm l_Alarm = new Alarm();
		l_Alarm.hour = _iHour;
		l_Alarm.minutes = _iMinutes;
		l_Alarm.daysOfWeek = new Alarm.DaysOfWeek(_iDays);
		l_Alarm.enabled = _bEnabled;
		l_Alarm.label = _strLabel;
		Alarms.addAlarm(Context(), l_Alarm);
		return l_Alarm;
	}

	/**
	 * An id of -1 stands for a new alarm and sends no alarm_id extra, the same intent the list's
	 * add button starts.
	 */
	private static SetAlarm OpenEditor(int _iAlarmId) {
		Intent l_Intent = new Intent(Context(), SetAlarm.class);
		if (_iAlarmId != -1)
			l_Intent.putExtra("alarm_id", _iAlarmId);
		return Robolectric.buildActivity(SetAlarm.class, l_Intent).setup().get();
	}

	@Test
	public void alarmListShowsSwitchesEditsAndDeletes() {
		// The 12-hour format shows 7:05 as "7:05 AM". Mask 0x1f sets bits 0 to 4, Monday to
		// Friday.
		new DigitalClockPreference(Context()).set24HourFormat(false);
		Alarm l_Morning = Stored(7, 5, 0x1f, false, "Work");
		Alarm l_Evening = Stored(19, 30, 0, true, "Gym");
		AlarmClock l_List = Robolectric.buildActivity(AlarmClock.class).setup().get();
		ListView l_ListView = (ListView) l_List.findViewById(R.id.alarms_list);
		l_ListView.measure(0, 0);
		l_ListView.layout(0, 0, 480, 1000);
		// Measure and layout are needed for the ListView to create its rows. Row 0 holds the 7:05
		// alarm and row 1 the 19:30 one.
		View l_Row = l_ListView.getChildAt(0);
		assertEquals("7:05 AM", ((TextView) l_Row.findViewById(R.id.digitalClock)).getText().toString());
		assertEquals("Work", ((TextView) l_Row.findViewById(R.id.label)).getText().toString());
		assertEquals("Mon, Tue, Wed, Thu, Fri", ((TextView) l_Row.findViewById(R.id.daysOfWeek)).getText().toString());

		l_Row.findViewById(R.id.clock_onoff).performClick();
		assertTrue(Alarms.getAlarm(l_List.getContentResolver(), l_Morning.id).enabled);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm set for"));
		// Lays the list out again after the toggle, before the second row is used.
		l_ListView.layout(0, 0, 480, 1000);
		l_ListView.getChildAt(1).findViewById(R.id.clock_onoff).performClick();
		assertFalse(Alarms.getAlarm(l_List.getContentResolver(), l_Evening.id).enabled);

		l_ListView.performItemClick(l_ListView.getChildAt(1), 1, l_Evening.id);
		assertEquals(l_Evening.id, shadowOf(l_List).getNextStartedActivity().getIntExtra("alarm_id", -1));
		l_List.findViewById(R.id.settings_button).performClick();
		assertEquals(DefaultAlarmSettings.class.getName(), shadowOf(l_List).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newAlarmTakesTheDefaultsAndIsSavedWhenTheTimeIsConfirmed() {
		// The defaults use the keys DefaultAlarmSettings writes. The methods are stored as
		// strings, as a ListPreference keeps them, and the volume as an int.
		PreferenceManager.getDefaultSharedPreferences(Context()).edit().putString("default_snooze_method", "4")
				.putInt("default_volume", 40).putString("default_label", "Wake").commit();
		AlarmClock l_List = Robolectric.buildActivity(AlarmClock.class).setup().get();
		l_List.findViewById(R.id.add_alarm).performClick();
		Intent l_Add = shadowOf(l_List).getNextStartedActivity();
		assertFalse(l_Add.hasExtra("alarm_id"));

		// Backing out of the first picker leaves without saving.
		ActivityController<SetAlarm> l_BackedOut = Robolectric.buildActivity(SetAlarm.class, l_Add).setup();
		l_BackedOut.get().onBackPressed();
		assertFalse(Alarms.getAlarmsCursor(l_List.getContentResolver()).moveToFirst());

		SetAlarm l_Editor = Robolectric.buildActivity(SetAlarm.class, l_Add).setup().get();
		TimePickerDialog l_Picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		Calendar l_Time = Calendar.getInstance();
		// The target is 3 hours 2 minutes ahead, but the alarm fires at the start of that minute
		// while now is partway into the current one. Less than 3 h 2 min therefore remains, and
		// the toast drops the partial minute. For example, now 10:15:30 and alarm 13:17:00 leave 3
		// h 1 min 30 s, shown as 3 hours and 1 minute.
		l_Time.add(Calendar.MINUTE, 3 * 60 + 2);
		assertTrue(l_Picker.isShowing());
		l_Editor.onTimeSet(null, l_Time.get(Calendar.HOUR_OF_DAY), l_Time.get(Calendar.MINUTE));
		assertEquals("Alarm set for 3 hours and 1 minute from now.", ShadowToast.getTextOfLatestToast());

		android.database.Cursor l_Cursor = Alarms.getAlarmsCursor(l_Editor.getContentResolver());
		assertTrue(l_Cursor.moveToFirst());
		Alarm l_Saved = new Alarm(l_Cursor);
		l_Cursor.close();
		assertTrue(l_Saved.enabled);
		assertEquals(l_Time.get(Calendar.MINUTE), l_Saved.minutes);
		assertEquals(4, l_Saved.snoozeMethod);
		assertEquals(40, l_Saved.volume);
		assertEquals("Wake", l_Saved.label);
		// The revert control is enabled once the new alarm has been saved.
		assertEquals(View.VISIBLE, l_Editor.findViewById(R.id.alarm_revert).isEnabled() ? View.VISIBLE : View.GONE);
	}

	@Test
	public void editorSavesRevertsAndDeletes() {
		Alarm l_Alarm = Stored(6, 30, 0, true, "Old");
		SetAlarm l_Editor = OpenEditor(l_Alarm.id);
		// The math category is absent until dismiss method 4 is chosen. It then holds only the
		// dismiss count, because the snooze method is not math.
		assertNull(l_Editor.findPreference("category_math"));

		EditTextPreference l_Label = (EditTextPreference) l_Editor.findPreference("label");
		// The change goes through the preference's listener, as a user edit would, and the text is
		// set only if the listener accepts it.
		if (l_Label.getOnPreferenceChangeListener().onPreferenceChange(l_Label, "New"))
			l_Label.setText("New");
		((ListPreference) l_Editor.findPreference("dismiss_method")).setValue("4");
		PreferenceCategory l_Math = (PreferenceCategory) l_Editor.findPreference("category_math");
		assertTrue(l_Math.findPreference("math_num_correct_dismiss") != null);
		assertNull(l_Math.findPreference("math_num_correct_snooze"));
		((ListPreference) l_Editor.findPreference("snooze_method")).setValue("5");
		// Snooze method 5 removes the snooze duration row.
		assertNull(l_Editor.findPreference("snooze_duration"));
		((ListPreference) l_Editor.findPreference("sound_type")).setValue("1");
		((CheckBoxPreference) l_Editor.findPreference("vibrate")).setChecked(false);
		((SeekBarPreference) l_Editor.findPreference("volume")).setValue(55);
		// Runs any main-looper work the preference changes queued before the save is clicked.
		Idle();

		l_Editor.findViewById(R.id.alarm_save).performClick();
		Alarm l_Saved = Alarms.getAlarm(l_Editor.getContentResolver(), l_Alarm.id);
		assertEquals("New", l_Saved.label);
		assertEquals(4, l_Saved.dismissMethod);
		assertEquals(5, l_Saved.snoozeMethod);
		assertEquals(1, l_Saved.soundType);
		// Sound type 1 keeps no alert URI.
		assertNull(l_Saved.alert);
		assertFalse(l_Saved.vibrate);
		assertEquals(55, l_Saved.volume);

		SetAlarm l_Again = OpenEditor(l_Alarm.id);
		((ListPreference) l_Again.findPreference("snooze_method")).setValue("2");
		// setValue alone does not call the change listener, so the listener is called directly. It
		// stores the change at once, before any save, and revert then undoes it back to the saved
		// 5.
		l_Again.onPreferenceChange(l_Again.findPreference("snooze_method"), "2");
		Idle();
		assertEquals(2, Alarms.getAlarm(l_Again.getContentResolver(), l_Alarm.id).snoozeMethod);
		l_Again.findViewById(R.id.alarm_revert).performClick();
		assertEquals(5, Alarms.getAlarm(l_Again.getContentResolver(), l_Alarm.id).snoozeMethod);

		l_Again.findViewById(R.id.alarm_delete).performClick();
		// Delete asks for confirmation, and only the positive button removes the row and closes
		// the editor.
		AlertDialog l_Confirm = ShadowAlertDialog.getLatestAlertDialog();
		l_Confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle();
		assertNull(Alarms.getAlarm(l_Again.getContentResolver(), l_Alarm.id));
		assertTrue(l_Again.isFinishing());
	}

	@Test
	public void timeRowShowsTheTimeAlone() {
		new DigitalClockPreference(Context()).set24HourFormat(true);
		// Mask 0x15 is Monday, Wednesday and Friday, yet the summary shows only the 24-hour time.
		SetAlarm l_Editor = OpenEditor(Stored(6, 45, 0x15, true, "").id);
		assertEquals("6:45", l_Editor.findPreference("time").getSummary().toString());
	}

	@Test
	public void pickedMusicIsStoredWithTheAlarm() {
		Alarm l_Alarm = Stored(6, 30, 0, true, "");
		SetAlarm l_Editor = OpenEditor(l_Alarm.id);
		((ListPreference) l_Editor.findPreference("sound_type")).setValue("4");
		// With sound type 4, the music row starts a picker for a result, and the picked data URI
		// becomes the alarm's alert on save.
		l_Editor.onPreferenceTreeClick(l_Editor.getPreferenceScreen(), l_Editor.findPreference("music"));
		Intent l_Pick = shadowOf(l_Editor).getNextStartedActivityForResult().intent;
		Uri l_Music = Uri.parse("content://media/external/audio/media/5");
		shadowOf(l_Editor).receiveResult(l_Pick, Activity.RESULT_OK, new Intent().setData(l_Music));
		l_Editor.findViewById(R.id.alarm_save).performClick();
		Alarm l_Saved = Alarms.getAlarm(l_Editor.getContentResolver(), l_Alarm.id);
		assertEquals(4, l_Saved.soundType);
		assertEquals(l_Music, l_Saved.alert);
	}

	@Test
	public void backSavesAnExistingAlarm() {
		Alarm l_Alarm = Stored(8, 0, 0, false, "");
		SetAlarm l_Editor = OpenEditor(l_Alarm.id);
		((CheckBoxPreference) l_Editor.findPreference("enabled")).setChecked(true);
		// Back on an existing alarm saves its changes, unlike back on a new alarm's first picker.
		l_Editor.onBackPressed();
		assertTrue(Alarms.getAlarm(l_Editor.getContentResolver(), l_Alarm.id).enabled);
	}

	@Test
	public void defaultSettingsAreStoredAtOnceAndShowTheMathOptions() {
		// Default settings have no save step: each preference is stored as it changes, and new
		// Alarm(context) reads the stored values back.
		DefaultAlarmSettings l_Defaults = Robolectric.buildActivity(DefaultAlarmSettings.class).setup().get();
		assertNull(l_Defaults.getPreferenceScreen().findPreference("default_category_math"));
		((ListPreference) l_Defaults.findPreference("default_dismiss_method")).setValue("4");
		assertTrue(l_Defaults.getPreferenceScreen().findPreference("default_category_math") != null);
		assertEquals("Math problems", l_Defaults.findPreference("default_dismiss_method").getSummary().toString());
		((ListPreference) l_Defaults.findPreference("default_math_difficulty")).setValue("5");
		((SeekBarPreference) l_Defaults.findPreference("default_math_num_correct_dismiss")).setValue(7);
		RepeatPreference l_Repeat = (RepeatPreference) l_Defaults.findPreference("default_setRepeat");
		// 0x60 sets bits 5 and 6, Saturday and Sunday. The repeat value is passed to the listener
		// as a DaysOfWeek.
		l_Repeat.getOnPreferenceChangeListener().onPreferenceChange(l_Repeat, new Alarm.DaysOfWeek(0x60));
		((ListPreference) l_Defaults.findPreference("default_sound_type")).setValue("3");

		Alarm l_New = new Alarm(l_Defaults);
		// An alarm built from the defaults has id -1 until it is stored.
		assertEquals(-1, l_New.id);
		assertEquals(4, l_New.dismissMethod);
		assertEquals(5, l_New.mathDifficulty);
		assertEquals(7, l_New.mathNumToDismiss);
		assertEquals(0x60, l_New.daysOfWeek.getCoded());
		assertEquals(3, l_New.soundType);
	}

	@Test
	public void nextAlarmIsTheEarliestEnabledOne() {
		Calendar l_Soon = Calendar.getInstance();
		l_Soon.add(Calendar.MINUTE, 10);
		Calendar l_Later = Calendar.getInstance();
		l_Later.add(Calendar.MINUTE, 70);
		// The later alarm is stored first, so the result cannot come from insertion order. Both
		// are one-shot, and an offset that crosses midnight still gives the next such time.
		Alarm l_Second = Stored(l_Later.get(Calendar.HOUR_OF_DAY), l_Later.get(Calendar.MINUTE), 0, true, "");
		Alarm l_First = Stored(l_Soon.get(Calendar.HOUR_OF_DAY), l_Soon.get(Calendar.MINUTE), 0, true, "");
		DigitalClockPreference l_Prefs = new DigitalClockPreference(Context());
		assertEquals(new SimpleDateFormat("E k:mm", Locale.US).format(l_Soon.getTime()), l_Prefs.getNextAlarm());
		// Rescheduling also broadcasts ALARM_NEXT_ALARM_ACTION, and it must be the last broadcast
		// sent.
		java.util.List<Intent> l_Broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Alarms.ALARM_NEXT_ALARM_ACTION, l_Broadcasts.get(l_Broadcasts.size() - 1).getAction());

		Alarms.deleteAlarm(Context(), l_First.id);
		assertEquals(new SimpleDateFormat("E k:mm", Locale.US).format(l_Later.getTime()), l_Prefs.getNextAlarm());
		l_Second.enabled = false;
		Alarms.setAlarm(Context(), l_Second);
		assertEquals("", l_Prefs.getNextAlarm());

		// With showing switched on, the clock activity shows its next-alarm view.
		l_Prefs.setShowNextAlarm(true);
		l_Second.enabled = true;
		Alarms.setAlarm(Context(), l_Second);
		ClockActivity l_Clock = Robolectric.buildActivity(ClockActivity.class).setup().get();
		assertEquals(View.VISIBLE, l_Clock.findViewById(R.id.Clock_DigitalClock_Next_Alarm).getVisibility());
	}

	@Test
	public void formatToastNamesOnlyThePartsPresent() {
		// 30 seconds are added so each target sits inside its minute; formatToast drops partial
		// minutes, and delta 0 gives "less than 1 minute". Parts that are zero are left out. Two
		// parts are joined by "and", three by a comma and "and", as in 3 days + 2 hours + 1
		// minute.
		long l_lNow = System.currentTimeMillis() + 30000;
		long l_lMinute = 60000, l_lHour = 60 * l_lMinute, l_lDay = 24 * l_lHour;
		String[] l_Expected = { "Alarm set for less than 1 minute from now.", "Alarm set for 1 day from now.",
				"Alarm set for 2 hours from now.", "Alarm set for 2 days and 1 hour from now.", "Alarm set for 5 minutes from now.",
				"Alarm set for 1 day and 1 minute from now.", "Alarm set for 1 hour and 5 minutes from now.",
				"Alarm set for 3 days, 2 hours and 1 minute from now." };
		long[] l_Deltas = { 0, l_lDay, 2 * l_lHour, 2 * l_lDay + l_lHour, 5 * l_lMinute, l_lDay + l_lMinute, l_lHour + 5 * l_lMinute,
				3 * l_lDay + 2 * l_lHour + l_lMinute };
		for (int i = 0; i < 8; i++)
			assertEquals(l_Expected[i], SetAlarm.formatToast(Context(), l_lNow + l_Deltas[i]));
	}

	@Test
	public void storeKeepsEveryField() {
		Alarm l_Alarm = new Alarm();
		l_Alarm.enabled = false;
		l_Alarm.label = "L";
		l_Alarm.hour = 23;
		l_Alarm.minutes = 59;
		// 0x41 sets bits 0 and 6, Monday and Sunday. Every field is given a value here, so a field
		// that is not stored or read back shows up in the comparison.
		l_Alarm.daysOfWeek = new Alarm.DaysOfWeek(0x41);
		l_Alarm.vibrate = false;
		l_Alarm.soundType = 4;
		l_Alarm.alert = Uri.parse("content://media/external/audio/media/7");
		l_Alarm.soundFadeIn = true;
		l_Alarm.soundFadeDuration = 17;
		l_Alarm.volume = 33;
		l_Alarm.snoozeMethod = 3;
		l_Alarm.snoozeDuration = 9;
		l_Alarm.dismissMethod = 2;
		l_Alarm.mathDifficulty = 5;
		l_Alarm.mathNumToSnooze = 4;
		l_Alarm.mathNumToDismiss = 6;
		Alarms.addAlarm(Context(), l_Alarm);
		Alarm l_Read = Alarms.getAlarm(Context().getContentResolver(), l_Alarm.id);
		assertEquals(Describe(l_Alarm), Describe(l_Read));
	}

	/**
	 * Joins every stored field, id included, into one string, so a single comparison shows all
	 * fields when any one differs.
	 */
	private static String Describe(Alarm _Alarm) {
		return _Alarm.id + " " + _Alarm.enabled + " " + _Alarm.label + " " + _Alarm.hour + ":" + _Alarm.minutes + " "
				+ _Alarm.daysOfWeek.getCoded() + " " + _Alarm.vibrate + " " + _Alarm.soundType + " " + _Alarm.alert + " "
				+ _Alarm.soundFadeIn + " " + _Alarm.soundFadeDuration + " " + _Alarm.volume + " " + _Alarm.snoozeMethod + " "
				+ _Alarm.snoozeDuration + " " + _Alarm.dismissMethod + " " + _Alarm.mathDifficulty + " " + _Alarm.mathNumToSnooze
				+ " " + _Alarm.mathNumToDismiss;
	}
}
