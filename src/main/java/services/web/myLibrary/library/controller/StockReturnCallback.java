package services.web.myLibrary.library.controller;

import android.content.Context;
import android.util.Log;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.WebServices;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.StockReturnResult;

/**
 * Callback for the stock the server asks back at login. The return is confirmed with
 * stockreturncomplete (StockReturnCompleteCallback) before any voucher leaves the local stock.
 * If the return fails the login still completes, and the server asks again at the next login.
 */
class StockReturnCallback implements DefaultRequestCallback<StockReturnResult, String> {
    final Controller controller;
    final LoginResult loginResult;
    final WebServices webServices;
    final String baseUrl;
    final ServerLoginCallback callback;
    final Context context;
    final DBManager dbManager;

    StockReturnCallback(final Controller controller, final LoginResult loginResult, final WebServices webServices, final String baseUrl, final ServerLoginCallback callback, final Context context, final DBManager dbManager) {
        super();
        this.controller = controller;
        this.loginResult = loginResult;
        this.webServices = webServices;
        this.baseUrl = baseUrl;
        this.callback = callback;
        this.context = context;
        this.dbManager = dbManager;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Stock return failure - " + s);
        this.controller.serverLoginComplete(this.callback, this.loginResult, this.context, null, this.baseUrl);
    }

    @Override
    public void requestSuccess(final StockReturnResult stockReturnResult) {
        this.webServices.stockReturnComplete(this.baseUrl, this.loginResult.getSession(), new StockReturnCompleteCallback(this, stockReturnResult.getStockreturnlist()));
    }
}
