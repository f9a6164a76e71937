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
    final Context context;
    final DBManager dbManager;
    final FirebaseAnalytics firebaseAnalytics;
    final DefaultRequestCallback<StockResult, String> callback;

    StockDownloadCallback(final Controller controller, final Context context, final DBManager dbManager, final FirebaseAnalytics firebaseAnalytics, final DefaultRequestCallback<StockResult, String> callback) {
        super();
        this.controller = controller;
        this.context = context;
        this.dbManager = dbManager;
        this.firebaseAnalytics = firebaseAnalytics;
        this.callback = callback;
    }

    @Override
    public void requestFailed(final String s) {
        this.callback.requestFailed(s);
    }

    @Override
    public void requestSuccess(final StockResult stockResult) {
        int lastsid = this.dbManager.getLastSid();
        for (final StockItem item : stockResult.getStocklist()) {
            this.dbManager.addStock(String.valueOf(item.getExpirydate()), item.getPincode(), item.getPid(), item.getSerialnumber(), item.getSid(), item.getDid());
            lastsid = Math.max(lastsid, item.getSid());
        }
        this.dbManager.setLastSid(lastsid);
        AnalyticsHelper.sendDownloadStockAnalytics(this.firebaseAnalytics, stockResult.getStocklist(), this.context);
        this.callback.requestSuccess(stockResult);
    }
}
