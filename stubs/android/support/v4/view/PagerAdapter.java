/*
 * Stand-in for the old support library's PagerAdapter (not served any more; material-calendarview
 * 1.4.3 extends it): it is androidx.viewpager's PagerAdapter under the old name.
 */
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
