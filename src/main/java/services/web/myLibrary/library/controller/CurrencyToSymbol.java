/*
 * Maps a currency code to a display symbol using a fixed static table that is filled once when the
 * class loads. Lookup is exact and case-sensitive, so empty input and unknown codes such as "usd"
 * both return an empty string.
 */
package services.web.myLibrary.library.controller;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CurrencyToSymbol
{
    private static Map<String, String> symbolMap;
    
    static {
        CurrencyToSymbol.symbolMap = new HashMap<String, String>();
        CurrencyToSymbol.symbolMap.put("USD", "$");
        CurrencyToSymbol.symbolMap.put("EUR", "\u20ac");
        CurrencyToSymbol.symbolMap.put("GBP", "\u00a3");
        CurrencyToSymbol.symbolMap.put("ZAR", "R");
        CurrencyToSymbol.symbolMap.put("DZD", "DA");
        // This key has a trailing space, so only the exact string "DA " matches it; "DA" without
        // the space is not in the table.
        CurrencyToSymbol.symbolMap.put("DA ", "DA");
        CurrencyToSymbol.symbolMap.put("LSL", "M");
    }
    
    public static String getSymbolForCurrencyISO(final String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        if (CurrencyToSymbol.symbolMap.containsKey(s)) {
            return CurrencyToSymbol.symbolMap.get(s);
        }
        return "";
    }
}
