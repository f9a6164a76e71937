/*
 * Builds a list of text rows describing the printer the app's printer manager reports as
 * connected, and shows them in the shared stock list layout through a StringAdapter. The rows are
 * the printer type, then the name if set, then the saved network address for network printers.
 * When there is no printer manager or no connected printer, the list is empty.
 */
package com.calbevio.stockclient.app.fragments.inventory;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbevio.stockclient.app.Printer.PrinterDetails;
import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.stockclient.app.fragments.adapters.StringAdapter;
import com.calbevio.vend.ace.R;

import java.util.ArrayList;

/**
 * Inventory tab for the one printer in use: its type, its name when it has one and, for a
 * network printer, the address it connects to (as printer setup shows it).
 */
public class PrinterFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stock_sub_fragment_layout, null);
        ListView listView = v.findViewById(R.id.stockList);
        // The shared layout has a button bar, which is hidden because this tab registers no
        // actions.
        v.findViewById(R.id.buttonlayout).setVisibility(View.GONE);
        ArrayList<String> details = new ArrayList<>();
        // The cast requires the application object to be a StockClientApplication.
        PrinterManager printerManager = ((StockClientApplication) getActivity().getApplication()).getPrinterManager();
        // A missing printer manager is treated the same as having no connected printer, which
        // leaves the list empty.
        PrinterDetails printer = printerManager != null ? printerManager.getCurrentlyConnectedPrinter() : null;
        if (printer != null) {
            details.add(printer.getPrinterTypeAsString(getActivity()));
            // The name row is added only when the printer has a name, so row positions vary
            // between printers.
            if (printer.getPrinterName() != null) {
                details.add(printer.getPrinterName());
            }
            if (printer.isNetworkPrinter()) {
                // The address comes from the "ipAddress" key in the "MyPrefs" preferences, not
                // from the printer object, and falls back to a fixed default when nothing has been
                // saved.
                details.add(getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("ipAddress", "192.168.123.100"));
            }
        }
        // Rows keep their insertion order: type, name, address.
        listView.setAdapter(new StringAdapter(getActivity(), details));
        return v;
    }
}
