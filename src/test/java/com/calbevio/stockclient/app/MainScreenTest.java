/*
 * Robolectric tests for the main screen that a user reaches after a PIN login. They check that
 * each tab swaps in its own fragment and header title, that the settings logout returns to the PIN
 * login, and that a tab switch clears the screens opened before it. They also check that
 * inactivity logs the user out unless a touch postpones it, and that the top-up web page raises
 * the shown balance. Each test first logs in, either through openMainScreen or through
 * authoriseWithUser with openProduct, which leaves the inherited main activity set; text() reads
 * from that activity, so it only works after one of those calls.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.LoginWithPinActivity;
import com.calbevio.stockclient.app.fragments.LoginFragment;
import com.calbevio.stockclient.app.fragments.ReportsFragment;
import com.calbevio.stockclient.app.fragments.VendorListFragment;
import com.calbevio.stockclient.app.fragments.stock.StockSettingsFragment;
import com.calbevio.stockclient.app.fragments.tabs.SettingsTabsFragment;
import com.calbevio.vend.ace.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 8 and 13: the main screen's tabs, header, logouts and the top-up page. */
public class MainScreenTest extends HostTest {

    /** Logs in with a PIN, as a user reaches the main screen. */
    private void openMainScreen() throws Exception {
        // The server is authorised with user amy and PIN 1234, so typing the same PIN on a fresh
        // PIN screen opens the fragment holder.
        authoriseWithUser("amy", "1234");
        typePin(Robolectric.buildActivity(LoginWithPinActivity.class).setup().get(), "1234");
        main = nextActivity(FragmentHolderActivity.class);
    }

    /**
     * Reads the current text of a TextView on the main activity, so a test can compare titles and
     * balances as plain strings.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsOpenTheirScreensAndSettingsLogsOut() throws Exception {
        openMainScreen();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // There are four tabs, whose indexes 0 to 3 line up with the screens and titles arrays
        // below.
        assertEquals(4, tabs.getTabCount());
        Class<?>[] screens = {VendorListFragment.class, ReportsFragment.class, StockSettingsFragment.class, SettingsTabsFragment.class};
        String[] titles = {main.getString(R.string.sales), main.getString(R.string.reports), main.getString(R.string.stock),
                main.getString(R.string.settings)};
        // The order 1, 2, 3, 0, 3 visits every tab, goes back to Sales from Stock, and ends on
        // Settings, where the logout checks that follow depend on being. Each index picks both the
        // expected fragment class and the expected title.
        for (int i : new int[] {1, 2, 3, 0, 3}) {
            tabs.getTabAt(i).select();
            // Runs the pending looper work so the fragment transaction has committed before
            // current() and the title are read.
            idle();
            assertEquals(screens[i], current().getClass());
            assertEquals(titles[i], text(R.id.tvTitle));
        }
        // Settings shows logout in place of the balance.
        assertEquals(View.GONE, main.findViewById(R.id.balanceTopUp).getVisibility());
        // Tapping logout only raises a confirmation dialog; the PIN login starts only after its
        // positive button is pressed.
        main.findViewById(R.id.llLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        nextActivity(LoginWithPinActivity.class);
    }

    /** Two screens deep in Sales, the user opens Reports: Back then leaves Reports on screen. */
    @Test
    public void tabSwitchDropsTheScreensOpenedBefore() throws Exception {
        authoriseWithUser("amy", "1234");
        openProduct("Mobi Starter Pack");
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        main.onBackPressed();
        idle();
        assertTrue(current() instanceof ReportsFragment);
        assertEquals(main.getString(R.string.reports), text(R.id.tvTitle));
    }

    @Test
    public void inactivityLogsOutAndInteractionPostponesIt() throws Exception {
        openMainScreen();
        // AUTO_LOGOUT_TIME from the server's params is 900 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        long now = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // This reaches 1200 s in total but only 600 s since the touch, which is still under 900 s,
        // so no activity may have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The extra 301 s puts 901 s since the touch, past 900 s, so the logout to the PIN login
        // must now have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        nextActivity(LoginWithPinActivity.class);
    }

    @Test
    public void topUpPageAddsToTheBalance() throws Exception {
        openMainScreen();
        // The server's starting balance is R1000.00; topping up by 100 should take it to R1100.00.
        assertEquals("R1000.00", text(R.id.tvBalance));
        main.findViewById(R.id.balanceTopUp).performClick();
        idle();
        assertTrue(current() instanceof LoginFragment);
        assertEquals(main.getString(R.string.top_up_text), text(R.id.tvTitle));
        WebView web = main.findViewById(R.id.orderwebview);
        // The top-up page loads asynchronously, so the test waits until the web view has loaded
        // the URL that carries the session id.
        idleUntil("the top-up page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("Topup?sessionId="));
        String page = fetch(shadowOf(web).getLastLoadedUrl());
        // Following the amount=100 link performs the top-up on the server and returns the
        // confirmation page.
        String done = fetch(link(page, "amount=100"));
        // Clicking the continue link inside the web view hands control back to the app, which
        // refreshes the balance and returns to the Sales screen.
        click(web, link(done, "continue.aa"));
        idleUntil("the new balance", () -> text(R.id.tvBalance).equals("R1100.00"));
        assertTrue(current() instanceof VendorListFragment);
    }
}
