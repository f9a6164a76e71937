package services.web.myLibrary.library.controller;

import android.content.Context;
import android.util.Log;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ParamResult;
import services.web.myLibrary.library.webservices.Rest.ReportsTabV1Response;

/**
 * Callback for the report tabs when no app files are fetched first: the tabs are stored and the
 * login completes.
 */
class ReportsTabCallback implements DefaultRequestCallback<ReportsTabV1Response, String> {
    final Controller controller;
    final ServerLoginCallback val$callback;
    final LoginResult val$loginResult;
    final Context val$context;
    final DBManager val$dbManager;
    final ParamResult val$paramResult;
    final String val$baseUrl;

    ReportsTabCallback(final Controller controller, final ServerLoginCallback val$callback, final LoginResult val$loginResult, final Context val$context, final DBManager val$dbManager, final ParamResult val$paramResult, final String val$baseUrl) {
        super();
        this.controller = controller;
        this.val$callback = val$callback;
        this.val$loginResult = val$loginResult;
        this.val$context = val$context;
        this.val$dbManager = val$dbManager;
        this.val$paramResult = val$paramResult;
        this.val$baseUrl = val$baseUrl;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Reports tab call failure - " + s);
        this.controller.serverLoginNotComplete(this.val$callback, this.val$loginResult, this.val$context);
    }

    @Override
    public void requestSuccess(final ReportsTabV1Response reportsTabV1Response) {
        if (reportsTabV1Response.getErrorcode() != null && reportsTabV1Response.getErrorcode() != 0) {
            requestFailed(reportsTabV1Response.getErrorstring());
            return;
        }
        this.controller.saveReportsTab(this.val$dbManager, reportsTabV1Response.getReportlist());
        this.controller.serverLoginComplete(this.val$callback, this.val$loginResult, this.val$context, this.val$paramResult, this.val$baseUrl);
    }
}
