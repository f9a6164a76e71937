/*
 * Callback for a finished action: onResult on completion, onCancel on cancellation.
 */
package com.calbevio.stockclient.app.fragments;

public interface ResultListener
{
	void onResult();

	void onCancel();
}
