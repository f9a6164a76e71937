/*
 * Lists vendors as numbered rows in the shared stock inventory layout with the stock column
 * hidden, drawing each row as ticked or not. toggleSelection flips a position in
 * selectedPositions, and getView reads that list the next time it draws the row. Nothing here
 * redraws the list, so a toggle shows only after the list redraws.
 */
package com.calbevio.stockclient.app.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevio.vend.ace.R;

import java.util.ArrayList;

import services.web.myLibrary.library.webservices.Rest.Vendor;

@SuppressWarnings("ALL")
public class VendorAdapter extends ArrayAdapter<Vendor> {
    final Context context;
    private final ArrayList<Vendor> vendors;
    private ArrayList selectedPositions = new ArrayList();

    public VendorAdapter(Context context, ArrayList<Vendor> vendors) {
        super(context, R.layout.stock_inventory_list_item, vendors);

        this.context = context;
        this.vendors = vendors;
    }

    /**
     * A first call with a position adds it and a second removes it, by finding its slot with
     * indexOf and removing at that slot.
     */
    public void toggleSelection(int pos) {
        if (selectedPositions.contains(pos)) {
            int id = selectedPositions.indexOf(pos);
            selectedPositions.remove(id);
        } else {
            selectedPositions.add(pos);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.stock_inventory_list_item, parent, false);

        RelativeLayout rowBackground = rowView.findViewById(R.id.inventory_list_row);

        ImageView checkBox = rowView.findViewById(R.id.checkBox);

        TextView amount = rowView.findViewById(R.id.amount);

        TextView vendorName = rowView.findViewById(R.id.stockName);

        TextView stockAvailable = rowView.findViewById(R.id.stockAvailable);
        // INVISIBLE rather than GONE keeps the column's space, so the shared layout's other views
        // stay in place.
        stockAvailable.setVisibility(View.INVISIBLE);

        //SetUpBoxes
        if (selectedPositions.contains(position)) {
            rowView.setSelected(true);
            rowBackground.setBackgroundResource(R.drawable.bg_selected);
            checkBox.setBackgroundResource(R.drawable.checked);
        } else {
            rowView.setSelected(false);
            rowBackground.setBackgroundResource(R.color.transparent);
            checkBox.setBackgroundResource(R.drawable.unchecked);
        }

        // Counts from one with a trailing dot: position 0 reads "1.".
        amount.setText(String.valueOf(position + 1 + "."));
        // With a null list the name keeps the text its layout gives.
        if (vendors != null) {
            vendorName.setText(vendors.get(position).getName());
        }

        return rowView;
    }
}
