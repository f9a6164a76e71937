/*
 * Lets a saved user log in by PIN. The username comes from the last login or from a picker, and
 * that user's stored PIN is loaded into the lock view. A correct entry makes sure a device IMEI is
 * stored, asking for the phone-state permission if needed, before attemptPinLogin runs. After the
 * local check, network state and the BLOCKING_LOGIN preference decide between opening
 * FragmentHolderActivity at once and first requiring a server login. The lock view's left button
 * starts a PIN reset through LoginCallback and LoginResultRunnable; the pin field and
 * progressDialog are shared by all these paths.
 */
package com.calbevio.stockclient.app.activities;

import static com.galbeto.pincode.KeypadType.NUMBER;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.stockclient.app.fragments.VendorPickerDialog;
import com.calbevio.vend.ace.R;
import com.galbeto.pincode.LockView;

import java.util.ArrayList;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.AccountBalanceResult;
import services.web.myLibrary.library.webservices.Rest.LoginResult;

/**
 * Receives the name picked in VendorPickerDialog through onUsernameSelected.
 */
public class LoginWithPinActivity extends BaseActivity implements VendorPickerDialog.UsernameSelectedListener {

    private static final String TAG = LoginWithPinActivity.class.getSimpleName();

    /**
     * Shows the selected username, which is read back for the local PIN check, the stored PIN
     * lookup, the PIN reset and the cashier name.
     */
    private TextView usernameView;
    /**
     * setCorrectPassword is given the shown user's stored PIN each time the user changes or the
     * screen resumes.
     */
    private LockView pinLockView;

    /**
     * Checks the account balance of the vendor account.
     */
    final void checkAccountBalance()
    {
        showProgress(true);
        // Both outcomes end in moveToNextScreen(false); the returned balance is not read here.
        Controller.getInstance().getAccountBalanceV1(LoginWithPinActivity.this, getString(R.string.base_vend_api_url), new DefaultRequestCallback<AccountBalanceResult, String>() {
            @Override
            public void requestFailed(String message) {
                showProgress(false);
                Log.e(TAG, message);
                // The server login has succeeded, so the user goes on with the stored balance.
                Toast.makeText(LoginWithPinActivity.this, message, Toast.LENGTH_LONG).show();
                moveToNextScreen(false);
            }

            @Override
            public void requestSuccess(AccountBalanceResult returnData) {
                showProgress(false);
                moveToNextScreen(false);
            }
        });
    }

    /**
     * Digits last accepted by the lock view. They are set in onPasswordCorrect, cleared after a
     * failed local check and cleared by LoginResultRunnable after a verified reset.
     */
    String pin = "";

    /**
     * Checks the PIN locally and then picks a route. Online without blocking goes on at once with
     * true for a background login; online with blocking waits for performBlockingLogin. Offline
     * without blocking counts an offline login and goes on with false, and offline with blocking
     * stays on this screen.
     */
    private void attemptPinLogin() {
        showProgress(true);
        // The local check uses the shown username and the pin field set by the lock view.
        Controller.LoginReturnCode returnCode = Controller.getInstance().loginWithPin(LoginWithPinActivity.this, usernameView.getText().toString(), pin);
        if (returnCode.equals(Controller.LoginReturnCode.ESUCCESS)) {
            // Saved only after a correct local PIN, so the next launch preselects this user.
            SharedPrefsUtils.setStringPreference(LoginWithPinActivity.this, "LAST_USER_LOGIN_NAME", usernameView.getText().toString());
            boolean loginBlocking = SharedPrefsUtils.getBooleanPreference(this, "BLOCKING_LOGIN", false);
            if (NetworkUtils.isNetworkAvailable(this)) {//has network connection
                if (loginBlocking) {
                    Log.d(TAG, "handle blocking");
                    // Returns before the final showProgress(false), so the spinner stays up until
                    // the server answers.
                    performBlockingLogin();
                    return;
                } else {
                    Log.d(TAG, "handle not blocking");
                    showProgress(false);
                    moveToNextScreen(true);
                }
            } else {
                // Adds one to the stored offline count, e.g. a stored 2 becomes 3; a missing value
                // counts as 0, so the first offline login stores 1.
                SharedPrefsUtils.setIntegerPreference(LoginWithPinActivity.this, "KEY_NUMBER_OF_OFFLINE", SharedPrefsUtils.getIntegerPreference(LoginWithPinActivity.this, "KEY_NUMBER_OF_OFFLINE", 0) + 1);
                if (!loginBlocking) {
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "Offline");
                    // analytics event
                    getClientApplication().getFirebaseAnalytics().logEvent("login", bundle);
                    Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    showProgress(false);
                    moveToNextScreen(false);
                } else {
                    // With blocking on and no network the user stays here, and the last line hides
                    // the spinner.
                    Toast.makeText(this, getString(R.string.online_login_required), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.pin_incorrect_for_user), Toast.LENGTH_LONG).show();
            // The pin is cleared and the shown user's stored PIN reloaded into the lock view for
            // another try.
            pin = "";
            loadStoredPin(usernameView.getText().toString());
        }
        // Runs on every path except the blocking one. After moveToNextScreen it does nothing
        // more, because the dialog reference is already null.
        showProgress(false);
    }

    /**
     * Saves the username as CASHIER_NAME, opens FragmentHolderActivity with the background-login
     * flag and finishes this screen.
     */
    private void moveToNextScreen(boolean shouldPerformBackgroundLogin)
    {
        Log.d("bug", "LoginActivity moveToNextScreen()");
        showProgress(false);
        String username = usernameView.getText().toString();
        // commit() writes synchronously, so the cashier name is stored before the next activity
        // starts.
        preferencesEditor.putString("CASHIER_NAME", username).commit();
        Intent i = new Intent(LoginWithPinActivity.this, FragmentHolderActivity.class);
        i.putExtra("SHOULDPERFORMBACKGROUNDLOGIN", shouldPerformBackgroundLogin);
        startActivity(i);
        finish();
        // Called right after startActivity and finish so the given animations replace the default
        // transition.
        overridePendingTransition(R.animator.close_slide_in, R.animator.close_slide_out);
        //update the first time login
        Controller.getInstance().updateFirstTimeLogin(this);
    }

    /**
     * Reloads the shown user's PIN: a PIN reset (ResetPinActivity, opened over this screen) may
     * have changed it.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadStoredPin(usernameView.getText().toString());
    }

    /**
     * When the user has no stored PIN (null), the lock view keeps the correct password it already
     * had, such as the one set in onCreate.
     */
    private void loadStoredPin(String username)
    {
        // This local pin hides the field of the same name; the field is not changed here.
        String pin = Controller.getInstance().getUserPin(LoginWithPinActivity.this, username);
        if(pin != null)
        {
            pinLockView.setCorrectPassword(pin);
        }
    }

    /**
     * Logs in to the server with the stored IMEI and hands the result to a LoginCallback for this
     * username, which runs LoginResultRunnable to reset and verify the PIN. The spinner stays up
     * until that runnable hides it.
     */
    private void startPinReset(String username)
    {
        showProgress(true);
        try
        {
            Controller controller = Controller.getInstance();
            controller.ServerLogin(LoginWithPinActivity.this,
                    SharedPrefsUtils.getStringPreference(LoginWithPinActivity.this, "KEY_IMEI"),
                    new LoginCallback(LoginWithPinActivity.this, controller, username), getString(R.string.base_vend_api_url), ((StockClientApplication) getApplication()).getFirebaseAnalytics());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Only an exception thrown while starting the login lands here; the spinner is hidden
            // so the screen stays usable.
            showProgress(false);
        }
    }

    /**
     * The server login that must succeed before leaving this screen. It is reached only with
     * network and BLOCKING_LOGIN set, and the spinner from attemptPinLogin is still shown.
     */
    private void performBlockingLogin() {
        try {
            Controller controller = Controller.getInstance();
            controller.ServerLogin(LoginWithPinActivity.this, SharedPrefsUtils.getStringPreference(this, "KEY_IMEI"), new ServerLoginCallback() {
                @Override
                public void startingServerLogin() {

                }

                @Override
                public void serverLoginComplete(final boolean success, final String message, final LoginResult result) {

                    // The result is moved to the UI thread before views, Toasts and dialogs are
                    // touched.
                    LoginWithPinActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                showProgress(false);
                                if (!success) {
                                    // A failed server login zeroes the offline counter and keeps
                                    // the user here with the stored PIN reloaded.
                                    SharedPrefsUtils.setIntegerPreference(LoginWithPinActivity.this, "KEY_NUMBER_OF_OFFLINE", 0);
                                    Toast.makeText(LoginWithPinActivity.this, message, Toast.LENGTH_LONG).show();
                                    String username = usernameView.getText().toString();
                                    // An empty username skips the reload.
                                    if (!TextUtils.isEmpty(username)) {
                                        loadStoredPin(username);
                                    }
                                } else {
                                    ((StockClientApplication) getApplication()).setAutoLogoutTime(SharedPrefsUtils.getIntegerPreference(LoginWithPinActivity.this, "AUTO_LOGOUT_TIME", 900));
                                    ((StockClientApplication) getApplication()).startLogoutTimer();
                                    // The auto-logout timer is started with the stored time, 900
                                    // by default, before the balance check moves on.
                                    checkAccountBalance();
                                }
                            } catch (Exception e) {
                                showProgress(false);
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void serverLoginReturnStock(final String debugMessage) {
                    // The server's message is shown; serverLoginComplete follows and goes on
                    // as after any successful login.
                    LoginWithPinActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginWithPinActivity.this, debugMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }, getString(R.string.base_vend_api_url), ((StockClientApplication) getApplication()).getFirebaseAnalytics());
        } catch (Exception e) {
            e.printStackTrace();
            showProgress(false);
        }
    }

    /**
     * The first show creates the dialog and later shows reuse it. A hide cancels it and drops the
     * reference, so a second hide does nothing and the next show builds a new one.
     */
    public void showProgress(boolean show)
    {
        if(show) {
            if(progressDialog == null)
            {
                progressDialog = new android.app.ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            // The spinner layout and transparent background are set after show(), so they replace
            // the dialog's own content instead of being set before it is built.
            progressDialog.show();
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_spinner_no_text);

        }
        else
        {
            if(progressDialog != null)
            {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    /**
     * A picked user without a stored PIN is saved as LAST_USER_LOGIN_NAME and sent to
     * LoginActivity, and this screen closes. A user with a PIN is shown here and that PIN is
     * loaded.
     */
    @Override
    public void onUsernameSelected(String selectedName) {

        if(!Controller.getInstance().userHasPin(selectedName, this))
        {
            SharedPrefsUtils.setStringPreference(LoginWithPinActivity.this, "LAST_USER_LOGIN_NAME", selectedName);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        else {
            usernameView.setText(selectedName);
            loadStoredPin(selectedName);
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_with_pin);

        pinLockView = (LockView) findViewById(R.id.lockViewLogin);
        pinLockView.setKeypadType(NUMBER, false);

        // This is the correct password until loadStoredPin sets the shown user's stored PIN; it
        // stays in effect when no stored PIN is found.
        pinLockView.setCorrectPassword("0000");
        pinLockView.setTitle(getString(R.string.pin_enter));
        pinLockView.setOnPasswordInputListener(new LockView.OnPasswordInputListener() {
            @Override
            public void onPasswordChanged(String text) {
            }

            @Override
            public void onPasswordCorrect(String text) {
                // Kept in the field because the permission path runs attemptPinLogin later, from
                // onRequestPermissionsResult.
                pin = text;
                String imei = getStoredImei();
                // When no IMEI is stored it is read from the device, which needs READ_PHONE_STATE.
                if(TextUtils.isEmpty(imei))
                {
                    if(ContextCompat.checkSelfPermission(LoginWithPinActivity.this,
                            Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Runtime requests exist only from API 23. The return ends this attempt,
                        // and the login goes on only from onRequestPermissionsResult once request
                        // 101 is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions(LoginWithPinActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    101);
                        }

                        return;
                    }
                    imei = Controller.getInstance().getIMEI(LoginWithPinActivity.this).toUpperCase();
                    saveImei(imei);
                }
                attemptPinLogin();
            }

            @Override
            public void onPasswordWrong(String text) {
                // A wrong PIN only gives vibration feedback; the entered text is not kept.
                Vibrator v = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
                if (v != null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // A one-shot 100 ms vibration at the default amplitude. Before API 26
                            // the plain duration overload is used.
                            v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The lock view's left button starts a PIN reset. With no username shown it only asks the
        // user to pick one; otherwise it asks for confirmation by name and then calls
        // startPinReset.
        pinLockView.setOnLeftButtonClickListener(new LockView.OnLeftButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                AlertDialog.Builder alert;
                if(TextUtils.isEmpty(usernameView.getText().toString()))
                {
                    //alert user to select username first
                    alert = new AlertDialog.Builder(LoginWithPinActivity.this);
                    alert.setTitle(getString(R.string.pin_reset_title))
                            .setMessage(getString(R.string.pin_select_user))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                }
                else
                {
                    alert = new AlertDialog.Builder(LoginWithPinActivity.this);
                    alert.setTitle(getString(R.string.pin_reset_title))
                            .setMessage(String.format(getString(R.string.pin_reset_confirm_message), usernameView.getText().toString()))
                            .setCancelable(true)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // The username is read again at click time, after the user
                                    // confirms.
                                    String username = usernameView.getText().toString();
                                    startPinReset(username);
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                }

                alert.show();
            }
        });

        // Set up the login form.
        usernameView = (TextView) findViewById(R.id.username);
        // The user list is read once here, so the picker shows the names known when the screen was
        // created.
        final ArrayList<String> users = Controller.getInstance().getUserNames(this);
        usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                VendorPickerDialog dialog = VendorPickerDialog.newInstance(users);
                dialog.show(getFragmentManager(), VendorPickerDialog.TAG);
            }
        });

        // The last logged-in user, if any, is preselected and that user's PIN loaded.
        String lastLogin = SharedPrefsUtils.getStringPreference(this, "LAST_USER_LOGIN_NAME");
        if (lastLogin != null) {
            usernameView.setText(lastLogin);
            loadStoredPin(lastLogin);
        }
        TextView help = (TextView)findViewById(R.id.needHelpButton);
        help.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHelpDialog();
            }
        });

        // The editor that moveToNextScreen uses to store the cashier name.
        preferences = getPreferences("MyPrefs");
        preferencesEditor = preferences.edit();
    }

    /**
     * Resumes the login paused in onPasswordCorrect for request 101. Only when the permission is
     * granted is the IMEI read, saved and attemptPinLogin run with the pin kept from that entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Checked again right before getIMEI reads the device identifier.
                    if(ContextCompat.checkSelfPermission(LoginWithPinActivity.this,
                            Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    saveImei(Controller.getInstance().getIMEI(LoginWithPinActivity.this).toUpperCase());
                    attemptPinLogin();
                } else {
                    // A denial leaves the user on this screen, and the entered pin is not used.
                    Toast.makeText(this, "We need a permission to get device's IMEI", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }
}
