/*
 * Hosts the printer setup fragment. Each onCreate builds a new PrinterSetupFragment and commits a
 * replace into the printer container, tagged with the fragment's simple class name.
 */
package com.calbevio.stockclient.app.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calbevio.stockclient.app.fragments.printersetup.PrinterSetupFragment;
import com.calbevio.vend.ace.R;

public class PrinterSetupFragmentHolder extends BaseActivity
{
	/**
	 * The tag lets the hosted fragment be found again with findFragmentByTag.
	 */
	private static final String          fragmentTag = PrinterSetupFragment.class.getSimpleName();
	private              FragmentManager fragmentManager;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printer_fragment_holder);

		PrinterSetupFragment printerSetupFragment = new PrinterSetupFragment();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.printer_container, printerSetupFragment, fragmentTag);
		fragmentTransaction.commit();
	}
}
