/*
 * Shows the registered user names as plain text rows in the shared stock list layout, with the
 * button bar hidden.
 */
package com.calbevio.stockclient.app.fragments.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.stockclient.app.fragments.adapters.StringAdapter;
import com.calbevio.vend.ace.R;

/**
 * Inventory tab that lists the names of the users registered on the device.
 */
public class UserListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stock_sub_fragment_layout, null);
        ListView listView = v.findViewById(R.id.stockList);
        v.findViewById(R.id.buttonlayout).setVisibility(View.GONE);
        // The names are read once when the view is created, so users added while this view exists
        // do not appear until it is rebuilt.
        listView.setAdapter(new StringAdapter(getActivity(), controller.getAllRegisteredUserNames(getActivity())));
        return v;
    }
}
