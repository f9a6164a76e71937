/*
 * Handles the online login response. A failed request or a nonzero error code ends the login as
 * not complete. Otherwise it logs a login event to Firebase Analytics and compares the parameter
 * CRC. If the CRC matches and the MyPrefs flag forceParamsUpdate is not set, it saves the session
 * and finishes, going through return-stock handling when the result asks for it. Otherwise it
 * saves the session and fetches parameters through OnlineLoginParamsCallback.
 */
package services.web.myLibrary.library.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;

class OnlineLoginCallback implements DefaultRequestCallback<LoginResult, String> {
    final OnlineLoginThread parent;
    
    OnlineLoginCallback(final OnlineLoginThread parent) {
        super();
        this.parent = parent;
    }
    
    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Login request failed with - " + s);
        // A transport failure has no LoginResult, so one is built with error code 999 and the
        // failure text as its second argument; the caller still gets a result object.
        this.parent.controller.serverLoginNotComplete(this.parent.callback, new LoginResult(999, s, 0, 0, 0, 0.0f, false, ""), this.parent.context);
    }
    
    @Override
    public void requestSuccess(final LoginResult loginResult) {
        if (loginResult.getErrorcode() == 0) {
            final Bundle bundle = new Bundle();
            bundle.putString("method", "Online");
            this.parent.firebaseAnalytics.logEvent("login", bundle);
            // This is false when the preference was never written. When it is true, params are
            // fetched even if the CRC matches.
            final boolean forceParamsUpdate = this.parent.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("forceParamsUpdate", false);
            if (this.parent.controller.paramsCRCMatch(this.parent.context, loginResult.getParamcrc()) && !forceParamsUpdate) {
                Log.e(Controller.TAG, "Server login params crc match");
                this.parent.dbManager.updateAuthTable(loginResult.getSession(), loginResult.getParamcrc(), 0);
                if (loginResult.isReturnStock()) {
                    this.parent.controller.handleReturnStock(loginResult, this.parent.webServices, this.parent.baseUrl, this.parent.callback, this.parent.context, this.parent.dbManager, this.parent.firebaseAnalytics);
                }
                else {
                    this.parent.controller.serverLoginComplete(this.parent.callback, loginResult, this.parent.context, null, this.parent.baseUrl);
                }
                return;
            }
            // The mismatch path also saves the new session and CRC before fetching params, just as
            // the matching path does.
            this.parent.dbManager.updateAuthTable(loginResult.getSession(), loginResult.getParamcrc(), 0);
            Log.i("PARAMS MISMATCH: ", String.valueOf(true));
            Log.i(Controller.TAG, "Force update is - " + forceParamsUpdate);
            try {
                this.parent.webServices.getParams(loginResult.getSession(), this.parent.controller.getAppVersionNumberWithBundle(this.parent.context), this.parent.baseUrl, new OnlineLoginParamsCallback(this, loginResult, forceParamsUpdate));
            }
            catch (Exception ex) {
                // An exception while starting the params request ends the login as not complete,
                // carrying the successful loginResult.
                Log.e(Controller.TAG, "Unknown exception getting params");
                this.parent.controller.serverLoginNotComplete(this.parent.callback, loginResult, this.parent.context);
            }
        }
        else {
            Log.e(Controller.TAG, "Login error code was not zero.");
            this.parent.controller.serverLoginNotComplete(this.parent.callback, loginResult, this.parent.context);
        }
    }
}
