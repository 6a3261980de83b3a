/*
 * Renders a digital clock for each 2x2 home-screen widget into a bitmap and pushes it to the
 * widget host. A start command or any broadcast from the receiver registered in onCreate starts a
 * new worker thread. Each thread resolves the widget ids, then, holding the service lock, builds
 * one RemoteViews per widget. That RemoteViews carries a bitmap drawn from an inflated layout and
 * a click intent aimed at the 2x2 provider. The threads and the receiver share the service fields:
 * the calendar, the time format, the last battery level, the id array and the preference objects.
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

public class DigitalClockWidgetUpdateService2x2 extends Service 
{
	
	private static final String FORMAT_12_HOURS = "hh:mm";
	private static final String FORMAT_24_HOURS = "kk:mm";
	private static final String FORMAT_DATE = "EEE, dd MMM";
	private static final Object m_Lock = new Object();
	private String mDateFormat;
	private String mTimeFormat;
	private Calendar mCalendar;
	private String mAM;
	private String mPM;
	/**
	 * Raw EXTRA_LEVEL value from the last battery broadcast, stored unscaled; it stays -1 until
	 * the first one arrives and is then shown as "-1%".
	 */
	int m_iBatteryLevel = -1;
	
	/**
	 * Ids to redraw on the next thread run; null means every widget bound to the 2x2 provider.
	 */
	public int [] m_ariAllWidgetIds; 
	public DigitalWidgetPreference m_DigitalWidgetPreference;
	public DigitalClockPreference m_DigitalClockPreference;
	
	/**
	 * Reassigned by every worker thread at the start of run(), so concurrent threads overwrite
	 * each other's value.
	 */
	public AppWidgetManager m_AppWidgetManager;
	public ComponentName m_ThisWidget;
	
	private static final String M12 = "h:mm";
    /**
     * 24 hour time format.
     */
    private static final String M24 = "H:mm";

    /**
     * 24 hour alarm format.
     */
    private static final String DM24 = "E k:mm";
	
	/**
	 * Every action in this filter triggers a full redraw; battery broadcasts also refresh
	 * m_iBatteryLevel first.
	 */
	private static final IntentFilter sIntentFilter;

    static {
        sIntentFilter = new IntentFilter();
        sIntentFilter.addAction("andro.chal.easyclockwidgetlite.alarm.ALARM_NEXT_ALARM");
        sIntentFilter.addAction(android.content.Intent.ACTION_BATTERY_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
    }

	
	/**
	 * Returning null makes this a started-only service; clients cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent _Intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		this.m_DigitalWidgetPreference = new DigitalWidgetPreference(this);
		this.m_DigitalClockPreference = new DigitalClockPreference(this);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state at once and fills m_iBatteryLevel early.
		this.registerReceiver(this.m_ServiceReceiver, DigitalClockWidgetUpdateService2x2.sIntentFilter);
		// Shared by all worker threads; UpdateViews resets its time before each widget, so only
		// its time zone persists between draws.
		mCalendar = Calendar.getInstance();
	}
	


	@Override
	public int onStartCommand(Intent _Intent, int _iFlags, int _iStartId) 
	{
		try
		{
			
			// A broadcast clears the ids, so its redraw covers every widget. A start without the
			// extra, or a sticky restart without an intent, leaves null, and run() then falls back
			// to every bound widget.
			this.m_ariAllWidgetIds = _Intent == null ? null : _Intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			ProcessService();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// The base implementation returns a sticky mode. After the system restarts a killed
		// service, the intent can be null, and every widget is redrawn.
		return( super.onStartCommand(_Intent, _iFlags, _iStartId) );
	}
	
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws.
		this.unregisterReceiver(this.m_ServiceReceiver);
	}
	

	private void ReInit()
	{
	}
	
	
    private static boolean is24HourMode(final Context context) 
    {
        return DateFormat.is24HourFormat(context);
    }
	
	
	
	
	/* Runs the widget update on a worker thread */
	private void ProcessService()
	{
		ProcessServiceThread l_ProcessServiceThread = new ProcessServiceThread();
		l_ProcessServiceThread.start();
	}
	
	
	/**
	 * Only the level is kept; plugged and status are received but not stored.
	 */
	private void handleBatteryUpdate(final int plugged, final int status, final int level) 
	{
		if (level != m_iBatteryLevel) 
		{
			m_iBatteryLevel = level;
		}
	}
	
	
	/**
	 * Runs on the main thread and starts a new worker thread for every matching broadcast,
	 * including configuration changes, so widgets follow locale or orientation changes.
	 */
	private final BroadcastReceiver m_ServiceReceiver = new BroadcastReceiver() 
	{


		@Override
        public void onReceive(Context context, Intent intent) 
        {
            final String action = intent.getAction();
            try 
            {
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) 
	            {
	            	int l_iPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
	            	int l_iBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
	     			int l_iRawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	     			handleBatteryUpdate(l_iPlugged, l_iBatteryStatus, l_iRawLevel);
	            }
	            
                // Calendar.getInstance reads the default time zone at call time, so a fresh
                // instance is needed after a zone change; a plain time change is covered because
                // each draw resets the time.
                if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) mCalendar = Calendar.getInstance();
                m_ariAllWidgetIds = null;
                ProcessService();
            } 
            catch(Exception ex) 
            {
                ex.printStackTrace();
            }
        }
    };
	
	
	/**
	 * One instance per start or broadcast; several can run at once, and the synchronized block
	 * serializes only the per-widget drawing.
	 */
	private class ProcessServiceThread extends Thread
	{

		@Override
		public void run() 
		{
			super.run();
			
			try
			{
				m_AppWidgetManager = AppWidgetManager.getInstance( DigitalClockWidgetUpdateService2x2.this );
				m_ThisWidget = new ComponentName( DigitalClockWidgetUpdateService2x2.this, DigitalClockWidgetProvider2x2.class );

				// Read the field once, because another start may reassign it while this thread is
				// running.
				int[] l_ariAllWidgets = m_ariAllWidgetIds;
				if ( l_ariAllWidgets == null )
				{
					// When nothing is bound this returns an empty array and the loop draws
					// nothing.
					l_ariAllWidgets = m_AppWidgetManager.getAppWidgetIds( m_ThisWidget );
				}
				
				ComponentName l_ThisWidget = m_ThisWidget;
				
				for ( int l_iWidgetId : l_ariAllWidgets)
				{
					// One widget is drawn at a time, as the threads share mCalendar and mTimeFormat.
					synchronized (DigitalClockWidgetUpdateService2x2.this) { UpdateWidget(m_AppWidgetManager, l_iWidgetId, l_ThisWidget); }
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		
		/**
		 * Builds and sends the complete view for one widget; any exception is printed and only
		 * this widget is skipped, so the loop moves on.
		 */
		private void UpdateWidget(AppWidgetManager _AppWidgetManager, int _iWidgetId, ComponentName _ThisWidget)
		{
			try
			{
				// The 1x1 layout serves only as a host for the ClockView image and the clickable
				// WidgetLayout; the visible 2x2 content comes from the bitmap.
				RemoteViews l_WidgetViews_1x1 = new RemoteViews(getPackageName(), R.layout.clock_digital_widget_1x1);
	
				Bitmap l_Clock = this.UpdateViews( _iWidgetId );
				
				l_WidgetViews_1x1.setImageViewBitmap(R.id.ClockView, l_Clock);
	
				// Clicking the widget sends a broadcast to the 2x2 provider
				Intent l_Intent = new Intent(DigitalClockWidgetUpdateService2x2.this, DigitalClockWidgetProvider2x2.class);
				l_Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _iWidgetId);
				l_Intent.setAction( "andro.chal.easyclockwidgetlite.appwidget.CLOCK_ACTION_WIDGET_CLICK_2x2" );
				// The widget id doubles as the request code, so each widget keeps its own
				// PendingIntent. PendingIntents that differ only in extras would otherwise be
				// merged, and FLAG_UPDATE_CURRENT would overwrite the id extra.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(DigitalClockWidgetUpdateService2x2.this, _iWidgetId, l_Intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
				l_WidgetViews_1x1.setOnClickPendingIntent(R.id.WidgetLayout, pendingIntent);
	
				// Tell the AppWidgetManager to perform an update on the current app widget
				_AppWidgetManager.updateAppWidget( _iWidgetId, l_WidgetViews_1x1 );
				
				// Called only after updateAppWidget has been handed the views, so the bitmap is
				// still valid while they are sent.
				l_Clock.recycle();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		
		/**
		 * Returns null when inflation yields no view; otherwise returns a new bitmap that the
		 * caller must recycle.
		 */
		private Bitmap UpdateViews( int _iWidgetId )
		{
			Bitmap l_BitmapView = null;

			Context l_Context = DigitalClockWidgetUpdateService2x2.this;

			// Update current time
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			// At 14:05 the 12-hour pattern "hh:mm" yields "02:05", and the AM/PM field below
			// supplies the PM label.
			mTimeFormat = (m_DigitalWidgetPreference.is24HourFormat( _iWidgetId )) ? FORMAT_24_HOURS : FORMAT_12_HOURS;

			CharSequence l_sHour = DateFormat.format(mTimeFormat, mCalendar);

			LayoutInflater inflater = (LayoutInflater) l_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent because the view is never attached to a window;
			// CreateBitmapFromView measures and lays it out by hand.
			View l_ClockViews = inflater.inflate(R.layout.clock_digital_widget_segment_view_2x2_1, null);

			if (l_ClockViews != null) 
			{
				AutofitTextView l_HourAndMinutes = (AutofitTextView) l_ClockViews.findViewById(R.id.Widget_DigitalClock_HoursAndMinutes);
				AutofitTextView l_AmPm = (AutofitTextView) l_ClockViews.findViewById(R.id.Widget_DigitalClock_AM_PM);
				AutofitTextView l_DayAndDate = (AutofitTextView) l_ClockViews.findViewById(R.id.Widget_DigitalClock_Day);
				AutofitTextView l_NextAlarm = (AutofitTextView) l_ClockViews.findViewById(R.id.Widget_DigitalClock_NextAlarm);
				final AutofitTextView l_BatteryLevel = (AutofitTextView) l_ClockViews.findViewById(R.id.Widget_DigitalClock_Battery_Level);

				// The typeface is loaded from assets again for every widget draw.
				Typeface font = Typeface.createFromAsset(l_Context.getAssets(),	DigitalClockStyle.DEFAULT_FONT_NAME);

				l_HourAndMinutes.setTypeface(font);
				l_AmPm.setTypeface(font);
				l_DayAndDate.setTypeface(font);
				l_BatteryLevel.setTypeface(font);
				l_NextAlarm.setTypeface(font);

				// Set the digit color
				int l_iColor = m_DigitalWidgetPreference.getDigitColor( _iWidgetId );
				l_HourAndMinutes.setTextColor(l_iColor);
				l_AmPm.setTextColor(l_iColor);

				// With the shared-color option, all five fields use the digit color; otherwise the
				// three secondary fields read their own per-widget colors.
				if ( m_DigitalWidgetPreference.isUseSameColor( _iWidgetId ) ) 
				{
					l_DayAndDate.setTextColor(l_iColor);
					l_BatteryLevel.setTextColor(l_iColor);
					l_NextAlarm.setTextColor(l_iColor);
				} 
				else 
				{
					l_DayAndDate.setTextColor(m_DigitalWidgetPreference.getDayAndDateColor( _iWidgetId ));
					l_BatteryLevel.setTextColor(m_DigitalWidgetPreference.getBatteryLevelColor( _iWidgetId ));
					l_NextAlarm.setTextColor(m_DigitalWidgetPreference.getNextAlarmColor( _iWidgetId ));
				}

				l_HourAndMinutes.setText(l_sHour);

				// The 24-hour mode uses GONE so the time can take the freed width; the optional
				// fields below use INVISIBLE, which keeps their space and stops the layout from
				// shifting.
				if ( m_DigitalWidgetPreference.is24HourFormat( _iWidgetId ) ) 
				{
					l_AmPm.setVisibility(View.GONE);
				} 
				else
				{
					// AM_PM is read from the calendar set above, so 00:00 through 11:59 is AM and
					// 12:00 through 23:59 is PM.
					if (mCalendar.get(Calendar.AM_PM) == Calendar.PM) 
					{
						l_AmPm.setText(getString(R.string.Clock_PM));
					}
					else 
					{
						l_AmPm.setText(getString(R.string.Clock_AM));
					}
	
					l_AmPm.setVisibility(View.VISIBLE);
				}

				if (m_DigitalWidgetPreference.isShowDayAndDate( _iWidgetId )) 
				{
					l_DayAndDate.setText(GetDayAndDate());
					l_DayAndDate.setVisibility(View.VISIBLE);
				} 
				else 
				{
					l_DayAndDate.setVisibility(View.INVISIBLE);
				}

				if ( m_DigitalWidgetPreference.isShowBatteryLevel( _iWidgetId ) ) 
				{
					// For a stored level of 57 this gives the battery symbol followed by " 57%".
					String l_strLevel = l_Context.getString(R.string.Clock_Battery_Symbol) + " " + m_iBatteryLevel + "%";
					l_BatteryLevel.setText(l_strLevel);
					l_BatteryLevel.setVisibility(View.VISIBLE);
				} 
				else 
				{
					l_BatteryLevel.setVisibility(View.INVISIBLE);
				}

				if ( m_DigitalWidgetPreference.isShowNextAlarm( _iWidgetId ) )
				{
					// Can be null when no alarm is stored; the field is then shown empty.
					String l_strNextAlarm = GetFormatedNextAlarm(_iWidgetId);
					l_NextAlarm.setText( l_strNextAlarm );
					l_NextAlarm.setVisibility(View.VISIBLE);
				}
				else
				{
					l_NextAlarm.setVisibility(View.INVISIBLE);
				}

				l_BitmapView = CreateBitmapFromView(l_Context, l_ClockViews);
			}
			
			
			return l_BitmapView;
		}
		
		
	    /**
	     * Joins the short day name, the two-digit day of the month and the short month with
	     * dashes; on the 7th of March this gives the day string, then "-07-", then the March
	     * string.
	     */
	    String GetDayAndDate()
	    {
	 		String l_strDayAndDate = "";
	 		Date now = new Date();
	 		SimpleDateFormat SDF = new SimpleDateFormat("dd", Locale.US);
	 		
	 		// The weekday comes from the shared calendar, while the day of the month and the month
	 		// are read from a new Date.
	 		l_strDayAndDate = GetDayAsShortString( mCalendar.get(Calendar.DAY_OF_WEEK));
	 		
	 		String dayOfMonth = SDF.format(now);
	 		l_strDayAndDate += "-"+dayOfMonth+"-";
	 		String month = GetMonthAsShortString();
	 		l_strDayAndDate += month;
	 		
	 		return(l_strDayAndDate);
	    }

	    
	    /**
	     * Maps a Calendar.DAY_OF_WEEK constant to its localized short name; any other value
	     * returns an empty string.
	     */
	    public String GetDayAsShortString(int _iDay)
	    {
	    	String l_strDay = "";
	    	Context l_Context = DigitalClockWidgetUpdateService2x2.this;
	    	
	 		switch ( _iDay )
	 		{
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
	 		case Calendar.SUNDAY:
	 			l_strDay = l_Context.getString(R.string.Clock_Day_Short_Sun);
	 		break;
	 		}
	 		
	 		return( l_strDay );
	    }

	    public String GetMonthAsShortString()
	    {
	    	String l_strMonth;
	    	Context l_Context = DigitalClockWidgetUpdateService2x2.this;
	 		
	 		
	 		Date now = new Date();
	 		SimpleDateFormat SDF = new SimpleDateFormat("MM", Locale.US);
	 		
	 		// "MM" in the US locale produces "01" to "12", which Integer.valueOf parses to 1 to
	 		// 12, so "03" becomes 3.
	 		int l_iMonth = Integer.valueOf(SDF.format(now));
	 		switch (l_iMonth)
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
	 		// Falls back to the bare month number as digits.
	 		default:
	 			l_strMonth = String.valueOf(l_iMonth);
	 		}
	 		
	 		return( l_strMonth );
	    }
	    
	    
	    /**
	     * Reformats the stored next-alarm text to the widget's 12- or 24-hour mode. The result is
	     * uppercased and prefixed with the alarm symbol, or null when nothing is stored.
	     */
	    private String GetFormatedNextAlarm(int _iWidgetId)
	    {
	    	String l_strNextAlarm = m_DigitalClockPreference.getNextAlarm();
	    	
	    	if ( TextUtils.isEmpty(l_strNextAlarm) )
	    	{
	    		l_strNextAlarm = null;
	    	}
	    	else
	    	{
		 		SimpleDateFormat Sdf;
		 		// Stored alarms are read as a US-locale weekday name plus a 1 to 24 hour, such as
		 		// "Mon 19:30".
		 		SimpleDateFormat Sdf_24 = new SimpleDateFormat(DM24, Locale.US);
		 		
		 		try
	 			{
		 			Date l_Date = Sdf_24.parse(l_strNextAlarm);
		 			Calendar l_Calendar = Calendar.getInstance();
		 			l_Calendar.setTime(l_Date);
		 			
		 			String l_strDay = GetDayAsShortString( l_Calendar.get( Calendar.DAY_OF_WEEK) );
		 			
		 			if ( !Is24HourMode( _iWidgetId) )
		 			{
		 				
		 				// In 12-hour mode "19:30" becomes "7:30", with the PM label appended from
		 				// the parsed AM_PM field.
		 				Sdf = new SimpleDateFormat(M12, Locale.US);
		 			
		 				l_strNextAlarm = Sdf.format(l_Date);
		 				l_strNextAlarm = l_strDay + " " + l_strNextAlarm;
			                
			 			if ( l_Calendar.get(Calendar.AM_PM) == Calendar.PM )
			 			{
			 				l_strNextAlarm += " " + getString(R.string.Clock_PM);
			 			}
			 			else
			 			{
			 				l_strNextAlarm += " " + getString(R.string.Clock_AM);
			 			}
		 			}
		 			else
		 			{
		 				Sdf = new SimpleDateFormat(M24, Locale.US);
		 				l_strNextAlarm = Sdf.format(l_Date);
		 				l_strNextAlarm = l_strDay + " " + l_strNextAlarm;
		 			}
	 				
	 			} catch (ParseException e1) 
	 			{
	 				e1.printStackTrace();
	 			}
	    		
	 			l_strNextAlarm = l_strNextAlarm.toUpperCase();
	    		l_strNextAlarm = getString(R.string.Clock_Alarm_Symbol) + " " + l_strNextAlarm;
	    	}
	    	
	    	return(l_strNextAlarm);
	    }



	    
	 	/**
	 	 * Reads the per-widget preference, unlike the static is24HourMode, which reads the system
	 	 * setting.
	 	 */
	 	private boolean Is24HourMode(int _iWidgetId ) 
	 	{
	 		return( m_DigitalWidgetPreference.is24HourFormat( _iWidgetId ) );
	 	}
	 	
	    
	    /**
	     * Measures and lays out the detached view off-screen, then draws it into a new ARGB_8888
	     * bitmap of exactly its measured size.
	     */
	    private Bitmap CreateBitmapFromView(Context context, View view)
	    {
	    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	         
	    	view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        
	        // AT_MOST lets the view pick its own size, capped at the screen's pixel width and
	        // height.
	        view.measure( 
	        		View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST), 
	        		View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
	        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
	         
	        int l_iHeight = view.getMeasuredHeight();
	        int l_iWidth = view.getMeasuredWidth();
	        
	        // createBitmap throws for a zero width or height; the exception then reaches
	        // UpdateWidget's catch and that widget is skipped.
	        Bitmap l_Bitmap = Bitmap.createBitmap( l_iWidth, l_iHeight, Bitmap.Config.ARGB_8888);
	        
	        Canvas l_BitmapCanvas = new Canvas(l_Bitmap);
	        view.draw(l_BitmapCanvas);
	        
	        return( l_Bitmap );
	    }
		
		
	}
}
