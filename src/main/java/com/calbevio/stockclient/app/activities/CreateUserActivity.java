/*
 * Collects a cashier name, launches the PIN screen with it, and on a returned PIN registers the
 * new user before moving on to PIN login. submitUsername validates the name and starts
 * CreatePinActivity with request code 202. onActivityResult then either adds the user with the
 * returned name and PIN, or simply closes when the PIN screen reports that it handled the update
 * itself. After a successful add it clears the pending-user flag, records the name as the last
 * login and marks first run done. preferencesEditor must be set in onCreate before the button can
 * submit.
 */
package com.calbevio.stockclient.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.calbevio.stockclient.app.custom.ShadyRelativeLayout;
import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.util.SharedPrefsUtils;

public class CreateUserActivity extends BaseActivity
{
    private void submitUsername(EditText editText)
    {
        // The error text is null when the name is valid.
        final String userName = editText.getText().toString();
        final String usernameError = getUsernameError(userName);
        // The name is stored under CASHIER_NAME before validation, so an empty name is written as
        // well.
        preferencesEditor.putString("CASHIER_NAME", userName).commit();
        if (!TextUtils.isEmpty(usernameError))
        {
            showToast(CreateUserActivity.this, usernameError);
        }
        else
        {
            final Intent createPinIntent = new Intent(CreateUserActivity.this, CreatePinActivity.class);
            createPinIntent.putExtra("BUNDLE_USERNAME_KEY", userName);
            // The request code 202 must match the one checked in onActivityResult.
            startActivityForResult(createPinIntent,202);
        }
    }

    public static void showToast(final Context context, final String messages)
    {
        // Null or empty messages produce no toast.
        if (!TextUtils.isEmpty(messages))
        {
            Toast.makeText(context, messages, Toast.LENGTH_LONG).show();
        }
    }

    protected String getUsernameError(final String userName)
    {
        // Only emptiness is checked, so a name made only of spaces passes.
        if(TextUtils.isEmpty(userName)) return getString(R.string.userNameEmpty);
        return null;
    }

    protected boolean isJellyBeanOrNewer()
    {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    protected void setupFocusBackground(EditText editText)
    {
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(final View view, final boolean b)
            {
                // The background is reset to the input drawable both when the field gains focus
                // and when it loses it.
                if (view == editText)
                {
                    isJellyBeanOrNewer();
                    editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.input));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 202)
        {
            // CreatePinActivity sets RESULT_OK only together with an intent carrying the PIN and
            // username extras, so data is read without a null check.
            if(resultCode == RESULT_OK)
            {
                final String userPassword = data.getStringExtra("BUNDLE_USER_PIN");
                final String username = data.getStringExtra("BUNDLE_USERNAME_KEY");
                Controller controller = Controller.getInstance();
                // If adding the user fails, nothing happens and this screen stays open for another
                // attempt.
                if(controller.addNewUser(CreateUserActivity.this,username,userPassword))
                {
                    preferencesEditor.putBoolean("HasLoggedInButNotCreatedUser", false).apply();
                    SharedPrefsUtils.setStringPreference(CreateUserActivity.this, "LAST_USER_LOGIN_NAME", username);
                    // These steps run only after the user has been added successfully.
                    controller.updateFirstTimeRun(CreateUserActivity.this);
                    final Intent loginWithPinIntent = new Intent(CreateUserActivity.this,LoginWithPinActivity.class);
                    loginWithPinIntent.putExtra("BUNDLE_USER_PIN",userPassword);
                    loginWithPinIntent.putExtra("BUNDLE_USERNAME_KEY",username);
                    startActivity(loginWithPinIntent);
                    finish();
                    // Called after finish so that the closing slide animation applies to this
                    // transition.
                    overridePendingTransition(R.animator.close_slide_in, R.animator.close_slide_out);
                }
            }
            else if(resultCode == RESULT_FIRST_USER)
            {
                // RESULT_FIRST_USER means CreatePinActivity already updated the pin and opened
                // LoginWithPinActivity itself.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        preferences = getPreferences("MyPrefs");
        preferencesEditor = preferences.edit();
        setContentView(R.layout.activity_create_user_layout);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView_create_user);
        final EditText usernameField = (EditText) findViewById(R.id.username);
        final ShadyRelativeLayout  nextButton = (ShadyRelativeLayout) findViewById(R.id.createUserButton);
        setupFocusBackground(usernameField);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                submitUsername(usernameField);
            }
        });
        // Resizing the window for the soft keyboard keeps the scroll view's contents reachable
        // while typing.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
