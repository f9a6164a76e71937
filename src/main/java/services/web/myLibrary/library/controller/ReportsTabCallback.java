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
    final ServerLoginCallback callback;
    final LoginResult loginResult;
    final Context context;
    final DBManager dbManager;
    final ParamResult paramResult;
    final String baseUrl;

    ReportsTabCallback(final Controller controller, final ServerLoginCallback callback, final LoginResult loginResult, final Context context, final DBManager dbManager, final ParamResult paramResult, final String baseUrl) {
        super();
        this.controller = controller;
        this.callback = callback;
        this.loginResult = loginResult;
        this.context = context;
        this.dbManager = dbManager;
        this.paramResult = paramResult;
        this.baseUrl = baseUrl;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Reports tab call failure - " + s);
        this.controller.serverLoginNotComplete(this.callback, this.loginResult, this.context);
    }

    @Override
    public void requestSuccess(final ReportsTabV1Response reportsTabV1Response) {
        if (reportsTabV1Response.getErrorcode() != null && reportsTabV1Response.getErrorcode() != 0) {
            requestFailed(reportsTabV1Response.getErrorstring());
            return;
        }
        this.controller.saveReportsTab(this.dbManager, reportsTabV1Response.getReportlist());
        this.controller.serverLoginComplete(this.callback, this.loginResult, this.context, this.paramResult, this.baseUrl);
    }
}
