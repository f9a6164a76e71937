package com.calbevio.stockclient.app;

import static com.calbevio.stockclient.app.SaleTest.await;
import static com.calbevio.stockclient.app.SaleTest.decrypt;
import static com.calbevio.stockclient.app.SaleTest.grouped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.calbevio.stockclient.app.activities.FragmentHolderActivity;
import com.calbevio.stockclient.app.activities.PrintToScreenActivity;
import com.calbevio.vend.ace.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.PrintDetails;
import services.web.myLibrary.library.webservices.Rest.StockItem;

/** Job 19: reprinting sold vouchers from the archive (Settings, Reprint), at most three times. */
public class ReprintTest extends HostTest {

    private FragmentHolderActivity main;

    @Test
    public void reprintsToPrinterAndScreenAndTheThirdRemovesTheVoucher() throws Exception {
        String pin = grouped(decrypt(sell(1).get(0).getPincode()));
        try (SaleTest.NetworkPrinter printer = new SaleTest.NetworkPrinter(app)) {
            ListView archive = openArchive();
            archive.performItemClick(archive.getAdapter().getView(0, null, archive), 0, 0);

            main.findViewById(R.id.printArchives).performClick();
            await("the reprint", () -> printer.printed().contains(pin) && printer.printed().contains("REPRINT"));
            await("one reprint counted", () -> reprints() == 1);

            main.findViewById(R.id.print_on_screen).performClick();
            PrintToScreenActivity screen = nextActivity(PrintToScreenActivity.class);
            assertEquals(pin, ((TextView) screen.findViewById(R.id.pin)).getText().toString());
            assertEquals(2, reprints());

            main.findViewById(R.id.printArchives).performClick();
            await("the voucher gone from the archive", () -> Controller.getInstance().getArchiveList(app).isEmpty());
            await("its row gone", () -> archive.getAdapter().getCount() == 0);
            assertEquals(2, printer.printed().split("REPRINT", -1).length - 1);
        }
    }

    @Test
    public void onlyOneVoucherAtATimeGoesToTheScreen() throws Exception {
        sell(2);
        ListView archive = openArchive();
        archive.performItemClick(archive.getAdapter().getView(0, null, archive), 0, 0);
        archive.performItemClick(archive.getAdapter().getView(1, null, archive), 1, 1);

        main.findViewById(R.id.print_on_screen).performClick();
        await("the refusal", () -> app.getString(R.string.reprintToScreenError).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, reprints());
    }

    /** A registered device that has sold vouchers of "Mobi R10", as the voucher dialog records them. */
    private List<StockItem> sell(int count) throws Exception {
        authorise();
        SaleTest.download(app, count);
        List<StockItem> sold = Controller.getInstance().getAllStock(app, 0, 101);
        for (int i = 0; i < sold.size(); i++) {
            PrintDetails details = new PrintDetails();
            details.setProductId(101);
            Controller.getInstance().processSaleItem(sold.get(i), "Mobi R10", app, "amy", Controller.getInstance().getProductImageForPrint(1, app),
                    Controller.getInstance().getDistributorImageForPrint(sold.get(i), app), 0, i + 1, ((StockClientApplication) app).getFirebaseAnalytics(), details);
        }
        return sold;
    }

    /** The main screen's Settings tab, its Reprint tab, and the archive fetched. */
    private ListView openArchive() {
        main = Robolectric.buildActivity(FragmentHolderActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(3).select();
        await("the settings tabs", () -> main.findViewById(R.id.tabs) != null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        await("the reprint screen", () -> main.findViewById(R.id.getArchives) != null);
        main.findViewById(R.id.getArchives).performClick();
        ListView archive = main.findViewById(R.id.archiveList);
        assertTrue(archive.getAdapter().getCount() > 0);
        return archive;
    }

    private int reprints() {
        return Controller.getInstance().getArchiveList(app).get(0).getReprints();
    }
}
