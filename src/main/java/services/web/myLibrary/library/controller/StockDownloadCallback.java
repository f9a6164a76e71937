package services.web.myLibrary.library.controller;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.Rest.StockResult;

/**
 * Callback for the stock download: stores every voucher and the highest stock id received, which
 * the next download reports as lastsid, then tells the caller.
 */
class StockDownloadCallback implements DefaultRequestCallback<StockResult, String> {
    final Controller controller;
    final Context val$context;
    final DBManager val$dbManager;
    final FirebaseAnalytics val$firebaseAnalytics;
    final DefaultRequestCallback<StockResult, String> val$callback;

    StockDownloadCallback(final Controller controller, final Context val$context, final DBManager val$dbManager, final FirebaseAnalytics val$firebaseAnalytics, final DefaultRequestCallback<StockResult, String> val$callback) {
        super();
        this.controller = controller;
        this.val$context = val$context;
        this.val$dbManager = val$dbManager;
        this.val$firebaseAnalytics = val$firebaseAnalytics;
        this.val$callback = val$callback;
    }

    @Override
    public void requestFailed(final String s) {
        this.val$callback.requestFailed(s);
    }

    @Override
    public void requestSuccess(final StockResult stockResult) {
        int lastsid = this.val$dbManager.getLastSid();
        for (final StockItem item : stockResult.getStocklist()) {
            this.val$dbManager.addStock(String.valueOf(item.getExpirydate()), item.getPincode(), item.getPid(), item.getSerialnumber(), item.getSid(), item.getDid());
            lastsid = Math.max(lastsid, item.getSid());
        }
        this.val$dbManager.setLastSid(lastsid);
        AnalyticsHelper.sendDownloadStockAnalytics(this.val$firebaseAnalytics, stockResult.getStocklist(), this.val$context);
        this.val$callback.requestSuccess(stockResult);
    }
}
