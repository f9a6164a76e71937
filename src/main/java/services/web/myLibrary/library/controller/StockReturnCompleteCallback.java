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
    final List<StockReturnItem> returnList;

    StockReturnCompleteCallback(final StockReturnCallback parent, final List<StockReturnItem> returnList) {
        super();
        this.parent = parent;
        this.returnList = returnList;
    }

    @Override
    public void requestFailed(final String s) {
        Log.e(Controller.TAG, "Stock return complete failure - " + s);
        this.parent.controller.serverLoginComplete(this.parent.callback, this.parent.loginResult, this.parent.context, null, this.parent.baseUrl);
    }

    @Override
    public void requestSuccess(final StockReturnCompleteResult stockReturnCompleteResult) {
        for (final StockReturnItem item : this.returnList) {
            for (final StockItem stockItem : this.parent.dbManager.getStock(item.getPid(), item.getQty())) {
                this.parent.dbManager.deleteStock(stockItem.getSid());
            }
        }
        this.parent.callback.serverLoginReturnStock(stockReturnCompleteResult.getText());
        this.parent.controller.serverLoginComplete(this.parent.callback, this.parent.loginResult, this.parent.context, null, this.parent.baseUrl);
    }
}
