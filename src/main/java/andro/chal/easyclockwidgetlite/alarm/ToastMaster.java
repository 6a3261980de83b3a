package andro.chal.easyclockwidgetlite.alarm;

import android.widget.Toast;

/**
 * Keeps the last toast shown, so that a new one cancels it instead of queueing behind it.
 */
public class ToastMaster
{
	private static Toast s_Toast;

	public static void setToast(Toast _Toast)
	{
		if (s_Toast != null)
			s_Toast.cancel();
		s_Toast = _Toast;
	}
}
