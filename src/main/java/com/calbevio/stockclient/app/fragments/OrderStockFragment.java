/*
 * Shows the order page for one product in a WebView after a server login. onCreateView sets up the
 * WebView and its client, reads the Product from the arguments and calls login; a successful login
 * loads the order URL built from the session and product ids. The page ends the screen by
 * navigating to one of two marker URLs, which shouldOverrideUrlLoading watches for. Only one
 * progress dialog and one error dialog are held at a time, in fields; showProgress and
 * showErrorDialog keep them from stacking, and onDestroyView removes both.
 */
package com.calbevio.stockclient.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.FragmentHost;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.Product;

public class OrderStockFragment extends BaseFragment {
    /**
     * Null whenever no spinner is showing, because showProgress(false) clears the field.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept so that an error arriving while another error dialog is on screen is dropped instead of
     * stacking a second dialog.
     */
    private AlertDialog errorDialog;
    private WebView webView;
    private Product product;
    /**
     * Set in onAttach, which throws if the host does not implement FragmentHost, so it is non-null
     * once the fragment is attached.
     */
    private FragmentHost hostListener;

    /**
     * The bundle goes to setArguments unchanged. onCreateView reads the serialized Product from its
     * "product_id" key.
     */
    public static Fragment newInstance(Bundle b) {
        OrderStockFragment f = new OrderStockFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentHost) {
            hostListener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentHost");
        }

    }

    /**
     * Hides the spinner first, so the non-cancelable progress dialog is not left on screen under
     * the error.
     */
    private void showError(String msg) {
        showProgress(false);
        showErrorDialog(msg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated without a parent, so the layout_ attributes on its root are not
        // resolved against container.
        View v = inflater.inflate(R.layout.fragment_order_stock, null);
        webView = v.findViewById(R.id.orderwebview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showProgress(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showProgress(false);

                boolean overrideUrl = false;

                // The marker is matched with contains, so it counts anywhere in the URL, for
                // example with a path or query after it.
                if (url.contains("http://continue.aa")) {
                    overrideUrl = true;
                    // close the fragment
                    if (getActivity() == null) {
                        // activity died, do nothing
                    } else {
                        if(NetworkUtils.isNetworkAvailable(getActivity())){
                            // if no network, dont clear all fragments
                            if (hostListener != null) {
                                hostListener.clearFragments();
                            }
                        }
                        // The pop runs with or without network. A NullPointerException from the
                        // activity chain is printed instead of escaping the WebView callback.
                        try {
                            getActivity().getSupportFragmentManager().popBackStack();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (url.contains("http://cancel.aa")) {
                    // close the fragment
                    closeFragment();
                }

                return overrideUrl;
            }
        });

        // get the bundle and check the product id
        Bundle b = getArguments();
        if (b != null) {
            // The key here is "product_id", which differs from the key DynamicProductFragment
            // reads its Product from.
            product = (Product) b.getSerializable("product_id");
            int vid = b.getInt("vendor_id");
        }

        // Runs on every view creation, so coming back to this screen from the back stack logs in
        // again and reloads the page.
        login();

        return v;
    }

    private void openOrderPage(int session_id) {
        // Clears any earlier spinner; loadOrderUrl then shows a fresh one, which onPageFinished
        // clears.
        showProgress(false);
        loadOrderUrl(session_id, product.getPid());
    }

    private void loadOrderUrl(int session_id, int pid) {
        // For example, session 12 and product 7 give the base URL followed by
        // "DistributionOrder?sessionId=12&productId=7".
        String url = getString(R.string.base_vend_ui_url) + "DistributionOrder?sessionId=%d&productId=%d";
        url = String.format(url, session_id, pid);
        webView.loadUrl(url);
        showProgress(true);
    }

    private void closeFragment() {
        // The close is handed to the host by casting it to FragmentHolderActivity, so any other
        // host type throws here. With no activity attached it does nothing.
        if (getActivity() != null) {
            ((FragmentHolderActivity) getActivity()).onResult();
        }
    }

    private void showErrorDialog(String msg) {
        // Shows at most one error dialog at a time; later messages are dropped while one is
        // showing. Its only button cancels the dialog and leaves the screen through closeFragment.
        // With no activity attached nothing is shown.
        FragmentActivity a = getActivity();
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        if (a != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(a);
            builder.setTitle(getString(R.string.errorHeading));
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.dialogOk),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    closeFragment();
                                }
                            });
            errorDialog = builder.create();
            errorDialog.show();
        }
    }

    /**
     * true creates the dialog lazily and shows it. false cancels it and drops the reference, so
     * the next show builds a fresh dialog against the current getActivity().
     */
    private void showProgress(boolean b) {
        if (b) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
            }
            progressDialog.show();
            // Applied after show(), which builds the dialog's default content, so this transparent
            // background and spinner layout replace it on every show.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_spinner_no_text);
        } else {

            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    /**
     * The dialogs belong to this screen, so they go when its view does; onCreateView logs in
     * again, with a new spinner, when the view is made again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        showProgress(false);
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    private void login() {
        // Needs both the Controller singleton and a stored "KEY_IMEI" value. If either is null,
        // the method returns with no spinner, no page load and no error.
        Controller controller = Controller.getInstance();
        String imei = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
        if (controller != null && imei != null) {
            showProgress(true);
            try {
                controller.ServerLogin(getActivity(), imei, new ServerLoginCallback() {
                    @Override
                    public void startingServerLogin() {
                        // do nothing
                    }

                    @Override
                    public void serverLoginComplete(boolean success, final String msg, final LoginResult result) {
                        // Both login callbacks post to the main looper, because they touch
                        // dialogs, the WebView and the host.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    // the screen was left before the login answered, do nothing
                                } else if (success) {
                                    // The login session becomes the sessionId parameter of the
                                    // order URL.
                                    openOrderPage(result.getSession());
                                } else {
                                    showError(msg);
                                }
                            }
                        };
                        mainHandler.post(myRunnable);
                    }

                    @Override
                    public void serverLoginReturnStock(final String msg) {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                //handle return stock
                                if (getActivity() != null) {
                                    // A return-stock message is shown as a toast, and the host is
                                    // asked to refresh its header.
                                    showToast(getActivity(), msg);
                                    if(hostListener != null) {
                                        hostListener.refreshHeader();
                                    }
                                }
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }, getString(R.string.base_vend_api_url), ((StockClientApplication) getActivity().getApplication()).getFirebaseAnalytics());
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to start the login, including the cast of the application, shows the
                // generic error, whose button closes the screen.
                showError(getString(R.string.general_error));
            }
        }
    }


}
