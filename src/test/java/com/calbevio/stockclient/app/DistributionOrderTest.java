package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.fragments.OrderStockFragment;
import com.calbevio.stockclient.app.fragments.ProductListFragment;
import com.calbevio.stockclient.app.fragments.VendorListFragment;
import com.calbevio.vend.ace.R;

import org.junit.Test;
import org.robolectric.Robolectric;


/** Job 12: an order product (type 3) opens its distribution order page, which acts on continue and cancel. */
public class DistributionOrderTest extends HostTest {

    private FragmentHolderActivity holder;

    @Test
    public void orderOnThePageThenContinueGoesBackToTheProducts() throws Exception {
        WebView page = openOrderProduct();
        String order = link(fetch(shadowOf(page).getLastLoadedUrl()), "qty=5");
        assertEquals(false, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, order));
        String placed = fetch(order);
        assertTrue(placed, placed.contains("Ordered 5 x Mobi Starter Pack"));
        click(page, link(placed, "continue.aa"));
        idleUntil("the product list", () -> current() instanceof ProductListFragment);
    }

    @Test
    public void cancelOnThePageClosesIt() throws Exception {
        WebView page = openOrderProduct();
        click(page, link(fetch(shadowOf(page).getLastLoadedUrl()), "cancel.aa"));
        idleUntil("the order page closed", () -> current() instanceof VendorListFragment);
    }

    /** Sales: the vendor Mobi, then its order product 105; the page loads with the session. */
    private WebView openOrderProduct() throws Exception {
        authoriseWithUser("amy", "1234");
        holder = Robolectric.buildActivity(FragmentHolderActivity.class).setup().get();
        tapRow(null); // the first vendor, Mobi, shown by its logo
        idleUntil("the product list", () -> current() instanceof ProductListFragment && current().getView() != null);
        tapRow("Mobi Starter Pack");
        idleUntil("the order page", () -> current() instanceof OrderStockFragment && current().getView() != null
                && shadowOf((WebView) current().getView().findViewById(R.id.orderwebview)).getLastLoadedUrl() != null);
        WebView page = current().getView().findViewById(R.id.orderwebview);
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().matches(".*/ui/DistributionOrder\\?sessionId=\\d+&productId=105"));
        return page;
    }

    private Fragment current() {
        return holder.getSupportFragmentManager().findFragmentById(R.id.container3);
    }

    /** A tap on the list row that shows the text (the first row for null). */
    private void tapRow(String text) {
        idle();
        RecyclerView list = current().getView().findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text == null || shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
