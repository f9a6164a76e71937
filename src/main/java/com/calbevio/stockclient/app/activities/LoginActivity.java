/*
 * Shows a username and password login, and after a successful password login sends the user to
 * create a PIN and then on to PIN login. The username is picked from a dialog of known names and
 * prefilled from the last login saved in shared preferences. Picking a name that already has a PIN
 * skips straight to PIN login. Before a login the device IMEI must be stored, which may require
 * asking for the phone-state permission at runtime. A global layout listener and a broadcast
 * receiver form a loop: each layout pass sends a broadcast whose handler, adjustForKeyboard,
 * shifts the layout up while the soft keyboard is open.
 */
package com.calbevio.stockclient.app.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calbevio.stockclient.app.custom.ShadyRelativeLayout;
import com.calbevio.stockclient.app.fragments.VendorPickerDialog;
import com.calbevio.vend.ace.R;

import java.util.ArrayList;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.util.SharedPrefsUtils;

public class LoginActivity extends BaseActivity implements VendorPickerDialog.UsernameSelectedListener {
    /**
     * Request code that ties the CreatePinActivity launch in attemptLogin to its result in
     * onActivityResult.
     */
    private static final int CREATE_PIN_REQUEST_CODE = 202;
    private TextView usernameView;
    private EditText passwordView;
    private RelativeLayout loginLayout;
    private ShadyRelativeLayout loginButton;
    private KeyboardLayoutListener keyboardLayoutListener;
    private KeyboardLoginReceiver keyboardReceiver;

    /**
     * Checks the typed credentials through the Controller. On ESUCCESS it starts PIN creation for
     * this user; on any other return code it shows an error toast, makes the login button
     * clickable again and hides the progress dialog.
     */
    private void attemptLogin() {
        Controller controller = Controller.getInstance();
        String username = usernameView.getText().toString();
        String password = passwordView.getText().toString();
        if (controller.loginWithPassword(this, username, password).equals(Controller.LoginReturnCode.ESUCCESS)) {
            // Saved so that the PIN login opened after the PIN is created shows this user.
            SharedPrefsUtils.setStringPreference(this, "LAST_USER_LOGIN_NAME", username);
            Intent intent = new Intent(LoginActivity.this, CreatePinActivity.class);
            intent.putExtra("BUNDLE_USERNAME_KEY", username);
            startActivityForResult(intent, CREATE_PIN_REQUEST_CODE);
        } else {
            Toast.makeText(this, getString(R.string.loginError),
                    Toast.LENGTH_SHORT).show();
            loginButton.setClickable(true);
            showProgress(false);
        }
    }

    /**
     * Detaches keyboardLayoutListener from the login layout's tree observer, using the removal
     * call available on the running API level. Does nothing until onCreate has set both fields.
     */
    private void removeLayoutListener(){
        if(loginLayout != null && keyboardLayoutListener != null){
            int sdkVersion = Build.VERSION.SDK_INT;
            final ViewTreeObserver observer = loginLayout.getViewTreeObserver();
            if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                observer.removeOnGlobalLayoutListener(keyboardLayoutListener);
            } else {
                observer.removeGlobalOnLayoutListener(keyboardLayoutListener);
            }
        }
    }

    /**
     * Compares the root view height with the bottom of the visible window frame and treats a gap
     * of more than 15% as an open keyboard. With a 2000 px root and a frame bottom of 1200, the
     * 800 px gap exceeds 300 and the layout is shifted up; a frame bottom of 1900 leaves 100 px
     * and the padding is reset. Returns whether the keyboard was judged open.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean adjustForKeyboard() {
        // The listener is taken off first so the layout pass caused by the padding change below
        // doesn't send another broadcast and run this method again.
        removeLayoutListener();
        Rect r = new Rect();

        loginLayout.getWindowVisibleDisplayFrame(r);

        int screenHeight = loginLayout.getRootView().getHeight();
        double keypadHeight = screenHeight - r.bottom;
        boolean keyboardOpen = false;

        if (keypadHeight > screenHeight * 0.15) {
            // getDimension already scales the gap to pixels: 24dp at a density of 2.75 gives a top
            // padding of -66.
            int layoutTopPadding = (int) getResources().getDimension(R.dimen.gap_large);
            loginLayout.setPadding(0, -layoutTopPadding, 0, 0);
            keyboardOpen = true;
        } else {
            loginLayout.setPadding(0, 0, 0, 0);
        }

        loginLayout.requestLayout();
        // The listener is re-attached after 500 ms, once the relayout has settled, so later
        // keyboard changes are still noticed.
        loginLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
            }
        }, 500);

        return keyboardOpen;
    }

    /**
     * Builds the non-cancelable, indeterminate dialog only when none exists and reuses it
     * otherwise. Hiding cancels it and drops the reference, so the next show builds a fresh one.
     */
    public void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            progressDialog.show();
            // Replaces the default dialog look with the bare spinner layout on a transparent
            // window.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_spinner_no_text);
        } else {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    /**
     * Called by the picker dialog. A user who already has a PIN is remembered and sent to PIN
     * login, and this screen finishes. Otherwise the name only fills the username field for
     * password login.
     */
    @Override
    public void onUsernameSelected(String username) {
        if (Controller.getInstance().userHasPin(username, this)) {
            SharedPrefsUtils.setStringPreference(this, "LAST_USER_LOGIN_NAME", username);
            Intent intent = new Intent(LoginActivity.this, LoginWithPinActivity.class);
            startActivity(intent);
            finish();
        } else {
            usernameView.setText(username);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // which request we're responding to
        if (requestCode == CREATE_PIN_REQUEST_CODE) {
            // make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Both extras are passed on unchanged to the PIN login, which takes over the flow,
                // so this screen is finished.
                String userPin = data.getStringExtra("BUNDLE_USER_PIN");
                String username = data.getStringExtra("BUNDLE_USERNAME_KEY");

                Intent intent = new Intent(LoginActivity.this, LoginWithPinActivity.class);
                intent.putExtra("BUNDLE_USER_PIN", userPin);
                intent.putExtra("BUNDLE_USERNAME_KEY", username);
                startActivity(intent);
                finish();

            } else if (resultCode == RESULT_FIRST_USER) {
                // RESULT_FIRST_USER from PIN creation closes this screen too. Any other result,
                // such as a cancel, leaves the user on the login form.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_login_layout);

        //setting up a listener to check for soft keyboard state
        keyboardReceiver = new KeyboardLoginReceiver();
        // Registered here and unregistered in onDestroy. It handles the broadcast that
        // KeyboardLayoutListener sends on each layout pass.
        registerReceiver(keyboardReceiver, new IntentFilter("KEYBOARD_LOGIN_MASTER"));

        usernameView = findViewById(R.id.username);

        // The name list is read once here, and the picker shows this same list each time it opens.
        ArrayList<String> userNames = Controller.getInstance().getUserNames(this);

        //show a dialog to select which username to use
        usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VendorPickerDialog.newInstance(userNames).show(getFragmentManager(), VendorPickerDialog.TAG);
            }
        });

        //auto populating username if it was typed and stored in prefs
        String lastLoginUsername = SharedPrefsUtils.getStringPreference(this, "LAST_USER_LOGIN_NAME");
        // With no saved name, the field keeps whatever the layout gives it.
        if (lastLoginUsername != null) {
            usernameView.setText(lastLoginUsername);
        }

        keyboardLayoutListener = new KeyboardLayoutListener();

        loginLayout = findViewById(R.id.login_rl);

        //the listener is added so we can listen for keyboard openings and closings
        loginLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        passwordView = findViewById(R.id.password);

        ((TextView) findViewById(R.id.needHelpButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

        preferences = getPreferences("MyPrefs");
        preferencesEditor = preferences.edit();
        getString(R.string.base_vend_api_url);

        loginButton = findViewById(R.id.loginButton);

        loginButton.setActivated(true);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The IMEI is fetched only when none is stored yet. Once it is saved, later clicks
                // go straight to attemptLogin.
                if (TextUtils.isEmpty(getStoredImei())) {
                    if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        // Below API 23 no request is made, and the click returns without logging
                        // in.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Request code 101 routes the answer to onRequestPermissionsResult,
                            // which completes the IMEI save and the login.
                            ActivityCompat.requestPermissions(LoginActivity.this, new String[] { Manifest.permission.READ_PHONE_STATE}, 101);

                        }
                        return;
                    }
                    // The IMEI is stored in upper case.
                    saveImei(Controller.getInstance().getIMEI(LoginActivity.this).toUpperCase());
                }

                attemptLogin();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate and detaches the layout listener so that neither
        // outlives the activity.
        unregisterReceiver(keyboardReceiver);
        removeLayoutListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener stays off while the activity is paused; onResume attaches it again.
        removeLayoutListener();
    }


    /**
     * Handles the answer to the phone-state request made by the login button. When permission is
     * granted, it re-checks the permission, saves the upper-cased IMEI and logs in, so the user
     * doesn't have to tap again. When it is denied or cancelled, it only shows a toast. Other
     * request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    saveImei(Controller.getInstance().getIMEI(LoginActivity.this).toUpperCase());
                    attemptLogin();
                } else {
                    Toast.makeText(this, "We need a permission to get device's IMEI", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause took the keyboard listener off; it goes back on once.
        removeLayoutListener();
        loginLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        // Clicks on the login button are turned back on each time the screen comes to the
        // foreground.
        final ShadyRelativeLayout loginBtn = findViewById(R.id.loginButton);
        if (loginBtn != null) {
            loginBtn.setClickable(true);
        }
    }

    /**
     * Fires on every layout pass of the login layout and turns it into a broadcast.
     */
    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            sendBroadcast(new Intent("KEYBOARD_LOGIN_MASTER"));
        }
    }

    /**
     * Receives that broadcast on the main thread and runs adjustForKeyboard. The action is
     * compared ignoring case.
     */
    private class KeyboardLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("KEYBOARD_LOGIN_MASTER")) {
                adjustForKeyboard();
            }
        }
    }


}
