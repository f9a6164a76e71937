/*
 * Starts the catalogue update of a server login. When the vendor list arrives, it sends one
 * product request per vendor and zips the requests so ProductsConsumer gets all results at once.
 * ProductsConsumer then stores vendors and products and moves on. ProductsConsumer,
 * ProductsAppFilesCallback and ProductsAppFilesConsumer reach this object through parent links. A
 * failed vendor call ends the login as not complete.
 */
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

class VendorsCallback implements DefaultRequestCallback<VendorResult, String> {
    final Controller controller;
    final ServerLoginCallback callback;
    final String baseUrl;
    final Context context;
    final DBManager dbManager;
    /**
     * Example: with getAppFiles false and getReports true, ProductsConsumer goes straight to
     * reports. With both flags false, the login completes right after products are stored.
     */
    final boolean getAppFiles;
    final boolean getReports;
    final LoginResult loginResult;
    final ParamResult paramResult;
    final WebServices webServices;
    
    /**
     * These values serve the whole chain, and getAppFiles and getReports choose which
     * follow-up calls run after products are stored.
     */
    VendorsCallback(final Controller controller, final ServerLoginCallback callback, final LoginResult loginResult, final Context context, final String baseUrl, final DBManager dbManager, final boolean getAppFiles, final WebServices webServices, final boolean getReports, final ParamResult paramResult) {
        super();
        this.controller = controller;
        this.callback = callback;
        this.loginResult = loginResult;
        this.context = context;
        this.baseUrl = baseUrl;
        this.dbManager = dbManager;
        this.getAppFiles = getAppFiles;
        this.webServices = webServices;
        this.getReports = getReports;
        this.paramResult = paramResult;
    }
    
    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Vendors call failure");
        // Nothing is stored or dropped on this path, so the vendor and product tables keep their
        // previous contents.
        this.controller.serverLoginNotComplete(this.callback, this.loginResult, this.context);
    }
    
    @Override
    public void requestSuccess(final VendorResult vendorResult) {
        final List<Vendor> vendorlist = vendorResult.getVendorlist();
        final List list = new ArrayList<>();
        if (vendorlist.size() > 0) {
            for (final Vendor vendor : vendorlist) {
                // Each product request uses the session from loginResult and the vendor's id.
                // Its ProductResult("AppGetError") is what ProductsConsumer checks to abort.
                list.add(RestClient.getInstance(this.baseUrl).getRestService().getProducts(new ProductRequest(this.loginResult.getSession(), vendor.getVid())).subscribeOn(Schedulers.io()).onErrorReturnItem(new ProductResult("AppGetError")));
            }
        }
        // Here subscribeOn is applied only to each product request and not to the zip.
        // ProductsConsumer therefore runs on whichever thread delivers the last product result.
        Observable.zip(list, new ProductsZipper(this)).subscribe(new ProductsConsumer(this, vendorlist));
    }
}
