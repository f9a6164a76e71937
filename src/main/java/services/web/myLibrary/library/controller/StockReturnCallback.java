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
 * stockreturncomplete (StockReturnCompleteCallback) before any voucher leaves the local stock. If the return
 * fails the login still completes, and the server asks again at the next login.
 */
class StockReturnCallback implements DefaultRequestCallback<StockReturnResult, String> {
    final Controller controller;
    final LoginResult val$loginResult;
    final WebServices val$webServices;
    final String val$baseUrl;
    final ServerLoginCallback val$callback;
    final Context val$context;
    final DBManager val$dbManager;

    StockReturnCallback(final Controller controller, final LoginResult val$loginResult, final WebServices val$webServices, final String val$baseUrl, final ServerLoginCallback val$callback, final Context val$context, final DBManager val$dbManager) {
        super();
        this.controller = controller;
        this.val$loginResult = val$loginResult;
        this.val$webServices = val$webServices;
        this.val$baseUrl = val$baseUrl;
        this.val$callback = val$callback;
        this.val$context = val$context;
        this.val$dbManager = val$dbManager;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Stock return failure - " + s);
        this.controller.serverLoginComplete(this.val$callback, this.val$loginResult, this.val$context, null, this.val$baseUrl);
    }

    @Override
    public void requestSuccess(final StockReturnResult stockReturnResult) {
        this.val$webServices.stockReturnComplete(this.val$baseUrl, this.val$loginResult.getSession(), new StockReturnCompleteCallback(this, stockReturnResult.getStockreturnlist()));
    }
}
