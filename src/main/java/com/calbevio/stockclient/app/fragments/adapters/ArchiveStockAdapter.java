/*
 * Fills each row of a list of archived stock records with a number counted from one, a serial
 * number, a time and a reprint count, and tracks which rows the user has ticked. toggleSelection
 * adds or drops a row position in selectedPositions, getView reads that list to draw each row as
 * checked or unchecked, and getSelectedItems turns the stored positions back into records. The
 * adapter keeps a reference to the caller's list, so positions point at whatever that list holds
 * when they are read.
 */
package com.calbevio.stockclient.app.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbevio.vend.ace.R;

import java.util.ArrayList;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.webservices.SharedDefinitions.ArchiveStock;

@SuppressWarnings("ALL")
public class ArchiveStockAdapter extends ArrayAdapter<ArchiveStock> {
    private Context context;
    private ArrayList<ArchiveStock> archiveStocks;
    /**
     * Positions of ticked rows, in the order they were first ticked; a position appears at most
     * once because a second toggleSelection call removes it.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    public ArchiveStockAdapter(Context context, ArrayList<ArchiveStock> archiveStocks) {
        super(context, R.layout.reprint_list_item, archiveStocks);

        this.context = context;
        this.archiveStocks = archiveStocks;
    }

    /**
     * Returns records in tick order, not list order: ticking 3 and then 0 yields item 3 and then
     * item 0. It first asks the list to redraw, so row checkmarks match selectedPositions.
     */
    public ArrayList<ArchiveStock> getSelectedItems() {
        notifyDataSetChanged();
        ArrayList<ArchiveStock> selectedStockArchives = new ArrayList<>();
        for (int i = 0; i < selectedPositions.size(); i++) {
            int position = selectedPositions.get(i);
            // Positions past the end of the list are skipped, which covers a list that shrank
            // after its rows were ticked.
            if (position < archiveStocks.size())
                selectedStockArchives.add(archiveStocks.get(position));
        }
        return selectedStockArchives;
    }

    public void toggleSelection(int pos){
        if(selectedPositions.contains(pos)){
            // indexOf gives the slot in the list, and remove with an int argument removes that
            // slot, not a matching value.
            int id = selectedPositions.indexOf(pos);
            selectedPositions.remove(id);
        }
        else {
            selectedPositions.add(pos);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so both branches below must set every visual state.
        View rowView = inflater.inflate(R.layout.reprint_list_item, parent, false);

        ViewGroup rowBackground;
        // The row container has a different layout class on phones and tablets, and the cast must
        // match the class the layout uses under this id.
        if (!Controller.isTablet(context)){
            rowBackground = (LinearLayout) rowView.findViewById(R.id.archiveListRow);
        } else {
            rowBackground = (RelativeLayout) rowView.findViewById(R.id.archiveListRow);
        }

        ImageView checkBox = rowView.findViewById(R.id.checkBox);
        TextView number = rowView.findViewById(R.id.number);
        TextView serialNumber = rowView.findViewById(R.id.serialNumber);
        TextView time = rowView.findViewById(R.id.time);
        TextView status = rowView.findViewById(R.id.status);

        //SetUpBoxes
        if(selectedPositions.contains(position)){
            rowView.setSelected(true);
            rowBackground.setBackgroundResource(R.drawable.bg_selected);
            checkBox.setBackgroundResource(R.drawable.checked);
        }
        else{
            rowView.setSelected(false);
            rowBackground.setBackgroundResource(R.color.transparent);
            checkBox.setBackgroundResource(R.drawable.unchecked);
        }

        // Counts from one: position 0 reads 1.
        number.setText(String.valueOf(position + 1));
        serialNumber.setText(archiveStocks.get(position).getSerialnumber());
        time.setText(String.valueOf(archiveStocks.get(position).getDateTime()));
        status.setText(String.valueOf(archiveStocks.get(position).getReprints()));

        return rowView;
    }
}
