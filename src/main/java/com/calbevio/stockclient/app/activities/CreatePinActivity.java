/*
 * Lets the user pick a four-digit PIN on a numeric lock view and then either hands it back to the
 * calling screen or saves it directly. Each lock view callback copies the current input into pin,
 * and the create button acts only when that input is exactly four characters long. On a first run
 * the PIN and username go back in a RESULT_OK intent for the caller to store. Otherwise the
 * controller updates the stored password for username, the PIN login screen is opened, and
 * RESULT_FIRST_USER tells the caller to close as well.
 */
package com.calbevio.stockclient.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbevio.stockclient.app.custom.ShadyRelativeLayout;
import com.calbevio.vend.ace.R;
import com.galbeto.pincode.LockView;

import services.web.myLibrary.library.controller.Controller;

public class CreatePinActivity extends BaseActivity
{
    private ScrollView scrollView;
    /**
     * Holds the latest text from the lock view and is updated by all three listener callbacks. It
     * starts empty, so the button does nothing until input arrives.
     */
    private String pin = "";
    /**
     * Read from the launching intent's extras and left null when none were passed; it is returned
     * or used for the password update unchanged.
     */
    private String username;
    private final static String TAG = CreatePinActivity.class.getSimpleName();
    private ShadyRelativeLayout pinButton;
    private LockView lockView;

    private void showErrorDialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(CreatePinActivity.this);
        dialog.setTitle(getString(R.string.errorHeading))
                .setMessage(R.string.pin_create_error)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        dialog.cancel();
                    }
                });
        dialog.create();
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Finishing without setResult leaves the default cancelled result, which
        // CreateUserActivity does not act on.
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);
        final Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            username = extras.getString("BUNDLE_USERNAME_KEY");
        }
        scrollView = findViewById(R.id.create_pin_scrollView);
        TextView needHelpButton = findViewById(R.id.needHelpButton);
        needHelpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHelpDialog();
            }
        });
        preferences = getPreferences("MyPrefs");
        preferencesEditor = preferences.edit();
        lockView = (LockView) findViewById(R.id.lockViewCreatePin);
        lockView.setKeypadType(com.galbeto.pincode.KeypadType.NUMBER, false);
        lockView.setTitle(getString(R.string.pin_create_choose_4_digit_pin));
        lockView.acceptAnyPassword();
        lockView.setOnPasswordInputListener(new LockView.OnPasswordInputListener()
        {
            @Override
            public void onPasswordChanged(String s)
            {
                pin = s;
                // Scrolls to the bottom once the fourth digit is entered.
                if(s.length() == 4)
                {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
                Log.e(TAG,"pin text input");
            }

            @Override
            public void onPasswordCorrect(String s)
            {
                pin = s;
                if(s.length() == 4)
                {
                    // Measures first so getMeasuredHeight has a value for the smooth scroll. It
                    // then posts a full scroll that runs after the current layout pass, when the
                    // view's final size is known.
                    scrollView.measure(0,0);
                    scrollView.smoothScrollTo(0,scrollView.getMeasuredHeight());
                    scrollView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                Log.e(TAG,"pin text correct");

            }

            @Override
            public void onPasswordWrong(String s)
            {
                pin = s;
            }

        });

        pinButton = findViewById(R.id.createPinButton);
        pinButton.setActivated(true);
        pinButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Input that is shorter or longer than four characters is ignored silently, with
                // no error shown.
                if (pin.length() == 4)
                {
                    final Controller controller = Controller.getInstance();
                    // On the first-run path nothing is stored here; CreateUserActivity adds the
                    // user from the returned extras.
                    if (controller.isFirstTimeRun(CreatePinActivity.this))
                    {
                        final Intent intent = new Intent();
                        intent.putExtra("BUNDLE_USER_PIN", pin);
                        intent.putExtra("BUNDLE_USERNAME_KEY", username);
                        setResult(Activity.RESULT_OK, intent);
                    }
                    else
                    {
                        // In other cases the pin is saved here. RESULT_FIRST_USER makes
                        // CreateUserActivity close as well. On failure the return keeps this
                        // screen open.
                        if(controller.updateUserPasswordForPin(username,pin,CreatePinActivity.this))
                        {
                            startActivity(new Intent(CreatePinActivity.this,LoginWithPinActivity.class));
                            // The result is set after the login screen is started; the finish
                            // below delivers it to the caller.
                            setResult(Activity.RESULT_FIRST_USER, new Intent());
                        }
                        else
                        {
                            showErrorDialog();
                            return;
                        }
                    }
                    // Reached only from the first-run branch or after a successful update, since a
                    // failed update returns early.
                    finish();
                }
            }
        });
    }
}
