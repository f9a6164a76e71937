/*
 * Holds one field's input along with its server Field: value for typed fields, or for SELECT and
 * MULTI_SELECT a map from each item to whether it is chosen, kept in insertion order by the
 * LinkedHashMap.
 */
package com.calbevio.stockclient.app.custom.DynamicVending;

import java.util.LinkedHashMap;

import services.web.myLibrary.library.webservices.Rest.Field;

public class FieldEntry {
    private String value;

    private Field field;

    private LinkedHashMap<String, Boolean> selections;

    public Field getField() {
        return field;
    }

    public LinkedHashMap<String, Boolean> getSelections() {
        return selections;
    }

    public String getValue() {
        return value;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public void setSelections(LinkedHashMap<String, Boolean> selections) {
        this.selections = selections;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
