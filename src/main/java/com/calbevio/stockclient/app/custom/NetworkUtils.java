package com.calbevio.stockclient.app.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calbevio.stockclient.app.Printer.PrinterType;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Static helpers for network state, screen size, keyboard and text formatting.
 */
public class NetworkUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Two decimal places, for example "12.5" becomes "12.50". Text that is not a number is returned
     * as it is.
     */
    public static String formatAmount(String amount) {
        try {
            return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * Groups a PIN in fours separated by single spaces, for example "123456789012" becomes
     * "1234 5678 9012".
     */
    public static String formatPin(String pin) {
        if (pin == null) {
            return null;
        }
        String digits = pin.replace(" ", "");
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 4) {
            if (i > 0) {
                grouped.append(' ');
            }
            grouped.append(digits, i, Math.min(i + 4, digits.length()));
        }
        return grouped.toString();
    }

    /**
     * Word-wraps the text into lines of at most width characters joined by "\n". Existing line
     * breaks are kept, and a word longer than a line is cut.
     */
    public static String wrapText(String text, int width) {
        if (text == null) {
            return "";
        }
        StringBuilder wrapped = new StringBuilder();
        String[] lines = text.split("\r?\n", -1);
        for (int l = 0; l < lines.length; l++) {
            if (l > 0) {
                wrapped.append('\n');
            }
            int lineLength = 0;
            for (String word : lines[l].trim().split("\\s+")) {
                while (word.length() > width) {
                    if (lineLength > 0) {
                        wrapped.append('\n');
                    }
                    wrapped.append(word, 0, width);
                    word = word.substring(width);
                    lineLength = width;
                }
                if (word.isEmpty()) {
                    continue;
                }
                if (lineLength > 0 && lineLength + 1 + word.length() > width) {
                    wrapped.append('\n');
                    lineLength = 0;
                } else if (lineLength > 0) {
                    wrapped.append(' ');
                    lineLength++;
                }
                wrapped.append(word);
                lineLength += word.length();
            }
        }
        return wrapped.toString();
    }

    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Hides the soft keyboard. With no view, the activity's focused view is used.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view == null && context instanceof Activity) {
            view = ((Activity) context).getCurrentFocus();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isSmallScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Tablets may turn freely; phones keep the orientation the manifest declares.
     */
    public static boolean isRotationAllowed(Context context) {
        return ScreenUtils.isTablet(context);
    }

    /**
     * The printer's name as reported with analytics events.
     */
    public static String getPrinterName(PrinterType printerType) {
        if (printerType == null) {
            return "None";
        }
        switch (printerType) {
            case USB_PRINTER:
                return "USB";
            case NETWORK_PRINTER:
                return "Network";
            case BLUETOOTH_PRINTER:
                return "Bluetooth";
            case STANDARD_A4_PRINTER:
                return "A4";
            default:
                return "None";
        }
    }
}
