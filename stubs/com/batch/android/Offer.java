/*
 * Stand-in for a Batch offer: its features and its additional parameters ("reward_message").
 */
package com.batch.android;

import java.util.List;
import java.util.Map;

public interface Offer
{
	List<Feature> getFeatures();

	Map<String, String> getOfferAdditionalParameters();
}
