/*
 * Base for receipt printers that drive the device with raw command bytes. It adds a helper that
 * builds the five-byte header sent before each band of bitmap data.
 */
package com.calbevio.stockclient.app.Printer;

import android.app.Activity;
import android.content.Context;

public abstract class POS_Base_Printer extends Base_Printer{

    public POS_Base_Printer(PrinterDetails printerDetails, Context context){
        super(printerDetails,context);
    }

    public POS_Base_Printer(PrinterDetails printerDetails, Context context, Activity activity){
        super(printerDetails,context,activity);
    }

    /**
     * The width is sent low byte then high byte, with the high byte capped at 3. Width 384
     * (0x0180) gives nL 128 and nH 1; width 1100 (0x044C) gives nL 76 and nH 3. The +256 steps
     * only undo Java's signed bytes.
     */
    protected byte[] createBitImageModeForBitmap(int imageWidth){
        byte[] bytes = new byte[5];
        bytes[0] = 0x1B;//Escape
        bytes[1] = 0x2A;//*
        bytes[2] = 33;
        byte[] tempWidthBytes = new byte[2];
        tempWidthBytes[0] = (byte)(imageWidth & 0xff);
        tempWidthBytes[1] = (byte)((imageWidth >> 8) & 0xff);
        int nH = tempWidthBytes[1] >= 0 ? tempWidthBytes[1]: tempWidthBytes[1]+256;
        if (nH > 3)
        {
            nH = 3;
        }
        if (nH < 0)
        {
            nH = 0;
        }
        int nL = tempWidthBytes[0] >= 0 ? tempWidthBytes[0] : tempWidthBytes[0]+256;
        if (nL > 255)
        {
            nL = 255;
        }
        if (nL < 0)
        {
            nL = 0;
        }
        //nL nH
        bytes[3] = (byte) nL;
        bytes[4] = (byte) nH;
        return bytes;
    }

    public void printTest(){

    }

}
