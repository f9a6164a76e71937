package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.TextView;

import com.calbevio.stockclient.app.Printer.PrinterDetails;
import com.calbevio.stockclient.app.Printer.PrinterType;
import com.calbevio.stockclient.app.activities.PrintToScreenActivity;
import com.calbevio.vend.ace.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.webservices.Rest.SaleItem;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import vendserver.VendServer;

/**
 * Jobs 9 and 10: selling PIN vouchers of "Mobi R10" (pid 101) from the voucher dialog, to the
 * network, USB and A4 printers, to the screen and by SMS; the PIN and receipt-number rules.
 */
public class SaleTest extends HostTest {

    private static final int[] KEYS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five,
            R.id.six, R.id.seven, R.id.eight, R.id.nine};

    private NetworkPrinter printer;

    @After
    public void stopPrinter() throws IOException {
        if (printer != null) {
            printer.close();
        }
    }

    @Test
    public void printDownloadsStockAndSellsItOnTheNetworkPrinter() throws Exception {
        authoriseWithUser("amy", "1234");
        printer = new NetworkPrinter(app);
        View dialog = openVoucherDialog();
        List<StockItem> stock = Controller.getInstance().getAllStock(app, 0, 101);
        assertEquals("one voucher downloaded", 1, stock.size());
        String pin = grouped(decrypt(stock.get(0).getPincode()));

        click(dialog, R.id.buttonPrint);
        await("the voucher cut on the printer", () -> printer.printed().contains(pin) && printer.printed().endsWith("\u001dVA\u0000"));
        assertEquals(0, Controller.getInstance().getStockQuantity(101, app));
        assertReceipts(1);
        assertEquals(1, Controller.getInstance().getArchiveList(app).get(0).getReceiptNumber());
    }

    @Test
    public void printAndScreenShowsTheVoucher() throws Exception {
        authoriseWithUser("amy", "1234");
        View dialog = openVoucherDialog();
        String pin = grouped(decrypt(Controller.getInstance().getAllStock(app, 0, 101).get(0).getPincode()));

        click(dialog, R.id.buttonPrintScreen);
        PrintToScreenActivity screen = nextActivity(PrintToScreenActivity.class);
        assertEquals(pin, ((TextView) screen.findViewById(R.id.pin)).getText().toString());
        assertReceipts(1);
    }

    /** Multi-print sells the number typed, each voucher on the receipt number after the last one kept. */
    @Test
    public void multiPrintSellsEachVoucherOnTheNextReceiptNumber() throws Exception {
        authoriseWithUser("amy", "1234");
        printer = new NetworkPrinter(app);
        download(101, 3);
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("receiptNum", 41).commit();
        List<StockItem> stock = Controller.getInstance().getAllStock(app, 0, 101);
        View dialog = openVoucherDialog();

        click(dialog, R.id.buttonMultiPrint);
        click(dialog, KEYS[2]);
        click(dialog, R.id.buttonMultiPrint);
        await("two vouchers printed", () -> printer.printed().split("\u001dVA\u0000", -1).length == 3);
        assertTrue(printer.printed().contains(grouped(decrypt(stock.get(0).getPincode()))));
        assertTrue(printer.printed().contains(grouped(decrypt(stock.get(1).getPincode()))));
        assertEquals(1, Controller.getInstance().getStockQuantity(101, app));
        assertReceipts(42, 43);
    }

    /** A cancelled multi-print amount leaves the multi-print button off until an amount is typed again. */
    @Test
    public void cancellingTheMultiPrintAmountTurnsMultiPrintOff() throws Exception {
        authoriseWithUser("amy", "1234");
        download(101, 3);
        View dialog = openVoucherDialog();

        click(dialog, R.id.buttonMultiPrint);
        click(dialog, KEYS[2]);
        assertTrue(dialog.findViewById(R.id.buttonMultiPrint).isEnabled());
        click(dialog, R.id.cancel);
        assertFalse(dialog.findViewById(R.id.buttonMultiPrint).isEnabled());
    }

    /** A second tap on print and screen while the first voucher is still being printed sells no second voucher. */
    @Test
    public void aSecondTapWhilePrintingSellsNoSecondVoucher() throws Exception {
        authoriseWithUser("amy", "1234");
        download(101, 2);
        View printAndScreen = openVoucherDialog().findViewById(R.id.buttonPrintScreen);

        printAndScreen.performClick();
        printAndScreen.performClick();
        nextActivity(PrintToScreenActivity.class);
        // Print jobs run one after another: this waits until any second one would have ended.
        CountDownLatch jobsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(jobsDone::countDown);
        assertTrue(jobsDone.await(20, TimeUnit.SECONDS));
        assertReceipts(1);
        assertEquals(1, Controller.getInstance().getStockQuantity(101, app));
    }

    /** Job 10: the voucher goes by SMS to a valid number only, and the sale is kept. */
    @Test
    public void sendByMessageRefusesAnInvalidNumberAndSendsToAValidOne() throws Exception {
        authoriseWithUser("amy", "1234");
        View dialog = openVoucherDialog();
        StockItem voucher = Controller.getInstance().getAllStock(app, 0, 101).get(0);
        int sent = VendServer.outbox().size();

        click(dialog, R.id.buttonSendMsg);
        type(dialog, "12345");
        click(dialog, R.id.buttonSendMsg);
        confirm();
        assertEquals(app.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, VendServer.outbox().size());

        click(dialog, R.id.cancel);
        type(dialog, "8123456789");
        click(dialog, R.id.buttonSendMsg);
        confirm();
        await("the message sent", () -> VendServer.outbox().size() > sent);
        String message = VendServer.outbox().get(sent);
        assertTrue(message, message.startsWith("918123456789: Mobi R10 PIN " + decrypt(voucher.getPincode()) + " serial " + voucher.getSerialnumber()));
        await("the sale kept", () -> DBManager.getInstance(app).getSales().size() == 1);
        assertEquals(0, Controller.getInstance().getStockQuantity(101, app));
    }

    /** A USB printer plugged in takes over, and gets the voucher's ESC/POS stream by bulk transfer. */
    @Test
    @Config(shadows = PrinterConnection.class)
    public void usbPrinterGetsTheVoucher() throws Exception {
        authoriseWithUser("amy", "1234");
        PrinterConnection.sent.reset();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbPrinter();
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        await("the USB printer connected", () -> app.getSharedPreferences("MyPrefs", 0).getBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", false));
        View dialog = openVoucherDialog();
        String pin = grouped(decrypt(Controller.getInstance().getAllStock(app, 0, 101).get(0).getPincode()));

        click(dialog, R.id.buttonPrint);
        await("the voucher on the USB printer", () -> PrinterConnection.sent().contains(pin));
        assertTrue(PrinterConnection.sent().endsWith("\u001dVA\u0000"));
        assertReceipts(1);
    }

    /** On the A4 printer the voucher becomes a PDF page with its PIN, handed to the print framework. */
    @Test
    @Config(shadows = PrintService.class)
    public void a4PrinterPrintsAPdfOfTheVoucher() throws Exception {
        authoriseWithUser("amy", "1234");
        app.getSharedPreferences("MyPrefs", 0).edit().putInt("printToPrinterType", 0).commit();
        ((StockClientApplication) app).getPrinterManager().setCurrentlyConnectedPrinterType(new PrinterDetails(PrinterType.STANDARD_A4_PRINTER));
        View dialog = openVoucherDialog();
        StockItem voucher = Controller.getInstance().getAllStock(app, 0, 101).get(0);
        PrintService.printed = new File(app.getFilesDir(), "printed.pdf");

        click(dialog, R.id.buttonPrint);
        await("the print finished", () -> dialog() == null);
        assertReceipts(1);
        try (PDDocument document = PDDocument.load(PrintService.printed)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text, text.contains(grouped(decrypt(voucher.getPincode()))));
            assertTrue(text, text.contains(voucher.getSerialnumber()));
        }
    }

    /** On the main screen, "Mobi" then "Mobi R10" tapped: the voucher dialog's view. */
    private View openVoucherDialog() {
        openProduct("Mobi R10");
        await("the voucher dialog", () -> dialog() != null && dialog().getView() != null);
        return dialog().getView();
    }

    private DialogFragment dialog() {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("PrintVoucherDialogFragment");
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private static void type(View dialog, String digits) {
        for (char c : digits.toCharArray()) {
            click(dialog, KEYS[c - '0']);
        }
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void assertReceipts(Integer... receipts) {
        await("the sales kept", () -> DBManager.getInstance(app).getSales().size() == receipts.length);
        List<Integer> kept = new ArrayList<>();
        for (SaleItem sale : DBManager.getInstance(app).getSales()) {
            kept.add(sale.getReciept());
        }
        assertEquals(List.of(receipts), kept);
        assertEquals((int) receipts[receipts.length - 1], app.getSharedPreferences("MyPrefs", 0).getInt("receiptNum", 0));
    }

    /** A receipt printer on USB: interface 0 with a bulk IN and a bulk OUT endpoint. */
    static UsbDevice usbPrinter() {
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0416, 0x5011, 0, 0, 0, "POS", "Receipt printer", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** The USB printer's end of the connection: it takes what the app sends. */
    @Implements(UsbDeviceConnection.class)
    public static class PrinterConnection {
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        static String sent() {
            synchronized (sent) {
                return new String(sent.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            synchronized (sent) {
                sent.write(buffer, 0, length);
            }
            return length;
        }
    }

    /** The system print service: it lays out and writes the document the app hands over, to a file. */
    @Implements(PrintManager.class)
    public static class PrintService {
        static File printed;

        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) throws IOException {
            adapter.onStart();
            adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).build(), null,
                    new PrintDocumentAdapter.LayoutResultCallback() { }, null);
            // the adapter closes the stream it writes; closing the descriptor as well fails under Robolectric
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY),
                    new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() { });
            adapter.onFinish();
            return null;
        }
    }
}
