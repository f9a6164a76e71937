package com.calbevio.stockclient.app.activities;

import androidx.fragment.app.Fragment;

/**
 * Operations offered by a screen that hosts fragments.
 */
public interface FragmentHost {

    void clearFragments();

    void showFragment(String tag, Fragment fragmentReference, String name, String fTag);

    String getHeaderTitle();

    void refreshHeader();
}
