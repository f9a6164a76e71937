package com.calbevio.stockclient.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.activities.LoginWithPinActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application: owns the single PrinterManager, the analytics instance and the feature
 * switches, tracks the foreground activity, and logs the user out after a period without
 * interaction.
 */
public class StockClientApplication extends Application {

    private static final String TAG = StockClientApplication.class.getSimpleName();

    private PrinterManager printerManager;
    private FirebaseAnalytics firebaseAnalytics;
    private ButtonVisibilityConfig buttonVisibilityConfig;
    private Activity currentActivity;
    private boolean activityVisible;
    private String currentActivityName;

    private final Handler logoutHandler = new Handler(Looper.getMainLooper());
    private int autoLogoutTime = 15 * 60; // seconds
    private boolean logoutTimerRunning;

    private final Runnable logoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "inactivity logout in " + currentActivityName);
            logout();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The printer manager registers its receivers on the Application, so it lives as long as
        // the app does.
        printerManager = new PrinterManager(this);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        buttonVisibilityConfig = new ButtonVisibilityConfig();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public PrinterManager getPrinterManager() {
        return printerManager;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public ButtonVisibilityConfig getButtonVisibilityConfig() {
        return buttonVisibilityConfig;
    }

    /**
     * The activity in the foreground, or null while none is resumed.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setActivityVisible(boolean visible) {
        activityVisible = visible;
    }

    public void setCurrentActivityName(String name) {
        currentActivityName = name;
    }

    /**
     * @param seconds time without user interaction after which the user is logged out
     */
    public void setAutoLogoutTime(int seconds) {
        autoLogoutTime = seconds;
    }

    /**
     * (Re)starts the inactivity countdown. It runs until logout().
     */
    public void startLogoutTimer() {
        logoutTimerRunning = true;
        logoutHandler.removeCallbacks(logoutRunnable);
        logoutHandler.postDelayed(logoutRunnable, autoLogoutTime * 1000L);
    }

    /**
     * Every user interaction restarts a running countdown.
     */
    public void notifyUserInteraction() {
        if (logoutTimerRunning) {
            startLogoutTimer();
        }
    }

    /**
     * Stops the countdown and returns to the PIN login, clearing the screens above it.
     */
    public void logout() {
        logoutTimerRunning = false;
        logoutHandler.removeCallbacks(logoutRunnable);
        Intent intent = new Intent(this, LoginWithPinActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
