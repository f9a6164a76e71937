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
    final Context val$context;
    final DefaultRequestCallback<ReportResult, String> val$callback;

    ReportCallback(final Controller controller, final Context val$context, final DefaultRequestCallback<ReportResult, String> val$callback) {
        super();
        this.controller = controller;
        this.val$context = val$context;
        this.val$callback = val$callback;
    }

    @Override
    public void requestFailed(final String s) {
        this.val$callback.requestFailed(s);
    }

    @Override
    public void requestSuccess(final ReportResult reportResult) {
        // commit, not apply: the caller reads the text back as soon as it is told.
        this.val$context.getSharedPreferences("MyPrefs", 0).edit().putString("REPORT STRING", reportResult.getText()).commit();
        this.val$callback.requestSuccess(reportResult);
    }
}
