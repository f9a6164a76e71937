package com.calbevio.stockclient.app.activities;

import androidx.fragment.app.Fragment;

/**
 * Operations offered by a screen that hosts fragments.
 */
public interface FragmentHost {

    void clearFragments();

    void showFragment(String previousTitle, Fragment fragment, String title, String subtitle);

    String getHeaderTitle();

    void refreshHeader();
}
