/*
 * Loads the registration web page for the IMEI and phone number passed in the intent extras. The
 * URL also carries the package name, app version and language as query parameters. A spinner
 * covers the page while it loads. Navigation to a URL containing the continue marker opens
 * AuthActivity; one containing the cancel marker closes the screen. A failed main-frame load shows
 * an error dialog whose OK button also closes the screen.
 */
package com.calbevio.stockclient.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.controller.Controller;

public class RegisterDetailsWebActivity extends BaseActivity {

    private WebView webView;
    /**
     * Hides BaseActivity's progressDialog field, so setLoading works on this one and not on the
     * one showProgress uses.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so showErrorDialog can tell whether an error dialog is already showing.
     */
    private AlertDialog alertDialog;

    /**
     * Removes ".debug" so debug builds report the same application id as release builds. For
     * example, "com.calbevio.vend.ace.debug" becomes "com.calbevio.vend.ace". Every occurrence is
     * removed. A null or empty name falls back to a fixed name.
     */
    private String getAppPackageName() {
        String packageName = getPackageName();
        if (packageName == null || packageName.isEmpty()) packageName = "com.example.defaultpacakgeName";
        if (packageName.contains(".debug"))
            packageName = packageName.replace(".debug", "");
        return packageName;
    }

    /**
     * Uses the real getPackageName() because the PackageManager lookup needs the installed id. The
     * result is "0.0" if the lookup fails; a null versionName ends up as "null" in the formatted
     * URL.
     */
    private String getAppVersion() {
        PackageManager packageManager = this.getPackageManager();
        String version = "0.0";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getLanguage() {
        return Controller.getCurrentSystemLanguage(this).toString();
    }

    private void closeScreen() {
        this.finish();
    }

    private void loadRegistrationUrl(String imei, String phoneNumber) {
        // With either extra missing, nothing loads and no spinner is shown.
        if (imei == null || phoneNumber == null) return;

        String baseUrl = getString(R.string.base_vend_ui_url);
        // Placeholders are filled by position. For example, imei "ABC123" and number
        // "447911123456" give base +
        // "registration?imei=ABC123&msisdn=447911123456&applicationId=…&version=…&language=…".
        baseUrl = baseUrl + "registration?imei=%1$s&msisdn=%2$s&applicationId=%3$s&version=%4$s&language=%5$s";

        String url = String.format(baseUrl, imei, phoneNumber, getAppPackageName(), getAppVersion(), getLanguage());

        webView.loadUrl(url);
        // Shown after loadUrl; onPageFinished or a main-frame error hides it again.
        this.setLoading(true);
    }

    private void openAuthActivity() {
        Intent intent = new Intent(this, AuthActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.animator.close_slide_in, R.animator.close_slide_out);

    }

    /**
     * Allows at most one error dialog at a time.
     */
    private void showErrorDialog() {
        if (alertDialog != null && alertDialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.errorHeading))
                .setMessage(getString(R.string.general_error))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The OK button closes the whole screen, not just the dialog.
                        dialog.cancel();
                        closeScreen();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Showing builds a non-cancelable indeterminate dialog if none exists; repeated shows reuse
     * it. setContentView is called after show() to swap the default progress layout for a bare
     * spinner on a transparent background. Hiding cancels the dialog and nulls the field, so the
     * next show builds a new one.
     */
    public void setLoading(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            progressDialog.show();
            progressDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_spinner_no_text);
        } else {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_web_details);

        String imei = null;
        String phone = null;
        Bundle parameters = getIntent().getExtras();
        // Without extras, imei and phone stay null and loadRegistrationUrl returns early.
        if (parameters != null) {
            imei = parameters.getString("IMEIPARAM");
            phone = parameters.getString("PHONENUMPARAM");

        }
        webView = (WebView) findViewById(R.id.registerWebView);
        // JavaScript is turned on for the loaded registration page.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // WebView callbacks can arrive after finish(); the guard stops dialog work on a
                // closing activity.
                if (!isFinishing()) setLoading(false);

            }

            @Override
            public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webview, request, error);
                // This callback also fires for failing subresources; only a failed main page
                // counts.
                if (!isFinishing() && request.isForMainFrame()) {
                    setLoading(false);
                    showErrorDialog();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error responses are only passed to super; they do not stop the spinner or
                // show the error dialog.
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // Each navigation hides the spinner. Matching uses contains, so a marker URL with a
            // path or query still matches. Continue returns true, so the WebView does not load the
            // marker URL. Cancel finishes the screen but returns false.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                setLoading(false);
                boolean shouldOverride = false;
                if (url.contains("http://continue.aa")) {
                    openAuthActivity();
                    shouldOverride = true;
                } else if (url.contains("http://cancel.aa")) {
                    closeScreen();
                }
                return shouldOverride;
            }
        });
        // Called last, so the WebViewClient above is in place before the first page load starts.
        loadRegistrationUrl(imei, phone);
    }

    @Override
    public void onPause() {
        // Adds nothing; BaseActivity.onPause does the visibility and printer bookkeeping.
        super.onPause();
    }

}
