package com.calbevio.stockclient.app.Printer;

/**
 * Kind of the current printer. The stored "printToPrinterType" preference uses its own codes
 * (0 A4, 1 network, 2 USB), so the order here carries no meaning.
 */
public enum PrinterType {
    NULL_PRINTER,
    NETWORK_PRINTER,
    BLUETOOTH_PRINTER,
    USB_PRINTER,
    STANDARD_A4_PRINTER
}
