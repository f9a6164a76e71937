/*
 * Shows plain strings as numbered rows, reusing the stock inventory row layout with its stock
 * column hidden. Each row's look comes from selectedPositions: a listed position draws with the
 * selected background and a checked box, and any other with a transparent background and an
 * unchecked box. A new row is inflated on each call, so each draw sets every one of those states.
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

@SuppressWarnings("ALL")
public class StringAdapter extends ArrayAdapter<String> {
    final Context context;
    private final ArrayList<String> strings;
    private ArrayList selectedPositions = new ArrayList();

    public StringAdapter(Context context, ArrayList<String> strings) {
        super(context, R.layout.stock_inventory_list_item, strings);

        this.context = context;
        this.strings = strings;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.stock_inventory_list_item, parent, false);

        RelativeLayout rowBackground = rowView.findViewById(R.id.inventory_list_row);

        ImageView checkBox = rowView.findViewById(R.id.checkBox);

        TextView amount = rowView.findViewById(R.id.amount);

        TextView productName = rowView.findViewById(R.id.stockName);

        TextView stockAvailable = rowView.findViewById(R.id.stockAvailable);
        // INVISIBLE rather than GONE keeps the column's space, so the shared layout's other views
        // stay where it puts them.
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

        // Counts from one with a trailing dot: position 4 reads "5.".
        amount.setText(String.valueOf(position + 1 + "."));
        // With a null list the name keeps the text its layout gives.
        if (strings != null) {
            productName.setText(strings.get(position));
        }

        return rowView;
    }
}
