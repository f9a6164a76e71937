/*
 * Checks that an order product opens its distribution order page in a WebView, and that the page's
 * continue and cancel links bring back the right screen. Each test authorises the device with a
 * local user and opens product 105 from the first vendor. It then fetches the loaded page over
 * HTTP itself and drives the page's links through the WebView's client, as the engine would on a
 * tap.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.calbevio.stockclient.app.fragments.OrderStockFragment;
import com.calbevio.stockclient.app.fragments.ProductListFragment;
import com.calbevio.stockclient.app.fragments.VendorListFragment;
import com.calbevio.vend.ace.R;

import org.junit.Test;


/** Job 12: an order product (type 3) opens its distribution order page, which acts on continue and cancel. */
public class DistributionOrderTest extends HostTest {

    @Test
    public void orderOnThePageThenContinueGoesBackToTheProducts() throws Exception {
        WebView page = openOrderProduct();
        // The page is fetched from the URL the WebView was asked to load, and its first link
        // containing qty=5 is taken.
        String order = link(fetch(shadowOf(page).getLastLoadedUrl()), "qty=5");
        // false means the app's client does not take over this link, so the WebView loads the
        // order itself.
        assertEquals(false, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, order));
        // The order link is fetched directly to read the confirmation page the server returns
        // after placing the order.
        String placed = fetch(order);
        assertTrue(placed, placed.contains("Ordered 5 x Mobi Starter Pack"));
        // The continue.aa link is the one the client acts on; the app then returns to the product
        // list.
        click(page, link(placed, "continue.aa"));
        idleUntil("the product list", () -> current() instanceof ProductListFragment);
    }

    @Test
    public void cancelOnThePageClosesIt() throws Exception {
        WebView page = openOrderProduct();
        // The cancel.aa link also goes through the client and returns past the product list to the
        // vendor list.
        click(page, link(fetch(shadowOf(page).getLastLoadedUrl()), "cancel.aa"));
        idleUntil("the order page closed", () -> current() instanceof VendorListFragment);
    }

    /** Sales: the vendor Mobi, then its order product 105; the page loads with the session. */
    private WebView openOrderProduct() throws Exception {
        authoriseWithUser("amy", "1234");
        openProduct("Mobi Starter Pack");
        // Waits until the fragment's view exists and its WebView has been asked to load a URL.
        // getView is checked first so findViewById is never called on null.
        idleUntil("the order page", () -> current() instanceof OrderStockFragment && current().getView() != null
                && shadowOf((WebView) current().getView().findViewById(R.id.orderwebview)).getLastLoadedUrl() != null);
        WebView page = current().getView().findViewById(R.id.orderwebview);
        // The URL must carry a numeric session id and product 105. For example,
        // .../ui/DistributionOrder?sessionId=42&productId=105 matches, but any parameter after
        // productId would fail the full-string match.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().matches(".*/ui/DistributionOrder\\?sessionId=\\d+&productId=105"));
        return page;
    }
}
