/*
 * Keeps the 4x1 digital clock widgets redrawn. A background Service listens for battery, time,
 * timezone, configuration and next-alarm broadcasts. On each of these, or on a start command, it
 * launches a worker thread that redraws widgets. For each widget id the thread inflates an
 * offscreen layout and fills it with the time, AM/PM, day and date, battery level and next alarm,
 * following that widget's preferences. It then renders the layout to a bitmap and pushes it
 * through AppWidgetManager with a click broadcast aimed at DigitalClockWidgetProvider4x1. The
 * Calendar, time format and battery level are fields shared by the receiver, the start path and
 * all worker threads, so drawing is serialised on the service instance.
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

@SuppressWarnings("deprecation")
public class DigitalClockWidgetUpdateService4x1 extends Service
{
    /**
     * Used with Android DateFormat. At 14:05 the 12-hour pattern gives 02:05, with AM/PM drawn in
     * a separate view, and the 24-hour pattern gives 14:05.
     */
    private static final String FORMAT_12_HOURS = "hh:mm";
    private static final String FORMAT_24_HOURS = "kk:mm";
    private static final String FORMAT_DATE = "EEE, dd MMM";
    /**
     * Pattern used to parse the stored next alarm: a day-of-week name, then hour and minutes. It
     * uses Locale.US, so English day names are expected whatever the device locale.
     */
    private static final String DM24 = "E k:mm";
    /**
     * Output patterns for the next alarm line. An alarm at 19:30 becomes 7:30 in 12-hour mode and
     * 19:30 in 24-hour mode, with no leading zero on the hour.
     */
    private static final String M12 = "h:mm";
    private static final String M24 = "H:mm";
    private String mDateFormat;

    /**
     * Shared by all worker threads. It is reset to the current time at the start of every
     * UpdateViews call and replaced by the receiver on a timezone change.
     */
    private Calendar mCalendar;
    private String mTimeFormat;
    private String mAM;
    private String mPM;

    public ComponentName    m_ThisWidget;
    /**
     * Ids to redraw when the next thread starts; null means every widget of the 4x1 provider. It
     * is set from the start intent and cleared by the receiver.
     */
    public int[]               m_ariAllWidgetIds;
    public AppWidgetManager    m_AppWidgetManager;               // Update all the widget

    /**
     * Stays -1 until the first battery broadcast is handled, so a widget drawn before that shows
     * -1%.
     */
    int m_iBatteryLevel = -1; // This is set by the Receiver;
    
    public DigitalWidgetPreference m_DigitalWidgetPreference;   // Digital Widget preference
    public DigitalClockPreference  m_DigitalClockPreference;    // Digital clock preference, read for the next alarm

    private static final Object m_Lock = new Object();

    /**
     * Every action in this filter triggers a redraw of all widgets; a battery change also stores
     * the new level first.
     */
    private static final IntentFilter sIntentFilter = new IntentFilter();
    static 
    {
        sIntentFilter.addAction("andro.chal.easyclockwidgetlite.alarm.ALARM_NEXT_ALARM"); // Next alarm changes also refresh the widget
        sIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
    }

    public DigitalClockWidgetUpdateService4x1()
    {
    }

    @Override public IBinder onBind(Intent _Intent) { return null; }
    
    @Override public void onCreate()
    {
        super.onCreate();
        
        m_DigitalWidgetPreference = new DigitalWidgetPreference(DigitalClockWidgetUpdateService4x1.this);
        m_DigitalClockPreference = new DigitalClockPreference(DigitalClockWidgetUpdateService4x1.this);
        
        // A receiver registered without a Handler runs on the main thread, so it cannot fire
        // before onCreate returns. By then mCalendar is set, even though it is assigned after
        // registration.
        registerReceiver(m_ServiceReceiver, sIntentFilter);
        mCalendar = Calendar.getInstance();
    }

    @Override public int onStartCommand(Intent _Intent, int _iFlags, int _iStartId)
    {
        try
        {
            // If the start intent (null on a sticky restart) has no ids extra, this becomes null
            // and the thread falls back to every id of the 4x1 provider, as after a broadcast.
            m_ariAllWidgetIds = _Intent == null ? null : _Intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            ProcessService();
        }catch (Exception e){e.printStackTrace();}
        // Returns the default start mode of Service. An exception from reading the intent or
        // starting the thread is only printed.
        return super.onStartCommand(_Intent, _iFlags, _iStartId);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(m_ServiceReceiver);
    }

    private void ReInit()
    {
    }
    
    private static boolean is24HourMode(final Context context) 
    {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Each call starts a new thread, so several redraws can run at once. Each thread reads
     * m_ariAllWidgetIds once when it begins.
     */
    private void ProcessService() { new ProcessServiceThread().start(); }

    /**
     * Only the level is kept; the plugged state and status are passed in but not stored. The level
     * is EXTRA_LEVEL, or 0 when that extra is missing.
     */
    private void handleBatteryUpdate(int _BatteryPlugged, int _iStatus, int _iBatteryLevel)
    {
        if(_iBatteryLevel != m_iBatteryLevel)
        {
            m_iBatteryLevel = _iBatteryLevel;
        }
    }
    
    private final BroadcastReceiver m_ServiceReceiver = new BroadcastReceiver()
    {
        @Override public void onReceive(Context _Context, Intent _Intent)
        {
            String l_strAction = _Intent.getAction();
            try
            {
                if(Intent.ACTION_BATTERY_CHANGED.equals(l_strAction))
                {
                    handleBatteryUpdate(_Intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0), 
                                        _Intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN), 
                                        _Intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
                }
                // Calendar.getInstance binds the default timezone when it is created, so a fresh
                // instance is needed for the new zone to show.
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(l_strAction)) mCalendar = Calendar.getInstance();
                // Any broadcast in the filter redraws every widget of the provider, not only those
                // named by the last start intent.
                m_ariAllWidgetIds = null;
                ProcessService();
            }catch (Exception e){e.printStackTrace();}
        }
    };

    private class ProcessServiceThread extends Thread
    {
        @Override public void run()
        {
            super.run();
            try
            {
                // Every worker thread writes these shared fields again before using them.
                m_AppWidgetManager = AppWidgetManager.getInstance(DigitalClockWidgetUpdateService4x1.this);
                m_ThisWidget = new ComponentName(DigitalClockWidgetUpdateService4x1.this, DigitalClockWidgetProvider4x1.class);

                // Fall back to all widget ids of this provider
                // The field is read once before the loop. onStartCommand may replace the shared
                // field on the main thread while this thread is still iterating.
                int[] l_ariAllWidgetIds = m_ariAllWidgetIds;
                if(l_ariAllWidgetIds == null)
                    l_ariAllWidgetIds = m_AppWidgetManager.getAppWidgetIds(m_ThisWidget);

                ComponentName l_ThisWidget = m_ThisWidget;
                for (int l_iWidgetId : l_ariAllWidgetIds)
                {
                    // One widget is drawn at a time, as the threads share mCalendar and mTimeFormat.
                    synchronized (DigitalClockWidgetUpdateService4x1.this) { UpdateWidget(m_AppWidgetManager, l_iWidgetId, l_ThisWidget); }
                }
            }catch(Exception e){e.printStackTrace();}
        }

        /**
         * Builds the RemoteViews for one widget, sets the rendered bitmap and a click broadcast,
         * and pushes them. Any exception is printed and the caller's loop moves on to the next
         * widget.
         */
        private void UpdateWidget(AppWidgetManager _AppWidgetManager, int _iWidgetId, ComponentName _ThisWidget)
        {
            try
            {
                // Update each widget UI ...
                RemoteViews l_Views = new RemoteViews(getPackageName(), R.layout.clock_digital_widget_1x1);
                Bitmap l_Clock = UpdateViews(_iWidgetId);
                
                l_Views.setImageViewBitmap(R.id.ClockView, l_Clock);
                Intent l_Intent = new Intent(DigitalClockWidgetUpdateService4x1.this, DigitalClockWidgetProvider4x1.class);
                l_Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _iWidgetId);
                l_Intent.setAction("andro.chal.easyclockwidgetlite.appwidget.CLOCK_ACTION_WIDGET_CLICK_4x1");
                
                // Using the widget id as the request code keeps one PendingIntent per widget.
                // PendingIntent matching ignores extras, so with a shared code FLAG_UPDATE_CURRENT
                // would overwrite the id extra of every other widget's click.
                PendingIntent l_PendingIntent = PendingIntent.getBroadcast(DigitalClockWidgetUpdateService4x1.this, _iWidgetId, l_Intent, PendingIntent.FLAG_UPDATE_CURRENT);
                l_Views.setOnClickPendingIntent(R.id.WidgetLayout, l_PendingIntent);
                _AppWidgetManager.updateAppWidget(_iWidgetId, l_Views);
                // The bitmap is freshly created on every call and is recycled only after
                // updateAppWidget has been called with it.
                l_Clock.recycle();
            }catch (Exception e){e.printStackTrace();}
        }
        
        /**
         * Returns the rendered clock bitmap, or null only when inflation returns null. mCalendar
         * is set to now first, so the time text, the AM/PM check and the day name all read the
         * same instant.
         */
        private Bitmap UpdateViews(int _iIteratedWidgetId)
        {
            final Context l_Context = DigitalClockWidgetUpdateService4x1.this;
            Bitmap l_BitmapView = null;
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            {
                mTimeFormat = (m_DigitalWidgetPreference.is24HourFormat(_iIteratedWidgetId)?FORMAT_24_HOURS:FORMAT_12_HOURS);
                CharSequence time = DateFormat.format(mTimeFormat, mCalendar);
                LayoutInflater layoutInflater = (LayoutInflater) l_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the root has no layout params until
                // CreateBitmapFromView sets them.
                View l_ClockViews = layoutInflater.inflate(R.layout.clock_digital_widget_segment_view_4x1_1, null);
                if(l_ClockViews != null)
                {
                     final AutofitTextView l_HourAndMinutes = (AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_HoursAndMinutes); 
                     final AutofitTextView l_AmPm = (AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_AM_PM);
                     final AutofitTextView l_DayAndDate = (AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_Day);
                     final AutofitTextView l_NextAlarm = (AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_NextAlarm);
                     final AutofitTextView l_BatteryLevel = (AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_Battery_Level);
                     
                     // The font is loaded from assets again on every redraw of every widget.
                     Typeface l_typeface = Typeface.createFromAsset(l_Context.getAssets(), DigitalClockStyle.DEFAULT_FONT_NAME);
                     
                     l_HourAndMinutes.setTypeface(l_typeface);
                     l_AmPm.setTypeface(l_typeface);
                     l_DayAndDate.setTypeface(l_typeface);
                     l_BatteryLevel.setTypeface(l_typeface);
                     l_NextAlarm.setTypeface(l_typeface);
                     
                     int l_iColor = m_DigitalWidgetPreference.getDigitColor(_iIteratedWidgetId);
                     l_HourAndMinutes.setTextColor(l_iColor);
                     l_AmPm.setTextColor(l_iColor);
                     // When the same-colour option is on, the day, battery and alarm lines take
                     // the digit colour and their own colour preferences are not read.
                     if(m_DigitalWidgetPreference.isUseSameColor(_iIteratedWidgetId)) 
                     {
                         l_DayAndDate.setTextColor(l_iColor);
                         l_BatteryLevel.setTextColor(l_iColor);
                         l_NextAlarm.setTextColor(l_iColor);
                     }
                     else 
                     {
                         l_DayAndDate.setTextColor(m_DigitalWidgetPreference.getDayAndDateColor(_iIteratedWidgetId));
                         l_BatteryLevel.setTextColor(m_DigitalWidgetPreference.getBatteryLevelColor(_iIteratedWidgetId));
                         l_NextAlarm.setTextColor(m_DigitalWidgetPreference.getNextAlarmColor(_iIteratedWidgetId));
                     }
                     
                     
                     l_HourAndMinutes.setText(time);
                     if(m_DigitalWidgetPreference.is24HourFormat(_iIteratedWidgetId))
                     {
                         // GONE removes the AM/PM view's space in 24-hour mode. The optional lines
                         // below use INVISIBLE and so keep their space in the layout.
                         l_AmPm.setVisibility(View.GONE);
                     }
                     else
                     {
                         // Uses the localised AM/PM strings, not the ones DateFormat would
                         // produce. At 14:05 this picks the PM string.
                         if(mCalendar.get(Calendar.AM_PM) == Calendar.PM) 
                         {
                             l_AmPm.setText(getString(R.string.Clock_PM));
                         }else
                         {
                             l_AmPm.setText(getString(R.string.Clock_AM));
                         }
                         l_AmPm.setVisibility(View.VISIBLE);
                     }
                     if(m_DigitalWidgetPreference.isShowDayAndDate(_iIteratedWidgetId))
                     {
                         // The day and date are built from string resources, so they follow the
                         // app's translations rather than the date locale.
                         l_DayAndDate.setText(GetDayAndDate()); // A sample of the Date would be "Mon-01-Jan"
                         l_DayAndDate.setVisibility(View.VISIBLE);
                     }else l_DayAndDate.setVisibility(View.INVISIBLE);
                     
                     if(m_DigitalWidgetPreference.isShowBatteryLevel(_iIteratedWidgetId))
                     {
                         // For a level of 85 this gives the battery symbol, a space and 85%.
                         String l_strLevel = l_Context.getString(R.string.Clock_Battery_Symbol) + " " + m_iBatteryLevel + "%";
                         l_BatteryLevel.setText(l_strLevel);
                         l_BatteryLevel.setVisibility(View.VISIBLE);
                     }else l_BatteryLevel.setVisibility(View.INVISIBLE);

                     if(m_DigitalWidgetPreference.isShowNextAlarm(_iIteratedWidgetId))
                     {
                         // When no alarm is stored GetFormatedNextAlarm returns null, and setText
                         // shows that as empty text.
                         l_NextAlarm.setText(GetFormatedNextAlarm(_iIteratedWidgetId));
                         l_NextAlarm.setVisibility(View.VISIBLE);
                     }else l_NextAlarm.setVisibility(View.INVISIBLE);
                     l_BitmapView = CreateBitmapFromView(l_Context, l_ClockViews); 
                }
            }
            return l_BitmapView;
        }

        /**
         * The day name comes from mCalendar, set at the start of UpdateViews, while the day of
         * month and the month come from the current time read again. For Monday 1 January this
         * yields the short Monday string, 01 and the short January string, joined by hyphens.
         */
        String GetDayAndDate()
        {
            String l_strDayAndDate = ""; // Sample would be "Mon-01-Jan"
            
            final Date now = new Date();
            // The dd pattern pads to two digits, so the 1st becomes 01.
            final SimpleDateFormat SDF = new SimpleDateFormat("dd", Locale.US);

            l_strDayAndDate += GetDayAsShortString(mCalendar.get(Calendar.DAY_OF_WEEK)) + "-" + SDF.format(now) + "-" + GetMonthAsShortString();
            return l_strDayAndDate;
        }
        
        public String GetDayAsShortString(int _iDay)
        {
            String l_strDay = "";
            Context l_Context = DigitalClockWidgetUpdateService4x1.this;
            // Any value outside Calendar.SUNDAY to Calendar.SATURDAY returns an empty string.
            switch(_iDay)
            {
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
                default:
                    break;
            }
            return l_strDay;
        }

        public String GetMonthAsShortString()
        {
            Context l_Context = DigitalClockWidgetUpdateService4x1.this;
            final Date now = new Date();
            final SimpleDateFormat SDF = new SimpleDateFormat("MM", Locale.US);
            // MM gives 01 to 12 and Integer.valueOf drops the leading zero, so 01 selects case 1.
            int l_iMonth = Integer.valueOf(SDF.format(now));
            String l_strMonth;
            switch(l_iMonth)
            {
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
                // For a value outside 1 to 12, the number itself is shown instead of a month name.
                l_strMonth = String.valueOf(l_iMonth);
                break;
            }
            return l_strMonth;
        }
        
        /**
         * Returns null when no alarm is stored. Otherwise it parses the stored text with DM24 and
         * rebuilds it as short day name, time and, in 12-hour mode, a localised AM or PM string.
         * The result is then uppercased and prefixed with the alarm symbol, so an alarm at 19:30
         * in 12-hour mode reads as the day, 7:30 and the PM string. If parsing fails, the stored
         * text is kept as it is and is still uppercased and prefixed.
         */
        private String GetFormatedNextAlarm(int _iWidgetId)
        {
            String l_strNextAlarm = m_DigitalClockPreference.getNextAlarm();
            if(TextUtils.isEmpty(l_strNextAlarm))
            {
                l_strNextAlarm = null;
            }
            else
            {
                final SimpleDateFormat Sdf_24 = new SimpleDateFormat(DM24, Locale.US);
                try
                {
                    Date l_Date = Sdf_24.parse(l_strNextAlarm);
                    // A separate Calendar is used so reading the alarm's day of week and AM/PM
                    // never touches the shared mCalendar.
                    Calendar l_Calendar = Calendar.getInstance();
                    l_Calendar.setTime(l_Date);
                   
                    String l_strDay = GetDayAsShortString(l_Calendar.get(Calendar.DAY_OF_WEEK));
                    // Follows the same per-widget 24-hour preference as the clock itself, so the
                    // alarm line matches the clock's format.
                    if(!Is24HourMode(_iWidgetId))
                    {
                        final SimpleDateFormat Sdf_12 = new SimpleDateFormat(M12, Locale.US);
                        l_strNextAlarm = Sdf_12.format(l_Date);
                        l_strNextAlarm = l_strDay + " " + l_strNextAlarm;
                        if(l_Calendar.get(Calendar.AM_PM) == Calendar.PM) 
                        {
                            l_strNextAlarm += " " +  getString(R.string.Clock_PM);
                        }else
                        {
                            l_strNextAlarm += " " +  getString(R.string.Clock_AM);
                        }
                    }
                    else
                    {
                        final SimpleDateFormat Sdf = new SimpleDateFormat(M24, Locale.US);
                        l_strNextAlarm = Sdf.format(l_Date);
                        l_strNextAlarm = l_strDay + " " + l_strNextAlarm;
                    }
                    
                }
                catch (ParseException e1)
                {
                    e1.printStackTrace();
                }
                
                l_strNextAlarm = l_strNextAlarm.toUpperCase(); 
                l_strNextAlarm = getString(R.string.Clock_Alarm_Symbol) + " " + l_strNextAlarm;
            }
            return l_strNextAlarm;
        }

        private boolean Is24HourMode(int _iWidgetId)
        {
            return m_DigitalWidgetPreference.is24HourFormat(_iWidgetId);
        }
        
        // Renders the inflated layout offscreen into a bitmap for the RemoteViews
        private Bitmap CreateBitmapFromView(Context c, View view) 
        {   
            DisplayMetrics dm = c.getResources().getDisplayMetrics();

            // The inflated root has no parent, so it gets layout params here before it is
            // measured.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measured AT_MOST the screen size, so the bitmap is as large as the content needs but
            // never larger than the display. A measured width or height of zero makes createBitmap
            // throw, which UpdateWidget catches.
            view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, dm.widthPixels, dm.heightPixels);
            Bitmap bmp = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c1 = new Canvas(bmp);
            // Draws directly into the bitmap on the worker thread; the view is never attached to a
            // window.
            view.draw(c1);
            return bmp;
        }
    }
}
