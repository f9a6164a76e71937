package services.web.myLibrary.library.controller;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import services.web.myLibrary.library.webservices.Rest.StockItem;

public class AnalyticsHelper {

    /**
     * Logs one "download_stock" event with the number of vouchers downloaded and the product they
     * are for (the first item's pid; a download is for one product).
     */
    public static void sendDownloadStockAnalytics(FirebaseAnalytics firebaseAnalytics, List<StockItem> stockList, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("method", "Online");
        bundle.putInt("quantity", stockList.size());
        if (!stockList.isEmpty() && stockList.get(0).getPid() != null) {
            bundle.putInt("item_id", stockList.get(0).getPid());
        }
        firebaseAnalytics.logEvent("download_stock", bundle);
    }
}
