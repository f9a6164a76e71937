/*
 * Bluetooth printer kind with no overrides, so connecting is the delayed base version and printing
 * does nothing.
 */
package com.calbevio.stockclient.app.Printer;

import android.content.Context;

public class POS_Bluetooth_Printer extends POS_Base_Printer {

    public POS_Bluetooth_Printer(PrinterDetails printerDetails, Context context) {
        super(printerDetails, context);
    }

}
