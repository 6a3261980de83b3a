/*
 * Stand-in for the back-ported time picker dialog, over the platform's time picker. The listener
 * is called only when the user confirms; cancelling or backing out leaves it uncalled.
 */
package net.simonvt.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
	public interface OnTimeSetListener
	{
		void onTimeSet(TimePicker view, int hourOfDay, int minute);
	}

	private final TimePicker m_TimePicker;
	private final OnTimeSetListener m_Listener;

	public TimePickerDialog(Context _Context, OnTimeSetListener _Listener, int _iHourOfDay, int _iMinute, boolean _bIs24HourView)
	{
		super(_Context);
		m_Listener = _Listener;
		m_TimePicker = new TimePicker(_Context);
		m_TimePicker.setIs24HourView(_bIs24HourView);
		m_TimePicker.setCurrentHour(_iHourOfDay);
		m_TimePicker.setCurrentMinute(_iMinute);
		setView(m_TimePicker);
		setButton(BUTTON_POSITIVE, _Context.getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, _Context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	public void onClick(DialogInterface _Dialog, int _iWhich)
	{
		m_TimePicker.clearFocus();
		m_Listener.onTimeSet(m_TimePicker, m_TimePicker.getCurrentHour(), m_TimePicker.getCurrentMinute());
	}
}
