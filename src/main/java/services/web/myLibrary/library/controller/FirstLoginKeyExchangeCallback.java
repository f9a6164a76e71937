/*
 * Handles the key-exchange response in the first-login flow. On success it rewrites the stored
 * auth details from the login result and stores a key derived from the local keyA and the server's
 * keyB. It then requests parameters, with FirstLoginParamsCallback handling the reply. A failed
 * exchange reports the login as failed using the controller_serverLoginFailed string.
 */
package services.web.myLibrary.library.controller;

import services.web.myLibrary.library.R;
import services.web.myLibrary.library.util.SecurityUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.KeyExchangeResult;
import services.web.myLibrary.library.webservices.Rest.LoginResult;

class FirstLoginKeyExchangeCallback implements DefaultRequestCallback<KeyExchangeResult, String> {
    final FirstLoginCallback parent;
    final LoginResult loginResult;
    final String keyA;
    
    FirstLoginKeyExchangeCallback(final FirstLoginCallback parent, final LoginResult loginResult, final String keyA) {
        super();
        this.parent = parent;
        this.loginResult = loginResult;
        this.keyA = keyA;
    }
    
    @Override
    public void requestFailed(final String s) {
        this.parent.serverLoginCallback.serverLoginComplete(false, this.parent.context.getString(R.string.controller_serverLoginFailed), this.loginResult);
    }
    
    @Override
    public void requestSuccess(final KeyExchangeResult keyExchangeResult) {
        // The auth table is cleared before the insert so it holds only this login's row. The
        // system time is stored as its intValue.
        this.parent.dbManager.dropAuthTable();
        this.parent.dbManager.addAuthDetails(this.parent.authCode, this.loginResult.getSession(), this.loginResult.getParamcrc(), 0, 0, this.loginResult.getSystemTime().intValue());
        final String keyB = keyExchangeResult.getKeyb();
        this.parent.dbManager.addEncryptedKey(SecurityUtils.generateKeyX(this.keyA, keyB));
        try {
            this.parent.webServices.getParams(this.loginResult.getSession(), this.parent.controller.getAppVersionNumberWithBundle(this.parent.context), this.parent.baseUrl, new FirstLoginParamsCallback(this));
        }
        catch (Exception ex) {
            // If starting the params request throws, the auth row just written is dropped again,
            // so an unfinished first login leaves no stored session.
            this.parent.dbManager.dropAuthTable();
            this.parent.serverLoginCallback.serverLoginComplete(false, this.parent.context.getString(R.string.controller_serverLoginFailed), this.loginResult);
        }
    }
}
