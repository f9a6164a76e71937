/*
 * Registers the device the first time it is used. The user types an authorization code, and once
 * the network and a minimum code length are checked, the login runs on a background thread through
 * the shared Controller. On success it stores the auto-logout time and preference flags and then
 * opens CreateUserActivity; on failure it shows an alert. On a first run it also asks for location
 * permissions and shows an SMS notice. Permission answers come back through
 * onRequestPermissionsResult, keyed by request code: 100 for location, 101 for showing the IMEI. A
 * progress dialog field links the click handler to the login callback.
 */
package com.calbevio.stockclient.app.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.custom.ShadyRelativeLayout;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.vend.ace.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Rest.LoginResult;

public class AuthActivity extends BaseActivity {

    /**
     * Log tag, used when starting the login request throws.
     */
    private static final String TAG = AuthActivity.class.getSimpleName();
    private String apiUrl; // the API URL, where we should send the login request to
    private TextView imeiView; // the imei
    /**
     * Set in initLocation, which runs before the location permission request; so it is already
     * non-null when the request-code-100 answer reads from it.
     */
    private LocationManager locationManager;
    /**
     * Null until the first valid verify click creates it. The login callback and the error path
     * may run without it, which is why every dismissal checks for null and isShowing first.
     */
    private ProgressDialog loginProgressDialog;

    /**
     * Inserts a space after every group of four characters
     */
    public String groupByFour(String text) {
        // Example: "123456789012" gets a space at index 4 ("1234 56789012"), then at 9 ("1234 5678
        // 9012"). The index then reaches 14, which equals the length, so no trailing space is
        // added. Text of four characters or fewer comes back unchanged.
        StringBuilder stringBuilder = new StringBuilder(text);
        int index = 4;
        while (index < stringBuilder.length()) {
            stringBuilder.insert(index, " ");
            // Steps by five because each inserted space moves the next boundary one position to
            // the right.
            index += 5;
        }
        return stringBuilder.toString();
    }

    /**
     * Logs in to the server with the given authorization code
     */
    private void loginToServer(final String authorizationCode, final Context context, String apiUrl) {
        // Called from the background thread started in the verify click handler, so the network
        // request stays off the UI thread.
        try {
            String imei = getStoredImei();
            FirebaseAnalytics firebaseAnalytics = ((StockClientApplication) getApplication()).getFirebaseAnalytics();
            Controller.getInstance().firstTimeRegisterServerLogin(context, imei, authorizationCode, new ServerLoginCallback() {
                @Override
                public void startingServerLogin() {
                    // nothing yet
                }

                @Override
                public void serverLoginComplete(final boolean success, final String serverResult, final LoginResult loginResult) {
                    // The dialog and activity work are posted with runOnUiThread, so they run on
                    // the UI thread whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                if (!success) {
                                    if (loginProgressDialog != null) {
                                        boolean isDialogOpen = loginProgressDialog.isShowing();
                                        if (isDialogOpen)
                                            loginProgressDialog.dismiss();
                                    }
                                    Log.i("AUTH ACTIVITY: ", serverResult);
                                    showServerError(AuthActivity.this, serverResult);
                                } else {
                                    int autoLogoutTimeout = SharedPrefsUtils.getIntegerPreference(AuthActivity.this,
                                            "AUTO_LOGOUT_TIME", 15 * 60);  //Returns 15 mins if not set
                                    StockClientApplication app = ((StockClientApplication) getApplication());
                                    app.setAutoLogoutTime(autoLogoutTimeout);//store this application-wide
                                    if (loginProgressDialog != null) {
                                        boolean isDialogOpen = loginProgressDialog.isShowing();
                                        if (isDialogOpen)
                                            loginProgressDialog.dismiss();
                                    }
                                    // Both edits share the same editor, so the apply() on the next
                                    // line also saves this style value.
                                    preferencesEditor.putInt("style", Controller.getInstance().getParamsIconId(AuthActivity.this));
                                    // Marks that the login succeeded but no user exists yet, just
                                    // before handing over to CreateUserActivity.
                                    preferencesEditor.putBoolean("HasLoggedInButNotCreatedUser", true).apply();
                                    Intent intent = new Intent(AuthActivity.this, CreateUserActivity.class);
                                    startActivity(intent);
                                    // Finishing removes this screen, so Back from the
                                    // user-creation screen does not return here; the transition
                                    // call then sets the animation for that switch.
                                    AuthActivity.this.finish();
                                    AuthActivity.this.overridePendingTransition(R.animator.close_slide_in, R.animator.close_slide_out);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

                @Override
                public void serverLoginReturnStock(String stockString) {
                    // nothing yet
                }
            }, apiUrl, firebaseAnalytics);
        } catch (Exception e) {
            // Reached only when starting the request throws, for example while reading the stored
            // IMEI. The dialog is closed here because no callback will come to close it.
            if (loginProgressDialog != null) {
                boolean isDialogOpen = loginProgressDialog.isShowing();
                if (isDialogOpen)
                    loginProgressDialog.dismiss();
            }
            Log.e(TAG, e.toString());
        }

    }

    private String getLocationProvider() {
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // The second argument limits the choice to enabled providers, so this returns null when
        // none match; readLastLocation handles that null.
        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * Notify the user that something went wrong
     *
     * @param context     the calling activity as context
     * @param alertString the error string
     */
    private void showServerError(final Context context, final String alertString) {

        // runOnUiThread runs the block at once when already on the UI thread, so calling this from
        // the login callback shows the alert directly.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // context of AlertDialog is passed
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(getString(R.string.serverError))
                        .setMessage(alertString)
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                // show a dialog alerting the user that something went wrong
                alert.show();
            }
        });
    }

    private void readLastLocation(String provider) {
        Location location = null;
        // Uses the chosen provider's last fix first, then falls back to GPS. It returns quietly
        // when neither has a fix or no provider was chosen.
        if (provider != null) {
            location = locationManager.getLastKnownLocation(provider);
        }
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null) {
            return;
        }
        location.getLatitude();
        location.getLongitude();
    }

    private void initLocation() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            String provider = getLocationProvider();
            // The request is made only when both fine and coarse location are denied; holding
            // either one goes straight to reading the last location.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Below API 23 a denied permission leads to no request and no reading.
                if (Build.VERSION.SDK_INT >= 23) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest
                            .permission.ACCESS_COARSE_LOCATION}, 100);
                    // The rest happens later, in onRequestPermissionsResult case 100, once the
                    // user answers.
                    return;
                }
            } else {
                readLastLocation(provider);
            }
        } catch (Exception e) {
            // Exceptions from the location calls are only printed, so registration can go on
            // without a location.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty grantResults array, which can come back when the request is interrupted, fails
        // each length check and takes the toast branch.
        switch (requestCode) {
            case 100: {
                // Either requested permission, fine or coarse location, is enough. Both are then
                // checked again before reading.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    readLastLocation(getLocationProvider());
                } else {
                    Toast.makeText(this, "We need a permission to get device details", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 101: {
                // Only the first result is checked, for the single phone-state permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // Shows the IMEI in upper case in groups of four, e.g. "abcd1234" becomes
                    // "ABCD 1234".
                    imeiView.setText(getString(R.string.deviceIMEI) + "" + "  :  " + groupByFour(
                            Controller.getInstance().getIMEI(AuthActivity.this).toUpperCase()));
                } else {
                    Toast.makeText(this, "We need a permission to get device's IMEI", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    private void showSmsDialog(final Context context) {
        // AlertDialog to inform user about the SMS notice
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the button is the only way to close the notice.
        builder.setTitle(getString(R.string.sms_dialog_title))
                .setMessage(R.string.sms_dialog_body)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.authNoticeBtn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        // show the dialog
        alert.show();
    }

    /**
     * Registers the user
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_auth_layout);
        // preferences and preferencesEditor must be set here, before the login callback writes the
        // style and flag values through them.
        this.preferences = getPreferences("MyPrefs");
        this.preferencesEditor = this.preferences.edit();
        apiUrl = getString(R.string.base_vend_api_url);
        imeiView = (TextView) findViewById(R.id.imeiView);
        final EditText authCodeField = (EditText) findViewById(R.id.authCode);
        ShadyRelativeLayout verifyButton = (ShadyRelativeLayout) findViewById(R.id.verifyButton);

        TextView needHelpButton = (TextView) findViewById(R.id.needHelpButton);
        needHelpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showHelpDialog();
            }
        });

        // Location lookup and the SMS notice happen only on the first run.
        if (Controller.getInstance().isFirstTimeRun(this)) {
            //before loading contents, we need location's values
            initLocation();
            // show the SMS notice
            showSmsDialog(AuthActivity.this);
        }

        // variable is used in button click listener as the context
        final Context self = this;
        verifyButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // If the client application or its printer manager is null, the click does
                // nothing, with no message.
                if (getClientApplication() != null) {
                    PrinterManager pm = getClientApplication().getPrinterManager();
                    if (pm != null) {
                        boolean isNetworkOn = pm.isConnectedToNetwork(self);
                        if (isNetworkOn) {
                            final String authorizationCode = authCodeField.getText().toString();
                            // Codes shorter than 8 characters are rejected before any network
                            // call. There is no upper limit and no check of the characters.
                            if (authorizationCode.length() < 8) { // invalid authorization code length check
                                Toast.makeText(self, getString(R.string.authCodeError), Toast.LENGTH_LONG).show();
                                return;
                            } else {
                                NetworkUtils.hideKeyboard(AuthActivity.this, authCodeField);

                                Log.d("", "focus +" + authCodeField.hasFocus());

                                // Not cancelable, so the user cannot interact until the login
                                // callback or the error path dismisses it.
                                loginProgressDialog = new ProgressDialog(AuthActivity.this, 0);
                                loginProgressDialog.setCancelable(false);
                                loginProgressDialog.setMessage(getString(R.string.initialising));
                                loginProgressDialog.show();

                                //now log in
                                new Thread() {
                                    public void run() {
                                        loginToServer(authorizationCode, AuthActivity.this, apiUrl);
                                    }
                                }.start();

                            }
                        } else {
                            Toast.makeText(self, getString(R.string.noNetwork), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
            }
        });
    }


    /**
     * Called when the activity is sent to the background.
     */
    @Override
    public void onPause() {
        // The superclass onPause must be called first, as Android requires for lifecycle
        // overrides.
        super.onPause();
        if (this.loginProgressDialog != null) {
            this.loginProgressDialog.isShowing();
        }
    }


}
