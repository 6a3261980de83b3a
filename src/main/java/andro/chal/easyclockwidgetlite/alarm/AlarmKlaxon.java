/*
 * Service started by AlarmReceiver for each ringing alarm and stopped by AlarmAlert; every start
 * first stops any sound and vibration in progress, then reloads the alarm by id. It holds a
 * partial wake lock from the first valid start until it is destroyed. Fade-in is a handler loop
 * that raises the player volume once a second in proportion to the time elapsed.
 */
package andro.chal.easyclockwidgetlite.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;

/**
 * Plays a ringing alarm's sound and vibrates while the alert is shown. The sound loops at the
 * alarm's volume, rising from low to it over the fade-in duration when fade-in is set.
 */
public class AlarmKlaxon extends Service
{
	/**
	 * Fade-in durations of the codes 1 to 17, in seconds.
	 */
	private static final int[] FADE_DURATIONS = { 5, 10, 20, 30, 40, 60, 90, 2 * 60, 3 * 60, 4 * 60, 5 * 60, 10 * 60,
			15 * 60, 20 * 60, 30 * 60, 40 * 60, 60 * 60 };
	/**
	 * Milliseconds between fade-in volume steps.
	 */
	private static final long FADE_STEP = 1000;
	private static final float FADE_START_VOLUME = 0.01f;

	MediaPlayer m_MediaPlayer;
	private final Handler m_Handler = new Handler();
	private PowerManager.WakeLock m_WakeLock;
	private float m_fVolume;
	private long m_lFadeStart;
	private long m_lFadeDuration;

	private final Runnable m_FadeIn = new Runnable()
	{
		public void run()
		{
			// Example: code 2 (10 s) at volume 0.8; after 5 s the volume is 0.8 × 5000 / 10000 =
			// 0.4, and the 0.01 floor keeps the first steps audible.
			long l_lElapsed = SystemClock.uptimeMillis() - m_lFadeStart;
			if (l_lElapsed >= m_lFadeDuration)
			{
				SetVolume(m_fVolume);
				return;
			}
			SetVolume(Math.max(FADE_START_VOLUME, m_fVolume * l_lElapsed / m_lFadeDuration));
			m_Handler.postDelayed(this, FADE_STEP);
		}
	};

	/**
	 * The fade-in duration of a code from 1 to 17, in milliseconds.
	 */
	static long GetFadeDuration(int _iCode)
	{
		// Code 1 gives 5000 ms; a code outside 1 to 17 throws ArrayIndexOutOfBoundsException.
		return FADE_DURATIONS[_iCode - 1] * 1000L;
	}

	@Override
	public IBinder onBind(Intent _Intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent _Intent, int _iFlags, int _iStartId)
	{
		// Clears the previous alarm's player, fade loop and vibration before a new start replaces
		// them.
		Stop();
		Alarm l_Alarm = (_Intent == null) ? null : Alarms.getAlarm(getContentResolver(), _Intent.getIntExtra(Alarms.ALARM_ID, -1));
		if (l_Alarm == null)
		{
			stopSelf();
			// Not sticky, since there is nothing to ring.
			return START_NOT_STICKY;
		}
		// Acquired once; later starts reuse the same lock, released only in onDestroy.
		if (m_WakeLock == null)
		{
			m_WakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "clock:alarm");
			m_WakeLock.acquire();
		}
		if (l_Alarm.vibrate)
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 500, 500 }, 0);
		if (l_Alarm.soundType != 1 && l_Alarm.alert != null)
			Play(l_Alarm);
		// If the system restarts the service it passes a null intent, which takes the stopSelf
		// branch above.
		return START_STICKY;
	}

	private void Play(Alarm _Alarm)
	{
		// Turns the percent into the 0 to 1 range the player takes.
		m_fVolume = _Alarm.volume / 100f;
		try
		{
			m_MediaPlayer = new MediaPlayer();
			m_MediaPlayer.setDataSource(this, _Alarm.alert);
			m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			m_MediaPlayer.setLooping(true);
			m_MediaPlayer.prepare();
			if (_Alarm.soundFadeIn)
			{
				m_lFadeDuration = GetFadeDuration(_Alarm.soundFadeDuration);
				m_lFadeStart = SystemClock.uptimeMillis();
				SetVolume(FADE_START_VOLUME);
				m_Handler.postDelayed(m_FadeIn, FADE_STEP);
			}
			else
				SetVolume(m_fVolume);
			m_MediaPlayer.start();
		}
		catch (Exception e)
		{
			// A sound that can't be played leaves the alarm silent; the alert still shows.
			e.printStackTrace();
			// Frees the half-built player so Stop sees null and does not stop it again.
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
	}

	private void SetVolume(float _fVolume)
	{
		m_MediaPlayer.setVolume(_fVolume, _fVolume);
	}

	private void Stop()
	{
		m_Handler.removeCallbacks(m_FadeIn);
		if (m_MediaPlayer != null)
		{
			m_MediaPlayer.stop();
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).cancel();
	}

	@Override
	public void onDestroy()
	{
		Stop();
		// Released here only, matching the single acquire in onStartCommand.
		if (m_WakeLock != null)
			m_WakeLock.release();
		super.onDestroy();
	}
}
