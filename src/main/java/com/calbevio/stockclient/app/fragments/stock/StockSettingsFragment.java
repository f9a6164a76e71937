/*
 * Settings screen offering three stock actions. Connect device logs in with the stored KEY_IMEI
 * key and toasts the outcome; get stock logs in, downloads stock, then fetches the GRN text and
 * hands it to showReport; order stock asks the host to show a new OrderStockFragment. Both network
 * actions share the progressDialog field, which their callbacks dismiss, and both refresh the host
 * header when the login sends back a stock message. onDetach clears the host reference so later
 * callbacks skip the header refresh.
 */
package com.calbevio.stockclient.app.fragments.stock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.activities.FragmentHost;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.stockclient.app.custom.ShadyRelativeLayout;
import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.vend.ace.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.GrnResult;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.StockResult;

public class StockSettingsFragment extends BaseFragment {
    /**
     * Set on attach and cleared on detach; every use checks it for null, since server callbacks
     * may arrive after detach.
     */
    private FragmentHost subFragmentListener;
    /**
     * Holds the dialog of whichever network action started last; each new click replaces the
     * reference.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement FragmentHost throws, so the host contract
        // is checked once here.
        if (context instanceof FragmentHost) {
            subFragmentListener = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentHost");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        subFragmentListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_stock_layout, null);

        ShadyRelativeLayout getStockButton = (ShadyRelativeLayout) view.findViewById(R.id.getStockButton);
        ShadyRelativeLayout connectDeviceButton = (ShadyRelativeLayout) view.findViewById(R.id.connectDeviceButton);
        ShadyRelativeLayout orderStockButton = (ShadyRelativeLayout) view.findViewById(R.id.orderStockButton);

        connectDeviceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only this branch opens a dialog; the offline branch below only toasts and
                // dismisses a dialog left from an earlier click.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    progressDialog = null;
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.connectingDevice));
                    try {
                        // Read inside the try, so an exception from the preference read or from
                        // starting the login is caught and only printed.
                        String key = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
                        controller.ServerLogin(getActivity(), key, new ServerLoginCallback() {
                            @Override
                            public void startingServerLogin() {
                            }

                            @Override
                            public void serverLoginReturnStock(String stock) {
                                // Posted to the main looper so the toast and header refresh run on
                                // the UI thread; the activity is checked again when the post runs.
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
                            public void serverLoginComplete(boolean success, String response,
                                                            LoginResult result) {
                                // The dialog is dismissed before the activity check, so it closes
                                // even when the toast is skipped.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                // The toast shows deviceConnected on success, otherwise the
                                // server's response text; a screen left meanwhile shows nothing.
                                if (getActivity() != null) {
                                    showToast(getActivity(), success ? getString(R.string.deviceConnected) : response);
                                }
                            }
                        }, getString(R.string.base_vend_api_url), ((StockClientApplication) getActivity().getApplication()).getFirebaseAnalytics());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    showToast(getActivity(), getString(R.string.noNetwork));
                    // Here the field can only hold a dialog from an earlier click, since this
                    // branch opens none.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });

        getStockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    controller.getSessionId(getActivity());
                    if (progressDialog != null) {
                        progressDialog = null;
                    }
                    // This downloadingStock dialog is closed by a failed login, a finished
                    // download or a failed download.
                    progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.downloadingStock));
                    String key = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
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
                            public void serverLoginComplete(boolean success, String response,
                                                            LoginResult result) {
                                // The same chain as OrderStockFragment.downloadStock. Nothing is
                                // closed afterwards, and the GRN text goes to showReport instead
                                // of the print activity. A failed login is told as a failed
                                // download is, and nothing is downloaded.
                                if (!success) {
                                    progressDialog.dismiss();
                                    showToast(getActivity(), response);
                                    return;
                                }
                                try {
                                    Activity context = getActivity();
                                    if (context != null) {
                                        // The inherited controller and apiUrl are used; analytics
                                        // comes from the activity's application.
                                        FirebaseAnalytics analytics = ((StockClientApplication) context.getApplication()).getFirebaseAnalytics();
                                        controller.requestStockDownloadV1(
                                                getActivity(), apiUrl, analytics,
                                                new DefaultRequestCallback<StockResult, String>() {

                                                    @Override
                                                    public void requestSuccess(StockResult result) {
                                                        progressDialog.dismiss();
                                                        // Read through the activity the download started
                                                        // from, which still answers once the user has left
                                                        // this screen.
                                                        showToast(getActivity(), context.getString(R.string.stockDownloaded));
                                                        // The GRN request is made only after the stock
                                                        // download succeeds; an empty or null GRN text shows
                                                        // nothing, and a GRN failure is only logged.
                                                        controller.requestGrnV1(context, apiUrl, new DefaultRequestCallback<GrnResult, String>() {
                                                            @Override
                                                            public void requestSuccess(GrnResult result) {
                                                                if (!TextUtils.isEmpty(result.getText())) {
                                                                    showReport(result.getText());
                                                                }
                                                            }

                                                            @Override
                                                            public void requestFailed(String error) {
                                                                Log.e("StockSettings", "Error getting GRN - " + error);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void requestFailed(String error) {
                                                        // A failed download closes the dialog and shows the
                                                        // error text returned by the request.
                                                        progressDialog.dismiss();
                                                        showToast(getActivity(), error);
                                                    }
                                                });
                                    }
                                } catch (Exception e) {
                                    // Exceptions while starting the download are printed; no toast
                                    // is shown for them.
                                    e.printStackTrace();
                                }
                            }
                        }, getString(R.string.base_vend_api_url), ((StockClientApplication) getActivity().getApplication()).getFirebaseAnalytics());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without network only the noNetwork toast is shown; no dialog is opened.
                    showToast(getActivity(), getString(R.string.noNetwork));
                }
            }
        });

        orderStockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The host receives a fresh OrderStockFragment built from an empty Bundle, so no
                // vendor id is passed and the order page loads without one.
                if (subFragmentListener != null) {
                    subFragmentListener.showFragment(getString(R.string.stock), OrderStockFragment.newInstance(new Bundle()), getString(R.string.order_stock), "");
                }
            }
        });

        // Lifts all StrictMode restrictions on this thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().

        build();
        // Set after the listeners are attached and before the view is returned, on the thread
        // running onCreateView; the policy stays in force for that thread beyond this fragment.
        StrictMode.setThreadPolicy(policy);
        return view;
    }
}
