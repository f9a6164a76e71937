/*
 * Shows one row per device configuration: number, IMEI, merchant and device name, currency, print
 * setting and address. On phones each row sits in a horizontal scroll view, and while attached it
 * passes its scroll offset to the ScrollListener whenever its window's view tree reports a scroll.
 * The caller supplies that listener through setScrollListener. Tablets get no scroll wiring.
 */
package com.calbevio.stockclient.app.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.calbevio.vend.ace.R;

import java.util.ArrayList;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.webservices.SharedDefinitions.SystemParams;

@SuppressWarnings("ALL")
public class SystemParamsAdapter extends ArrayAdapter<SystemParams> {
    final Context context;
    private final ArrayList<SystemParams> systemParams;

    /**
     * Receives row scroll offsets on phones; onScrollChanged calls it with no null check, so it
     * must be set before any phone row is attached and scrolled.
     */
    private ScrollListener scrollListener;

    public SystemParamsAdapter(Context context, ArrayList<SystemParams> systemParams) {
        super(context, R.layout.config_list_item, systemParams);

        this.context = context;
        this.systemParams = systemParams;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.config_list_item, parent, false);

        TextView orderOf = rowView.findViewById(R.id.orderOf);
        TextView imei = rowView.findViewById(R.id.imei);
        TextView merchantName = rowView.findViewById(R.id.merchantName);
        TextView deviceName = rowView.findViewById(R.id.deviceName);
        TextView currency = rowView.findViewById(R.id.currency);
        TextView printConfig = rowView.findViewById(R.id.printConfig);
        TextView address = rowView.findViewById(R.id.address);

        if (!Controller.isTablet(context)) {
            final HorizontalScrollView scrollView = rowView.findViewById(R.id.config_list_item_scrollview);
            // A view tree observer reports scrolls anywhere in the window, not just in this row,
            // so each attached row sends its own current scrollX on every such event.
            final ViewTreeObserver.OnScrollChangedListener onScrollChanged = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    scrollListener.onScroll(scrollView.getScrollX());
                }
            };
            // Each getView call inflates a new row. Its listener sits in the window's view tree
            // observer only while the row is attached, so rows the list drops leave none behind.
            scrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.getViewTreeObserver().addOnScrollChangedListener(onScrollChanged);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnScrollChangedListener(onScrollChanged);
                }
            });
        }

        // Without a list every text keeps the value its layout gives.
        if (systemParams != null) {
            // Counts from one with a trailing dot: position 2 reads "3.".
            orderOf.setText(String.valueOf(position + 1 + "."));
            imei.setText(systemParams.get(position).getImei());
            merchantName.setText(systemParams.get(position).getMerchantName());
            deviceName.setText(systemParams.get(position).getDeviceName());
            currency.setText(systemParams.get(position).getCurrency());
            printConfig.setText(String.valueOf(systemParams.get(position).getPrintConfig()));
            address.setText(systemParams.get(position).getAddress());
        }

        return rowView;
    }

    /**
     * Receives the horizontal scroll offset, in pixels, of a phone row's scroll view.
     */
    public interface ScrollListener {
        void onScroll(int scrollX);
    }
}
