/*
 * Holds one static Toast: setToast cancels the previous toast before storing the new one, and
 * showing it is left to the caller.
 */
package andro.chal.easyclockwidgetlite.alarm;

import android.widget.Toast;

/**
 * Keeps the last toast shown, so that a new one cancels it instead of queueing behind it.
 */
public class ToastMaster
{
	private static Toast sToast;

	public static void setToast(Toast _Toast)
	{
		if (sToast != null)
			sToast.cancel();
		sToast = _Toast;
	}
}
