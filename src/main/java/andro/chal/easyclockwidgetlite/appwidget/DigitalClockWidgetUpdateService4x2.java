/*
 * Keeps each 4x2 digital clock widget redrawn as a bitmap. A started service listens for battery,
 * time, timezone, configuration and next-alarm broadcasts, and redraws on each start command or
 * broadcast. The start command or receiver stores the widget ids to draw, with null meaning all of
 * this provider's widgets, and calls ProcessService, which starts a ProcessServiceThread. For each
 * id, that thread inflates a layout and fills the time, AM/PM, date, battery and next-alarm labels
 * from that widget's preferences. It then renders the layout to a bitmap and pushes it, with a
 * click PendingIntent, through AppWidgetManager. The battery level, calendar, ids and preference
 * helpers are shared fields that drawing threads read.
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

public class DigitalClockWidgetUpdateService4x2 extends Service {
	/**
	 * Static Variables
	 */
	private static final Object m_Lock=new Object();
	
	//Broadcast receiver to receive battery and alarm time change events
	private static final IntentFilter sIntentFilter;	
	static {
        // Registered in onCreate, so this one filter covers all five actions.
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it also delivers the
        // current battery state soon after.
        sIntentFilter = new IntentFilter();
        // A custom action, matched as an exact string, so it must stay identical to whatever
        // broadcasts the next-alarm change.
        sIntentFilter.addAction("andro.chal.easyclockwidgetlite.alarm.ALARM_NEXT_ALARM");
        sIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        sIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        // A configuration change, such as a new locale, also forces a redraw, so labels taken from
        // string resources are fetched again.
        sIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
    }
	
	/**
	 * Variables
	 */
	private String mTimeFormat;
	private String mDateFormat;
	
	private String mAM;
    private String mPM;
    
    /**
     * Shared by the receiver, which replaces it on a timezone change, and by drawing threads,
     * which set it to the current time before drawing each widget.
     */
    private Calendar mCalendar;
    
    public ComponentName m_ThisWidget;
	public AppWidgetManager m_AppWidgetManager;
	/**
	 * Ids for the next drawing pass, where null means all widgets of
	 * DigitalClockWidgetProvider4x2. Each start command overwrites it and each broadcast clears
	 * it.
	 */
	public int m_ariAllWidgetIds[];
	
	//Battery variable
	int m_iBatteryLevel=-1;
	
	/**
	 * Created in onCreate. Every drawing pass looks up per-widget settings by widget id through
	 * these helpers.
	 */
	public DigitalWidgetPreference m_DigitalWidgetPreference;
	public DigitalClockPreference m_DigitalClockPreference;
	
	/**
	 * Broadcast receiver object to receive notifications from system
	 */
	private final BroadcastReceiver m_ServiceReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			
			try {
				// Battery data is stored before the redraw below, so the new thread reads the new
				// level. A broadcast with no level extra counts as 0.
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
					int _DockState=intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				    int _BatteryStatus=intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
				    int _BatteryLevel=intent.getIntExtra("level", 0);
				    
				    handleBatteryUpdate(_DockState, _BatteryStatus, _BatteryLevel);
				}
				
				// Calendar.getInstance picks up the default timezone current at the time of the
				// call, so a fresh instance is needed after the zone changes. The old one would
				// keep showing the previous zone.
				if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) mCalendar = Calendar.getInstance();
				// Every received action, battery included, clears the ids, so the pass redraws all
				// of this provider's widgets rather than the last started subset.
				m_ariAllWidgetIds = null;
				ProcessService();
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}
	};
	
	@Override 
	public void onCreate() {
		super.onCreate();

        // Both helpers are read for every widget in every pass, so they are created before the
        // receiver is registered.
        m_DigitalWidgetPreference=new DigitalWidgetPreference(this);
        m_DigitalClockPreference=new DigitalClockPreference(this);
        
        //Register receiver to receive timezone, time, application configuration change event 		
		this.registerReceiver(this.m_ServiceReceiver, sIntentFilter);

        mCalendar = Calendar.getInstance();
	}
	
	@Override 
	public IBinder onBind(Intent intent) { return null; }
	
	/**
	 * Handles Start Command
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			//Get the ids to draw; null (no extra, or no intent on a sticky restart) means all
			m_ariAllWidgetIds = intent == null ? null : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
			ProcessService();
		} catch (Exception e) {
			e.printStackTrace();
		}

        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
		// service.
		super.onDestroy();
		//Unregister broadcast receivers
		this.unregisterReceiver(this.m_ServiceReceiver);
	}
	
	private void ReInit() {
		
	}
	
	/**
	 * Service Processing
	 */
	private static final String M12 = "h:mm";
	/**
	 * These java.text patterns serve the next-alarm label. DM24 is the form the stored alarm text
	 * is parsed with, for example "Tue 19:30".
	 */
	private static final String M24 = "H:mm";
	private static final String DM24 = "E k:mm";
	/**
	 * Patterns for android.text.format.DateFormat. "hh" pads the hour to two digits, so 7:05 PM
	 * shows as 07:05 in 12-hour mode.
	 */
	private static final String FORMAT_12_HOURS = "hh:mm";
	private static final String FORMAT_24_HOURS = "kk:mm";
	private static final String FORMAT_DATE="EEE, dd MMM";
	
	private static boolean is24HourMode(Context context) {
		return DateFormat.is24HourFormat(context);
    }
	   
	/**
	 * Every call starts a new, unjoined thread, so several threads can overlap. As they share
	 * mCalendar and mTimeFormat, each widget is drawn under the service's lock.
	 */
	private void ProcessService() {
		//Start a Separate Thread
		ProcessServiceThread l_ProcessServiceThread=new ProcessServiceThread();
		l_ProcessServiceThread.start();
	}
	
	/*
	 * Separate thread which processes the service
	 */
	private class ProcessServiceThread extends Thread {
		public void run() {
			super.run();
			try {
				//Get AppWidgetManager and ComponentName objects 
		        m_AppWidgetManager = AppWidgetManager.getInstance(DigitalClockWidgetUpdateService4x2.this);
		        // Names the 4x2 provider, so when no ids were given only that provider's widgets
		        // are listed and drawn.
		        m_ThisWidget = new ComponentName(DigitalClockWidgetUpdateService4x2.this, DigitalClockWidgetProvider4x2.class);
    			
		        //Get all widget ids if none were passed with the start command
		        // Reads the field once so the loop is not affected if a later start command
		        // replaces m_ariAllWidgetIds while this thread is still running.
		        int l_ariAllWidgetIds[]=m_ariAllWidgetIds;
		        if (l_ariAllWidgetIds==null) {
		        	//Get number of active device widgets
			        l_ariAllWidgetIds = m_AppWidgetManager.getAppWidgetIds(m_ThisWidget);
		        }
		        
		        ComponentName l_ThisWidget=m_ThisWidget; 
	        	for (int l_iWidgetId : l_ariAllWidgetIds) {
		    		// Locks on the service object, so two overlapping threads never set mCalendar
		    		// and mTimeFormat for different widgets at once.
		    		synchronized (DigitalClockWidgetUpdateService4x2.this) { UpdateWidget(m_AppWidgetManager, l_iWidgetId, l_ThisWidget); }
		    	}
			}
			catch (Exception e) {e.printStackTrace();}
		}
		
		/**
		 * UpdateWidget method 
		 * Updates the widget when time, timezone, configuration, battery
		 * or next alarm change broadcasts are received 
		 */
		private void UpdateWidget(AppWidgetManager _AppWidgetManager, int _iWidgetId, ComponentName _ThisWidget) {
			try {
			    // A new RemoteViews per widget that carries only the bitmap and the click intent.
			    // The text views live in a separate layout that is rendered into that bitmap.
			    RemoteViews views=new RemoteViews(getPackageName(), R.layout.clock_digital_widget_4x2);
				
			    //Render the clock contents into a bitmap
			    Bitmap l_Clock=UpdateViews(_iWidgetId);
				
			    views.setImageViewBitmap(R.id.ClockView, l_Clock);
				
				//Send a click broadcast to the widget provider
				Intent l_Intent=new Intent(DigitalClockWidgetUpdateService4x2.this, DigitalClockWidgetProvider4x2.class);
				l_Intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _iWidgetId);
				l_Intent.setAction("andro.chal.easyclockwidgetlite.appwidget.CLOCK_ACTION_WIDGET_CLICK_4x2");
				// The widget id is the request code, so each widget gets its own PendingIntent.
				// Otherwise intents that differ only in extras would match, and
				// FLAG_UPDATE_CURRENT would give every widget the last id.
				PendingIntent pendingIntent=PendingIntent.getBroadcast(DigitalClockWidgetUpdateService4x2.this, _iWidgetId, l_Intent, PendingIntent.FLAG_UPDATE_CURRENT);
		        views.setOnClickPendingIntent(R.id.WidgetLayout, pendingIntent);     
		        
			    //Request the widget be updated
			    _AppWidgetManager.updateAppWidget(_iWidgetId, views);
			    
			    //Recycle the bitmap
			    l_Clock.recycle();
			}
			catch (Exception e) {e.printStackTrace();}
		}
		
		//Fills the clock text views and renders them into a bitmap
		private Bitmap UpdateViews(int _iWidgetId) {
			Bitmap l_BitmapView=null;
			View l_ClockViews=null;
			Context l_Context=DigitalClockWidgetUpdateService4x2.this;
			
			//Update calendar with current time
			mCalendar.setTimeInMillis(System.currentTimeMillis());
			
			//Get proper time format
			mTimeFormat=m_DigitalWidgetPreference.is24HourFormat(_iWidgetId) ? FORMAT_24_HOURS : FORMAT_12_HOURS;
			// Uses the same widget's 24-hour setting that later decides whether the AM/PM label is
			// shown, so the digits and the label agree.
			CharSequence time=DateFormat.format(mTimeFormat, mCalendar);
			
			// Update layout view by inflating it
			LayoutInflater l_LayoutInflater=(LayoutInflater)l_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated fresh without a parent for every widget, so colours and visibility set for
			// one widget never carry into another.
			l_ClockViews=l_LayoutInflater.inflate(R.layout.clock_digital_widget_segment_view_4x2_1, null);
			
			if (l_ClockViews!=null) {
				AutofitTextView l_HourAndMinutes=(AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_HoursAndMinutes);
				AutofitTextView l_AmPm=(AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_AM_PM);
				AutofitTextView l_DayAndDate=(AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_Day);
				AutofitTextView l_NextAlarm=(AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_NextAlarm);
				AutofitTextView l_BatteryLevel=(AutofitTextView)l_ClockViews.findViewById(R.id.Widget_DigitalClock_Battery_Level);
				
				//Set the default font style for all	
				Typeface font=Typeface.createFromAsset(l_Context.getAssets(), DigitalClockStyle.DEFAULT_FONT_NAME);
				l_HourAndMinutes.setTypeface(font);
				l_AmPm.setTypeface(font);
				l_DayAndDate.setTypeface(font);
				l_BatteryLevel.setTypeface(font);
				l_NextAlarm.setTypeface(font);
				
				//Fix colors
				int l_iColor=m_DigitalWidgetPreference.getDigitColor(_iWidgetId);
				
				//Update hours&minutes text view color
				l_HourAndMinutes.setTextColor(l_iColor);
				//Update the AM/PM text view color
				l_AmPm.setTextColor(l_iColor);
				
				/*
				 * Whether user wants to use same color for other labels?
				 */
				if (m_DigitalWidgetPreference.isUseSameColor(_iWidgetId)) {
					//Update text color for all other text views
					l_DayAndDate.setTextColor(l_iColor);
					l_BatteryLevel.setTextColor(l_iColor);
					l_NextAlarm.setTextColor(l_iColor);
				}
				else {
					//Update the color of other texts based on user preference
					l_DayAndDate.setTextColor(m_DigitalWidgetPreference.getDayAndDateColor(_iWidgetId));
					l_BatteryLevel.setTextColor(m_DigitalWidgetPreference.getBatteryLevelColor(_iWidgetId));
					l_NextAlarm.setTextColor(m_DigitalWidgetPreference.getNextAlarmColor(_iWidgetId));
				}
				
				l_HourAndMinutes.setText(time);
				// GONE removes the AM/PM label from the layout in 24-hour mode. The optional
				// labels below use INVISIBLE, so they keep their space.
				if (DigitalClockWidgetUpdateService4x2.this.m_DigitalWidgetPreference.is24HourFormat(_iWidgetId)) {
					l_AmPm.setVisibility(View.GONE);
				}
				else {
					// Reads mCalendar, which was set to the current time at the top of this
					// method, so the marker matches the digits just formatted.
					if (mCalendar.get(Calendar.AM_PM)==Calendar.PM) {
						l_AmPm.setText(getString(R.string.Clock_PM));
					}
					else {
						l_AmPm.setText(getString(R.string.Clock_AM));
					}
					
					l_AmPm.setVisibility(View.VISIBLE);
				}
				
				if (m_DigitalWidgetPreference.isShowDayAndDate(_iWidgetId)) {
					//Update date format
					l_DayAndDate.setText(GetDayAndDate());
					l_DayAndDate.setVisibility(View.VISIBLE);
				}
				else {
					l_DayAndDate.setVisibility(View.INVISIBLE);
				}
				
				if (m_DigitalWidgetPreference.isShowBatteryLevel(_iWidgetId)) {
					//Update battery level
					String l_strLevel=new StringBuilder(l_Context.getString(R.string.Clock_Battery_Symbol)).append(" ").append(m_iBatteryLevel).append("%").toString();
					l_BatteryLevel.setText(l_strLevel);
					l_BatteryLevel.setVisibility(View.VISIBLE);
				}
				else {
					l_BatteryLevel.setVisibility(View.INVISIBLE);
				}
				
				if (m_DigitalWidgetPreference.isShowNextAlarm(_iWidgetId)) {
					// Receives null when no alarm is stored, in which case the label shows no
					// text.
					l_NextAlarm.setText(GetFormatedNextAlarm(_iWidgetId));
					l_NextAlarm.setVisibility(View.VISIBLE);
				}
				else {
					l_NextAlarm.setVisibility(View.INVISIBLE);
				}
				
				//Render the layout into a bitmap
				l_BitmapView=CreateBitmapFromView(l_Context, l_ClockViews);
			}
			
			return l_BitmapView;
		}
		
		/**
		 * Takes the weekday from mCalendar but the day number and month from a new Date. On Monday
		 * 5 March, the result is the Monday resource, "-05-", then the March resource.
		 */
		String GetDayAndDate() {
			String l_strDayAndDate="";
			
			Date now=new Date();
			SimpleDateFormat SDF=new SimpleDateFormat("dd", Locale.US);
			
			l_strDayAndDate=new StringBuilder(l_strDayAndDate).append(GetDayAsShortString(mCalendar.get(Calendar.DAY_OF_WEEK))).append("-").append(SDF.format(now)).append("-").append(GetMonthAsShortString()).toString();
			return l_strDayAndDate;
		}
		
		public String GetDayAsShortString(int _iDay) {
			String l_strDay="";
			
			Context l_Context=DigitalClockWidgetUpdateService4x2.this;
			
			// Calendar.SUNDAY to SATURDAY are 1 to 7. Any other value leaves the empty string.
			switch (_iDay) {
				case Calendar.SUNDAY: l_strDay=l_Context.getString(R.string.Clock_Day_Short_Sun); break;
				case Calendar.MONDAY: l_strDay=l_Context.getString(R.string.Clock_Day_Short_Mon); break;
				case Calendar.TUESDAY: l_strDay=l_Context.getString(R.string.Clock_Day_Short_Tue); break;
				case Calendar.WEDNESDAY: l_strDay=l_Context.getString(R.string.Clock_Day_Short_Wed); break;
				case Calendar.THURSDAY: l_strDay=l_Context.getString(R.string.Clock_Day_Short_Thu); break;
				case Calendar.FRIDAY: l_strDay=l_Context.getString(R.string.Clock_Day_Short_Fri); break;
				case Calendar.SATURDAY: l_strDay=l_Context.getString(R.string.Clock_Day_Short_Sat); break;
			}
			
			return l_strDay;
		}
		
		public String GetMonthAsShortString() {
			String l_strMonth;
			Context l_Context=DigitalClockWidgetUpdateService4x2.this;
			Date now=new Date();
			SimpleDateFormat SDF=new SimpleDateFormat("MM", Locale.US);
			
			// "MM" in Locale.US always gives two ASCII digits, so "03" parses to 3 and selects the
			// March resource.
			int l_iMonth=Integer.valueOf(SDF.format(now));
			switch (l_iMonth) {
    			case 1: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Jan); break;
    			case 2: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Feb); break;
    			case 3: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Mar); break;
    			case 4: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Apr); break;
    			case 5: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_May); break;
    			case 6: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Jun); break;
    			case 7: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Jul); break;
    			case 8: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Aug); break;
    			case 9: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Sep); break;
    			case 10: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Oct); break;
    			case 11: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Nov); break;
    			case 12: l_strMonth=l_Context.getString(R.string.Clock_Month_Short_Dec); break;
    			default: l_strMonth=String.valueOf(l_iMonth); break;
    		}
			
			return l_strMonth;
		}
		
		/**
		 * Builds the next-alarm label from the stored text. The result is null when nothing is
		 * stored, and is otherwise the alarm symbol, a space and the uppercased day and time.
		 */
		private String GetFormatedNextAlarm(int _iWidgetId) {
			//Get next alarm from the preferences
			String l_strNextAlarm=m_DigitalClockPreference.getNextAlarm();
			
			if (TextUtils.isEmpty(l_strNextAlarm)) l_strNextAlarm=null;
			else {
				//Process it according to the format
				
				SimpleDateFormat Sdf_24=new SimpleDateFormat(DM24, Locale.US);
				try {
					Date l_Date=Sdf_24.parse(l_strNextAlarm);
					
					Calendar l_Calendar=Calendar.getInstance();
					l_Calendar.setTime(l_Date);
					
					String l_strDay=GetDayAsShortString(l_Calendar.get(Calendar.DAY_OF_WEEK));
					// In 12-hour mode, "Tue 19:30" becomes the Tuesday resource, " 7:30" and then
					// the PM resource, which is chosen from the parsed hour. In 24-hour mode it
					// stays "19:30" after the day.
					if (!Is24HourMode(_iWidgetId)) {
						SimpleDateFormat Sdf_12=new SimpleDateFormat(M12, Locale.US);
						l_strNextAlarm=Sdf_12.format(l_Date);
						
						l_strNextAlarm=new StringBuilder(l_strDay).append(" ").append(l_strNextAlarm).toString();
						if (l_Calendar.get(Calendar.AM_PM)==Calendar.PM) {
							l_strNextAlarm=new StringBuilder(l_strNextAlarm).append(" ").append(getString(R.string.Clock_PM)).toString();
						}
						else {
							l_strNextAlarm=new StringBuilder(l_strNextAlarm).append(" ").append(getString(R.string.Clock_AM)).toString();
						}
					}
					else {
						SimpleDateFormat Sdf=new SimpleDateFormat(M24, Locale.US);
						l_strNextAlarm=Sdf.format(l_Date);
						
						l_strNextAlarm=new StringBuilder(l_strDay).append(" ").append(l_strNextAlarm).toString();
					}
				}
				catch (ParseException e1) {
					e1.printStackTrace();
				}
				
				// Uppercasing covers the whole label, including the day and AM/PM resource texts,
				// before the alarm symbol is put in front.
				l_strNextAlarm=l_strNextAlarm.toUpperCase();
				l_strNextAlarm=new StringBuilder(DigitalClockWidgetUpdateService4x2.this.getString(R.string.Clock_Alarm_Symbol)).append(" ").append(l_strNextAlarm).toString();
			}
			
			return l_strNextAlarm;
		}
		
		/**
		 * Reads the same per-widget preference as the time digits, so the alarm label and the
		 * clock use matching 12- or 24-hour forms.
		 */
		private boolean Is24HourMode(int _iWidgetId) {
			//Whether this widget is set to 24-hour clock mode?
			return DigitalClockWidgetUpdateService4x2.this.m_DigitalWidgetPreference.is24HourFormat(_iWidgetId);
		}
		
		private Bitmap CreateBitmapFromView(Context context, View view) {
	        DisplayMetrics metrics=context.getResources().getDisplayMetrics();

	        int widgetWidth=metrics.widthPixels;
	        int widgetHeight=metrics.heightPixels;
	        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        // AT_MOST lets the view measure to its content, capped by the screen size. The bitmap
	        // therefore takes the content's size, never larger than the display.
	        view.measure(View.MeasureSpec.makeMeasureSpec(widgetWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(widgetHeight, View.MeasureSpec.AT_MOST));
	        view.layout(0, 0, widgetWidth, widgetHeight);

	        // ARGB_8888 uses four bytes per pixel, so a 1000 by 400 result holds 1,600,000 bytes.
	        // This is why UpdateWidget recycles it after each use.
	        Bitmap cache=Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvascache=new Canvas(cache);
	        view.draw(canvascache);

	        return cache;
	    }
	}
	
	/**
	 * Handles Battery Updates from system
	 * @param _dockState
	 * @param _batteryStatus
	 * @param _batteryLevel
	 */
	private void handleBatteryUpdate(int _dockState, int _batteryStatus, int _batteryLevel) {
        // Only the level is kept. An unchanged level leaves the field as it is, and the redraw
        // that follows uses whatever value is stored.
        if ((_batteryLevel!=this.m_iBatteryLevel)) {
        	this.m_iBatteryLevel=_batteryLevel;
        }
	}
}
