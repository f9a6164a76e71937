package com.calbevio.stockclient.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calbevio.stockclient.app.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import vendserver.VendServer;

/**
 * The start command (README): plays the host's part. It starts the stand-in vending server, builds
 * the app from its launcher SplashActivity under Robolectric, follows the launcher to the screen it
 * opens, prints that screen's class and visible texts and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Lets the check run outside a test runner. JUnitCore runs this class's test and each
     * failure's stack trace is printed. The exit status is 0 on success and 1 otherwise, so a
     * shell can tell the outcome.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Started first so the server is listening before any app code runs.
        VendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity exists, so the app's permission checks see them as already
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit writes synchronously, so both addresses are in MyPrefs before the splash is
        // built.
        app.getSharedPreferences("MyPrefs", 0).edit().putString("ipAddress", "127.0.0.1")
                .putString("SYSLOG_ADDRESS", "127.0.0.1").commit();

        // setup drives the splash through create, start and resume, and makes it visible.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // the splash waits a second on its own thread before it starts the next screen
        for (int i = 0; i < 50 && next == null; i++) {
            // The real-time sleep lets the splash's own thread finish its delay, and idling the
            // main looper then runs any work that thread posted back. Fifty rounds of 100 ms allow
            // about five seconds before the test gives up.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so the loop stops at the first
            // screen started.
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError("the launcher opened no screen");
        }
        // The class is looked up by the name in the intent's component. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent itself goes to the builder, so the new screen sees the extras the splash put
        // in it.
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        // Runs whatever the screen posted during setup before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getName());
        printTexts(root);

        // A view must be measured and laid out before it draws. Exact 480 by 800 specs match the
        // bitmap size, so the screen fills the whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled white first because an ARGB_8888 bitmap starts transparent. Areas
        // the views do not paint would otherwise be clear in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File png = new File("target", "app-start.png");
        // Creates target/ under the working directory when it is missing. mkdirs returns false if
        // the directory already exists, and that result is ignored.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each visible TextView's content, indented by two
     * spaces and prefixed with its class's simple name.
     */
    private static void printTexts(View view) {
        // A view that is invisible or gone ends the walk for its whole subtree. Texts inside a
        // hidden container are therefore skipped even when they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An EditText with empty text prints its hint instead. Any other TextView uses its
            // text even when empty, and the check below skips it. For example, an empty field with
            // hint Name prints Name.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Buttons and EditTexts are TextViews, so they print above. Only ViewGroups are descended
        // into.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
