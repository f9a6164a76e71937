/*
 * Prints to a USB receipt printer through the Android USB host API. Each print call picks a device
 * from the list captured at construction and claims interface 0. It builds the whole job in a
 * ByteArrayOutputStream and sends it in one bulk transfer on endpoint 1 with a 5000 ms timeout,
 * then releases and closes. An exception or a short transfer raises an error dialog instead of
 * throwing. The interface, endpoint, connection and stream are fields shared by all print methods,
 * and each call reassigns them, on a worker thread in every method except printVoucher.
 */
package com.calbevio.stockclient.app.Printer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.Voucher;
import com.calbevio.stockclient.app.custom.BitmapBitSetConverter;
import com.calbevio.stockclient.app.custom.PrinterCommands;
import com.calbevio.vend.ace.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;

public class POS_USB_Printer extends POS_Standand_Printer {

    private Context context;
    private UsbManager usbManager;
    /**
     * This is a snapshot taken in the constructor, so devices attached later are not seen by this
     * instance.
     */
    private HashMap<String, UsbDevice> deviceList;
    private UsbDevice device=null;
    /**
     * This is reassigned to a fresh ByteArrayOutputStream for each job and serves only as the
     * buffer later handed to bulkTransfer.
     */
    private OutputStream outputStream=null;
    /**
     * This is passed to claimInterface, so a kernel driver holding the interface is detached when
     * claiming.
     */
    private static Boolean forceClaim=true;
    private UsbInterface usbInterface;
    private UsbDeviceConnection connection;

    /**
     * This is always endpoint index 1 of interface 0 and is used as the bulk transfer target.
     */
    private UsbEndpoint endpoint;
    /**
     * findUsbDevice drains this iterator, so it yields devices only once per instance.
     */
    private Iterator<UsbDevice> deviceIterator;

    public POS_USB_Printer(PrinterDetails printerDetails, Context context) {
        super(printerDetails, context);
        this.context = context;
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        //Return a HashMap containing all USB devices currently attached.
        //USB device name as String is the key, USB device object as value are the map entries
        this.deviceList = this.usbManager.getDeviceList();
        this.deviceIterator = this.deviceList.values().iterator();
    }

    /**
     * Gives package-level read access to the static claim flag.
     */
    static Boolean getForceClaim(){
        return forceClaim;
    }

    /**
     * This keeps the last device the iterator yields, which is simply the last in the map's
     * iteration order. After the first call the iterator is exhausted, so later calls return the
     * device already stored. With no devices attached the result is null, and the print methods
     * then fall into the error dialog.
     */
    private UsbDevice findUsbDevice(){
        while (this.deviceIterator.hasNext()) {
            this.device = this.deviceIterator.next();
        }
        return this.device;
    }

    private void showNoDeviceDialog(){
        // For an Activity the application context is used. The resulting context must be a
        // StockClientApplication, because it is cast to one to find the activity currently shown.
        Context appContext = this.context instanceof Activity ? this.context.getApplicationContext() : this.context;
        final Activity activity = ((StockClientApplication) appContext).getCurrentActivity();
        // With no current activity, the error is dropped without a dialog.
        if(activity!=null){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String deviceVendorProductAsString = "";
                    // Vendor and product IDs are appended only when a device was found.
                    if(device!=null){
                        deviceVendorProductAsString = " : " + "VendorId - "+device.getVendorId() + ", productId - "+device.getProductId();
                    }
                    builder.setTitle(activity.getString(R.string.errorHeading));
                    builder.setMessage(activity.getString(R.string.noUsbDevice)+deviceVendorProductAsString);
                    builder.setPositiveButton(activity.getString(R.string.connectionerrorokbutton), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * This uses the same banding as the inherited overload but writes to the outputStream field,
     * which the caller must already have set to the job's buffer.
     */
    public void imageTransmit(int linestart, int lineend, int iwidth, BitSet bs) throws IOException {
        int loffset;
        byte[] selectBitImageModeBytes;
        while(linestart < lineend){
            //Send 24 line at a time;
            selectBitImageModeBytes = createBitImageModeForBitmap(iwidth);
            this.outputStream.write(selectBitImageModeBytes);
            loffset = linestart;
            for(int imagex=0 ; imagex<iwidth ; imagex++){
                for(int imagebyte=0 ; imagebyte<3 ; imagebyte++){
                    byte aLineByte=0;
                    for(int bytei=0 ; bytei<8 ; bytei++){
                        //Calculate which pixel
                        int bytePixel = ((loffset/8)+imagebyte)*8 + bytei;
                        int imagePixelIAddress = (bytePixel * iwidth) + imagex;
                        boolean bit = false;
                        if(imagePixelIAddress < bs.length()){
                            bit = bs.get(imagePixelIAddress);
                        }
                        if(bit==true){
                            aLineByte = (byte) (aLineByte | (1 << 7-bytei));
                        }
                    }//Complete lines of pixel 3 bytes
                    this.outputStream.write(aLineByte);
                }
            }
            //Increment to next 24 lines.
            linestart+=24;
            //Go to next line and feed
            this.outputStream.write(PrinterCommands.LINE_FEED);
        }
    }

    @Override
    public void printVoucher(Voucher voucher, boolean byteTest) {
        // Unlike the other print methods this runs on the caller's thread, so the bulk transfer
        // can block it for up to 5000 ms.
        this.device = this.findUsbDevice();
        try {
            // A null device here, or a null connection from openDevice, throws and is caught at
            // the end to show the dialog.
            this.usbInterface = this.device.getInterface(0);
            this.endpoint = this.usbInterface.getEndpoint(1);

            //**************************************************************
            //Open a connection to device and claim it for exclusive use.
            //**************************************************************
            this.connection = this.usbManager.openDevice(this.device);

            //True if and only if the interface could be claimed for exclusive use.
            //Connection Claiming Interface
            if(this.connection.claimInterface(this.usbInterface, forceClaim)){
                //Only write if the interface is claimed

                this.outputStream = new ByteArrayOutputStream();
                // The shared writeToVoucher lays the whole voucher out in memory so it can go out
                // in a single transfer.
                writeToVoucher(voucher,this.outputStream);
                // The cast holds because outputStream was just assigned a ByteArrayOutputStream.
                byte[] bytes = ((ByteArrayOutputStream) this.outputStream).toByteArray();
                // bulkTransfer returns the count sent, or a negative value on failure. The stream
                // is closed after a full transfer, and a short or failed transfer shows the error
                // dialog.
                int bytesSent=this.connection.bulkTransfer(this.endpoint, bytes, bytes.length, 5000);
                if(bytesSent ==bytes.length){
                    this.outputStream.flush();
                    this.outputStream.close();
                }else{
                    this.showNoDeviceDialog();
                }
                // This is reached only after a successful claim. A failed claim sends nothing,
                // shows no dialog and goes straight to closing the connection.
                this.connection.releaseInterface(this.usbInterface);
            }
            this.connection.close();
        } catch (Exception e) {
            e.printStackTrace();
            this.showNoDeviceDialog();
        }
    }

    @Override
    public void printReport(final String HTMLString){
        // The device is resolved on the caller's thread; the rest runs on a new thread, so this
        // returns before anything is sent.
        this.device = this.findUsbDevice();
        // The string is sent as raw UTF-8 bytes, followed by five feeds and a cut.
        final byte[] printReport = HTMLString.getBytes(Charset.forName("UTF-8"));
        new Thread(){
            public void run(){
                try {
                    usbInterface = device.getInterface(0);
                    endpoint = usbInterface.getEndpoint(1);
                    connection = usbManager.openDevice(device);
                    //Connection Claiming Interface
                    if(connection.claimInterface(usbInterface, forceClaim)){
                        outputStream = new ByteArrayOutputStream();
                        outputStream.write(printReport);
                        //Feed + CUT
                        for (int i=0 ; i<5 ; i++){
                            outputStream.write(PrinterCommands.LINE_FEED);
                        }
                        outputStream.write(PrinterCommands.CUT_PAPER);
                        byte[] bytes = ((ByteArrayOutputStream) outputStream).toByteArray();
                        int bytesSent=connection.bulkTransfer(endpoint, bytes, bytes.length, 5000);
                        if(bytesSent ==bytes.length){
                            //Stream clearing and closing
                            outputStream.flush();
                            outputStream.close();
                        }else{
                            showNoDeviceDialog();
                        }
                        // This is released only after a successful claim, and the connection below
                        // closes unless an exception was thrown.
                        connection.releaseInterface(usbInterface);
                    }
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoDeviceDialog();
                }
            }
        }.start();
    }

    @Override
    public void printVouchers(ArrayList<Voucher> vouchers) {
        // All vouchers share one claim of the interface, but each gets its own buffer and its own
        // bulk transfer, so the printer cuts after each voucher.
        this.device = this.findUsbDevice();
        new Thread(){
            public void run(){
                try {
                    usbInterface = device.getInterface(0);
                    endpoint = usbInterface.getEndpoint(1);
                    connection = usbManager.openDevice(device);
                    //Connection Claiming Interface
                    if(connection.claimInterface(usbInterface, forceClaim)){
                        // A null list throws inside the try and shows the dialog; an empty list
                        // claims, releases and closes without sending anything.
                        for(int i=0 ; i<vouchers.size() ; i++){
                            // A fresh buffer per voucher keeps the previous voucher's bytes out of
                            // the next transfer.
                            outputStream = new ByteArrayOutputStream();
                            Voucher voucher = vouchers.get(i);
                            Bitmap bmpTop = voucher.getTopBitmap();
                            Bitmap bmpBottom = voucher.getBottomBitmap();
                            byte[] voucherBody = voucher.getBody();
                            byte[] voucherFooter = voucher.getFooter();
                            byte[] vouchertotals = voucher.getTotals();
                            byte[] voucherEndNotes = voucher.getEndNotes();
                            byte[] voucherNotes = voucher.getNotes();
                            byte[] voucherSubHeading = voucher.getSubHeading();
                            byte[] voucherHeading = voucher.getHeading();
                            // This repeats writeToVoucher's layout inline, using the field-based
                            // imageTransmit overload that writes to the current buffer.
                            BitSet bmpToFeedOOutputStreamTop = BitmapBitSetConverter.toBitSet(bmpTop);
                            BitSet bmpToFeedOOutputStreamBottom = BitmapBitSetConverter.toBitSet(bmpBottom);

                            if(bmpToFeedOOutputStreamTop!=null && bmpToFeedOOutputStreamTop.size()>0) {
                                outputStream.write(PrinterCommands.IMAGE_START);
                                int topheight = bmpTop.getHeight();
                                int width = bmpTop.getWidth();
                                imageTransmit(0, topheight, width, bmpToFeedOOutputStreamTop);
                            }
                            outputStream.write(PrinterCommands.STYLE_ON);
                            outputStream.write(voucherHeading);

                            outputStream.write(PrinterCommands.STYLE_OFF);
                            outputStream.write(voucherBody);

                            //SUBHEADER INSERT

                            outputStream.write(PrinterCommands.STYLE_ON);
                            outputStream.write(voucherSubHeading);

                            outputStream.write(PrinterCommands.STYLE_OFF);
                            outputStream.write(voucherFooter);

                            // The bottom image follows the footer with no IMAGE_START, as in the
                            // shared layout.
                            if(bmpToFeedOOutputStreamBottom!=null && bmpToFeedOOutputStreamBottom.size()>0) {
                                int bottomheight = bmpBottom.getHeight();
                                int width = bmpBottom.getWidth();
                                imageTransmit(0, bottomheight, width, bmpToFeedOOutputStreamBottom);
                            }

                            outputStream.write(vouchertotals);

                            outputStream.write(PrinterCommands.STYLE_ON);
                            outputStream.write(PrinterCommands.NOTES_STYLE);

                            outputStream.write(voucherNotes);

                            outputStream.write(PrinterCommands.STYLE_OFF);
                            outputStream.write(PrinterCommands.END_NOTES_STYLE);

                            outputStream.write(voucherEndNotes);

                            //Feed + CUT
                            for (int j=0 ; j<9 ; j++){
                                outputStream.write(PrinterCommands.LINE_FEED);
                            }
                            // Nine feeds and then a cut end each voucher, as in writeToVoucher.
                            outputStream.write(PrinterCommands.CUT_PAPER);
                            byte[] bytes = ((ByteArrayOutputStream) outputStream).toByteArray();
                            int bytesSent=connection.bulkTransfer(endpoint, bytes, bytes.length, 5000);
                            if(bytesSent ==bytes.length){
                                //Stream clearing and closing
                                outputStream.flush();
                                outputStream.close();
                            }else{
                                showNoDeviceDialog();
                                // A short transfer stops the batch. With three vouchers and the
                                // second one short, the dialog shows and the third is never sent.
                                break;
                            }
                        }
                        // This is reached after the loop ends or breaks, so the claim is released
                        // even when a transfer fell short.
                        connection.releaseInterface(usbInterface);
                    }
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoDeviceDialog();
                }
            }
        }.start();
    }

    @Override
    public void printTest() {
        // This sends the resource test string framed by line separators, then a cut with no feed
        // lines.
        this.device = this.findUsbDevice();
        final String testString = this.context.getString(R.string.usbTestString);
        new Thread(){
            public void run(){
                try {
                    usbInterface = device.getInterface(0);
                    endpoint = usbInterface.getEndpoint(1);
                    connection = usbManager.openDevice(device);
                    //Connection Claiming Interface
                    if(connection.claimInterface(usbInterface, forceClaim)){
                        outputStream = new ByteArrayOutputStream();


                        StringBuilder textToPrint = new StringBuilder();
                        String linesep = System.getProperty("line.separator");
                        textToPrint.setLength(0);
                        textToPrint.append(linesep).append(testString).append(linesep).append(linesep);

                        // The text is encoded with the platform default charset, unlike the UTF-8
                        // report.
                        byte[] bytes = textToPrint.toString().getBytes();
                        outputStream.write(bytes);
                        //CUT
                        outputStream.write(PrinterCommands.CUT_PAPER);
                        bytes = ((ByteArrayOutputStream) outputStream).toByteArray();
                        int bytesSent=connection.bulkTransfer(endpoint, bytes, bytes.length, 5000);
                        if(bytesSent ==bytes.length){
                            //Stream clearing and closing
                            outputStream.flush();
                            outputStream.close();
                        }else{
                            showNoDeviceDialog();
                        }
                        connection.releaseInterface(usbInterface);
                    }
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    showNoDeviceDialog();
                }
            }
        }.start();
    }



}
