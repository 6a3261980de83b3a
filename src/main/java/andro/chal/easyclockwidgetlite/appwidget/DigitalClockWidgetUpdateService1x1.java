/*
 * Keeps one-cell digital clock widgets current by drawing each one off-screen as a bitmap and
 * pushing it through RemoteViews. onStartCommand and every broadcast the service registers for
 * start a ProcessServiceThread, which resolves the widget ids and calls UpdateWidget for each one.
 * UpdateWidget gets the bitmap from UpdateViews, which inflates a layout, fills it from per-widget
 * preferences, the current time, the cached battery level and the stored next alarm, and
 * rasterises it in CreateBitmapFromView. The worker threads and the receiver share mCalendar,
 * mTimeFormat, m_iBatteryLevel and m_ariAllWidgetIds, and the receiver registered in onCreate must
 * be unregistered in onDestroy.
 */
package andro.chal.easyclockwidgetlite.appwidget;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;
import andro.chal.easyclockwidgetlite.preference.DigitalWidgetPreference;
import andro.chal.easyclockwidgetlite.views.AutofitTextView;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DigitalClockWidgetUpdateService1x1 extends Service {

	private static final String M12 = "h:mm";
	private static final String M24 = "H:mm";

	private static final String FORMAT_24_HOURS = "kk:mm";
	private static final String FORMAT_12_HOURS = "hh:mm";
	private static final String FORMAT_DATE = "EEE, dd MMM";

	private static final String DM24 = "E k:mm";

	private static final Object m_Lock = new Object();
	private static final IntentFilter sIntentFilter;

	/**
	 * Widget ids for the next redraw; null means ask AppWidgetManager for every widget of the
	 * provider.
	 */
	public int[] m_ariAllWidgetIds;
	public AppWidgetManager m_AppWidgetManager;
	public ComponentName m_ThisWidget;
	public DigitalWidgetPreference m_DigitalWidgetPreference;
	public DigitalClockPreference m_DigitalClockPreference;
	/**
	 * Last battery percentage from ACTION_BATTERY_CHANGED; it stays -1 until the first battery
	 * broadcast is handled, and UpdateViews prints whatever it holds.
	 */
	int m_iBatteryLevel = -1;

	/**
	 * Shared by all worker threads and reset to the current time before each widget is drawn, so
	 * it is read only under the per-widget lock.
	 */
	private Calendar mCalendar;
	private String mTimeFormat;
	private String mAM;
	private String mPM;

	private String mDateFormat;

	static {
		// ACTION_BATTERY_CHANGED cannot be received by a manifest receiver, so this filter is
		// registered at runtime in onCreate; every action listed here leads to a full redraw.
		sIntentFilter = new IntentFilter();
		sIntentFilter
				.addAction("andro.chal.easyclockwidgetlite.alarm.ALARM_NEXT_ALARM");
		sIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		sIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		m_DigitalWidgetPreference = new DigitalWidgetPreference(this);
		m_DigitalClockPreference = new DigitalClockPreference(this);

		// Registered once per service instance; onDestroy removes the same receiver, and the two
		// calls must stay paired.
		registerReceiver(m_ServiceReceiver, sIntentFilter);
		// Calendar.getInstance takes the default time zone when it is created, which is why the
		// receiver builds a new one on a time-zone change.
		mCalendar = Calendar.getInstance();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {

			// When the extra or the intent (a sticky restart) is absent the field is null, and the
			// worker thread then asks the manager for every widget of this provider. A broadcast
			// clears the list, so its redraw covers every widget.
			m_ariAllWidgetIds = intent == null ? null : intent.getIntArrayExtra("appWidgetIds");
			ProcessService();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops broadcasts that would otherwise start redraw threads after the service is gone.
		unregisterReceiver(m_ServiceReceiver);
	}

	private void ReInit() {

	}

	private static boolean is24HourMode(final Context context) {
		return android.text.format.DateFormat.is24HourFormat(context);
	}

	private void ProcessService() {
		// Each start command and each broadcast gets its own thread, so several may run at once;
		// they take turns only inside the synchronized block around UpdateWidget.
		new ProcessServiceThread().start();
	}

	private class ProcessServiceThread extends Thread {
		@Override
		public void run() {
			super.run();

			try {
				// Both fields are rewritten by every thread; the run then works from the local
				// copies taken below.
				m_AppWidgetManager = AppWidgetManager
						.getInstance(DigitalClockWidgetUpdateService1x1.this);
				m_ThisWidget = new ComponentName(
						DigitalClockWidgetUpdateService1x1.this,
						DigitalClockWidgetProvider1x1.class);
				// ---------APPWIDGET_ID
				// The field is read once, so onStartCommand replacing it from another thread does
				// not change the ids mid-loop.
				int[] l_ariAllWidgetIds = m_ariAllWidgetIds;
				if (l_ariAllWidgetIds == null)
					l_ariAllWidgetIds = m_AppWidgetManager
							.getAppWidgetIds(m_ThisWidget);

				ComponentName l_ThisWidget = m_ThisWidget;

				for (int l_iWidgetId : l_ariAllWidgetIds) {
					// One widget is drawn at a time, as the threads share mCalendar and mTimeFormat.
					synchronized (DigitalClockWidgetUpdateService1x1.this) { UpdateWidget(m_AppWidgetManager, l_iWidgetId, l_ThisWidget); }
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Builds the RemoteViews for one widget, sets the rendered clock bitmap and a click
		 * broadcast, and sends both to the manager; any exception is printed and the other widgets
		 * are still updated.
		 */
		private void UpdateWidget(AppWidgetManager _AppWidgetManager,
				int _iWidgetId, ComponentName _ThisWidget) {
			try {
				RemoteViews views = new RemoteViews(getPackageName(),
						R.layout.clock_digital_widget_1x1);

				Bitmap l_Clock = UpdateViews(_iWidgetId);
				views.setImageViewBitmap(R.id.ClockView, l_Clock);

				Intent l_Intent = new Intent(
						DigitalClockWidgetUpdateService1x1.this,
						DigitalClockWidgetProvider1x1.class);
				l_Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						_iWidgetId);
				l_Intent.setAction("andro.chal.easyclockwidgetlite.appwidget.CLOCK_ACTION_WIDGET_CLICK_1x1");

				// The widget id serves as the request code, so each widget keeps its own
				// PendingIntent, and FLAG_UPDATE_CURRENT refreshes the id extra if one already
				// exists.
				PendingIntent pendingIntent = PendingIntent
						.getBroadcast(
								DigitalClockWidgetUpdateService1x1.this,
								_iWidgetId,
								l_Intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				views.setOnClickPendingIntent(R.id.WidgetLayout, pendingIntent);

				_AppWidgetManager.updateAppWidget(_iWidgetId, views);
				l_Clock.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Renders the clock for one widget into a new bitmap; it returns null when inflation
		 * yields no view.
		 */
		private Bitmap UpdateViews(int _iWidgetId) {
			Context l_Context = DigitalClockWidgetUpdateService1x1.this;
			Bitmap l_BitmapView = null;
			mCalendar
					.setTimeInMillis(System.currentTimeMillis());

			// Chosen per widget from its own preference. For example at 14:05 with 12-hour mode
			// the hh:mm pattern gives 02:05, and the PM string is shown below.
			mTimeFormat = m_DigitalWidgetPreference
					.is24HourFormat(_iWidgetId) ? FORMAT_24_HOURS
					: FORMAT_12_HOURS;

			CharSequence time = DateFormat.format(mTimeFormat, mCalendar);

			LayoutInflater l_LayoutInflater = (LayoutInflater) l_Context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View l_ClockViews = l_LayoutInflater.inflate(R.layout.clock_digital_widget_segment_view_1x1_1, null);
			if (l_ClockViews != null) {
				AutofitTextView l_HourAndMinutes = (AutofitTextView) l_ClockViews
						.findViewById(R.id.Widget_DigitalClock_HoursAndMinutes);
				AutofitTextView l_AmPm = (AutofitTextView) l_ClockViews
						.findViewById(R.id.Widget_DigitalClock_AM_PM);
				AutofitTextView l_DayAndDate = (AutofitTextView) l_ClockViews
						.findViewById(R.id.Widget_DigitalClock_Day);
				AutofitTextView l_NextAlarm = (AutofitTextView) l_ClockViews
						.findViewById(R.id.Widget_DigitalClock_NextAlarm);
				AutofitTextView l_BatteryLevel = (AutofitTextView) l_ClockViews
						.findViewById(R.id.Widget_DigitalClock_Battery_Level);
				// The typeface is loaded from assets on every render and applied to all five text
				// views.
				Typeface font = Typeface.createFromAsset(l_Context.getAssets(),
						DigitalClockStyle.DEFAULT_FONT_NAME);
				l_HourAndMinutes.setTypeface(font);
				l_AmPm.setTypeface(font);
				l_DayAndDate.setTypeface(font);
				l_BatteryLevel.setTypeface(font);
				l_NextAlarm.setTypeface(font);

				int l_iColor = m_DigitalWidgetPreference
						.getDigitColor(_iWidgetId);

				l_HourAndMinutes.setTextColor(l_iColor);
				l_AmPm.setTextColor(l_iColor);

				// With the same-colour flag set, every line uses the digit colour; otherwise the
				// day, battery and alarm lines each read their own preference.
				if (m_DigitalWidgetPreference.isUseSameColor(_iWidgetId)) {
					l_DayAndDate.setTextColor(l_iColor);
					l_BatteryLevel.setTextColor(l_iColor);
					l_NextAlarm.setTextColor(l_iColor);
				} else {
					l_DayAndDate
							.setTextColor(m_DigitalWidgetPreference
									.getDayAndDateColor(_iWidgetId));
					l_BatteryLevel
							.setTextColor(m_DigitalWidgetPreference
									.getBatteryLevelColor(_iWidgetId));
					l_NextAlarm.setTextColor(m_DigitalWidgetPreference
							.getNextAlarmColor(_iWidgetId));
				}

				l_HourAndMinutes.setText(time);

				if (m_DigitalWidgetPreference.is24HourFormat(_iWidgetId)) {
					// GONE removes the AM/PM view from layout in 24-hour mode, while the optional
					// lines below use INVISIBLE, so they keep their space and the clock does not
					// shift.
					l_AmPm.setVisibility(View.GONE);
				} else {
					if (mCalendar.get(Calendar.AM_PM) == Calendar.PM) {
						l_AmPm.setText(getString(R.string.Clock_PM));
					} else {
						l_AmPm.setText(getString(R.string.Clock_AM));
					}
					l_AmPm.setVisibility(View.VISIBLE);
				}

				if (m_DigitalWidgetPreference.isShowDayAndDate(_iWidgetId)) {
					l_DayAndDate.setText(GetDayAndDate());
					l_DayAndDate.setVisibility(View.VISIBLE);
				} else {
					l_DayAndDate.setVisibility(View.INVISIBLE);
				}

				if (m_DigitalWidgetPreference
						.isShowBatteryLevel(_iWidgetId)) {
					// With a level of 57 this yields the battery symbol, a space and 57%.
					String l_strLevel = l_Context
							.getString(R.string.Clock_Battery_Symbol)
							+ " "
							+ m_iBatteryLevel + "%";
					l_BatteryLevel.setText(l_strLevel);
					l_BatteryLevel.setVisibility(View.VISIBLE);
				} else {
					l_BatteryLevel.setVisibility(View.INVISIBLE);
				}

				if (m_DigitalWidgetPreference.isShowNextAlarm(_iWidgetId)) {
					l_NextAlarm.setText(GetFormatedNextAlarm(_iWidgetId));
					l_NextAlarm.setVisibility(View.VISIBLE);
				} else {
					l_NextAlarm.setVisibility(View.INVISIBLE);
				}

				// Called only after every view is filled, because the bitmap is a snapshot of the
				// view at this moment.
				l_BitmapView = CreateBitmapFromView(l_Context, l_ClockViews);
			}
			return l_BitmapView;
		}

		/**
		 * Joins weekday, day of month and month with hyphens, for example the Tuesday string, 05
		 * and the March string for the fifth of March. The weekday comes from mCalendar, while the
		 * day and month come from a new Date.
		 */
		String GetDayAndDate() {
			String l_strDayAndDate = "";
			Date now = new Date();
			SimpleDateFormat SDF = new SimpleDateFormat("dd", Locale.US);
			l_strDayAndDate += GetDayAsShortString(mCalendar
					.get(Calendar.DAY_OF_WEEK));
			l_strDayAndDate += "-";
			l_strDayAndDate += SDF.format(now);
			l_strDayAndDate += "-";
			l_strDayAndDate += GetMonthAsShortString();
			return l_strDayAndDate;
		}

		/**
		 * Maps a Calendar.DAY_OF_WEEK value (1 to 7) to its localized short name; any other value
		 * yields an empty string.
		 */
		public String GetDayAsShortString(int _iDay) {
			String l_strDay = "";
			Context l_Context = DigitalClockWidgetUpdateService1x1.this;
			switch (_iDay) {
			case Calendar.SUNDAY:
				l_strDay = l_Context.getString(R.string.Clock_Day_Short_Sun);
				break;

			case Calendar.MONDAY:
				l_strDay = l_Context.getString(R.string.Clock_Day_Short_Mon);
				break;
			case Calendar.TUESDAY:
				l_strDay = l_Context.getString(R.string.Clock_Day_Short_Tue);

				break;
			case Calendar.WEDNESDAY:
				l_strDay = l_Context.getString(R.string.Clock_Day_Short_Wed);

				break;
			case Calendar.THURSDAY:
				l_strDay = l_Context.getString(R.string.Clock_Day_Short_Thu);

				break;
			case Calendar.FRIDAY:
				l_strDay = l_Context.getString(R.string.Clock_Day_Short_Fri);
				break;
			case Calendar.SATURDAY:
				l_strDay = l_Context.getString(R.string.Clock_Day_Short_Sat);

				break;
			}
			return l_strDay;
		}

		/**
		 * Formats the month as two digits with a US locale, parses it back to a number, then maps
		 * 1 to 12 to localized short names.
		 */
		public String GetMonthAsShortString() {
			String l_strMonth;
			Context l_Context = DigitalClockWidgetUpdateService1x1.this;
			Date now = new Date();
			SimpleDateFormat SDF = new SimpleDateFormat("MM", Locale.US);
			String l_strCurrentMonth = SDF.format(now);
			int l_iMonth = Integer.valueOf(l_strCurrentMonth);
			switch (l_iMonth) {
			case 1:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Jan);

				break;
			case 2:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Feb);

				break;
			case 3:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Mar);

				break;
			case 4:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Apr);

				break;
			case 5:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_May);

				break;
			case 6:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Jun);

				break;
			case 7:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Jul);

				break;
			case 8:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Aug);

				break;
			case 9:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Sep);

				break;
			case 10:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Oct);

				break;
			case 11:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Nov);

				break;
			case 12:
				l_strMonth = l_Context.getString(R.string.Clock_Month_Short_Dec);

				break;
			default:
				l_strMonth = String.valueOf(l_iMonth);
			}
			return l_strMonth;
		}

		/**
		 * Returns null when no next alarm is stored; otherwise it returns the alarm symbol
		 * followed by the reformatted alarm text in upper case.
		 */
		private String GetFormatedNextAlarm(int _iWidgetId) {

			String l_strNextAlarm = m_DigitalClockPreference.getNextAlarm();
			if (TextUtils.isEmpty(l_strNextAlarm)) {
				l_strNextAlarm = null;
			} else {
				SimpleDateFormat Sdf_24 = new SimpleDateFormat(DM24, Locale.US);
				SimpleDateFormat SDF;
				Date l_Date = null;
				try {
					// The stored text must match the E k:mm pattern in US English; on a
					// ParseException the raw stored text is kept and still gets upper-cased and
					// prefixed below.
					l_Date = Sdf_24.parse(l_strNextAlarm);
					Calendar l_Calendar = Calendar.getInstance();
					l_Calendar.setTime(l_Date);
					String l_strDay = GetDayAsShortString(l_Calendar
							.get(Calendar.DAY_OF_WEEK));
					// For a stored value such as Tue 19:30, 12-hour mode renders the time as 7:30
					// with the PM string appended, and 24-hour mode renders 19:30; both are
					// prefixed by the short weekday.
					if (!Is24HourMode(_iWidgetId)) {
						SDF = new SimpleDateFormat(M12, Locale.US);
						l_strNextAlarm = SDF.format(l_Date);
						l_strNextAlarm = l_strDay + " "
								+ l_strNextAlarm;
						if (l_Calendar.get(Calendar.AM_PM) == Calendar.PM) {
							l_strNextAlarm = l_strNextAlarm + " "
									+ getString(R.string.Clock_PM);
						} else {
							l_strNextAlarm = l_strNextAlarm + " "
									+ getString(R.string.Clock_AM);
						}

					}
					else
					{
						SDF = new SimpleDateFormat(M24, Locale.US);
						l_strNextAlarm = SDF.format(l_Date);
						l_strNextAlarm = l_strDay + " "
								+ l_strNextAlarm;
					}

				} catch (ParseException e1) {

					e1.printStackTrace();
				}

				// The upper-case conversion uses the default locale and applies to the whole line,
				// including the localized day and AM/PM strings.
				l_strNextAlarm = l_strNextAlarm.toUpperCase();
				l_strNextAlarm = getString(R.string.Clock_Alarm_Symbol)
						+ " " + l_strNextAlarm;
			}
			return l_strNextAlarm;
		}

		private boolean Is24HourMode(int _iWidgetId) {
			return m_DigitalWidgetPreference.is24HourFormat(_iWidgetId);
		}

		/**
		 * Rasterises a detached view at its natural size, capped by the screen size.
		 */
		private Bitmap CreateBitmapFromView(Context context, View view) {

			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			
			// A view inflated with a null parent has no layout params, so they are set here before
			// measuring.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			
			
			// AT_MOST lets the view take its wrap-content size up to the screen dimensions. On a
			// 1080 by 1920 screen, a view that measures 300 by 200 gives a 300 by 200 bitmap.
			view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels,
					View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels,
							View.MeasureSpec.AT_MOST));
			view.layout(0, 0, dm.widthPixels, dm.heightPixels);
			// The size comes from measure, so measure must run first; createBitmap rejects a zero
			// width or height.
			Bitmap cache = Bitmap.createBitmap(view.getMeasuredWidth(),
					view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cache);
			view.draw(canvas);

			return cache;

		}
	}

	/**
	 * Only the level is stored; the redraw that shows it is started by the receiver after this
	 * returns.
	 */
	private void handleBatteryUpdate(final int plugged, final int status, final int level) {

		if (level != m_iBatteryLevel) {
			m_iBatteryLevel = level;
		}

	}

	/**
	 * Every action in sIntentFilter reaches this receiver, and each one triggers a redraw of every
	 * widget after any action-specific state is updated.
	 */
	private final BroadcastReceiver m_ServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			try {

				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					handleBatteryUpdate(
							intent.getIntExtra(
									BatteryManager.EXTRA_PLUGGED, 0),
							intent.getIntExtra(BatteryManager.EXTRA_STATUS,
									BatteryManager.BATTERY_STATUS_UNKNOWN),
							intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
				}
				// A new instance picks up the new default time zone, so the next draw shows local
				// time.
				if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) mCalendar = Calendar.getInstance();
				m_ariAllWidgetIds = null;
				// Runs on the main thread, so rendering is handed to a worker thread as in
				// onStartCommand.
				ProcessService();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

}
