package com.calbevio.stockclient.app;

import android.graphics.Bitmap;

/**
 * One voucher ready for a printer. PrintReceiptTask fills it by the parts of the on-screen layout
 * (logos, merchant, sections, title, PIN); the printers read the same parts by their place on the
 * receipt. Byte sections are never null, so an unset one prints nothing. The logos may be null.
 */
public class Voucher {

    private static final byte[] EMPTY = new byte[0];

    private Bitmap logoLeft;
    private Bitmap logoRight;
    private byte[] merchantLine = EMPTY;
    private byte[] topSection = EMPTY;
    private byte[] productTitle = EMPTY;
    private byte[] detailsSection = EMPTY;
    private byte[] pinSection = EMPTY;
    private byte[] pinLine = EMPTY;
    private byte[] instructions = EMPTY;

    public Voucher() {
    }

    public void setLogoLeft(Bitmap logoLeft) {
        this.logoLeft = logoLeft;
    }

    public void setLogoRight(Bitmap logoRight) {
        this.logoRight = logoRight;
    }

    public void setMerchantLine(byte[] merchantLine) {
        this.merchantLine = merchantLine;
    }

    public void setTopSection(byte[] topSection) {
        this.topSection = topSection;
    }

    public void setProductTitle(byte[] productTitle) {
        this.productTitle = productTitle;
    }

    public void setDetailsSection(byte[] detailsSection) {
        this.detailsSection = detailsSection;
    }

    public void setPinSection(byte[] pinSection) {
        this.pinSection = pinSection;
    }

    public void setPinLine(byte[] pinLine) {
        this.pinLine = pinLine;
    }

    public void setInstructions(byte[] instructions) {
        this.instructions = instructions;
    }

    /**
     * Printed above the heading: the left logo of the on-screen layout.
     */
    public Bitmap getTopBitmap() {
        return logoLeft;
    }

    /**
     * Printed after the footer, where the screen shows the right logo.
     */
    public Bitmap getBottomBitmap() {
        return logoRight;
    }

    /**
     * The A4 layout puts this logo at the top of each voucher.
     */
    public Bitmap getLogo() {
        return logoLeft;
    }

    /**
     * The A4 layout puts this image below the details, as the screen does with the right logo.
     */
    public Bitmap getBarcode() {
        return logoRight;
    }

    /**
     * Bold merchant line.
     */
    public byte[] getHeading() {
        return merchantLine;
    }

    /**
     * Address, date, time, device and version.
     */
    public byte[] getBody() {
        return topSection;
    }

    /**
     * Bold product title line.
     */
    public byte[] getSubHeading() {
        return productTitle;
    }

    /**
     * Receipt number, serial, expiry and value.
     */
    public byte[] getFooter() {
        return detailsSection;
    }

    /**
     * The "---PIN---" divider, with the reprint line before it on reprints.
     */
    public byte[] getTotals() {
        return pinSection;
    }

    /**
     * The PIN itself, printed in the notes style.
     */
    public byte[] getNotes() {
        return pinLine;
    }

    /**
     * Instructions, printed last.
     */
    public byte[] getEndNotes() {
        return instructions;
    }
}
