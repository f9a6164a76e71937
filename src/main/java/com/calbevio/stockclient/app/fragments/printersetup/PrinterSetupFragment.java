/*
 * Lets the user choose A4, network or USB printing, stores that choice as an int under
 * "printToPrinterType" in the "MyPrefs" shared preferences, and passes it to the application's
 * PrinterManager. onCreateView inflates the layout and wires the radios and buttons, then
 * checkPrinters sets the radios and the current-printer label from the stored value. onResume
 * repeats that sync and registers a change listener, which onPause removes. showCurrentPrinter
 * builds the label text and posts the view update to the UI thread, and it adds a not-connected
 * suffix to the USB radio based on a stored flag. The network dialog saves an IP address and can
 * offer to switch from USB to network printing.
 */
package com.calbevio.stockclient.app.fragments.printersetup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calbevio.stockclient.app.Printer.PrinterDetails;
import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.Printer.PrinterManagerChangeListener;
import com.calbevio.stockclient.app.Printer.PrinterType;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.custom.ShadyButton;
import com.calbevio.stockclient.app.custom.ShadyRelativeLayout;
import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.vend.ace.R;

/**
 * Assumes the hosting activity's application is a StockClientApplication; every printer action
 * goes through the PrinterManager it exposes.
 */
public class PrinterSetupFragment extends BaseFragment {
    /**
     * networkSetupLayout holds the IP address area and is made visible only by the network radio
     * handler; onCreateView swaps the two attached-type layouts by API level.
     */
    ShadyRelativeLayout networkSetupLayout,attachedPrinterTypeLayout,attachedPrinterTypeLayout2;
    /**
     * checkPrinters and the radio handlers set the checked state of the radios explicitly instead
     * of relying on grouping.
     */
    RadioButton usbPrinterRadio,a4PrinterRadio,networkPrinterRadio;
    /**
     * Kept in a field so unregisterPrinterListener removes the same instance that was added.
     */
    private PrinterManagerChangeListener printerChangeListener;
    /**
     * Assigned in onCreateView, so the radio handlers and the network dialog can write preferences
     * only after the view has been created.
     */
    protected SharedPreferences.Editor preferencesEditor;
    private SharedPreferences preferences;
    /**
     * Runs on every onResume and creates a new listener object each time; the field always points
     * at the most recent one.
     */
    private void registerPrinterListener(){
        StockClientApplication myApp = (StockClientApplication) getActivity().getApplication();
        if (myApp != null) {
            PrinterManager printerManager = myApp.getPrinterManager();

            if(printerManager != null){
                printerChangeListener = new PrinterManagerChangeListener() {
                    @Override
                    public void printerChanged(PrinterDetails printerDetails) {
                        if(null != printerDetails){
                            // Only USB printer notifications refresh the label; other types and
                            // null details are ignored.
                            if(printerDetails.isOfTypeUSBPrinter()){
                                    showCurrentPrinter(printerDetails);
                                }
                           }

                    }

                    @Override
                    public void printerConnected() {

                    }
                };
                printerManager.addPrinterChangeListener(printerChangeListener);
            }
        }
    }
    /**
     * Reads the stored type with a default of 2, so a missing key selects USB. For 0, 1 or 2
     * exactly one branch runs; any other stored value leaves the radios and the label unchanged.
     */
    private void checkPrinters(){
        PrinterDetails printerDetails = null;
        StockClientApplication myApp = (StockClientApplication) getActivity().getApplication();
       PrinterManager printerManager = myApp.getPrinterManager();
        // Stored printer type: 0 = A4, 1 = network, 2 = USB (default)
        boolean isA4printer = preferences.getInt("printToPrinterType", 2) == 0;
        boolean isUSBPrinter = preferences.getInt("printToPrinterType", 2) == 2;
        boolean isNetworkPrinter = preferences.getInt("printToPrinterType", 2) == 1;
        if(isA4printer) {
            a4PrinterRadio.setChecked(true);
            networkPrinterRadio.setChecked(false);
            usbPrinterRadio.setChecked(false);
            networkSetupLayout.setVisibility(View.GONE);
            printerDetails = new PrinterDetails(PrinterType.STANDARD_A4_PRINTER);
            showCurrentPrinter(printerDetails);

        } else if(isUSBPrinter) {
            a4PrinterRadio.setChecked(false);
            networkPrinterRadio.setChecked(false);
            usbPrinterRadio.setChecked(true);
          // For USB the details come from the manager rather than from a new object. With nothing
          // connected the method logs and returns, leaving the USB radio checked and the label
          // unchanged.
          printerDetails = printerManager.getCurrentlyConnectedPrinter();
            if(printerDetails == null){
                Log.e("checkPrinters", "checkPrinters printer details null");
                return;
            }
            if (printerDetails.isOfTypeUSBPrinter()) {
                // The "sIS_CONNECTED_TO_USB_DEVICE_KEY" flag picks the radio text: true gives the
                // plain USB label, while false or missing appends " - " and the not-connected
                // string.
                if(getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean(
                        "sIS_CONNECTED_TO_USB_DEVICE_KEY", false)) {
                    usbPrinterRadio.setText(getString(R.string.printerdetailsprinterusb));
                }else {
                    String usbPrinterText = getString(R.string.printerdetailsprinterusb) + " - " +
                            getString(R.string.not_connected);
                    usbPrinterRadio.setText(usbPrinterText);
                }
                    networkPrinterRadio.setChecked(false);
                    a4PrinterRadio.setChecked(false);
                    networkSetupLayout.setVisibility(View.GONE);
                    usbPrinterRadio.setChecked(true);
                }
            // Also reached when the connected printer is not USB, so the label then shows that
            // printer's type while the USB radio stays checked.
            showCurrentPrinter(printerDetails);
        } else if(isNetworkPrinter) {
            a4PrinterRadio.setChecked(false);
            networkPrinterRadio.setChecked(true);
            usbPrinterRadio.setChecked(false);
            printerDetails = new PrinterDetails(PrinterType.NETWORK_PRINTER);
            showCurrentPrinter(printerDetails);
        }
    }


    /**
     * Opens the system print settings screen; below API level 19 (KitKat) nothing happens.
     */
    private void openPrintSettings(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Settings.ACTION_PRINT_SETTINGS);
            startActivity(intent);

        }
    }
    /**
     * Does nothing when the fragment has no view or the type string is null. The text is built on
     * the calling thread, and the views are changed inside runOnUiThread, so the update runs on
     * the main thread whichever thread the caller uses.
     */
    private void showCurrentPrinter(PrinterDetails printerDetails) {
        final View rootView = getView();
        if(rootView != null){
            final String printer = printerDetails.getPrinterTypeAsString(getActivity());
            if (null != printer) {
                // The printersetupcurrentprinter resource is used as a format pattern, with the
                // type name as its only argument.
                final String currentPrinterText = String.format(getString(R.string.printersetupcurrentprinter), printer);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView currentPrinterTextView = (TextView) rootView.findViewById(R.id.currentprinter);
                        TextView currentPrinterTextView2 = (TextView) rootView.findViewById(R.id.currentprinter_api_less_19);
                        // Both labels receive the same text, so it appears in whichever layout
                        // onCreateView left visible.
                        if(currentPrinterTextView != null){
                            currentPrinterTextView.setText(currentPrinterText);
                            currentPrinterTextView2.setText(currentPrinterText);
                        }
                        // USB is detected by comparing the display string with the USB resource
                        // text, so this matches only when getPrinterTypeAsString returns exactly
                        // that text.
                        if(printer.equals(getString(R.string.printerdetailsprinterusb))){
                            if(getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean(
                                    "sIS_CONNECTED_TO_USB_DEVICE_KEY", false)) {
                                usbPrinterRadio.setText(getString(R.string.printerdetailsprinterusb));
                            }else {
                                String usbPrinterText = getString(R.string.printerdetailsprinterusb) + " - " +
                                        getString(R.string.not_connected);
                                usbPrinterRadio.setText(usbPrinterText);
                            }
                        }

                    }
                });

            }
        }
    }
    /**
     * A null view falls back to getView(), which lets the network dialog call this after the view
     * exists. getString returns the built-in default address when "ipAddress" has never been
     * saved.
     */
    private void loadNetworkAddress(View view){
        if(view == null){
            view = getView();
        }

        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String ipAddress = prefs.getString("ipAddress", "192.168.123.100");
        if(null != ipAddress) {
            TextView ipAddressEditText = (TextView) view.findViewById(R.id.networkaddress);
            ipAddressEditText.setText(ipAddress);
        }
    }
    /**
     * Returns early when the fragment is detached, because getActivity would then be null. The
     * dialog offers a shortcut to the system print settings.
     */
    private void showPrinterSettingDialog(){
        if (!isAdded())
            return;
            AlertDialog.Builder dialogAlert = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.dialog_printer_setting, null);
            final CheckBox printerSkipCheckBox = (CheckBox)view.findViewById(R.id.printer_dialog_skip_cb);
            final Button launchSettingButton = (Button)view.findViewById(R.id.lauch_setting_bn);
            final TextView cancelSettingButton = (TextView) view.findViewById(R.id.cancel_setting_bn);
            dialogAlert.setView(view);
            // Only created here; the skip check further down decides whether it is shown.
            final AlertDialog dialog = dialogAlert.create();
            // Back presses and outside taps do not close the dialog, so the cancel text view is
            // the way to close it. The launch button opens settings without dismissing the dialog.
            dialog.setCancelable(false);
            final SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // Writes the checkbox state with commit on every click, so unticking it makes the
            // dialog appear again on later A4 selections.
            printerSkipCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putBoolean("myPrinterDialog", printerSkipCheckBox.isChecked());
                    editor.commit();
                }
            });
            launchSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPrintSettings();
                }
            });
            cancelSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shows the dialog only when "myPrinterDialog" is false or absent. Once skip has been
            // ticked, later calls still build the dialog but never show it.
            if(Boolean.valueOf(preferences.getBoolean("myPrinterDialog", false)).equals(false)){
                dialog.show();
            }
    }

    /**
     * Removes whatever listener the field holds, which pairs with the listener registered in
     * onResume.
     */
    private void unregisterPrinterListener(){
        StockClientApplication myApp = (StockClientApplication) getActivity().getApplication();
        if (myApp != null) {
            PrinterManager printerManager = myApp.getPrinterManager();

            if(printerManager != null){
                printerManager.removePrinterChangeListener(printerChangeListener);
            }
        }
    }
    /**
     * Asks the user to confirm a switch to network printing. OK only updates the manager; the
     * stored "printToPrinterType" value and the radio states stay as they were.
     */
    private void showChangePrinterDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.changeprinter));
        alertDialog.setMessage(getString(R.string.changeprintertext));
        alertDialog.setPositiveButton(getString(R.string.changeprinterpokbutton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        StockClientApplication myApp = (StockClientApplication) getActivity().getApplication();

                        if (myApp != null) {
                            PrinterManager printerManager = myApp.getPrinterManager();
                            if(printerManager != null){
                                printerManager.setCurrentlyConnectedPrinterType(new PrinterDetails(PrinterType.NETWORK_PRINTER));
                            }
                        }
                        dialog.cancel();
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.changeprintercancelbutton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();

    }
    /**
     * The edit field is prefilled with the saved address, or with the default when none is stored.
     */
    private void showNetworkPrinterDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(getString(R.string.setupnetworkprinter));
        alertDialog.setMessage(getString(R.string.enteripaddress));
       final EditText ipAddressEdit = new EditText(getActivity());
        alertDialog.setView(ipAddressEdit);

        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String ipAddress = prefs.getString("ipAddress", "192.168.123.100");
        if(null != ipAddress) {
            ipAddressEdit.setText(ipAddress);
        }
        alertDialog.setPositiveButton(getString(R.string.enteripokbutton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       // The text is saved exactly as typed, with no format check, so an empty
                       // entry is stored as well.
                       String ipAddress = ipAddressEdit.getText().toString();
                        if(null != ipAddress){

                            Log.i("PRINTER SETUP ","IP ADDRESS " + ipAddress);
                            // Written with commit, after which loadNetworkAddress reads it back
                            // into the fragment's address field.
                            preferencesEditor.putString("ipAddress", ipAddress).commit();
                            loadNetworkAddress(null);
                            StockClientApplication myApp = (StockClientApplication) getActivity().getApplication();

                            if (myApp != null) {
                                PrinterManager printerManager = myApp.getPrinterManager();
                                if(printerManager != null){
                                   // A current USB printer leads to the confirmation dialog, no
                                   // current printer switches the manager straight to network, and
                                   // any other type leaves the manager unchanged.
                                   PrinterDetails printerDetails = printerManager.getCurrentlyConnectedPrinter();
                                    if(null != printerDetails){
                                        if(printerDetails.isOfTypeUSBPrinter()){
                                            showChangePrinterDialog();
                                        }
                                    }else {
                                        printerManager.setCurrentlyConnectedPrinterType(new PrinterDetails(PrinterType.NETWORK_PRINTER));
                                    }
                                }
                            }
                            dialog.cancel();
                        }
                    }
                });
        alertDialog.setNegativeButton(getString(R.string.enteripcancelbutton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();

    }
    /**
     * Syncs the radios from preferences first and then subscribes to manager changes; onPause
     * undoes the subscription.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkPrinters();
        registerPrinterListener();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_printer_setup, null);
        networkSetupLayout = (ShadyRelativeLayout) rootView.findViewById(R.id.networkSetup);
        attachedPrinterTypeLayout = (ShadyRelativeLayout) rootView.findViewById(R.id.currentlyAttachedPrinterType_layout);
        ShadyRelativeLayout usbPrinterLayout = (ShadyRelativeLayout) rootView.findViewById(R.id.usbSetup);
        attachedPrinterTypeLayout2 = (ShadyRelativeLayout) rootView.findViewById(R.id.currentlyAttachedPrinterType_layout_2);
        Button networkSetupButton = (ShadyButton) rootView.findViewById(R.id.setup_network_bn);
        // Alpha 160 out of 255 makes the network area's background partly transparent.
        networkSetupLayout.getBackground().setAlpha(160);
       // Reads "MyPrefs" on its own, so it does not need the preferences field assigned just
       // below.
       loadNetworkAddress(rootView);
        // Must be assigned before the checkPrinters call at the end of this method and before any
        // radio tap, since both use preferences or its editor.
        preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        networkSetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNetworkPrinterDialog();
                }
        });
        ShadyButton printButton = (ShadyButton)rootView.findViewById(R.id.print_test_bn);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockClientApplication myApp = (StockClientApplication) getActivity().getApplication();
                if (myApp != null) {
                    PrinterManager printerManager = myApp.getPrinterManager();
                    if(printerManager != null){
                        // Test printing is handed entirely to the manager; a missing application
                        // or manager makes the tap do nothing.
                        printerManager.printTest();
                    }
                }
            }
        });
        usbPrinterRadio  = (RadioButton) rootView.findViewById(R.id.usb_printer_rb);
        a4PrinterRadio = (RadioButton) rootView.findViewById(R.id.a4_printer_rb);
        networkPrinterRadio = (RadioButton) rootView.findViewById(R.id.network_printer_rb);
        // Fetched once, and all three radio handlers capture this instance; a null manager makes
        // every radio tap do nothing.
        final PrinterManager printerManager = ((StockClientApplication) getActivity().getApplication()).getPrinterManager();

        usbPrinterRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printerManager != null) {
                    // USB stores 2 with apply, hides the IP area, updates the label from a fresh
                    // USB details object, and then tells the manager.
                    preferencesEditor.putInt("printToPrinterType", 2).apply();
                    networkSetupLayout.setVisibility(View.GONE);
                    showCurrentPrinter(new PrinterDetails(PrinterType.USB_PRINTER));
                    printerManager.setCurrentlyConnectedPrinterType(new PrinterDetails(PrinterType.USB_PRINTER));
                }
            }
        });
        a4PrinterRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (printerManager != null) {
                    // Shows the settings dialog first, subject to the skip flag, and then stores 0
                    // and switches the manager to A4 whether or not the dialog appears.
                    showPrinterSettingDialog();
                    preferencesEditor.putInt("printToPrinterType", 0).apply();
                    networkSetupLayout.setVisibility(View.GONE);
                    showCurrentPrinter(new PrinterDetails(PrinterType.STANDARD_A4_PRINTER));
                    printerManager.setCurrentlyConnectedPrinterType(new PrinterDetails(PrinterType.STANDARD_A4_PRINTER));
                }
            }
        });
        networkPrinterRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (printerManager != null) {
                    preferencesEditor.putInt("printToPrinterType", 1).apply();
                    // Only the network choice reveals the IP address area; the other two radios
                    // hide it.
                    networkSetupLayout.setVisibility(View.VISIBLE);
                    showCurrentPrinter(new PrinterDetails(PrinterType.NETWORK_PRINTER));
                    printerManager.setCurrentlyConnectedPrinterType(new PrinterDetails(PrinterType.NETWORK_PRINTER));
                }
            }
        });


        // Below KitKat the second attached-type layout replaces the first; openPrintSettings has
        // no effect on those versions.
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.KITKAT){
            attachedPrinterTypeLayout2.setVisibility(View.VISIBLE);
            attachedPrinterTypeLayout.setVisibility(View.GONE);

        }
        // Sets the initial radios and label at creation; onResume runs the same sync again
        // afterwards.
        checkPrinters();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so the manager does not keep calling into this
        // fragment.
        unregisterPrinterListener();
     }

}
