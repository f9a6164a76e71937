/*
 * Checks two uses of WebServices against the test server: sales stay held until a PIN login posts
 * them, and flexyTransfer reports its outcome through a DefaultRequestCallback. The callbacks
 * write into an AtomicReference that idleUntil polls, because the answer arrives asynchronously.
 * The last test clears the RestClient instance before and after its call, so the transfer goes
 * through a fresh client and no client for that address is left for later tests.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.LoginWithPinActivity;
import com.calbevio.vend.ace.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.WebServices;
import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.OnlineTransaction;
import services.web.myLibrary.library.webservices.Rest.RestClient;

/** Job 22: sales reach the server (WebServices.postSales at login) and the online transfer. */
public class WebServicesTest extends HostTest {

    @Test
    public void salesArePostedAtTheNextLogin() throws Exception {
        authoriseWithUser("amy", "1234");
        String serial = sell(101, "Mobi R10", 1).get(0).getSerialnumber();
        assertTrue(voucherReport(serial).contains("Status: held"));

        // The PIN login is what posts the held sale. Reaching FragmentHolderActivity shows the
        // login went through before the database and the voucher status are checked.
        typePin(Robolectric.buildActivity(LoginWithPinActivity.class).setup().get(), "1234");
        nextActivity(FragmentHolderActivity.class);
        assertTrue(DBManager.getInstance(app).getUnpostedSales().isEmpty());
        assertTrue(voucherReport(serial).contains("Status: sold"));
    }

    @Test
    public void onlineTransferIsChargedOrRefused() throws Exception {
        authorise();
        // The session id of the signed-in device is sent with each transfer.
        String session = String.valueOf(Controller.getInstance().getSessionId(app));
        AtomicReference<String> told = new AtomicReference<>();
        DefaultRequestCallback<OnlineTransaction.OnlineTransactionResult, String> callback = new DefaultRequestCallback<OnlineTransaction.OnlineTransactionResult, String>() {
            public void requestSuccess(OnlineTransaction.OnlineTransactionResult result) {
                told.set("ok: " + result.errorMessage);
            }

            public void requestFailed(String error) {
                told.set("failed: " + error);
            }
        };
        // Both transfers share one callback. getAndSet(null) below empties the reference, so the
        // second idleUntil waits for a new answer instead of seeing the first.
        WebServices.getInstance().flexyTransfer(session, "101", "27821234567", "25", "1", apiUrl(), callback);
        idleUntil("the transfer", () -> told.get() != null);
        assertEquals("ok: Transferred 25.00 to 27821234567", told.getAndSet(null));
        // The larger amount is refused, and the server's message reaches requestFailed as the
        // error text.
        WebServices.getInstance().flexyTransfer(session, "101", "27821234567", "980", "1", apiUrl(), callback);
        idleUntil("the refusal", () -> told.get() != null);
        assertEquals("failed: The balance is too low", told.get());
    }

    /** A transfer sent to an address that has no transfer service is told as failed, with the HTTP status. */
    @Test
    public void aTransferThatFindsNoServiceIsToldAsFailed() throws Exception {
        AtomicReference<String> told = new AtomicReference<>();
        RestClient.clearInstance();
        try {
            // This address has no transfer service, so the request ends with HTTP 404, which
            // reaches requestFailed as the status code text.
            WebServices.getInstance().flexyTransfer("1001", "101", "27821234567", "25", "1", app.getString(R.string.base_vend_ui_url),
                    new DefaultRequestCallback<OnlineTransaction.OnlineTransactionResult, String>() {
                        public void requestSuccess(OnlineTransaction.OnlineTransactionResult result) {
                            told.set("ok");
                        }

                        public void requestFailed(String error) {
                            told.set("failed: " + error);
                        }
                    });
            idleUntil("the answer", () -> told.get() != null);
        } finally {
            RestClient.clearInstance();
        }
        // The check comes after finally, so the client is cleared even when the wait fails.
        assertEquals("failed: 404", told.get());
    }
}
