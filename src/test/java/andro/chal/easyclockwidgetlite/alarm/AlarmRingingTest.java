/*
 * Drives an alarm from firing to its end. Alarms are stored through Alarms so that they are
 * scheduled on the shadow AlarmManager. A due alarm's PendingIntent is sent by hand and the main
 * looper idled. The alert screen, the sound service and the snooze and dismiss challenges are then
 * exercised by clicks, sensor events and activity results. Every snooze check reads both the next
 * scheduled alarm and the next-alarm text kept in DigitalClockPreference, and the two must agree.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmRingingTest {
	/**
	 * One fixed internal tone, used both as each alarm's alert and as the data source registered
	 * with the shadow media player.
	 */
	private static final Uri TONE = Uri.parse("content://media/internal/audio/media/3");

	private static Context Context() {
		return RuntimeEnvironment.getApplication();
	}

	private static ShadowAlarmManager AlarmManager() {
		return shadowOf((AlarmManager) Context().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Stores an alarm 30 minutes ahead with a 7-minute snooze and volume 60. Its math settings ask
	 * for 2 correct answers to snooze and 1 to dismiss. _iDays is the coded day mask: 0 for a
	 * one-shot, 0x7f for every day. The tests read the alarm's id after addAlarm.
	 */
	private static Alarm Stored(int _iSnoozeMethod, int _iDismissMethod, int _iDays) {
		Calendar l_Soon = Calendar.getInstance();
		l_Soon.add(Calendar.MINUTE, 30);
		Alarm l_Alarm = new Alarm();
		l_Alarm.hour = l_Soon.get(Calendar.HOUR_OF_DAY);
		l_Alarm.minutes = l_Soon.get(Calendar.MINUTE);
		l_Alarm.daysOfWeek = new Alarm.DaysOfWeek(_iDays);
		l_Alarm.label = "Wake up";
		l_Alarm.alert = TONE;
		l_Alarm.volume = 60;
		l_Alarm.snoozeMethod = _iSnoozeMethod;
		l_Alarm.snoozeDuration = 7;
		l_Alarm.dismissMethod = _iDismissMethod;
		l_Alarm.mathDifficulty = 1;
		l_Alarm.mathNumToSnooze = 2;
		l_Alarm.mathNumToDismiss = 1;
		Alarms.addAlarm(Context(), l_Alarm);
		return l_Alarm;
	}

	/**
	 * Opens the alert screen for a stored alarm through the ALARM_ID extra and runs it through
	 * create, start and resume.
	 */
	private static AlarmAlert Alert(Alarm _Alarm) {
		return Robolectric.buildActivity(AlarmAlert.class, new Intent(Context(), AlarmAlert.class).putExtra(Alarms.ALARM_ID, _Alarm.id))
				.setup().get();
	}

	private static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Allows 2 seconds of slack because the clock moves between the snooze and this read. The
	 * preference text must show the same minute in the US "E k:mm" form, for example "Tue 7:05".
	 */
	private static void AssertSnoozedFor7Minutes() {
		long l_lAgain = System.currentTimeMillis() + 7 * 60000L;
		assertEquals(l_lAgain, AlarmManager().peekNextScheduledAlarm().triggerAtTime, 2000);
		assertEquals(new SimpleDateFormat("E k:mm", Locale.US).format(AlarmManager().peekNextScheduledAlarm().triggerAtTime),
				new DigitalClockPreference(Context()).getNextAlarm());
	}

	@Test
	public void dueAlarmOpensTheAlertStartsTheSoundAndTurnsAOneShotOff() throws Exception {
		Alarm l_Alarm = Stored(1, 1, 0);
		// A one-shot alarm is scheduled exactly at calculateAlarm's time. Sending its operation
		// and idling the looper lets the receiver run as if that time had come.
		ShadowAlarmManager.ScheduledAlarm l_Due = AlarmManager().getNextScheduledAlarm();
		assertEquals(Alarms.calculateAlarm(l_Alarm.hour, l_Alarm.minutes, l_Alarm.daysOfWeek).getTimeInMillis(), l_Due.triggerAtTime);
		l_Due.operation.send();
		Idle();

		Intent l_Alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlarmAlert.class.getName(), l_Alert.getComponent().getClassName());
		Intent l_Sound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmKlaxon.class.getName(), l_Sound.getComponent().getClassName());
		// Firing a one-shot alarm turns it off, so no next alarm is left to show.
		assertFalse(Alarms.getAlarm(Context().getContentResolver(), l_Alarm.id).enabled);
		assertEquals("", new DigitalClockPreference(Context()).getNextAlarm());

		// The screen is built from the captured intent, so it reads the alarm the way a real
		// launch would. The time shows an unpadded hour and two-digit minutes, for example 7:05.
		AlarmAlert l_Screen = Robolectric.buildActivity(AlarmAlert.class, l_Alert).setup().get();
		assertEquals("Wake up", ((TextView) l_Screen.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals(String.format(Locale.US, "%d:%02d", l_Alarm.hour, l_Alarm.minutes),
				((TextView) l_Screen.findViewById(R.id.timeDisplay)).getText().toString());
	}

	@Test
	public void repeatingAlarmIsArmedForItsNextDay() throws Exception {
		// With the every-day mask the alarm stays on after firing, and its next scheduled time
		// equals what calculateAlarm gives for it at this moment.
		Alarm l_Alarm = Stored(1, 1, 0x7f);
		AlarmManager().getNextScheduledAlarm().operation.send();
		Idle();
		assertTrue(Alarms.getAlarm(Context().getContentResolver(), l_Alarm.id).enabled);
		assertEquals(Alarms.calculateAlarm(l_Alarm.hour, l_Alarm.minutes, l_Alarm.daysOfWeek).getTimeInMillis(),
				AlarmManager().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void alarmsAtTheSameMinuteEachRingOnce() throws Exception {
		Alarm l_First = Stored(1, 1, 0);
		Alarm l_Second = Stored(1, 1, 0x7f);
		List<ShadowAlarmManager.ScheduledAlarm> l_Due = AlarmManager().getScheduledAlarms();
		assertEquals(2, l_Due.size());
		// Both alarms land on the same millisecond, yet each must still start its own alert.
		assertEquals(l_Due.get(0).triggerAtTime, l_Due.get(1).triggerAtTime);
		for (ShadowAlarmManager.ScheduledAlarm l_Alarm : l_Due)
			l_Alarm.operation.send();
		Idle();
		// The order of the started alerts is not fixed, so the ids are sorted. The expected list
		// assumes the first stored alarm has the lower id.
		List<Integer> l_Rung = new ArrayList<Integer>();
		for (Intent l_Alert; (l_Alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			l_Rung.add(l_Alert.getIntExtra(Alarms.ALARM_ID, -1));
		Collections.sort(l_Rung);
		assertEquals(Arrays.asList(l_First.id, l_Second.id), l_Rung);
		assertFalse(Alarms.getAlarm(Context().getContentResolver(), l_First.id).enabled);
		// Only the every-day alarm is rearmed.
		assertEquals(1, AlarmManager().getScheduledAlarms().size());
	}

	@Test
	public void snoozeEndsWhenItsAlarmIsTurnedOffOrDeleted() {
		Alarm l_Alarm = Stored(1, 1, 0x7f);
		// Snoozing first leaves a pending alarm that turning the alarm off must also cancel.
		Alert(l_Alarm).findViewById(R.id.snooze).performClick();
		AlarmClock l_List = Robolectric.buildActivity(AlarmClock.class).setup().get();
		ListView l_ListView = (ListView) l_List.findViewById(R.id.alarms_list);
		// ListView creates its rows only in layout, so without these two calls getChildAt(0) would
		// return null.
		l_ListView.measure(0, 0);
		l_ListView.layout(0, 0, 480, 1000);
		l_ListView.getChildAt(0).findViewById(R.id.clock_onoff).performClick();
		// No scheduled alarm is left at all: neither the snooze nor the daily one.
		assertEquals(0, AlarmManager().getScheduledAlarms().size());
		assertEquals("", new DigitalClockPreference(Context()).getNextAlarm());

		Alarm l_Deleted = Stored(1, 1, 0x7f);
		Alert(l_Deleted).findViewById(R.id.snooze).performClick();
		// Deleting the alarm must clear its snooze in the same way.
		Alarms.deleteAlarm(Context(), l_Deleted.id);
		assertEquals(0, AlarmManager().getScheduledAlarms().size());
		assertEquals("", new DigitalClockPreference(Context()).getNextAlarm());
	}

	@Test
	public void soundFadesInToTheAlarmVolumeAndVibrates() {
		Alarm l_Alarm = Stored(1, 1, 0);
		// The fade settings are saved with setAlarm so that the service, which loads the alarm by
		// id, sees them.
		l_Alarm.soundFadeIn = true;
		l_Alarm.soundFadeDuration = 2;
		Alarms.setAlarm(Context(), l_Alarm);
		// Registers the tone as a 60-second source with no preparation delay, so the shadow player
		// has media info for that data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Context(), TONE), new ShadowMediaPlayer.MediaInfo(60000, 0));
		AlarmKlaxon l_Klaxon = Robolectric.buildService(AlarmKlaxon.class, new Intent().putExtra(Alarms.ALARM_ID, l_Alarm.id))
				.create().startCommand(0, 1).get();
		ShadowMediaPlayer l_Player = shadowOf(l_Klaxon.m_MediaPlayer);
		assertTrue(l_Klaxon.m_MediaPlayer.isPlaying());
		// The volume starts at 0.01 and climbs to the alarm's 60 of 100, that is 0.6. It reaches
		// 0.3 after 5 seconds and the full 0.6 after 11.
		assertEquals(0.01f, l_Player.getLeftVolume(), 0.001f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(0.3f, l_Player.getLeftVolume(), 0.001f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0.6f, l_Player.getLeftVolume(), 0.001f);
		assertTrue(shadowOf((Vibrator) Context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		l_Klaxon.onDestroy();
		assertFalse(shadowOf((Vibrator) Context().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// Sound type 1 makes the service create no media player at all.
		l_Alarm.soundType = 1;
		Alarms.setAlarm(Context(), l_Alarm);
		AlarmKlaxon l_Silent = Robolectric.buildService(AlarmKlaxon.class, new Intent().putExtra(Alarms.ALARM_ID, l_Alarm.id))
				.create().startCommand(0, 1).get();
		assertTrue(l_Silent.m_MediaPlayer == null);
	}

	@Test
	public void fadeDurationCodesRunFromFiveSecondsToAnHour() {
		// Spot checks at both ends of the code range and at codes 7 and 8; the values are in
		// milliseconds.
		assertEquals(5000, AlarmKlaxon.GetFadeDuration(1));
		assertEquals(90000, AlarmKlaxon.GetFadeDuration(7));
		assertEquals(120000, AlarmKlaxon.GetFadeDuration(8));
		assertEquals(3600000, AlarmKlaxon.GetFadeDuration(17));
	}

	@Test
	public void snoozeButtonRingsAgainAfterTheSnoozeDuration() {
		AlarmAlert l_Screen = Alert(Stored(1, 1, 0));
		l_Screen.findViewById(R.id.snooze).performClick();
		assertTrue(l_Screen.isFinishing());
		assertEquals(AlarmKlaxon.class.getName(), shadowOf(l_Screen).getNextStoppedService().getComponent().getClassName());
		AssertSnoozedFor7Minutes();
		assertEquals("Snoozing for 7 minutes.", ShadowToast.getTextOfLatestToast());

		// Snooze method 5 leaves no visible snooze button.
		assertEquals(View.GONE, Alert(Stored(5, 1, 0)).findViewById(R.id.snooze).getVisibility());
	}

	@Test
	public void shakingSnoozesOrDismissesByTheMethod() {
		SensorManager l_SensorManager = (SensorManager) Context().getSystemService(Context.SENSOR_SERVICE);
		Sensor l_Accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is registered before the alert screen is built, so the screen created
		// afterwards can find it.
		shadowOf(l_SensorManager).addSensor(l_Accelerometer);

		AlarmAlert l_Screen = Alert(Stored(2, 1, 0));
		assertEquals("Shake to snooze", ((Button) l_Screen.findViewById(R.id.snooze)).getText().toString());
		// With shake snoozing, the button does not snooze by itself. A reading of plain gravity,
		// 9.8 on one axis, is no shake either; only the strong reading that follows snoozes.
		l_Screen.findViewById(R.id.snooze).performClick();
		shadowOf(l_SensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(l_Accelerometer).setValues(new float[] { 0, 9.8f, 0 }).build());
		assertFalse(l_Screen.isFinishing());
		shadowOf(l_SensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(l_Accelerometer).setValues(new float[] { 20, 15, 9.8f }).build());
		assertTrue(l_Screen.isFinishing());
		AssertSnoozedFor7Minutes();

		// Dismiss method 2 lets a single strong reading end the alert, while the snooze method
		// here is a plain button.
		Alarm l_Alarm = Stored(1, 2, 0);
		AlarmAlert l_Dismissed = Alert(l_Alarm);
		shadowOf(l_SensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(l_Accelerometer).setValues(new float[] { 30, 0, 0 }).build());
		assertTrue(l_Dismissed.isFinishing());
	}

	@Test
	public void captchaDialogDismissesOnlyOnTheRightCode() {
		Alarm l_Alarm = Stored(1, 3, 0);
		// Saved first so that a snooze is pending when the dismiss succeeds.
		Alarms.saveSnoozeAlert(Context(), l_Alarm.id, System.currentTimeMillis() + 60000);
		AlarmAlert l_Screen = Alert(l_Alarm);
		l_Screen.findViewById(R.id.dismiss).performClick();
		CaptchaDialog l_Dialog = (CaptchaDialog) ShadowDialog.getLatestDialog();
		EditText l_Input = (EditText) l_Dialog.findViewById(R.id.captcha_input);
		// The added "x" alone makes the input wrong, whatever the case of the code.
		l_Input.setText(l_Dialog.m_strCaptchaCode.toLowerCase(Locale.US) + "x");
		l_Dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(l_Dialog.isShowing());
		assertFalse(l_Screen.isFinishing());
		assertEquals("Wrong, try again.", ShadowToast.getTextOfLatestToast());

		l_Input.setText(l_Dialog.m_strCaptchaCode);
		l_Dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertFalse(l_Dialog.isShowing());
		assertTrue(l_Screen.isFinishing());
		// Dismissing drops the pending snooze: the alarm's own time is next again.
		assertEquals(Alarms.calculateAlarm(l_Alarm.hour, l_Alarm.minutes, l_Alarm.daysOfWeek).getTimeInMillis(),
				AlarmManager().peekNextScheduledAlarm().triggerAtTime);
	}

	/**
	 * Enters a problem's answer on the keypad, pressing one key per character of its integer form.
	 * The keys are found by their tags, so a negative answer also presses the "-" key. The cast
	 * drops any fraction, which AlarmRulesTest shows the answers never have.
	 */
	private static void Type(View _Root, MathProblem _Problem) {
		for (char l_Key : Integer.toString((int) _Problem.getAnswer()).toCharArray())
			_Root.findViewWithTag(String.valueOf(l_Key)).performClick();
	}

	@Test
	public void mathDialogSnoozesAfterAllItsProblems() {
		AlarmAlert l_Screen = Alert(Stored(4, 1, 0));
		// Snooze method 4 opens a math dialog, and this alarm asks for 2 correct answers to
		// snooze.
		l_Screen.findViewById(R.id.snooze).performClick();
		MathDialog l_Dialog = (MathDialog) ShadowDialog.getLatestDialog();
		View l_Keys = l_Dialog.findViewById(R.id.MathProblem).getRootView();
		// The test counts on 999 not being the answer, so the problem count stays at 1.
		l_Keys.findViewWithTag("9").performClick();
		l_Keys.findViewWithTag("9").performClick();
		l_Keys.findViewWithTag("9").performClick();
		l_Dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(1, l_Dialog.m_iCurrentProbNbr);

		// Three clears remove the three typed digits before the real answer is entered.
		l_Keys.findViewWithTag("clear").performClick();
		l_Keys.findViewWithTag("clear").performClick();
		l_Keys.findViewWithTag("clear").performClick();
		Type(l_Keys, l_Dialog.m_MathProblem);
		l_Dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(2, l_Dialog.m_iCurrentProbNbr);
		assertFalse(l_Screen.isFinishing());
		Type(l_Keys, l_Dialog.m_MathProblem);
		l_Dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(l_Screen.isFinishing());
		AssertSnoozedFor7Minutes();
	}

	@Test
	public void lockedScreenUsesTheFullScreenChallenges() {
		// With the keyguard locked, each challenge is started as a full-screen activity for a
		// result instead of a dialog.
		shadowOf((KeyguardManager) Context().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		AlarmAlert l_Screen = Alert(Stored(3, 4, 0));
		l_Screen.findViewById(R.id.dismiss).performClick();
		Intent l_Math = shadowOf(l_Screen).getNextStartedActivityForResult().intent;
		assertEquals(MathActivity.class.getName(), l_Math.getComponent().getClassName());
		// Dismiss method 4 is math, and the problem count passed on is the alarm's
		// mathNumToDismiss, which is 1.
		assertEquals(1, l_Math.getIntExtra(MathActivity.EXTRA_NBR_PROBLEMS, -1));
		MathActivity l_MathActivity = Robolectric.buildActivity(MathActivity.class, l_Math).setup().get();
		Type(l_MathActivity.getWindow().getDecorView(), l_MathActivity.m_MathProblem);
		l_MathActivity.findViewById(R.id.MathSubmitButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(l_MathActivity).getResultCode());

		l_Screen.findViewById(R.id.snooze).performClick();
		Intent l_Captcha = shadowOf(l_Screen).getNextStartedActivityForResult().intent;
		assertEquals(CaptchaActivity.class.getName(), l_Captcha.getComponent().getClassName());
		// Snooze method 3 is the captcha. A cancelled captcha leaves the alert up, and only the
		// math activity's OK result, delivered afterwards, finishes it.
		shadowOf(l_Screen).receiveResult(l_Captcha, Activity.RESULT_CANCELED, null);
		assertFalse(l_Screen.isFinishing());

		shadowOf(l_Screen).receiveResult(l_Math, Activity.RESULT_OK, shadowOf(l_MathActivity).getResultIntent());
		assertTrue(l_Screen.isFinishing());
	}

	@Test
	public void mathKeypadTakesOneDecimalPointAMinusFirstAndCountsProblems() {
		MathActivity l_Math = Robolectric.buildActivity(MathActivity.class,
				new Intent(Context(), MathActivity.class).putExtra(MathActivity.EXTRA_NBR_PROBLEMS, 3)).setup().get();
		View l_Keys = l_Math.getWindow().getDecorView();
		TextView l_Answer = (TextView) l_Math.findViewById(R.id.MathAnswer);
		assertEquals(l_Math.getString(R.string.Math_Dialog_Title) + " 1 / 3", ((TextView) l_Math.findViewById(R.id.MathTitle)).getText().toString());
		// A leading point becomes "0.", and a second point or a minus after digits is ignored, so
		// these four keys give "= 0.5". Clear then removes one character.
		l_Keys.findViewWithTag(".").performClick();
		l_Keys.findViewWithTag("5").performClick();
		l_Keys.findViewWithTag(".").performClick();
		l_Keys.findViewWithTag("-").performClick();
		assertEquals("= 0.5", l_Answer.getText().toString());
		l_Keys.findViewWithTag("clear").performClick();
		assertEquals("= 0.", l_Answer.getText().toString());
		MathProblem l_Before = l_Math.m_MathProblem;
		// Refresh swaps in a new problem object and blanks the answer, but it does not count as a
		// solved problem.
		l_Keys.findViewWithTag("refresh").performClick();
		assertTrue(l_Before != l_Math.m_MathProblem);
		assertEquals("= ?", l_Answer.getText().toString());
		assertEquals(1, l_Math.m_iCurrentProbNbr);

		// "-" then the digits: right only when the answer is negative or 0.
		boolean l_bNegative = l_Math.m_MathProblem.getAnswer() <= 0;
		l_Keys.findViewWithTag("-").performClick();
		Type(l_Keys, l_Math.m_MathProblem);
		l_Math.findViewById(R.id.MathSubmitButton).performClick();
		assertEquals(l_bNegative ? 2 : 1, l_Math.m_iCurrentProbNbr);
		l_Math.findViewById(R.id.MathCancelButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(l_Math).getResultCode());
	}
}
