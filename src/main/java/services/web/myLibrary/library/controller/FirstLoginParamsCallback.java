package services.web.myLibrary.library.controller;

import services.web.myLibrary.library.R;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.ParamResult;

/**
 * Params of the first login: they are stored, then vendors, products, app files and report tabs
 * follow. A failure drops the new auth rows again, as FirstLoginKeyExchangeCallback does.
 */
class FirstLoginParamsCallback implements DefaultRequestCallback<ParamResult, String> {
    final FirstLoginKeyExchangeCallback parent;

    FirstLoginParamsCallback(final FirstLoginKeyExchangeCallback parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void requestFailed(final String s) {
        this.parent.parent.val$dbManager.dropAuthTable();
        this.parent.parent.val$serverLoginCallback.serverLoginComplete(false, this.parent.parent.val$context.getString(R.string.controller_serverLoginFailed), this.parent.val$loginResult);
    }

    @Override
    public void requestSuccess(final ParamResult paramResult) {
        if (paramResult.getErrorcode() != null && paramResult.getErrorcode() != 0) {
            requestFailed(paramResult.getErrorstring());
            return;
        }
        this.parent.parent.this$0.saveParams(this.parent.parent.val$context, this.parent.parent.val$dbManager, this.parent.parent.val$imei, paramResult);
        this.parent.parent.this$0.serverLoginGetVendors(this.parent.parent.val$serverLoginCallback, this.parent.val$loginResult, this.parent.parent.val$context, this.parent.parent.val$baseUrl, this.parent.parent.val$dbManager, true, this.parent.parent.val$webServices, true, paramResult);
    }
}
