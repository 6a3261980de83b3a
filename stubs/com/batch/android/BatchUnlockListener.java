/*
 * Stand-in for the Batch unlock callback: the service hands a redeemed offer to it.
 */
package com.batch.android;

public interface BatchUnlockListener
{
	void onRedeemAutomaticOffer(Offer _Offer);
}
