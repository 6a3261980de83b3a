/*
 * Stand-in for the colour preference of the served ambilwarna library, whose own preference lacks
 * getValue(). It keeps an int colour under its key and opens the served AmbilWarnaDialog to
 * change it.
 */
package yuku.ambilwarna.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.R;

public class AmbilWarnaPreference extends Preference
{
	private final boolean m_bSupportsAlpha;
	private int m_iValue;

	public AmbilWarnaPreference(Context _Context, AttributeSet _Attrs)
	{
		super(_Context, _Attrs);
		TypedArray l_Attrs = _Context.obtainStyledAttributes(_Attrs, R.styleable.AmbilWarnaPreference);
		m_bSupportsAlpha = l_Attrs.getBoolean(R.styleable.AmbilWarnaPreference_supportsAlpha, false);
		l_Attrs.recycle();
		setWidgetLayoutResource(R.layout.ambilwarna_pref_widget);
	}

	@Override
	protected void onBindView(View _View)
	{
		super.onBindView(_View);
		View l_Box = _View.findViewById(R.id.ambilwarna_pref_widget_box);
		if (l_Box != null)
		{
			l_Box.setBackgroundColor(m_iValue);
		}
	}

	@Override
	protected void onClick()
	{
		new AmbilWarnaDialog(getContext(), m_iValue, m_bSupportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener()
		{
			public void onOk(AmbilWarnaDialog _Dialog, int _iColor)
			{
				if (callChangeListener(_iColor))
				{
					forceSetValue(_iColor);
				}
			}

			public void onCancel(AmbilWarnaDialog _Dialog)
			{
			}
		}).show();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray _Attrs, int _iIndex)
	{
		return _Attrs.getInteger(_iIndex, 0);
	}

	@Override
	protected void onSetInitialValue(boolean _bRestore, Object _DefaultValue)
	{
		// When not restoring, the default is only kept in memory here and is not persisted, unlike
		// the library's preference, which also persists the default.
		m_iValue = _bRestore ? getPersistedInt(m_iValue) : (Integer) _DefaultValue;
	}

	public int getValue()
	{
		return m_iValue;
	}

	/**
	 * Sets and persists the colour, then refreshes the row.
	 */
	public void forceSetValue(int _iValue)
	{
		m_iValue = _iValue;
		persistInt(_iValue);
		notifyChanged();
	}
}
