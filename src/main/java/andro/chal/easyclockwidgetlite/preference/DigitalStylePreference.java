/*
 * Lets the user create or edit a digital clock style, with a preference list beside a live preview
 * of the clock. On start it either loads the style named in the launching intent from the style
 * database or builds a default one. It then pushes that style into the preference widgets and into
 * the preview views. Later edits reach the one shared style object by two routes: per-preference
 * change listeners for the name and the two on/off switches, and the shared-preferences callback
 * for every other key. Each handler both changes the style and repaints the affected preview
 * views. Saving writes the style through the database adapter, either updating the row under its
 * original name or inserting a new row if the name is free.
 */
package andro.chal.easyclockwidgetlite.preference;

import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.database.DigitalClockStyleDbAdapter;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.views.AutofitTextView;
import andro.chal.easyclockwidgetlite.views.SeekBarPreference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

/**
 * Acts as its own shared-preferences listener, so the registration in onCreate and the removal in
 * onDestroy must stay paired.
 */
public class DigitalStylePreference extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Intent extra holding the name of a stored style to edit. When it is absent, the screen
	 * starts from GetDefaultStyle and saving inserts a new row instead of updating one.
	 */
	public static String EXTRA_STYLE_NAME = "Style_Name";

	/**
	 * Categories are kept so that dependent options can be added and removed at run time as
	 * switches and looks change.
	 */
	PreferenceScreen m_PreferenceScreen;
	PreferenceCategory m_GeneralCategory;
	PreferenceCategory m_ReliefCategory;
	PreferenceCategory m_BackgroundCategory;
	PreferenceCategory m_ShadowCategory;

	private EditTextPreference m_NamePref;
	private ListPreference m_LookPref;
	private ListPreference m_FontPref;
	private AmbilWarnaPreference m_DigitColorPref;
	private CheckBoxPreference m_UseReliefPref;
	private AmbilWarnaPreference m_ReliefColorPref;
	private AmbilWarnaPreference m_BackgroundColorPref;
	private CheckBoxPreference m_UseShadowPref;
	private AmbilWarnaPreference m_ShadowColorPref;
	private SeekBarPreference m_ShadowIntensityPref;
	private SeekBarPreference m_BrightnessPref;
	private AmbilWarnaPreference m_MenuIconColorPref;

	/**
	 * Preview views looked up in GetViews from the content layout. Almost every update method
	 * writes to them, so GetViews must run before any of those methods.
	 */
	public RelativeLayout m_ClockLayout;
	public RelativeLayout m_ReliefLayout;

	public AutofitTextView m_HoursAndMinutes;
	public AutofitTextView m_Seconds;
	/**
	 * Six of the seven day labels, all but Wednesday, follow the relief switch and the relief
	 * color. m_WedDay instead gets the digit color and shadow, like the main digits.
	 */
	public AutofitTextView m_SunDay;
	public AutofitTextView m_MonDay;
	public AutofitTextView m_TueDay;
	public AutofitTextView m_WedDay;
	public AutofitTextView m_ThuDay;
	public AutofitTextView m_FriDay;
	public AutofitTextView m_SatDay;

	/**
	 * Second copy of the time text inside m_ReliefLayout, colored with the relief color and shown
	 * or hidden with that layout.
	 */
	public AutofitTextView m_Relief_HoursAndMinutes;
	public AutofitTextView m_Relief_Seconds;

	/**
	 * After onCreate both fields refer to the same object, so edits made to the current style are
	 * also seen through the base field.
	 */
	public DigitalClockStyle m_CurrentDigitalClockStyle;
	public DigitalClockStyle m_BaseDigitalClockStyle;
	String m_strBaseStyleName;
	/**
	 * True when the screen was opened with a style name. It makes onSaveClicked update instead of
	 * insert.
	 */
	boolean m_bUpdateStyle;

	/**
	 * Shadow radius that 100 percent intensity maps to for each look family. setIntensityValue and
	 * getIntensityValue use these as inverses of each other, so changing one constant rescales
	 * both directions.
	 */
	int MAX_ENGRAVED_RADIUS = 5;
	int MAX_GLOWING_RADIUS = 50;
	String BRIGHTNESS_UNIT = "%";
	String DISPERSION_UNIT = "%";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		// A missing extra means a new style: start from the built-in default and mark the save as
		// an insert.
		Intent i = getIntent();
		String l_StyleName = i.getStringExtra(EXTRA_STYLE_NAME);
		if (l_StyleName == null) {
			m_BaseDigitalClockStyle = GetDefaultStyle();
			m_bUpdateStyle = false;
		} else {
			m_bUpdateStyle = true;
			DigitalClockStyleDbAdapter l_DigitalClockStyleDbAdapter = new DigitalClockStyleDbAdapter(
					this);
			// The adapter is opened only around the single lookup. The named style is expected to
			// exist, because its m_strName is read right below.
			l_DigitalClockStyleDbAdapter.open();
			m_BaseDigitalClockStyle = l_DigitalClockStyleDbAdapter
					.GetStyleWithName(l_StyleName);
			l_DigitalClockStyleDbAdapter.close();
		}

		m_CurrentDigitalClockStyle = m_BaseDigitalClockStyle;
		// Captured before any edit, so renaming through the name preference cannot change the key
		// that onSaveClicked uses for the update.
		m_strBaseStyleName = m_CurrentDigitalClockStyle.m_strName;

		// The custom layout is set first, so both the preference list and the preview views are
		// found in it.
		setContentView(R.layout.clock_digital_style_preference);

		addPreferencesFromResource(R.xml.digital_style_pref);

		// Views and preferences must be cached before UpdatePrefs and ApplyStyleToViews, which
		// write through these fields.
		GetViews();
		GetPrefs();

		TextView mTitle = (TextView) findViewById(R.id.ContWidg_TitleBar_Title);
		mTitle.setText(R.string.Clock_Style_Title);

		// Update Prefs
		UpdatePrefs(m_CurrentDigitalClockStyle, true);

		// Apply Style to Views
		ApplyStyleToViews(m_CurrentDigitalClockStyle);

		SetListnerForPrefs();

		// Registered last, so values written into the preferences during setup do not reach
		// onSharedPreferenceChanged.
		m_PreferenceScreen.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Without this, the preferences would keep calling back into a destroyed activity.
		m_PreferenceScreen.getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();

	}

	@SuppressWarnings("deprecation")
	private void GetPrefs() {

		m_PreferenceScreen = getPreferenceScreen();

		// Each findPreference result is cast without a null check, so every key must exist in the
		// preference XML with the matching type.
		m_GeneralCategory = (PreferenceCategory) findPreference("category_general");
		m_ReliefCategory = (PreferenceCategory) findPreference("category_relief");
		m_BackgroundCategory = (PreferenceCategory) findPreference("category_background");
		m_ShadowCategory = (PreferenceCategory) findPreference("category_shadow");

		// General prefs
		m_NamePref = (EditTextPreference) findPreference("name");
		m_LookPref = (ListPreference) findPreference("look");
		m_FontPref = (ListPreference) findPreference("font");
		m_DigitColorPref = (AmbilWarnaPreference) findPreference("digit_color");

		// Relief prefs
		m_UseReliefPref = (CheckBoxPreference) findPreference("use_relief");
		m_ReliefColorPref = (AmbilWarnaPreference) findPreference("relief_color");

		// Background prefs
		m_BackgroundColorPref = (AmbilWarnaPreference) findPreference("background_color");

		// Shadow prefs
		m_UseShadowPref = (CheckBoxPreference) findPreference("use_shadow");
		m_ShadowColorPref = (AmbilWarnaPreference) findPreference("shadow_color");
		m_ShadowIntensityPref = (SeekBarPreference) findPreference("shadow_intensity");
		// Unit text that the seek bar preference shows next to its value.
		m_ShadowIntensityPref.mValueUnit = DISPERSION_UNIT;

		// Utils prefs
		m_BrightnessPref = (SeekBarPreference) findPreference("screen_brightness");
		m_BrightnessPref.mValueUnit = BRIGHTNESS_UNIT;
		m_MenuIconColorPref = (AmbilWarnaPreference) findPreference("menu_icon_color");

	}

	/**
	 * Handles the name and the relief and shadow switches, which must act as the user changes
	 * them. Each handler returns true, which lets the preference store the new value.
	 */
	private void SetListnerForPrefs() {

		// EditText Pref
		m_NamePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object newValue) {
						// The summary mirrors the typed text. The style's name is what
						// onSaveClicked later checks and stores.
						String val = (String) newValue;
						pref.setSummary(val);
						m_CurrentDigitalClockStyle.m_strName = val;
						return true;
					}
				});

		// Use Relief CheckBox Pref
		m_UseReliefPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object newValue) {
						// Only a Boolean value is acted on; any other value is accepted without
						// touching the style.
						if (newValue instanceof Boolean) {

							Boolean boolVal = (Boolean) newValue;

							// Turning relief on adds the relief color picker back, shows the
							// relief layer and the six relief day labels, and recolors them from
							// the current style's relief color.
							if (boolVal) {
								m_ReliefCategory
										.addPreference(m_ReliefColorPref);
								m_SunDay.setVisibility(View.VISIBLE);
								m_MonDay.setVisibility(View.VISIBLE);
								m_TueDay.setVisibility(View.VISIBLE);
								m_ThuDay.setVisibility(View.VISIBLE);
								m_FriDay.setVisibility(View.VISIBLE);
								m_SatDay.setVisibility(View.VISIBLE);
								m_ReliefLayout.setVisibility(View.VISIBLE);

								m_Relief_HoursAndMinutes
										.setTextColor(m_CurrentDigitalClockStyle.m_iReliefDigitColor);
								m_Relief_Seconds
										.setTextColor(m_CurrentDigitalClockStyle.m_iReliefDigitColor);
								m_SunDay.setTextColor(m_CurrentDigitalClockStyle.m_iReliefDigitColor);
								m_MonDay.setTextColor(m_CurrentDigitalClockStyle.m_iReliefDigitColor);
								m_TueDay.setTextColor(m_CurrentDigitalClockStyle.m_iReliefDigitColor);
								m_ThuDay.setTextColor(m_CurrentDigitalClockStyle.m_iReliefDigitColor);
								m_FriDay.setTextColor(m_CurrentDigitalClockStyle.m_iReliefDigitColor);
								m_SatDay.setTextColor(m_CurrentDigitalClockStyle.m_iReliefDigitColor);

							} else {
								// Turning relief off removes the picker and makes the views
								// invisible instead of gone, so they keep their space in the
								// layout.
								m_ReliefCategory
										.removePreference(m_ReliefColorPref);
								m_ReliefLayout.setVisibility(View.INVISIBLE);
								m_SunDay.setVisibility(View.INVISIBLE);
								m_MonDay.setVisibility(View.INVISIBLE);
								m_TueDay.setVisibility(View.INVISIBLE);
								m_ThuDay.setVisibility(View.INVISIBLE);
								m_FriDay.setVisibility(View.INVISIBLE);
								m_SatDay.setVisibility(View.INVISIBLE);
							}

							// Update Clock Style
							m_CurrentDigitalClockStyle.m_bUseReliefDigit = boolVal;
						}
						return true;
					}
				});

		// Use Shadow CheckBox Pref
		m_UseShadowPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference pref,
							Object newValue) {
						if (newValue instanceof Boolean) {

							Boolean boolVal = (Boolean) newValue;

							// Turning shadow on restores the color and intensity controls and
							// reapplies the stored radii and offsets to the hours, seconds and
							// Wednesday views.
							if (boolVal) {
								m_ShadowCategory
										.addPreference(m_ShadowColorPref);
								m_ShadowCategory
										.addPreference(m_ShadowIntensityPref);

								m_HoursAndMinutes
										.setShadowLayer(
												m_CurrentDigitalClockStyle.m_fHourShadowRadius,
												m_CurrentDigitalClockStyle.m_fShadowDx,
												m_CurrentDigitalClockStyle.m_fShadowDy,
												m_CurrentDigitalClockStyle.m_iShadowColor);

								m_Seconds
										.setShadowLayer(
												m_CurrentDigitalClockStyle.m_fSecondsShadowRadius,
												m_CurrentDigitalClockStyle.m_fShadowDx,
												m_CurrentDigitalClockStyle.m_fShadowDy,
												m_CurrentDigitalClockStyle.m_iShadowColor);
								m_WedDay.setShadowLayer(
										m_CurrentDigitalClockStyle.m_fDaysShadowRadius,
										m_CurrentDigitalClockStyle.m_fShadowDx,
										m_CurrentDigitalClockStyle.m_fShadowDy,
										m_CurrentDigitalClockStyle.m_iShadowColor);
							} else {
								m_ShadowCategory
										.removePreference(m_ShadowColorPref);
								m_ShadowCategory
										.removePreference(m_ShadowIntensityPref);
								// A radius of 0 removes the text shadow. The style keeps its
								// radii, so turning shadow back on restores them.
								m_HoursAndMinutes.setShadowLayer(0, 0, 0, 0);
								m_Seconds.setShadowLayer(0, 0, 0, 0);
								m_WedDay.setShadowLayer(0, 0, 0, 0);
							}

							// Update Clock Style
							m_CurrentDigitalClockStyle.m_bUseShadow = boolVal;
						}
						return true;
					}
				});
	}

	/**
	 * Receives every stored preference change while registered. The name and both switches have no
	 * branch here because their own listeners already update the style.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		if (key.equals("look")) {
			UpdateLookPref();
		}

		if (key.equals("font")) {
			UpdateFontPref();

		}

		if (key.equals("digit_color")) {
			UpdateDigitColorPref();
		}

		if (key.equals("relief_color")) {
			UpdateReliefColorPref();
		}

		if (key.equals("background_color")) {
			UpdateBackgroundColorPref();
		}

		if (key.equals("shadow_color")) {
			UpdateShadowColorPref();
		}

		if (key.equals("shadow_intensity")) {
			UpdateShadowIntensityPref();
		}

		if (key.equals("screen_brightness")) {
			UpdateBrightnessPref();
		}

		if (key.equals("menu_icon_color")) {
			UpdateMenuIconColorPref();
		}
	}

	/**
	 * Choosing a look overwrites the colors, relief, background and shadow fields with that look's
	 * preset, so earlier custom colors are lost. It then pushes the whole style back into the
	 * preferences and repaints the preview.
	 */
	private void UpdateLookPref() {
		m_LookPref.setSummary(m_LookPref.getEntry());
		// The list values must parse as integers equal to the look constants. A number that
		// matches none of the three leaves the style unchanged, though it is still re-applied
		// below.
		int l_iValue = Integer.valueOf(m_LookPref.getValue());
		if (l_iValue == DigitalClockStyle.LOOK_GLOWING) {
			m_CurrentDigitalClockStyle.m_iLook = DigitalClockStyle.LOOK_GLOWING;
			m_CurrentDigitalClockStyle.m_iDigitColor = getResources()
					.getColor(R.color.Col_Blue_Glowing_Digit);
			m_CurrentDigitalClockStyle.m_iReliefDigitColor = getResources()
					.getColor(R.color.Col_Blue_Glowing_Relief);
			m_CurrentDigitalClockStyle.m_iShadowColor = getResources()
					.getColor(R.color.Col_Blue_Glowing_Shadow);

			m_CurrentDigitalClockStyle.m_bUseReliefDigit = true;

			m_CurrentDigitalClockStyle.m_bIsBgGradient = false;
			m_CurrentDigitalClockStyle.m_iBgColor = Color.BLACK;

			m_CurrentDigitalClockStyle.m_bUseShadow = true;

			// These glowing radii keep the 10 : 6 : 2 : 1 ratio that setIntensityValue also uses,
			// so the preset reads back as 20 percent (100 * 10 / 50).
			m_CurrentDigitalClockStyle.m_fHourShadowRadius = 10;
			m_CurrentDigitalClockStyle.m_fSecondsShadowRadius = 6;
			m_CurrentDigitalClockStyle.m_fAmPmShadowRadius = 2;
			m_CurrentDigitalClockStyle.m_fDaysShadowRadius = 1;
			m_CurrentDigitalClockStyle.m_fShadowDx = 0;
			m_CurrentDigitalClockStyle.m_fShadowDy = 0;

			m_CurrentDigitalClockStyle.m_iMenuIconColor = getResources()
					.getColor(R.color.Col_Blue_Glowing_Menu_Icon);

		} else if (l_iValue == DigitalClockStyle.LOOK_MODERN) {
			m_CurrentDigitalClockStyle.m_iLook = DigitalClockStyle.LOOK_MODERN;
			m_CurrentDigitalClockStyle.m_iDigitColor = getResources()
					.getColor(R.color.Col_Blue_Spooky_Digit);
			m_CurrentDigitalClockStyle.m_iReliefDigitColor = getResources()
					.getColor(R.color.Col_Blue_Spooky_Relief);
			m_CurrentDigitalClockStyle.m_iShadowColor = getResources()
					.getColor(R.color.Col_Blue_Spooky_Shadow);

			m_CurrentDigitalClockStyle.m_bUseReliefDigit = true;

			m_CurrentDigitalClockStyle.m_bIsBgGradient = false;
			m_CurrentDigitalClockStyle.m_iBgColor = Color.BLACK;

			m_CurrentDigitalClockStyle.m_bUseShadow = true;

			m_CurrentDigitalClockStyle.m_fHourShadowRadius = 10;
			m_CurrentDigitalClockStyle.m_fSecondsShadowRadius = 6;
			m_CurrentDigitalClockStyle.m_fAmPmShadowRadius = 2;
			m_CurrentDigitalClockStyle.m_fDaysShadowRadius = 1;
			m_CurrentDigitalClockStyle.m_fShadowDx = 0;
			m_CurrentDigitalClockStyle.m_fShadowDy = 0;

			m_CurrentDigitalClockStyle.m_iMenuIconColor = getResources()
					.getColor(R.color.Col_Blue_Spooky_Menu_Icon);

		} else if (l_iValue == DigitalClockStyle.LOOK_ENGRAVED) {
			m_CurrentDigitalClockStyle.m_iLook = DigitalClockStyle.LOOK_ENGRAVED;
			m_CurrentDigitalClockStyle.m_iDigitColor = getResources()
					.getColor(R.color.Col_Engraved_Digit);
			m_CurrentDigitalClockStyle.m_iReliefDigitColor = getResources()
					.getColor(R.color.Col_Engraved_Relief);
			m_CurrentDigitalClockStyle.m_iShadowColor = getResources()
					.getColor(R.color.Col_Engraved_Shadow);

			m_CurrentDigitalClockStyle.m_bUseReliefDigit = false;

			// Engraved uses a gradient drawable instead of a flat color, and UpdatePrefs therefore
			// disables the background color picker.
			m_CurrentDigitalClockStyle.m_bIsBgGradient = true;
			m_CurrentDigitalClockStyle.m_iBgRessourceId = R.drawable.bg_black_to_gray;

			m_CurrentDigitalClockStyle.m_bUseShadow = true;

			// Engraved radii of 0.6 map back to 12 percent (100 * 0.6 / 5). The offset of 1 in x
			// and y moves the shadow right and down.
			m_CurrentDigitalClockStyle.m_fHourShadowRadius = 0.6f;
			m_CurrentDigitalClockStyle.m_fSecondsShadowRadius = 0.6f;
			m_CurrentDigitalClockStyle.m_fAmPmShadowRadius = 0.6f;
			m_CurrentDigitalClockStyle.m_fDaysShadowRadius = 0.6f;
			m_CurrentDigitalClockStyle.m_fShadowDx = 1;
			m_CurrentDigitalClockStyle.m_fShadowDy = 1;

			m_CurrentDigitalClockStyle.m_iMenuIconColor = getResources()
					.getColor(R.color.Col_Engraved_Menu_Icon);
		}

		UpdatePrefs(m_CurrentDigitalClockStyle, true);
		ApplyStyleToViews(m_CurrentDigitalClockStyle);
	}

	private void UpdateFontPref() {

	}

	/**
	 * Digit color goes to the hours, seconds and Wednesday label, the same views that
	 * SetViewsColors colors with m_iDigitColor.
	 */
	private void UpdateDigitColorPref() {
		int l_iColor = m_DigitColorPref.getValue();
		m_CurrentDigitalClockStyle.m_iDigitColor = l_iColor;
		m_HoursAndMinutes.setTextColor(l_iColor);
		m_Seconds.setTextColor(l_iColor);
		m_WedDay.setTextColor(l_iColor);
	}

	/**
	 * Relief color covers both relief text views and the six other day labels.
	 */
	private void UpdateReliefColorPref() {
		int l_iColor = m_ReliefColorPref.getValue();
		m_CurrentDigitalClockStyle.m_iReliefDigitColor = l_iColor;
		m_Relief_HoursAndMinutes.setTextColor(l_iColor);
		m_Relief_Seconds.setTextColor(l_iColor);
		m_SunDay.setTextColor(l_iColor);
		m_MonDay.setTextColor(l_iColor);
		m_TueDay.setTextColor(l_iColor);
		m_ThuDay.setTextColor(l_iColor);
		m_FriDay.setTextColor(l_iColor);
		m_SatDay.setTextColor(l_iColor);
	}

	/**
	 * Applies only a flat color. For gradient looks UpdatePrefs disables this picker, so it does
	 * not change while m_bIsBgGradient is true.
	 */
	private void UpdateBackgroundColorPref() {
		int l_iColor = m_BackgroundColorPref.getValue();
		m_CurrentDigitalClockStyle.m_iBgColor = l_iColor;
		m_ClockLayout.setBackgroundColor(l_iColor);
	}

	/**
	 * The current radii and offsets are passed again because setShadowLayer always takes all four
	 * values together.
	 */
	private void UpdateShadowColorPref() {
		int l_iColor = m_ShadowColorPref.getValue();
		m_CurrentDigitalClockStyle.m_iShadowColor = l_iColor;

		m_HoursAndMinutes
				.setShadowLayer(m_CurrentDigitalClockStyle.m_fHourShadowRadius,
						m_CurrentDigitalClockStyle.m_fShadowDx,
						m_CurrentDigitalClockStyle.m_fShadowDy,
						m_CurrentDigitalClockStyle.m_iShadowColor);

		m_Seconds.setShadowLayer(
				m_CurrentDigitalClockStyle.m_fSecondsShadowRadius,
				m_CurrentDigitalClockStyle.m_fShadowDx,
				m_CurrentDigitalClockStyle.m_fShadowDy,
				m_CurrentDigitalClockStyle.m_iShadowColor);
		m_WedDay.setShadowLayer(m_CurrentDigitalClockStyle.m_fDaysShadowRadius,
				m_CurrentDigitalClockStyle.m_fShadowDx,
				m_CurrentDigitalClockStyle.m_fShadowDy,
				m_CurrentDigitalClockStyle.m_iShadowColor);
	}

	/**
	 * The seek bar value is a percentage, and setIntensityValue turns it into radii.
	 */
	private void UpdateShadowIntensityPref() {
		int l_iValue = m_ShadowIntensityPref.getValue();
		m_ShadowIntensityPref.setSummary("" + l_iValue + "%%");
		setIntensityValue(l_iValue);
	}

	/**
	 * Brightness is stored in the style and also applied to this window, so the preview shows the
	 * chosen level.
	 */
	private void UpdateBrightnessPref() {
		int l_iValue = m_BrightnessPref.getValue();
		m_BrightnessPref.setSummary("" + l_iValue + "%%");
		m_CurrentDigitalClockStyle.m_iBrightness = l_iValue;
		SetBrightness(l_iValue);
	}

	/**
	 * Menu icon color is only stored in the style; no preview view on this screen uses it.
	 */
	private void UpdateMenuIconColorPref() {
		int l_iColor = m_MenuIconColorPref.getValue();
		m_CurrentDigitalClockStyle.m_iMenuIconColor = l_iColor;
	}

	/**
	 * Maps a 0 to 100 intensity to radii. For engraved, all four radii are MAX_ENGRAVED_RADIUS *
	 * value / 100, so 40 gives 2.0. For glowing and modern, the hours radius is MAX_GLOWING_RADIUS
	 * * value / 100 and the others are 6/10, 2/10 and 1/10 of it, so 20 gives 10, 6, 2 and 1. For
	 * any other look the radii stay unchanged but are still re-applied.
	 */
	private void setIntensityValue(int _iValue) {
		if (m_CurrentDigitalClockStyle.m_iLook == DigitalClockStyle.LOOK_ENGRAVED) {
			// The int product is formed first and then divided by a float, so whole percentages
			// lose no precision.
			float l_fHourShadowRadius = MAX_ENGRAVED_RADIUS * _iValue / 100.0f;
			m_CurrentDigitalClockStyle.m_fHourShadowRadius = l_fHourShadowRadius;
			m_CurrentDigitalClockStyle.m_fSecondsShadowRadius = l_fHourShadowRadius;
			m_CurrentDigitalClockStyle.m_fAmPmShadowRadius = l_fHourShadowRadius;
			m_CurrentDigitalClockStyle.m_fDaysShadowRadius = l_fHourShadowRadius;

		} else if (m_CurrentDigitalClockStyle.m_iLook == DigitalClockStyle.LOOK_GLOWING
				|| m_CurrentDigitalClockStyle.m_iLook == DigitalClockStyle.LOOK_MODERN) {
			float l_fHourShadowRadius = MAX_GLOWING_RADIUS * _iValue / 100.0f;
			m_CurrentDigitalClockStyle.m_fHourShadowRadius = l_fHourShadowRadius;
			m_CurrentDigitalClockStyle.m_fSecondsShadowRadius = 6 * l_fHourShadowRadius / 10;
			m_CurrentDigitalClockStyle.m_fAmPmShadowRadius = 2 * l_fHourShadowRadius / 10;
			m_CurrentDigitalClockStyle.m_fDaysShadowRadius = 1 * l_fHourShadowRadius / 10;
		}

		// The AM/PM radius is stored but not applied here, since this preview has no AM/PM view
		// among its fields.
		m_HoursAndMinutes
				.setShadowLayer(m_CurrentDigitalClockStyle.m_fHourShadowRadius,
						m_CurrentDigitalClockStyle.m_fShadowDx,
						m_CurrentDigitalClockStyle.m_fShadowDy,
						m_CurrentDigitalClockStyle.m_iShadowColor);
		m_Seconds.setShadowLayer(
				m_CurrentDigitalClockStyle.m_fSecondsShadowRadius,
				m_CurrentDigitalClockStyle.m_fShadowDx,
				m_CurrentDigitalClockStyle.m_fShadowDy,
				m_CurrentDigitalClockStyle.m_iShadowColor);
		m_WedDay.setShadowLayer(m_CurrentDigitalClockStyle.m_fDaysShadowRadius,
				m_CurrentDigitalClockStyle.m_fShadowDx,
				m_CurrentDigitalClockStyle.m_fShadowDy,
				m_CurrentDigitalClockStyle.m_iShadowColor);
	}

	/**
	 * Copies a style into every preference widget and shows or hides the dependent controls. Both
	 * shown callers pass true for _bUpdateLook; with false, the look list would be left as it is.
	 */
	private void UpdatePrefs(DigitalClockStyle _DigitalClockStyle,
			boolean _bUpdateLook) {
		// General pref
		m_NamePref.setText(_DigitalClockStyle.m_strName);
		m_NamePref.setSummary(_DigitalClockStyle.m_strName);
		if (_bUpdateLook) {
			// Look constants are treated as one-based positions in the list's entries, so a look
			// of 1 selects index 0.
			m_LookPref.setValueIndex(_DigitalClockStyle.m_iLook - 1);
			m_LookPref.setSummary(m_LookPref.getEntry());
		}

		// Remove font pref
		m_GeneralCategory.removePreference(m_FontPref);

		m_DigitColorPref.forceSetValue(_DigitalClockStyle.m_iDigitColor);
		m_UseReliefPref.setChecked(_DigitalClockStyle.m_bUseReliefDigit);

		// Update Relief pref
		if (_DigitalClockStyle.m_bUseReliefDigit) {
			m_ReliefCategory.addPreference(m_ReliefColorPref);
			m_ReliefColorPref
					.forceSetValue(_DigitalClockStyle.m_iReliefDigitColor);
		} else {
			m_ReliefCategory.removePreference(m_ReliefColorPref);
		}

		// Update Background pref
		if (!_DigitalClockStyle.m_bIsBgGradient) {
			m_BackgroundColorPref.setEnabled(true);
			m_BackgroundColorPref.forceSetValue(_DigitalClockStyle.m_iBgColor);
		} else {
			// For a gradient background the picker shows a fixed color and is disabled, because
			// the background then comes from m_iBgRessourceId and not from m_iBgColor.
			m_BackgroundColorPref.forceSetValue(Color.parseColor("#ababab"));
			m_BackgroundColorPref.setEnabled(false);
		}

		// Update shadow pref
		m_UseShadowPref.setChecked(_DigitalClockStyle.m_bUseShadow);
		if (_DigitalClockStyle.m_bUseShadow) {
			m_ShadowCategory.addPreference(m_ShadowColorPref);
			m_ShadowCategory.addPreference(m_ShadowIntensityPref);
			m_ShadowColorPref.forceSetValue(_DigitalClockStyle.m_iShadowColor);
			// Intensity is not stored but derived from the hours radius; see getIntensityValue.
			m_ShadowIntensityPref.setValue(getIntensityValue(_DigitalClockStyle));
			m_ShadowIntensityPref.setSummary(""
					+ m_ShadowIntensityPref.getValue()
					+ "%%");
		} else {
			m_ShadowCategory.removePreference(m_ShadowColorPref);
			m_ShadowCategory.removePreference(m_ShadowIntensityPref);
		}

		
		// Utils Pref
		m_BrightnessPref.setValue(_DigitalClockStyle.m_iBrightness);
		m_BrightnessPref.setSummary("" + _DigitalClockStyle.m_iBrightness
				+ "%%");
		m_MenuIconColorPref.forceSetValue(_DigitalClockStyle.m_iMenuIconColor);
	}
	
	/**
	 * Inverse of setIntensityValue, using only the hours radius and truncating to an int. A
	 * glowing radius of 10 gives 100 * 10 / 50 = 20, and an engraved radius of 0.6 gives 12. Any
	 * other look returns 0.
	 */
	private int getIntensityValue(DigitalClockStyle _DigitalClockStyle){
		int l_iValue = 0;
		if (_DigitalClockStyle.m_iLook == DigitalClockStyle.LOOK_ENGRAVED) {
			l_iValue = (int) (100 * _DigitalClockStyle.m_fHourShadowRadius / MAX_ENGRAVED_RADIUS);
		} else if (_DigitalClockStyle.m_iLook == DigitalClockStyle.LOOK_GLOWING
				|| _DigitalClockStyle.m_iLook == DigitalClockStyle.LOOK_MODERN) {
			l_iValue = (int) (100 * _DigitalClockStyle.m_fHourShadowRadius / MAX_GLOWING_RADIUS);
		}
		return l_iValue;
	}

	/**
	 * Each ID must exist in clock_digital_style_preference and refer to a view of the cast type.
	 */
	private void GetViews() {
		m_ClockLayout = (RelativeLayout) findViewById(R.id.Clock_StylePref_FrameLayout_Time);
		m_ReliefLayout = (RelativeLayout) findViewById(R.id.Clock_StylePref_Relief_Layout);

		m_HoursAndMinutes = (AutofitTextView) findViewById(R.id.Clock_StylePref_Digit_HoursAndMinutes);
		m_Seconds = (AutofitTextView) findViewById(R.id.Clock_StylePref_Digit_Seconds);
		m_SunDay = (AutofitTextView) findViewById(R.id.Clock_StylePref_Digit_Days_Sun);
		m_MonDay = (AutofitTextView) findViewById(R.id.Clock_StylePref_Digit_Days_Mon);
		m_TueDay = (AutofitTextView) findViewById(R.id.Clock_StylePref_Digit_Days_Tue);
		m_WedDay = (AutofitTextView) findViewById(R.id.Clock_StylePref_Digit_Days_Wed);
		m_ThuDay = (AutofitTextView) findViewById(R.id.Clock_StylePref_Digit_Days_Thu);
		m_FriDay = (AutofitTextView) findViewById(R.id.Clock_StylePref_Digit_Days_Fri);
		m_SatDay = (AutofitTextView) findViewById(R.id.Clock_StylePref_Digit_Days_Sat);

		m_Relief_HoursAndMinutes = (AutofitTextView) findViewById(R.id.Clock_StylePref_Relief_HoursAndMinutes);
		m_Relief_Seconds = (AutofitTextView) findViewById(R.id.Clock_StylePref_Relief_Seconds);
	}

	/**
	 * Applies the font first, then colors, background and shadows, then the window brightness.
	 */
	private void ApplyStyleToViews(DigitalClockStyle _DigitalClockStyle) {

		SetViewsFont(_DigitalClockStyle);
		SetViewsColors(_DigitalClockStyle);
		SetBrightness(_DigitalClockStyle.m_iBrightness);
	}

	/**
	 * Loads the font from the app assets by the path in m_strFont, so that value must name an
	 * existing asset.
	 */
	private void SetViewsFont(DigitalClockStyle _DigitalClockStyle) {

		Typeface font;
		font = Typeface.createFromAsset(getAssets(),
				_DigitalClockStyle.m_strFont);
		m_HoursAndMinutes.setTypeface(font);
		m_Seconds.setTypeface(font);
		m_WedDay.setTypeface(font);
		m_Relief_HoursAndMinutes.setTypeface(font);
		m_Relief_Seconds.setTypeface(font);
		m_SunDay.setTypeface(font);
		m_MonDay.setTypeface(font);
		m_TueDay.setTypeface(font);
		m_WedDay.setTypeface(font);
		m_ThuDay.setTypeface(font);
		m_FriDay.setTypeface(font);
		m_SatDay.setTypeface(font);

	}

	private void SetViewsColors(DigitalClockStyle _DigitalClockStyle) {
		// Views colors
		m_HoursAndMinutes.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_Seconds.setTextColor(_DigitalClockStyle.m_iDigitColor);
		m_WedDay.setTextColor(_DigitalClockStyle.m_iDigitColor);

		// Relief visibility here matches the relief switch listener, so both paths give the same
		// preview.
		if (_DigitalClockStyle.m_bUseReliefDigit) {
			m_ReliefLayout.setVisibility(View.VISIBLE);
			m_SunDay.setVisibility(View.VISIBLE);
			m_MonDay.setVisibility(View.VISIBLE);
			m_TueDay.setVisibility(View.VISIBLE);
			m_ThuDay.setVisibility(View.VISIBLE);
			m_FriDay.setVisibility(View.VISIBLE);
			m_SatDay.setVisibility(View.VISIBLE);

			m_Relief_HoursAndMinutes
					.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
			m_Relief_Seconds
					.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
			m_SunDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
			m_MonDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
			m_TueDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
			m_ThuDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
			m_FriDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
			m_SatDay.setTextColor(_DigitalClockStyle.m_iReliefDigitColor);
		} else {
			m_ReliefLayout.setVisibility(View.INVISIBLE);
			m_SunDay.setVisibility(View.INVISIBLE);
			m_MonDay.setVisibility(View.INVISIBLE);
			m_TueDay.setVisibility(View.INVISIBLE);
			m_ThuDay.setVisibility(View.INVISIBLE);
			m_FriDay.setVisibility(View.INVISIBLE);
			m_SatDay.setVisibility(View.INVISIBLE);

		}

		// Set the background
		if (!_DigitalClockStyle.m_bIsBgGradient) {
			m_ClockLayout.setBackgroundColor(_DigitalClockStyle.m_iBgColor);
		} else if (_DigitalClockStyle.m_iBgRessourceId != 0) {
			m_ClockLayout.setBackgroundResource(_DigitalClockStyle.m_iBgRessourceId);
		}

		// Shadows are only set here when enabled; clearing them is done by the shadow switch
		// listener.
		if (_DigitalClockStyle.m_bUseShadow) {
			m_HoursAndMinutes.setShadowLayer(
					_DigitalClockStyle.m_fHourShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);
			m_Seconds.setShadowLayer(
					_DigitalClockStyle.m_fSecondsShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);
			m_WedDay.setShadowLayer(_DigitalClockStyle.m_fDaysShadowRadius,
					_DigitalClockStyle.m_fShadowDx,
					_DigitalClockStyle.m_fShadowDy,
					_DigitalClockStyle.m_iShadowColor);
		}
	}

	/**
	 * Turns a percentage into the window's 0 to 1 screenBrightness, so 50 becomes 0.5. A value of
	 * 0 is raised to 1 (0.01), so the window never gets zero brightness. Only this activity's
	 * window is affected.
	 */
	private void SetBrightness(int _Brightness) {
		if (_Brightness == 0)
			_Brightness = 1;
		WindowManager.LayoutParams l_LayoutParams = getWindow()
				.getAttributes();
		l_LayoutParams.screenBrightness = _Brightness / 100.0f;
		getWindow().setAttributes(l_LayoutParams);
	}

	/**
	 * Leaves without writing anything to the style database.
	 */
	public void onCancelClicked(View view) {
		finish();
	}

	/**
	 * Rejects an empty or all-whitespace name with a dialog and keeps the screen open.
	 */
	public void onSaveClicked(View view) {
		if (m_CurrentDigitalClockStyle.m_strName.length() == 0
				|| m_CurrentDigitalClockStyle.m_strName.trim().length() == 0) {
			Resources l_Ressources = getResources();
			ShowAlertDialog(
					l_Ressources.getString(R.string.AlertDialog_Title_Style_Name),
					l_Ressources.getString(R.string.AlertDialog_Message_Enter_Valid_Name));
			return;
		}

		DigitalClockStyleDbAdapter l_DigitalClockStyleDbAdapter = new DigitalClockStyleDbAdapter(
				this);
		l_DigitalClockStyleDbAdapter.open();
		// When editing, the row is found by the name the screen opened with, so a rename changes
		// that row. A new style is inserted only if IsStyleNameInDatabase reports its name free;
		// otherwise a dialog asks for another name and the screen stays open.
		if (m_bUpdateStyle) {
			l_DigitalClockStyleDbAdapter.UpdateStyleWithName(
					m_strBaseStyleName, m_CurrentDigitalClockStyle);
			l_DigitalClockStyleDbAdapter.close();
			finish();
		} else {
			if (!l_DigitalClockStyleDbAdapter
					.IsStyleNameInDatabase(m_CurrentDigitalClockStyle)) {
				l_DigitalClockStyleDbAdapter
						.InsertStyle(m_CurrentDigitalClockStyle);
				l_DigitalClockStyleDbAdapter.close();
				finish();
			} else {
				Resources l_Ressources = getResources();
				ShowAlertDialog(
						l_Ressources.getString(R.string.AlertDialog_Title_Style_Name),
						l_Ressources.getString(R.string.AlertDialog_Message_Name_Used));
			}
		}
		l_DigitalClockStyleDbAdapter.close();
	}

	/**
	 * Shows a one-button warning dialog; OK only dismisses it.
	 */
	private void ShowAlertDialog(String _strTitle, String _strMessage) {
		// Crée l'alert dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// Définit le titre du Dialog
		alertDialogBuilder.setTitle(_strTitle);
		// Définit le message
		alertDialogBuilder.setMessage(_strMessage);
		alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.AlertDialog_Button_Ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// Crée l'alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Montre l'alert dialog
		alertDialog.show();
	}

	/**
	 * Builds the default style from the glowing preset. Screens of 3.5 inches or less get half the
	 * shadow radii, for example 5 instead of 10 for hours and 0.5 instead of 1 for days.
	 */
	private DigitalClockStyle GetDefaultStyle() {
		Boolean l_IsSmallScreen = GetScreenInch() <= 3.5;
		DigitalClockStyle l_BlueGlowingStyle = new DigitalClockStyle(getString(R.string.Clock_Style_Default_Name), // Name
				DigitalClockStyle.DEFAULT_FONT_NAME, // Font
				DigitalClockStyle.LOOK_GLOWING, // Look
				getResources().getColor(R.color.Col_Blue_Glowing_Digit), // Digit color
				getResources().getColor(R.color.Col_Blue_Glowing_Day), // Day color
				getResources().getColor(R.color.Col_Blue_Glowing_Date), // Date color
				getResources().getColor(R.color.Col_Blue_Glowing_BatteryLevel), // Battery Level color
				getResources().getColor(R.color.Col_Blue_Glowing_NextAlarm), // Alarm color 
				true, // Shadow
				getResources().getColor(R.color.Col_Blue_Glowing_Shadow), // Shadow color
				(l_IsSmallScreen?5:10), // Hours & Minutes shadow radius 
				(l_IsSmallScreen?3:6), // Seconds shadow radius 
				(l_IsSmallScreen?1:2), // AmPm shadow radius 
				(l_IsSmallScreen?0.5f:1), // Days shadow radius 
				0, // Shadow dx
				0, // Shadow dy
				true, // Use relief
				getResources().getColor(R.color.Col_Blue_Glowing_Relief), // Relief color
				false, // Is background gradient
				Color.BLACK, // Background color
				0,
				0,
				0,
				0,
				50,
				getResources().getColor(R.color.Col_Blue_Glowing_Menu_Icon)); // Menu icon color

		return l_BlueGlowingStyle;
	}
	
	/**
	 * Estimates the screen diagonal in inches from the pixel size and densityDpi. For example, 240
	 * x 320 pixels at 120 dpi gives 2 by about 2.67 inches and a diagonal of about 3.33, which
	 * GetDefaultStyle counts as small.
	 */
	private double GetScreenInch() {
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    int dens = dm.densityDpi;
	    double wi = (double) width / (double) dens;
	    double hi = (double) height / (double) dens;
	    double x = Math.pow(wi, 2);
	    double y = Math.pow(hi, 2);
	    double screenInches = Math.sqrt(x + y);
	    return screenInches;

	}
}
