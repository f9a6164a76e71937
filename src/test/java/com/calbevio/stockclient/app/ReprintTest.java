/*
 * Tests reprinting sold vouchers from the Settings Reprint tab. Each test sells vouchers,
 * openArchive fetches the archive into the list, rows are selected by item clicks, and the print
 * and print-on-screen buttons reprint the selection. reprints() reads the counter of the first
 * archive entry: a printer reprint and a screen reprint each add one, and the third reprint
 * removes the voucher. Only one voucher may go to the screen at a time.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calbevio.stockclient.app.activities.PrintToScreenActivity;
import com.calbevio.vend.ace.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import services.web.myLibrary.library.controller.Controller;

/** Job 19: reprinting sold vouchers from the archive (Settings, Reprint), at most three times. */
public class ReprintTest extends HostTest {

    @Test
    public void reprintsToPrinterAndScreenAndTheThirdRemovesTheVoucher() throws Exception {
        authorise();
        // The PIN is decrypted and grouped into the form it has on paper and on screen.
        String pin = grouped(decrypt(sell(101, "Mobi R10", 1).get(0).getPincode()));
        // try-with-resources closes the network printer even when an assertion fails.
        try (NetworkPrinter printer = new NetworkPrinter(app)) {
            ListView archive = openArchive();
            // Selects the first row. getView builds a row view only to pass as the clicked view.
            archive.performItemClick(archive.getAdapter().getView(0, null, archive), 0, 0);

            main.findViewById(R.id.printArchives).performClick();
            // Polls, because the printed text and the counter change after the click returns.
            await("the reprint", () -> printer.printed().contains(pin) && printer.printed().contains("REPRINT"));
            await("one reprint counted", () -> reprints() == 1);
            await("the printing dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());

            main.findViewById(R.id.print_on_screen).performClick();
            PrintToScreenActivity screen = nextActivity(PrintToScreenActivity.class);
            assertEquals(pin, ((TextView) screen.findViewById(R.id.pin)).getText().toString());
            // Showing the voucher on screen counted as the second reprint.
            assertEquals(2, reprints());

            // This third reprint removes the voucher from the archive and from the list.
            main.findViewById(R.id.printArchives).performClick();
            await("the voucher gone from the archive", () -> Controller.getInstance().getArchiveList(app).isEmpty());
            await("its row gone", () -> archive.getAdapter().getCount() == 0);
            // A limit of -1 keeps a trailing empty piece, so pieces minus one counts "REPRINT".
            // For example, "aREPRINTbREPRINT" gives 3 pieces, so 2 reprints: the first and third
            // went to the printer, the second to the screen.
            assertEquals(2, printer.printed().split("REPRINT", -1).length - 1);
        }
    }

    @Test
    public void onlyOneVoucherAtATimeGoesToTheScreen() throws Exception {
        authorise();
        sell(101, "Mobi R10", 2);
        ListView archive = openArchive();
        archive.performItemClick(archive.getAdapter().getView(0, null, archive), 0, 0);
        // A second row selected makes the screen reprint refuse.
        archive.performItemClick(archive.getAdapter().getView(1, null, archive), 1, 1);

        main.findViewById(R.id.print_on_screen).performClick();
        await("the refusal", () -> app.getString(R.string.reprintToScreenError).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, reprints());
    }

    /** The main screen's Settings tab, its Reprint tab, and the archive fetched. */
    private ListView openArchive() {
        View reprint = settings(1).getView();
        reprint.findViewById(R.id.getArchives).performClick();
        ListView archive = reprint.findViewById(R.id.archiveList);
        // The fetch must have filled the list by the time the click returns.
        assertTrue(archive.getAdapter().getCount() > 0);
        return archive;
    }

    private int reprints() {
        // Reads entry 0, so it throws once the archive is empty. It is only called while the
        // voucher is still there.
        return Controller.getInstance().getArchiveList(app).get(0).getReprints();
    }
}
