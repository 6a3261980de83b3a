/*
 * Tests the style editor activity. Each test opens either a new style or an existing one by name
 * and changes preferences the way the screen does. It checks that the live preview and the
 * DigitalClockStyle being edited follow each change, and then whether save or cancel stored
 * anything. The @Before step builds ClockActivity, after which the styles these tests open or
 * collide with exist. Read fetches stored styles through ClockScreensTest.ReadStyle.
 */
package andro.chal.easyclockwidgetlite.preference;

import andro.chal.easyclockwidgetlite.ClockActivity;
import andro.chal.easyclockwidgetlite.ClockScreensTest;
import andro.chal.easyclockwidgetlite.R;
import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;
import andro.chal.easyclockwidgetlite.views.SeekBarPreference;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import yuku.ambilwarna.widget.AmbilWarnaPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class DigitalStylePreferenceTest {
	@Before
	public void makeTheDefaultStyles() {
		// The tests rely on the styles "Glowing Green" and "Night" existing after this step.
		Robolectric.buildActivity(ClockActivity.class).setup();
	}

	private static DigitalStylePreference Open(String _strStyleName) {
		Intent l_Intent = new Intent(RuntimeEnvironment.getApplication(), DigitalStylePreference.class);
		// Without the extra, the editor starts a new, unnamed style.
		if (_strStyleName != null)
			l_Intent.putExtra(DigitalStylePreference.EXTRA_STYLE_NAME, _strStyleName);
		return Robolectric.buildActivity(DigitalStylePreference.class, l_Intent).setup().get();
	}

	private static void SetName(DigitalStylePreference _Editor, String _strName) {
		EditTextPreference l_Name = (EditTextPreference) _Editor.findPreference("name");
		// The text is stored only if the listener accepts it, which mirrors how an edited
		// preference is committed. This lets the name checks refuse a value.
		if (l_Name.getOnPreferenceChangeListener().onPreferenceChange(l_Name, _strName))
			l_Name.setText(_strName);
	}

	private static DigitalClockStyle Read(String _strName) {
		return ClockScreensTest.ReadStyle(RuntimeEnvironment.getApplication(), _strName);
	}

	@Test
	public void newStyleFollowsEachChangeInThePreviewAndIsSaved() {
		DigitalStylePreference l_Editor = Open(null);
		SetName(l_Editor, "Mine");
		((ListPreference) l_Editor.findPreference("look")).setValue("3");
		assertEquals(DigitalClockStyle.LOOK_ENGRAVED, l_Editor.m_CurrentDigitalClockStyle.m_iLook);
		assertEquals(View.INVISIBLE, l_Editor.m_ReliefLayout.getVisibility());
		assertFalse(l_Editor.findPreference("background_color").isEnabled());
		assertTrue(l_Editor.m_ClockLayout.getBackground() instanceof GradientDrawable);

		((AmbilWarnaPreference) l_Editor.findPreference("digit_color")).forceSetValue(0xFF112233);
		assertEquals(0xFF112233, l_Editor.m_HoursAndMinutes.getCurrentTextColor());
		// Engraved: 5 * 40 / 100 on every radius.
		((SeekBarPreference) l_Editor.findPreference("shadow_intensity")).setValue(40);
		assertEquals(2.0f, l_Editor.m_HoursAndMinutes.getShadowRadius(), 0.001f);
		((SeekBarPreference) l_Editor.findPreference("screen_brightness")).setValue(35);
		// Brightness 35 becomes 0.35 in the window's screenBrightness, so the preview shows it
		// while editing.
		assertEquals(0.35f, l_Editor.getWindow().getAttributes().screenBrightness, 0.001f);

		// Save and cancel take the clicked view, and these tests pass null. A successful save
		// finishes the editor.
		l_Editor.onSaveClicked(null);
		assertTrue(l_Editor.isFinishing());
		DigitalClockStyle l_Saved = Read("Mine");
		assertEquals(DigitalClockStyle.LOOK_ENGRAVED, l_Saved.m_iLook);
		assertEquals(0xFF112233, l_Saved.m_iDigitColor);
		assertEquals(2.0f, l_Saved.m_fSecondsShadowRadius, 0.001f);
		assertEquals(35, l_Saved.m_iBrightness);
		// The engraved look stores this background resource, which matches the gradient preview
		// checked above.
		assertEquals(R.drawable.bg_black_to_gray, l_Saved.m_iBgRessourceId);
	}

	@Test
	public void glowingIntensityScalesTheOtherRadiiFromTheHourRadius() {
		DigitalStylePreference l_Editor = Open("Glowing Green");
		// The preset opens with intensity 20.
		assertEquals(20, ((SeekBarPreference) l_Editor.findPreference("shadow_intensity")).getValue());
		((SeekBarPreference) l_Editor.findPreference("shadow_intensity")).setValue(40);
		DigitalClockStyle l_Style = l_Editor.m_CurrentDigitalClockStyle;
		// Intensity 40 gives an hour radius of 20. The seconds, AM/PM and day radii then follow at
		// 0.6, 0.2 and 0.1 times the hour radius: 12, 4 and 2.
		assertEquals(20f, l_Style.m_fHourShadowRadius, 0.001f);
		assertEquals(12f, l_Style.m_fSecondsShadowRadius, 0.001f);
		assertEquals(4f, l_Style.m_fAmPmShadowRadius, 0.001f);
		assertEquals(2f, l_Style.m_fDaysShadowRadius, 0.001f);

		// Modern preset, then renamed and saved over its own row.
		((ListPreference) l_Editor.findPreference("look")).setValue("2");
		// Picking a look replaces the edited values with that look's preset, so the intensity set
		// above is lost and the hour radius drops to 10.
		assertEquals(l_Editor.getResources().getColor(R.color.Col_Blue_Spooky_Digit), l_Style.m_iDigitColor);
		assertEquals(10f, l_Style.m_fHourShadowRadius, 0.001f);
		SetName(l_Editor, "Green Again");
		l_Editor.onSaveClicked(null);
		// Saving under a new name rewrites the style's own row, so the old name no longer exists.
		assertNull(Read("Glowing Green"));
		assertEquals(DigitalClockStyle.LOOK_MODERN, Read("Green Again").m_iLook);
	}

	@Test
	public void blankOrUsedNamesAreRefusedAndCancelSavesNothing() {
		DigitalStylePreference l_Editor = Open(null);
		// A name of only spaces counts as blank. Save then stays on the screen and shows the
		// enter-valid-name alert.
		SetName(l_Editor, "   ");
		l_Editor.onSaveClicked(null);
		assertFalse(l_Editor.isFinishing());
		AlertDialog l_Dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(l_Editor.getString(R.string.AlertDialog_Message_Enter_Valid_Name), shadowOf(l_Dialog).getMessage().toString());

		// "Night" already names a stored style, so save refuses it with the name-used alert.
		SetName(l_Editor, "Night");
		l_Editor.onSaveClicked(null);
		assertFalse(l_Editor.isFinishing());
		assertEquals(l_Editor.getString(R.string.AlertDialog_Message_Name_Used),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		SetName(l_Editor, "Never Saved");
		// Cancel finishes without saving, even after a valid new name was entered.
		l_Editor.onCancelClicked(null);
		assertTrue(l_Editor.isFinishing());
		assertNull(Read("Never Saved"));
	}
}
