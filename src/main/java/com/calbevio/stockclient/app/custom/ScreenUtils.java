package com.calbevio.stockclient.app.custom;

import android.content.Context;

public class ScreenUtils {

    /**
     * Same rule as Controller.isTablet: a smallest width of 600dp or more is a tablet.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
