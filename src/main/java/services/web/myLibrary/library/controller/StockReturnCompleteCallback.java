package services.web.myLibrary.library.controller;

import android.util.Log;

import java.util.List;

import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.Rest.StockReturnCompleteResult;
import services.web.myLibrary.library.webservices.Rest.StockReturnItem;

/**
 * The server has taken the stock back: for each item, the qty vouchers of its product that would
 * be sold next leave the local stock; the callback hears the server's text, and the login
 * completes.
 */
class StockReturnCompleteCallback implements DefaultRequestCallback<StockReturnCompleteResult, String> {
    final StockReturnCallback parent;
    final List<StockReturnItem> val$returnList;

    StockReturnCompleteCallback(final StockReturnCallback parent, final List<StockReturnItem> val$returnList) {
        super();
        this.parent = parent;
        this.val$returnList = val$returnList;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Stock return complete failure - " + s);
        this.parent.controller.serverLoginComplete(this.parent.val$callback, this.parent.val$loginResult, this.parent.val$context, null, this.parent.val$baseUrl);
    }

    @Override
    public void requestSuccess(final StockReturnCompleteResult stockReturnCompleteResult) {
        for (final StockReturnItem item : this.val$returnList) {
            for (final StockItem stockItem : this.parent.val$dbManager.getStock(item.getPid(), item.getQty())) {
                this.parent.val$dbManager.deleteStock(stockItem.getSid());
            }
        }
        this.parent.val$callback.serverLoginReturnStock(stockReturnCompleteResult.getText());
        this.parent.controller.serverLoginComplete(this.parent.val$callback, this.parent.val$loginResult, this.parent.val$context, null, this.parent.val$baseUrl);
    }
}
