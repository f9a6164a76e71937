/*
 * Drives dynamic vends of products 104 and 106 through their prompt screens and checks what the
 * app does with the server's replies. The prompts are built inside ll_dynamic_views. field and
 * press find the single input and a labelled button there through the collect tree walk, and each
 * press idles the looper so the next prompt appears. The main test follows the vouchers from the
 * print dialog to the on-screen page and the server's outbox, then polls a server report until the
 * voucher shows as sold. The other tests cover a server refusal, a button with no callback value,
 * and sending a voucher the device holds by message.
 */
package com.calbevio.stockclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.calbevio.stockclient.app.activities.DynVendToScreenActivity;
import com.calbevio.stockclient.app.fragments.DynamicProductFragment;
import com.calbevio.vend.ace.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import vendserver.VendServer;

/** Job 11: a dynamic vend (product 104, script 1) prompts, validates, shows the vouchers and completes. */
public class DynamicVendTest extends HostTest {

    @Test
    public void promptsThenVouchersOnScreenThenVendComplete() throws Exception {
        openDynamicProduct("Mobi Direct Airtime");
        EditText number = field();
        assertEquals("Recipient number", number.getHint().toString());
        number.setText("0821");
        // 0821 has no country code, so the app sets an error on the field instead of moving to the
        // next prompt.
        press("Next");
        assertEquals("Enter the number with its country code", String.valueOf(number.getError()));
        // The test uses == rather than equals: getting back the same EditText object shows the
        // prompt was not rebuilt.
        assertTrue("the prompt stays", field() == number);

        number.setText("+27821234567");
        press("Next");
        EditText amount = field();
        // The amount prompt's hint shows 10.00.
        assertEquals("10.00", amount.getHint().toString());
        amount.setText("20");
        // Buy sends the vend. The reply is awaited by idling until a fragment tagged
        // ProductPrintDialog has been added.
        press("Buy");

        idleUntil("the voucher dialog", () -> main.getFragmentManager().findFragmentByTag("ProductPrintDialog") != null);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("ProductPrintDialog");
        // Moving the looper clock on by 600 ms runs delayed work, after which the vend screen must
        // no longer be the current fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("the vend screen closes behind the dialog", !(current() instanceof DynamicProductFragment));
        // Print to screen starts DynVendToScreenActivity, which nextActivity builds from the
        // recorded intent.
        dialog.getView().findViewById(R.id.buttonPrintScreen).performClick();

        DynVendToScreenActivity screen = nextActivity(DynVendToScreenActivity.class);
        WebView page = screen.findViewById(R.id.webView_dyn_to_screen);
        // The screen writes the voucher page to dynVend/template.html in its files directory. The
        // file is read back as UTF-8 so its text can be compared with the message the server sent.
        String html = new String(Files.readAllBytes(new File(screen.getFilesDir(), "dynVend/template.html").toPath()), "UTF-8");
        // The last entry in the server's outbox is the message this vend produced.
        String sms = VendServer.outbox().get(VendServer.outbox().size() - 1);
        // The group takes every space-separated digit run after PIN:. For example, a message
        // ending PIN: 1111 2222 gives " 1111 2222", which is trimmed and split into two PINs.
        Matcher pins = Pattern.compile("PIN:((?: [0-9]+)+)").matcher(sms);
        assertTrue(sms, sms.startsWith("+27821234567") && pins.find());
        String[] given = pins.group(1).trim().split(" ");
        // R20 bought in whole R10 vouchers gives two PINs, and each must appear on the page as PIN
        // followed by its digits.
        assertEquals(2, given.length);
        for (String pin : given) {
            assertTrue(html, html.contains("PIN " + pin));
        }

        // The engine reports the page loaded; the screen then settles the vend with the server.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The serial printed on the page identifies the voucher for the report lookup.
        Matcher serial = Pattern.compile("Serial ([0-9]+)").matcher(html);
        assertTrue(serial.find());
        // voucherReport runs report 4 with the serial, and polling stops once the server's text
        // says the voucher is sold.
        idleUntil("the vend settled", () -> voucherReport(serial.group(1)).contains("Status: sold"));
    }

    @Test
    public void aServerRefusalShowsItsErrorAndOkEndsTheVend() throws Exception {
        openDynamicProduct("Mobi Direct Airtime");
        field().setText("+27821234567");
        press("Next");
        field().setText("15"); // the server sells whole R10 vouchers only
        // Clears earlier dialogs so the wait below sees only the one this vend raises.
        ShadowAlertDialog.reset();
        press("Buy");
        idleUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // 15 is not a multiple of 10, so the server refuses the vend and the app shows the
        // server's error text.
        assertTrue(shadowOf(error).getMessage().toString(), shadowOf(error).getMessage().toString().startsWith("The amount must be a multiple of"));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Leaving a vend screen asks first.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        // The exit confirmation is recognised by its title, which must equal the exit_message
        // string.
        assertEquals(app.getString(R.string.exit_message), shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!(current() instanceof DynamicProductFragment));
        // A refused vend never reaches the voucher dialog, so no fragment with that tag exists.
        assertTrue(main.getFragmentManager().findFragmentByTag("ProductPrintDialog") == null);
    }

    /** The option "Next" of product 106's first prompt has no callback value: the button still goes on. */
    @Test
    public void aButtonWithoutCallbackValueGoesToTheNextPrompt() throws Exception {
        openDynamicProduct("Mobi Data Bundle");
        field().setText("+27821234567");
        press("Next");
        // Arriving at the amount prompt with its 10.00 hint shows that the button moved on.
        assertEquals("10.00", field().getHint().toString());
    }

    /** After a vend the dialog's send button sends a voucher the device holds to the number typed. */
    @Test
    public void theVendDialogSendsAHeldVoucherByMessage() throws Exception {
        openDynamicProduct("Mobi Direct Airtime");
        // One voucher of product 104 is put on the device before the vend, so the dialog has one
        // to send.
        download(104, 1);
        // Kept so its PIN can be decrypted after the send, when the product's stock is back to
        // zero.
        StockItem voucher = Controller.getInstance().getAllStock(app, 0, 104).get(0);
        View dialog = vendToDialog();
        // The outbox size before the send marks the index where the new message will land.
        int sent = VendServer.outbox().size();

        assertTrue(dialog.findViewById(R.id.buttonSendMsg).isEnabled());
        sendTo(dialog, "8123456789");
        idleUntil("the message sent", () -> VendServer.outbox().size() > sent);
        // The message goes to 91 followed by the typed digits, so 8123456789 becomes 918123456789.
        // It carries the product name and the decrypted PIN.
        assertTrue(VendServer.outbox().get(sent).startsWith("918123456789: Mobi Direct Airtime PIN " + decrypt(voucher.getPincode())));
        // The sale is recorded after the send, so the stock count for 104 falls to zero.
        idleUntil("the sale kept", () -> Controller.getInstance().getStockQuantity(104, app) == 0);
    }

    /** Without a voucher of the product on the device, confirming the send says it failed and sends nothing. */
    @Test
    public void theVendDialogSendsNothingWithoutAHeldVoucher() throws Exception {
        openDynamicProduct("Mobi Direct Airtime");
        View dialog = vendToDialog();
        int sent = VendServer.outbox().size();

        sendTo(dialog, "8123456789");
        // The failure appears as a toast with the general error text, and the outbox size stays
        // the same.
        assertEquals(app.getString(R.string.general_error), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, VendServer.outbox().size());
    }

    /** Buys R20 for +27821234567 and waits for the voucher dialog: its view. */
    private View vendToDialog() {
        field().setText("+27821234567");
        press("Next");
        field().setText("20");
        press("Buy");
        // The wait also needs the dialog's view, because the fragment can be found by its tag
        // before its view exists.
        idleUntil("the voucher dialog", () -> main.getFragmentManager().findFragmentByTag("ProductPrintDialog") != null
                && ((DialogFragment) main.getFragmentManager().findFragmentByTag("ProductPrintDialog")).getView() != null);
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag("ProductPrintDialog")).getView();
    }

    /** Send, the number typed, send again and the confirmation. */
    private static void sendTo(View dialog, String number) {
        // The send button is pressed twice, once before and once after the number is typed. The
        // second press raises a confirmation dialog, which the positive button accepts.
        dialog.findViewById(R.id.buttonSendMsg).performClick();
        ((EditText) dialog.findViewById(R.id.phone_number_input)).setText(number);
        dialog.findViewById(R.id.buttonSendMsg).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sales: the vendor Mobi, then its dynamic product (104 or 106), whose first prompt appears. */
    private void openDynamicProduct(String name) throws Exception {
        authoriseWithUser("amy", "1234");
        openProduct(name);
        // The first prompt counts as shown once the container has at least one child.
        idleUntil("the first prompt", () -> current() instanceof DynamicProductFragment && current().getView() != null
                && ((ViewGroup) current().getView().findViewById(R.id.ll_dynamic_views)).getChildCount() > 0);
    }

    /** The prompt's input field (one field a prompt in script 1). */
    private EditText field() {
        // Exactly one EditText must be in the prompt, or the assertion fails.
        List<View> found = new java.util.ArrayList<>();
        collect(current().getView().findViewById(R.id.ll_dynamic_views), EditText.class, found);
        assertEquals(1, found.size());
        return (EditText) found.get(0);
    }

    /**
     * Clicks the first button whose text equals the label exactly, then idles so the app can
     * react. Fails when no button matches.
     */
    private void press(String label) {
        List<View> buttons = new java.util.ArrayList<>();
        collect(current().getView().findViewById(R.id.ll_dynamic_views), Button.class, buttons);
        for (View b : buttons) {
            if (label.equals(((Button) b).getText().toString())) {
                b.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Searches depth first. A matching view is added but not searched inside, and only ViewGroups
     * are descended into, so a match nested inside another match is never collected.
     */
    private static void collect(View v, Class<?> type, List<View> into) {
        if (type.isInstance(v)) {
            into.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }
    }
}
