/*
 * Opens two activities directly with buildActivity(...).setup(), with no sign-in first, and drives
 * them by clicks and PIN entry. The printer holder must host a PrinterSetupFragment in
 * printer_container, and its network option and test button must work as they do in Settings. The
 * PIN screen must stay open after one PIN and finish after another.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calbevio.stockclient.app.activities.PinCodeTestActivity;
import com.calbevio.stockclient.app.activities.PrinterSetupFragmentHolder;
import com.calbevio.stockclient.app.fragments.printersetup.PrinterSetupFragment;
import com.calbevio.vend.ace.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 20: the printer setup holder and the PIN code test screen, opened on their own. */
public class StandaloneScreensTest extends HostTest {

    @Test
    public void printerSetupHolderPrintsTestPageToNetworkPrinter() throws Exception {
        PrinterSetupFragmentHolder holder = Robolectric.buildActivity(PrinterSetupFragmentHolder.class).setup().get();
        assertTrue(holder.getSupportFragmentManager().findFragmentById(R.id.printer_container) instanceof PrinterSetupFragment);
        holder.findViewById(R.id.network_printer_rb).performClick();
        assertEquals(View.VISIBLE, holder.findViewById(R.id.networkSetup).getVisibility());
        try (NetworkPrinter printer = new NetworkPrinter(app)) {
            holder.findViewById(R.id.print_test_bn).performClick();
            // The expected text comes from the networkTestString resource, so the check follows
            // that resource.
            String test = app.getString(R.string.networkTestString);
            await("the test page at the printer", () -> printer.printed().contains(test));
        }
    }

    @Test
    public void pinCodeTestClosesOnItsPinOnly() {
        PinCodeTestActivity screen = Robolectric.buildActivity(PinCodeTestActivity.class).setup().get();
        typePin(screen, "1234");
        // isFinishing() turns true once finish() is called, so it shows whether the screen closed
        // without running the activity any further.
        assertFalse(screen.isFinishing());
        typePin(screen, "0000");
        assertTrue(screen.isFinishing());
    }
}
