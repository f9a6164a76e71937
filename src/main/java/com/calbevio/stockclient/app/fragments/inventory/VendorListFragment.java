/*
 * Shows the vendors from the controller in the shared stock list layout, with the button bar
 * hidden. Tapping a row toggles its selection inside the VendorAdapter, and the list then redraws.
 */
package com.calbevio.stockclient.app.fragments.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.stockclient.app.fragments.adapters.VendorAdapter;
import com.calbevio.vend.ace.R;

/**
 * Inventory tab that lists the vendors stored on the device, with selectable rows.
 */
public class VendorListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stock_sub_fragment_layout, null);
        ListView listView = v.findViewById(R.id.stockList);
        v.findViewById(R.id.buttonlayout).setVisibility(View.GONE);
        // The adapter is final so the click listener below can reach it, and it is the only place
        // the selection state is kept.
        final VendorAdapter adapter = new VendorAdapter(getActivity(), controller.getVendorList(getActivity()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the same row twice returns it to its earlier state, and the state is
                // lost when the view is recreated.
                adapter.toggleSelection(position);
                // Makes the list redraw so the toggled row shows its new state.
                adapter.notifyDataSetChanged();
            }
        });
        return v;
    }
}
