/*
 * Finishes the app-file login path. A successful reports-tab reply replaces the stored report tabs
 * and completes the login; a failure ends it as not complete. The controller, callback, session
 * and context are all reached through the creating AppFilesConsumer and its AppFilesCallback.
 */
package services.web.myLibrary.library.controller;

import android.util.Log;

import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.ReportsTabV1Response;

/**
 * Last step of the app-file path: the report tabs are stored and the login completes.
 */
class AppFilesReportsTabCallback implements DefaultRequestCallback<ReportsTabV1Response, String> {
    final AppFilesConsumer parent;

    AppFilesReportsTabCallback(final AppFilesConsumer parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Reports tab call failure - " + s);
        this.parent.parent.controller.serverLoginNotComplete(this.parent.parent.callback, this.parent.parent.loginResult, this.parent.parent.context);
    }

    @Override
    public void requestSuccess(final ReportsTabV1Response reportsTabV1Response) {
        // A null error code counts as success. Any nonzero code goes through requestFailed, so
        // both kinds of failure are logged and end the login the same way.
        if (reportsTabV1Response.getErrorcode() != null && reportsTabV1Response.getErrorcode() != 0) {
            requestFailed(reportsTabV1Response.getErrorstring());
            return;
        }
        // Tabs are saved before serverLoginComplete, which posts unsent sales before the callback
        // hears of success.
        this.parent.parent.controller.saveReportsTab(this.parent.parent.dbManager, reportsTabV1Response.getReportlist());
        this.parent.parent.controller.serverLoginComplete(this.parent.parent.callback, this.parent.parent.loginResult, this.parent.parent.context, this.parent.parent.paramResult, this.parent.parent.baseUrl);
    }
}
