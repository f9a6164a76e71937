/*
 * Reports a changed Field value, either as an ordered string-to-boolean map or as a single string,
 * together with a selection index.
 */
package com.calbevio.stockclient.app.fragments;

import java.util.LinkedHashMap;

import services.web.myLibrary.library.webservices.Rest.Field;

public interface FieldChangeListener {
    void onValuesSet(LinkedHashMap<String,Boolean> values, int selection, Field field);
    void onValueSet(String val,int selection, Field field);
}
