/*
 * Hosts a settings TabLayout whose selected tab decides which fragment fills the fl container.
 * onCreateView selects the first tab, commits a PrinterSetupFragment as the starting content, and
 * installs a listener. That listener picks a fragment by comparing the tab's text with string
 * resources. onViewCreated then posts a task that shows or hides the first four tab views
 * according to the application's ButtonVisibilityConfig.
 */
package com.calbevio.stockclient.app.fragments.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.calbevio.stockclient.app.ButtonVisibilityConfig;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.stockclient.app.fragments.ArchiveReprintFragment;
import com.calbevio.stockclient.app.fragments.BaseFragment;
import com.calbevio.stockclient.app.fragments.printersetup.PrinterSetupFragment;
import com.calbevio.stockclient.app.fragments.printersetup.UserSetupFragment;
import com.calbevio.vend.ace.R;
import com.google.android.material.tabs.TabLayout;

import services.web.myLibrary.library.controller.Controller;

public class SettingsTabsFragment extends BaseFragment {

    /**
     * Assigned in onCreateView and read in onViewCreated, which the framework calls after
     * onCreateView returns.
     */
    private TabLayout tabLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting runs the visibility change later on the UI thread instead of inside
        // onViewCreated.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ButtonVisibilityConfig buttonVisibilityConfig =
                            ((StockClientApplication)getActivity().getApplication()).getButtonVisibilityConfig();
                    // GONE rather than INVISIBLE, so a disabled tab takes no room in the
                    // fixed-mode strip.
                    int setup = buttonVisibilityConfig.isSetupEnabled() ? View.VISIBLE : View.GONE;
                    int reprint = buttonVisibilityConfig.isReprintEnabled() ? View.VISIBLE : View.GONE;
                    int inventory = buttonVisibilityConfig.isInventoryEnabled() ? View.VISIBLE : View.GONE;
                    int archive_export = buttonVisibilityConfig.isArchiveExportEnabled() ? View.VISIBLE : View.GONE;
                    // show or hide the first four tabs
                    ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(0).setVisibility(setup);
                    ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(1).setVisibility(reprint);
                    ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(2).setVisibility(inventory);
                    ((ViewGroup)tabLayout.getChildAt(0)).getChildAt(3).setVisibility(archive_export);
                } catch (NullPointerException e) {
                    // If the activity is already gone or a tab child is missing when the task
                    // runs, the exception is printed and the tabs keep their visibility.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.settings_tab_layout, null);

        Controller.getInstance().getParamsIconId(getActivity());
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // A zero indicator height hides the underline under the selected tab.
        tabLayout.setSelectedTabIndicatorHeight(0);
        // Selecting tab 0 before the listener is attached fires no callback, which is why
        // PrinterSetupFragment is committed by hand just below.
        tabLayout.getTabAt(0).select();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl, new PrinterSetupFragment());
        transaction.commit();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the soft keyboard for the focused view before its fragment is replaced.
                NetworkUtils.hideKeyboard(getActivity(), view.findFocus());
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                // The fragment is chosen by visible tab text. For example, text equal to
                // R.string.inventory loads InventoryTabsFragment, and text matching none of the
                // three strings loads ArchiveReprintFragment.
                transaction.replace(R.id.fl, tab.getText().toString().equals(getString(R.string.printerSetup)) ?
                        new PrinterSetupFragment() :
                        tab.getText().toString().equals(getString(R.string.createUsers)) ? new UserSetupFragment() :
                                tab.getText().toString().equals(getString(R.string.inventory)) ? new InventoryTabsFragment() :
                                        new ArchiveReprintFragment());
                transaction.commit();
            }

            // Reselecting the current tab does nothing, so its fragment and state are kept.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

        });
        return view;
    }
}
