package com.calbevio.stockclient.app.custom;

import android.content.Context;

import services.web.myLibrary.library.controller.Controller;

public class ScreenUtils {

    /**
     * A smallest width of 600dp or more is a tablet (Controller.isTablet).
     */
    public static boolean isTablet(Context context) {
        return Controller.isTablet(context);
    }
}
