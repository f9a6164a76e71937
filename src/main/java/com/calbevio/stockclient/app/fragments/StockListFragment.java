/*
 * Lists the controller's products through a ProductAdapter and lets each tap toggle a row's
 * selection.
 */
package com.calbevio.stockclient.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import com.calbevio.stockclient.app.fragments.adapters.ProductAdapter;
import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.webservices.Rest.Product;

public class StockListFragment extends BaseFragment {
    ListView listView;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stock_sub_fragment_layout, null);
        listView = v.findViewById(R.id.stockList);
        View buttonLayout = v.findViewById(R.id.buttonlayout);
        // The shared layout's button bar is hidden, so this screen only shows the list and toggles
        // rows.
        buttonLayout.setVisibility(View.GONE);
        // The cast only succeeds when getProductList returns an ArrayList at runtime; any other
        // List type throws ClassCastException here.
        ArrayList<Product> list = (ArrayList<Product>) controller.getProductList(getActivity());
        final ProductAdapter adapter = new ProductAdapter(getActivity(), list,controller);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection state lives in the adapter; notifyDataSetChanged redraws the rows so
                // the toggled state shows.
                adapter.toggleSelection(position);
                adapter.notifyDataSetChanged();
            }
        });
        return v;
    }
}
