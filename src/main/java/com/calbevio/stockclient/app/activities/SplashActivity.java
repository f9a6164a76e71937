package com.calbevio.stockclient.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.util.SharedPrefsUtils;

public class SplashActivity extends BaseActivity {

    private Controller controller;
    private Intent nextIntent;

    /**
     * Shows the splash for 1000 ms on a separate thread, then starts nextIntent and closes. Any
     * exception, including an interruption, is logged.
     */
    private void startDelayedNavigation() {

        Thread navigationThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                    startActivity(nextIntent);
                    finish();
                    overridePendingTransition(R.animator.close_slide_in, R.animator.close_slide_out);
                } catch (Exception e) {
                    Log.e("SplashActivity", "could not open the next screen", e);
                }
            }
        };
        navigationThread.start();
    }

    /**
     * On first run this opens CreateUserActivity if a login happened without a user, and
     * RegisterActivity otherwise. On later runs it opens PIN login when the last user has a PIN,
     * and password login otherwise, or when no last user name is stored.
     */
    private void determineNextScreen() {
        if (controller.isFirstTimeRun(this)) {
            // check whether a login happened without the user being created
            boolean hasLoggedInButNotCreatedUser = this.preferences.getBoolean("HasLoggedInButNotCreatedUser", false);
            if (hasLoggedInButNotCreatedUser) {
                nextIntent = new Intent(this, CreateUserActivity.class);
            } else {
                nextIntent = new Intent(this, RegisterActivity.class);
            }
        } else {
            String lastUsername = SharedPrefsUtils.getStringPreference(this, "LAST_USER_LOGIN_NAME");
            if (lastUsername == null) {
                // With no stored user name, the user is picked on the password login screen.
                nextIntent = new Intent(this, LoginActivity.class);
                return;
            }

            // check pin
            if (controller.userHasPin(lastUsername, this)) {
                // navigate to login with pin screen
                nextIntent = new Intent(this, LoginWithPinActivity.class);
            } else {
                // navigate to login with username and password screen
                nextIntent = new Intent(this, LoginActivity.class);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_splash_layout);
        controller = Controller.getInstance();
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, so each return to this screen re-reads preferences, picks a
        // target and schedules another navigation.
        preferences = getPreferences("MyPrefs");
        preferencesEditor = preferences.edit();

        determineNextScreen();
        startDelayedNavigation();
    }
}
