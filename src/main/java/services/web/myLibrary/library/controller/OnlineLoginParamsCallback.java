package services.web.myLibrary.library.controller;

import android.util.Log;

import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ParamResult;

/**
 * Params fetched at an online login because their CRC changed or an update was forced: they are
 * stored, then vendors, products, app files and report tabs follow.
 */
class OnlineLoginParamsCallback implements DefaultRequestCallback<ParamResult, String> {
    final OnlineLoginCallback parent;
    final LoginResult val$loginResult;
    final boolean val$forceParamsUpdate;

    OnlineLoginParamsCallback(final OnlineLoginCallback parent, final LoginResult val$loginResult, final boolean val$forceParamsUpdate) {
        super();
        this.parent = parent;
        this.val$loginResult = val$loginResult;
        this.val$forceParamsUpdate = val$forceParamsUpdate;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Params call failure - " + s);
        this.parent.parent.controller.serverLoginNotComplete(this.parent.parent.val$callback, this.val$loginResult, this.parent.parent.val$context);
    }

    @Override
    public void requestSuccess(final ParamResult paramResult) {
        if (paramResult.getErrorcode() != null && paramResult.getErrorcode() != 0) {
            requestFailed(paramResult.getErrorstring());
            return;
        }
        Log.i(Controller.TAG, "Params stored, forced update was - " + this.val$forceParamsUpdate);
        this.parent.parent.controller.saveParams(this.parent.parent.val$context, this.parent.parent.val$dbManager, this.parent.parent.val$imei, paramResult);
        this.parent.parent.controller.serverLoginGetVendors(this.parent.parent.val$callback, this.val$loginResult, this.parent.parent.val$context, this.parent.parent.val$baseUrl, this.parent.parent.val$dbManager, true, this.parent.parent.val$webServices, true, paramResult);
    }
}
