/*
 * Finishes the params step of an online login: params are saved, then the vendor step starts with
 * the same login result and paramResult. Shared state comes from parent.parent, the login thread,
 * while the login result is kept here. Unlike the first-login params handler, a failure does not
 * drop the auth table, so the session saved before the params request stays.
 */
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
    final LoginResult loginResult;
    /**
     * Used only for logging; it does not change how params are stored or what follows.
     */
    final boolean forceParamsUpdate;

    OnlineLoginParamsCallback(final OnlineLoginCallback parent, final LoginResult loginResult, final boolean forceParamsUpdate) {
        super();
        this.parent = parent;
        this.loginResult = loginResult;
        this.forceParamsUpdate = forceParamsUpdate;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Params call failure - " + s);
        this.parent.parent.controller.serverLoginNotComplete(this.parent.parent.callback, this.loginResult, this.parent.parent.context);
    }

    @Override
    public void requestSuccess(final ParamResult paramResult) {
        // A null error code counts as success; a nonzero one ends login through requestFailed with
        // the server's error string.
        if (paramResult.getErrorcode() != null && paramResult.getErrorcode() != 0) {
            requestFailed(paramResult.getErrorstring());
            return;
        }
        Log.i(Controller.TAG, "Params stored, forced update was - " + this.forceParamsUpdate);
        this.parent.parent.controller.saveParams(this.parent.parent.context, this.parent.parent.dbManager, this.parent.parent.imei, paramResult);
        this.parent.parent.controller.serverLoginGetVendors(this.parent.parent.callback, this.loginResult, this.parent.parent.context, this.parent.parent.baseUrl, this.parent.parent.dbManager, true, this.parent.parent.webServices, true, paramResult);
    }
}
