/*
 * Stand-in for the back-ported time picker library: the platform's own time picker.
 */
package net.simonvt.timepicker;

import android.content.Context;

public class TimePicker extends android.widget.TimePicker
{
	public TimePicker(Context _Context)
	{
		super(_Context);
	}
}
