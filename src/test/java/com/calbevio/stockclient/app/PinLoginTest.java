package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.TextView;

import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.LoginWithPinActivity;
import com.calbevio.vend.ace.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.StockOnlineResult;

/** Jobs 5 and 21: the PIN login, its refusals, and the stock the server asks back at login. */
public class PinLoginTest extends HostTest {

    private LoginWithPinActivity pinLogin() {
        return Robolectric.buildActivity(LoginWithPinActivity.class).setup().get();
    }

    @Test
    public void pinLoginFetchesBalanceAndOpensMainScreen() throws Exception {
        authoriseWithUser("amy", "1234");
        LoginWithPinActivity login = pinLogin();
        assertEquals("amy", ((TextView) login.findViewById(R.id.username)).getText().toString());
        typePin(login, "1234");
        FragmentHolderActivity main = nextActivity(FragmentHolderActivity.class);
        assertTrue(login.isFinishing());
        // Nothing stored a balance before: the figure is the server's seeded 1000.
        assertEquals("R1000.00", ((TextView) main.findViewById(R.id.tvBalance)).getText().toString());
        assertEquals("amy", app.getSharedPreferences("MyPrefs", 0).getString("CASHIER_NAME", null));
    }

    @Test
    public void wrongPinIsRefused() throws Exception {
        authoriseWithUser("amy", "1234");
        LoginWithPinActivity login = pinLogin();
        typePin(login, "4321");
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginRefusedByServerStaysOnPinScreen() throws Exception {
        authoriseWithUser("amy", "1234");
        // The device registers again: the code it stored no longer logs in.
        registrationCode(Controller.getInstance().getIMEI(app));
        LoginWithPinActivity login = pinLogin();
        typePin(login, "1234");
        idleUntil("the refusal", () -> "The authorisation code is not valid".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void stockDueForReturnLeavesAtLogin() throws Exception {
        authoriseWithUser("amy", "1234");
        // Product 103 expires within the server's return window; 101 does not.
        buy(103, 2);
        buy(101, 1);
        LoginWithPinActivity login = pinLogin();
        typePin(login, "1234");
        nextActivity(FragmentHolderActivity.class);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("STOCK RETURN NOTE"));
        assertEquals(0, Controller.getInstance().getStockQuantity(103, app));
        assertEquals(1, Controller.getInstance().getStockQuantity(101, app));
    }

    private void buy(int pid, int qty) {
        AtomicReference<String> done = new AtomicReference<>();
        Controller.getInstance().getStockOnline(((StockClientApplication) app).getFirebaseAnalytics(), pid, qty, apiUrl(), app,
                new DefaultRequestCallback<StockOnlineResult, String>() {
                    public void requestSuccess(StockOnlineResult result) {
                        done.set("");
                    }

                    public void requestFailed(String message) {
                        done.set(message);
                    }
                });
        idleUntil("the purchase", () -> done.get() != null);
        assertEquals("", done.get());
        assertEquals(qty, Controller.getInstance().getStockQuantity(pid, app));
    }
}
