/*
 * Holds the committed days and a working copy that the dialog edits. Each time the dialog opens,
 * the copy is reset from the committed days; checkbox clicks change only the copy, and only an
 * accepted OK copies it back. Every exchange with callers uses new DaysOfWeek instances, so
 * outside code never shares this object's state.
 */
package andro.chal.easyclockwidgetlite.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * The repeat days of an alarm, chosen in a dialog with a checkbox for each day. On OK the change
 * listener gets the new DaysOfWeek.
 */
public class RepeatPreference extends DialogPreference
{
	private Alarm.DaysOfWeek m_DaysOfWeek = new Alarm.DaysOfWeek(0);
	private Alarm.DaysOfWeek m_NewDaysOfWeek = new Alarm.DaysOfWeek(0);

	public RepeatPreference(Context _Context, AttributeSet _Attrs)
	{
		super(_Context, _Attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder _Builder)
	{
		// A fresh copy on each open means a cancelled dialog leaves no edits behind for the next
		// open.
		m_NewDaysOfWeek = new Alarm.DaysOfWeek(m_DaysOfWeek.getCoded());
		_Builder.setMultiChoiceItems(Alarm.DaysOfWeek.GetDayNames(), m_NewDaysOfWeek.getBooleanArray(),
				new DialogInterface.OnMultiChoiceClickListener()
				{
					public void onClick(DialogInterface _Dialog, int _iWhich, boolean _bIsChecked)
					{
						m_NewDaysOfWeek.set(_iWhich, _bIsChecked);
					}
				});
	}

	@Override
	protected void onDialogClosed(boolean _bPositiveResult)
	{
		// The listener gets its own copy. If it returns false, the committed days and the summary
		// stay as they were.
		if (_bPositiveResult && callChangeListener(new Alarm.DaysOfWeek(m_NewDaysOfWeek.getCoded())))
			setDaysOfWeek(m_NewDaysOfWeek);
	}

	public void setDaysOfWeek(Alarm.DaysOfWeek _DaysOfWeek)
	{
		m_DaysOfWeek = new Alarm.DaysOfWeek(_DaysOfWeek.getCoded());
		setSummary(m_DaysOfWeek.toString(getContext(), true));
	}

	public Alarm.DaysOfWeek getDaysOfWeek()
	{
		return new Alarm.DaysOfWeek(m_DaysOfWeek.getCoded());
	}
}
