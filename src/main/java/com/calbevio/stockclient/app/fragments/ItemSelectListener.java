/*
 * Generic callback that receives a selected item and its position.
 */
package com.calbevio.stockclient.app.fragments;

public interface ItemSelectListener<T> {
    void onItemSelected(T item, int pos);
}
