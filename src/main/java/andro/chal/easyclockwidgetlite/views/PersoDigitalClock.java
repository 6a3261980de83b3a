/*
 * Draws a digital clock inside a LinearLayout inflated from a segment layout: hours and minutes,
 * optional seconds, an AM or PM marker, the current weekday, the date, the battery level and the
 * next alarm. Init inflates the layout and binds the child views, and InitViewsState copies the
 * DigitalClockPreference switches into fields and sets which views are visible. The ticker started
 * in onAttachedToWindow reads those fields once a second to refresh the time, day and date.
 * Battery and next-alarm text are pushed by a BroadcastReceiver that is registered on attach and
 * unregistered on detach. SetStyle re-fonts and recolours the text views from a DigitalClockStyle,
 * while the private shadow helpers apply fixed looks built from one colour resource.
 */
package andro.chal.easyclockwidgetlite.views;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PersoDigitalClock extends LinearLayout
{
	/**
	 * Next-alarm display patterns. M12 shows the hour unpadded from 1 to 12. DM24 is the pattern
	 * the stored alarm text is parsed with: "E" is a day-name abbreviation and "k" an hour from 1
	 * to 24.
	 */
	private static final String M24 = "H:mm";
	private static final String M12 = "h:mm";
	private static final String DM24 = "E k:mm";

	public AutofitTextView m_HoursAndMinutes;
	public AutofitTextView m_HoursAndMinutes_Temp;
	public AutofitTextView m_Seconds;
	public AutofitTextView m_AM;
	public AutofitTextView m_PM;

	/**
	 * Holds the seven weekday views. UpdateDaysView leaves one of them visible, so the row shows
	 * only today's name.
	 */
	public LinearLayout m_DaysLayout;
	public AutofitTextView m_SunDay;
	public AutofitTextView m_MonDay;
	public AutofitTextView m_TueDay;
	public AutofitTextView m_WedDay;
	public AutofitTextView m_ThuDay;
	public AutofitTextView m_FriDay;
	public AutofitTextView m_SatDay;

	public AutofitTextView m_BatteryLevel;
	public ImageView m_BatteryLevelIcon;

	public AutofitTextView m_Date;

	public AutofitTextView m_NextAlarm;

	/**
	 * Created once in Init and reused by the ticker, which resets it to the current time on each
	 * run.
	 */
	Calendar m_Calendar;

	/**
	 * Clock-face patterns chosen by SetFormat. Both pad the hour to two digits, so 7:05 in the
	 * morning renders "07:05" in either mode.
	 */
	private static final String m12 = "hh:mm";
	private static final String m24 = "HH:mm";

	/**
	 * Read by the ticker on each run. m_bUseAmPm is set by SetFormat. m_bShowSeconds stays false
	 * until InitViewsState runs, so until then only hours and minutes tick.
	 */
	boolean m_bShowSeconds;
	boolean m_bUseAmPm;

	/**
	 * Either m24 or m12. It is set by SetFormat and read freshly by each tick.
	 */
	String m_Format;

	/**
	 * Set to true by InitViewsState when the matching preference is on. The ticker and the
	 * receiver test them to decide which views to refresh.
	 */
	boolean m_bShowDay;
	boolean m_bShowDate;
	boolean m_bShowBatteryLevel;
	boolean m_bShowNextAlarm;

	DigitalClockPreference m_DigitalClockPreference;
	/**
	 * Created in onAttachedToWindow without a looper argument, so it posts to the thread that
	 * attaches the view and owns the child views.
	 */
	private Handler m_Handler;

	private Runnable m_Ticker;
	/**
	 * Set on detach so a tick already posted returns without posting another, which ends the
	 * chain. It is cleared on attach before a new ticker starts.
	 */
	private boolean m_bIsTickerStopped = false;
	/**
	 * Two-digit day, two-digit month and four-digit year, separated by dashes. It is formatted
	 * with Locale.US in UpdateDate.
	 */
	private String m_strDateFormat = "dd-MM-yyyy";
	/**
	 * Holds -1 until the first battery broadcast. Battery levels are never negative, so the first
	 * real reading always differs from -1 and is stored.
	 */
	private int m_iBatteryLevel = -1;

	public PersoDigitalClock(Context context)
	{
		super(context);

		Init(context);
	}

	public PersoDigitalClock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	/**
	 * Must run before any other method touches the child views. It creates the preference reader,
	 * inflates and binds the children, hides the spare time view and the day row, and picks the
	 * time pattern. Visibility switches are not read here; InitViewsState does that.
	 */
	public void Init(Context context)
	{
		m_DigitalClockPreference = new DigitalClockPreference(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated children to this layout, which is why the
		// findViewById calls that follow can reach them.
		inflater.inflate(GetLayoutId(), this);

		GetViewsReference();

		m_HoursAndMinutes_Temp.setVisibility(View.INVISIBLE);
		m_DaysLayout.setVisibility(View.INVISIBLE);

		// Keeps an existing calendar if Init is called a second time.
		if (m_Calendar == null)
		{
			m_Calendar = Calendar.getInstance();
		}

		SetFormat();
	}

	private int GetLayoutId()
	{
		return (R.layout.clock_digital_clock_segment_view);
	}

	/**
	 * Each cast assumes the layout declares that id with an AutofitTextView, or a LinearLayout for
	 * the day row. A missing id leaves the field null.
	 */
	private void GetViewsReference()
	{
		m_HoursAndMinutes = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_HoursAndMinutes);

		m_HoursAndMinutes_Temp = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_HoursAndMinutes_Temp);

		m_Seconds = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Seconds);

		m_AM = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_AM);

		m_PM = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_PM);

		m_DaysLayout = (LinearLayout) findViewById(R.id.Clock_DigitalClock_Days_Layout);
		
		m_SunDay = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Days_Sun);

		m_MonDay = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Days_Mon);

		m_TueDay = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Days_Tue);

		m_WedDay = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Days_Wed);

		m_ThuDay = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Days_Thu);

		m_FriDay = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Days_Fri);

		m_SatDay = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Days_Sat);

		m_Date = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Date);

		m_BatteryLevel = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Battery_Level);
		
		m_NextAlarm = (AutofitTextView) findViewById(R.id.Clock_DigitalClock_Next_Alarm);
	}

	/**
	 * Loads the font from DigitalClockStyle.DEFAULT_FONT_NAME and applies it to the same text
	 * views as the overload below.
	 */
	private void InitFont(Context _Context)
	{
		Typeface font = Typeface.createFromAsset(_Context.getAssets(), GetFontFileName());
		m_HoursAndMinutes.setTypeface(font);
		m_Seconds.setTypeface(font);
		m_HoursAndMinutes_Temp.setTypeface(font);
		m_AM.setTypeface(font);
		m_PM.setTypeface(font);

		m_SunDay.setTypeface(font);
		m_MonDay.setTypeface(font);
		m_TueDay.setTypeface(font);
		m_WedDay.setTypeface(font);
		m_ThuDay.setTypeface(font);
		m_FriDay.setTypeface(font);
		m_SatDay.setTypeface(font);

		m_Date.setTypeface(font);
		m_BatteryLevel.setTypeface(font);
		m_NextAlarm.setTypeface(font);

	}

	/**
	 * Creates one Typeface from the app's assets and shares it across every text view, including
	 * the hidden spare time view. The file name must exist in the assets folder.
	 */
	private void InitFont(Context _Context, String _strFontFileName)
	{
		Typeface font = Typeface.createFromAsset(_Context.getAssets(), _strFontFileName);
		m_HoursAndMinutes.setTypeface(font);
		m_Seconds.setTypeface(font);
		m_HoursAndMinutes_Temp.setTypeface(font);
		m_AM.setTypeface(font);
		m_PM.setTypeface(font);

		m_SunDay.setTypeface(font);
		m_MonDay.setTypeface(font);
		m_TueDay.setTypeface(font);
		m_WedDay.setTypeface(font);
		m_ThuDay.setTypeface(font);
		m_FriDay.setTypeface(font);
		m_SatDay.setTypeface(font);

		m_Date.setTypeface(font);
		m_BatteryLevel.setTypeface(font);
		m_NextAlarm.setTypeface(font);
	}

	private String GetFontFileName()
	{
		return (DigitalClockStyle.DEFAULT_FONT_NAME);
	}

	/**
	 * Gives the time, AM/PM and day views the Col_Digital_Clock resource colour, then hands over
	 * to SetSpookyShadow.
	 */
	private void InitColors(Context _Context)
	{

		m_HoursAndMinutes.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));

		m_Seconds.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_AM.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_PM.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));

		m_SunDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_MonDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_TueDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_WedDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_ThuDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_FriDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_SatDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock));

		// Replaces the colours just set with black for those same views, leaving the resource
		// colour only in their glow.
		SetSpookyShadow(_Context);
	}

	/**
	 * The font is applied first, then SetLook sets colours, shadows and background from the same
	 * style.
	 */
	public void SetStyle(Context _Context, DigitalClockStyle _DigitalClockStyle)
	{
		InitFont(_Context,_DigitalClockStyle.m_strFont);
		SetLook(_Context, _DigitalClockStyle);
	}

	/**
	 * Uses one digit colour for all text views. Each group uses its own shadow radius, and all
	 * share the style's offset and shadow colour.
	 */
	private void SetLook(Context _Context, DigitalClockStyle _DigitalClockStyle)
	{
		m_HoursAndMinutes.setTextColor(_DigitalClockStyle.m_iDigitColor);

		m_Seconds.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_AM.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_PM.setTextColor(_DigitalClockStyle.m_iDigitColor);

		m_SunDay.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_MonDay.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_TueDay.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_WedDay.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_ThuDay.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_FriDay.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_SatDay.setTextColor(_DigitalClockStyle.m_iDigitColor);

		m_Date.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_BatteryLevel.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_NextAlarm.setTextColor(_DigitalClockStyle.m_iDigitColor);

		// When m_bUseShadow is false no shadow call is made, so shadows set by an earlier call
		// stay in place.
		if (_DigitalClockStyle.m_bUseShadow)
		{
			m_HoursAndMinutes.setShadowLayer(_DigitalClockStyle.m_fHourShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_Seconds.setShadowLayer(_DigitalClockStyle.m_fSecondsShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_AM.setShadowLayer(_DigitalClockStyle.m_fAmPmShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_PM.setShadowLayer(_DigitalClockStyle.m_fAmPmShadowRadius, 
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_SunDay.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_MonDay.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_TueDay.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_WedDay.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_ThuDay.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_FriDay.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			m_SatDay.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);

			// The date, battery and next-alarm views share the days' shadow radius.
			m_Date.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);
			
			m_BatteryLevel.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);
			
			m_NextAlarm.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);
		}

		// A non-gradient style paints a flat colour. A gradient style uses a drawable resource
		// instead.
		if (!_DigitalClockStyle.m_bIsBgGradient)
		{
			this.setBackgroundColor(_DigitalClockStyle.m_iBgColor);
		} else
		{
			// A gradient style whose id is 0 leaves the current background as it is.
			if (_DigitalClockStyle.m_iBgRessourceId != 0)
			{
				this.setBackgroundResource(_DigitalClockStyle.m_iBgRessourceId);
			}
		}
	}

	/**
	 * Loads a drawable and tints it with the given colour. The caller receives the tinted
	 * drawable.
	 */
	public Drawable GetDrawableIcon(Context _Context, int _iRessources, int _iColor)
	{
		Drawable l_Drawable = _Context.getResources().getDrawable(_iRessources);
		// mutate gives this drawable its own state, so the colour filter does not spread to other
		// uses of the same resource.
		Drawable l_CopyDrawable = l_Drawable.mutate();
		// SRC_ATOP paints the colour only over the icon's existing pixels, keeping its transparent
		// areas clear.
		l_CopyDrawable.setColorFilter(_iColor, PorterDuff.Mode.SRC_ATOP);
		return (l_CopyDrawable);
	}

	/**
	 * Adds a centred glow in the resource colour, with the radius shrinking from 10 for the time
	 * to 1 for the day names. Text colours are not changed.
	 */
	private void SetGlowingShadow(Context _Context)
	{
		m_HoursAndMinutes.setShadowLayer(10, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_Seconds.setShadowLayer(6, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_AM.setShadowLayer(2, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_PM.setShadowLayer(2, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));

		m_SunDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_MonDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_TueDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_WedDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_ThuDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_FriDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_SatDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
	}

	/**
	 * Pairs black text with the same centred glows as SetGlowingShadow, so the digits appear as
	 * dark shapes outlined by light.
	 */
	private void SetSpookyShadow(Context _Context)
	{
		m_HoursAndMinutes.setTextColor(Color.BLACK);
		m_HoursAndMinutes.setShadowLayer(10, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));

		m_Seconds.setTextColor(Color.BLACK);
		m_Seconds.setShadowLayer(6, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));

		m_AM.setTextColor(Color.BLACK);
		m_AM.setShadowLayer(2, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));

		m_PM.setTextColor(Color.BLACK);
		m_PM.setShadowLayer(2, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));

		m_SunDay.setTextColor(Color.BLACK);
		m_MonDay.setTextColor(Color.BLACK);
		m_TueDay.setTextColor(Color.BLACK);
		m_WedDay.setTextColor(Color.BLACK);
		m_ThuDay.setTextColor(Color.BLACK);
		m_FriDay.setTextColor(Color.BLACK);
		m_SatDay.setTextColor(Color.BLACK);

		m_SunDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_MonDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_TueDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_WedDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_ThuDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_FriDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_SatDay.setShadowLayer(1, 0, 0, _Context.getResources().getColor(R.color.Col_Digital_Clock));
	}

	/**
	 * Pairs black text with a tight shadow shifted one pixel right and down, giving a pressed-in
	 * look.
	 */
	private void SetEngravedShadow(Context _Context)
	{
		int l_Color = Color.BLACK;

		m_HoursAndMinutes.setTextColor(l_Color);
		m_HoursAndMinutes.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_Seconds.setTextColor(l_Color);
		m_Seconds.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_AM.setTextColor(l_Color);
		m_AM.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_PM.setTextColor(l_Color);
		m_PM.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));

		m_SunDay.setTextColor(l_Color);
		m_MonDay.setTextColor(l_Color);
		m_TueDay.setTextColor(l_Color);
		m_WedDay.setTextColor(l_Color);
		m_ThuDay.setTextColor(l_Color);
		m_FriDay.setTextColor(l_Color);
		m_SatDay.setTextColor(l_Color);

		m_SunDay.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_MonDay.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_TueDay.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_WedDay.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_ThuDay.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_FriDay.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		m_SatDay.setShadowLayer(0.6f, 1, 1, _Context.getResources().getColor(R.color.Col_Digital_Clock));
		// Unlike the other fixed looks, this one also replaces the view's background.
		setBackgroundResource(R.drawable.bg_black_to_gray);
	}

	/**
	 * Re-reads the 12/24-hour mode and every display preference, then sets each optional view's
	 * visibility to match. Call it after Init and whenever the preferences change.
	 */
	public void InitViewsState()
	{
		SetFormat();

		// Both markers start hidden. In 12-hour mode the ticker shows one of them on its next run;
		// in 24-hour mode they stay hidden.
		m_PM.setVisibility(View.INVISIBLE);
		m_AM.setVisibility(View.INVISIBLE);

		if (IsShowSeconds())
		{
			m_Seconds.setVisibility(View.VISIBLE);
			m_bShowSeconds = true;
		} else
		{
			m_Seconds.setVisibility(View.INVISIBLE);
			m_bShowSeconds = false;
		}

		if (IsShowDay())
		{
			m_bShowDay = true;
			m_DaysLayout.setVisibility(View.VISIBLE);
		} else
		{
			m_DaysLayout.setVisibility(View.INVISIBLE);
		}

		if (IsShowDate())
		{
			m_bShowDate = true;
			m_Date.setVisibility(View.VISIBLE);
		} else
		{
			m_Date.setVisibility(View.INVISIBLE);
		}

		if (IsShowBatteryLevel())
		{
			m_bShowBatteryLevel = true;
			m_BatteryLevel.setVisibility(View.VISIBLE);

			// Shows the level stored so far, which is -1 if no battery broadcast has arrived yet.
			UpdateBatteryLevel();
		} else
		{
			m_BatteryLevel.setVisibility(View.INVISIBLE);
		}

		if (IsShowNextAlarm())
		{
			m_bShowNextAlarm = true;
			m_NextAlarm.setVisibility(View.VISIBLE);

			// Fills the alarm text at once instead of waiting for the next-alarm broadcast.
			UpdateNextAlarm();
		} else
		{
			m_bShowNextAlarm = false;
			m_NextAlarm.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Starts the one-second ticker and the broadcast receiver. Each attach creates a new Handler
	 * and a new Runnable.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		this.m_bIsTickerStopped = false;
		super.onAttachedToWindow();

		m_Handler = new Handler();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("andro.chal.easyclockwidgetlite.alarm.ALARM_NEXT_ALARM");

		// Registered here and unregistered in onDetachedFromWindow, so attach and detach must come
		// in pairs. ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives
		// soon after registering.
		getContext().registerReceiver(m_IntentReceiver, filter);

		m_Ticker = new Runnable()
		{
			@Override
			public void run()
			{
				if (!m_bIsTickerStopped)
				{
					m_Calendar.setTimeInMillis(System.currentTimeMillis());

					// A new formatter on each tick picks up any m_Format change made by SetFormat.
					SimpleDateFormat SDF_H = new SimpleDateFormat(m_Format, Locale.US);
					m_HoursAndMinutes.setText(SDF_H.format(m_Calendar.getTime()));

					if (m_bShowSeconds)
					{
						SimpleDateFormat SDF_S = new SimpleDateFormat("ss", Locale.US);
						m_Seconds.setText(SDF_S.format(m_Calendar.getTime()));
					}

					if (m_bUseAmPm)
					{
						// Checks AM and PM separately, so each tick shows exactly one marker and
						// hides the other.
						int l_iAmPm = m_Calendar.get(Calendar.AM_PM);
						if (l_iAmPm == Calendar.AM)
						{
							m_AM.setVisibility(View.VISIBLE);
							m_PM.setVisibility(View.INVISIBLE);
						} else if (l_iAmPm == Calendar.PM)
						{
							m_PM.setVisibility(View.VISIBLE);
							m_AM.setVisibility(View.INVISIBLE);
						}
					}

					if (m_bShowDay)
					{
						// Calendar.DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY
						// (7), the values that UpdateDaysView switches on.
						int l_WeekDay = m_Calendar.get(Calendar.DAY_OF_WEEK);
						UpdateDaysView(l_WeekDay);
					}

					if (m_bShowDate)
					{
						UpdateDate();
					}

					// Schedule the next tick on the next full second
					long now = SystemClock.uptimeMillis();
					// For example, now = 12345 gives 12345 % 1000 = 345, so next is 13000. At
					// exactly 13000 it gives 14000, a full second later. postAtTime measures time
					// in uptime, which is why SystemClock.uptimeMillis is used rather than the
					// wall clock.
					long next = now + (1000 - now % 1000);
					m_Handler.postAtTime(m_Ticker, next);
				}
			}
		};

		// Runs the first tick at once, so the face is filled as soon as it attaches rather than up
		// to a second later.
		m_Ticker.run();
	}

	/**
	 * Reads the clock again through a new Date instead of using m_Calendar. It is called on each
	 * tick while the date is shown.
	 */
	private void UpdateDate()
	{
		Date now = new Date();
		SimpleDateFormat SDF = new SimpleDateFormat(m_strDateFormat, Locale.US);
		m_Date.setText(SDF.format(now));
	}

	/**
	 * Only the level is used; plugged and status are accepted but not read. A repeated broadcast
	 * with the same level causes no redraw. A new level is stored even while the battery view is
	 * off.
	 */
	private void handleBatteryUpdate(int plugged, int status, int level)
	{
		if (level != m_iBatteryLevel)
		{
			m_iBatteryLevel = level;
			if (m_bShowBatteryLevel)
			{
				UpdateBatteryLevel();
			}
		}
	}

	private void UpdateBatteryLevel()
	{
		// For level 57 this gives the battery symbol string, a space, and "57%".
		String l_strLevel = getContext().getString(R.string.Clock_Battery_Symbol) + " " + m_iBatteryLevel + "%";
		m_BatteryLevel.setText(l_strLevel);
	}

	/**
	 * Hides the view when there is no stored alarm, so an empty alarm leaves no leftover text.
	 */
	private void UpdateNextAlarm()
	{
		String l_strNextAlarm = GetFormatedNextAlarm();

		if (!TextUtils.isEmpty(l_strNextAlarm))
		{
			m_NextAlarm.setText(l_strNextAlarm);
			m_NextAlarm.setVisibility(View.VISIBLE);
		} else
		{
			m_NextAlarm.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns null when nothing is stored, which UpdateNextAlarm treats as "hide". Otherwise it
	 * returns the alarm symbol, a space, and the upper-cased day and time.
	 */
	private String GetFormatedNextAlarm()
	{
		// The stored next alarm is parsed with the "E k:mm" format
		String l_strNextAlarm = m_DigitalClockPreference.getNextAlarm();
		if (TextUtils.isEmpty(l_strNextAlarm))
		{
			l_strNextAlarm = null;
		} else
		{
			// Locale.US means the stored day name must be an English abbreviation for parsing to
			// succeed.
			SimpleDateFormat Sdf_24 = new SimpleDateFormat(DM24, Locale.US);

			try
			{
				Date l_Date = Sdf_24.parse(l_strNextAlarm);

				Calendar l_Calendar = Calendar.getInstance();
				l_Calendar.setTime(l_Date);

				// The label comes from the app's own short day strings, chosen by the parsed
				// date's day of week. The stored day text is not used for it.
				String l_strDay = GetDayAsString(l_Calendar.get(Calendar.DAY_OF_WEEK));

				// In 12-hour mode a stored "Mon 19:30" is formatted as "7:30" by M12. The day
				// string goes in front and the PM string after, since hour 19 falls in
				// Calendar.PM.
				if (!Is24HourMode())
				{
					SimpleDateFormat Sdf_12 = new SimpleDateFormat(M12, Locale.US);
					l_strNextAlarm = Sdf_12.format(l_Date);

					l_strNextAlarm = l_strDay + " " + l_strNextAlarm;

					if (l_Calendar.get(Calendar.AM_PM) == Calendar.PM)
					{
						l_strNextAlarm = l_strNextAlarm + " " + getContext().getString(R.string.Clock_PM);
					} else
					{
						l_strNextAlarm = l_strNextAlarm + " " + getContext().getString(R.string.Clock_AM);
					}
				} else
				{
					// "H" counts hours 0 to 23, so an alarm at midnight shows as 0:mm.
					SimpleDateFormat Sdf = new SimpleDateFormat(M24, Locale.US);
					l_strNextAlarm = Sdf.format(l_Date);
					l_strNextAlarm = l_strDay + " " + l_strNextAlarm;
				}
			} catch (ParseException e1)
			{
				// If parsing fails, the stored text is kept as it was and still goes through
				// upper-casing and the alarm prefix below.
				e1.printStackTrace();
			}

			// Upper-casing applies to the whole text, including the day and AM/PM strings taken
			// from resources.
			l_strNextAlarm = l_strNextAlarm.toUpperCase();
			l_strNextAlarm = getContext().getString(R.string.Clock_Alarm_Symbol) + " " + l_strNextAlarm;
		}

		return (l_strNextAlarm);
	}

	/**
	 * Maps Calendar.SUNDAY to Calendar.SATURDAY onto the short day-name resources. Any other value
	 * returns an empty string.
	 */
	public String GetDayAsString(int _iDay)
	{
		String l_strDay = "";

		switch (_iDay)
		{
			case Calendar.SUNDAY:
				l_strDay = getContext().getString(R.string.Clock_Day_Short_Sun);
				break;
			case Calendar.MONDAY:
				l_strDay = getContext().getString(R.string.Clock_Day_Short_Mon);
				break;
			case Calendar.TUESDAY:
				l_strDay = getContext().getString(R.string.Clock_Day_Short_Tue);
				break;
			case Calendar.WEDNESDAY:
				l_strDay = getContext().getString(R.string.Clock_Day_Short_Wed);
				break;
			case Calendar.THURSDAY:
				l_strDay = getContext().getString(R.string.Clock_Day_Short_Thu);
				break;
			case Calendar.FRIDAY:
				l_strDay = getContext().getString(R.string.Clock_Day_Short_Fri);
				break;
			case Calendar.SATURDAY:
				l_strDay = getContext().getString(R.string.Clock_Day_Short_Sat);
				break;
		}
		return (l_strDay);
	}

	/**
	 * NFD splits an accented letter into its base letter and a combining mark, and the regex then
	 * removes the marks. For example, "Février" becomes "Fevrier".
	 */
	public String RemoveAccents(String _strText)
	{
		return Normalizer.normalize(_strText, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	private void UpdateDaysView(int _iDayOfWeek)
	{
		// Show only the current day, hide all the others
		switch (_iDayOfWeek)
		{
			// Any value outside Calendar.SUNDAY to Calendar.SATURDAY leaves every day view
			// unchanged.
			case Calendar.SUNDAY:
				m_SunDay.setVisibility(View.VISIBLE);
				m_MonDay.setVisibility(View.INVISIBLE);
				m_TueDay.setVisibility(View.INVISIBLE);
				m_WedDay.setVisibility(View.INVISIBLE);
				m_ThuDay.setVisibility(View.INVISIBLE);
				m_FriDay.setVisibility(View.INVISIBLE);
				m_SatDay.setVisibility(View.INVISIBLE);
				break;
			case Calendar.MONDAY:
				m_MonDay.setVisibility(View.VISIBLE);
				m_SunDay.setVisibility(View.INVISIBLE);
				m_TueDay.setVisibility(View.INVISIBLE);
				m_WedDay.setVisibility(View.INVISIBLE);
				m_ThuDay.setVisibility(View.INVISIBLE);
				m_FriDay.setVisibility(View.INVISIBLE);
				m_SatDay.setVisibility(View.INVISIBLE);
				break;
			case Calendar.TUESDAY:
				m_TueDay.setVisibility(View.VISIBLE);
				m_SunDay.setVisibility(View.INVISIBLE);
				m_MonDay.setVisibility(View.INVISIBLE);
				m_WedDay.setVisibility(View.INVISIBLE);
				m_ThuDay.setVisibility(View.INVISIBLE);
				m_FriDay.setVisibility(View.INVISIBLE);
				m_SatDay.setVisibility(View.INVISIBLE);
				break;
			case Calendar.WEDNESDAY:
				m_WedDay.setVisibility(View.VISIBLE);
				m_SunDay.setVisibility(View.INVISIBLE);
				m_MonDay.setVisibility(View.INVISIBLE);
				m_TueDay.setVisibility(View.INVISIBLE);
				m_ThuDay.setVisibility(View.INVISIBLE);
				m_FriDay.setVisibility(View.INVISIBLE);
				m_SatDay.setVisibility(View.INVISIBLE);
				break;
			case Calendar.THURSDAY:
				m_ThuDay.setVisibility(View.VISIBLE);
				m_SunDay.setVisibility(View.INVISIBLE);
				m_MonDay.setVisibility(View.INVISIBLE);
				m_TueDay.setVisibility(View.INVISIBLE);
				m_WedDay.setVisibility(View.INVISIBLE);
				m_FriDay.setVisibility(View.INVISIBLE);
				m_SatDay.setVisibility(View.INVISIBLE);
				break;
			case Calendar.FRIDAY:
				m_FriDay.setVisibility(View.VISIBLE);
				m_SunDay.setVisibility(View.INVISIBLE);
				m_MonDay.setVisibility(View.INVISIBLE);
				m_TueDay.setVisibility(View.INVISIBLE);
				m_WedDay.setVisibility(View.INVISIBLE);
				m_ThuDay.setVisibility(View.INVISIBLE);
				m_SatDay.setVisibility(View.INVISIBLE);
				break;
			case Calendar.SATURDAY:
				m_SatDay.setVisibility(View.VISIBLE);
				m_SunDay.setVisibility(View.INVISIBLE);
				m_MonDay.setVisibility(View.INVISIBLE);
				m_TueDay.setVisibility(View.INVISIBLE);
				m_WedDay.setVisibility(View.INVISIBLE);
				m_ThuDay.setVisibility(View.INVISIBLE);
				m_FriDay.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * Setting the stop flag makes any tick already posted return without posting another.
	 * Unregistering here balances the registration made on attach.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		this.m_bIsTickerStopped = true;
		getContext().unregisterReceiver(m_IntentReceiver);
	}

	/**
	 * Reads the preference through DigitalClockPreference. Its callers are SetFormat and
	 * GetFormatedNextAlarm.
	 */
	private boolean Is24HourMode()
	{
		return (m_DigitalClockPreference.is24HourFormat());
	}

	/**
	 * This and the other IsShow methods below are read only by InitViewsState, which copies their
	 * results into the display fields.
	 */
	private boolean IsShowSeconds()
	{
		return (m_DigitalClockPreference.isShowSeconds());
	}

	private boolean IsShowDay()
	{
		return (m_DigitalClockPreference.isShowDay());
	}

	private boolean IsShowDate()
	{
		return (m_DigitalClockPreference.isShowDate());
	}

	private boolean IsShowBatteryLevel()
	{
		return (m_DigitalClockPreference.isShowBatteryLevel());
	}

	private boolean IsShowNextAlarm()
	{
		return (m_DigitalClockPreference.isShowNextAlarm());
	}

	/**
	 * Runs from Init and again from InitViewsState, so a changed 12/24-hour setting takes effect
	 * on the next InitViewsState call. m_bUseAmPm tells the ticker whether to drive the AM/PM
	 * views.
	 */
	private void SetFormat()
	{
		// Apply format.

		if (Is24HourMode())
		{
			// "HH" gives 00 to 23, so midnight reads 00:00. "hh" gives 01 to 12, and the AM/PM
			// views tell the halves apart.
			m_Format = m24;
			m_bUseAmPm = false;
		} else
		{
			m_Format = m12;
			m_bUseAmPm = true;
		}
	}

	/**
	 * Handles battery level changes and next alarm updates
	 **/
	public final BroadcastReceiver m_IntentReceiver = new BroadcastReceiver()
	{
		// The two action checks are independent. An action must also be listed in the filter built
		// in onAttachedToWindow to reach this method.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if (Intent.ACTION_BATTERY_CHANGED.equals(action))
			{
				// An extra that is missing falls back to its default, so a battery broadcast
				// without a level reads as 0%.
				handleBatteryUpdate(intent.getIntExtra("plugged", 0),
						intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN),
						intent.getIntExtra("level", 0));
			}

			// This broadcast's extras are not read. The text is rebuilt from preferences, and only
			// while the next-alarm view is enabled.
			if ("andro.chal.easyclockwidgetlite.alarm.ALARM_NEXT_ALARM".equals(action) && m_bShowNextAlarm)
			{
				UpdateNextAlarm();
			}
		}
	};
}
