/*
 * Drives the Settings screens through their views: each test signs in, takes a settings fragment
 * by index and clicks its widgets, then checks widget text, shared preferences, toasts and the
 * controller's data. Dialogs are reached through ShadowAlertDialog, and the main looper is run
 * with idle() before results are read so that posted work has run. The inventory tests read the
 * open list through rows(), which turns each adapter row into its visible texts joined by '|', so
 * a whole list can be checked with one regular expression.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calbevio.vend.ace.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import java.time.Duration;

import services.web.myLibrary.library.controller.Controller;

/** Jobs 16 to 18: the Settings tab's printer setup, user creation and inventory lists. */
public class SettingsTest extends HostTest {

    /**
     * Clears any stored printer address first so the address seen later comes from the dialog.
     * printToPrinterType is read with a default of 2, so a missing key would fail the check for 1.
     * The test page goes to a NetworkPrinter that the test opens for the click and closes
     * afterwards.
     */
    @Test
    public void networkPrinterPrintsATestPage() throws Exception {
        authoriseWithUser("amy", "1234");
        app.getSharedPreferences("MyPrefs", 0).edit().remove("ipAddress").commit();
        View setup = settings(0).getView();
        setup.findViewById(R.id.network_printer_rb).performClick();
        assertEquals(View.VISIBLE, setup.findViewById(R.id.networkSetup).getVisibility());
        assertEquals("Current printer: Network printer", ((TextView) setup.findViewById(R.id.currentprinter)).getText().toString());

        setup.findViewById(R.id.setup_network_bn).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The address dialog's content view is the EditText itself, so the shadow's view is cast
        // straight to it.
        EditText address = (EditText) shadowOf(dialog).getView();
        address.setText("127.0.0.1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's effects are only read after the looper has run.
        idle();
        assertEquals("127.0.0.1", ((TextView) setup.findViewById(R.id.networkaddress)).getText().toString());
        assertEquals(1, app.getSharedPreferences("MyPrefs", 0).getInt("printToPrinterType", 2));

        // try-with-resources closes the printer even when the await fails.
        try (NetworkPrinter printer = new NetworkPrinter(app)) {
            setup.findViewById(R.id.print_test_bn).performClick();
            await("the test page at the printer", () -> printer.printed().contains("Network printer test page"));
        }
    }

    /** The USB printer unplugged while it connects for the test page: the setup shows it as not connected. */
    @Test
    public void usbPrinterUnpluggedWhileConnectingForTheTestPage() throws Exception {
        authoriseWithUser("amy", "1234");
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = SaleTest.usbPrinter();
        // The second argument grants permission, so opening the device needs no permission prompt.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        View setup = settings(0).getView();
        setup.findViewById(R.id.usb_printer_rb).performClick();

        setup.findViewById(R.id.print_test_bn).performClick();
        // Removing the device from the manager and sending the detach broadcast right after the
        // click mirrors an unplug while the connect it started is still under way.
        shadowOf(usb).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        // Runs the main looper one simulated second forward, so delayed work posted by the connect
        // or the detach runs before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("USB printer - Not connected", ((TextView) setup.findViewById(R.id.usb_printer_rb)).getText().toString());
    }

    /** With "Don't show again" ticked, choosing the A4 printer again opens no print settings dialog. */
    @Test
    public void a4PrinterSettingsDialogCanBeSkipped() throws Exception {
        authoriseWithUser("amy", "1234");
        View setup = settings(0).getView();
        setup.findViewById(R.id.a4_printer_rb).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The skip box is ticked before cancelling, so the cancel closes the dialog with the box
        // ticked.
        dialog.findViewById(R.id.printer_dialog_skip_cb).performClick();
        dialog.findViewById(R.id.cancel_setting_bn).performClick();
        idle();

        // reset() drops the recorded dialogs, so a null below means the second click created no
        // dialog at all.
        ShadowAlertDialog.reset();
        setup.findViewById(R.id.a4_printer_rb).performClick();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Checks the refusals in order: a missing name comes first, then a three-digit PIN, and
     * neither adds a user, so the controller still lists only the one signed in at the start. A
     * valid pair then clears the name field and logs in with the new PIN.
     */
    @Test
    public void createsAUserWithAPin() throws Exception {
        authoriseWithUser("amy", "1234");
        View users = settings(4).getView();
        EditText name = users.findViewById(R.id.user_setup_name);
        EditText pin = users.findViewById(R.id.user_setup_pin);
        View create = users.findViewById(R.id.user_setup_create);

        pin.setText("4321");
        create.performClick();
        idle();
        assertEquals("Please enter a username.", ShadowToast.getTextOfLatestToast());
        name.setText("bob");
        pin.setText("432");
        create.performClick();
        idle();
        assertEquals("Choose a 4-digit PIN", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Controller.getInstance().getUserNames(app).size());

        pin.setText("4321");
        create.performClick();
        idle();
        assertEquals("User created.", ShadowToast.getTextOfLatestToast());
        assertEquals("", name.getText().toString());
        assertEquals(Controller.LoginReturnCode.ESUCCESS, Controller.getInstance().loginWithPin(app, "bob", "4321"));
    }

    /** Each row of the open inventory list, its texts joined by "|". */
    private static String rows(Fragment inventory) {
        // idle() first lets the tab's list load; the list lives in a child fragment in
        // flInventory. Each row is built fresh with getView(i, null, list), with no view to
        // recycle, so a row with visible texts A, 0 and 1. gives "A|0|1.|\n".
        idle();
        ListView list = inventory.getChildFragmentManager().findFragmentById(R.id.flInventory).getView().findViewById(R.id.stockList);
        ListAdapter adapter = list.getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts(adapter.getView(i, null, list), all);
            all.append('\n');
        }
        return all.toString();
    }

    /**
     * Walks the tree depth first and takes only visible, non-empty TextViews, which include
     * Buttons and EditTexts. Visibility is checked on each TextView alone, so a visible text
     * inside a hidden group is still taken. A hidden or empty TextView adds nothing and, not being
     * a ViewGroup, is not walked into.
     */
    private static void texts(View v, StringBuilder to) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).length() > 0) {
            to.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), to);
            }
        }
    }

    /**
     * id must name a TextView inside tabs, or the cast fails.
     */
    private static String count(View tabs, int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    /**
     * One sale is made before the inventory opens, so the sales and archive counts read 1. The
     * other counts come from the device as the sign-in set it up. Each tab click swaps the list,
     * so rows() is called again after every click.
     */
    @Test
    public void inventoryListsWhatTheDeviceHolds() throws Exception {
        authoriseWithUser("amy", "1234");
        sell(101, "Mobi R10", 1);
        Fragment inventory = settings(2);
        View tabs = inventory.getView();
        assertEquals("7", count(tabs, R.id.prod_qty));
        assertEquals("2", count(tabs, R.id.vend_qty));
        assertEquals("1", count(tabs, R.id.sales_qty));
        assertEquals("1", count(tabs, R.id.archive_qty));
        assertEquals("1", count(tabs, R.id.user_qty));
        assertEquals("1", count(tabs, R.id.config_qty));

        String products = rows(inventory);
        assertTrue(products, products.startsWith("Mobi R10|0|1.|\nMobi R29|0|2.|\n"));
        tabs.findViewById(R.id.vend_tab_layout).performClick();
        // matches() must cover the whole string, so each pattern also fixes the number of rows:
        // two vend rows here, and one each for sales, archive and users.
        assertTrue(rows(inventory), rows(inventory).matches("(?s)[^\n]*Mobi\\|[^\n]*\n[^\n]*Volt Electricity\\|[^\n]*\n"));
        tabs.findViewById(R.id.sales_tab_layout).performClick();
        assertTrue(rows(inventory), rows(inventory).matches("[^\n]*amy\\|\n"));
        tabs.findViewById(R.id.archive_tab_layout).performClick();
        assertTrue(rows(inventory), rows(inventory).matches("[^\n]*1010000001[^\n]*\n"));
        tabs.findViewById(R.id.user_tab_layout).performClick();
        assertTrue(rows(inventory), rows(inventory).matches("[^\n]*amy\\|[^\n]*\n"));
        tabs.findViewById(R.id.config_tab_layout).performClick();
        assertTrue(rows(inventory), rows(inventory).contains("Corner Shop Traders|"));
        tabs.findViewById(R.id.printer_tab_layout).performClick();
        assertTrue(rows(inventory), rows(inventory).startsWith("USB printer|"));
    }

    /** A sale made two hours east of UTC: the sales list shows the local time it was made at. */
    @Test
    public void salesListShowsTheLocalTimeOfASale() throws Exception {
        // The old default is kept and restored in finally, so later tests run in the zone they
        // expect.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"));
        try {
            authoriseWithUser("amy", "1234");
            sell(101, "Mobi R10", 1);
            Fragment inventory = settings(2);
            inventory.getView().findViewById(R.id.sales_tab_layout).performClick();
            // getSaledate() is in seconds, hence the times 1000 for Date. Formatting with the same
            // default zone gives the local time the list must show, with the day in two digits and
            // the month unpadded.
            Date sold = new Date(Controller.getInstance().getSalesList(app).get(0).getSaledate() * 1000L);
            assertTrue(rows(inventory), rows(inventory).contains(new SimpleDateFormat("dd/M/yyyy HH:mm:ss").format(sold)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Going to the config list and away again leaves none of its rows hooked to the screen's scrolling. */
    @Test
    public void configListLeavesNoScrollHookBehind() throws Exception {
        // Three round trips between the config and sales lists. Each await is given a condition
        // that is already met, so it gives pending work a turn rather than waiting on a result.
        authoriseWithUser("amy", "1234");
        View tabs = settings(2).getView();
        for (int i = 0; i < 3; i++) {
            tabs.findViewById(R.id.config_tab_layout).performClick();
            await("the config list", () -> true);
            tabs.findViewById(R.id.sales_tab_layout).performClick();
            await("the sales list", () -> true);
        }
        // mOnScrollChangedListeners is a private field of ViewTreeObserver, so it is read by
        // reflection and its size() is called the same way. The field may be null, which counts as
        // no hooks.
        Object hooks = ReflectionHelpers.getField(tabs.getViewTreeObserver(), "mOnScrollChangedListeners");
        assertEquals(0, hooks == null ? 0 : (int) ReflectionHelpers.callInstanceMethod(hooks, "size"));
    }
}
