package com.calbevio.stockclient.app.fragments.inventory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.stockclient.app.fragments.adapters.SystemParamsAdapter;
import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.util.SharedPrefsUtils;

/**
 * Inventory tab that lists the system params stored for this device ("KEY_IMEI"). On phones each
 * row scrolls sideways, and a scroll of one row moves the other shown rows to the same offset so
 * the columns stay lined up.
 */
public class ConfigFragment extends BaseFragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stock_sub_fragment_layout, null);
        listView = v.findViewById(R.id.stockList);
        v.findViewById(R.id.buttonlayout).setVisibility(View.GONE);
        String imei = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
        SystemParamsAdapter adapter = new SystemParamsAdapter(getActivity(), controller.getParams(getActivity(), imei));
        adapter.setScrollListener(new SystemParamsAdapter.ScrollListener() {
            @Override
            public void onScroll(int scrollX) {
                // A row already at the offset is skipped, so the scrolls this causes end here.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View row = listView.getChildAt(i).findViewById(R.id.config_list_item_scrollview);
                    if (row != null && row.getScrollX() != scrollX) {
                        row.scrollTo(scrollX, 0);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        return v;
    }
}
