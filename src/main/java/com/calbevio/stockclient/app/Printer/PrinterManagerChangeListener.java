package com.calbevio.stockclient.app.Printer;

/**
 * Told by PrinterManager when the current printer details change and when a connect succeeds.
 * Either call may come from a background thread.
 */
public interface PrinterManagerChangeListener {
    public void printerChanged(PrinterDetails details);

    public void printerConnected();
}
