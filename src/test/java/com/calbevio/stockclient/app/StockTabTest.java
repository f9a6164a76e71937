/*
 * Exercises the Stock tab against VendServer. Each test opens the tab as a signed-in user, clicks
 * the connect, get-stock or order-stock buttons on main, and waits with idleUntil for a toast, a
 * dialog or the fragment that current() returns. The order page is a shadow WebView that renders
 * nothing, so the tests fetch its last loaded URL themselves, pick links out of the HTML, and
 * click them or pass them through the app's WebViewClient. Stock quantities in the controller and
 * the GRN report activity show what was delivered.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbevio.stockclient.app.activities.PrintReportActivity;
import com.calbevio.stockclient.app.fragments.stock.OrderStockFragment;
import com.calbevio.stockclient.app.fragments.stock.StockSettingsFragment;
import com.calbevio.vend.ace.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import services.web.myLibrary.library.controller.Controller;
import vendserver.VendServer;

/** Job 15: the Stock tab connects the device, gets stock with its GRN, and orders stock in a web page; job 14: a report prints. */
public class StockTabTest extends HostTest {

    /**
     * Connects the device, orders five of product 101 on the page and follows continue. The GRN
     * must list them, the controller must hold five, and the stock screen must come back before
     * printing is checked.
     */
    @Test
    public void orderPageOrderThenContinueDownloadsTheVouchersAndPrintsTheGrn() throws Exception {
        openStockTab();
        main.findViewById(R.id.connectDeviceButton).performClick();
        idleUntil("the connect toast", () -> app.getString(R.string.deviceConnected).equals(ShadowToast.getTextOfLatestToast()));

        WebView page = openOrderPage();
        // The continue link is taken from the page that orderOnPage got back after placing the
        // order.
        click(page, link(orderOnPage(page, "pid=101&amp;qty=5"), "continue.aa"));

        PrintReportActivity grn = nextActivity(PrintReportActivity.class);
        assertTrue(((TextView) grn.findViewById(R.id.report_textview)).getText().toString().contains("5 x Mobi R10"));
        assertEquals(5, Controller.getInstance().getStockQuantity(101, app));
        idleUntil("the stock screen back", () -> current() instanceof StockSettingsFragment);

        // Job 14: the report prints on the network printer.
        View print = grn.findViewById(R.id.print_report_button);
        assertEquals(View.VISIBLE, print.getVisibility());
        try (NetworkPrinter printer = new NetworkPrinter(app)) {
            print.performClick();
            await("the GRN at the printer", () -> printer.printed().contains("GOODS RECEIVED NOTE") && printer.printed().contains("5 x Mobi R10"));
        }
    }

    /**
     * getNextStartedActivity() takes the started intent off the queue, so null means the download
     * started no activity.
     */
    @Test
    public void getStockDeliversWhatIsOnOrderWithItsGrn() throws Exception {
        openStockTab();
        main.findViewById(R.id.getStockButton).performClick();
        idleUntil("the download toast", () -> app.getString(R.string.stockDownloaded).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals("nothing on order, so no GRN", null, shadowOf(app).getNextStartedActivity());

        // An order left on the page without continuing arrives with the next Get stock.
        orderOnPage(openOrderPage(), "pid=102&amp;qty=10");
        // Back leaves the order page without following continue, so the order placed above is
        // still pending when Get stock is pressed again.
        main.onBackPressed();
        idle();
        main.findViewById(R.id.getStockButton).performClick();
        assertTrue(reportShown().contains("10 x Mobi R29"));
        assertEquals(10, Controller.getInstance().getStockQuantity(102, app));
    }

    @Test
    public void cancelOnTheOrderPageClosesItWithoutDownloading() throws Exception {
        openStockTab();
        WebView page = openOrderPage();
        // The cancel link is taken from the page as first loaded, before any order, so stock for
        // 101 stays 0.
        click(page, link(fetch(shadowOf(page).getLastLoadedUrl()), "cancel.aa"));
        idleUntil("the stock screen back", () -> current() instanceof StockSettingsFragment);
        assertEquals(0, Controller.getInstance().getStockQuantity(101, app));
    }

    @Test
    public void aFailedLoginShowsTheErrorAndItsOkClosesThePage() throws Exception {
        openStockTab();
        // Stopping the server makes the order page's login fail.
        VendServer.stop();
        main.findViewById(R.id.orderStockButton).performClick();
        // The login spinner is an AlertDialog too; the error dialog follows it.
        idleUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The negative button is the error dialog's OK, and pressing it must return to the stock
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil("the stock screen back", () -> current() instanceof StockSettingsFragment);
    }

    /** The header's back button on Order stock returns to the stock screen with its bar shown again. */
    @Test
    public void backFromOrderStockShowsTheStockBarAgain() throws Exception {
        openStockTab();
        View bar = main.findViewById(R.id.inv_tabs_container);
        openOrderPage();
        // The stock bar is hidden while the order page shows and must be visible again after the
        // header's back button.
        assertEquals(View.GONE, bar.getVisibility());
        main.findViewById(R.id.ivBack).performClick();
        idle();
        assertTrue(current() instanceof StockSettingsFragment);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    @Test
    public void withoutANetworkTheButtonsSaySo() throws Exception {
        openStockTab();
        // With no active network both buttons must toast noNetwork. The reset between them makes
        // sure the second check cannot pass on the first toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.connectDeviceButton).performClick();
        idle();
        assertEquals(app.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        main.findViewById(R.id.getStockButton).performClick();
        idle();
        assertEquals(app.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
    }

    /** Get stock after the device was registered again elsewhere: the server's refusal of the login shows. */
    @Test
    public void getStockWithARefusedLoginSaysSo() throws Exception {
        openStockTab();
        // Registering this device's IMEI again on the server is what makes the server refuse the
        // code the device still holds.
        registrationCode(Controller.getInstance().getIMEI(app));
        main.findViewById(R.id.getStockButton).performClick();
        idleUntil("the refusal", () -> "The authorisation code is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void openStockTab() throws Exception {
        authoriseWithUser("amy", "1234");
        assertTrue(openTab(2) instanceof StockSettingsFragment);
    }

    /** Order stock: the page loads once the device has logged in with a session. */
    private WebView openOrderPage() {
        // Waits until current() is an OrderStockFragment whose WebView has loaded a URL. The URL
        // must end in the session query, for example .../ui/order?sessionId=1001.
        main.findViewById(R.id.orderStockButton).performClick();
        idleUntil("the order page", () -> current() instanceof OrderStockFragment && current().getView() != null
                && shadowOf((WebView) current().getView().findViewById(R.id.orderwebview)).getLastLoadedUrl() != null);
        WebView page = current().getView().findViewById(R.id.orderwebview);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches(".*/ui/order\\?sessionId=\\d+"));
        return page;
    }

    /** Follows the page's order link as the WebView would: the app lets it load, the server records the order. */
    private String orderOnPage(WebView page, String which) throws Exception {
        // which is given as it appears in the page's HTML, with &amp; in place of &.
        // shouldOverrideUrlLoading must return false, meaning the app lets the WebView load the
        // order URL. The test then fetches that URL itself, because the shadow WebView loads
        // nothing, and the reply must confirm the order.
        String order = link(fetch(shadowOf(page).getLastLoadedUrl()), which);
        assertEquals(false, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, order));
        String placed = fetch(order);
        assertTrue(placed, placed.contains("Order placed"));
        return placed;
    }
}
