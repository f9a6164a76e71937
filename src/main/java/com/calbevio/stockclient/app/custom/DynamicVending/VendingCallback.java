/*
 * Lets the host receive the first prompt's views, a chosen option's callback value, and
 * cancellation.
 */
package com.calbevio.stockclient.app.custom.DynamicVending;

import android.view.View;

import java.util.List;

public interface VendingCallback {
    public void onOptionSelected(String callBack);

    public void onViewsReady(List<View> views);

    public void onCancel();
}
