package com.calbevio.stockclient.app.Printer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.calbevio.stockclient.app.Voucher;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.vend.ace.R;

import pdf.writer.lib.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Standard A4 printer. Used for normal, plain white paper A4 printing.
 */

public class Standard_A4_Printer extends POS_Base_Printer {

    Context context;
    Activity activity;
    private String fileName;
    private List<HashMap<String, String>> vouchers = new ArrayList<>();

    public Standard_A4_Printer(PrinterDetails printerDetails, Context ctx, Activity activity) {
        super(printerDetails, ctx, activity);
        this.context = ctx;
        this.activity = activity;
    }

    /**
     * @param text
     * @return the text wrapped into lines of at most 50 characters
     */
    private ArrayList<String> wrapText(String text) {
        // Fifty characters per line keeps an instruction line inside one voucher column, which is
        // 198 points wide.
        int maxCharsInAPagesWidth = 50;
        String wrappedText = NetworkUtils.wrapText(text, maxCharsInAPagesWidth);
        ArrayList<String> toReturn = new ArrayList<>();
        // Java's split drops trailing empty strings, so a wrapped text ending in a line break adds
        // no blank entry.
        String lines[] = wrappedText.split("\n");
        for (int i = 0; i < lines.length; i++) {
            toReturn.add(lines[i]);
        }
        return toReturn;
    }

    /**
     * Prepares everything needed to send this pdf document to the system-provided printer manager
     */
    private void printDocument() {
        // Only the activity is used as the source of the print service, not the stored context.
        PrintManager printManager = (PrintManager) this.activity
                .getSystemService(Context.PRINT_SERVICE);
        String jobName = context.getString(R.string.app_name) + " Document";
        try {
            // The adapter captures fileName when it is created, so callers must set this.fileName
            // before calling this method.
            printManager.print(jobName, new Standard_A4_Printer.MyPrintDocumentAdapter(this.activity, this.fileName), null);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a list of vouchers and lays them out on A4 pages, three rows of three vouchers per page
     *
     * @param theVoucher is the main voucher object
     * @param vouchers   is the list of the actual printable vouchers
     * @param isReprint  indicates whether the current list of vouchers is a reprint of earlier issued vouchers or not
     * @return the pdf-formatted document as a string
     */
    private String buildVoucherPdf(Voucher theVoucher, List<HashMap<String, String>> vouchers, boolean isReprint) {

        // create the document
        PdfWriter document;

        //setup the initial format values
        int voucherIndex = 0;

        // initialise the rest of our document
        document = new PdfWriter(595, 842); // we'll use an A4 document(595 x 842 points)

        // start looping
        while (voucherIndex < vouchers.size()) {

            // the y offset increase for each voucher is the intrinsic offset since we have three vouchers on
            // a column and each one shares 280 points
            int yOffset = 0;

            // Vouchers go in a 3 x 3 grid, so each page holds at most nine. For example, 10
            // vouchers give a full first page and a second page with one voucher at the top left.
            for (int currentRow = 0; currentRow < 3; currentRow++) {

                // at the end of this inner loops, add the y offset
                if (voucherIndex < vouchers.size()) {

                    // the x offset is the same for all the columns in a row, we shall accumulate it in the inner loop
                    int xOffset = 0;

                    // Each column is 198 points to the right of the previous one, so the columns
                    // start at x = 29, 227 and 425 for the left-aligned fields.
                    for (int currentCol = 0; currentCol < 3; currentCol++) {

                        // the offset to be added is 198 points which we jack up
                        if (voucherIndex < vouchers.size()) {
                            // add the elements
                            float ratio = 0.4F;
                            // The logo is scaled to 40% of its pixel size. For example, a 200 x
                            // 100 logo becomes 80 x 40 before it is placed.
                            int width = theVoucher.getLogo().getWidth();//this value will be in pixels
                            int height = theVoucher.getLogo().getHeight();
                            int newWidth = (int) (width * ratio);
                            int newHeight = (int) (height * ratio);
                            Bitmap newBitmap = Bitmap.createScaledBitmap(theVoucher.getLogo(), newWidth, newHeight, true);
                            // add the logo
                            document.addImage(29 + xOffset, 807 - yOffset, newBitmap);

                            // add the merchant name
                            document.setFont("Type1", "Times-Bold");
                            // Fields are looked up by key in the voucher's map, so every map must
                            // carry these keys.
                            document.addText(59 + xOffset, 782 - yOffset, 11, vouchers.get(voucherIndex).get("merchantName"));

                            document.setFont("Type1", "Times-Roman");
                            // add the date/GMT
                            document.addText(29 + xOffset, 762 - yOffset, 9, vouchers.get(voucherIndex).get("currentDate"));

                            // add the deviceID
                            document.addText(29 + xOffset, 752 - yOffset, 9, vouchers.get(voucherIndex).get("deviceId"));

                            // add the time
                            document.addText(119 + xOffset, 762 - yOffset, 9, vouchers.get(voucherIndex).get("time"));

                            // add the version
                            document.addText(119 + xOffset, 752 - yOffset, 9, vouchers.get(voucherIndex).get("version"));

                            // add the divider
                            document.setFont("Type1", "Times-Bold");
                            document.addText(29 + xOffset, 732 - yOffset, 9, "--------------" + vouchers.get(voucherIndex).get("productName") + "--------------");

                            document.setFont("Type1", "Times-Roman");
                            // add the RRN
                            document.addText(29 + xOffset, 702 - yOffset, 9, context.getString(R.string.receipt_for_printer));

                            // add the serial #
                            document.addText(29 + xOffset, 692 - yOffset, 9, context.getString(R.string.serialNo_for_printer));

                            // add the expiry date
                            document.addText(29 + xOffset, 682 - yOffset, 9, context.getString(R.string.expiry_for_printer));

                            // add the value
                            document.addText(29 + xOffset, 672 - yOffset, 9, context.getString(R.string.value_for_printer));

                            // print responsebody data (RRN, SERIAL, EXPIRY DATE, VALUE)
                            document.addText(107 + xOffset, 702 - yOffset, 9, vouchers.get(voucherIndex).get(context.getString(R.string.receipt_for_printer)));
                            document.addText(107 + xOffset, 692 - yOffset, 9, vouchers.get(voucherIndex).get(context.getString(R.string.serialNo_for_printer)));
                            document.addText(107 + xOffset, 682 - yOffset, 9, vouchers.get(voucherIndex).get(context.getString(R.string.expiry_for_printer)));
                            document.addText(107 + xOffset, 672 - yOffset, 9, vouchers.get(voucherIndex).get(context.getString(R.string.value_for_printer)));

                            // add the barcode
                            float barcodeRatio = 0.3F;
                            int barcodeWidth = theVoucher.getBarcode().getWidth();//this value will be in pixels
                            int barcodeHeight = theVoucher.getBarcode().getHeight();
                            int newBarcodeWidth = (int) (barcodeWidth * barcodeRatio);
                            int newBarcodeHeight = (int) (barcodeHeight * barcodeRatio);
                            Bitmap newBarcodeBitmap = Bitmap.createScaledBitmap(theVoucher.getBarcode(), newBarcodeWidth, newBarcodeHeight, true);
                            document.addImage(44 + xOffset, 642 - yOffset, newBarcodeBitmap);

                            // add the reprint marker, if applicable
                            if (isReprint) {
                                document.addText(59 + xOffset, 632 - yOffset, 9, context.getString(R.string.reprint));

                            }
                            // add the PIN
                            document.addText(29 + xOffset, 622 - yOffset, 9, "--------------------" + context.getString(R.string.Pin) + "--------------------");

                            document.setFont("Type1", "Times-Bold");
                            document.addText(59 + xOffset, 602 - yOffset, 11, vouchers.get(voucherIndex).get("voucherpin"));

                            document.setFont("Type1", "Times-Roman");
                            document.addText(29 + xOffset, 592 - yOffset, 9, "---------------------------------------------");

                            //write the instructions
                            ArrayList<String> wrappedTextList = wrapText(vouchers.get(voucherIndex).get("instructions"));
                            for (int i = 0; i < wrappedTextList.size(); i++) {
                                // This is the same as 587 - 7 * i - yOffset. On the first row,
                                // instruction lines fall at 587, 580, 573 and so on, each 7 points
                                // apart to match the 7-point font.
                                document.addText(29 + xOffset, 842 - (255 + 7 * i) - yOffset, 7, String.valueOf(wrappedTextList.get(i)));
                            }

                            // increment the x offset
                            xOffset += 198;

                            // move on to the next voucher
                            voucherIndex += 1; // this should signal that we are done with one voucher
                        }
                    }

                    // at the end of the outer row loop, increase the y offset
                    yOffset += 280; // each row has 280 points above it
                }
            }

            // we also have to start a new page for anything else
            if (voucherIndex < vouchers.size()) {
                document.newPage();
            }
        }

        // With an empty voucher list, the grid loop never runs and the document is returned with
        // nothing added.
        return document.asString();
    }

    /**
     * Saves the pdf file to the app's private cache directory, from where the print adapter fetches it
     * when it is sent to the printer
     */
    private void saveFile(String fileName, String pdfString, String charSet) {
        File file = new File(context.getCacheDir(), fileName);

        try {
            // createNewFile does nothing if the file already exists. FileOutputStream then
            // truncates it, so a previous job's file is overwritten.
            file.createNewFile();

            try {
                // write the pdf file
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                // write the stream to the file and close it
                fileOutputStream.write(pdfString.getBytes(charSet));
                fileOutputStream.close();
            } catch (FileNotFoundException e) {
                // nothing done here
            }
        } catch (IOException e) {
            // nothing done here
        }

    }

    /**
     * Connects this printer implementation and reports the connection status
     * through the given callback.
     *
     * @param onPrinterConnectCallback the callback to be notified
     */
    @Override
    public void connect(PrinterConnectCallback onPrinterConnectCallback) {
        // This printer has no device link, so the reported status is the network connection
        // status.
        onPrinterConnectCallback.onPrinterConnect(NetworkUtils.isNetworkAvailable(context), null);
    }

    /**
     * Builds the ESC * bit image mode command header for the given number of pixels.
     *
     * @return a byte array containing the command
     */
    @Override
    protected byte[] createBitImageModeForBitmap(int numPixels) {
        // The count is split into low and high bytes. For example, 600 = 0x258 gives a low byte of
        // 88 and a high byte of 2.
        byte lowByte = (byte) (numPixels & 0xff);
        byte highByte = (byte) (numPixels >> 8 & 0xff);
        int nL = lowByte < 0 ? lowByte + 256 : lowByte;
        int nH = highByte < 0 ? highByte + 256 : highByte;
        // The high byte is capped at 3, so the largest count sent is 3 * 256 + 255 = 1023. For
        // example, 1100 gives a low byte of 76 and a high byte of 4, which becomes 3, so 844 is
        // encoded.
        nH = nH > 3 ? 3 : nH;
        nH = nH < 0 ? 0 : nH;
        nL = nL > 255 ? 255 : nL;
        nL = nL < 0 ? 0 : nL;
        // This is ESC * with mode 33 followed by the low and high bytes of the count.
        return new byte[]{0x1B, '*', 33, (byte) nL, (byte) nH};
    }

    /**
     * Prints a test page
     */
    @Override
    public void printTest() {
        // create the document
        PdfWriter document;

        // initialise the rest of our document
        document = new PdfWriter(595, 842); // we'll use an A4 document(595 x 842 points)

        document.addText(29, 799, 16, context.getString(R.string.a4_printer_settup_print_test));

        String pdfString = document.asString();
        // The file name must be set before printDocument, because the adapter reads it from this
        // field.
        this.fileName = "testgeneratedVoucherPDF.pdf";
        // save the file
        saveFile("testgeneratedVoucherPDF.pdf", pdfString, "ISO-8859-1");

        // print the file
        printDocument();
    }

    /**
     * This is the method that produces our vouchers. The difference here is that we are going to
     * translate our voucher to a fully formatted document and send it to a file. Eventually it will
     * be picked up by our custom print adapter
     *
     * @param voucher      The voucher to print
     * @param isAutoPrint  true if auto print or false otherwise
     * @param voucherInfo  contains more info
     * @param batchSize    the number of vouchers to collect before printing
     * @param isReprint    true or false depending on the status of the printer re-print
     */
    @Override
    public void printVoucher(Voucher voucher, boolean isAutoPrint, HashMap voucherInfo, int batchSize, boolean isReprint) {
        // we can use the HashMap we were given to make arrays in order to process them later
        this.vouchers.add(voucherInfo);
        // Vouchers accumulate across calls until at least batchSize are held. A batchSize of
        // 1 or less prints every voucher at once.
        if (this.vouchers.size() < batchSize) {
            return;
        }
        // generate the pdf document's content as a string
        String pdfString = buildVoucherPdf(voucher, this.vouchers, isReprint);
        // The list is cleared once the content is built, so the next batch starts empty even if
        // saving or printing then fails.
        this.vouchers.clear();
        this.fileName = "generatedVoucherPDF.pdf";
        // save the file
        saveFile("generatedVoucherPDF.pdf", pdfString, "ISO-8859-1");

        // print the file
        printDocument();
    }

    public class MyPrintDocumentAdapter extends PrintDocumentAdapter {

        String fileName;

        public MyPrintDocumentAdapter(Context context, String fileName) {
            super();
            this.fileName = fileName;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                CancellationSignal cancellationSignal, LayoutResultCallback callback,
                                Bundle metadata) {

        // The layout is always reported as changed, and no page count is given.
        callback.onLayoutFinished(new PrintDocumentInfo
                .Builder(fileName)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                               CancellationSignal cancellationSignal, WriteResultCallback callback) {
            InputStream input = null;
            OutputStream output = null;

            try {

                input = new FileInputStream(new File(Standard_A4_Printer.this.context.getCacheDir(),
                        fileName));
                // The cached file is copied unchanged to the print destination in 1024-byte
                // chunks.
                output = new FileOutputStream(destination.getFileDescriptor());

                byte[] buf = new byte[1024];
                int bytesRead;

                // read returns -1 at the end of the stream, which ends the loop.
                while ((bytesRead = input.read(buf)) > 0) {
                    output.write(buf, 0, bytesRead);
                }
                // All pages are reported as written, whichever ranges were requested, since the
                // whole file is copied.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (FileNotFoundException ee) {
                //Catch exception
                ee.printStackTrace();
                callback.onWriteFailed(ee.getMessage());
            } catch (Exception e) {
                //Catch exception
                e.printStackTrace();
                callback.onWriteFailed(e.getMessage());
            } finally {
                // the streams are only closed when both were opened
                if (input != null && output != null) {
                    try {
                        input.close();
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            File file = new File(Standard_A4_Printer.this.context.getCacheDir(), fileName);
            // The cached file is removed when the job ends, so each print rewrites it through
            // saveFile first.
            file.delete();
        }


    }
}
