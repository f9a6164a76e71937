/*
 * Shows a formatted stock report and lets the user print it through the application's shared
 * printer manager, or leave the screen. onCreate reads the raw report from the intent extras,
 * formats it with the Controller, shows it and may reveal the print button. It then registers a
 * printer-change listener, which onDestroy removes. For USB printers, both that listener and
 * onResume set the print button's enabled state from a flag in the private "MyPrefs" preferences.
 * The button therefore follows the stored USB connection state when the printer changes and when
 * the screen returns to the foreground.
 */
package com.calbevio.stockclient.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevio.stockclient.app.Printer.PrinterDetails;
import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.Printer.PrinterManagerChangeListener;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.custom.ShadyButton;
import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.controller.Controller;

 public class PrintReportActivity extends BaseActivity implements View.OnClickListener
 {
	private ShadyButton printButton;

	/**
	 * Report text after Controller formatting, and the exact string the print button sends. It
	 * stays null when the intent carries no extras.
	 */
	private String reportContents;
	private PrinterManagerChangeListener printerListener;

	/**
	 * Returns without registering when the application or its printer manager is missing. In that
	 * case printerListener stays null and onDestroy skips the removal.
	 */
	private void registerPrinterListener()
	{

		StockClientApplication app = (StockClientApplication) getApplication();
		if (app == null) return;

		PrinterManager printerManager = app.getPrinterManager();
		if (printerManager == null) return;


		printerListener = new PrinterManagerChangeListener()
		{
			@Override
			public void printerChanged(PrinterDetails printer)
			{
				if (printer == null) return;

				// Only USB printers change the button; for any other printer type its enabled
				// state is left as it was.
				if (printer.isOfTypeUSBPrinter())
				{
					final SharedPreferences myPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
					final boolean connectedToUsb = myPrefs.getBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", false);
					printButton.setEnabled(connectedToUsb);
				}
			}

			@Override
			public void printerConnected()
			{

			}
		};

		printerManager.addPrinterChangeListener(printerListener);
	}

	@Override public void onBackPressed()
	{
		finish();
	}

	@Override public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.print_report_button:
				StockClientApplication app = (StockClientApplication) getApplication();
				// Prints the already formatted text, the same string shown in the text view.
				app.getPrinterManager().printReport(reportContents);
				break;
			case R.id.print_report_continue_button:
				finish();
				break;
		}
	}


	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_report_layout_download_stock);

		// CONTROLS OF THIS ACTIVITY
		TextView reportTextView = (TextView) findViewById(R.id.report_textview);
		printButton = (ShadyButton) findViewById(R.id.print_report_button);
		printButton.setOnClickListener(this);
		ShadyButton continueButton = (ShadyButton) findViewById(R.id.print_report_continue_button);
		continueButton.setOnClickListener(this);

		// INITIALIZE INSTANCE INFORMATION
		if (getIntent() != null && getIntent().getExtras() != null)
		{
			Bundle extras = getIntent().getExtras();
			reportContents = extras.getString("reportContents");


			// The formatted result replaces the raw extra, so both the display and printing use
			// the formatted version.
			reportContents = Controller.getInstance().ReportPrintFormat(reportContents);
			reportTextView.setText(reportContents);

			// The button is made visible only when this flag is true; otherwise it keeps the
			// visibility set in the layout.
			if (extras.getBoolean("PRINTER_REPORT_SHOW_BUTTON")) printButton.setVisibility(View.VISIBLE);

			// On non-tablet screens the report text view is stretched to the full parent width,
			// with its height wrapping the text.
			if (!Controller.isTablet(PrintReportActivity.this))
			{
				RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				reportTextView.setLayoutParams(textLayoutParams);
			}
		}

		// Registration comes after printButton is assigned, because the listener writes to it.
		registerPrinterListener();
	}

	@Override public void onResume()
	{
		super.onResume();

		// Force the print button to update its enabled status based on the currently connected printer...
		printButton.post(new Runnable()
		{
			@Override public void run()
			{
				StockClientApplication app = (StockClientApplication) getApplication();
				PrinterDetails currentlyConnectedPrinter = app.getPrinterManager().getCurrentlyConnectedPrinter();
				// As in the listener, only a USB printer changes the button. Its enabled state
				// follows the stored flag, which defaults to false when the key is absent.
				if (currentlyConnectedPrinter.isOfTypeUSBPrinter())
				{
					final SharedPreferences myPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
					final boolean connectedToUsb = myPrefs.getBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", false);
					printButton.setEnabled(connectedToUsb);
				}
			}
		});
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();
		// The printer manager outlives this screen, so the listener registered in onCreate goes.
		if (printerListener != null) getClientApplication().getPrinterManager().removePrinterChangeListener(printerListener);
	}
}
