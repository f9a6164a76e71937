package services.web.myLibrary.library.controller;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.WebServices;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.KeyExchangeRequest;
import services.web.myLibrary.library.webservices.Rest.LoginResult;

/**
 * Handles the first login's response by starting the key exchange with a fresh keyA, which
 * FirstLoginKeyExchangeCallback combines with the server's keyB.
 */
class FirstLoginCallback implements DefaultRequestCallback<LoginResult, String> {
    final Controller this$0;
    final ServerLoginCallback val$serverLoginCallback;
    final Context val$context;
    final DBManager val$dbManager;
    final String val$authcode;
    final String val$imei;
    final WebServices val$webServices;
    final String val$baseUrl;

    FirstLoginCallback(final Controller this$0, final ServerLoginCallback val$serverLoginCallback, final Context val$context, final DBManager val$dbManager, final String val$authcode, final String val$imei, final WebServices val$webServices, final String val$baseUrl) {
        super();
        this.this$0 = this$0;
        this.val$serverLoginCallback = val$serverLoginCallback;
        this.val$context = val$context;
        this.val$dbManager = val$dbManager;
        this.val$authcode = val$authcode;
        this.val$imei = val$imei;
        this.val$webServices = val$webServices;
        this.val$baseUrl = val$baseUrl;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "First login failed with - " + s);
        this.this$0.serverLoginNotComplete(this.val$serverLoginCallback, new LoginResult(999, s, 0, 0, 0, 0.0f, false, ""), this.val$context);
    }

    @Override
    public void requestSuccess(final LoginResult loginResult) {
        // keyA is 16 random bytes as lowercase hex.
        final byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        final StringBuilder keyA = new StringBuilder();
        for (final byte b : bytes) {
            keyA.append(String.format("%02x", b & 0xff));
        }
        this.val$webServices.getKeyExchangeV1(new KeyExchangeRequest(keyA.toString(), loginResult.getSession()), this.val$baseUrl, new FirstLoginKeyExchangeCallback(this, loginResult, keyA.toString()));
    }
}
