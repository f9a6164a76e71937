/*
 * Logs in to the server with an IMEI read from shared preferences as soon as the view is built,
 * then loads a top-up page in a WebView using the session id the login returns. A progress dialog
 * covers the login and the page load, and is hidden when a page finishes or a link is intercepted.
 * Server callbacks are posted to the main looper before they touch the UI. The WebView client
 * turns continue and cancel marker URLs into closing the fragment, and mailto, tel and sms links
 * into intents. Failed logins show a non-cancelable error dialog whose OK button also closes the
 * fragment.
 */
package com.calbevio.stockclient.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.FragmentHost;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.vend.ace.R;

import java.net.URLDecoder;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Rest.LoginResult;

public class LoginFragment extends BaseFragment {

    /**
     * Created in onCreateView; loadTopupPage loads the session page into it.
     */
    private WebView webView;
    /**
     * Host captured in onAttach; used to clear fragments on continue and to refresh the header
     * when stock is returned.
     */
    private FragmentHost listener;
    /**
     * Kept so showErrorDialog can skip building a second dialog while one is still on screen.
     */
    private AlertDialog errorDialog;
    /**
     * Number parsed from the last tel: link; onRequestPermissionsResult dials it again.
     */
    private String phoneNumber;
    /**
     * Null whenever the spinner is hidden, because showProgress(false) cancels and drops it, so
     * the next show builds a fresh dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive fragment navigation calls.
        if (context instanceof FragmentHost) {
            listener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentHost");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rlContainer = inflater.inflate(R.layout.fragment_order_stock, null);

        webView = (WebView) rlContainer.findViewById(R.id.orderwebview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String url) {
                super.onPageFinished(v, url);
                // Ends the spinner that loadTopupPage starts after calling loadUrl.
                showProgress(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only the default handling runs; load errors raise no dialog here.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showProgress(false);
                boolean isHandled = false;
                Log.d("url", "shouldOverrideUrlLoading - " + url);
                // Host fragments are cleared only with a network connection, but the fragment is
                // closed either way; this branch returns true.
                if (url.contains("http://continue.aa")) {
                    if (getActivity() != null) {
                        if (NetworkUtils.isNetworkAvailable(getActivity())) {
                            if (listener != null) {
                                listener.clearFragments();
                            }
                        }
                        try {
                            closeFragment();
                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        }
                    }
                } else {
                    if (url.contains("http://cancel.aa")) {
                        // Returns false, so the WebView still goes on to load the cancel URL after
                        // the fragment is closed.
                        closeFragment();
                        return false;
                    }
                    if (url.startsWith("mailto:")) {
                        try {
                            // Example: "mailto:X?&subject=Hi&body=Yo" splits into "X" and
                            // "subject=Hi&body=Yo", giving subject "Hi" and body "Yo" after URL
                            // decoding. Subject must come before body; a missing part throws, is
                            // caught, and the link still counts as handled.
                            url = url.replaceAll("mailto:", "");
                            String[] email = url.split("\\?&");
                            String mailAddress = email[0].trim();
                            String sub = email[1].split("&")[0];
                            String bod = email[1].split("&")[1];
                            String subject = URLDecoder.decode(sub.split("=")[1], "UTF-8");
                            String body = URLDecoder.decode(bod.split("=")[1], "UTF-8");
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("message/rfc822");
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mailAddress});
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                            startActivity(Intent.createChooser(intent, "Send email..."));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isHandled = true;
                    }
                    // ACTION_DIAL only opens the dialer with the number filled in. Example:
                    // "tel:5551234" splits on ":" to give "5551234".
                    if (url.contains("tel:")) {
                        //Phone call required
                        try {
                            String[] parts = url.split(":");
                            phoneNumber = parts[1].trim();
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                            startActivity(callIntent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        isHandled = true;
                    }
                    // Links that are not sms: return whether mailto or tel handled them, so
                    // unrecognised URLs load in the WebView.
                    if (!url.contains("sms:")) {
                        return isHandled;
                    }
                    //SMS is required
                    try {
                        // Example: "sms:5551234?body=Hi" gives number "5551234" and body "Hi"; the
                        // body is not URL-decoded. A link without "?" throws, is caught, and still
                        // returns true.
                        String[] multiParts = url.split("\\?");
                        String[] smsDetails = multiParts[0].split(":");
                        String[] messageArray = multiParts[1].split("=");
                        String smsNumber = smsDetails[1];
                        String smsBody = messageArray[1];
                        Uri uri = Uri.parse("smsto:" + smsNumber);
                        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                        i.putExtra("sms_body", smsBody);
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        //Go get stuff once we've constructed a view
        login();

        return rlContainer;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 1 with the first permission granted, dials the number saved from the
        // last tel: link.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    startActivity(callIntent);
                }

        }

    }

    private void showLoginError(final String message) {
        showProgress(false);
        showErrorDialog(message);
    }

    /**
     * Hides the login spinner before loadTopupPage shows a new one for the page load.
     */
    private void onLoginSuccess(int session) {
        showProgress(false);
        loadTopupPage(session);
    }

    private void loadTopupPage(int session) {
        try {
            // The path is appended directly, so the base URL resource must already end with a
            // separator. Example: base "B/" and session 42 give "B/Topup?sessionId=42".
            String format = getString(R.string.base_vend_ui_url) + "Topup?sessionId=%d";
            String url = String.format(format, session);
            webView.loadUrl(url);
            showProgress(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requires the host to be a FragmentHolderActivity for the cast. Does nothing when getActivity() returns
     * null.
     */
    private void closeFragment() {
        // Returning to the host activity is how both the continue marker and the error dialog
        // leave this screen.
        if (getActivity() != null) {
            ((FragmentHolderActivity) getActivity()).onResult();
        }
    }

    private void showErrorDialog(final String error) {
        final Activity activity = getActivity();
        // An error dialog already showing absorbs later errors, so they never stack.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Not cancelable, so OK is the only way out, and it always closes the fragment.
            builder.setTitle(getString(R.string.errorHeading)).setMessage(error).setCancelable(false).setNegativeButton(
                getString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        closeFragment();
                    }
                });
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    private void showProgress(boolean show) {

        if (show) {
            if (progressDialog == null) {
                // Built lazily; the null reset in the hide branch means each show after a hide
                // creates a new dialog.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            // Background and content view are set after show(), because ProgressDialog builds its
            // own layout when first shown, which would replace a view set earlier.
            progressDialog.show();
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_spinner_no_text);
        } else {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    private void login() {
        final Controller controller = Controller.getInstance();
        // Without a controller or a stored IMEI nothing happens: no spinner, no error, and no page
        // is loaded.
        String imei = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
        if (controller != null && imei != null) {
            showProgress(true);
            try {
                // Each callback posts its work to the main looper, so the UI is updated on the
                // main thread whichever thread calls back.
                controller.ServerLogin(
                    getActivity(), imei, new ServerLoginCallback() {
                        @Override
                        public void startingServerLogin() {

                        }

                        @Override
                        public void serverLoginComplete(
                            final boolean success, final String message, final LoginResult result) {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success) {
                                            // On success the result is read without a null check,
                                            // so the server must supply it.
                                            onLoginSuccess(result.getSession());
                                        } else {
                                            showLoginError(message);
                                        }
                                    }
                                });
                        }

                        @Override
                        public void serverLoginReturnStock(final String message) {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // The toast and header refresh are skipped when getActivity()
                                        // returns null by the time this runs.
                                        if (getActivity() != null) {
                                            BaseFragment.showToast(getActivity(), message);
                                            if (listener != null) {
                                                listener.refreshHeader();
                                            }
                                        }
                                    }
                                });
                        }

                    }, getString(R.string.base_vend_api_url),
                    ((StockClientApplication) getActivity().getApplication()).getFirebaseAnalytics());
            } catch (Exception e) {
                // Any exception while starting the login becomes the general error dialog, whose
                // OK then closes the fragment.
                e.printStackTrace();
                showLoginError(getString(R.string.general_error));
            }
        }
    }
}
