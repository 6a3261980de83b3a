/*
 * Describes one digital clock appearance as public fields covering font, look, per-element colors,
 * shadow and relief settings, background and brightness. It has no behavior of its own, and code
 * using a style reads and writes the fields directly.
 */
package andro.chal.easyclockwidgetlite.items;

public class DigitalClockStyle
{
    public String  m_strName;
    public String  m_strFont;

    /**
     * A default font path; neither constructor assigns it to m_strFont.
     */
    public static  String DEFAULT_FONT_NAME    = "fonts/LcdSegment.ttf";

    /**
     * Meant to hold one of the LOOK_ constants below; nothing here checks the range.
     */
    public int     m_iLook;

    public int     m_iDigitColor;
    public int     m_iDayColor;
    public int     m_iDateColor;
    public int     m_iBatteryLevelColor;
    public int     m_iNextAlarmColor;
    
    /**
     * The shadow color, the radii for hour, seconds, AM/PM and day text, and the offsets are
     * stored separately from this flag and keep their values even when it is false.
     */
    public boolean m_bUseShadow;
    public int     m_iShadowColor;
    public float   m_fHourShadowRadius;
    public float   m_fSecondsShadowRadius;
    public float   m_fAmPmShadowRadius;
    public float   m_fDaysShadowRadius;
    public float   m_fShadowDx;
    public float   m_fShadowDy;

    public boolean m_bUseReliefDigit;
    public int     m_iReliefDigitColor;

    public boolean m_bIsBgGradient;
    public int     m_iBgColor;
    public int     m_iBgTopColor;
    public int     m_iBgMiddleColor;
    public int     m_iBgBottomColor;
    public int     m_iBgRessourceId;
    public int     m_iBrightness;

    public int     m_iMenuIconColor;

    /**
     * Possible values for m_iLook, numbered 1 to 4; a default-constructed style has look 0, which
     * matches none of them.
     */
    static public int  LOOK_GLOWING = 1;
    static public int  LOOK_MODERN = 2;
    static public int  LOOK_ENGRAVED = 3;
    static public int  LOOK_NORMAL = 4;

    /**
     * Leaves every field at its Java default: null strings, zero numbers and false flags.
     */
    public DigitalClockStyle()
    {
    }

    /**
     * Assigns each of the 26 arguments to its field without validation. The argument order must
     * match exactly, because adjacent ints such as the five text colors or the four background
     * colors can be swapped without a compile error.
     */
    public DigitalClockStyle(String _strName, String _strFont, int _iLook, int _iDigitColor, int _iDayColor, int _iDateColor, int _iBatteryLevelColor, int _iNextAlarmColor,
                             boolean _bUseShadow, int _iShadowColor, float _fHourShadowRadius, float _fSecondsShadowRadius, float _fAmPmShadowRadius, float _fDaysShadowRadius,
                             float _fShadowDx, float _fShadowDy, boolean _bUseReliefDigit, int _iReliefDigitColor, boolean _bIsBgGradient, int _iBgColor, int _iBgTopColor,
                             int _iBgMiddleColor, int _iBgBottomColor, int _iBgRessourceId, int _iBrightness, int _iMenuIconColor)
    {
        m_strName = _strName;
        m_strFont = _strFont;

        m_iLook = _iLook;
        m_iDigitColor = _iDigitColor;
        m_iDayColor = _iDayColor;
        m_iDateColor = _iDateColor;
        m_iBatteryLevelColor = _iBatteryLevelColor;
        m_iNextAlarmColor = _iNextAlarmColor;

        m_bUseShadow = _bUseShadow;
        m_iShadowColor = _iShadowColor;

        m_fHourShadowRadius = _fHourShadowRadius;
        m_fSecondsShadowRadius = _fSecondsShadowRadius;
        m_fAmPmShadowRadius = _fAmPmShadowRadius;
        m_fDaysShadowRadius = _fDaysShadowRadius;
        m_fShadowDx = _fShadowDx;
        m_fShadowDy = _fShadowDy;
        
        m_bUseReliefDigit = _bUseReliefDigit;
        m_iReliefDigitColor = _iReliefDigitColor;

        m_bIsBgGradient = _bIsBgGradient;
        m_iBgColor = _iBgColor;
        m_iBgTopColor = _iBgTopColor;
        m_iBgMiddleColor = _iBgMiddleColor;
        m_iBgBottomColor = _iBgBottomColor;
        m_iBgRessourceId = _iBgRessourceId;
        m_iBrightness = _iBrightness;
        m_iMenuIconColor = _iMenuIconColor;

    }
}
