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
    final ServerLoginCallback val$callback;
    final LoginResult val$loginResult;
    final DBManager val$dbManager;
    final ArrayList<SaleItem> val$sales;
    final String val$baseUrl;
    final StockReturnCallback val$stockReturn;

    SalesPostCallback(final Controller controller, final ServerLoginCallback val$callback, final LoginResult val$loginResult, final DBManager val$dbManager, final ArrayList<SaleItem> val$sales, final String val$baseUrl, final StockReturnCallback val$stockReturn) {
        super();
        this.controller = controller;
        this.val$callback = val$callback;
        this.val$loginResult = val$loginResult;
        this.val$dbManager = val$dbManager;
        this.val$sales = val$sales;
        this.val$baseUrl = val$baseUrl;
        this.val$stockReturn = val$stockReturn;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Posting sales failed - " + s);
        this.val$callback.serverLoginComplete(true, this.val$loginResult.getErrorstring(), this.val$loginResult);
    }

    @Override
    public void requestSuccess(final SalesResult salesResult) {
        this.val$dbManager.setSalesPosted(this.val$sales);
        this.controller.salesPosted(this.val$callback, this.val$loginResult, this.val$baseUrl, this.val$stockReturn);
    }
}
