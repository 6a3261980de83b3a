/*
 * Runs one DigitalClockStyle through the adapter: insert, read back by name, rename through an
 * update, and remove. It checks that every int, float and boolean field survives storage. The
 * adapter is opened before any call and closed at the end. ShadowCloseGuard is cleared at the
 * start and read at the end to catch lookups that leave a cursor open.
 */
package andro.chal.easyclockwidgetlite.database;

import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DigitalClockStyleDbAdapterTest {
	@Test
	public void stylesAreStoredUpdatedByNameAndRemoved() {
		// Clears close-guard errors left over from earlier tests, so that only this adapter's
		// cursors are counted.
		ShadowCloseGuard.reset();
		DigitalClockStyleDbAdapter l_DbAdapter = new DigitalClockStyleDbAdapter(RuntimeEnvironment.getApplication());
		l_DbAdapter.open();
		// An empty table gives null, not an empty list.
		assertNull(l_DbAdapter.GetAllStyle());
		// Every numeric argument differs from the others, so two columns swapped on save or read
		// would fail the comparison below.
		DigitalClockStyle l_Style = new DigitalClockStyle("A", "fonts/x.ttf", 3, 4, 5, 6, 7, 8, true, 10, 11.5f, 12.5f, 13.5f, 14.5f,
				15.5f, 16.5f, true, 18, true, 20, 21, 22, 23, 24, 25, 26);
		l_DbAdapter.InsertStyle(l_Style);
		assertEquals(1, l_DbAdapter.GetAllStyle().size());
		DigitalClockStyle l_Read = l_DbAdapter.GetStyleWithName("A");
		assertEquals(l_Style.m_strFont, l_Read.m_strFont);
		int[] l_Expected = { l_Style.m_iLook, l_Style.m_iDigitColor, l_Style.m_iDayColor, l_Style.m_iDateColor, l_Style.m_iBatteryLevelColor,
				l_Style.m_iNextAlarmColor, l_Style.m_iShadowColor, l_Style.m_iReliefDigitColor, l_Style.m_iBgColor, l_Style.m_iBgTopColor,
				l_Style.m_iBgMiddleColor, l_Style.m_iBgBottomColor, l_Style.m_iBgRessourceId, l_Style.m_iBrightness, l_Style.m_iMenuIconColor };
		int[] l_Actual = { l_Read.m_iLook, l_Read.m_iDigitColor, l_Read.m_iDayColor, l_Read.m_iDateColor, l_Read.m_iBatteryLevelColor,
				l_Read.m_iNextAlarmColor, l_Read.m_iShadowColor, l_Read.m_iReliefDigitColor, l_Read.m_iBgColor, l_Read.m_iBgTopColor,
				l_Read.m_iBgMiddleColor, l_Read.m_iBgBottomColor, l_Read.m_iBgRessourceId, l_Read.m_iBrightness, l_Read.m_iMenuIconColor };
		// Comparing the string forms shows every mismatched field at once when the check fails.
		assertEquals(java.util.Arrays.toString(l_Expected), java.util.Arrays.toString(l_Actual));
		float[] l_Radii = { l_Read.m_fHourShadowRadius, l_Read.m_fSecondsShadowRadius, l_Read.m_fAmPmShadowRadius,
				l_Read.m_fDaysShadowRadius, l_Read.m_fShadowDx, l_Read.m_fShadowDy };
		// The x.5 values are exact in float, so their printed form matches exactly.
		assertEquals("[11.5, 12.5, 13.5, 14.5, 15.5, 16.5]", java.util.Arrays.toString(l_Radii));
		assertTrue(l_Read.m_bUseShadow && l_Read.m_bUseReliefDigit && l_Read.m_bIsBgGradient);

		l_Style.m_strName = "B";
		l_Style.m_bUseShadow = false;
		// Updating by the old name "A" with a style now named "B" renames that row instead of
		// adding a second one.
		assertTrue(l_DbAdapter.UpdateStyleWithName("A", l_Style));
		// A new, default style's name must not be found in the table.
		assertFalse(l_DbAdapter.IsStyleNameInDatabase(new DigitalClockStyle()));
		assertNull(l_DbAdapter.GetStyleWithName("A"));
		assertFalse(l_DbAdapter.GetStyleWithName("B").m_bUseShadow);
		assertTrue(l_DbAdapter.IsStyleNameInDatabase(l_Style));

		// After removal the table is empty again, so the count must be 0.
		assertTrue(l_DbAdapter.RemoveStyle(l_Style));
		assertEquals(0, l_DbAdapter.GetStyleListItemCount());
		// Every lookup closes its cursor.
		assertEquals("[]", ShadowCloseGuard.getErrors().stream().map(Throwable::getMessage).filter(m -> m.contains("Cursor")).toList().toString());
		l_DbAdapter.close();
	}
}
