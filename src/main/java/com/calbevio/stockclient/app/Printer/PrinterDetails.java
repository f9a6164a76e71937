/*
 * Holds which kind of printer is configured plus an optional name. It answers type checks and
 * turns the type into a display string from resources.
 */
package com.calbevio.stockclient.app.Printer;

import android.content.Context;

import com.calbevio.vend.ace.R;

public class PrinterDetails {
    private PrinterType printerType;
    /**
     * This stays null after the one-argument constructor until setPrinterName is called.
     */
    private String printerName;

    public PrinterDetails(PrinterType printerType){
        this.printerType = printerType;
        this.printerName = null;
    }

    public PrinterDetails(PrinterType printerType, String printerName){
        this.printerType = printerType;
        this.printerName = printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public void setPrinterType(PrinterType printerType) {
        this.printerType = printerType;
    }

    public boolean isNetworkPrinter(){
        return (this.printerType== PrinterType.NETWORK_PRINTER);
    }

    public PrinterType getPrinterType() {
        return printerType;
    }

    public String getPrinterName() {
        return printerName;
    }

    public boolean isOfTypeUSBPrinter(){
        return  (this.printerType == PrinterType.USB_PRINTER);
    }

    /**
     * Each listed type maps to its own string resource, and any other value, such as NULL_PRINTER,
     * keeps the initial resource id. printerType must not be null, because a switch on a null enum
     * throws NullPointerException.
     */
    public String getPrinterTypeAsString(Context context){
        int printerTypeResourceId = R.string.printerdetailscurrentprinterepsonnull;
        switch (printerType){
            case BLUETOOTH_PRINTER:
                printerTypeResourceId = R.string.printerdetailscurrentprinterepsonbluetooth;
                break;
            case NETWORK_PRINTER:
                printerTypeResourceId = R.string.printerdetailscurrentprinternetwork;
                break;
            case USB_PRINTER:
                printerTypeResourceId = R.string.printerdetailsprinterusb;
                break;
            case STANDARD_A4_PRINTER:
                printerTypeResourceId = R.string.a4_printer;
                break;
        }
        return context.getString(printerTypeResourceId);
    }

}
