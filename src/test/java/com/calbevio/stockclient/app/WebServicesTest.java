package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.WebServices;
import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.PrintDetails;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.OnlineTransaction;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ReportResult;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.Rest.StockOnlineResult;

/** Job 22: sales reach the server (WebServices.postSales at login) and the online transfer. */
public class WebServicesTest extends HostTest {

    /** What a request's callback was told: "ok: ..." or "failed: ...". */
    private static <T> DefaultRequestCallback<T, String> into(AtomicReference<String> told) {
        return new DefaultRequestCallback<T, String>() {
            public void requestSuccess(T result) {
                told.set("ok: " + (result instanceof OnlineTransaction.OnlineTransactionResult
                        ? ((OnlineTransaction.OnlineTransactionResult) result).errorMessage : ""));
            }

            public void requestFailed(String error) {
                told.set("failed: " + error);
            }
        };
    }

    private static String await(AtomicReference<String> told) {
        idleUntil("the server", () -> told.get() != null);
        return told.getAndSet(null);
    }

    /** Downloads vouchers of the product, as the product screen does when it holds none. */
    static void download(Application app, String apiUrl, int pid, int qty) {
        AtomicReference<String> told = new AtomicReference<>();
        Controller.getInstance().getStockOnline(((StockClientApplication) app).getFirebaseAnalytics(), pid, qty, apiUrl, app,
                WebServicesTest.<StockOnlineResult>into(told));
        assertEquals("ok: ", await(told));
    }

    /** Downloads one voucher of the product and records its sale, as the voucher dialog does. */
    static StockItem sell(Application app, String apiUrl, int pid) {
        download(app, apiUrl, pid, 1);
        StockItem item = Controller.getInstance().getAllStock(app, 1, pid).get(0);
        PrintDetails details = new PrintDetails();
        details.setCheckoutOption("Print");
        Controller.getInstance().processSaleItem(item, "product " + pid, app, "amy", null, null, 0, 1,
                ((StockClientApplication) app).getFirebaseAnalytics(), details);
        return item;
    }

    @Test
    public void salesArePostedAtTheNextLogin() throws Exception {
        authoriseWithUser("amy", "1234");
        StockItem sold = sell(app, apiUrl(), 101);
        AtomicReference<String> told = new AtomicReference<>();
        Controller.getInstance().getReportV1(app, 4, sold.getSerialnumber(), "0", apiUrl(), WebServicesTest.<ReportResult>into(told));
        await(told);
        assertTrue(app.getSharedPreferences("MyPrefs", 0).getString("REPORT STRING", ""), app.getSharedPreferences("MyPrefs", 0).getString("REPORT STRING", "").contains("Status: held"));

        Controller.getInstance().ServerLogin(app, Controller.getInstance().getIMEI(app), new ServerLoginCallback() {
            public void startingServerLogin() {
            }

            public void serverLoginComplete(boolean success, String message, LoginResult result) {
                told.set(success + "");
            }

            public void serverLoginReturnStock(String message) {
                told.set(message);
            }
        }, apiUrl(), ((StockClientApplication) app).getFirebaseAnalytics());
        assertEquals("true", await(told));
        assertTrue(DBManager.getInstance(app).getUnpostedSales().isEmpty());
        Controller.getInstance().getReportV1(app, 4, sold.getSerialnumber(), "0", apiUrl(), WebServicesTest.<ReportResult>into(told));
        await(told);
        assertTrue(app.getSharedPreferences("MyPrefs", 0).getString("REPORT STRING", ""), app.getSharedPreferences("MyPrefs", 0).getString("REPORT STRING", "").contains("Status: sold"));
    }

    @Test
    public void onlineTransferIsChargedOrRefused() throws Exception {
        authorise();
        String session = String.valueOf(Controller.getInstance().getSessionId(app));
        AtomicReference<String> told = new AtomicReference<>();
        WebServices.getInstance().flexyTransfer(session, "101", "27821234567", "25", "1", apiUrl(), into(told));
        assertEquals("ok: Transferred 25.00 to 27821234567", await(told));
        WebServices.getInstance().flexyTransfer(session, "101", "27821234567", "980", "1", apiUrl(), into(told));
        assertEquals("failed: The balance is too low", await(told));
    }
}
