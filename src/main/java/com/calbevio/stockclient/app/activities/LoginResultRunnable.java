/*
 * Handles, on the UI thread, the outcome of the server login that startPinReset begins. On failure
 * it zeroes the offline-login counter and shows the message. On success it restarts the
 * auto-logout timer and asks the server to reset the user's PIN with the login session. It then
 * shows a dialog for a verification code, verifies that code with the same session and opens
 * ResetPinActivity for the user. The activity's spinner is hidden at each end of this chain, and
 * every step reads the activity, controller and username that LoginCallback holds.
 */
package com.calbevio.stockclient.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ResetPinResult;
import services.web.myLibrary.library.webservices.Rest.VerifyAccountResult;

//class used to deal with result of a login request
    class LoginResultRunnable implements Runnable
    {
        final boolean success;
        final String message;
        /**
         * Supplies the session for both the reset and the verify request; it is read only on the
         * success path.
         */
        final LoginResult result;
        /**
         * The callback that created this runnable; its activity, controller and username are used
         * at every step.
         */
        final LoginCallback loginCallback;

        LoginResultRunnable(LoginCallback loginCallback, boolean success, String message, LoginResult result)
        {
            this.loginCallback = loginCallback;
            this.success = success;
            this.message = message;
            this.result = result;
        }

        @Override
        public void run()
        {
            try {
                if (!success) {
                    // A failed server login zeroes the counter that attemptPinLogin increments for
                    // each login made without network.
                    SharedPrefsUtils.setIntegerPreference(loginCallback.activity, "KEY_NUMBER_OF_OFFLINE", 0);
                    Toast.makeText(loginCallback.activity, message, Toast.LENGTH_LONG).show();
                    // Hides the spinner that startPinReset showed before logging in.
                    loginCallback.activity.showProgress(false);
                } else {

                    StockClientApplication application = (StockClientApplication)loginCallback.activity.getApplication();
                    // Uses 900 when no auto-logout time is stored; the timer is started only after
                    // this value is set.
                    application.setAutoLogoutTime(SharedPrefsUtils.getIntegerPreference(loginCallback.activity, "AUTO_LOGOUT_TIME", 900));
                    application.startLogoutTimer();

                    //reset the user PIN
                    loginCallback.controller.resetUserPin(loginCallback.username, loginCallback.activity.getString(R.string.base_vend_api_url), result.getSession(), new DefaultRequestCallback<ResetPinResult, String>() {
                        // On a failed reset request the spinner is hidden and the error shown; no
                        // dialog appears.
                        @Override
                        public void requestFailed(String message) {
                            loginCallback.activity.showProgress(false);
                            Toast.makeText(loginCallback.activity, message, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void requestSuccess(final ResetPinResult resetResult) {
                            // The reset result is moved to the UI thread before the dialog is
                            // built, since the dialog and showProgress touch views.
                            loginCallback.activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    loginCallback.activity.showProgress(false);
                                    // An error code of 0 counts as success; any other code shows
                                    // the server's error string instead of the dialog.
                                    if(resetResult.getErrorcode() == 0)
                                    {
                                        //alert user to verification code
                                        AlertDialog.Builder alert = new AlertDialog.Builder(loginCallback.activity);
                                        alert.setTitle(loginCallback.activity.getString(R.string.pin_reset_title));
                                        alert.setMessage(loginCallback.activity.getString(R.string.authNoticeMsg));
                                        alert.setCancelable(false);
                                        // Inflated with no parent because the dialog supplies the
                                        // container for the view.
                                        View view = loginCallback.activity.getLayoutInflater().inflate(R.layout.reset_pin_dialog, null);
                                        alert.setView(view);
                                        final EditText etVerificationCode = (EditText)view.findViewById(R.id.etVerificationCode);
                                        etVerificationCode.setHint(loginCallback.activity.getString(R.string.authHint));
                                        alert.setView(view);
                                        // The OK button gets no listener here. One is set on the
                                        // shown button below, so a click does not close the dialog
                                        // by itself and it stays open for an empty code or a
                                        // failed check.
                                        alert.setPositiveButton(loginCallback.activity.getString(R.string.ok), null);
                                        alert.setNegativeButton(loginCallback.activity.getString(R.string.cancel_dialog), new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });

                                        // show() builds the dialog, so getButton can return the
                                        // positive button only after this call.
                                        final AlertDialog dialog = alert.show();
                                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                        positiveButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String verificationCode = etVerificationCode.getText().toString();
                                                // An empty code does nothing and leaves the dialog
                                                // open for input.
                                                if(!TextUtils.isEmpty(verificationCode))
                                                {
                                                    loginCallback.activity.showProgress(true);
                                                    // The session from the earlier login result
                                                    // authorizes the verification of the entered code.
                                                    loginCallback.controller.verifyAccount(loginCallback.activity.getString(R.string.base_vend_api_url), result.getSession(), verificationCode, new DefaultRequestCallback<VerifyAccountResult, String>() {
                                                        @Override
                                                        public void requestFailed(String message) {
                                                            loginCallback.activity.showProgress(false);
                                                            Toast.makeText(loginCallback.activity, message, Toast.LENGTH_LONG).show();
                                                        }

                                                        @Override
                                                        public void requestSuccess(VerifyAccountResult verifyResult) {
                                                            loginCallback.activity.showProgress(false);
                                                            // With a nonzero error code the spinner is hidden
                                                            // and the dialog stays open for another code.
                                                            if(verifyResult.getErrorcode() == 0)
                                                            {
                                                                // Clears the PIN the activity holds before the reset
                                                                // screen is opened.
                                                                loginCallback.activity.pin = "";
                                                                Intent intent = new Intent(loginCallback.activity, ResetPinActivity.class);
                                                                intent.putExtra("BUNDLE_USERNAME_KEY", loginCallback.username);
                                                                loginCallback.activity.startActivity(intent);
                                                                // The dialog is dismissed only after the reset
                                                                // screen has been started.
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    else
                                    {
                                        // The reset was refused, so the server's error text is
                                        // shown and the user stays on the PIN screen.
                                        Toast.makeText(loginCallback.activity, resetResult.getErrorstring(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception raised while this run() executes hides the spinner so the screen
                // is not left blocked; the exception is only printed.
                loginCallback.activity.showProgress(false);
                e.printStackTrace();
            }
        }
    }
