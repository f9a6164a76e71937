package services.web.myLibrary.library.controller;

import android.content.Context;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.WebServices;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ParamResult;
import services.web.myLibrary.library.webservices.Rest.ProductRequest;
import services.web.myLibrary.library.webservices.Rest.ProductResult;
import services.web.myLibrary.library.webservices.Rest.RestClient;
import services.web.myLibrary.library.webservices.Rest.Vendor;
import services.web.myLibrary.library.webservices.Rest.VendorResult;

/**
 * Callback for the vendor list during server login. It fans out one product request per vendor and
 * carries the login state that later steps need.
 */
class VendorsCallback implements DefaultRequestCallback<VendorResult, String> {
    final Controller controller;
    final ServerLoginCallback val$callback;
    final String val$baseUrl;
    final Context val$context;
    final DBManager val$dbManager;
    final boolean val$getAppFiles;
    final boolean val$getReports;
    final LoginResult val$loginResult;
    final ParamResult val$paramResult;
    final WebServices val$webServices;
    
    /**
     * These values serve the whole chain, and val$getAppFiles and val$getReports choose which
     * follow-up calls run after products are stored.
     */
    VendorsCallback(final Controller controller, final ServerLoginCallback val$callback, final LoginResult val$loginResult, final Context val$context, final String val$baseUrl, final DBManager val$dbManager, final boolean val$getAppFiles, final WebServices val$webServices, final boolean val$getReports, final ParamResult val$paramResult) {
        super();
        this.controller = controller;
        this.val$callback = val$callback;
        this.val$loginResult = val$loginResult;
        this.val$context = val$context;
        this.val$baseUrl = val$baseUrl;
        this.val$dbManager = val$dbManager;
        this.val$getAppFiles = val$getAppFiles;
        this.val$webServices = val$webServices;
        this.val$getReports = val$getReports;
        this.val$paramResult = val$paramResult;
    }
    
    @Override
    public void requestFailed(final String s) {
        // A failed vendor call ends login as not complete before any table is changed.
        Log.e(Controller.TAG, "Vendors call failure");
        this.controller.serverLoginNotComplete(this.val$callback, this.val$loginResult, this.val$context);
    }
    
    @Override
    public void requestSuccess(final VendorResult vendorResult) {
        final List<Vendor> vendorlist = vendorResult.getVendorlist();
        final List list = new ArrayList<>();
        if (vendorlist.size() > 0) {
            for (final Vendor vendor : vendorlist) {
                // Each product request uses the session from val$loginResult and the vendor's id.
                // Its ProductResult("AppGetError") is what ProductsConsumer checks to abort.
                list.add(RestClient.getInstance(this.val$baseUrl).getRestService().getProducts(new ProductRequest(this.val$loginResult.getSession(), vendor.getVid())).subscribeOn(Schedulers.io()).onErrorReturnItem(new ProductResult("AppGetError")));
            }
        }
        // vendorlist is passed along so the vendor table is rewritten from this same response once
        // all products succeed.
        Observable.zip(list, new ProductsZipper(this)).subscribe(new ProductsConsumer(this, vendorlist));
    }
}
