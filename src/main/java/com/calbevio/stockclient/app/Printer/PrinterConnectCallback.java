package com.calbevio.stockclient.app.Printer;

/**
 * Result of Base_Printer.connect. Depending on the printer it arrives on the main thread, a worker
 * thread or synchronously.
 */
public interface PrinterConnectCallback {
    public void onPrinterConnect(boolean success, String printerName);
}
