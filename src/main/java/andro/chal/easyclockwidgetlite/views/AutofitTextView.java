/*
 * Keeps the size set in XML or through setTextSize as a ceiling. On every change of text, size or
 * width, it recomputes the fitted size by measuring the text with a copy of the paint. The fitted
 * size is applied through super.setTextSize, so fitting never lowers the ceiling, and text that
 * gets shorter grows back to it.
 */
package andro.chal.easyclockwidgetlite.views;

import andro.chal.easyclockwidgetlite.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that, while sizeToFit is on, shrinks its text so the text fits its width on one line.
 * The size never goes below minTextSize, and precision is how close the fitted size gets to the
 * largest one that fits.
 */
public class AutofitTextView extends TextView
{
	private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8;
	private static final float DEFAULT_PRECISION = 0.5f;

	private boolean m_bSizeToFit;
	private float m_fMinTextSize;
	private float m_fMaxTextSize;
	private float m_fPrecision;

	public AutofitTextView(Context _Context)
	{
		this(_Context, null);
	}

	public AutofitTextView(Context _Context, AttributeSet _Attrs)
	{
		this(_Context, _Attrs, android.R.attr.textViewStyle);
	}

	public AutofitTextView(Context _Context, AttributeSet _Attrs, int _iDefStyle)
	{
		super(_Context, _Attrs, _iDefStyle);
		// Read after TextView's constructor has applied the XML textSize, so this is that size in
		// pixels.
		m_fMaxTextSize = getTextSize();
		TypedArray l_Attrs = _Context.obtainStyledAttributes(_Attrs, R.styleable.AutofitTextView, _iDefStyle, 0);
		// Fitting is on unless the layout sets sizeToFit to false; minTextSize defaults to 8sp,
		// converted to pixels.
		m_bSizeToFit = l_Attrs.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
		m_fMinTextSize = l_Attrs.getDimension(R.styleable.AutofitTextView_minTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
		m_fPrecision = l_Attrs.getFloat(R.styleable.AutofitTextView_precision, DEFAULT_PRECISION);
		l_Attrs.recycle();
	}

	/**
	 * The size given here is the largest the text may take; fitting may shrink it.
	 */
	@Override
	public void setTextSize(int _iUnit, float _fSize)
	{
		// Stored in pixels, to match getTextSize and the paint.
		m_fMaxTextSize = TypedValue.applyDimension(_iUnit, _fSize, getResources().getDisplayMetrics());
		super.setTextSize(_iUnit, _fSize);
		Refit();
	}

	@Override
	protected void onTextChanged(CharSequence _Text, int _iStart, int _iBefore, int _iAfter)
	{
		super.onTextChanged(_Text, _iStart, _iBefore, _iAfter);
		Refit();
	}

	@Override
	protected void onSizeChanged(int _iWidth, int _iHeight, int _iOldWidth, int _iOldHeight)
	{
		super.onSizeChanged(_iWidth, _iHeight, _iOldWidth, _iOldHeight);
		// Fitting depends only on width, so a change in height alone skips it.
		if (_iWidth != _iOldWidth)
		{
			Refit();
		}
	}

	private void Refit()
	{
		// The constructor of TextView sets the text before this view's fields are read.
		if (!m_bSizeToFit || m_fMaxTextSize == 0)
		{
			return;
		}
		// This is the width left for text inside the compound padding. It is 0 before layout, so
		// fitting waits for onSizeChanged.
		int l_iWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		CharSequence l_Text = getText();
		if (l_iWidth <= 0 || l_Text == null || l_Text.length() == 0)
		{
			return;
		}
		String l_strText = l_Text.toString();
		// A copy, so trial sizes never touch the paint used for drawing.
		TextPaint l_Paint = new TextPaint(getPaint());
		l_Paint.setTextSize(m_fMaxTextSize);
		float l_fSize = m_fMaxTextSize;
		if (l_Paint.measureText(l_strText) > l_iWidth)
		{
			// Binary search between the smallest allowed size and the largest.
			float l_fLow = Math.min(m_fMinTextSize, m_fMaxTextSize);
			float l_fHigh = m_fMaxTextSize;
			// Example with a 40 px maximum, 8 px minimum and 0.5 precision: 24 fits, so low
			// becomes 24; 32 is too wide, so high becomes 32. This repeats until the gap is 0.5 or
			// less, about six rounds. low only ever holds a size that fit or the minimum, so the
			// result fits unless even the minimum is too wide.
			while (l_fHigh - l_fLow > m_fPrecision)
			{
				float l_fMid = (l_fLow + l_fHigh) / 2;
				l_Paint.setTextSize(l_fMid);
				if (l_Paint.measureText(l_strText) > l_iWidth)
				{
					l_fHigh = l_fMid;
				}
				else
				{
					l_fLow = l_fMid;
				}
			}
			l_fSize = l_fLow;
		}
		// Skipping an unchanged size avoids a needless relayout.
		if (l_fSize != getTextSize())
		{
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, l_fSize);
		}
	}
}
