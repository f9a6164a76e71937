/*
 * Turns a voucher into the raw byte stream of a receipt printer and writes it to any OutputStream,
 * so the network and USB printers share one layout. writeToVoucher writes the parts in order and
 * calls imageTransmit for each bitmap. imageTransmit rasterises the BitSet into bands of 24 dot
 * rows, each band preceded by the bit-image header.
 */
package com.calbevio.stockclient.app.Printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.calbevio.stockclient.app.Voucher;
import com.calbevio.stockclient.app.custom.BitmapBitSetConverter;
import com.calbevio.stockclient.app.custom.PrinterCommands;

import java.io.IOException;
import java.io.OutputStream;
import java.util.BitSet;

public class POS_Standand_Printer extends POS_Base_Printer {

    public POS_Standand_Printer(PrinterDetails printerDetails, Context context) {
        super(printerDetails, context);
    }

    /**
     * linestart should be a multiple of 24 (callers pass 0), because each band reads rows
     * linestart to linestart+23. A height of 50 gives bands starting at 0, 24 and 48, and the last
     * one reads past the image.
     */
    public void imageTransmit(int linestart, int lineend, int iwidth, BitSet bs,OutputStream outputStream) throws IOException {
        int loffset;

        while(linestart < lineend){
            //Send 24 line at a time;
            byte[] selectBitImageModeBytes = createBitImageModeForBitmap(iwidth);
            outputStream.write(selectBitImageModeBytes);
            loffset = linestart;
            // Each column yields three bytes of eight vertical dots, with the top dot in the most
            // significant bit.
            for(int imagex=0 ; imagex<iwidth ; imagex++){
                for(int imagebyte=0 ; imagebyte<3 ; imagebyte++){
                    byte aLineByte=0;
                    for(int bytei=0 ; bytei<8 ; bytei++){
                        //Calculate which pixel
                        int bytePixel = ((loffset/8)+imagebyte)*8 + bytei;
                        int imagePixelIAddress = (bytePixel * iwidth) + imagex;
                        boolean bit = false;
                        // Indexes at or past bs.length(), such as rows below the image in the last
                        // band, print blank.
                        if(imagePixelIAddress < bs.length()){
                            bit = bs.get(imagePixelIAddress);
                        }
                        if(bit==true){
                            aLineByte = (byte) (aLineByte | (1 << 7-bytei));
                        }
                    }//Complete lines of pixel 3 bytes
                    outputStream.write(aLineByte);
                }
            }
            //Increment to next 24 lines.
            linestart+=24;
            //Go to next line and feed
            outputStream.write(PrinterCommands.LINE_FEED);
        }
    }
    /**
     * The order on paper is: top image, styled heading, body, styled subheading, footer, bottom
     * image, totals, notes, end notes, then nine feeds and a cut. Every byte array must be
     * non-null, since writing a null array throws; only the bitmaps may be null.
     */
    public void writeToVoucher(Voucher voucher,OutputStream outputStream) throws IOException {

        Bitmap bmpTop = voucher.getTopBitmap();
        Bitmap bmpBottom = voucher.getBottomBitmap();
        byte[] voucherBody = voucher.getBody();
        byte[] voucherFooter = voucher.getFooter();
        byte[] vouchertotals = voucher.getTotals();
        byte[] voucherEndNotes = voucher.getEndNotes();
        byte[] voucherNotes = voucher.getNotes();
        byte[] voucherHeading = voucher.getHeading();
        byte[] voucherSubHeading = voucher.getSubHeading();


        if(bmpTop!=null){
            BitSet bmpToFeedOOutputStream = BitmapBitSetConverter.toBitSet(bmpTop);
            // An image is sent only when conversion yields a non-null BitSet with nonzero size(),
            // and only the top image is preceded by IMAGE_START.
            if(bmpToFeedOOutputStream!=null && bmpToFeedOOutputStream.size()>0) {
                outputStream.write(PrinterCommands.IMAGE_START);
                imageTransmit(0, bmpTop.getHeight(), bmpTop.getWidth(), bmpToFeedOOutputStream, outputStream);
            }
        }


        outputStream.write(PrinterCommands.STYLE_ON);
        outputStream.write(voucherHeading);
        outputStream.write(PrinterCommands.STYLE_OFF);
        outputStream.write(voucherBody);

        outputStream.write(PrinterCommands.STYLE_ON);
        outputStream.write(voucherSubHeading);
        outputStream.write(PrinterCommands.STYLE_OFF);
        outputStream.write(voucherFooter);

        if(bmpBottom!=null){
            BitSet bmpToFeedOOutputStream = BitmapBitSetConverter.toBitSet(bmpBottom);
            if(bmpToFeedOOutputStream!=null && bmpToFeedOOutputStream.size()>0) {
                imageTransmit(0, bmpBottom.getHeight(), bmpBottom.getWidth(), bmpToFeedOOutputStream, outputStream);
            }
        }

        outputStream.write(vouchertotals);

        outputStream.write(PrinterCommands.STYLE_ON);
        outputStream.write(PrinterCommands.NOTES_STYLE);
        outputStream.write(voucherNotes);
        outputStream.write(PrinterCommands.STYLE_OFF);

        outputStream.write(PrinterCommands.END_NOTES_STYLE);
        outputStream.write(voucherEndNotes);
        //Feed + CUT
        for (int i=0 ; i<9 ; i++){
            outputStream.write(PrinterCommands.LINE_FEED);
        }
        outputStream.write(PrinterCommands.CUT_PAPER);
    }
}
