package com.calbevio.stockclient.app;

/**
 * Feature switches read by the screens to show or hide tabs and buttons. This build turns every
 * feature on, which is what the screens assume when nothing turns one off.
 */
public class ButtonVisibilityConfig {

    public boolean isTopUpEnabled() {
        return true;
    }

    public boolean isSalesTabVisible() {
        return true;
    }

    public boolean isReportsTabVisible() {
        return true;
    }

    public boolean isStockTabVisible() {
        return true;
    }

    public boolean isSettingsTabVisible() {
        return true;
    }

    public boolean isSendMessageEnabled() {
        return true;
    }

    public boolean isPrintEnabled() {
        return true;
    }

    public boolean isMultiPrintEnabled() {
        return true;
    }

    public boolean isPrintScreenEnabled() {
        return true;
    }

    public boolean isSetupEnabled() {
        return true;
    }

    public boolean isReprintEnabled() {
        return true;
    }

    public boolean isInventoryEnabled() {
        return true;
    }

    public boolean isArchiveExportEnabled() {
        return true;
    }
}
