/*
 * Shows the printer setup screen by inflating its layout, with no other logic.
 */
package com.calbevio.stockclient.app.activities;

import android.os.Bundle;

import com.calbevio.vend.ace.R;

 public class PrinterSetupActivity extends BaseActivity
 {
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_printer_setup);
	}
}
