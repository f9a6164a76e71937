package com.calbevio.stockclient.app.custom;

/**
 * ESC/POS byte sequences written by the receipt printers around the voucher sections.
 */
public class PrinterCommands {

    /**
     * LF: print the buffer and feed one line.
     */
    public static final byte[] LINE_FEED = {0x0A};

    /**
     * GS V 65 0: feed to the cutter and cut.
     */
    public static final byte[] CUT_PAPER = {0x1D, 0x56, 0x41, 0x00};

    /**
     * ESC 3 24: line spacing of 24 dots, so the 24-dot image bands follow each other without gaps.
     */
    public static final byte[] IMAGE_START = {0x1B, 0x33, 24};

    /**
     * ESC E 1 / ESC E 0: emphasised (bold) on and off.
     */
    public static final byte[] STYLE_ON = {0x1B, 0x45, 0x01};
    public static final byte[] STYLE_OFF = {0x1B, 0x45, 0x00};

    /**
     * GS ! 1: double height for the PIN. The width stays single so the PIN line fits the paper.
     */
    public static final byte[] NOTES_STYLE = {0x1D, 0x21, 0x01};

    /**
     * GS ! 0: back to normal size after the PIN. STYLE_OFF does not undo NOTES_STYLE.
     */
    public static final byte[] END_NOTES_STYLE = {0x1D, 0x21, 0x00};
}
