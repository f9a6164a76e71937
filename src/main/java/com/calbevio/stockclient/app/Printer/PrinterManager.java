/*
 * Chooses and manages the app's printer. It picks a USB, network, A4 or null printer type from the
 * attached USB devices, the network state and the "printToPrinterType" preference, builds the
 * printer lazily through PrinterFactory, and sends print requests to it. Broadcast receivers for
 * USB attach, USB detach, permission results and connectivity changes rewrite the shared printer
 * and printerDetails fields, while the print calls read those fields and connect first when
 * needed. setCurrentlyConnectedPrinterType closes and drops the current printer and notifies
 * listeners, and a successful connect notifies them too. Dialogs appear only after
 * setCurrentUIContext has supplied an Activity.
 */
package com.calbevio.stockclient.app.Printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calbevio.stockclient.app.Voucher;
import com.calbevio.vend.ace.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import services.web.myLibrary.library.webservices.Rest.StockItem;

public class PrinterManager {

    /**
     * Listeners are called by index in the order they were added, so a listener added twice is
     * notified twice; List.remove takes out only its first occurrence.
     */
    private List<PrinterManagerChangeListener> listeners = new ArrayList<>();
    /**
     * Built lazily by ensurePrinterCreated or connectUsbPrinter from printerDetails. It is set to
     * null whenever the details change or a USB device is attached or detached, so the next print
     * call builds a new instance.
     */
    private POS_Base_Printer printer;
    /**
     * Null until setCurrentUIContext is called. Each dialog method checks it and shows nothing
     * while it is null.
     */
    private Activity uiActivity;
    /**
     * The context passed to the constructor, used to register every broadcast receiver and to
     * build printers.
     */
    private Context appContext;
    /**
     * Holds only the latest dialog, because showConnectingDialog replaces this reference each time
     * it runs.
     */
    private ProgressDialog progressDialog;
    private PendingIntent permissionIntent;
    /**
     * Null until setUpCurrentlyConnectedPrinterType or updateConnectionType chooses a type. While
     * it is null, ensurePrinterCreated builds nothing and the print calls show the connection
     * error.
     */
    private PrinterDetails printerDetails;

    /**
     * Fetched in the constructor after the USB receivers are registered and before the initial
     * setup scans devices. The null checks elsewhere cover the case where no USB service is
     * returned.
     */
    private UsbManager usbManager;


    /**
     * Posts to the UI thread so it can also be called from the background thread in
     * connectUsbAfterDelay. The USB wait passes false so the user can't dismiss the dialog, while
     * the connect calls pass true.
     */
    private void showConnectingDialog(final boolean cancelable )
    {
        if ( uiActivity != null ) {
            uiActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new ProgressDialog(uiActivity);
                    progressDialog.setMessage(uiActivity.getString(R.string.connectingToPrinter));
                    progressDialog.setCancelable(cancelable);
                    progressDialog.show();
                }
            });
        }
    }


    /**
     * Builds a one-button alert on the UI thread. The button only cancels the dialog, so nothing
     * is retried automatically.
     */
    private void showConnectionError()
    {
        if (uiActivity != null) {
            uiActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(uiActivity);
                    alertDialogBuilder.setTitle(uiActivity.getString(R.string.connectionerror));
                    alertDialogBuilder.setMessage(uiActivity.getString(R.string.connectionerrordetails));
                    alertDialogBuilder.setPositiveButton(uiActivity.getString(R.string.connectionerrorokbutton),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        dialog.cancel();
                                    }
                                }
                            });

                    alertDialogBuilder.show();


                }
            });
        }
    }


    /**
     * The permission result comes back as a broadcast with the same custom action, and
     * usbPermissionReceiver, registered for it in registerUsbReceivers, picks it up.
     */
    private void requestUsbPermission(UsbDevice usbDevice, Context context)
    {
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.calbevio.USB_PERMISSION"), 0);
        usbManager.requestPermission(usbDevice, permissionIntent);
    }


    /**
     * Builds a printer only when details exist and no printer is held, so repeated print calls
     * reuse one instance until something clears printer.
     */
    private void ensurePrinterCreated()
    {
        if ( printerDetails != null ) {
            if (printer == null) {
                printer = PrinterFactory.createPrinter(printerDetails, appContext, uiActivity);
            }
        }
    }

    /**
     * Waits 2.5 seconds on a new thread, behind a dialog the user can't cancel, before building
     * the USB printer. If the sleep or the connect throws, the dialog is still dismissed and no
     * printer is set.
     */
    private void connectUsbAfterDelay(final Context context, final UsbDevice device)
    {

        showConnectingDialog(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2500);
                    dismissProgressDialog();
                    connectUsbPrinter(context,device);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dismissProgressDialog();
                }
            }
        }).start();
    }

    /**
     * When both the dialog and the activity exist, it dismisses the dialog but keeps the
     * reference; otherwise it only clears the field. It is called from the background thread in
     * connectUsbAfterDelay as well as from connect callbacks.
     */
    private void dismissProgressDialog()
    {

        if ( progressDialog != null && uiActivity !=null ) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else
        {
            progressDialog = null;
        }
    }

    /**
     * Returns false when no UsbManager is available, which makes the attach receiver ask for
     * permission instead of connecting.
     */
    private boolean hasUsbPermission(UsbDevice device)
    {
        boolean rtnValue = false;
        if ( usbManager != null )
        {
            rtnValue = usbManager.hasPermission(device);
        }
        return rtnValue;
    }


    /**
     * Passes the current details, which may be null, to each listener.
     */
    private void notifyPrinterChanged()

    {
        for ( int i = 0; i < listeners.size(); i++)
            {
                PrinterManagerChangeListener listener = listeners.get(i);
                listener.printerChanged( printerDetails);
            }
    }

    /**
     * Called after a successful connect and also when a printer was already connected.
     */
    private void notifyPrinterConnected()
    {
        for ( int i = 0; i < listeners.size(); i++)
        {
            PrinterManagerChangeListener listener = listeners.get(i);
            listener.printerConnected( );
        }
    }

    /**
     * Picks the type from network state and preference only. Unlike
     * setUpCurrentlyConnectedPrinterType, it ignores USB devices, never chooses USB, and doesn't
     * close or clear printer. Example: preference 1, or the default 2, with Wi-Fi connected gives
     * NETWORK_PRINTER; preference 0 gives STANDARD_A4_PRINTER; with no mobile or Wi-Fi connection
     * the result is NULL_PRINTER whatever the preference.
     */
    private void updateConnectionType( Context context)
    {
        PrinterDetails newPrinterDetails = null;

        int  standardPrinterType = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getInt("printToPrinterType",2);
        boolean  preferA4PrinterForTextOutput = standardPrinterType == 0;
        if ( isConnectedToNetwork(context) )
        {
            if ( preferA4PrinterForTextOutput )
            {
                newPrinterDetails = new PrinterDetails(PrinterType.STANDARD_A4_PRINTER );
            }
            else{
                newPrinterDetails = new PrinterDetails(PrinterType.NETWORK_PRINTER );
            }
        }
        else
        {
            // Storing NULL_PRINTER keeps connectivityReceiver acting on later connectivity
            // changes.
            newPrinterDetails = new PrinterDetails(PrinterType.NULL_PRINTER);
        }
        printerDetails = newPrinterDetails;

        notifyPrinterChanged();
    }

    private void  registerConnectivityReceiver()
    {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        appContext.registerReceiver(connectivityReceiver, filter);

    }

    /**
     * Sets the USB flag in preferences, builds a USB printer, then passes the details to
     * setCurrentlyConnectedPrinterType. That call closes and clears the new printer and notifies
     * listeners, so the next print call builds the printer again through ensurePrinterCreated.
     */
    private void connectUsbPrinter(Context context,UsbDevice device)
    {
        PrinterDetails newPrinterDetails = new PrinterDetails(PrinterType.USB_PRINTER);
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", true).apply();
        printer = PrinterFactory.createPrinter(newPrinterDetails, appContext, uiActivity);
        setCurrentlyConnectedPrinterType(newPrinterDetails);
    }


    /**
     * All three receivers are registered on the application context, so they don't depend on the
     * current Activity.
     */
    private void registerUsbReceivers()
    {
        IntentFilter attachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        appContext.registerReceiver(usbAttachedReceiver, attachedFilter);

        IntentFilter detachedFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        appContext.registerReceiver(usbDetachedReceiver, detachedFilter);

        IntentFilter permissionFilter = new IntentFilter("com.calbevio.USB_PERMISSION");
        appContext.registerReceiver(usbPermissionReceiver, permissionFilter);
    }




        /**
         * Reacts to every attached device, including the product and vendor ids that
         * setUpCurrentlyConnectedPrinterType skips.
         */
        BroadcastReceiver usbAttachedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        // Closes and drops the old printer so a new one is built for the attached
                        // device. Without permission the connect continues in usbPermissionReceiver
                        // once access is granted.
                        closeAnyPrinterConnections();
                        printer = null;
                        if (hasUsbPermission(device)) {
                            connectUsbAfterDelay( context, device);
                        } else {
                            requestUsbPermission(device, context);
                        }

                    }
                }
            }
    };

        /**
         * Reacts to every detach, whichever device was removed.
         */
        BroadcastReceiver usbDetachedReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        // Clears the flag and closes and clears the printer but leaves
                        // printerDetails as they were, so listeners are told again about the same
                        // details.
                        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", false).apply();
                        closeAnyPrinterConnections();
                        printer = null;
                        notifyPrinterChanged();



                    }
                }
            }
        };


        /**
         * Connects only when the grant extra is true and a device is present. A denial does
         * nothing, so printerDetails and printer stay as they were. synchronized locks this
         * receiver object.
         */
        BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.calbevio.USB_PERMISSION".equals(action)) {
                    synchronized (this) {
                        UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && device != null) {
                            connectUsbAfterDelay(context, device);
                        }
                    }
                }
            }
        };


    /**
     * Acts only while no type or NULL_PRINTER is set, so once a USB, network or A4 type is in
     * place, network changes leave it alone. Example: the app starts with no matching USB device
     * and no network, so printerDetails stays null; when Wi-Fi connects this calls
     * updateConnectionType, a network or A4 type is stored, and later changes are ignored.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                synchronized (this) {
                    PrinterType currentPrinterType = PrinterType.NULL_PRINTER;
                    if ( printerDetails != null )
                    {
                        currentPrinterType = printerDetails.getPrinterType();
                    }
                    if ( currentPrinterType == PrinterType.NULL_PRINTER ) {
                        updateConnectionType(context);

                    }
                }
            }
        }
    };





    /**
     * The order is needed: the USB flag is reset to false, the USB receivers are registered,
     * UsbManager is fetched before the setup scan uses it, and the connectivity receiver is
     * registered last.
     */
    public PrinterManager(Context context)
    {
        appContext = context;
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", false).apply();
        registerUsbReceivers();
        usbManager = (UsbManager)appContext.getSystemService(Context.USB_SERVICE);

        setUpCurrentlyConnectedPrinterType( appContext);
        registerConnectivityReceiver();

    }

    /**
     * Supplies the Activity for dialogs; it is also passed to PrinterFactory when a printer is
     * built, so call it before printing.
     */
    public void setCurrentUIContext(Activity context)
    {
        uiActivity = context;
    }

    /**
     * Closing and clearing printer forces a new instance for the new details. Listeners are
     * notified even when the details are unchanged.
     */
    public void setCurrentlyConnectedPrinterType(PrinterDetails details)
    {
    printerDetails = details;
    closeAnyPrinterConnections();
    printer = null;
        notifyPrinterChanged();
    }

    /**
     * Returns null until a type has been chosen.
     */
    public PrinterDetails getCurrentlyConnectedPrinter()
    {
        return printerDetails;
    }

    public void addPrinterChangeListener(PrinterManagerChangeListener listener)
    {
        listeners.add(listener);
    }


    /**
     * Removes only the first matching entry.
     */
    public void removePrinterChangeListener(PrinterManagerChangeListener listener)
    {
        listeners.remove(listener);
    }


    /**
     * Scans attached USB devices and skips the listed ids. Each other device starts its own
     * delayed connect, so two matching devices start two threads. With no USB match and no
     * network, nothing is set and listeners aren't told.
     */
    public void setUpCurrentlyConnectedPrinterType( Context context)
    {
        boolean usbPrinterFound = false;
        PrinterDetails currentPrinterDetails = null;

        int standardPrinterType = context.getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE).getInt("printToPrinterType", 2);

        boolean preferA4PrinterForTextOutput =
                (standardPrinterType == 0);

        boolean preferNetworkPrinterForTextOutput =
                (standardPrinterType == 1);


        // Devices with these known product ids (7205, 30507) and vendor ids (4817, 2965)
        // are not treated as USB printers.

        try {
            if (usbManager != null) {
                Map deviceList = usbManager.getDeviceList();
                Iterator deviceIterator = deviceList.values().iterator();
                while (deviceIterator.hasNext()) {
                    UsbDevice currentDevice = (UsbDevice) deviceIterator.next();
                    if (currentDevice != null &&
                            (currentDevice.getProductId() != 7205 && currentDevice.getProductId() != 30507) &&
                            (currentDevice.getVendorId() != 4817 && currentDevice.getVendorId() != 2965)
                    ) {
                        connectUsbAfterDelay(context, currentDevice);
                        usbPrinterFound = true;
                    }
                }
            }
        }catch (Exception ex) {ex.printStackTrace(); }
        // Example with no matching USB device and Wi-Fi connected: preference 0 gives A4, 1 gives
        // network, and any other value, including the default 2, gives USB_PRINTER even though no
        // USB device matched.
        if (!usbPrinterFound )
        {
            if ( isConnectedToNetwork(context ))
            {
                if ( preferA4PrinterForTextOutput )
                {
                    currentPrinterDetails = new PrinterDetails(PrinterType.STANDARD_A4_PRINTER );
                }
                else if ( preferNetworkPrinterForTextOutput )
                {
                    currentPrinterDetails = new PrinterDetails(PrinterType.NETWORK_PRINTER );
                }
                else {
                    currentPrinterDetails = new PrinterDetails(PrinterType.USB_PRINTER);
                }
                setCurrentlyConnectedPrinterType( currentPrinterDetails );
            }
        }
        else {
            // Sets the USB details at once. The delayed connect sets them again 2.5 seconds later,
            // so listeners hear about USB twice.
            currentPrinterDetails = new PrinterDetails(PrinterType.USB_PRINTER );
            setCurrentlyConnectedPrinterType( currentPrinterDetails );
        }
    }


    /**
     * Connects without printing. Listeners are notified on success whether or not a connect was
     * needed, and null details lead to the error dialog.
     */
    public void connectToPrinter()
    {

        ensurePrinterCreated();

        if ( printer != null )
        {
            if ( !printer.isConnected() )
            {

                showConnectingDialog(true);
                printer.connect(new PrinterConnectCallback() {
                    @Override
                    public void onPrinterConnect(boolean success, String printerName) {
                        dismissProgressDialog();
                        if (success) {
                            notifyPrinterConnected();
                        } else {
                            showConnectionError();
                        }
                    }
                });
            }
            else{
                notifyPrinterConnected();
            }
        }
        else
        {
            showConnectionError();
        }
    }

    /**
     * Leaves the field set, so callers that want a new instance set printer to null themselves, as
     * every caller here does.
     */
    public void closeAnyPrinterConnections()
    {
        if ( printer != null )
        {
            printer.close();
        }
    }

    /**
     * Uses the same connect-then-print pattern as the print methods; after a connect, the test
     * page goes to the captured printer.
     */
    public void printTest()
    {

        ensurePrinterCreated();

        if ( printer != null )
        {
            if ( !printer.isConnected() )
            {
                showConnectingDialog(true);
                final POS_Base_Printer connectingPrinter = printer;
                printer.connect(new PrinterConnectCallback() {
                    @Override
                    public void onPrinterConnect(boolean success, String printerName) {
                        dismissProgressDialog();
                        if (success) {
                            notifyPrinterConnected();
                            connectingPrinter.printTest();
                        } else {
                            showConnectionError();
                        }
                    }
                });

            }
            else
            {
                printer.printTest();
            }
        }
        else
        {
            showConnectionError();
        }
    }


    /**
     * Each print method follows the same pattern. If needed it connects first and prints only on
     * success, on the printer it connected, since a USB broadcast may clear the field meanwhile.
     * On failure it shows the error dialog and prints nothing.
     */
    public void printVoucher(final Voucher voucher,boolean printAsTwoPages)
    {

        ensurePrinterCreated();

        if ( printer != null )
        {
            if ( !printer.isConnected() )
            {
                showConnectingDialog(true);
                final POS_Base_Printer connectingPrinter = printer;
                printer.connect(new PrinterConnectCallback() {
                    @Override
                    public void onPrinterConnect(boolean success, String printerName) {
                        dismissProgressDialog();
                        if (success) {
                            notifyPrinterConnected();
                            connectingPrinter.printVoucher(voucher,printAsTwoPages);
                        } else {
                            showConnectionError();
                        }
                    }
                });

            }
            else
            {
                printer.printVoucher(voucher,printAsTwoPages);
            }
        }
        else
        {
            showConnectionError();
        }
    }

    /**
     * Despite the method name, it calls printVouchers on the printer with the whole list.
     */
    public void printVoucher(final ArrayList<Voucher> vouchers)
    {

        ensurePrinterCreated();

        if ( printer != null )
        {
            if ( !printer.isConnected() )
            {
                showConnectingDialog(true);
                final POS_Base_Printer connectingPrinter = printer;
                printer.connect(new PrinterConnectCallback() {
                    @Override
                    public void onPrinterConnect(boolean success, String printerName) {
                        dismissProgressDialog();
                        if (success) {
                            notifyPrinterConnected();
                            connectingPrinter.printVouchers(vouchers);
                        } else {
                            showConnectionError();
                        }
                    }
                });

            }
            else
            {
                printer.printVouchers(vouchers);
            }
        }
        else
        {
            showConnectionError();
        }
    }


    /**
     * Unlike the other overloads, it shows no connecting dialog and dismisses none, so the user
     * sees nothing until the print starts or the error dialog appears.
     */
    public void printVoucher(final Voucher voucher, boolean printAsTwoPages, final  HashMap voucherInfo,final int batchSize, final boolean isReprint) {

        ensurePrinterCreated();

        if (printer != null) {
            if (!printer.isConnected()) {
                final POS_Base_Printer connectingPrinter = printer;
                printer.connect(new PrinterConnectCallback() {
                    @Override
                    public void onPrinterConnect(boolean success, String printerName) {
                        if (success) {
                            notifyPrinterConnected();
                            connectingPrinter.printVoucher(voucher, printAsTwoPages, voucherInfo, batchSize, isReprint);
                        } else {
                            showConnectionError();
                        }
                    }
                });

            } else {
                printer.printVoucher(voucher, printAsTwoPages, voucherInfo, batchSize, isReprint);
            }
        } else {
            showConnectionError();
        }
    }


    /**
     * Passes a StockItem in place of the reprint flag; otherwise it behaves like the
     * dialog-showing single-voucher overloads.
     */
    public void printVoucher(final Voucher voucher, boolean printAsTwoPages,final  HashMap voucherInfo,final int batchSize, final StockItem item) {

        ensurePrinterCreated();

        if (printer != null) {
            if (!printer.isConnected()) {
                showConnectingDialog(true);
                final POS_Base_Printer connectingPrinter = printer;
                printer.connect(new PrinterConnectCallback() {
                    @Override
                    public void onPrinterConnect(boolean success, String printerName) {
                        dismissProgressDialog();
                        if (success) {
                            notifyPrinterConnected();
                            connectingPrinter.printVoucher(voucher, printAsTwoPages, voucherInfo, batchSize, item);
                        } else {
                            showConnectionError();
                        }
                    }
                });

            } else {
                printer.printVoucher(voucher, printAsTwoPages, voucherInfo, batchSize, item);
            }
        } else {
            showConnectionError();
        }
    }



    /**
     * Passes the report string to the printer unchanged.
     */
    public void printReport(final String reportString)
    {

        ensurePrinterCreated();

        if ( printer != null )
        {
            if ( !printer.isConnected() )
            {
                showConnectingDialog(true);
                final POS_Base_Printer connectingPrinter = printer;
                printer.connect(new PrinterConnectCallback() {
                    @Override
                    public void onPrinterConnect(boolean success, String printerName) {
                        dismissProgressDialog();
                        if (success) {
                            notifyPrinterConnected();
                            connectingPrinter.printReport(reportString);
                        } else {
                            showConnectionError();
                        }
                    }
                });

            }
            else
            {
                printer.printReport(reportString);
            }
        }
        else
        {
            showConnectionError();
        }

    }

    /**
     * Returns false when no printer is built, even if details exist, for example right after a USB
     * detach or a type change.
     */
    public boolean isPrinterConnected()
    {
        boolean rtnValue = false;
        if ( printer != null )
        {
            rtnValue = printer.isConnected();
        }
        return rtnValue;
    }

    /**
     * Reports any attached device, including the ids setUpCurrentlyConnectedPrinterType skips, so
     * true here doesn't mean a USB printer was chosen.
     */
    public boolean isUsbDeviceConnected()
    {
        boolean rtnValue = false;
        if ( usbManager != null )
        {
            Map deviceList = usbManager.getDeviceList();
            Iterator deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext())
            {
                UsbDevice currentDevice = (UsbDevice)deviceIterator.next();
                if ( currentDevice != null )
                {
                    rtnValue = true;
                    break;
                }
            }
        }
        return rtnValue;
    }

    /**
     * Returns true if any mobile or Wi-Fi network reports CONNECTED; other network types are
     * ignored. The loop continues after a match, which doesn't change the result.
     */
    public boolean isConnectedToNetwork(Context context)
    {
        boolean rtnValue = false;
        ConnectivityManager check = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (check != null)
        {
            NetworkInfo[] info = check.getAllNetworkInfo();
            if (info != null) {
                for ( int i = 0; i < info.length; i++)
                {
                    if (info[i]
                            .getType() == ConnectivityManager.TYPE_MOBILE)
                    {
                        if ( info[i].getState() == NetworkInfo.State.CONNECTED )
                        {
                            rtnValue = true;
                        }
                    }
                    else if (info[i].getType() == ConnectivityManager.TYPE_WIFI)
                {
                        if ( info[i].getState() == NetworkInfo.State.CONNECTED )
                        {
                            rtnValue = true;
                        }
                    }
                }
            }
        }
        return rtnValue;
    }

}
