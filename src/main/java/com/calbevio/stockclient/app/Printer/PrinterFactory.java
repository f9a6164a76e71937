/*
 * Builds the printer object that matches a PrinterDetails type. It returns null for null arguments
 * or for any type it does not handle.
 */
package com.calbevio.stockclient.app.Printer;

import android.app.Activity;
import android.content.Context;

public class PrinterFactory {
    public static POS_Base_Printer createPrinter(PrinterDetails printerDetails, Context context, Activity activity){
        POS_Base_Printer printer = null;
        if((printerDetails==null) || (context==null)){
           return printer;
        }
        PrinterType printerType = printerDetails.getPrinterType();
        // Only the A4 printer receives the activity. A null printerType makes this switch throw,
        // and NULL_PRINTER or any other unlisted type reaches default and returns null.
        switch (printerType){
            case NETWORK_PRINTER: printer = new POS_Network_Printer(printerDetails,context); break;
            case BLUETOOTH_PRINTER: printer = new POS_Bluetooth_Printer(printerDetails,context); break;
            case USB_PRINTER: printer = new POS_USB_Printer(printerDetails,context); break;
            case STANDARD_A4_PRINTER: printer = new Standard_A4_Printer(printerDetails,context,activity); break;
            default: break;
        }
        return printer;
    }
}
