/*
 * Builds voucher receipts for sold stock items or for reprinted archive records, then sends each
 * one to a connected printer or packs it into a Bundle for on-screen display. The work runs on a
 * background thread as an AsyncTask. A caller creates the task and calls printSale or
 * reprintArchiveStock. For on-screen output these call execute at once; otherwise they register a
 * printer listener, connect, and call execute when the printer reports it is connected.
 * doInBackground reads a positional parameter array whose layout depends on its first Boolean,
 * lays out each voucher as padded text sections plus logos, and hands it off item by item.
 * onPostExecute closes printer connections and reports success, with the most recent extras
 * Bundle, through PrintCallback.
 */
package com.calbevio.stockclient.app.printing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.Toast;

import com.calbevio.stockclient.app.Printer.PrinterDetails;
import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.Printer.PrinterManagerChangeListener;
import com.calbevio.stockclient.app.Printer.PrinterType;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.Voucher;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.vend.ace.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.PrintDetails;
import services.web.myLibrary.library.util.SecurityUtils;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.SharedDefinitions.ArchiveStock;

/**
 * The Integer result is always one of the two constants below. The task is driven through
 * printSale or reprintArchiveStock rather than by calling execute directly, because those methods
 * build the parameter array that doInBackground expects.
 */
public class PrintReceiptTask extends AsyncTask<Object,Integer, Integer> {

    /**
     * doInBackground only ever returns one of these two references, so the == test in
     * onPostExecute compares them by identity.
     */
    private static final Integer SUCCESS = 1;
    private static final Integer FAILURE = 0;

    /**
     * Used for resources, preferences and controller lookups. It must be an Activity whose
     * application is StockClientApplication, or that application object itself, because
     * doInBackground casts it to get analytics.
     */
    private Context context;
    /**
     * Passed into execute as the PrinterManager parameter. The listeners set it to null when the
     * printer changes, and the null checks in onPostExecute and onCancelled guard against that.
     */
    private PrinterManager printerManager;
    /**
     * Registered only when output goes to a printer. onPreExecute and onCancelled remove it.
     */
    private PrinterManagerChangeListener printerListener;
    private PrintCallback callback;
    /**
     * Volatile because onCancelled writes it on the main thread while doInBackground reads it on
     * the worker thread. It is read only once, at the start; the item loops check isCancelled()
     * instead.
     */
    private volatile boolean running = true;
    /**
     * Reset to null by printSale and reprintArchiveStock and filled only on the on-screen path. A
     * new Bundle is created for each item, so onPostExecute receives the last item's bundle, or
     * null for printed output.
     */
    private Bundle extras;

    /**
     * Stores collaborators only. Nothing connects or runs until printSale or reprintArchiveStock
     * is called.
     */
    public PrintReceiptTask(Context context, PrinterManager printerManager, PrintCallback callback){
        this.context = context;
        this.printerManager = printerManager;
        this.callback = callback;
        this.running = true;
    }
    /**
     * doInBackground runs off the main thread, so the toast is posted to the context's main looper
     * instead of being shown directly.
     */
    private void showReprintError(){
        // new handler to run on main thread
        new Handler(this.context.getMainLooper()).post(new Runnable(){
            @Override
            public void run(){
                Toast.makeText(PrintReceiptTask.this.context, PrintReceiptTask.this.context.getString(R.string.reprintToScreenError), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Characters per line used to wrap the instructions on printed receipts. It is 32 when there
     * is no context or the screen counts as small, and 35 otherwise.
     */
    private int getLineWidth(){
        if(this.context == null) return 32;
        return NetworkUtils.isSmallScreen(this.context) ? 32 : 35;
    }

    /**
     * Right-justifies s within n columns with a %1$<n>s format. padLeft("", 10) yields ten spaces,
     * and a longer s is returned whole, not cut.
     */
    private static String padLeft(String s, int n) {
        return String.format("%1$" + n + "s", s);
    }
    /**
     * Left-justifies s and fills with trailing spaces. For example, padRight(label, 29) followed
     * by a receipt number puts the number at column 30 whenever the label is shorter than 29
     * characters.
     */
    private static String padRight(String s, int n) {
        return String.format("%1$-" + n + "s", s);
    }

    /**
     * Runs on the worker thread. The shape of params is decided by params[0]: false for a sale,
     * true for an archive reprint.
     */
    @Override
    protected Integer doInBackground(Object... params) {

        // If the context is an Activity, its Application is used; otherwise the context itself is
        // cast. Either way it must be a StockClientApplication, or this line throws
        // ClassCastException.
        FirebaseAnalytics firebaseAnalytics = ((StockClientApplication)(this.context instanceof Activity ? ((Activity) this.context).getApplication() : this.context)).getFirebaseAnalytics();
        Integer result = FAILURE;
        // If cancellation happened before the task started, it returns FAILURE without touching
        // preferences or the printer.
        if (!this.running) return result;

        SharedPreferences sharedPreferences = this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        Controller controller = Controller.getInstance();
        // Only the archive branch below assigns this before printing. The sale loop reads expiry
        // from each stock item instead.
        Long expiryDate = 0L;

        //this could be a sale or an archive reprint
        boolean isFromArchive = (Boolean) params[0];
        Product saleProduct = null;
        byte[] cardImage = null;
        int cardLayoutFlags = 0;
        String productName = "";
        String receiptNumber = "";
        String serialNumber = "";
        int productIndex = 0;
        PrinterManager pmanager;
        boolean isOnscreenOption;

        ArrayList<StockItem> stockItems = null;
        ArrayList<ArchiveStock> archiveItems = null;

        // Sale layout, as built by printSale: {false, Product, ArrayList<StockItem>,
        // PrinterManager, Boolean on-screen}.
        if(!isFromArchive){
            saleProduct = (Product) params[1];
            stockItems = (ArrayList<StockItem>) params[2];
            pmanager = (PrinterManager) params[3];
            isOnscreenOption = (Boolean) params[4];

            // A null product leaves the name empty, the flags at 0 and no card image, so the
            // voucher falls back to the company logo.
            if(saleProduct != null) {
                cardLayoutFlags = saleProduct.getFlags();
                productName = saleProduct.getName();
                productIndex = saleProduct.getPid();
                cardImage = controller.getProductImageForPrint(saleProduct.getVid(), this.context);
            }

        }
        else{
            // Archive layout, as built by reprintArchiveStock: {true, ArrayList<ArchiveStock>,
            // PrinterManager, Boolean on-screen}.
            archiveItems = (ArrayList<ArchiveStock>) params[1];
            pmanager = (PrinterManager) params[2];
            isOnscreenOption = (Boolean) params[3];


            if(archiveItems != null && archiveItems.size() > 0) {


                // Each pass overwrites these locals, so afterwards they hold the last record's
                // values. The reprint loop further down reads its own values from each record.
                for (int index = 0; index < archiveItems.size(); index++) {
                    ArchiveStock item = archiveItems.get(index);
                    cardImage = item.getProductLogo();
                    cardLayoutFlags = item.getLayoutFlags();
                    productName = item.getProductName();
                    productIndex = item.getPid();
                    expiryDate = (long) item.getExpirydate().intValue();
                    receiptNumber = String.valueOf(item.getReceiptNumber());
                    serialNumber = item.getSerialnumber();
                }
                // ArchiveStock records are stored in a StockItem list. That list feeds the
                // company-logo search and the item count passed to an A4 printer.
                stockItems = new ArrayList<>();
                for(ArchiveStock ai : archiveItems){
                    stockItems.add(ai);
                }

            }
        }

        // Any missing input ends the task with FAILURE. For example, an empty or null archive list
        // leaves stockItems null and stops here.
        if (sharedPreferences == null || controller == null || this.context == null || pmanager == null  || stockItems == null || productName == null) {
            return result;
        }

        // The four sections are: top (address, date, device), details (receipt, serial, expiry,
        // value), PIN header and instructions. They are cleared with setLength(0) before each item
        // is laid out.
        StringBuilder voucherpt1 = new StringBuilder();
        StringBuilder voucherpt2 = new StringBuilder();
        StringBuilder voucherpt3 = new StringBuilder();
        StringBuilder voucherpt4 = new StringBuilder();
        // True on tablets. Together with the on-screen option it selects the wider separator
        // lines, and in the on-screen bundle it chooses raw section strings over a detail map.
        boolean isOnscreen = Controller.isTablet(this.context);

        // the first distributor image found among the items is the company logo
        Bitmap companyLogo = null;
        byte[] companyLogoByteArray = null;
        Iterator<StockItem> iterator = stockItems.iterator();
        while (iterator.hasNext()) {
            companyLogoByteArray = controller.getDistributorImageForPrint(iterator.next(), this.context);
            if (companyLogoByteArray != null) {
                companyLogo = BitmapFactory.decodeByteArray(companyLogoByteArray, 0, companyLogoByteArray.length);
                break;
            }
        }
        // When the product has no card image, the company logo is used on both sides. On the
        // archive path this shared pair is not used; the reprint loop decodes logos from each
        // record.
        Bitmap productLogo;
        if (cardImage != null) {
            productLogo = BitmapFactory.decodeByteArray(cardImage, 0, cardImage.length);
        } else {
            productLogo = companyLogo;
        }
        Bitmap logoLeft = null;
        Bitmap logoRight = null;

        // When the default locale's display language equals the Arabic name, the formatters are
        // built with Locale.FRANCE; otherwise the default locale is used. The pattern pads the day
        // to two digits and leaves the month unpadded.
        Locale current = Locale.getDefault();
        String currentLanguage = current.getDisplayLanguage();
        SimpleDateFormat dateFormat = null;
        SimpleDateFormat timeFormat = null;
        if (currentLanguage.equals("العربية")) {
            dateFormat = new SimpleDateFormat("dd/M/yyyy", Locale.FRANCE);
            timeFormat = new SimpleDateFormat("HH:mm", Locale.FRANCE);
        } else {
            dateFormat = new SimpleDateFormat("dd/M/yyyy");
            timeFormat = new SimpleDateFormat("HH:mm");
        }

        // The labels, merchant, instructions and device name are fetched once and shared by every
        // voucher in the batch.
        final String newLine = System.getProperty("line.separator");
        final String receipt = this.context.getString(R.string.receipt_for_printer);
        final String serialNo = this.context.getString(R.string.serialNo_for_printer);
        final String expiryStr = this.context.getString(R.string.expiry_for_printer);
        final String value = this.context.getString(R.string.value_for_printer);
        final String voucherPin = this.context.getString(R.string.Pin);
        final String merchant = controller.getMerchantName(this.context);
        final String instructions = controller.getProductInstructions(this.context, productIndex);
        final String deviceId = controller.getDeviceName(this.context);
        // If the package lookup fails, the version is null and string concatenation prints it as
        // the text "null" on the device line.
        String versionumber;
        try {
            versionumber = controller.getAppVersionNumber(this.context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionumber = null;
        }
        // Falls back to "CASHIER" when no cashier name has been saved.
        String cashierName = sharedPreferences.getString("CASHIER_NAME", "CASHIER");
        // Created once, before the loops, so every voucher in a batch shows the same time. The
        // date comes from a new Date on each item.
        Calendar calendar = Calendar.getInstance();

        String line;
        String titleLine;
        String pinLine;
        // Long separators are used only when on-screen output is requested and the device is a
        // tablet. Every other combination gets the short receipt separators.
        if (isOnscreenOption && isOnscreen) {
            line = "-------------------------------------------------------------------";
            titleLine = "---------------------";
            pinLine = "-------------------------------";
        } else {
            line = "---------------------------------";
            titleLine = "-----------";
            pinLine = "---------------";
        }

        // print
        if (!isFromArchive) {
            // One voucher per stock item, each with its own receipt number, serial, expiry and
            // decrypted PIN.
            for (StockItem item : stockItems) {
                // Returns the current result, so the task reports SUCCESS if an earlier item has
                // already been handled.
                if (this.isCancelled()) {
                    return result;
                }
                if (item != null) {

                    voucherpt1.setLength(0);
                    voucherpt2.setLength(0);
                    voucherpt3.setLength(0);
                    voucherpt4.setLength(0);

                    String address = "";
                    // An address is fetched only for one particular product name, and only when
                    // its pid is below 10. Every other voucher gets an empty address.
                    if (productName.equals("Djezzy") && productIndex < 10) {
                        address = controller.getAddress(this.context);
                    }

                    String sExp = formatExpiry(expiryDate);
                    String currentDate = dateFormat.format(new Date());
                    String timeStr = timeFormat.format(calendar.getTime());

                    // The receipt number is the stored "receiptNum" counter plus one; for example,
                    // a stored 41 gives receipt "42". The counter is not written back here.
                    // receiptCount is handed to processSaleItem.
                    int receiptCount = 0;
                    if (!isFromArchive){
                        receiptCount = sharedPreferences.getInt("receiptNum", 0) + 1;
                        receiptNumber = String.valueOf(receiptCount);

                        serialNumber = item.getSerialnumber();

                        expiryDate = (long) item.getExpirydate().intValue();
                        sExp = formatExpiry(expiryDate);
                    }

                    String formattedValue = null;

                    // The face value is held in hundredths. For example, 1250 moves two places
                    // left to "12.50", and 5 becomes "0.05". Any exception leaves the value empty.
                    try {
                        int facevalue = saleProduct.getFacevalue();

                        BigDecimal bd = new BigDecimal(facevalue);
                        bd = bd.movePointLeft(2);
                        formattedValue = bd.toString();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        formattedValue = "";
                    }
                    // Five spaces, then the currency symbol, then the value, for example "     " +
                    // symbol + "12.50".
                    String amount = "     " + controller.getCurrencySymbol(this.context) + formattedValue;
                    // The stored PIN is decrypted with the database key, then passed through
                    // NetworkUtils.formatPin.
                    String pinCode = NetworkUtils.formatPin(SecurityUtils.desDecryptPin(item.getPincode(), DBManager.getInstance(this.context).getEncryptKey()));
                    // MAKE the MERCHANT BOLD
                    SpannableString boldMerchant = new SpannableString(merchant);
                    boldMerchant.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, boldMerchant.length(), 0);

                    // Receipt layout: each label is padded to a fixed width and followed by its
                    // value. For example, the date is padded to 23 columns, so the time begins at
                    // column 24.
                    String addressLine = padLeft("", 10) + address;
                    String merchantLine = padLeft(" ", 10) + boldMerchant;
                    String dateLine = padRight(currentDate, 23) + timeStr;
                    String deviceLine = padRight(deviceId, 23) + versionumber;
                    String receiptLine = padRight(receipt, 29) + receiptNumber;
                    String serialLine = padRight(serialNo, 17) + serialNumber;
                    String expiryLine = padRight(expiryStr, 22) + sExp;
                    String valueLine = padRight(value, 22) + amount;
                    String productTitle = titleLine + productName + titleLine;
                    String pin = padLeft("", 8) + pinCode;
                    String reprintLine = padLeft("", 8) + this.context.getString(R.string.reprint);
                    // On-screen output uses much wider padding, for example 72 columns before the
                    // receipt number, to spread each line across the display.
                    if (isOnscreenOption) {
                        merchantLine = padLeft(" ", 30) + boldMerchant;
                        addressLine = padLeft("", 10) + address;
                        dateLine = padRight(currentDate, 55) + timeStr;
                        deviceLine = padRight(deviceId, 51) + versionumber;
                        receiptLine = padRight(receipt, 72) + receiptNumber;
                        serialLine = padRight(serialNo, 43) + serialNumber;
                        expiryLine = padRight(expiryStr, 55) + sExp;
                        valueLine = padRight(value, 56) + amount;
                        pin = padLeft("", 20) + pinCode;
                        // The reprint string is run through Html.fromHtml here, then concatenated
                        // as text.
                        reprintLine = padLeft("", 25) + Html.fromHtml(this.context.getString(R.string.reprint));
                    }

                    // The on-screen layout has fewer blank lines, adds the address only when one
                    // applies, and leaves the instructions unwrapped with three trailing newlines.
                    // The printed layout always writes the padded address line, adds blank spacing
                    // lines and wraps the instructions to getLineWidth().
                    if (isOnscreenOption) {
                        voucherpt1.append(newLine);
                        if (productName.equals("Djezzy") && productIndex < 10) {
                            voucherpt1.append(address);
                            voucherpt1.append(newLine);
                        }
                        voucherpt1.append(dateLine);
                        voucherpt1.append(newLine);
                        voucherpt1.append(deviceLine);
                        voucherpt1.append(newLine);
                        voucherpt2.append(newLine);
                        voucherpt2.append(receiptLine);
                        voucherpt2.append(newLine);
                        voucherpt2.append(serialLine);
                        voucherpt2.append(newLine);
                        voucherpt2.append(expiryLine);
                        voucherpt2.append(newLine);
                        voucherpt2.append(valueLine);
                        voucherpt2.append(newLine);
                        if (isFromArchive) {
                            voucherpt3.append(reprintLine);
                            voucherpt3.append(newLine);
                        }
                        voucherpt3.append(pinLine);
                        voucherpt3.append(voucherPin);
                        voucherpt3.append(pinLine);
                        voucherpt4.append(line);
                        voucherpt4.append(newLine);
                        voucherpt4.append(instructions);
                        voucherpt4.append(newLine);
                        voucherpt4.append(newLine);
                        voucherpt4.append(newLine);
                    } else {
                        voucherpt1.append(addressLine);
                        voucherpt1.append(newLine);
                        voucherpt1.append(dateLine);
                        voucherpt1.append(newLine);
                        voucherpt1.append(deviceLine);
                        voucherpt1.append(newLine);
                        voucherpt1.append(newLine);
                        voucherpt2.append(newLine);
                        voucherpt2.append(newLine);
                        voucherpt2.append(receiptLine);
                        voucherpt2.append(newLine);
                        voucherpt2.append(serialLine);
                        voucherpt2.append(newLine);
                        voucherpt2.append(expiryLine);
                        voucherpt2.append(newLine);
                        voucherpt2.append(valueLine);
                        voucherpt2.append(newLine);
                        if (isFromArchive) {
                            voucherpt3.append(reprintLine);
                            voucherpt3.append(newLine);
                        }
                        voucherpt3.append(pinLine);
                        voucherpt3.append(voucherPin);
                        voucherpt3.append(pinLine);
                        voucherpt3.append(newLine);
                        voucherpt4.append(newLine);
                        voucherpt4.append(line);
                        voucherpt4.append(newLine);
                        voucherpt4.append(NetworkUtils.wrapText(instructions, getLineWidth()));
                    }

                    // These conversions use the platform default charset.
                    byte[] merchantByteArray = merchantLine.getBytes();
                    byte[] productTitleByteArray = productTitle.getBytes();
                    byte[] cardDetailsByteArray = pin.getBytes();

                    byte[] topsection = voucherpt1.toString().getBytes();
                    byte[] bottomSection = voucherpt2.toString().getBytes();
                    byte[] pinsection = voucherpt3.toString().getBytes();
                    byte[] instruction = voucherpt4.toString().getBytes();

                    Voucher voucher = new Voucher();
                    // A layout flag value of exactly 1024 puts the product logo on the left and
                    // the company logo on the right. Any other value swaps them.
                    if (cardLayoutFlags == 1024) {
                        logoLeft = productLogo;
                        logoRight = companyLogo;
                    } else {
                        logoLeft = companyLogo;
                        logoRight = productLogo;
                    }

                    voucher.setLogoLeft(logoLeft);
                    voucher.setLogoRight(logoRight);
                    voucher.setMerchantLine(merchantByteArray);
                    voucher.setPinLine(cardDetailsByteArray);

                    voucher.setTopSection(topsection);
                    voucher.setDetailsSection(bottomSection);
                    voucher.setPinSection(pinsection);
                    voucher.setInstructions(instruction);
                    voucher.setProductTitle(productTitleByteArray);

                    // The transaction id is the receipt number. The method is "On Screen" or the
                    // connected printer's name, which means printed output needs a connected
                    // printer here.
                    PrintDetails printDetails = new PrintDetails();
                    printDetails.setTransactionId(receiptNumber);

                    if (isOnscreenOption) {
                        printDetails.setCheckoutOption("On Screen");
                        printDetails.setMethod("On Screen");
                    } else {
                        printDetails.setMethod(NetworkUtils.getPrinterName(pmanager.getCurrentlyConnectedPrinter().getPrinterType()));
                        printDetails.setCheckoutOption("Print");
                    }

                    printDetails.setProductId(saleProduct.getPid());

                    // Hands the sold item to the controller together with both logo arrays, the
                    // layout flags, the new receipt count, analytics and print details. This
                    // happens before the voucher is printed or bundled.
                    controller.processSaleItem(item, productName, this.context, cashierName, cardImage, companyLogoByteArray, cardLayoutFlags, receiptCount, firebaseAnalytics, printDetails);


                    // An A4 printer gets the voucher plus a map of its fields. Every other printer
                    // type gets only the voucher.
                    if (!isOnscreenOption) {
                        if (pmanager.getCurrentlyConnectedPrinter().getPrinterType().equals(PrinterType.STANDARD_A4_PRINTER)) {
                            // Localized label strings serve as keys for the label fields, and
                            // fixed keys are used for the rest, so the printer side must look them
                            // up the same way.
                            HashMap<String, String> voucherDetails = new HashMap<>();
                            voucherDetails.put(expiryStr, sExp);
                            voucherDetails.put(receipt, receiptNumber);
                            voucherDetails.put(serialNo, serialNumber);
                            voucherDetails.put(value, amount);
                            voucherDetails.put("voucherpin", pinCode);
                            voucherDetails.put("merchantName", merchant);
                            voucherDetails.put("instructions", instructions);
                            voucherDetails.put("address", address);
                            voucherDetails.put("time", timeStr);
                            voucherDetails.put("currentDate", currentDate);
                            voucherDetails.put("productName", productName);
                            voucherDetails.put("deviceId", deviceId);
                            voucherDetails.put("version", versionumber);
                            voucherDetails.put("layoutFlags", String.valueOf(cardLayoutFlags));
                            voucherDetails.put("cashierName", String.valueOf(cashierName));
                            //pass saved image details
                            if (cardImage != null) {
                                voucherDetails.put("logoImageByteArray", String.valueOf(cardImage));
                            } else {
                                voucherDetails.put("logoImageByteArray", "");
                            }

                            if (companyLogoByteArray != null) {
                                voucherDetails.put("companyLogoArray", String.valueOf(companyLogoByteArray));
                            } else {
                                voucherDetails.put("companyLogoArray", "");
                            }
                            voucherDetails.put("newReceiptNo", String.valueOf(receiptCount));
                            // Passes the batch size. The final argument is false on this sale path
                            // and true on the reprint path.
                            pmanager.printVoucher(voucher, false, voucherDetails, stockItems.size(), false);

                        } else {
                            pmanager.printVoucher(voucher, false);
                        }
                    } else {
                        // On-screen output: each section is encoded to UTF-8 and decoded back. If
                        // the encoding is rejected, the error is only logged.
                        try {
                            byte[] msg1Array = voucherpt1.toString().getBytes("UTF-8");
                            final String rawmsgpt1 = new String(msg1Array, "UTF-8");

                            byte[] msg2Array = voucherpt2.toString().getBytes("UTF-8");
                            final String rawmsgpt2 = new String(msg2Array, "UTF-8");


                            byte[] msg3Array = voucherpt3.toString().getBytes("UTF-8");
                            final String rawmsgpt3 = new String(msg3Array, "UTF-8");

                            byte[] msg4Array = voucherpt4.toString().getBytes("UTF-8");
                            final String rawmsgpt4 = new String(msg4Array, "UTF-8");

                            extras = new Bundle();

                            // Both raw logo arrays go into the bundle, and either may be null.
                            extras.putByteArray("PRODUCT LOGO", cardImage);
                            extras.putByteArray("COMPANY LOGO", companyLogoByteArray);

                            // A phone gets a serialized map of voucher fields. A tablet gets the
                            // four formatted sections as strings.
                            if (!isOnscreen) {

                                HashMap<String, String> voucherDetails = new HashMap<>();
                                voucherDetails.put(expiryStr, sExp);
                                voucherDetails.put(receipt, receiptNumber);
                                voucherDetails.put(serialNo, serialNumber);
                                voucherDetails.put(value, amount);
                                voucherDetails.put("voucherpin", pinCode);
                                voucherDetails.put("merchantName", merchant);
                                voucherDetails.put("instructions", instructions);
                                voucherDetails.put("address", address);
                                voucherDetails.put("time", timeStr);
                                voucherDetails.put("currentDate", currentDate);
                                voucherDetails.put("productName", productName);
                                voucherDetails.put("deviceId", deviceId);
                                voucherDetails.put("version", versionumber);
                                voucherDetails.put("layoutFlags", String.valueOf(cardLayoutFlags));

                                if (isFromArchive){
                                    voucherDetails.put("isreprint", reprintLine);
                                }
                                extras.putSerializable("details", voucherDetails);

                            } else {


                                extras.putString("merchantName", merchant);
                                extras.putString("productName", productTitle);
                                extras.putString("voucherpin", pinCode);
                                extras.putString("voucherpt1", rawmsgpt1);
                                extras.putString("voucherpt2", rawmsgpt2);
                                extras.putString("voucherpt3", rawmsgpt3);
                                extras.putString("voucherpt4", rawmsgpt4);
                                extras.putInt("layoutFlags", cardLayoutFlags);
                            }
                        } catch (UnsupportedEncodingException e) {
                            Log.e(PrintReceiptTask.class.getSimpleName(), "Encoding exception");
                        }
                    }
                }

                // Set after every iteration, including null items. An empty list therefore returns
                // FAILURE, and any pass through the loop yields SUCCESS.
                result = SUCCESS;
            }
            return result;
        }

        // An on-screen reprint handles a single record only. With more than one, a toast is shown
        // and FAILURE is returned.
        if (isOnscreenOption && archiveItems.size() > 1) {
            showReprintError();
            return result;
        }

        // One reprinted voucher per archive record, built from that record's own name, pid, flags,
        // expiry, receipt number and serial.
        for (ArchiveStock item : archiveItems) {
            if (this.isCancelled()) {
                return result;
            }
            if (archiveItems != null && archiveItems.size() > 0) {
                int itemLayoutFlags = item.getLayoutFlags();
                String itemProductName = item.getProductName();
                int itemProductIndex = item.getPid();
                Long itemExpiryDate = (long) item.getExpirydate().intValue();
                String itemReceiptNumber = String.valueOf(item.getReceiptNumber());
                String itemSerialNumber = item.getSerialnumber();

                voucherpt1.setLength(0);
                voucherpt2.setLength(0);
                voucherpt3.setLength(0);
                voucherpt4.setLength(0);

                String address = "";
                if (itemProductName.equals("Djezzy") && itemProductIndex < 10) {
                    address = controller.getAddress(this.context);
                }

                String sExp = formatExpiry(itemExpiryDate);
                String currentDate = dateFormat.format(new Date());
                String timeStr = timeFormat.format(calendar.getTime());

                if (!isFromArchive) {
                    itemReceiptNumber = String.valueOf(sharedPreferences.getInt("receiptNum", 0) + 1);
                    itemSerialNumber = item.getSerialnumber();
                    sExp = formatExpiry(Long.valueOf(item.getExpirydate().intValue()));
                }

                String formattedValue = null;

                try {
                    // The face value comes from a product lookup by the record's pid. A missing
                    // product leaves the amount as just the currency symbol.
                    Product productById = controller.getProductById(item.getPid(), this.context);
                    if (productById != null) {
                        int facevalue = productById.getFacevalue();

                        BigDecimal bd = new BigDecimal(facevalue);
                        bd = bd.movePointLeft(2);
                        formattedValue = bd.toString();
                    } else {
                        formattedValue = "";
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    formattedValue = "";
                }
                String amount = "     " + controller.getCurrencySymbol(this.context) + formattedValue;
                String pinCode = NetworkUtils.formatPin(SecurityUtils.desDecryptPin(item.getPincode(), DBManager.getInstance(this.context).getEncryptKey()));
                // MAKE the MERCHANT BOLD
                SpannableString boldMerchant = new SpannableString(merchant);
                boldMerchant.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, boldMerchant.length(), 0);

                String addressLine = padLeft("", 10) + address;
                String merchantLine = padLeft(" ", 10) + boldMerchant;
                String dateLine = padRight(currentDate, 23) + timeStr;
                String deviceLine = padRight(deviceId, 23) + versionumber;
                String receiptLine = padRight(receipt, 29) + itemReceiptNumber;
                String serialLine = padRight(serialNo, 17) + itemSerialNumber;
                String expiryLine = padRight(expiryStr, 22) + sExp;
                String valueLine = padRight(value, 22) + amount;
                String productTitle = titleLine + itemProductName + titleLine;
                String pin = padLeft("", 8) + pinCode;
                String reprintLine = padLeft("", 8) + this.context.getString(R.string.reprint);
                if (isOnscreenOption) {
                    merchantLine = padLeft(" ", 30) + boldMerchant;
                    addressLine = padLeft("", 10) + address;
                    dateLine = padRight(currentDate, 55) + timeStr;
                    deviceLine = padRight(deviceId, 51) + versionumber;
                    receiptLine = padRight(receipt, 72) + itemReceiptNumber;
                    serialLine = padRight(serialNo, 43) + itemSerialNumber;
                    expiryLine = padRight(expiryStr, 55) + sExp;
                    valueLine = padRight(value, 56) + amount;
                    pin = padLeft("", 20) + pinCode;
                    reprintLine = padLeft("", 25) + Html.fromHtml(this.context.getString(R.string.reprint));
                }

                if (isOnscreenOption) {
                    voucherpt1.append(newLine);
                    if (itemProductName.equals("Djezzy") && itemProductIndex < 10) {
                        voucherpt1.append(address);
                        voucherpt1.append(newLine);
                    }
                    voucherpt1.append(dateLine);
                    voucherpt1.append(newLine);
                    voucherpt1.append(deviceLine);
                    voucherpt1.append(newLine);
                    voucherpt2.append(newLine);
                    voucherpt2.append(receiptLine);
                    voucherpt2.append(newLine);
                    voucherpt2.append(serialLine);
                    voucherpt2.append(newLine);
                    voucherpt2.append(expiryLine);
                    voucherpt2.append(newLine);
                    voucherpt2.append(valueLine);
                    voucherpt2.append(newLine);
                    if (isFromArchive) {
                        voucherpt3.append(reprintLine);
                        voucherpt3.append(newLine);
                    }
                    voucherpt3.append(pinLine);
                    voucherpt3.append(voucherPin);
                    voucherpt3.append(pinLine);
                    voucherpt4.append(line);
                    voucherpt4.append(newLine);
                    voucherpt4.append(instructions);
                    voucherpt4.append(newLine);
                    voucherpt4.append(newLine);
                    voucherpt4.append(newLine);
                } else {
                    voucherpt1.append(addressLine);
                    voucherpt1.append(newLine);
                    voucherpt1.append(dateLine);
                    voucherpt1.append(newLine);
                    voucherpt1.append(deviceLine);
                    voucherpt1.append(newLine);
                    voucherpt1.append(newLine);
                    voucherpt2.append(newLine);
                    voucherpt2.append(newLine);
                    voucherpt2.append(receiptLine);
                    voucherpt2.append(newLine);
                    voucherpt2.append(serialLine);
                    voucherpt2.append(newLine);
                    voucherpt2.append(expiryLine);
                    voucherpt2.append(newLine);
                    voucherpt2.append(valueLine);
                    voucherpt2.append(newLine);
                    if (isFromArchive) {
                        voucherpt3.append(reprintLine);
                        voucherpt3.append(newLine);
                    }
                    voucherpt3.append(pinLine);
                    voucherpt3.append(voucherPin);
                    voucherpt3.append(pinLine);
                    voucherpt3.append(newLine);
                    voucherpt4.append(newLine);
                    voucherpt4.append(line);
                    voucherpt4.append(newLine);
                    voucherpt4.append(NetworkUtils.wrapText(instructions, getLineWidth()));
                }

                // Logos come from the record itself, not from the shared values computed before
                // the loop.
                byte[] itemProductLogoBytes = item.getProductLogo();
                byte[] itemCompanyLogoBytes = item.getCompanyLogo();
                Bitmap itemProductLogo = null;
                if (itemProductLogoBytes != null) {
                    itemProductLogo = BitmapFactory.decodeByteArray(itemProductLogoBytes, 0, itemProductLogoBytes.length);
                }
                Bitmap itemCompanyLogo = null;
                if (itemCompanyLogoBytes != null) {
                    itemCompanyLogo = BitmapFactory.decodeByteArray(itemCompanyLogoBytes, 0, itemCompanyLogoBytes.length);
                }
                // logos are only shown when both are available
                if (itemProductLogo != null && itemCompanyLogo != null) {
                    if (itemLayoutFlags == 1024) {
                        logoLeft = itemProductLogo;
                        logoRight = itemCompanyLogo;
                    } else {
                        logoLeft = itemCompanyLogo;
                        logoRight = itemProductLogo;
                    }
                } else {
                    logoLeft = null;
                    logoRight = null;
                }

                byte[] merchantByteArray = merchantLine.getBytes();
                byte[] productTitleByteArray = productTitle.getBytes();
                byte[] cardDetailsByteArray = pin.getBytes();

                byte[] topsection = voucherpt1.toString().getBytes();
                byte[] bottomSection = voucherpt2.toString().getBytes();
                byte[] pinsection = voucherpt3.toString().getBytes();
                byte[] instruction = voucherpt4.toString().getBytes();

                Voucher voucher = new Voucher();
                voucher.setLogoLeft(logoLeft);
                voucher.setLogoRight(logoRight);
                voucher.setMerchantLine(merchantByteArray);
                voucher.setPinLine(cardDetailsByteArray);

                voucher.setTopSection(topsection);
                voucher.setDetailsSection(bottomSection);
                voucher.setPinSection(pinsection);
                voucher.setInstructions(instruction);
                voucher.setProductTitle(productTitleByteArray);

                // The reprint path logs its analytics event directly, whereas the sale path passes
                // print details to processSaleItem.
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("transaction_id", itemReceiptNumber);
                if (isOnscreenOption) {
                    analyticsBundle.putString("checkout_option", "On Screen");
                    analyticsBundle.putString("method", "On Screen");
                } else {
                    analyticsBundle.putString("method", NetworkUtils.getPrinterName(pmanager.getCurrentlyConnectedPrinter().getPrinterType()));
                    analyticsBundle.putString("checkout_option", "Print");
                }
                firebaseAnalytics.logEvent("reprint_transaction", analyticsBundle);

                if (!isOnscreenOption) {
                    if (pmanager.getCurrentlyConnectedPrinter().getPrinterType().equals(PrinterType.STANDARD_A4_PRINTER)) {
                        HashMap<String, String> voucherDetails = new HashMap<>();
                        voucherDetails.put(expiryStr, sExp);
                        voucherDetails.put(receipt, itemReceiptNumber);
                        voucherDetails.put(serialNo, itemSerialNumber);
                        voucherDetails.put(value, amount);
                        voucherDetails.put("voucherpin", pinCode);
                        voucherDetails.put("merchantName", merchant);
                        voucherDetails.put("instructions", instructions);
                        voucherDetails.put("address", address);
                        voucherDetails.put("time", timeStr);
                        voucherDetails.put("currentDate", currentDate);
                        voucherDetails.put("productName", itemProductName);
                        voucherDetails.put("deviceId", deviceId);
                        voucherDetails.put("version", versionumber);
                        voucherDetails.put("layoutFlags", String.valueOf(itemLayoutFlags));
                        // The final argument is true on this reprint path, compared with false for
                        // a sale.
                        pmanager.printVoucher(voucher, false, voucherDetails, stockItems.size(), true);

                    } else {
                        pmanager.printVoucher(voucher, false);
                    }
                } else {
                    try {
                        byte[] msg1Array = voucherpt1.toString().getBytes("UTF-8");
                        final String rawmsgpt1 = new String(msg1Array, "UTF-8");

                        byte[] msg2Array = voucherpt2.toString().getBytes("UTF-8");
                        final String rawmsgpt2 = new String(msg2Array, "UTF-8");


                        byte[] msg3Array = voucherpt3.toString().getBytes("UTF-8");
                        final String rawmsgpt3 = new String(msg3Array, "UTF-8");

                        byte[] msg4Array = voucherpt4.toString().getBytes("UTF-8");
                        final String rawmsgpt4 = new String(msg4Array, "UTF-8");

                        // On-screen reprints are limited to one record, so this bundle always
                        // describes that record.
                        extras = new Bundle();

                        extras.putByteArray("PRODUCT LOGO", itemProductLogoBytes);
                        extras.putByteArray("COMPANY LOGO", itemCompanyLogoBytes);

                        if (!isOnscreen) {

                            HashMap<String, String> voucherDetails = new HashMap<>();
                            voucherDetails.put(expiryStr, sExp);
                            voucherDetails.put(receipt, itemReceiptNumber);
                            voucherDetails.put(serialNo, itemSerialNumber);
                            voucherDetails.put(value, amount);
                            voucherDetails.put("voucherpin", pinCode);
                            voucherDetails.put("merchantName", merchant);
                            voucherDetails.put("instructions", instructions);
                            voucherDetails.put("address", address);
                            voucherDetails.put("time", timeStr);
                            voucherDetails.put("currentDate", currentDate);
                            voucherDetails.put("productName", itemProductName);
                            voucherDetails.put("deviceId", deviceId);
                            voucherDetails.put("version", versionumber);
                            voucherDetails.put("layoutFlags", String.valueOf(itemLayoutFlags));

                            if (isFromArchive){
                                // For a reprint, the map also carries the formatted reprint line
                                // under "isreprint".
                                voucherDetails.put("isreprint", reprintLine);
                            }
                            extras.putSerializable("details", voucherDetails);

                        } else {


                            extras.putString("merchantName", merchant);
                            extras.putString("productName", productTitle);
                            extras.putString("voucherpin", pinCode);
                            extras.putString("voucherpt1", rawmsgpt1);
                            extras.putString("voucherpt2", rawmsgpt2);
                            extras.putString("voucherpt3", rawmsgpt3);
                            extras.putString("voucherpt4", rawmsgpt4);
                            extras.putInt("layoutFlags", itemLayoutFlags);
                        }
                    } catch (UnsupportedEncodingException e) {
                        Log.e(PrintReceiptTask.class.getSimpleName(), "Encoding exception");
                    }
                }
                // The reprint count is raised and saved while below 3, and the record is deleted
                // once it reaches 3. For example, a stored 2 is saved as 3, the local count
                // becomes 3, and the record is deleted. A stored 0 becomes 1 and the record is
                // kept.
                if (isFromArchive) {
                    int reprints = item.getReprints();
                    if (reprints < 3) {
                        item.setReprints(reprints + 1);
                        controller.updateReprintCount(item, this.context);
                    }
                    reprints++;
                    if (reprints == 3) {
                        // delete archive record
                        controller.deleteArchiveItem(item, this.context);
                        // Runs on the worker thread, so a callback that touches views must move
                        // that work to the main thread itself.
                        this.callback.onArchiveItemRemoved(item);
                    }

                }
                // Set for each record handled, so any completed record makes the task report
                // SUCCESS.
                result = SUCCESS;
            }
        }
        return result;
    }


    /**
     * Turns an expiry in epoch seconds into dd/M/yyyy text, or into an empty string if anything
     * throws.
     */
    public String formatExpiry(long timestamp){

        try{
            // timestamp is in seconds
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            // Seconds are turned into milliseconds. The default zone's offset at that instant is
            // then added to the time before formatting.
            calendar.setTimeInMillis(timestamp * 1000);
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.getTimeInMillis()));

            Locale current = Locale.getDefault();
            String currentLanguage = current.getDisplayLanguage();
            SimpleDateFormat formatter = null;
            // The same Arabic display-name check as in doInBackground, with the same choice of
            // locale.
            if(currentLanguage.equals("العربية")){
                formatter = new SimpleDateFormat("dd/M/yyyy",Locale.FRANCE);
            }
            else{
                formatter = new SimpleDateFormat("dd/M/yyyy");
            }
            return formatter.format(calendar.getTime());
        }
        catch(Exception ex){
            return "";

        }

    }

    /**
     * Runs on the main thread after doInBackground. Printer connections are closed before the
     * callback is told the outcome.
     */
    @Override
    protected void onPostExecute(Integer result) {

        if(this.printerManager != null) printerManager.closeAnyPrinterConnections();

        if(this.callback != null){
            // An identity comparison, which works because doInBackground returns the SUCCESS or
            // FAILURE reference itself.
            boolean success = (result == SUCCESS);
            this.callback.onPrintComplete(success, extras);
        }
    }

    /**
     * Starts an archive reprint. An AsyncTask instance can execute only once, so each reprint
     * needs a new task.
     */
    public void reprintArchiveStock(ArrayList<ArchiveStock> archiveItems, boolean isOnscreenOption){
        extras = null;
        // On-screen output needs no printer, so the task runs immediately with the archive
        // parameter layout.
        if(isOnscreenOption){
            this.execute(true, archiveItems, this.printerManager, isOnscreenOption);
        }
        else{
            // For printing, the task waits until the printer connects and then executes with the
            // current printerManager.
            this.printerListener = new PrinterManagerChangeListener() {

                @Override
                public void printerChanged(PrinterDetails pd) {
                    if (printerListener != null) {
                        printerManager.removePrinterChangeListener(printerListener);
                        printerManager = null;
                    }
                }

                @Override
                public void printerConnected() {
                    // Notifies the caller before the background work begins, then starts the task
                    // with the archive parameter layout.
                    PrintReceiptTask.this.callback.onPrinterReady();
                    PrintReceiptTask.this.execute(true, archiveItems, PrintReceiptTask.this.printerManager, isOnscreenOption);
                }
            };
            // The listener is registered before connecting so that printerConnected can reach it.
            this.printerManager.addPrinterChangeListener(this.printerListener);
            this.printerManager.connectToPrinter();
        }
    }

    /**
     * Starts printing a sale, with the same on-screen and printer handling as reprintArchiveStock
     * but using the sale parameter layout.
     */
    public void printSale(Product product,ArrayList<StockItem> stocks, boolean isOnscreenOption){
        extras = null;
        if(isOnscreenOption){
            this.execute(false,product,stocks,this.printerManager, isOnscreenOption);
        }
        else{

            this.printerListener = new PrinterManagerChangeListener(){

                @Override
                public void printerChanged(PrinterDetails pd){
                    if(printerListener!=null) {
                        printerManager.removePrinterChangeListener(printerListener);
                        printerManager = null;
                    }
                }

                @Override
                public void printerConnected(){

                    // Notifies the caller, then executes with the sale parameter layout on this
                    // one-shot task.
                    PrintReceiptTask.this.callback.onPrinterReady();
                    PrintReceiptTask.this.execute(false,product, stocks, PrintReceiptTask.this.printerManager, isOnscreenOption);
                }
            };
            this.printerManager.addPrinterChangeListener(this.printerListener);
            this.printerManager.connectToPrinter();
        }
    }

    /**
     * Runs on the main thread after cancel. It closes connections, detaches the listener if a
     * manager is still set, and clears the running flag that doInBackground checks at its start.
     */
    @Override
    protected void onCancelled() {
        if(this.printerManager != null) printerManager.closeAnyPrinterConnections();
        if(this.printerListener != null) {
            if(this.printerManager != null) {
                this.printerManager.removePrinterChangeListener(this.printerListener);
            }

        }
        this.running = false;
    }

    /**
     * Runs on the main thread before doInBackground. It detaches the listener so later connection
     * events cannot call execute again on a task that has already started.
     */
    @Override
    protected void onPreExecute() {
        if(this.printerListener != null) printerManager.removePrinterChangeListener(this.printerListener);
    }

    /**
     * onPrinterReady comes before the task starts, and onPrintComplete comes on the main thread.
     * onArchiveItemRemoved is called from doInBackground on the worker thread.
     */
    public interface PrintCallback{
        public void onPrintComplete(boolean result, Bundle extras);
        public void onPrinterReady();
        public void onArchiveItemRemoved(ArchiveStock item);
    }
}
