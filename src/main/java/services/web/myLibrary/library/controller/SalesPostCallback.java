package services.web.myLibrary.library.controller;

import android.util.Log;

import java.util.ArrayList;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.SaleItem;
import services.web.myLibrary.library.webservices.Rest.SalesResult;

/**
 * Callback for the sales posted at a login. Posted sales are marked so, and the login goes on
 * (Controller.salesPosted). A failed post is only logged and retried at the next login; the login
 * then succeeds without the stock return, which would take back the vouchers sold.
 */
class SalesPostCallback implements DefaultRequestCallback<SalesResult, String> {
    final Controller controller;
    final ServerLoginCallback callback;
    final LoginResult loginResult;
    final DBManager dbManager;
    final ArrayList<SaleItem> sales;
    final String baseUrl;
    final StockReturnCallback stockReturn;

    SalesPostCallback(final Controller controller, final ServerLoginCallback callback, final LoginResult loginResult, final DBManager dbManager, final ArrayList<SaleItem> sales, final String baseUrl, final StockReturnCallback stockReturn) {
        super();
        this.controller = controller;
        this.callback = callback;
        this.loginResult = loginResult;
        this.dbManager = dbManager;
        this.sales = sales;
        this.baseUrl = baseUrl;
        this.stockReturn = stockReturn;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Posting sales failed - " + s);
        this.callback.serverLoginComplete(true, this.loginResult.getErrorstring(), this.loginResult);
    }

    @Override
    public void requestSuccess(final SalesResult salesResult) {
        this.dbManager.setSalesPosted(this.sales);
        this.controller.salesPosted(this.callback, this.loginResult, this.baseUrl, this.stockReturn);
    }
}
