package services.web.myLibrary.library.controller;

import services.web.myLibrary.library.R;
import services.web.myLibrary.library.util.SecurityUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.KeyExchangeResult;
import services.web.myLibrary.library.webservices.Rest.LoginResult;

/**
 * Completes the key exchange by storing the auth details and the combined key, then requests
 * params.
 */
class FirstLoginKeyExchangeCallback implements DefaultRequestCallback<KeyExchangeResult, String> {
    final FirstLoginCallback parent;
    final LoginResult val$loginResult;
    final String val$keyA;
    
    FirstLoginKeyExchangeCallback(final FirstLoginCallback parent, final LoginResult val$loginResult, final String val$keyA) {
        super();
        this.parent = parent;
        this.val$loginResult = val$loginResult;
        this.val$keyA = val$keyA;
    }
    
    @Override
    public void requestFailed(final String s) {
        // A failed exchange reports login failure with the localized message and leaves the auth
        // table untouched.
        this.parent.val$serverLoginCallback.serverLoginComplete(false, this.parent.val$context.getString(R.string.controller_serverLoginFailed), this.val$loginResult);
    }
    
    @Override
    public void requestSuccess(final KeyExchangeResult keyExchangeResult) {
        // The auth table holds one login, so old rows are dropped before the new session, param
        // CRC and system time are written.
        this.parent.val$dbManager.dropAuthTable();
        this.parent.val$dbManager.addAuthDetails(this.parent.val$authcode, this.val$loginResult.getSession(), this.val$loginResult.getParamcrc(), 0, 0, this.val$loginResult.getSystemTime().intValue());
        final String keyB = keyExchangeResult.getKeyb();
        // The stored key combines this client's keyA with the keyB from this response.
        this.parent.val$dbManager.addEncryptedKey(SecurityUtils.generateKeyX(this.val$keyA, keyB));
        try {
            this.parent.val$webServices.getParams(this.val$loginResult.getSession(), this.parent.this$0.getAppVersionNumberWithBundle(this.parent.val$context), this.parent.val$baseUrl, new FirstLoginParamsCallback(this));
        }
        catch (Exception ex) {
            // If the params request throws, the auth rows just written are dropped again before
            // the failure is reported.
            this.parent.val$dbManager.dropAuthTable();
            this.parent.val$serverLoginCallback.serverLoginComplete(false, this.parent.val$context.getString(R.string.controller_serverLoginFailed), this.val$loginResult);
        }
    }
}
