/*
 * Lists one vendor's products, keeping only types 1, 2 and 3, in a grid of one column in portrait
 * or two in landscape. Tapping a type 1 product opens the print-voucher dialog when stock is on
 * hand. With no stock, it shows a progress dialog, logs in to the server with the stored IMEI,
 * downloads stock and then opens the voucher dialog. Types 2 and 3 open further fragments through
 * the host. The isDownloading flag makes taps do nothing while a download is under way, and the
 * result callbacks clear it. The host activity must implement both ResultListener and
 * FragmentHost.
 */
package com.calbevio.stockclient.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.activities.FragmentHost;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.stockclient.app.fragments.adapters.ProductRecyclerAdapter;
import com.calbevio.vend.ace.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.List;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.ServerLoginCallback;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.StockOnlineResult;

public class ProductListFragment extends BaseFragment {
    /**
     * Bundle key shared by createWithVendor, which writes the vendor id, and onCreate, which reads
     * it.
     */
    private static final String ARGUMENT_VENDOR_ID = "argVedorId";
    /**
     * After loadProducts this holds only products of type 1, 2 or 3.
     */
    private List<Product> products;
    private ProductRecyclerAdapter productAdapter;
    private ResultListener backCallback;
    private RecyclerView recyclerView;
    private int vendorId;
    private FragmentHost hostListener;
    private ProgressDialog progressDialog;
    /**
     * Set true just before downloadStock is called from a tap; cleared in the failure, success and
     * error paths so that taps work again.
     */
    private boolean isDownloading = false;


    /**
     * Returns early when the fragment is detached, because getActivity and getString need an
     * attached fragment.
     */
    private void showErrorDialog(String message) {
        if (!isAdded()) {
            return;
        }
        AlertDialog.Builder editalert = new AlertDialog.Builder(getActivity());
        editalert.setTitle(getString(R.string.homescreendialogalerttitle));
        editalert.setMessage(message);
        editalert.setPositiveButton(getString(R.string.connectionerrorokbutton), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        editalert.show();
    }
    /**
     * Runs the chain network check, then server login, then online stock request, and reports each
     * failure through a dialog or a toast. On success it refreshes the list and header and opens
     * the voucher dialog for the product.
     */
    private void downloadStock(final Product product){

        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            try {

                if (progressDialog!=null){
                    progressDialog = null;
                }

                // The IMEI is read from shared preferences under KEY_IMEI and sent with the login
                // request.
                String imei = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");

                progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.downloadingStock));


                // The login callbacks run after this call returns, so the progress dialog stays up
                // until one of them dismisses it.
                controller.ServerLogin(getActivity(), imei, new ServerLoginCallback() {
                    @Override
                    public void startingServerLogin() {

                    }

                    @Override
                    public void serverLoginComplete(boolean success, String existingStock, LoginResult loginResult) {
                        // A failed login goes to onLoginFailed; an exception while requesting
                        // stock goes to onGeneralError.
                        if(success) {

                            try {


                                FragmentActivity hostActivity = getActivity();

                                // With no activity the stock request is not made.
                                if (hostActivity != null){

                                    FirebaseAnalytics mFirebaseAnalytics ;
                                    mFirebaseAnalytics = ((StockClientApplication)hostActivity.getApplication()).getFirebaseAnalytics();
                                    // The request is keyed by the product's pid and uses the same
                                    // base API URL and analytics instance as the login.
                                    controller.getStockOnline(mFirebaseAnalytics, product.getPid(), 1, getString(R.string.base_vend_api_url), getActivity(),
                                            new DefaultRequestCallback<StockOnlineResult, String>() {
                                                @Override
                                                public void requestFailed(String message) {

                                                    try {
                                                        isDownloading = false;

                                                        // This assumes the progress dialog created before
                                                        // the login is still referenced; any exception here
                                                        // is caught and printed.
                                                        if (progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }

                                                        if (isAdded()) {
                                                            showToast(getActivity(), message);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void requestSuccess(StockOnlineResult result) {

                                                    try {
                                                        isDownloading = false;

                                                        // The toast needs an attached fragment, but the
                                                        // adapter refresh and the voucher dialog below still
                                                        // run after this check.
                                                        if (isAdded()) {
                                                            showToast(getActivity(), getString(R.string.stockDownloaded));
                                                        }

                                                        if (productAdapter != null) {
                                                            productAdapter.refresh();
                                                        }

                                                        isDownloading = false;

                                                        if (progressDialog.isShowing()){
                                                            progressDialog.dismiss();
                                                        }

                                                        // Once stock has been downloaded, the product can be
                                                        // printed just as in the in-stock branch of the tap
                                                        // handler.
                                                        showPrintVoucher(product);
                                                        if (hostListener != null) {
                                                            hostListener.refreshHeader();

                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });


                                }



                            } catch (Exception e) {
                                e.printStackTrace();
                                // Reports a general error and clears the progress dialog and the
                                // download flag.
                                onGeneralError();
                            }
                        }else {
                            // The login did not succeed, so the user is asked to log in online.
                            onLoginFailed();
                        }
                    }

                    @Override
                    public void serverLoginReturnStock(final String existingStock) {
                        // Posted to the main looper so the toast and the header refresh run on the
                        // UI thread, whichever thread calls this callback.
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    showToast(getActivity(), existingStock);

                                    if (hostListener != null) {
                                        hostListener.refreshHeader();

                                    }
                                }
                            }
                        });

                    }
                }, getString(R.string.base_vend_api_url),((StockClientApplication)getActivity().getApplication()).getFirebaseAnalytics());


            } catch (Exception e) {
                // Catches failures while starting the login, including those thrown before the
                // progress dialog exists; onGeneralError handles a null dialog.
                e.printStackTrace();
                onGeneralError();
                isDownloading = false;
            }
        } else {
            // Without a network no dialog is shown and the flag is cleared at once, so the next
            // tap can try again.
            isDownloading = false;
            showErrorDialog(getString(R.string.noNetwork));
        }
    }

    /**
     * The vendor id put here is read back in onCreate. vendorId stays 0 when the argument is missing.
     */
    public static Fragment createWithVendor(int vendorId,String vendorName) {
        Fragment f = new ProductListFragment();
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_VENDOR_ID, vendorId);
        args.putString("argVendorName",vendorName);
        f.setArguments(args);
        return f;
    }

    /**
     * Dismisses the progress dialog, asks for an online login and clears the download flag; the
     * dialog check sits inside the try block, so an exception from it is only printed.
     */
    private void onLoginFailed() {
        try {
            if (progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            if (isAdded()) {
                showToast(getActivity(), getString(R.string.online_login_required));
            }
            isDownloading = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onGeneralError() {
        // The dialog is null when the exception came before ProgressDialog.show returned.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if (isAdded()) {
            showToast(getActivity(), getString(R.string.general_error));
        }
        isDownloading = false;
    }


    /**
     * Opens PrintVoucherDialogFragment for the product; its callback refreshes the product list
     * when the dialog reports a stock change.
     */
    private void showPrintVoucher(final Product product) {

        PrintVoucherDialogFragment.Callback callback = new PrintVoucherDialogFragment.Callback() {
            @Override
            public void onStockChanged() {

                if (productAdapter != null) {
                    productAdapter.refresh();
                }
            }
        };

        PrintVoucherDialogFragment dialogFragment = (PrintVoucherDialogFragment) PrintVoucherDialogFragment.newInstance(product);
        // Uses the activity's framework FragmentManager, with the dialog's class name as the tag.
        dialogFragment.showWithCallback(getActivity().getFragmentManager(), PrintVoucherDialogFragment.class.getSimpleName(), callback);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupBackKeyListener();
    }

    /**
     * Gives the root view focus so its key listener receives the back key, which is passed to the
     * host instead of being handled here.
     */
    public void setupBackKeyListener() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only key-down is handled, so one back tap calls onResult once.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    backCallback.onResult();
                    return true;
                }

                return false;
            }

        });
    }

    /**
     * Needs recyclerView to be set already, so it runs from onCreateView after findViewById.
     */
    public void loadProducts() {
        products = controller.getProductListByVendorId(getActivity(), vendorId);

        // Removing through the iterator avoids a ConcurrentModificationException; for example,
        // types 1, 4, 2 leave products of types 1 and 2.
        for (Iterator<Product> iterator = products.iterator(); iterator.hasNext(); ) {
            Product value = iterator.next();

            if (value.getType() != 1 &&value.getType() !=2 &&value.getType() !=3) {
                iterator.remove();

            }
        }



        productAdapter = new ProductRecyclerAdapter(products, new ItemSelectListener<Product>() {
            @Override
            public void onItemSelected(final Product product, int position) {

                // Taps are ignored while a stock download is in progress.
                if (isDownloading) {
                    return;
                }


                switch (product.getType()) {
                    case 1:
                        // A product with zero stock quantity is downloaded first; any other
                        // quantity goes straight to the voucher dialog.
                        if (controller.getStockQuantity(product.getPid() ,getActivity()) == 0) {
                            isDownloading = true;
                            downloadStock(product);
                        } else {
                            showPrintVoucher(product);
                        }
                        break;
                    case 2:
                        // Without a host there is nowhere to show the next fragment, so the tap
                        // does nothing.
                        if (hostListener == null) {
                            return;
                        }
                        Bundle dynamicBundle = new Bundle();
                        // The whole product is passed as a Serializable under this key, and the
                        // header changes to the product name.
                        dynamicBundle.putSerializable("BUNDLE_KEY_PRODUCT_ID",product);
                        hostListener.showFragment(
                                hostListener.getHeaderTitle(),//old title
                                DynamicProductFragment.newInstance(dynamicBundle),//fragment
                                product.getName(),// new title
                                "");
                        break;
                    case 3:
                        if (hostListener == null) {
                            return;
                        }
                        Bundle orderBundle = new Bundle();
                        // The order screen receives both the product and this fragment's vendor
                        // id.
                        orderBundle.putSerializable("product_id",product);
                        orderBundle.putInt("vendor_id",vendorId);
                        hostListener.showFragment(
                                hostListener.getHeaderTitle(),//old title
                                OrderStockFragment.newInstance(orderBundle),//fragment
                                product.getName(),// new title
                                "");
                        break;
                    default:
                }
            }
        });

        // Two columns in landscape and one otherwise.
        int spanCount = Controller.isLandscape(getActivity()) ? 2:1;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        recyclerView.setAdapter(productAdapter);
    }

    /**
     * Builds an alert with a skip checkbox. The alert is shown only while the stored skipMessage
     * flag is false, which it is by default on first use.
     */
    public void showOtgDialog() {
        if (!isAdded()) {
            return;
        }

        AlertDialog.Builder otgAlert = new AlertDialog.Builder(getActivity());

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.dialog_otg_check, null);
        final CheckBox skipCheckBox = (CheckBox) promptsView.findViewById(R.id.otg_skip);
        otgAlert.setView(promptsView);

        otgAlert.setTitle(getString(R.string.attention_msg));

        otgAlert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences settings = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("skipMessage", skipCheckBox.isChecked());

                // commit writes the flag synchronously, so the next check of skipMessage already
                // sees the checkbox state.
                editor.commit();

                dialog.cancel();
            }
        });


        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Read from the same MyPrefs file that the OK button writes.
        Boolean skipMessage = prefs.getBoolean("skipMessage", false);
        if (skipMessage.equals(false))
            otgAlert.show();


        Log.i("TAG", "Skip message " + skipMessage);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            backCallback = (ResultListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ResultListener");
        }
        // Both interfaces are checked at attach time, so later uses of hostListener and
        // backCallback have a host of the right type.
        if (!(activity instanceof FragmentHost)) {
            throw new RuntimeException(activity.toString() + " must implement FragmentHost");
        }
        hostListener = (FragmentHost) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When arguments are missing, vendorId keeps its field default of 0.
            vendorId = getArguments().getInt(ARGUMENT_VENDOR_ID, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_products, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);


        // The OTG notice is offered only on devices where OTG is reported as unsupported.
        if (!Controller.isOTGSupported(getActivity()))
            showOtgDialog();

        // Loads the products after recyclerView has been assigned above, because loadProducts sets
        // its adapter and layout manager.
        loadProducts();

        return rootView;

    }


    @Override
    public void onPause() {
        super.onPause();
    }

}
