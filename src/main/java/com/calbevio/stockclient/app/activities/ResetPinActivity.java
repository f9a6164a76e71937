/*
 * Lets the user choose a new four-digit PIN for the user name passed in the extras. LockView
 * reports each change of the typed text into pin. The create button saves it through Controller
 * only when exactly four characters are present. A successful save shows a dialog whose Continue
 * button finishes the screen, while back returns RESULT_CANCELED.
 */
package com.calbevio.stockclient.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calbevio.stockclient.app.custom.ShadyRelativeLayout;
import com.calbevio.vend.ace.R;
import com.galbeto.pincode.LockView;

import services.web.myLibrary.library.controller.Controller;

public class ResetPinActivity extends BaseActivity {

    private LockView pinLockView;
    /**
     * Starts empty and is replaced by the full typed text on each change.
     */
    private String pin = "";
    /**
     * Null when the "BUNDLE_USERNAME_KEY" extra is missing; it is passed to the save call as is.
     */
    private String username;

    @Override
    public void onBackPressed() {
        // The caller sees RESULT_CANCELED and an empty Intent as data.
        this.setResult(RESULT_CANCELED, new Intent());
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            username = extras.getString("BUNDLE_USERNAME_KEY");

        TextView tvNeedHelp = (TextView) findViewById(R.id.needHelpButton);
        tvNeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showHelpDialog();
            }
        });

        // Fills the shared preference fields declared in BaseActivity.
        preferences = getPreferences("MyPrefs");
        preferencesEditor = preferences.edit();

        pinLockView = (LockView) findViewById(R.id.lockViewCreatePin);
        pinLockView.setKeypadType(com.galbeto.pincode.KeypadType.NUMBER, false);
        pinLockView.setTitle(getString(R.string.pin_create_choose_4_digit_pin));
        // onPasswordWrong is empty, so only the text captured through the other two callbacks
        // matters.
        pinLockView.acceptAnyPassword();
        pinLockView.setOnPasswordInputListener(new LockView.OnPasswordInputListener() {
            @Override
            public void onPasswordChanged(String text) {
                pin = text;
            }

            @Override
            public void onPasswordCorrect(String text) {
                pin = text;
            }

            @Override
            public void onPasswordWrong(String pass) {
            }
        });

        final ShadyRelativeLayout createPinButton = (ShadyRelativeLayout) findViewById(R.id.createPinButton);

        createPinButton.setActivated(true);
        createPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only exactly four characters go through. "123" or "12345" does nothing and shows
                // no message, and a failed save is silent too.
                if (pin.length() == 4) {

                    // A synchronous call on the UI thread; its boolean decides whether the success
                    // dialog appears.
                    boolean isSaved = Controller.getInstance().updateUserPasswordForPin(username, pin, ResetPinActivity.this);
                    if (isSaved) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ResetPinActivity.this);

                        // Not cancelable, so only Continue closes it, and that finishes the
                        // activity.
                        builder.setTitle(getString(R.string.pin_reset_title))
                                .setMessage(getString(R.string.pin_reset_success))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                       finish();

                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();

                    }
                }
            }
        });

    }
}
