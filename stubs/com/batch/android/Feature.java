/*
 * Stand-in for a Batch offer's feature, known by its reference.
 */
package com.batch.android;

public interface Feature
{
	String getReference();
}
