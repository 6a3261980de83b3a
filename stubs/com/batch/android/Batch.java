/*
 * Stand-in for the Batch monetisation and unlock service, which can't be had here. It drops the
 * unlock listener that the app sets and never redeems an offer: the app stays unpaid.
 */
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

public final class Batch
{
	public static final class Unlock
	{
		public static void setUnlockListener(BatchUnlockListener _Listener)
		{
		}
	}

	public static void onStart(Activity _Activity)
	{
	}

	public static void onStop(Activity _Activity)
	{
	}

	public static void onDestroy(Activity _Activity)
	{
	}

	public static void onNewIntent(Activity _Activity, Intent _Intent)
	{
	}
}
