/*
 * Continues a first login: on success it makes a random client key and sends it with the new
 * session as a key exchange request, and on failure it ends login as not complete. Its fields are
 * shared state: the next callbacks keep a link to this object and read the database, context,
 * callback, auth code and URL from it.
 */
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
    final Controller controller;
    final ServerLoginCallback serverLoginCallback;
    final Context context;
    final DBManager dbManager;
    final String authCode;
    final String imei;
    final WebServices webServices;
    final String baseUrl;

    FirstLoginCallback(final Controller controller, final ServerLoginCallback serverLoginCallback, final Context context, final DBManager dbManager, final String authCode, final String imei, final WebServices webServices, final String baseUrl) {
        super();
        this.controller = controller;
        this.serverLoginCallback = serverLoginCallback;
        this.context = context;
        this.dbManager = dbManager;
        this.authCode = authCode;
        this.imei = imei;
        this.webServices = webServices;
        this.baseUrl = baseUrl;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "First login failed with - " + s);
        // The failure message is wrapped in a LoginResult with error code 999 and zeroed fields,
        // so the not-complete handler still gets a result object.
        this.controller.serverLoginNotComplete(this.serverLoginCallback, new LoginResult(999, s, 0, 0, 0, 0.0f, false, ""), this.context);
    }

    @Override
    public void requestSuccess(final LoginResult loginResult) {
        // keyA is 16 random bytes as lowercase hex.
        final byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        final StringBuilder keyA = new StringBuilder();
        for (final byte b : bytes) {
            // Masking maps the signed byte to 0..255 so each byte gives exactly two digits, e.g.
            // -1 becomes 255 and prints as ff; 16 bytes give 32 characters.
            keyA.append(String.format("%02x", b & 0xff));
        }
        // The same keyA string goes to the server and into the next callback, which later combines
        // it with the server's keyB.
        this.webServices.getKeyExchangeV1(new KeyExchangeRequest(keyA.toString(), loginResult.getSession()), this.baseUrl, new FirstLoginKeyExchangeCallback(this, loginResult, keyA.toString()));
    }
}
