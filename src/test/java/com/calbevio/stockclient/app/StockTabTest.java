package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.PrintReportActivity;
import com.calbevio.stockclient.app.fragments.stock.OrderStockFragment;
import com.calbevio.stockclient.app.fragments.stock.StockSettingsFragment;
import com.calbevio.vend.ace.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import services.web.myLibrary.library.controller.Controller;

/** Job 15: the Stock tab connects the device, gets stock with its GRN, and orders stock in a web page. */
public class StockTabTest extends HostTest {

    private FragmentHolderActivity holder;

    @Test
    public void orderPageOrderThenContinueDownloadsTheVouchersAndPrintsTheGrn() throws Exception {
        openStockTab();
        holder.findViewById(R.id.connectDeviceButton).performClick();
        idleUntil("the connect toast", () -> app.getString(R.string.deviceConnected).equals(ShadowToast.getTextOfLatestToast()));

        WebView page = openOrderPage();
        click(page, link(orderOnPage(page, "pid=101&amp;qty=5"), "continue.aa"));

        Intent report = nextReport();
        assertTrue(report.getStringExtra("reportContents"), report.getStringExtra("reportContents").contains("5 x Mobi R10"));
        assertTrue(report.getBooleanExtra("PRINTER_REPORT_SHOW_BUTTON", false));
        assertEquals(5, Controller.getInstance().getStockQuantity(101, app));
        idleUntil("the stock screen back", () -> current() instanceof StockSettingsFragment);
    }

    @Test
    public void getStockDeliversWhatIsOnOrderWithItsGrn() throws Exception {
        openStockTab();
        holder.findViewById(R.id.getStockButton).performClick();
        idleUntil("the download toast", () -> app.getString(R.string.stockDownloaded).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertEquals("nothing on order, so no GRN", null, shadowOf(app).getNextStartedActivity());

        // An order left on the page without continuing arrives with the next Get stock.
        orderOnPage(openOrderPage(), "pid=102&amp;qty=10");
        holder.onBackPressed();
        idle();
        holder.findViewById(R.id.getStockButton).performClick();
        assertTrue(nextReport().getStringExtra("reportContents").contains("10 x Mobi R29"));
        assertEquals(10, Controller.getInstance().getStockQuantity(102, app));
    }

    @Test
    public void cancelOnTheOrderPageClosesItWithoutDownloading() throws Exception {
        openStockTab();
        WebView page = openOrderPage();
        click(page, link(fetch(shadowOf(page).getLastLoadedUrl()), "cancel.aa"));
        idleUntil("the stock screen back", () -> current() instanceof StockSettingsFragment);
        assertEquals(0, Controller.getInstance().getStockQuantity(101, app));
    }

    @Test
    public void aFailedLoginShowsTheErrorAndItsOkClosesThePage() throws Exception {
        openStockTab();
        vendserver.VendServer.stop();
        holder.findViewById(R.id.orderStockButton).performClick();
        idleUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil("the stock screen back", () -> current() instanceof StockSettingsFragment);
    }

    @Test
    public void withoutANetworkTheButtonsSaySo() throws Exception {
        openStockTab();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        holder.findViewById(R.id.connectDeviceButton).performClick();
        idle();
        assertEquals(app.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        holder.findViewById(R.id.getStockButton).performClick();
        idle();
        assertEquals(app.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
    }

    private void openStockTab() throws Exception {
        authoriseWithUser("amy", "1234");
        holder = Robolectric.buildActivity(FragmentHolderActivity.class).setup().get();
        ((TabLayout) holder.findViewById(R.id.tabLayout)).getTabAt(2).select();
        idle();
        assertTrue(current() instanceof StockSettingsFragment);
    }

    private androidx.fragment.app.Fragment current() {
        return holder.getSupportFragmentManager().findFragmentById(R.id.container3);
    }

    /** Order stock: the page loads once the device has logged in with a session. */
    private WebView openOrderPage() {
        holder.findViewById(R.id.orderStockButton).performClick();
        idleUntil("the order page", () -> current() instanceof OrderStockFragment && current().getView() != null
                && shadowOf((WebView) current().getView().findViewById(R.id.orderwebview)).getLastLoadedUrl() != null);
        WebView page = current().getView().findViewById(R.id.orderwebview);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches(".*/ui/order\\?sessionId=\\d+"));
        return page;
    }

    /** Follows the page's order link as the WebView would: the app lets it load, the server records the order. */
    private String orderOnPage(WebView page, String which) throws Exception {
        String order = link(fetch(shadowOf(page).getLastLoadedUrl()), which);
        assertEquals(false, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, order));
        String placed = fetch(order);
        assertTrue(placed, placed.contains("Order placed"));
        return placed;
    }

    private Intent nextReport() {
        Intent[] next = new Intent[1];
        idleUntil("the GRN report", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PrintReportActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
