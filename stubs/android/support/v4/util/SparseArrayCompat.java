/*
 * Stand-in for the old support library's SparseArrayCompat (not served any more; material-calendarview
 * 1.4.3 uses it as a cache): it is androidx.collection's SparseArrayCompat under the old name.
 */
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
