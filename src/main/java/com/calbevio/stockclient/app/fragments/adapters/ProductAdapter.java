/*
 * Lists products with a number, a name and the available stock, and draws each row as ticked or
 * not from a list of selected positions. toggleSelection flips a position in selectedPositions,
 * and the next getView for that row reads it to pick the background and checkbox image. The stock
 * figure comes from the Controller passed in, queried by product id each time a row is drawn.
 */
package com.calbevio.stockclient.app.fragments.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevio.vend.ace.R;

import java.util.ArrayList;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.webservices.Rest.Product;

@SuppressWarnings("ALL")
public class ProductAdapter extends ArrayAdapter<Product> {
    final Context context;
    private final ArrayList<Product> products;
    private final Controller controller;
    /**
     * Raw list of boxed Integer positions; contains and indexOf compare them with autoboxed ints.
     */
    private ArrayList selectedPositions = new ArrayList();

    public ProductAdapter(Context context, ArrayList<Product> products, Controller controller) {
        super(context, R.layout.stock_inventory_list_item, products);

        this.context = context;
        this.products = products;
        this.controller = controller;
    }

    /**
     * A first call adds pos and a second removes it; nothing here redraws the list, so the change
     * shows only when the list redraws.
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

        TextView productName = rowView.findViewById(R.id.stockName);

        TextView stockAvailable = rowView.findViewById(R.id.stockAvailable);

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

        // The int sum is worked out before the string join, so position 0 reads "1." rather than
        // "01.".
        amount.setText(String.valueOf(position + 1 + "."));
        Log.i("PRODUCT PID: ", String.valueOf(products.get(position).getPid()));
        productName.setText(products.get(position).getName());
        // The quantity is looked up again on each draw, so a redrawn row shows the current value.
        stockAvailable.setText(String.valueOf(controller.getStockQuantity(products.get(position).getPid(), context)));

        return rowView;
    }
}
