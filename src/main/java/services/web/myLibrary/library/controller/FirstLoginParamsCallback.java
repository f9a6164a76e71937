/*
 * Finishes the params step of a first login and hands on to the vendor step; it reaches shared
 * state through two links, parent for the login result and parent.parent for the database, context
 * and callback.
 */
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
        // Dropping the auth rows before reporting means a failed first login leaves no stored
        // session behind.
        this.parent.parent.dbManager.dropAuthTable();
        this.parent.parent.serverLoginCallback.serverLoginComplete(false, this.parent.parent.context.getString(R.string.controller_serverLoginFailed), this.parent.loginResult);
    }

    @Override
    public void requestSuccess(final ParamResult paramResult) {
        // A null error code counts as success; any nonzero code, e.g. 5, is routed through
        // requestFailed, so it also clears the auth table.
        if (paramResult.getErrorcode() != null && paramResult.getErrorcode() != 0) {
            requestFailed(paramResult.getErrorstring());
            return;
        }
        this.parent.parent.controller.saveParams(this.parent.parent.context, this.parent.parent.dbManager, this.parent.parent.imei, paramResult);
        this.parent.parent.controller.serverLoginGetVendors(this.parent.parent.serverLoginCallback, this.parent.loginResult, this.parent.parent.context, this.parent.parent.baseUrl, this.parent.parent.dbManager, true, this.parent.parent.webServices, true, paramResult);
    }
}
