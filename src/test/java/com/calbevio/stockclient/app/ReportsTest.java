/*
 * Tests the Reports tab under Robolectric. Each test authorises user "amy", opens the main
 * screen's tab 1, taps a report row and checks the report text shown, the date prompt, or the
 * dialogs and toasts that refusals raise. The rows used are 0 (stock on device), 2 (date range)
 * and 4 (voucher lookup by serial). The calendar helpers find a day's cell by searching the view
 * tree and matching its date through reflection, and each click is followed by idling so that the
 * posted work has run before anything is checked.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.activities.PrintToScreenActivity;
import com.calbevio.vend.ace.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Calendar;


/** Job 14: the Reports tab (local stock report, server reports); StockTabTest prints a report. */
public class ReportsTest extends HostTest {

    /** The main screen with its Reports tab open, as after a PIN login. */
    private View reportsTab() throws Exception {
        authoriseWithUser("amy", "1234");
        return openTab(1).getView();
    }

    private static void tapRow(View reports, int position) {
        RecyclerView list = reports.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition stays null until the list has bound that row, so the
        // next line would throw a NullPointerException without this wait.
        idleUntil("report rows", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the tasks the click posted, so the report, calendar or lookup input is on screen
        // when the caller looks.
        idle();
    }

    /** The calendar's view of a day (a DayView: its class is hidden, its getDate public). */
    private static View dayView(View v, CalendarDay day) throws Exception {
        // The cell class cannot be named as a type, so it is matched by simple name. setAccessible
        // is still needed because reflection refuses a public method of a non-public class.
        if (v.getClass().getSimpleName().equals("DayView")) {
            Method date = v.getClass().getMethod("getDate");
            date.setAccessible(true);
            // A DayView for another day ends the search on that branch with null, and its children
            // are not searched.
            return day.equals(date.invoke(v)) ? v : null;
        }
        // Depth-first search. The instanceof check in the loop condition gives a leaf view zero
        // iterations, and the first match in child order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = dayView(((ViewGroup) v).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        // Null when no shown cell has that date. tap() then fails with a NullPointerException.
        return null;
    }

    private static void tap(View calendar, CalendarDay day) throws Exception {
        dayView(calendar, day).performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the quantity column is lined up by measuring text
    public void stockReportListsProductsWithQuantities() throws Exception {
        View reports = reportsTab();
        // The stock arrives after the tab is open. The report is built when row 0 is tapped, so it
        // counts these two vouchers.
        download(101, 2);
        tapRow(reports, 0);
        String report = reportShown();
        assertTrue(report, report.startsWith("Corner Shop Traders"));
        assertTrue(report, report.contains("Stock on device"));
        // (?s) lets . cross newlines. Each product needs its own line of name, spaces and
        // quantity, and a product with no stock is still listed, as Volt R50 with 0.
        assertTrue(report, report.matches("(?s).*\nMobi R10 +2\n.*\nVolt R50 +0\n.*"));
        // matches() needs the whole string, so the total line must end the report. Two vouchers of
        // product 101 give "Total:" and then 2.
        assertTrue(report, report.matches("(?s).*Total: +2"));
    }

    /** The on-screen print view opened for a report, on a phone, shows the report the server sent. */
    @Test
    public void onScreenViewShowsAReportOnAPhone() throws Exception {
        assertTrue(reportOnScreen().contains("Status: held"));
    }

    /** The same on a tablet, whose view has its own layout. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void onScreenViewShowsAReportOnATablet() throws Exception {
        assertTrue(reportOnScreen().contains("Status: held"));
    }

    /** A voucher's lookup report, then the on-screen print view opened with no voucher: the text it shows. */
    private String reportOnScreen() throws Exception {
        authorise();
        voucherReport(sell(101, "Mobi R10", 1).get(0).getSerialnumber());
        PrintToScreenActivity screen = Robolectric.buildActivity(PrintToScreenActivity.class).setup().get();
        // The voucher layout is hidden because no voucher was passed to the activity. The text
        // shown is expected to be the earlier lookup report.
        assertEquals(View.GONE, screen.findViewById(R.id.voucherLayout).getVisibility());
        return ((TextView) screen.findViewById(R.id.report_display)).getText().toString();
    }

    @Test
    public void dateRangeReportAsksTheServerForTheRange() throws Exception {
        View reports = reportsTab();
        tapRow(reports, 2);
        View calendar = reports.findViewById(R.id.calendar);
        TextView prompt = reports.findViewById(R.id.date_display);
        assertEquals("Select the start date", prompt.getText().toString());
        CalendarDay today = CalendarDay.today();
        // Here getMonth() counts from zero, as the +1 in the year-month prefix below shows.
        tap(calendar, CalendarDay.from(today.getYear(), today.getMonth(), 1));
        assertEquals("Select the end date", prompt.getText().toString());
        tap(calendar, CalendarDay.from(today.getYear(), today.getMonth(), 28));
        String month = app.getResources().getStringArray(R.array.months)[today.getMonth() + 1];
        assertEquals("1st " + month + " " + today.getYear() + " - 28th " + month + " " + today.getYear(), prompt.getText().toString());
        String report = reportShown();
        // Builds the year, a dash, the two-digit month and a dash, which prefixes both ends of the
        // requested range.
        String ym = String.format("%d-%02d-", today.getYear(), today.getMonth() + 1);
        assertTrue(report, report.startsWith("SUMMARY " + ym + "01 - " + ym + "28\nCorner Shop Traders"));
        // The dialog shown while waiting for the server is closed once the report is displayed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A range from the 20th to the 5th of the next month: the report covers the whole range. */
    @Test
    public void dateRangeAcrossTheMonthEndAsksForTheWholeRange() throws Exception {
        View reports = reportsTab();
        tapRow(reports, 2);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 20);
        // %tF formats as year-month-day with dashes, the form the summary heading uses.
        String from = String.format("%tF", day);
        tap(reports.findViewById(R.id.calendar), CalendarDay.from(day));
        // Adding a month before setting the 5th puts the end in the following month. From
        // December, Calendar rolls into January of the next year.
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 5);
        tap(reports.findViewById(R.id.calendar), CalendarDay.from(day));
        String report = reportShown();
        assertTrue(report, report.startsWith("SUMMARY " + from + " - " + String.format("%tF", day) + "\n"));
    }

    @Test
    public void endBeforeStartIsRefusedAndAServerErrorIsShown() throws Exception {
        View reports = reportsTab();
        tapRow(reports, 2);
        View calendar = reports.findViewById(R.id.calendar);
        CalendarDay today = CalendarDay.today();
        tap(calendar, CalendarDay.from(today.getYear(), today.getMonth(), 20));
        // The 3rd after the 20th makes the end earlier than the start, so the range is refused.
        tap(calendar, CalendarDay.from(today.getYear(), today.getMonth(), 3));
        assertEquals("Select the start date", ((TextView) reports.findViewById(R.id.date_display)).getText().toString());
        assertEquals("Start date cannot be greater than end date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Back hides the calendar and returns to the list of reports.
        reports.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, reports.findViewById(R.id.calendarView).getVisibility());

        // The voucher lookup (free text) with a serial the server does not know.
        tapRow(reports, 4);
        ((TextView) reports.findViewById(R.id.inputDisplayString)).setText(" 999 ");
        reports.findViewById(R.id.btnOkString).performClick();
        // The message reads 999 without the typed spaces, so the serial is trimmed before it is
        // used.
        idleUntil("the error", () -> "No voucher with serial number 999".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, reports.findViewById(R.id.recyclerView).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
