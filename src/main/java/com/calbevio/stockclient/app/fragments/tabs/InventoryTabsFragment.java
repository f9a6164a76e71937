/*
 * Shows an inventory screen with seven tab layouts, each labelled with a count, and swaps a child
 * fragment into the flInventory container to match the tapped tab. onCreateView binds the count
 * text views and tab layouts, marks the product tab selected, fills the counts through
 * refreshCounts and commits a StockListFragment as the first content. onClick ignores a tap on the
 * tab held in selectedTabLayout. For any other tab it marks only that tab selected and replaces
 * the container's fragment with a new instance for that tab. refreshCounts writes into views bound
 * in onCreateView, so it can only run after that method.
 */
package com.calbevio.stockclient.app.fragments.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.stockclient.app.fragments.StockListFragment;
import com.calbevio.stockclient.app.fragments.inventory.ArchiveListFragment;
import com.calbevio.stockclient.app.fragments.inventory.ConfigFragment;
import com.calbevio.stockclient.app.fragments.inventory.PrinterFragment;
import com.calbevio.stockclient.app.fragments.inventory.SalesListFragment;
import com.calbevio.stockclient.app.fragments.inventory.UserListFragment;
import com.calbevio.stockclient.app.fragments.inventory.VendorListFragment;
import com.calbevio.vend.ace.R;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.util.SharedPrefsUtils;

public class InventoryTabsFragment extends BaseFragment implements View.OnClickListener {

    private TextView productQty;
    private TextView vendorQty;
    private TextView salesQty, archiveQty;
    private TextView userQty, configQty;
    private TextView printerQty, iconQty;
    private RelativeLayout productTabLayout, vendorTabLayout, salesTabLayout, archiveTabLayout,
            userTabLayout, configTabLayout, printerTabLayout;
    /**
     * The tab whose fragment is currently shown; onClick compares the tapped view to it by
     * reference. It stays null until refreshCounts first runs.
     */
    private RelativeLayout selectedTabLayout;

    /**
     * Only sets the flag and clears no other tab, so it is used once, at creation, when no tab is
     * selected yet.
     */
    private void selectTab(RelativeLayout tabLayout) {
        tabLayout.setSelected(true);
    }

    /**
     * Each count is a controller list size or amount turned into text, for example 12 products
     * shows "12". It also resets selectedTabLayout to the product tab. A later call while another
     * tab is shown therefore makes the next tap on the product tab return early, even though that
     * tab's fragment is not displayed.
     */
    public void refreshCounts() {
        //Set qtys
        productQty.setText(String.valueOf(controller.getProductList(getActivity()).size()));
        vendorQty.setText(String.valueOf(controller.getVendorAmount(getActivity())));
        userQty.setText(String.valueOf(controller.getAllRegisteredUserNames(getActivity()).size()));
        archiveQty.setText(String.valueOf(controller.getArchiveList(getActivity()).size()));
        salesQty.setText(String.valueOf(controller.getSalesList(getActivity()).size()));
        // The config count is the size of the params the controller returns for the value stored
        // under "KEY_IMEI" in shared preferences.
        String imei = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
        configQty.setText(String.valueOf(controller.getParams(getActivity(), imei).size()));
        // The icon and printer counts are fixed text and are not read from the controller.
        iconQty.setText("0");
        printerQty.setText("1");
        selectedTabLayout = productTabLayout;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mMainView = inflater.inflate(R.layout.fragment_inventory_tabs, null);
        // Called only for its effect on the controller; nothing here keeps a result.
        Controller.getInstance().getParamsIconId(getActivity());
        productQty = (TextView) mMainView.findViewById(R.id.prod_qty);
        vendorQty = (TextView) mMainView.findViewById(R.id.vend_qty);
        salesQty = (TextView) mMainView.findViewById(R.id.sales_qty);
        archiveQty = (TextView) mMainView.findViewById(R.id.archive_qty);
        userQty = (TextView) mMainView.findViewById(R.id.user_qty);
        configQty = (TextView) mMainView.findViewById(R.id.config_qty);
        printerQty = (TextView) mMainView.findViewById(R.id.printer_qty);
        iconQty = (TextView) mMainView.findViewById(R.id.icon_qty);

        productTabLayout = (RelativeLayout) mMainView.findViewById(R.id.prod_tab_layout);
        vendorTabLayout = (RelativeLayout) mMainView.findViewById(R.id.vend_tab_layout);
        salesTabLayout = (RelativeLayout) mMainView.findViewById(R.id.sales_tab_layout);
        archiveTabLayout = (RelativeLayout) mMainView.findViewById(R.id.archive_tab_layout);
        userTabLayout = (RelativeLayout) mMainView.findViewById(R.id.user_tab_layout);
        printerTabLayout = (RelativeLayout) mMainView.findViewById(R.id.printer_tab_layout);
        configTabLayout = (RelativeLayout) mMainView.findViewById(R.id.config_tab_layout);

        // Marks the product tab before any listener is set, matching the StockListFragment
        // committed below.
        selectTab(productTabLayout);

        printerTabLayout.setOnClickListener(this);
        configTabLayout.setOnClickListener(this);
        productTabLayout.setOnClickListener(this);
        vendorTabLayout.setOnClickListener(this);
        salesTabLayout.setOnClickListener(this);
        archiveTabLayout.setOnClickListener(this);
        userTabLayout.setOnClickListener(this);

        // Must follow the findViewById calls because it writes into those text views; it also
        // seeds selectedTabLayout for the first onClick.
        refreshCounts();
        StockListFragment stockListFragment = new StockListFragment();

        // The child fragment manager places the nested fragment under this one. The four
        // animations are enter, exit, pop-enter and pop-exit; the last two only apply to
        // back-stack pops, and this transaction adds nothing to the back stack.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction
                .setCustomAnimations(
                        R.anim.right_to_left_slide_in,
                        R.anim.left_to_right_slide_out,
                        R.anim.right_to_left_slide_in,
                        R.anim.left_to_right_slide_out
                );
        // replace removes whatever fragment is already in flInventory before adding the stock
        // list.
        transaction.replace(R.id.flInventory, stockListFragment);

        transaction.commit();

        return mMainView;
    }


    /**
     * A public no-argument constructor lets the framework recreate the fragment by reflection
     * after a configuration change or process restart.
     */
    public InventoryTabsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onClick(View v) {

        // A repeat tap on the shown tab returns here, so no new fragment instance or slide
        // animation is created.
        if (v == selectedTabLayout) {
            return;
        }
        BaseFragment newFragmentToLoad = null;
        // The cast relies on this listener being set only on the tab RelativeLayouts.
        selectedTabLayout = (RelativeLayout) v;
        // Each branch below builds a fresh fragment and sets the selected flag on exactly one of
        // the seven tabs, clearing the other six.
        if (v == vendorTabLayout) {
            newFragmentToLoad = new VendorListFragment();

            vendorTabLayout.setSelected(true);
            productTabLayout.setSelected(false);
            userTabLayout.setSelected(false);
            archiveTabLayout.setSelected(false);
            salesTabLayout.setSelected(false);
            configTabLayout.setSelected(false);
            printerTabLayout.setSelected(false);
        } else if (v == archiveTabLayout) {
            newFragmentToLoad = new ArchiveListFragment();

            vendorTabLayout.setSelected(false);
            productTabLayout.setSelected(false);
            userTabLayout.setSelected(false);
            archiveTabLayout.setSelected(true);
            salesTabLayout.setSelected(false);
            configTabLayout.setSelected(false);
            printerTabLayout.setSelected(false);
        } else if (v == userTabLayout) {
            newFragmentToLoad = new UserListFragment();

            vendorTabLayout.setSelected(false);
            productTabLayout.setSelected(false);
            userTabLayout.setSelected(true);
            archiveTabLayout.setSelected(false);
            salesTabLayout.setSelected(false);
            configTabLayout.setSelected(false);
            printerTabLayout.setSelected(false);
        } else if (v == salesTabLayout) {
            newFragmentToLoad = new SalesListFragment();

            vendorTabLayout.setSelected(false);
            productTabLayout.setSelected(false);
            userTabLayout.setSelected(false);
            archiveTabLayout.setSelected(false);
            salesTabLayout.setSelected(true);
            configTabLayout.setSelected(false);
            printerTabLayout.setSelected(false);
        } else if (v == productTabLayout) {
            newFragmentToLoad = new StockListFragment();

            vendorTabLayout.setSelected(false);
            productTabLayout.setSelected(true);
            userTabLayout.setSelected(false);
            archiveTabLayout.setSelected(false);
            salesTabLayout.setSelected(false);
            configTabLayout.setSelected(false);
            printerTabLayout.setSelected(false);
        } else if (v == configTabLayout) {
            newFragmentToLoad = new ConfigFragment();
            vendorTabLayout.setSelected(false);
            productTabLayout.setSelected(false);
            userTabLayout.setSelected(false);
            archiveTabLayout.setSelected(false);
            salesTabLayout.setSelected(false);
            configTabLayout.setSelected(true);
            printerTabLayout.setSelected(false);
        } else if (v == printerTabLayout) {
            newFragmentToLoad = new PrinterFragment();
            vendorTabLayout.setSelected(false);
            productTabLayout.setSelected(false);
            userTabLayout.setSelected(false);
            archiveTabLayout.setSelected(false);
            salesTabLayout.setSelected(false);
            configTabLayout.setSelected(false);
            printerTabLayout.setSelected(true);
        }


        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction
                .setCustomAnimations(
                        R.anim.right_to_left_slide_in,
                        R.anim.left_to_right_slide_out,
                        R.anim.right_to_left_slide_in,
                        R.anim.left_to_right_slide_out
                );
        // The listener is set only on the seven tab layouts in onCreateView, and each matches one
        // branch above, so newFragmentToLoad is assigned before this replace.
        transaction.replace(R.id.flInventory, newFragmentToLoad);
        transaction.commit();

    }


}
