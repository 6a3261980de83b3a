/*
 * Checks that AutofitTextView refits its text size each time the text changes. It shrinks from the
 * set size until the text fits the view's width, never goes below about 8 sp, and returns to the
 * set size for short text. The view is measured and laid out at 400 px wide with native graphics,
 * so text widths are really measured.
 */
package andro.chal.easyclockwidgetlite.views;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutofitTextViewTest {
	@Test
	public void textShrinksToFitItsWidthButNotBelowTheMinimum() {
		AutofitTextView l_View = new AutofitTextView(RuntimeEnvironment.getApplication());
		l_View.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
		l_View.setText("88");
		l_View.setLayoutParams(new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Measuring and laying out give the view its 400 px width before any refit needs it.
		l_View.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		l_View.layout(0, 0, 400, l_View.getMeasuredHeight());
		// "88" fits at 100 px, so the size is left alone.
		assertEquals(100, l_View.getTextSize(), 0);

		l_View.setText("88:88:88 88:88");
		assertTrue(l_View.getTextSize() < 100);
		// The shrunk size must actually fit: the text measured with the view's own paint is at
		// most 400 px.
		assertTrue(l_View.getPaint().measureText("88:88:88 88:88") <= 400);

		// Far too long: it stops at the minimum size.
		l_View.setText("8888888888888888888888888888888888888888888888888888888888888888888888888888888888");
		// Converts the 8 sp minimum to pixels with the display's metrics. The check below allows
		// less than one pixel above that value.
		float l_fMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, l_View.getResources().getDisplayMetrics());
		assertTrue(l_View.getTextSize() >= l_fMin && l_View.getTextSize() < l_fMin + 1);

		// Short text goes back to the full 100 px, so each fit starts from the size that was set,
		// not from the last shrunk size.
		l_View.setText("88");
		assertEquals(100, l_View.getTextSize(), 0);
	}
}
