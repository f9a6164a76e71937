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

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.controller.Controller;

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

    /** The sales go up first: a sold promo voucher stays sold, the held ones go back, and the main screen opens once. */
    @Test
    public void stockDueForReturnLeavesAtLoginAfterTheSales() throws Exception {
        authoriseWithUser("amy", "1234");
        // Product 103 expires within the server's return window; 101 does not.
        String sold = sell(103, "Mobi R5 Promo", 1).get(0).getSerialnumber();
        download(103, 2);
        download(101, 1);
        assertEquals(2, Controller.getInstance().getStockQuantity(103, app));
        LoginWithPinActivity login = pinLogin();
        typePin(login, "1234");
        nextActivity(FragmentHolderActivity.class);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("STOCK RETURN NOTE"));
        assertEquals(0, Controller.getInstance().getStockQuantity(103, app));
        assertEquals(1, Controller.getInstance().getStockQuantity(101, app));
        assertTrue(DBManager.getInstance(app).getUnpostedSales().isEmpty());
        assertTrue(voucherReport(sold).contains("Status: sold"));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A screen that logs in before its job goes on after the return note: the voucher dialog opens. */
    @Test
    public void productTappedDuringAReturnOpensItsVoucherDialog() throws Exception {
        authoriseWithUser("amy", "1234");
        download(103, 1);
        openProduct("Mobi R29");
        idleUntil("the voucher dialog", () -> main.getFragmentManager().findFragmentByTag("PrintVoucherDialogFragment") != null);
        assertEquals(0, Controller.getInstance().getStockQuantity(103, app));
        assertEquals(1, Controller.getInstance().getStockQuantity(102, app));
    }
}
