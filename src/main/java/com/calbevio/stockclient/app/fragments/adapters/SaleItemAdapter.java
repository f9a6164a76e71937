/*
 * Shows each sale with its stock id, a formatted sale time and the cashier name. getView reads the
 * sale fields straight from the list passed in, and formatSaleDate turns the sale time, given as
 * whole seconds since the epoch, into local clock time as text.
 */
package com.calbevio.stockclient.app.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calbevio.vend.ace.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import services.web.myLibrary.library.webservices.Rest.SaleItem;

public class SaleItemAdapter extends ArrayAdapter<SaleItem> {
    final Context context;
    private final ArrayList<SaleItem> saleItems;

    public SaleItemAdapter(Context context, ArrayList<SaleItem> saleItems) {
        super(context, R.layout.sales_list_item, saleItems);

        this.context = context;
        this.saleItems = saleItems;
    }

    /**
     * Multiplies seconds by 1000, shifts the time by the device zone's offset at that instant,
     * then formats in UTC, which prints local time. For "0" on a device at UTC+2 the result is
     * "01/1/1970 02:00:00"; the month has no leading zero. Text that is not a whole number makes
     * Long.valueOf throw NumberFormatException.
     */
    private String formatSaleDate(String date) {
        DateFormat sdf = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
        // The offset is added below, so the formatter must not add it again.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getDefault();
        cal.setTimeInMillis(Long.valueOf(date) * 1000);
        cal.add(Calendar.MILLISECOND, tz.getOffset(cal.getTimeInMillis()));

        return sdf.format(cal.getTime());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.sales_list_item, parent, false);

        TextView stockId = rowView.findViewById(R.id.stockIdListItem);
        TextView saleDate = rowView.findViewById(R.id.saleDateListItem);
        TextView cashierName = rowView.findViewById(R.id.cashierNameListItem);

        // Without a list the row keeps the texts its layout gives.
        if (saleItems != null) {
            stockId.setText(String.valueOf(saleItems.get(position).getSid()));
            saleDate.setText(formatSaleDate(String.valueOf(saleItems.get(position).getSaledate())));
            cashierName.setText(saleItems.get(position).getCashier());
        }

        return rowView;
    }
}
