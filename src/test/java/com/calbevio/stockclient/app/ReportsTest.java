package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbevio.stockclient.app.Printer.PrinterDetails;
import com.calbevio.stockclient.app.Printer.PrinterType;
import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.PrintReportActivity;
import com.calbevio.vend.ace.R;
import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;


/** Job 14: the Reports tab (local stock report, server reports) and printing a report. */
public class ReportsTest extends HostTest {

    /** The main screen with its Reports tab open, as after a PIN login. */
    private View reportsTab() throws Exception {
        authoriseWithUser("amy", "1234");
        FragmentHolderActivity main = Robolectric.buildActivity(FragmentHolderActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container3).getView();
    }

    private static void tapRow(View reports, int position) {
        RecyclerView list = reports.findViewById(R.id.recyclerView);
        idleUntil("report rows", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The calendar's view of a day (a DayView: its class is hidden, its getDate public). */
    private static View dayView(View v, CalendarDay day) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView")) {
            Method date = v.getClass().getMethod("getDate");
            date.setAccessible(true);
            return day.equals(date.invoke(v)) ? v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = dayView(((ViewGroup) v).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(View calendar, CalendarDay day) throws Exception {
        dayView(calendar, day).performClick();
        idle();
    }

    private String reportShown() {
        return ((TextView) nextActivity(PrintReportActivity.class).findViewById(R.id.report_textview)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the quantity column is lined up by measuring text
    public void stockReportListsProductsWithQuantities() throws Exception {
        View reports = reportsTab();
        WebServicesTest.download(app, apiUrl(), 101, 2);
        tapRow(reports, 0);
        String report = reportShown();
        assertTrue(report, report.startsWith("Corner Shop Traders"));
        assertTrue(report, report.contains("Stock on device"));
        assertTrue(report, report.matches("(?s).*\nMobi R10 +2\n.*\nVolt R50 +0\n.*"));
        assertTrue(report, report.matches("(?s).*Total: +2"));
    }

    @Test
    public void dateRangeReportAsksTheServerForTheRange() throws Exception {
        View reports = reportsTab();
        tapRow(reports, 2);
        View calendar = reports.findViewById(R.id.calendar);
        TextView prompt = reports.findViewById(R.id.date_display);
        assertEquals("Select the start date", prompt.getText().toString());
        CalendarDay today = CalendarDay.today();
        tap(calendar, CalendarDay.from(today.getYear(), today.getMonth(), 1));
        assertEquals("Select the end date", prompt.getText().toString());
        tap(calendar, CalendarDay.from(today.getYear(), today.getMonth(), 28));
        String month = app.getResources().getStringArray(R.array.months)[today.getMonth() + 1];
        assertEquals("1st " + month + " " + today.getYear() + " - 28th " + month + " " + today.getYear(), prompt.getText().toString());
        String report = reportShown();
        String ym = String.format("%d-%02d-", today.getYear(), today.getMonth() + 1);
        assertTrue(report, report.startsWith("SUMMARY " + ym + "01 - " + ym + "28\nCorner Shop Traders"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void endBeforeStartIsRefusedAndAServerErrorIsShown() throws Exception {
        View reports = reportsTab();
        tapRow(reports, 2);
        View calendar = reports.findViewById(R.id.calendar);
        CalendarDay today = CalendarDay.today();
        tap(calendar, CalendarDay.from(today.getYear(), today.getMonth(), 20));
        tap(calendar, CalendarDay.from(today.getYear(), today.getMonth(), 3));
        assertEquals("Select the start date", ((TextView) reports.findViewById(R.id.date_display)).getText().toString());
        assertEquals("Start date cannot be greater than end date", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        reports.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, reports.findViewById(R.id.calendarView).getVisibility());

        // The voucher lookup (free text) with a serial the server does not know.
        tapRow(reports, 4);
        ((TextView) reports.findViewById(R.id.inputDisplayString)).setText(" 999 ");
        reports.findViewById(R.id.btnOkString).performClick();
        idleUntil("the error", () -> "No voucher with serial number 999".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, reports.findViewById(R.id.recyclerView).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void reportPrintsOnTheNetworkPrinter() throws Exception {
        ((StockClientApplication) app).getPrinterManager().setCurrentlyConnectedPrinterType(new PrinterDetails(PrinterType.NETWORK_PRINTER));
        Intent intent = new Intent(app, PrintReportActivity.class)
                .putExtra("reportContents", "GRN 7\\nMobi R10 x 2").putExtra("PRINTER_REPORT_SHOW_BUTTON", true);
        PrintReportActivity screen = Robolectric.buildActivity(PrintReportActivity.class, intent).setup().get();
        View print = screen.findViewById(R.id.print_report_button);
        assertEquals(View.VISIBLE, print.getVisibility());
        try (ServerSocket printer = new ServerSocket(9100, 1, InetAddress.getLoopbackAddress())) {
            print.performClick();
            assertTrue(printed(printer, null).startsWith("GRN 7\nMobi R10 x 2\n\n"));
        }
    }

    /** The network printer: what one connection sends, until it closes or the text arrives. */
    static String printed(ServerSocket printer, String until) throws Exception {
        printer.setSoTimeout(20000);
        try (Socket s = printer.accept()) {
            s.setSoTimeout(20000);
            InputStream in = s.getInputStream();
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (until == null || !got.toString("UTF-8").contains(until)) && (n = in.read(b)) > 0; ) {
                got.write(b, 0, n);
            }
            return new String(got.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
