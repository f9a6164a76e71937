/*
 * Shows a server-hosted order page in a WebView and, depending on how that page ends, either
 * downloads stock or closes the holding screen. onCreateView reads an optional vendor id, then
 * loginAndLoadOrder logs in with the stored KEY_IMEI value and, on success, loadOrder builds the
 * page URL from the returned session. The page's marker URLs are caught in
 * shouldOverrideUrlLoading: continue runs downloadStock(true), which logs in again, downloads
 * stock, fetches the GRN text and prints it, while cancel runs downloadStock(false). The single
 * progressDialog field is shared by the page-loading spinner and the download dialog.
 */
package com.calbevio.stockclient.app.fragments.stock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.FragmentHost;
import com.calbevio.stockclient.app.activities.PrintReportActivity;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.vend.ace.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.GrnResult;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.StockResult;

public class OrderStockFragment extends BaseFragment {
    /**
     * Set in onAttach from the host activity and used to refresh the header and clear fragments;
     * every use checks it for null first.
     */
    private FragmentHost subFragmentListener;
    private WebView webView;
    /**
     * Kept so showErrorDialog can tell whether an error dialog is already on screen.
     */
    private AlertDialog alertDialog;
    /**
     * hasVendorId and vendorId are filled in onCreateView from the "vendor_id" argument; vendorId
     * stays -1 when the argument is absent, and it is only read when hasVendorId is true.
     */
    private boolean hasVendorId = false;
    private int vendorId = -1;
    /**
     * Shared by showProgress (the plain spinner while the page loads) and downloadStock (the
     * dialog with the downloadingStock text); callbacks act on whichever dialog the field holds
     * when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Args may hold "vendor_id" as an int; an empty Bundle, as StockSettingsFragment passes, loads
     * the order page without a vendor.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment f = new OrderStockFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * With complete true and the network up, the method returns right after starting the login, so
     * the holder is closed later only by printReport or by a caught exception; without network it
     * shows noNetwork and falls through to dismissHolder. With complete false it clears the host's
     * fragments when the network is up, then closes the holder. A null activity skips straight to
     * dismissHolder, which then does nothing.
     */
    private void downloadStock(boolean complete) {
        if (complete && getActivity() != null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                controller.getSessionId(getActivity());
                if (progressDialog != null) {
                    progressDialog = null;
                }
                // Any earlier dialog reference is replaced; this one shows the downloadingStock
                // text and is dismissed by the login or download callbacks.
                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.downloadingStock));
                // The stored "KEY_IMEI" preference is the login key, passed on exactly as
                // returned.
                String key = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
                try {
                    controller.ServerLogin(getActivity(), key, new ServerLoginCallback() {
                        @Override
                        public void startingServerLogin() {
                        }

                        @Override
                        public void serverLoginReturnStock(String stock) {
                            // Posted to the main looper so the toast and the header refresh run on
                            // the UI thread whatever thread the callback arrives on; the activity
                            // is checked again when the post runs.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {
                                        showToast(getActivity(), stock);
                                        if (subFragmentListener != null) {
                                            subFragmentListener.refreshHeader();
                                        }
                                    }
                                }
                            });

                        }

                        @Override
                        public void serverLoginComplete(boolean success, String response, LoginResult result) {
                            // A failed login is told as a failed download is, and nothing is
                            // downloaded. Otherwise the download is requested whenever
                            // getActivity() is non-null.
                            if (!success) {
                                progressDialog.dismiss();
                                showToast(getActivity(), response);
                                return;
                            }
                            try {
                                Activity context = getActivity();
                                if (context != null) {
                                    FirebaseAnalytics analytics = ((StockClientApplication) context.getApplication()).getFirebaseAnalytics();
                                    // Uses the inherited controller and apiUrl; the analytics
                                    // instance comes from the application object of the same
                                    // activity.
                                    controller.requestStockDownloadV1(
                                            context, apiUrl, analytics,
                                            new DefaultRequestCallback<StockResult, String>() {

                                                @Override
                                                public void requestSuccess(StockResult result) {
                                                    // Read through the activity the download started
                                                    // from, which still answers once the user has left
                                                    // this screen.
                                                    String message = context.getString(R.string.stockDownloaded);
                                                    progressDialog.dismiss();
                                                    if (getActivity() != null) {
                                                        showToast(getActivity(), message);
                                                    }
                                                    // The GRN request starts only after a successful
                                                    // stock download and after the success toast; a GRN
                                                    // failure is only logged and does not change the
                                                    // download outcome.
                                                    controller.requestGrnV1(context, apiUrl, new DefaultRequestCallback<GrnResult, String>() {
                                                        @Override
                                                        public void requestSuccess(GrnResult result) {
                                                            // An empty or null GRN text prints nothing, so no
                                                            // dismissHolder call comes from this path.
                                                            if (!TextUtils.isEmpty(result.getText())) {
                                                                printReport(result.getText());
                                                            }
                                                        }

                                                        @Override
                                                        public void requestFailed(String error) {
                                                            Log.e("OrderStockFragment", "Error getting GRN - " + error);
                                                        }
                                                    });

                                                    // Host fragments are cleared right after the GRN
                                                    // request is sent, without waiting for its answer.
                                                    if (subFragmentListener != null) {
                                                        subFragmentListener.clearFragments();
                                                    }
                                                }

                                                @Override
                                                public void requestFailed(String error) {
                                                    // If the screen has been left, neither the dismiss
                                                    // nor the toast runs.
                                                    if (getActivity() != null) {
                                                        progressDialog.dismiss();
                                                        showToast(getActivity(), error);
                                                    }
                                                }
                                            });
                                }
                            } catch (Exception e) {
                                // An exception while starting the download closes the holder.
                                dismissHolder();
                                e.printStackTrace();
                            }
                        }
                    }, getString(R.string.base_vend_api_url), ((StockClientApplication) getActivity().getApplication()).getFirebaseAnalytics());
                    // Returning here skips the dismissHolder at the end, so the screen stays open
                    // while the login and download run.
                    return;
                } catch (Exception e) {
                    // An exception thrown while starting the login closes the holder at once.
                    dismissHolder();
                    e.printStackTrace();
                    return;
                }
            }
            // Reached only when the network check fails; execution then continues to
            // dismissHolder.
            showToast(getActivity(), getString(R.string.noNetwork));
        } else {
            if (getActivity() != null && NetworkUtils.isNetworkAvailable(getActivity())) {
                if (subFragmentListener != null) {
                    subFragmentListener.clearFragments();
                }
            }
        }

        dismissHolder();
    }

    /**
     * Cancels any spinner before the dialog opens; pressing the dialog's OK button then runs
     * downloadStock(false).
     */
    private void showError(final String error) {
        showProgress(false);
        showErrorDialog(error);
    }

    /**
     * session is the id returned by the login; the vendor variant is chosen only when onCreateView
     * found "vendor_id" in the arguments.
     */
    private void loadOrder(final int session) {
        showProgress(false);
        if (hasVendorId) {
            loadVendorOrderPage(session);
        } else {
            loadOrderPage(session);
        }
    }

    private void loadOrderPage(final int session) {
        // Example: with session 42 the format fills %d to give the base_vend_ui_url text followed
        // by "order?sessionId=42"; the spinner is shown after loadUrl and hidden again in
        // onPageFinished.
        String url = getString(R.string.base_vend_ui_url).concat("order?sessionId=%d");
        String fullUrl = String.format(url, session);
        if (fullUrl != null) {
            webView.loadUrl(fullUrl);
            showProgress(true);
        } else {
            showError(getString(R.string.general_error));
        }
    }

    private void loadVendorOrderPage(final int session) {
        String url = getString(R.string.base_vend_ui_url).concat("order?sessionId=%d");
        String fullUrl = String.format(url, session);
        // Same URL as loadOrderPage with the vendor appended, e.g. session 42 and vendorId 7 give
        // ...order?sessionId=42&vendorid=7.
        fullUrl += "&vendorid=" + vendorId;

        if (fullUrl != null) {
            webView.loadUrl(fullUrl);
            showProgress(true);
        } else {
            showError(getString(R.string.general_error));
        }
    }

    /**
     * Ends this screen through the holder activity's onResult; the cast requires the host to be a
     * FragmentHolderActivity, and any other host throws ClassCastException. Does nothing once
     * detached.
     */
    private void dismissHolder() {
        if (getActivity() != null) {
            ((FragmentHolderActivity) getActivity()).onResult();
        }
    }

    /**
     * Starts PrintReportActivity with the GRN text under "reportContents" and the
     * PRINTER_REPORT_SHOW_BUTTON flag set to true, then closes the holder.
     */
    private void printReport(String report) {
        if (getActivity() != null) {
            Bundle extras = new Bundle();
            extras.putString("reportContents", report);
            extras.putBoolean("PRINTER_REPORT_SHOW_BUTTON", true);
            Intent printToPrinter = new Intent(getActivity(), PrintReportActivity.class);
            printToPrinter.putExtras(extras);
            getActivity().startActivity(printToPrinter);
            dismissHolder();
        }
    }

    private void showErrorDialog(String message) {
        final FragmentActivity activity = getActivity();
        // Only one error dialog at a time: while one is showing, a new message is dropped, not
        // queued.
        if (alertDialog == null || !alertDialog.isShowing()) {
            if (activity != null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(getString(R.string.errorHeading));
                // The dialog is not cancelable by back or an outside touch, so its OK button is
                // the way out.
                alert.setMessage(message).setCancelable(false).setNegativeButton(getString(R.string.dialogOk), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // OK leads to the cancel path of downloadStock, which clears the host's
                        // fragments when online and closes the holder.
                        downloadStock(false);
                    }
                });
                alertDialog = alert.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Showing creates the dialog lazily and reuses it while the field is set; hiding cancels it
     * and clears the field, so the next show builds a fresh one.
     */
    private void showProgress(boolean show) {
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            progressDialog.show();
            // The transparent background and the spinner-only layout are applied after show() on
            // each call, replacing the dialog's default look.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_spinner_no_text);
        } else {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    /**
     * Uses its own Controller.getInstance() rather than the inherited controller field. If the
     * controller or the stored key is null, nothing happens: no spinner, no page and no error.
     */
    private void loginAndLoadOrder() {
        Controller controller = Controller.getInstance();
        String key = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
        if (controller != null && key != null) {
            // The spinner stays up until loadOrder or showError cancels it.
            showProgress(true);
            try {
                controller.ServerLogin(getActivity(), key, new ServerLoginCallback() {
                    @Override
                    public void startingServerLogin() {
                    }

                    @Override
                    public void serverLoginReturnStock(String stock) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    showToast(getActivity(), stock);
                                    if (subFragmentListener != null) {
                                        subFragmentListener.refreshHeader();
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void serverLoginComplete(final boolean success, final String response,
                                                    final LoginResult result) {
                        // Posted to the main looper because the WebView and dialogs are touched
                        // inside; success, response and result are captured as finals for the
                        // posted Runnable.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    // The screen was left before the login answered, so there is
                                    // nothing to load or show.
                                } else if (success) {
                                    // result is read only on success.
                                    int session = result.getSession();
                                    loadOrder(session);
                                } else {
                                    showError(response);
                                }
                            }
                        });

                    }
                }, getString(R.string.base_vend_api_url), ((StockClientApplication) getActivity().getApplication()).getFirebaseAnalytics());
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to start the login ends in the error dialog, whose OK then runs
                // downloadStock(false).
                showError(getString(R.string.general_error));
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must implement FragmentHost; any other context fails at attach time with a
        // RuntimeException.
        if (context instanceof FragmentHost) {
            subFragmentListener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentHost");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent; the WebView inside is set up before the login starts below.
        View view = inflater.inflate(R.layout.fragment_order_stock, null);
        webView = (WebView) view.findViewById(R.id.orderwebview);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Hides the spinner that loadOrderPage showed, once the page has loaded.
                showProgress(false);
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            // The order page reports its outcome by navigating to these marker URLs
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Every navigation hides the spinner. The checks are substring matches, so any URL
                // containing a marker counts as that marker.
                showProgress(false);
                if (url.contains("http://continue.aa")) {
                    downloadStock(true);
                    // Returning true stops the WebView from loading the continue URL itself.
                    return true;
                }
                if (url.contains("http://cancel.aa")) {
                    // No return here, so false follows and the WebView still navigates to the
                    // cancel URL.
                    downloadStock(false);
                }
                return false;
            }
        });

        Bundle arguments = getArguments();
        // The key's presence alone sets hasVendorId; getInt gives 0 if the stored value is not an
        // int.
        if (arguments != null && arguments.containsKey("vendor_id")) {
            hasVendorId = true;
            vendorId = arguments.getInt("vendor_id");
        }

        // Runs on every view creation, so recreating the view logs in and loads the page again.
        loginAndLoadOrder();

        return view;
    }
}
