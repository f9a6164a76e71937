/*
 * Registration entry screen: the user types a phone number, which a CountryCodePicker combines
 * with the chosen country code. A tap on register checks the network first, then the number, then
 * the READ_PHONE_STATE permission. It then reads the IMEI, normalises the number and opens
 * RegisterDetailsWebActivity with both. The help link also needs that permission; it stores the
 * IMEI before showing the help dialog. When the permission has to be requested,
 * proceedAfterPermission records which button asked, so onRequestPermissionsResult can continue
 * the right flow.
 */
package com.calbevio.stockclient.app.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import com.calbevio.stockclient.app.custom.ShadyRelativeLayout;
import com.calbevio.vend.ace.R;
import com.hbb20.CountryCodePicker;

import services.web.myLibrary.library.controller.Controller;

/**
 * The activity running the register page. The page that have the inupt for
 * phone number that will be passed throu farther steps for the registration.
 *
 */
public class RegisterActivity extends BaseActivity {

    /**
     * true when the register button started the permission request, false when the help link did;
     * read in onRequestPermissionsResult.
     */
    private boolean proceedAfterPermission = false;
    CountryCodePicker countryCodePicker;

    /**
     * Returns true if any Wi-Fi or mobile network reports CONNECTED; other network types are
     * ignored. A missing ConnectivityManager or a null list gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isConnected = false;
        if (cm != null) {
            NetworkInfo[] netInfos = cm.getAllNetworkInfo();
            if (netInfos != null) {
                for (int i = 0; i < netInfos.length; i++) {
                    int type = netInfos[i].getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                        }
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        if (netInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                            isConnected = true;
                        }
                    }
                }
            }
        }
        return isConnected;
    }

    /**
     * The extra keys must match the ones RegisterDetailsWebActivity reads in onCreate. finish()
     * drops this screen, so back does not return to it.
     */
    private void openDetailsScreen(String imei, String phoneNumber) {
        Intent intent = new Intent(this, RegisterDetailsWebActivity.class);
        intent.putExtra("IMEIPARAM", imei);
        intent.putExtra("PHONENUMPARAM", phoneNumber);
        startActivity(intent);
        finish();
        overridePendingTransition(R.animator.close_slide_in, R.animator.close_slide_out);
    }

    /**
     * Normalises the number, stores the IMEI, then moves on. If NumberParseException is thrown,
     * only a toast is shown and nothing is saved or opened.
     */
    private void submitRegistration() {
        try {
            // Worked example: with "+44 7911 123456" entered, parse and
            // formatOutOfCountryCallingNumber with a null region give the international form "+44
            // 7911 123456". Stripping whitespace and '+' then leaves "447911123456".
            String phone = countryCodePicker.getFormattedFullNumber(); // full number with code
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            phone = phoneUtil.formatOutOfCountryCallingNumber(phoneUtil.parse(phone, countryCodePicker.getDefaultCountryNameCode()), null);
            phone = phone.trim().replaceAll("\\s+", "").replace("+", "");

            String imei = Controller.getInstance().getIMEI(this);

            // The IMEI is stored and passed on in upper case.
            imei = imei.toUpperCase();
            saveImei(imei);

            openDetailsScreen(imei.toUpperCase(), phone);
        } catch (NumberParseException ex) {
            //not a number
            Toast.makeText(this, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = this;
        setContentView(R.layout.activity_register_layout);

        // Fills the shared preference fields declared in BaseActivity.
        preferences = getPreferences("MyPrefs");
        preferencesEditor = preferences.edit();

        final ShadyRelativeLayout registerButton = (ShadyRelativeLayout) findViewById(R.id.registerButton);

        final EditText etFullNumber = (EditText) findViewById(R.id.mobilenumber);
        countryCodePicker = ((CountryCodePicker) findViewById(R.id.phoneNumber));
        // Links the EditText to the picker, so getFormattedFullNumber and isValidFullNumber read
        // the typed digits together with the selected country code.
        countryCodePicker.registerCarrierNumberEditText(etFullNumber);
        countryCodePicker.setNumberAutoFormattingEnabled(true);

        TextView tvNeedHelp = (TextView) findViewById(R.id.needHelpButton);
        tvNeedHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the help path, so a granted permission later shows help instead of
                // registering.
                proceedAfterPermission = false;
                if (ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String imei = Controller.getInstance().getIMEI(context);
                    imei = imei.toUpperCase();
                    saveImei(imei);

                    showHelpDialog();

                } else {
                    // The request is made only on API 23 and above; below that, the tap does
                    // nothing when the permission is missing.
                    if (android.os.Build.VERSION.SDK_INT >= 23)
                        ActivityCompat.requestPermissions(RegisterActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks run in a fixed order: network, then number, then permission. Each
                // failure shows a toast and stops there.
                if (!isNetworkConnected(context)) {
                    final Toast toast = Toast.makeText(context, getString(R.string.noNetwork), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                if (!countryCodePicker.isValidFullNumber()) {
                    final Toast toast = Toast.makeText(context, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }

                // Set before the permission may be requested, so the result callback goes on to
                // submitRegistration.
                proceedAfterPermission = true;
                if (ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    submitRegistration();
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= 23)
                        ActivityCompat.requestPermissions(RegisterActivity.this,
                                new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // BaseActivity.onPause has already run; this also dismisses a still-visible progress
        // dialog before the screen leaves.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 101 is the request code both buttons use, so one branch serves both;
            // proceedAfterPermission tells them apart.
            case 101:
                // An empty result array, which comes from an interrupted request, is treated like
                // a denial and gets the toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    if (proceedAfterPermission) {
                        submitRegistration();
                    } else {
                        String imei = Controller.getInstance().getIMEI(this);
                        imei = imei.toUpperCase();
                        saveImei(imei);
                        showHelpDialog();
                    }

                } else {

                    Toast.makeText(this, "We need a permission to get device's IMEI", Toast.LENGTH_LONG).show();
                }
        }
    }
}
