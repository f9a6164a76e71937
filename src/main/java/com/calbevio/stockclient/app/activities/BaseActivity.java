/*
 * Common groundwork for the app's activities: a reusable progress dialog, help, exit and logout
 * dialogs, and storing the IMEI string in shared preferences. Each lifecycle step reports to the
 * StockClientApplication object. onResume and onPause mark the app visible or hidden, record the
 * current class name and hand the printer manager this activity as its UI context, or clear it.
 * Touches and key presses are passed on through onUserInteraction, and back presses pop fragments
 * before asking to exit. Subclasses must assign preferences and preferencesEditor themselves,
 * usually in onCreate.
 */
package com.calbevio.stockclient.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.util.SharedPrefsUtils;

/**
 * Base activity shared by the app's screens.
 *
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Not set here; subclasses fill this and the editor from getPreferences("MyPrefs"), and both
     * stay null until they do.
     */
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor preferencesEditor;

    /**
     * Created lazily by showProgress and kept afterwards, so one dialog object is reused for every
     * show and hide.
     */
    protected ProgressDialog progressDialog;

    /**
     * The message is applied only when the dialog is first built, so a later call with different
     * text still shows the first message. A show request while the activity is finishing is
     * skipped, so no window is attached to a closing activity.
     */
    protected void showProgress(boolean show, String message) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(message);
            }
            if (!isFinishing()) {
                progressDialog.show();
            }
        } else {
            // Only dismisses; the dialog object is kept for the next show.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    public StockClientApplication getClientApplication() {
        return (StockClientApplication) getApplication();
    }

    /**
     * MODE_PRIVATE keeps the preference file readable by this app only.
     */
    protected SharedPreferences getPreferences(String name) {
        return getSharedPreferences(name, MODE_PRIVATE);
    }

    /**
     * Obtain the {@link com.calbevio.stockclient.app.StockClientApplication} instance
     */
    protected StockClientApplication getAppInstance() {
        return (StockClientApplication) getApplication();
    }

    /**
     * Reads the value saveImei writes, so both must use the same "KEY_IMEI" key.
     */
    public String getStoredImei() {
        return SharedPrefsUtils.getStringPreference(this, "KEY_IMEI");
    }

    protected void showHelpDialog() {
        SpannableString s = new SpannableString(getString(R.string.helpText));
        // Linkify.ALL makes web addresses, email addresses, phone numbers and map addresses in the
        // help text clickable spans.
        Linkify.addLinks(s, Linkify.ALL);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.contactUs)
                .setMessage(s)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.authNoticeBtn), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        // The dialog's message TextView exists only after show(), so the movement method that lets
        // the link spans respond to taps is set after it.
        AlertDialog dialog = builder.create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());


    }

    protected void showExitConfirmation() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(getResources().getString(R.string.exit_message));
        builder.setPositiveButton(getResources().getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Finishes only this activity; the negative button has a null listener and just
                // closes the dialog.
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.exit_no), null);
        builder.show();
    }

    protected void showLogoutConfirmation() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(getResources().getString(R.string.logout_message));
        builder.setPositiveButton(getResources().getString(R.string.logout_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Logout itself is left to the application object.
                getAppInstance().logout();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.logout_no), null);
        builder.show();
    }

    public void saveImei(String imei) {
        SharedPrefsUtils.setStringPreference(this, "KEY_IMEI", imei);
    }

    @Override
    public void onBackPressed() {
        // Pops the back stack when getBackStackEntryCount() is positive, using popFragment for
        // FragmentHolderActivity. With nothing to pop, it asks before exiting.
        int fragments = getSupportFragmentManager().getBackStackEntryCount();
        if (fragments > 0 && !(this instanceof FragmentHolderActivity))
            getSupportFragmentManager().popBackStack();
        else if (fragments > 0)
            ((FragmentHolderActivity) this).popFragment();
        else
            showExitConfirmation();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Rotation is opened up only when NetworkUtils allows it; otherwise the orientation
        // already set for the activity stays.
        if (NetworkUtils.isRotationAllowed(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Android calls this pause before the next activity's onResume, so clearing the printer
        // context here cannot wipe the context the newly resumed screen sets.
        StockClientApplication appInstance = getClientApplication();
        if (appInstance != null) {
            appInstance.setActivityVisible(false);
            appInstance.setCurrentActivityName(getClass().getName());
            PrinterManager printerManager = appInstance.getPrinterManager();
            if (printerManager != null) printerManager.setCurrentUIContext(null);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StockClientApplication appInstance = getClientApplication();
        if (appInstance != null) {
            appInstance.setActivityVisible(true);
            appInstance.setCurrentActivityName(getClass().getName());
            PrinterManager printerManager = appInstance.getPrinterManager();
            // Gives the printer manager this activity as its UI context while it is in front.
            if (printerManager != null) printerManager.setCurrentUIContext(this);

        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        StockClientApplication appInstance = getClientApplication();
        if (appInstance != null) {
            // Runs on each key, touch or trackball event dispatched to the activity.
            appInstance.notifyUserInteraction();
        }
    }


}
