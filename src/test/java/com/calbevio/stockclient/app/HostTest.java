package com.calbevio.stockclient.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.Printer.PrinterDetails;
import com.calbevio.stockclient.app.Printer.PrinterType;
import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.PrintReportActivity;
import com.calbevio.stockclient.app.fragments.ProductListFragment;
import com.calbevio.vend.ace.R;
import com.galbeto.pincode.IdResources;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.PrintDetails;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ReportResult;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.Rest.StockOnlineResult;
import vendserver.VendServer;

/**
 * Base of the tests: plays the host's part only. It starts the stand-in server fresh for each
 * test, grants the permissions a user would, points the printer and syslog settings at this
 * machine, and idles the main looper while the app waits on the network. It also holds what the
 * tests share: the starting states that earlier jobs' screens leave (an authorised device, users,
 * stock, sales), the ways to the main screen's tabs and lists, and the network printer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected Application app;
    protected FragmentHolderActivity main;

    @Before
    public void startHost() {
        VendServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("MyPrefs", 0).edit().putString("ipAddress", "127.0.0.1")
                .putString("SYSLOG_ADDRESS", "127.0.0.1").commit();
    }

    @After
    public void stopHost() {
        VendServer.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (20 s at most). */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper, moving its clock on, until the condition holds. */
    protected static void await(String what, BooleanSupplier condition) {
        idleUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    protected String apiUrl() {
        return app.getString(R.string.base_vend_api_url);
    }

    /** The activity the app started last, built and shown as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T nextActivity(Class<T> expected) {
        Intent[] next = new Intent[1];
        idleUntil("a started " + expected.getSimpleName(), () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName() + ", not " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Taps the PIN on the keypad of a PIN screen. */
    protected static void typePin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            activity.findViewById(IdResources.button_0 + (digit - '0')).performClick();
        }
        idle();
    }

    /** What a browser does with a page: fetches it. */
    protected static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The first link on the page whose address contains the given text. */
    protected static String link(String html, String containing) {
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(containing) + "[^\"]*)\"").matcher(html);
        if (!m.find()) {
            throw new AssertionError("no link with " + containing + " in " + html);
        }
        return m.group(1).replace("&amp;", "&");
    }

    /** A click on a link in the WebView: the engine asks the app's client before it navigates. */
    protected static void click(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
    }

    /** The authorisation code the registration page shows (it stands in for the SMS). */
    protected String registrationCode(String imei) throws Exception {
        return authCode(fetch(app.getString(R.string.base_vend_ui_url) + "registration?imei=" + imei + "&msisdn=447700900123"));
    }

    /** The authorisation code on a registration page. */
    protected static String authCode(String page) {
        Matcher m = Pattern.compile("id=\"authcode\">(\\d+)<").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no code on " + page);
        }
        return m.group(1);
    }

    /**
     * Registers and authorises this device through Controller, as AuthActivity does, keeping the
     * device id as the registration screen does.
     */
    protected void authorise() throws Exception {
        String imei = Controller.getInstance().getIMEI(app);
        SharedPrefsUtils.setStringPreference(app, "KEY_IMEI", imei);
        String code = registrationCode(imei);
        AtomicReference<Boolean> done = new AtomicReference<>();
        Controller.getInstance().firstTimeRegisterServerLogin(app, imei, code, new ServerLoginCallback() {
            public void startingServerLogin() {
            }

            public void serverLoginComplete(boolean success, String message, LoginResult result) {
                done.set(success);
            }

            public void serverLoginReturnStock(String message) {
                done.set(true);
            }
        }, apiUrl(), ((StockClientApplication) app).getFirebaseAnalytics());
        idleUntil("the first login", () -> done.get() != null);
        if (!done.get()) {
            throw new AssertionError("first login failed");
        }
    }

    /** A registered device with a user who has a PIN, as after the first-run screens. */
    protected void authoriseWithUser(String name, String pin) throws Exception {
        authorise();
        addUser(name, pin);
    }

    /** A local user as the create-user screens keep one (a PIN is a four-digit password), the last to log in. */
    protected void addUser(String name, String password) {
        Controller.getInstance().addNewUser(app, name, password);
        Controller.getInstance().updateFirstTimeRun(app);
        SharedPrefsUtils.setStringPreference(app, "LAST_USER_LOGIN_NAME", name);
    }

    /** Online stock of the product, as the product list downloads it when the device holds none. */
    protected void download(int pid, int quantity) {
        AtomicReference<String> told = new AtomicReference<>();
        Controller.getInstance().getStockOnline(((StockClientApplication) app).getFirebaseAnalytics(), pid, quantity, apiUrl(), app,
                new DefaultRequestCallback<StockOnlineResult, String>() {
                    public void requestSuccess(StockOnlineResult result) {
                        told.set("");
                    }

                    public void requestFailed(String message) {
                        told.set(message);
                    }
                });
        idleUntil("the stock", () -> told.get() != null);
        if (!told.get().isEmpty()) {
            throw new AssertionError(told.get());
        }
    }

    /** Vouchers of the product downloaded and sold by amy, as the voucher dialog records its sales. */
    protected List<StockItem> sell(int pid, String name, int count) {
        download(pid, count);
        Controller controller = Controller.getInstance();
        List<StockItem> sold = controller.getAllStock(app, 0, pid);
        for (int i = 0; i < sold.size(); i++) {
            PrintDetails details = new PrintDetails();
            details.setProductId(pid);
            controller.processSaleItem(sold.get(i), name, app, "amy", controller.getProductImageForPrint(1, app),
                    controller.getDistributorImageForPrint(sold.get(i), app), 0, i + 1, ((StockClientApplication) app).getFirebaseAnalytics(), details);
        }
        return sold;
    }

    /** The server's voucher lookup report, through the app's own report call. */
    protected String voucherReport(String serial) {
        AtomicReference<String> text = new AtomicReference<>();
        Controller.getInstance().getReportV1(app, 4, serial, "0", apiUrl(), new DefaultRequestCallback<ReportResult, String>() {
            public void requestSuccess(ReportResult result) {
                text.set(String.valueOf(result.getText()));
            }

            public void requestFailed(String error) {
                text.set(error);
            }
        });
        idleUntil("the voucher report", () -> text.get() != null);
        return text.get();
    }

    /** The main screen, as after a PIN login, with its tab open (0 Sales, 1 Reports, 2 Stock, 3 Settings). */
    protected Fragment openTab(int tab) {
        main = Robolectric.buildActivity(FragmentHolderActivity.class).setup().get();
        if (tab > 0) {
            ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
            idle();
        }
        return current();
    }

    /** The screen the main screen shows. */
    protected Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container3);
    }

    /** The Settings tab with one of its own tabs open: the screen in that tab. */
    protected Fragment settings(int tab) {
        Fragment tabs = openTab(3);
        if (tab > 0) {
            ((TabLayout) tabs.getView().findViewById(R.id.tabs)).getTabAt(tab).select();
            idle();
        }
        return tabs.getChildFragmentManager().findFragmentById(R.id.fl);
    }

    /** Sales: the first vendor (Mobi, shown by its logo), then the product's row. */
    protected void openProduct(String name) {
        openTab(0);
        tapRow(null);
        idleUntil("the product list", () -> current() instanceof ProductListFragment && current().getView() != null);
        tapRow(name);
    }

    /** A tap on the row of the shown list that shows the text (the first row for null). */
    protected void tapRow(String text) {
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
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the report screen the app opened. */
    protected String reportShown() {
        return ((TextView) nextActivity(PrintReportActivity.class).findViewById(R.id.report_textview)).getText().toString();
    }

    /** The PIN by the agreed scheme: Base64 of 3DES/ECB, under the key the device stored. */
    protected static String decrypt(String pincode) throws Exception {
        String key = DBManager.getInstance(RuntimeEnvironment.getApplication()).getEncryptKey();
        byte[] keyBytes = new byte[key.length() / 2];
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(pincode)), StandardCharsets.UTF_8);
    }

    /** The PIN as vouchers show it, in groups of four. */
    protected static String grouped(String pin) {
        return pin.replaceAll("(\\d{4})(?!$)", "$1 ");
    }

    /** The network printer the user chose in printer setup: it takes every connection to 127.0.0.1:9100 and keeps the bytes. */
    protected static class NetworkPrinter implements Closeable {
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final ServerSocket socket = new ServerSocket(9100, 5, InetAddress.getByName("127.0.0.1"));

        NetworkPrinter(Application app) throws IOException {
            app.getSharedPreferences("MyPrefs", 0).edit().putInt("printToPrinterType", 1).commit();
            ((StockClientApplication) app).getPrinterManager().setCurrentlyConnectedPrinterType(new PrinterDetails(PrinterType.NETWORK_PRINTER));
            Thread thread = new Thread(() -> {
                byte[] buffer = new byte[4096];
                try {
                    while (true) {
                        try (Socket connection = socket.accept(); InputStream in = connection.getInputStream()) {
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                synchronized (received) {
                                    received.write(buffer, 0, n);
                                }
                            }
                        }
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        String printed() {
            synchronized (received) {
                return new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
