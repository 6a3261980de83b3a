/*
 * Provides a LinearLayout that inflates the segment-clock layout into itself, keeps public
 * references to its child views, and fills them with sample text when it is built. Both
 * constructors run Init, which must inflate before GetViewsReference looks up the children, and
 * only then can the sample text be set. SetStyle later applies one style to those same views by
 * loading the style's font from assets and then giving every text view the style's single color.
 * InitViewsState hides the date, battery and alarm fields and shows or hides the row of day labels
 * according to the stored preference.
 */
package andro.chal.easyclockwidgetlite.views;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.preference.DigitalClockPreference;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Custom perso digital clock.
 * 
 */
public class PersoDigitalClockShadow  extends LinearLayout {
		
	/**
	 * Public references to the inflated children, assigned by GetViewsReference. Other code can
	 * read or change them directly, and they stay null until Init has run.
	 */
	public  AutofitTextView m_HoursAndMinutes;
    /**
     * Made invisible in Init and left out of SetLook and InitColors, but the InitFont methods
     * still give it the shared typeface.
     */
    public  AutofitTextView m_HoursAndMinutes_Temp;
	public  AutofitTextView m_Seconds;
	public  AutofitTextView m_AM;
	public  AutofitTextView m_PM;
	/**
	 * Holds the seven day labels; InitViewsState changes only this row's visibility, so the labels
	 * inside it appear or hide together.
	 */
	public  LinearLayout m_DaysLayout;
	public  AutofitTextView m_SunDay;
	public  AutofitTextView m_MonDay;
	public  AutofitTextView m_TueDay;
	public  AutofitTextView m_WedDay;
	public  AutofitTextView m_ThuDay;
	public  AutofitTextView m_FriDay;
	public  AutofitTextView m_SatDay;
	public  AutofitTextView m_Date;
	public  AutofitTextView m_BatteryLevel;
	public  ImageView m_BatteryLevelIcon;
	public  AutofitTextView m_NextAlarm;


    /**
     * Built in Init from the given context and read again on each InitViewsState call.
     */
    DigitalClockPreference m_DigitalClockPreference;
		
	/**
	 * Init runs right after super, so the child views and sample text are ready as soon as
	 * construction returns.
	 */
	public PersoDigitalClockShadow(Context _Context) 
	{
		super(_Context);
        Init(_Context);
	}

	/**
	 * Constructor the platform calls when this view is declared in an XML layout; it runs the same
	 * Init.
	 */
	public PersoDigitalClockShadow(Context _Context, AttributeSet _AttributeSet) 
	{
		super(_Context, _AttributeSet);
        Init(_Context);
	}

    /**
     * The order matters: inflating adds the children, GetViewsReference finds them, and only then
     * can setText be called without a null reference.
     */
    public void Init(Context _Context)
    {
        m_DigitalClockPreference = new DigitalClockPreference(_Context);

		LayoutInflater l_LayoutInflater = LayoutInflater.from(_Context);
		// Passing this as the root with the two-argument inflate attaches the layout's views as
		// children of this LinearLayout, which lets the findViewById calls that follow find them.
		l_LayoutInflater.inflate(GetLayoutId(),this);
		
		// Get references
		GetViewsReference();

        // INVISIBLE rather than GONE, so the view still takes up its space in the layout.
        m_HoursAndMinutes_Temp.setVisibility(INVISIBLE);
        m_HoursAndMinutes.setText("88:88");
        m_Seconds.setText("88");
		m_Date.setText("88-88-8888");
		m_BatteryLevel.setText("B: 88");
		m_NextAlarm.setText("00:00 AM");

	}
	
	private int GetLayoutId()
	{
		return R.layout.clock_digital_clock_segment_view;
	}

	/**
	 * Each cast fails with ClassCastException if the layout declares a different view type at that
	 * id. An id that is missing yields null, and Init then fails on its first setText.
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
	 * Loads the typeface once and shares it across all the text views; createFromAsset throws a
	 * RuntimeException if the asset file cannot be found.
	 */
	private void InitFont(Context _Context)
	{
		Typeface l_Typeface= Typeface.createFromAsset(_Context.getAssets(), GetFontFileName());		
		
    	m_HoursAndMinutes.setTypeface(l_Typeface);
    	m_Seconds.setTypeface(l_Typeface);
		m_HoursAndMinutes_Temp.setTypeface(l_Typeface);
			
		m_AM.setTypeface(l_Typeface);
		m_PM.setTypeface(l_Typeface);

		m_SunDay.setTypeface(l_Typeface);
		m_MonDay.setTypeface(l_Typeface);
		m_TueDay.setTypeface(l_Typeface);
		m_WedDay.setTypeface(l_Typeface);
		m_ThuDay.setTypeface(l_Typeface);
		m_FriDay.setTypeface(l_Typeface);
		m_SatDay.setTypeface(l_Typeface);
		
		m_Date.setTypeface(l_Typeface);

		m_BatteryLevel.setTypeface(l_Typeface);
		m_NextAlarm.setTypeface(l_Typeface);
	}
	
	private String GetFontFileName()
	{
		String l_strFileName = DigitalClockStyle.DEFAULT_FONT_NAME;
		return l_strFileName;
	}

	/**
	 * Same as the default-font version, but the asset file name comes from the caller, which is
	 * how SetStyle applies a style's font.
	 */
	private void InitFont(Context _Context, String _strFontFileName)
	{
		Typeface l_Typeface= Typeface.createFromAsset(_Context.getAssets(), _strFontFileName);		
		
    	m_HoursAndMinutes.setTypeface(l_Typeface);
    	m_Seconds.setTypeface(l_Typeface);
		m_HoursAndMinutes_Temp.setTypeface(l_Typeface);
			
		m_AM.setTypeface(l_Typeface);
		m_PM.setTypeface(l_Typeface);

		m_SunDay.setTypeface(l_Typeface);
		m_MonDay.setTypeface(l_Typeface);
		m_TueDay.setTypeface(l_Typeface);
		m_WedDay.setTypeface(l_Typeface);
		m_ThuDay.setTypeface(l_Typeface);
		m_FriDay.setTypeface(l_Typeface);
		m_SatDay.setTypeface(l_Typeface);
		
		m_Date.setTypeface(l_Typeface);

		m_BatteryLevel.setTypeface(l_Typeface);
		m_NextAlarm.setTypeface(l_Typeface);
	}

	
	/**
	 * Font first, then color. Text and visibility are left as they are, so InitViewsState or other
	 * callers still control which fields show.
	 */
	public void SetStyle(Context _Context, DigitalClockStyle _DigitalClockStyle)
	{
    	InitFont(_Context, _DigitalClockStyle.m_strFont);
    	SetLook(_Context, _DigitalClockStyle);
	}
	
	/**
	 * Every visible text view gets the same m_iReliefDigitColor. m_HoursAndMinutes_Temp is not
	 * included and keeps whatever color the layout gave it.
	 */
	private void SetLook(Context _Context, DigitalClockStyle _DigitalClockStyle)
	{
		m_HoursAndMinutes.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
    	m_Seconds.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		
		m_AM.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		m_PM.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
									
		m_SunDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		m_MonDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		m_TueDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		m_WedDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		m_ThuDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		m_FriDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		m_SatDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		
		m_Date.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		m_BatteryLevel.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		m_NextAlarm.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
	}

	/**
	 * Gives the same set of views as SetLook the color resource Col_Digital_Clock_Relief, looking
	 * the resource up once for each view.
	 */
	private void InitColors(Context _Context)
	{
		m_HoursAndMinutes.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
    	m_Seconds.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		
		m_AM.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		m_PM.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
									
		m_SunDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		m_MonDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		m_TueDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		m_WedDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		m_ThuDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		m_FriDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		m_SatDay.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		
		m_Date.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		m_BatteryLevel.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
		m_NextAlarm.setTextColor(_Context.getResources().getColor(R.color.Col_Digital_Clock_Relief));
	}

   	public void InitViewsState()
	{
        // INVISIBLE keeps each field's space, so hiding these does not move the remaining clock
        // parts.
        m_Date.setVisibility(INVISIBLE);
		m_BatteryLevel.setVisibility(INVISIBLE);
		m_NextAlarm.setVisibility(INVISIBLE);


        // The preference is read on every call, so calling this again after the setting changes
        // updates the day row.
        if(m_DigitalClockPreference.isShowDay())
            m_DaysLayout.setVisibility(VISIBLE);
        else
            m_DaysLayout.setVisibility(INVISIBLE);
    }

}
