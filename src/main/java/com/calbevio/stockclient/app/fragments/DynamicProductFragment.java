/*
 * Runs a server-driven vending flow for one product. onCreateView starts it when a Product
 * argument is present: a server login gets a session, and then the first vend script is requested
 * with script id 0. Each successful script response replaces vendingRunner with a new
 * DynamicVendingController built from that response, and the controller reports back through the
 * VendingCallback methods. onViewsReady shows prompt views in the container, and onOptionSelected
 * picks the next step from the type of the runner's next script: another prompt, the
 * PIN-and-settle step, or a request for the next script carrying the collected data. An error
 * dialog's OK button, a cancel, or option "0" each hand control back through the host's
 * ResultListener.onResult.
 */
package com.calbevio.stockclient.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.activities.FragmentHost;
import com.calbevio.stockclient.app.custom.DynamicVending.DynamicVendingController;
import com.calbevio.stockclient.app.custom.DynamicVending.VendingCallback;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.vend.ace.R;

import java.util.List;

import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.Script;
import services.web.myLibrary.library.webservices.Rest.VendScriptDatum;
import services.web.myLibrary.library.webservices.Rest.VendScriptRequest;
import services.web.myLibrary.library.webservices.Rest.VendScriptResult;

public class DynamicProductFragment extends BaseFragment implements VendingCallback {

    private static final String TAG = DynamicProductFragment.class.getSimpleName();
    /**
     * Read from the arguments in onCreate; while it is null, onCreateView never starts the flow.
     */
    private Product product;
    /**
     * The host activity, cast in onAttach. Its onResult is how this fragment ends the flow, after
     * an error dialog, a cancel or option "0".
     */
    private ResultListener callback;
    private LinearLayout viewsContainer;
    private ProgressBar progressBar;
    /**
     * Replaced each time a script response arrives with error code 0, so onOptionSelected always
     * reads scripts from the controller that was built last.
     */
    private DynamicVendingController vendingRunner;
    /**
     * Taken from the login result only once the first script request succeeds. It is then sent
     * with every follow-up script request and passed to showPinAndSettle.
     */
    private int sessionId;

    /**
     * The bundle goes to setArguments unchanged. onCreate reads the Product back as a Serializable
     * from "BUNDLE_KEY_PRODUCT_ID".
     */
    public static Fragment newInstance(Bundle b) {
        Fragment f = new DynamicProductFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Chains two asynchronous calls: ServerLogin for a session, then vendScript for this product.
     * Only a script result with error code 0 builds a runner; a failed login, a failed request, a
     * non-zero code, no network, or an exception each end in showError. With no activity attached
     * it does nothing.
     */
    private void startVending() {
        FragmentActivity a = getActivity();
        if (a != null) {
            if (NetworkUtils.isNetworkAvailable(a)) {
                // need to login first to get session
                try {
                    // The value stored in shared preferences under "KEY_IMEI" is what ServerLogin
                    // is called with.
                    String imei = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
                    controller.ServerLogin(getActivity(), imei, new ServerLoginCallback() {
                        @Override
                        public void startingServerLogin() {
                            // do nothing
                        }

                        @Override
                        public void serverLoginComplete(boolean success, String msg, final LoginResult result) {
                            if (success) {
                                // The product was checked non-null in onCreateView before
                                // startVending ran. This opening request sends script id 0 and
                                // null data, whereas later requests in onOptionSelected send the
                                // parsed next script id and the collected data.
                                int productId = product.getPid();
                                // once we have the session do the vend script call using controller
                                controller.vendScript(apiUrl,0, productId, null, result.getSession(), new DefaultRequestCallback<VendScriptResult, String>() {
                                    @Override
                                    public void requestFailed(String s) {
                                        showError(s);
                                    }

                                    @Override
                                    public void requestSuccess(final VendScriptResult vendScriptResult) {
                                        // A non-zero error code shows the server's error string
                                        // instead of building a runner.
                                        if (vendScriptResult.getErrorcode() == 0) {
                                            // Stored here rather than at login, so a session whose
                                            // first script request fails is never kept.
                                            sessionId = result.getSession();
                                            // Posting to the main looper runs the controller's
                                            // construction on the UI thread, whichever thread
                                            // delivered this callback.
                                            Handler mainHandler = new Handler(Looper.getMainLooper());
                                            Runnable myRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    // start the vending script
                                                    try {
                                                        // A failure here shows the error dialog, whose OK ends
                                                        // the flow; vendingRunner keeps its previous value.
                                                        vendingRunner = new DynamicVendingController(getActivity(), vendScriptResult, DynamicProductFragment.this,sessionId,callback);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        showError(e.getMessage());
                                                    }
                                                }
                                            };
                                            mainHandler.post(myRunnable);


                                        } else {
                                            showError(vendScriptResult.getErrorstring());
                                        }
                                    }
                                });
                            } else {
                                showError(msg);
                            }
                        }

                        @Override
                        public void serverLoginReturnStock(String s) {
                            // do nothing
                        }
                    }, apiUrl, ((StockClientApplication) getActivity().getApplication()).getFirebaseAnalytics());

                } catch (Exception e) {
                    // Anything thrown while starting the login, including the cast of the
                    // application to StockClientApplication, ends in the error dialog.
                    e.printStackTrace();
                    showError(e.getMessage());
                }

            } else {
                showError(getString(R.string.no_internet_connection));
            }
        }
    }

    /**
     * Safe to call from network callbacks because all work is posted to the main looper. It hides
     * the progress bar and shows an error dialog whose OK button ends the flow through the
     * ResultListener. Exceptions while building the dialog, such as getString with no attached
     * activity, are only printed.
     */
    private void showError(final String strMsg) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    progressBar.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The dialog is not cancelable, so it can only be dismissed with the OK
                    // button, which is what calls onResult.
                    builder.setTitle(getString(R.string.errorHeading))
                            .setMessage(strMsg)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (callback != null) {
                                        callback.onResult();
                                    }
                                }
                            });
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * VendingCallback entry point for the user's choice. "0" ends the flow at once. Any other
     * value advances according to the type of the runner's next script, and nothing happens when
     * no script is left.
     */
    @Override
    public void onOptionSelected(String option) {
        if (option.equals("0")) {
            if (callback != null) {
                callback.onResult();
            }
            return;
        }

        if (vendingRunner.hasNextScript()) {
            DynamicVendingController.ScriptType type = vendingRunner.getNextScriptType();
            switch (type) {
                case PROMPT:
                   // The new prompt views replace whatever is in the container.
                   List<View> views = vendingRunner.showNextPrompt(getActivity());
                   onViewsReady(views);
                    break;
                case PRINT:
                    // get the next two scripts and show the PIN etc
                    Script printScript = vendingRunner.getNextScript(); // script containing the option
                    Script settleScript = vendingRunner.getScriptAfterNext();  // script containing pin
                    // sessionId goes along so that the settle step uses the same server session as
                    // the script requests.
                    vendingRunner.showPinAndSettle(printScript, settleScript, getActivity(), sessionId);
                    break;
                case NEXT_SCRIPT:
                    // build the vend-script-request and make the request
                    List<VendScriptDatum> dataList = vendingRunner.buildVendData();
                    VendScriptRequest req = new VendScriptRequest();
                    req.setVendScriptData(dataList);

                    // get the id for the next script
                    Script nextScript = vendingRunner.getNextScript();
                    // Stays 0 when there is no next script, so the request then carries the same
                    // id as the opening request.
                    int nextScriptId = 0;
                    if (nextScript != null) {
                        try {
                            // The script's first data entry holds the id as a string; for example
                            // "42" becomes 42. An empty data list, a non-String entry or
                            // non-numeric text throws here, and the step stops with an error
                            // dialog.
                            nextScriptId = Integer.parseInt((String) nextScript.getData().get(0));
                        } catch (Exception e) {
                            Log.e(TAG, "could not parse next script id from data!");
                            e.printStackTrace();
                            showError("Error parsing next script id.");
                            return;
                        }
                    }

                    req.setScriptId(nextScriptId);
                    int productId = product.getPid();
                    req.setPid(productId);
                    req.setSession(sessionId);

                    // request the next script
                    FragmentActivity a = getActivity();
                    // With no activity attached, the request is skipped without any message.
                    if (a != null) {
                        if (NetworkUtils.isNetworkAvailable(a)) {
                            // Same success rule as the opening request: error code 0 swaps in a
                            // new runner built on the main looper, and any other code shows its
                            // error string. sessionId is not changed here, so every follow-up
                            // keeps the first session.
                            controller.vendScript(apiUrl, nextScriptId, productId, dataList, sessionId, new DefaultRequestCallback<VendScriptResult, String>() {
                                @Override
                                public void requestFailed(String s) {
                                    showError(s);
                                }

                                @Override
                                public void requestSuccess(final VendScriptResult vendScriptResult) {
                                    if (vendScriptResult.getErrorcode() == 0) {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        Runnable myRunnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // start the vending script
                                                try {
                                                    vendingRunner = new DynamicVendingController(getActivity(), vendScriptResult, DynamicProductFragment.this,sessionId,callback);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    showError(e.getMessage());
                                                }
                                            }
                                        };
                                        mainHandler.post(myRunnable);

                                    } else {
                                        showError(vendScriptResult.getErrorstring());
                                    }
                                }
                            });
                        } else {
                            // Unlike startVending, a lost connection here only shows a toast. The
                            // current views stay in place, so the user can choose again.
                            showToast(a, getString(R.string.no_internet_connection));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onResult();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            callback = (ResultListener) context;
        } catch (ClassCastException e) {
            // The cast failure is rethrown with a message naming the context that lacks the
            // interface.
            throw new ClassCastException(context.toString() + " must implement ResultListener");
        }

        if (context instanceof FragmentHost) {
            FragmentHost hostListener  = (FragmentHost) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentHost");
        }
    }

    @Override
    public void onViewsReady(final List<View> viewList) {
        progressBar.setVisibility(View.VISIBLE);
        viewsContainer.removeAllViews();
        for(View v: viewList){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 50);
            v.setLayoutParams(params);
            viewsContainer.addView(v);
        }
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // try getting the producct from it
        Bundle b = getArguments();
        if(b!=null){
            product = (Product) b.getSerializable("BUNDLE_KEY_PRODUCT_ID");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dymanic_product, null);
        progressBar = v.findViewById(R.id.progressBarDynamicProduct);
        viewsContainer = v.findViewById(R.id.ll_dynamic_views);
        if(product != null) {
            progressBar.setVisibility(View.VISIBLE);
            startVending();
        } else {
            // do nothing for now,product is null, should not get here
        }

        return v;

    }
}
