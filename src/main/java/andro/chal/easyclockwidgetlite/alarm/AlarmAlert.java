/*
 * Shows the ringing alarm over the lock screen and turns the screen on, loading the alarm by the
 * id in the launching intent and closing at once if it is gone. Button clicks go through Challenge
 * by method code; captcha and math finish only on a correct answer, which comes back either from a
 * dialog callback or through onActivityResult. The accelerometer listener is registered only
 * between onResume and onPause, and only when a method is shaking. Every path ends in Finish,
 * which stops AlarmKlaxon and stores or clears the snooze.
 */
package andro.chal.easyclockwidgetlite.alarm;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The ringing alarm's screen: its label and time, and snooze and dismiss, each through the alarm's
 * method: 1 the button, 2 shaking the device, 3 the captcha, 4 math problems; snooze method 5 has
 * no snooze. When the screen is locked the challenges are full-screen activities, otherwise
 * dialogs.
 */
public class AlarmAlert extends Activity implements SensorEventListener
{
	/**
	 * The request code tells onActivityResult whether the finished challenge was for a snooze or a
	 * dismiss.
	 */
	static final int REQUEST_SNOOZE = 1;
	static final int REQUEST_DISMISS = 2;
	/**
	 * A shake is an acceleration above this many times gravity.
	 */
	private static final float SHAKE_G_FORCE = 2.5f;

	private Alarm m_Alarm;
	private SensorManager m_SensorManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Lets the alert appear over the keyguard, wake the screen and keep it on while ringing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.alarm_alert);

		m_Alarm = Alarms.getAlarm(getContentResolver(), getIntent().getIntExtra(Alarms.ALARM_ID, -1));
		// A missing alarm ends the screen before any view is bound or the sensor service is
		// fetched.
		if (m_Alarm == null)
		{
			finish();
			return;
		}
		m_SensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		((TextView) findViewById(R.id.alertTitle)).setText(
				(m_Alarm.label == null || m_Alarm.label.length() == 0) ? getString(R.string.default_label) : m_Alarm.label);
		// Only hour and minute are replaced; the date stays today's, which matters only for the
		// AM/PM field.
		Calendar l_Time = Calendar.getInstance();
		l_Time.set(Calendar.HOUR_OF_DAY, m_Alarm.hour);
		l_Time.set(Calendar.MINUTE, m_Alarm.minutes);
		// In 12-hour form "h:mm" shows 13:05 as 1:05, with PM shown in its own view.
		boolean l_b24Hour = new DigitalClockPreference(this).is24HourFormat();
		((TextView) findViewById(R.id.timeDisplay)).setText(
				new SimpleDateFormat(l_b24Hour ? "H:mm" : "h:mm", Locale.US).format(l_Time.getTime()));
		TextView l_AmPm = (TextView) findViewById(R.id.am_pm);
		l_AmPm.setText(l_Time.get(Calendar.AM_PM) == Calendar.AM ? R.string.Clock_AM : R.string.Clock_PM);
		l_AmPm.setVisibility(l_b24Hour ? View.GONE : View.VISIBLE);

		// Both arrays are indexed by method code minus one, so codes 1 to 4 map to entries 0 to 3;
		// snooze code 5 has no entry and hides the button instead.
		int[] l_SnoozeTexts = { R.string.alarm_alert_snooze_text, R.string.Alert_Dialog_Button_Shake_To_Snooze,
				R.string.Alert_Dialog_Button_Captcha_To_Snooze, R.string.Alert_Dialog_Button_Math_To_Snooze };
		int[] l_DismissTexts = { R.string.alarm_alert_dismiss_text, R.string.Alert_Dialog_Button_Shake_To_Dismiss,
				R.string.Alert_Dialog_Button_Captcha_To_Dismiss, R.string.Alert_Dialog_Button_Math_To_Dismiss };
		Button l_Snooze = (Button) findViewById(R.id.snooze);
		if (m_Alarm.snoozeMethod == 5)
			l_Snooze.setVisibility(View.GONE);
		else
			l_Snooze.setText(l_SnoozeTexts[m_Alarm.snoozeMethod - 1]);
		l_Snooze.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View _View)
			{
				Challenge(true, m_Alarm.snoozeMethod);
			}
		});
		Button l_Dismiss = (Button) findViewById(R.id.dismiss);
		// Dismiss has no hidden case, so its code must be 1 to 4 here.
		l_Dismiss.setText(l_DismissTexts[m_Alarm.dismissMethod - 1]);
		l_Dismiss.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View _View)
			{
				Challenge(false, m_Alarm.dismissMethod);
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// m_Alarm is null only after onCreate returned early, when m_SensorManager was never set.
		if (m_Alarm != null && (m_Alarm.snoozeMethod == 2 || m_Alarm.dismissMethod == 2))
			m_SensorManager.registerListener(this, m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause()
	{
		// Null when onCreate finished early; unregistering covers the listener added in onResume.
		if (m_SensorManager != null)
			m_SensorManager.unregisterListener(this);
		super.onPause();
	}

	/**
	 * The alarm rings until it is snoozed or dismissed, so Back does nothing.
	 */
	@Override
	public void onBackPressed()
	{
	}

	/**
	 * Snoozes or dismisses through the method's challenge; the shake method has no button action.
	 */
	private void Challenge(final boolean _bSnooze, int _iMethod)
	{
		// Code 2 matches no branch, so a click does nothing for a shake method.
		if (_iMethod == 1)
		{
			Finish(_bSnooze);
		}
		else if (_iMethod == 3 || _iMethod == 4)
		{
			// The problem count is passed only to the math challenge; the captcha ignores it.
			int l_iProblems = _bSnooze ? m_Alarm.mathNumToSnooze : m_Alarm.mathNumToDismiss;
			// With the screen locked a separate activity is started and answers through
			// onActivityResult; otherwise a dialog reports back directly.
			if (((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked())
			{
				Intent l_Intent = new Intent(this, (_iMethod == 3) ? CaptchaActivity.class : MathActivity.class);
				if (_iMethod == 4)
				{
					l_Intent.putExtra(MathActivity.EXTRA_DIFFICULTY, m_Alarm.mathDifficulty);
					l_Intent.putExtra(MathActivity.EXTRA_NBR_PROBLEMS, l_iProblems);
				}
				startActivityForResult(l_Intent, _bSnooze ? REQUEST_SNOOZE : REQUEST_DISMISS);
			}
			else if (_iMethod == 3)
			{
				new CaptchaDialog(this)
				{
					@Override
					public boolean onSubmitClicked(boolean _bIsCorrect)
					{
						if (_bIsCorrect)
							Finish(_bSnooze);
						else
							Toast.makeText(AlarmAlert.this, R.string.Message_Wrong_Try_Again, Toast.LENGTH_SHORT).show();
						return _bIsCorrect;
					}
				}.show();
			}
			else
			{
				new MathDialog(this, m_Alarm.mathDifficulty, l_iProblems)
				{
					@Override
					public boolean onSubmitClicked(boolean _bIsCorrect)
					{
						if (_bIsCorrect)
							Finish(_bSnooze);
						// Unlike the captcha, a wrong math answer shows no toast here.
						return _bIsCorrect;
					}
				}.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int _iRequestCode, int _iResultCode, Intent _Data)
	{
		// Finishes only on RESULT_OK with a true "result" extra; a cancelled or failed challenge
		// leaves the alarm ringing.
		if (_iResultCode == RESULT_OK && _Data != null && _Data.getBooleanExtra("result", false))
			Finish(_iRequestCode == REQUEST_SNOOZE);
		super.onActivityResult(_iRequestCode, _iResultCode, _Data);
	}

	public void onSensorChanged(SensorEvent _Event)
	{
		float l_fX = _Event.values[0], l_fY = _Event.values[1], l_fZ = _Event.values[2];
		// Magnitude of acceleration in multiples of gravity; at rest it is about 1. Example: (0,
		// 9.81, 20) gives about 22.3 / 9.81 ≈ 2.27, below the 2.5 threshold.
		double l_dGForce = Math.sqrt(l_fX * l_fX + l_fY * l_fY + l_fZ * l_fZ) / SensorManager.GRAVITY_EARTH;
		// isFinishing stops further sensor events from running Finish again once the alert is
		// closing.
		if (l_dGForce < SHAKE_G_FORCE || isFinishing())
			return;
		// When both methods are shaking, dismiss wins.
		if (m_Alarm.dismissMethod == 2)
			Finish(false);
		else if (m_Alarm.snoozeMethod == 2)
			Finish(true);
	}

	public void onAccuracyChanged(Sensor _Sensor, int _iAccuracy)
	{
	}

	/**
	 * Stops the sound and closes the alert; a snooze rings again after the snooze duration.
	 */
	private void Finish(boolean _bSnooze)
	{
		// Stopping the service ends sound and vibration before the screen closes.
		stopService(new Intent(this, AlarmKlaxon.class));
		if (_bSnooze)
		{
			// Example: a 10-minute snooze rings again 600000 ms from now; the long multiplier
			// keeps the product in long arithmetic.
			Alarms.saveSnoozeAlert(this, m_Alarm.id, System.currentTimeMillis() + m_Alarm.snoozeDuration * 60000L);
			Toast.makeText(this, getString(R.string.alarm_alert_snooze_set, m_Alarm.snoozeDuration), Toast.LENGTH_LONG).show();
		}
		else
			Alarms.clearSnoozeAlert(this, m_Alarm.id);
		finish();
	}
}
