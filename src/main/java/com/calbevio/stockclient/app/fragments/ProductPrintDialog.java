/*
 * Lets a user act on one vend product: it shows the product's image and price and offers printing,
 * printing to a screen activity, and sending a voucher by SMS. onCreate parses the pin argument as
 * JSON DynamicVendingData and looks the product up through the Controller singleton. Sending takes
 * two presses: the first switches to send mode, loading one stock item and showing the phone
 * input, and the second asks for confirmation and sends. A successful send records the sale,
 * returns to print mode, reloads stock and dismisses. A printer listener added in onCreateView and
 * removed in onDestroyView enables the print button from a saved USB-connection flag.
 */
package com.calbevio.stockclient.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbevio.stockclient.app.ButtonVisibilityConfig;
import com.calbevio.stockclient.app.Printer.PrinterDetails;
import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.Printer.PrinterManagerChangeListener;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.activities.DynVendToScreenActivity;
import com.calbevio.stockclient.app.custom.DynamicVending.DynamicVendingData;
import com.calbevio.stockclient.app.custom.NetworkUtils;
import com.calbevio.vend.ace.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.PrintDetails;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.VoucherMessageResult;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.StockItem;

public class ProductPrintDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Caller's hook, set only by showForResult and not kept in the arguments.
     */
    private SendCallback listener;

    // Print buttons
    private Button printButton;
    private Button printScreenButton;
    private Button sendMsgButton;

    private EditText phoneNumberInput;
    private LinearLayout phoneNumberLayout;
    private CountryCodePicker countryCodePicker;
    private PrinterManagerChangeListener printerListener;

    /**
     * False shows the print buttons; true shows the phone input and makes the send button confirm.
     * loadStock returns at once while this is true.
     */
    private boolean sendMode = false;

    private ImageView productImage;
    private TextView priceText;

    private Product product;
    private Controller controller;

    // Bundle info
    private int sessionId;
    private String pushSettleKey;
    /**
     * JSON text of the DynamicVendingData; onCreate parses it, and it is passed on unchanged to
     * the print-screen activity.
     */
    private String pin;
    private DynamicVendingData vendItem;

    private ArrayList<StockItem> stockItems;
    /**
     * First entry of stockItems from the last loadStock that found stock; it is the item sent and
     * sold, and it keeps its old value when a load finds none.
     */
    private StockItem stockItem;

    /**
     * Listens for printer changes while this dialog's view exists; the callback may run off the
     * main thread, so the button change is posted to the main looper.
     */
    private void registerPrinterListener() {
        StockClientApplication application = ((StockClientApplication)this.getActivity().getApplication());
        if (application != null) {
            PrinterManager printerManager = application.getPrinterManager();

            if (printerManager != null) {
                printerListener = new PrinterManagerChangeListener() {
                    @Override
                    public void printerChanged(PrinterDetails newPrinterDetails) {
                        // Only USB printers change the button; the saved flag, false when absent,
                        // decides whether printing is enabled.
                        if (newPrinterDetails != null && newPrinterDetails.isOfTypeUSBPrinter()) {
                            if (getActivity() != null) {
                                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                final boolean isConnected = sharedPreferences.getBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", false);
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            printButton.setActivated(isConnected);
                                            printButton.setEnabled(isConnected);
                                        }
                                        catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void printerConnected() {

                    }
                };

                // Removed again in onDestroyView so the manager stops calling into this dialog
                // once its view is gone.
                printerManager.addPrinterChangeListener(printerListener);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (printerListener != null) {
            ((StockClientApplication) getActivity().getApplication()).getPrinterManager().removePrinterChangeListener(printerListener);
        }
    }

    /**
     * The confirmation text shows the number as typed; only confirm sends, and cancel leaves send
     * mode and the typed number in place.
     */
    private void showConfirmDialog(final Product selectedProduct) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String phoneNumber = phoneNumberInput.getText().toString();
        String alert = String.format(getString(R.string.send_product_to_number), selectedProduct.getName(), phoneNumber);
        builder.setMessage(alert);
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                sendVoucher(selectedProduct);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Returns the number with all whitespace and the plus sign stripped, e.g. "+27 82 123" becomes
     * "2782123". It returns null when no full number is reported, when isValidFullNumber() is
     * false, or when parsing throws, which also shows a toast.
     */
    private String getFormattedPhoneNumber() {
        // Retrieve and format the recipient phone number
        String messageRecipient = null;
        try {
            String e164formattedPhoneNumber = countryCodePicker.getFormattedFullNumber();
            if (e164formattedPhoneNumber != null && countryCodePicker.isValidFullNumber()) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Parses the picker's full number with the picker's default country as the region,
                // then reformats it before whitespace and the plus are stripped.
                String raw = phoneUtil.formatOutOfCountryCallingNumber(phoneUtil.parse(e164formattedPhoneNumber, countryCodePicker.getDefaultCountryNameCode()), null);
                messageRecipient = raw.trim().replaceAll("\\s+","");
                messageRecipient = messageRecipient.replace("+", "");
            }
        } catch (NumberParseException e) {
            Toast.makeText(getActivity(), R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
        }

        return messageRecipient;
    }

    private void recordSale(Product selectedProduct) {
        // Record the sale of the sent product
        SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Falls back to the literal name CASHIER when none is saved.
        String cashier = prefs.getString("CASHIER_NAME", "CASHIER");
        byte[] productImage = controller.getProductImageForPrint(selectedProduct.getVid(), getActivity());
        // Uses stockItem from the last loadStock, so a send has to follow one.
        byte[] distributorImage = controller.getDistributorImageForPrint(stockItem, getActivity());
        // Receipt number is the saved counter plus one, e.g. a saved 41 gives 42, or 1 when
        // nothing is saved.
        int receiptNum = prefs.getInt("receiptNum", 0) + 1;
        Activity activity = getActivity();
        if (activity != null) {
            FirebaseAnalytics firebaseAnalytics = ((StockClientApplication) activity.getApplication()).getFirebaseAnalytics();

            // Marks the sale as sent by SMS rather than printed.
            PrintDetails printDetails = new PrintDetails();
            printDetails.setProductId(selectedProduct.getPid());
            printDetails.setCheckoutOption("Send");
            printDetails.setMethod("SMS");
            Controller.getInstance().processSaleItem(stockItem, selectedProduct.getName(), getActivity(), cashier, productImage, distributorImage, selectedProduct.getFlags(), receiptNum, firebaseAnalytics, printDetails);
        }
    }

    /**
     * Sends only with an attached activity and a picker whose isValidFullNumber() is true. If the
     * printer manager is missing, nothing is sent and no message is shown.
     */
    private void sendVoucher(final Product selectedProduct) {
        if (getActivity() != null && countryCodePicker != null && countryCodePicker.isValidFullNumber()) {
            // Formatting can still return null, e.g. after a parse error, which leads to the
            // general error toast below.
            final String messageRecipient = getFormattedPhoneNumber();
            // stockItem comes from the loadStock call in showSendOptions; if any of these is
            // missing nothing is sent.
            if (messageRecipient != null && selectedProduct != null && stockItem != null) {
                // Make sure the printer manager is available
                StockClientApplication application = ((StockClientApplication) getActivity().getApplication());
                if (application != null &&
                        application.getPrinterManager() != null) {
                    String baseVendApiURL = getString(R.string.base_vend_api_url);
                    // Sends the product id, the stripped number and the stock item id; the reply
                    // arrives through the callback below.
                    Controller.getInstance().requestSendVoucherMessage(getActivity(), selectedProduct.getPid(), messageRecipient, stockItem.getSid(), "1",
                            baseVendApiURL, new DefaultRequestCallback<VoucherMessageResult, String>() {
                                @Override
                                public void requestFailed(final String failureMsg) {
                                    // Both callbacks switch to the UI thread and do nothing once
                                    // the activity is gone or finishing.
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    if (isAdded()) {
                                                        Toast.makeText(getActivity(), failureMsg, Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void requestSuccess(final VoucherMessageResult voucherMessageResult) {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    // Order matters: the caller hears first, the sale is
                                                    // recorded with the current stockItem, then
                                                    // showPrintOptions clears send mode so the following
                                                    // loadStock is not skipped.
                                                    if (listener != null) {
                                                        listener.onSendComplete();
                                                    }
                                                    recordSale(selectedProduct);
                                                    showPrintOptions();
                                                    // A quantity of 0 refreshes the print count and,
                                                    // since it is not 1, leaves send and print-screen
                                                    // disabled.
                                                    loadStock(0, selectedProduct.getPid(), true);
                                                    if (isAdded()) {
                                                        Toast.makeText(getActivity(), getString(R.string.message_success_sent), Toast.LENGTH_LONG).show();
                                                        try {
                                                            // dismiss() throws IllegalStateException once the
                                                            // activity has saved its state; that case is only
                                                            // logged.
                                                            dismiss();
                                                        }
                                                        catch (IllegalStateException ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                }
                                                catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                }
            } else {
                try {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Reached with no activity, no picker, or a number the picker does not accept as a
            // full number.
            try {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns to the print layout after a send: the print buttons reappear, the send button gets
     * its first-step label, and both print and send start disabled until a later loadStock or
     * printer event changes them.
     */
    private void showPrintOptions() {
        printButton.setVisibility(View.VISIBLE);
        printScreenButton.setVisibility(View.VISIBLE);
        sendMsgButton.setText(R.string.printbuttonSendMsg);
        sendMsgButton.setEnabled(false);
        printButton.setEnabled(false);
        sendMsgButton.setActivated(false);
        printButton.setActivated(false);
        clearPhoneInput();
        phoneNumberLayout.setVisibility(View.GONE);
        sendMode = false;
    }

    private void showSendOptions() {
        // Runs before sendMode is set, because loadStock returns at once in send mode; asking for
        // one unit picks the stock item to send.
        loadStock(1, product.getPid(), false);
        sendMode = true;
        printButton.setVisibility(View.GONE);
        printScreenButton.setVisibility(View.GONE);
        sendMsgButton.setText(R.string.printbuttonSend);
        clearPhoneInput();
        phoneNumberLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Show a message if one is set
     */
    public static void showMessage(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads stock for a product and keeps the first item as stockItem; with showButtons it also
     * puts the item count on the print button and enables send and print-screen only for a
     * quantity of 1.
     */
    private void loadStock(int qty, int productId, boolean showButtons)
    {
        if (sendMode)
            return;

        stockItems = controller.getAllStock(getActivity(), qty, productId);

        if (stockItems != null && stockItems.size() > 0) {
            stockItem = stockItems.get(0);
        }

        int totalStock = controller.getStockQuantity(productId, getActivity());
        // Warns when more is asked for than exists, e.g. qty 1 against a total of 0 gives the
        // message with 0 items.
        if (qty > totalStock) {
            showMessage(getActivity(), "There are " + String.valueOf(totalStock) + " items of stock available.  Displaying all stock");
        }

        if (showButtons && isAdded() && getActivity() != null && stockItems != null) {
            printButton.setText(getString(R.string.printbuttonStart) + " " + String.valueOf(stockItems.size()));

            if (qty == 1) {
                sendMsgButton.setEnabled(true);
                printScreenButton.setEnabled(true);
                sendMsgButton.setActivated(true);
                printScreenButton.setActivated(true);
            } else {
                sendMsgButton.setEnabled(false);
                printScreenButton.setEnabled(false);
                sendMsgButton.setActivated(false);
                printScreenButton.setActivated(false);
            }
        }

        // The no-stock toast is only for loads without buttons, which is the send-mode entry.
        if (stockItems.size() == 0 && !showButtons) {
            showMessage(getActivity(), getString(R.string.noStock));
        }
    }

    private void clearPhoneInput() {
        if (phoneNumberInput != null) {
            phoneNumberInput.setText("");
        }
    }

    public void showProductDetails() {
        // With no image bytes the image view keeps whatever the layout set.
        byte[] productImageBytes = controller.getProductImageForDisplay(product.getVid(), getActivity());
        if (productImageBytes != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(productImageBytes, 0, productImageBytes.length);
            productImage.setImageBitmap((bmp));
        }

        // The price is divided by 100 by moving the decimal point two places, e.g. 1250 becomes
        // 12.50, then prefixed with the currency symbol.
        String priceString = Controller.getInstance().getCurrencySymbol(getActivity()) + new BigDecimal(vendItem.getPrice()).movePointLeft(2).toString();
        priceText.setText(priceString);
    }

    /**
     * The listener is set after show() and lives only in a field, so a recreated dialog has none.
     */
    public void showForResult (FragmentManager manager, String tag, SendCallback listener){
        show(manager, tag);
        this.listener = listener;
    }

    /**
     * Called on the UI thread after a voucher is sent, before the sale is recorded.
     */
    public interface SendCallback {
        void onSendComplete();
    }

    @Override
    public void onClick(View view) {
        if (product != null) {
            int productId = product.getPid();

            if (view == printButton) {
                // No action for the print button
            } else if (view == printScreenButton) {
                // Start the new activity to print to screen
                Bundle b = new Bundle();
                b.putString("BUNDLE_KEY_PIN", pin);
                b.putString("BUNDLE_KEY_PUSH_SETTLE", pushSettleKey);
                b.putInt("BUNDLE_KEY_SESSION_ID", sessionId);

                Intent startNewActivityOpen = new Intent(getActivity(), DynVendToScreenActivity.class);
                startNewActivityOpen.putExtras(b);
                startActivity(startNewActivityOpen);

                dismiss();
            }
            else if (view == sendMsgButton) {
                // The first press only switches layout; the second, in send mode, asks for
                // confirmation.
                if (sendMode) {
                    // Confirm and send the message
                    showConfirmDialog(product);
                }
                else {
                    showSendOptions();
                }
            }
        }
        else {
            // Without a resolved product no button acts, only this message appears.
            ProductPrintDialog.showMessage(getActivity(), getResources().getString(R.string.select_product_string));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The pin argument must hold DynamicVendingData JSON; vendItem, controller and product are
        // set only here, and the view code relies on them.
        if(getArguments() != null) {
            Bundle b = getArguments();
            sessionId = b.getInt("BUNDLE_KEY_SESSION_ID");
            pushSettleKey = b.getString("BUNDLE_KEY_PUSH_SETTLE");
            pin = b.getString("BUNDLE_KEY_PIN");

            Gson gson = new Gson();
            vendItem = gson.fromJson(pin, DynamicVendingData.class);
            int productId = vendItem.getProductId();

            controller = Controller.getInstance();
            product = controller.getProductById(productId, getActivity());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_print_dyn_vend, null);
        productImage = (ImageView) v.findViewById(R.id.dialog_print_img);
        priceText = (TextView) v.findViewById(R.id.dialog_print_text_prod_name);
        printButton = (Button) v.findViewById(R.id.buttonPrint);
        // All three buttons start enabled; loadStock, the printer listener and onViewCreated
        // narrow this later.
        printButton.setActivated(true);
        printButton.setEnabled(true);
        printScreenButton = (Button) v.findViewById(R.id.buttonPrintScreen);
        printScreenButton.setActivated(true);
        printScreenButton.setEnabled(true);
        sendMsgButton = (Button) v.findViewById(R.id.buttonSendMsg);
        sendMsgButton.setActivated(true);
        sendMsgButton.setEnabled(true);

        printButton.setOnClickListener(this);
        printScreenButton.setOnClickListener(this);
        sendMsgButton.setOnClickListener(this);

        phoneNumberLayout = (LinearLayout) v.findViewById(R.id.phone_number_layout_holder);
        phoneNumberInput = (EditText) v.findViewById(R.id.phone_number_input);
        countryCodePicker = (CountryCodePicker) v.findViewById(R.id.phoneNumber);
        // The picker reads the number from this input, which is what isValidFullNumber and
        // getFormattedFullNumber check.
        countryCodePicker.registerCarrierNumberEditText(phoneNumberInput);
        countryCodePicker.setNumberAutoFormattingEnabled(true);

        // Both rely on fields from onCreate and on the views found above.
        showProductDetails();
        registerPrinterListener();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;
            try {
                boolean isLargeScreen = NetworkUtils.isLargeScreen(getActivity());
                if (isLargeScreen) {
                    // Half the display width on large screens, e.g. 1600 px gives 800 px, full
                    // width otherwise; height wraps content, and a missing dialog or window is
                    // only logged.
                    getDialog().getWindow().setLayout(displayWidth / 2, WindowManager.LayoutParams.WRAP_CONTENT);
                }
                else {
                    getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
            catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posted so it runs after this callback returns; each button is VISIBLE or GONE according
        // to the app's button config.
        view.post(new Runnable() {
            @Override
            public void run() {
                ButtonVisibilityConfig config = ((StockClientApplication)getActivity().getApplication()).getButtonVisibilityConfig();
                int sendMsgVisiblity = config.isSendMessageEnabled() ? View.VISIBLE : View.GONE;
                int printButtonVisibility = config.isPrintEnabled() ? View.VISIBLE : View.GONE;
                int printScreenVisibility = config.isPrintScreenEnabled() ? View.VISIBLE : View.GONE;
                sendMsgButton.setVisibility(sendMsgVisiblity);
                printButton.setVisibility(printButtonVisibility);
                printScreenButton.setVisibility(printScreenVisibility);

                // With a USB printer and the saved flag false or missing, printing starts
                // disabled; other printers keep the enabled state set in onCreateView.
                if (((StockClientApplication)getActivity().getApplication()).getPrinterManager().getCurrentlyConnectedPrinter().isOfTypeUSBPrinter()) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    final boolean isConnected = sharedPreferences.getBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", false);
                    if (!isConnected) {
                        printButton.setActivated(false);
                        printButton.setEnabled(false);
                    }
                }
            }
        });
    }
}
