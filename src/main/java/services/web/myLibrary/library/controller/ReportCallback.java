package services.web.myLibrary.library.controller;

import android.content.Context;

import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.ReportResult;

/**
 * Callback for a report: the text goes to "MyPrefs" under "REPORT STRING" before the caller's
 * callback runs, because the report screens read it from there.
 */
class ReportCallback implements DefaultRequestCallback<ReportResult, String> {
    final Controller controller;
    final Context context;
    final DefaultRequestCallback<ReportResult, String> callback;

    ReportCallback(final Controller controller, final Context context, final DefaultRequestCallback<ReportResult, String> callback) {
        super();
        this.controller = controller;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void requestFailed(final String s) {
        this.callback.requestFailed(s);
    }

    @Override
    public void requestSuccess(final ReportResult reportResult) {
        // commit, not apply: the caller reads the text back as soon as it is told.
        this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("REPORT STRING", reportResult.getText()).commit();
        this.callback.requestSuccess(reportResult);
    }
}
