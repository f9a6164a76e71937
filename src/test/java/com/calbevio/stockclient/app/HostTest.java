package com.calbevio.stockclient.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.calbevio.vend.ace.R;
import com.galbeto.pincode.IdResources;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import vendserver.VendServer;

/**
 * Base of the tests: plays the host's part only. It starts the stand-in server fresh for each
 * test, grants the permissions a user would, points the printer and syslog settings at this
 * machine, and idles the main looper while the app waits on the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    protected Application app;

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
        String page = fetch(app.getString(R.string.base_vend_ui_url) + "registration?imei=" + imei + "&msisdn=447700900123");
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
        Controller.getInstance().addNewUser(app, name, pin);
        Controller.getInstance().updateFirstTimeRun(app);
        SharedPrefsUtils.setStringPreference(app, "LAST_USER_LOGIN_NAME", name);
    }
}
