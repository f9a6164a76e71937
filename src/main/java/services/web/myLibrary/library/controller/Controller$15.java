package services.web.myLibrary.library.controller;

import android.util.Log;

import java.util.ArrayList;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.SaleItem;
import services.web.myLibrary.library.webservices.Rest.SalesResult;

/**
 * Callback for the sales posted at the end of a login. Posted sales are marked so; a failed post
 * is only logged and retried at the next login. The login succeeds either way.
 */
class Controller$15 implements DefaultRequestCallback<SalesResult, String> {
    final Controller controller;
    final ServerLoginCallback val$callback;
    final LoginResult val$loginResult;
    final DBManager val$dbManager;
    final ArrayList<SaleItem> val$sales;

    Controller$15(final Controller controller, final ServerLoginCallback val$callback, final LoginResult val$loginResult, final DBManager val$dbManager, final ArrayList<SaleItem> val$sales) {
        super();
        this.controller = controller;
        this.val$callback = val$callback;
        this.val$loginResult = val$loginResult;
        this.val$dbManager = val$dbManager;
        this.val$sales = val$sales;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Posting sales failed - " + s);
        this.val$callback.serverLoginComplete(true, this.val$loginResult.getErrorstring(), this.val$loginResult);
    }

    @Override
    public void requestSuccess(final SalesResult salesResult) {
        this.val$dbManager.setSalesPosted(this.val$sales);
        this.val$callback.serverLoginComplete(true, this.val$loginResult.getErrorstring(), this.val$loginResult);
    }
}
