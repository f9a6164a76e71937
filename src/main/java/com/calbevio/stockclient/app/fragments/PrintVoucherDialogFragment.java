/*
 * Shows one product and lets the operator print vouchers for it, print one voucher and also view
 * it on screen, print a typed quantity, or send one voucher by SMS to a phone number. A shared
 * keypad writes either into the amount field or into the phone field, chosen by the isPhoneNumber
 * flag. Each amount change reloads stockItems through the Controller and updates the button labels
 * and states. Printing runs through a PrintReceiptTask whose callbacks refresh stock, may open the
 * print-to-screen activity, and start the nested IntentService that sends a log line over UDP.
 * Callers create the dialog with newInstance and show it with showWithCallback; a printer-change
 * listener added in onCreateView and removed in onDestroyView keeps the print buttons in step with
 * the USB connection state.
 */
package com.calbevio.stockclient.app.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calbevio.stockclient.app.ButtonVisibilityConfig;
import com.calbevio.stockclient.app.Printer.PrinterDetails;
import com.calbevio.stockclient.app.Printer.PrinterManager;
import com.calbevio.stockclient.app.Printer.PrinterManagerChangeListener;
import com.calbevio.stockclient.app.StockClientApplication;
import com.calbevio.stockclient.app.activities.PrintToScreenActivity;
import com.calbevio.stockclient.app.custom.ScreenUtils;
import com.calbevio.stockclient.app.printing.PrintReceiptTask;
import com.calbevio.vend.ace.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hbb20.CountryCodePicker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.controller.Controller;
import services.web.myLibrary.library.controller.PrintDetails;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.VoucherMessageResult;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.SharedDefinitions.ArchiveStock;

/**
 * Two flags set the keypad mode. isPhoneNumber sends digits to the phone field and makes loadStock
 * do nothing. isMulti makes the multi-print button print the typed amount instead of opening multi
 * mode. enterPhoneMode and enterMultiMode each set one flag and clear the other.
 */
public class PrintVoucherDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the "argProduct" argument in onCreate; onCreateView uses its pid and vid at once,
     * so the dialog has to be built through newInstance.
     */
    private Product product;
    /**
     * Serial number of the first item from the latest loadStock. onRequestPermissionsResult reuses
     * it to rebuild the log line after a permission prompt.
     */
    private String number;
    /**
     * First item of the latest non-empty load. sendVoucherMessage sends its sid and printReceipt
     * processes it as the sale; an empty load leaves the previous value in place.
     */
    private StockItem stockItem;
    private boolean isPhoneNumber,
                          isMulti;
    /**
     * Last amount parsed from the keypad, or the amount captured by enterPhoneMode before it
     * clears the field.
     */
    private int nrToPrint;
    private LinearLayout mLinearLayoutPhoneNumberHolder,
                          mLinearLayoutAmountHolder;
    private EditText mEditTextPhoneNumber;
    private CountryCodePicker mCountryCodePicker;
    private PrinterManagerChangeListener mPrinterManagerChangeListener;
    private ImageView productImage;
    private TextView priceText,
                           amountInput,
                           one, two, three, four, five, six, seven, eight, nine, zero, cancel, howMany;
    private View backspace;
    private Button printButton, buttonMultiPrint;
    private Button mButtonPrintAndScreen, mButtonSend;
    /**
     * Result of the latest loadStock, passed whole to printSale, so whatever was loaded last is
     * what gets printed.
     */
    private ArrayList<StockItem> stockItems;
    private Controller controller;
    private ProgressDialog progressDialog;
    /**
     * Kept between clicks so a task that is still RUNNING is neither replaced nor started a second
     * time.
     */
    private PrintReceiptTask printReceiptTask;
    /**
     * Set by showWithCallback and null when the dialog is shown another way, so every use checks
     * it first.
     */
    private Callback callback;
    /**
     * Taken once when the view is created. A value of 1 or less keeps multi print disabled, both
     * in onViewCreated and in the printer listener.
     */
    private int stockCount;

    /**
     * Stores the product as a Serializable under "argProduct" so it survives fragment recreation;
     * onCreate reads back the same key.
     */
    public static DialogFragment newInstance(Product product) {
        DialogFragment dialogFragment = new PrintVoucherDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("argProduct", product);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            product = (Product) getArguments().getSerializable("argProduct");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature has to run before the window gets any content, so it is called right
        // after super builds the dialog and before the view from onCreateView is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so the dialog window decides the size; onResume sets the
        // window width.
        View inflate = layoutInflater.inflate(R.layout.dialog_print_voucher, null);
        this.controller = Controller.getInstance();
        this.productImage = (ImageView) inflate.findViewById(R.id.dialog_print_img);
        this.priceText = (TextView) inflate.findViewById(R.id.dialog_print_text_prod_name);
        this.mLinearLayoutAmountHolder = (LinearLayout) inflate.findViewById(R.id.linear_layout_print_voucher_amount);
        // The amount row and its prompt stay hidden until enterMultiMode or enterPhoneMode shows
        // them.
        this.mLinearLayoutAmountHolder.setVisibility(View.GONE);
        this.amountInput = (TextView) inflate.findViewById(R.id.dialog_print_text_input);
        this.howMany = (TextView) inflate.findViewById(R.id.dialog_print_voucher_how_many);
        this.howMany.setVisibility(View.GONE);
        this.one = (TextView) inflate.findViewById(R.id.one);
        this.two = (TextView) inflate.findViewById(R.id.two);
        this.three = (TextView) inflate.findViewById(R.id.three);
        this.four = (TextView) inflate.findViewById(R.id.four);
        this.five = (TextView) inflate.findViewById(R.id.five);
        this.six = (TextView) inflate.findViewById(R.id.six);
        this.seven = (TextView) inflate.findViewById(R.id.seven);
        this.eight = (TextView) inflate.findViewById(R.id.eight);
        this.nine = (TextView) inflate.findViewById(R.id.nine);
        this.zero = (TextView) inflate.findViewById(R.id.zero);
        this.cancel = (TextView) inflate.findViewById(R.id.cancel);
        this.backspace = inflate.findViewById(R.id.del);
        this.printButton = (Button) inflate.findViewById(R.id.buttonPrint);
        // All four action buttons start enabled and active. onViewCreated later hides them
        // according to the configuration and disables them for a disconnected USB printer or low
        // stock.
        this.printButton.setActivated(true);
        this.printButton.setEnabled(true);
        this.mButtonPrintAndScreen = (Button) inflate.findViewById(R.id.buttonPrintScreen);
        this.mButtonPrintAndScreen.setActivated(true);
        this.mButtonPrintAndScreen.setEnabled(true);
        this.mButtonSend = (Button) inflate.findViewById(R.id.buttonSendMsg);
        this.mButtonSend.setActivated(true);
        this.mButtonSend.setEnabled(true);
        this.buttonMultiPrint = (Button) inflate.findViewById(R.id.buttonMultiPrint);
        this.buttonMultiPrint.setActivated(true);
        this.buttonMultiPrint.setEnabled(true);
        // Keypad keys, backspace, cancel and the action buttons all go to this fragment's onClick,
        // which tells them apart by view identity.
        this.one.setOnClickListener(this);
        this.two.setOnClickListener(this);
        this.three.setOnClickListener(this);
        this.four.setOnClickListener(this);
        this.five.setOnClickListener(this);
        this.six.setOnClickListener(this);
        this.seven.setOnClickListener(this);
        this.eight.setOnClickListener(this);
        this.nine.setOnClickListener(this);
        this.zero.setOnClickListener(this);
        this.cancel.setOnClickListener(this);
        this.backspace.setOnClickListener(this);
        this.printButton.setOnClickListener(this);
        this.mButtonPrintAndScreen.setOnClickListener(this);
        this.mButtonSend.setOnClickListener(this);
        this.buttonMultiPrint.setOnClickListener(this);
        this.mLinearLayoutPhoneNumberHolder = (LinearLayout) inflate.findViewById(R.id.phone_number_layout_holder);
        this.mEditTextPhoneNumber = (EditText) inflate.findViewById(R.id.phone_number_input);
        this.mCountryCodePicker = (CountryCodePicker) inflate.findViewById(R.id.phoneNumber);
        // Links the picker to the EditText so that isValidFullNumber and getFormattedFullNumber
        // read the digits typed there, with the chosen country code.
        this.mCountryCodePicker.registerCarrierNumberEditText(this.mEditTextPhoneNumber);
        this.mCountryCodePicker.setNumberAutoFormattingEnabled(true);
        // Counted once per view creation from the local database for this product's pid.
        this.stockCount = DBManager.getInstance(getActivity()).getStockListCount(this.product.getPid());
        bindProductInfo();
        // Needs an attached activity here because it reads the application; onDestroyView removes
        // the listener again.
        registerPrinterListener();
        return inflate;
    }

    /**
     * Sends a log line to the syslog server over UDP.
     */
    public static class SendVoucherDataToUDPSysLogServerService extends IntentService {
        /**
         * The name passed to super names the worker thread that runs onHandleIntent.
         */
        public SendVoucherDataToUDPSysLogServerService() {
            super("SendVoucherDataToSysLogServer");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            // The line built by buildSyslogMessage and stored under "UDP_LOG_DATA" by sendLogData
            // or onRequestPermissionsResult.
            String sysLogMessage = intent.getStringExtra("UDP_LOG_DATA");
            DatagramSocket datagramSocket = null;
            try {
                datagramSocket = new DatagramSocket();
                // The host comes from the "SYSLOG_ADDRESS" preference, with a fixed address used
                // when it is unset. getByName may need a DNS lookup, which is allowed here because
                // IntentService runs this method on a worker thread.
                String host = SharedPrefsUtils.getStringPreference(this, "SYSLOG_ADDRESS");
                InetAddress address = InetAddress.getByName(host != null ? host : "203.0.113.10");
                byte[] messageBytes = sysLogMessage.getBytes();
                // Sends one datagram to port 513 and does not wait for a reply; UDP gives no
                // delivery confirmation.
                DatagramPacket datagramPacket = new DatagramPacket(messageBytes, messageBytes.length, address, 513);
                datagramSocket.send(datagramPacket);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (datagramSocket != null) {
                    datagramSocket.close();
                }
            }
        }
    }

    /**
     * Builds one line of key="value" fields in a fixed order: src, dst and proto are empty, and
     * duration, send and rcvd are fixed at 0. For the call in sendLogData, with name "Voucher10",
     * the result is src="" dst="" msg="Voucher10" note="PrintVoucher" devID="…" cat="<payload>"
     * duration=0 send=0 rcvd=0 dir="PrintVoucher" protoID=1 proto="" trans="VoucherVend". No value
     * is escaped.
     */
    private String buildSyslogMessage(String message, String note, String category, String transID, String direction, int proto) {
        String syslogMessage = "src=\"\" dst=\"\" msg=\"" + message + "\" note=\"" + note + "\" devID=\"";
        String devID;
        if (getActivity() != null) {
            // Below Android Q the ID comes from TelephonyManager.getDeviceId, which needs
            // READ_PHONE_STATE; that is why sendLogData checks this permission first. From Q on,
            // the "KEY_IMEI" preference is used instead.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                devID = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } else {
                devID = SharedPrefsUtils.getStringPreference(getActivity(), "KEY_IMEI");
            }
        } else {
            devID = "";
        }
        syslogMessage += devID +
                "\" cat=\"" +
                category +
                "\" duration=0 send=0 rcvd=0 dir=\"" +
                direction +
                "\" protoID=" +
                proto +
                " proto=\"\" trans=\"" +
                transID;
        syslogMessage += "\"";
        return syslogMessage;
    }

    /**
     * Removes the last character from whichever field is active. In amount mode it also reloads
     * stock for the shorter amount: "12" becomes "1" and calls loadStock(1), while removing the
     * last digit calls loadStock(0). In multi mode every backspace disables the multi-print
     * button, and only the next appendDigit can enable it again.
     */
    protected void onBackspace(int pid) {
        // In phone mode the hidden amount field is also emptied.
        if (this.isPhoneNumber) this.amountInput.setText("");
        if (this.isMulti) {
            this.buttonMultiPrint.setEnabled(false);
            this.buttonMultiPrint.setActivated(false);
        }
        if (this.isPhoneNumber) {
            String numberSoFar = this.mEditTextPhoneNumber.getText().toString();
            if (numberSoFar.length() > 0) {
                String result = numberSoFar.substring(0, numberSoFar.length() - 1);
                this.mEditTextPhoneNumber.setText(result);
            }
        } else {
            String amountSoFar = this.amountInput.getText().toString();
            if (amountSoFar.length() > 0) {
                String result = amountSoFar.substring(0, amountSoFar.length() - 1);
                this.amountInput.setText(result);
                // An empty remainder cannot be parsed, so it is mapped to 0 before reloading.
                if (result.length() <= 0 || this.isPhoneNumber) {
                    loadStock(0, pid, true);
                    return;
                } else {
                    loadStock(Integer.parseInt(result), pid, true);
                    return;
                }
            }
        }
    }

    /**
     * Appends a digit to the active field. In phone mode it only updates the text. In amount mode
     * it parses the whole text: "1" then "2" gives "12", which sets nrToPrint to 12 and calls
     * loadStock(12). A pid of -1 shows a hint but does not stop the input.
     */
    protected void appendDigit(String digit, int pid) {
        if (pid == -1) {
            showToast(getActivity(), getString(R.string.productSelect));
        }
        String currentNumberSoFar = "";
        if (this.isPhoneNumber) {
            currentNumberSoFar = this.mEditTextPhoneNumber.getText().toString();
        } else {
            currentNumberSoFar = this.amountInput.getText().toString();
        }
        currentNumberSoFar += digit;
        if (this.isPhoneNumber) {
            this.mEditTextPhoneNumber.setText(currentNumberSoFar);
            return;
        }
        this.amountInput.setText(currentNumberSoFar);
        try {
            this.nrToPrint = Integer.parseInt(currentNumberSoFar);
            loadStock(this.nrToPrint, pid, true);
            // The multi-print button is enabled only in multi mode, with stock loaded and a
            // positive amount, so an amount of "0" leaves it off.
            if (this.stockItems != null && this.stockItems.size() > 0 && this.isMulti && this.nrToPrint > 0) {
                this.buttonMultiPrint.setEnabled(true);
                this.buttonMultiPrint.setActivated(true);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.invalid_amount), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches stock for the amount and product and, when items come back, remembers the first one
     * for sending and logging. It warns when more items are requested than getStockQuantity
     * reports. With updateButtons false (used just before printing or sending), it only warns
     * about an empty result. With updateButtons true, it labels the print button with the loaded
     * count and enables send and print-and-screen only for an amount of exactly 1; an amount of 3,
     * for example, disables both.
     */
    private void loadStock(int nrToDisplay, int pid, boolean updateButtons) {
        // Returns early in phone mode, so a load meant for sending has to happen before
        // isPhoneNumber is set; enterPhoneMode does it in that order.
        if (this.isPhoneNumber) {
            return;
        }
        this.stockItems = controller.getAllStock(getActivity(), nrToDisplay, pid);
        if (this.stockItems != null && this.stockItems.size() > 0) {
            this.number = this.stockItems.get(0).getSerialnumber();
            this.stockItem = this.stockItems.get(0);
        }
        int stockCount = controller.getStockQuantity(pid, getActivity());
        if (nrToDisplay > stockCount) {
            showToast(getActivity(), "There are " + String.valueOf(stockCount) + " items of stock available.  Displaying all stock");
        }
        if (!updateButtons || !isAdded() || getActivity() == null || this.stockItems == null) {
            if (this.stockItems.size() == 0 && !updateButtons) {
                showToast(getActivity(), getString(R.string.noStock));
            }
        } else {
            this.printButton.setText(getString(R.string.printbuttonStart) + " " + String.valueOf(this.stockItems.size()));
            if (nrToDisplay == 1) {
                this.mButtonSend.setEnabled(true);
                this.mButtonPrintAndScreen.setEnabled(true);
                this.mButtonSend.setActivated(true);
                this.mButtonPrintAndScreen.setActivated(true);
            } else {
                this.mButtonSend.setEnabled(false);
                this.mButtonPrintAndScreen.setEnabled(false);
                this.mButtonSend.setActivated(false);
                this.mButtonPrintAndScreen.setActivated(false);
            }
        }
    }

    /**
     * Ignores null or empty messages and shows the rest for the long duration.
     */
    public static void showToast(Context context, String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs the database encryption key; without it, an alert is shown and nothing is printed. A
     * new task is created unless the current one is RUNNING, and printSale starts only on a
     * PENDING task. A finished task is therefore replaced and printed once, while a running one
     * blocks a second print. The printed product is the field; the product parameter is used only
     * in the completion callback.
     */
    protected void startPrinting(final Product product, boolean isReprint) {
        String decryptionKey;
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            DBManager databaseManager = DBManager.getInstance(parentActivity);
            decryptionKey = databaseManager.getEncryptKey();
            if (decryptionKey == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.stock_decryption_error));
                builder.setPositiveButton(getString(R.string.changeprinterpokbutton), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return;
            }
        }
        if (this.product != null) {
            StockClientApplication stockClientApplication = (StockClientApplication) getActivity().getApplication();
            if (stockClientApplication != null && stockClientApplication.getPrinterManager() != null
                    && (this.printReceiptTask == null || this.printReceiptTask.getStatus() != AsyncTask.Status.RUNNING)) {
                this.printReceiptTask = new PrintReceiptTask(getActivity(), stockClientApplication.getPrinterManager(), new PrintReceiptTask.PrintCallback() {
                    @Override
                    public void onPrinterReady() {
                        // showProgress posts to the UI thread, so this callback does not need to
                        // run there; isAdded stops it after the fragment is detached.
                        if (isAdded()) {
                            showProgress(true, printReceiptTask);
                        }
                    }

                    @Override
                    public void onArchiveItemRemoved(ArchiveStock archiveStock) {
                    }

                    @Override
                    public void onPrintComplete(boolean success, Bundle bundle) {
                        if (callback != null) {
                            callback.onStockChanged();
                        }
                        clearInputs();
                        loadStock(0, product.getPid(), true);
                        if (success) {
                            if (bundle != null) {
                                openPrintScreen(bundle);
                                dismiss();
                            }
                            sendLogData(product, PrintVoucherDialogFragment.this.number);
                        }
                        if (isAdded()) {
                            try {
                                showProgress(false, printReceiptTask);
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            if (this.printReceiptTask != null && this.printReceiptTask.getStatus() == AsyncTask.Status.PENDING) {
                this.printReceiptTask.printSale(this.product, this.stockItems, isReprint);
            }
        }
    }

    /**
     * Starts PrintToScreenActivity with the bundle returned by the print task as its extras; if
     * the activity is gone, nothing happens.
     */
    protected void openPrintScreen(Bundle printDetails) {
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            Intent intent;
            if (Controller.isTablet(getActivity())) {
                intent = new Intent(parentActivity, PrintToScreenActivity.class);
            } else {
                intent = new Intent(parentActivity, PrintToScreenActivity.class);
            }
            intent.putExtras(printDetails);
            parentActivity.startActivity(intent);
        }
    }

    /**
     * Records an SMS send as a sale through processSaleItem, using the cashier name (default
     * "CASHIER"), the product and distributor images, and the next receipt number. If "receiptNum"
     * holds 41, the sale gets 42; this method only reads that value.
     */
    protected void printReceipt(Product product) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String cashierName = sharedPreferences.getString("CASHIER_NAME", "CASHIER");
        byte[] productImage = controller.getProductImageForPrint(product.getVid(), getActivity());
        byte[] productIcon = controller.getDistributorImageForPrint(this.stockItem, getActivity());
        int currentReceiptNumber = sharedPreferences.getInt("receiptNum", 0) + 1;
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            FirebaseAnalytics analyticsLogger = ((StockClientApplication) parentActivity.getApplication()).getFirebaseAnalytics();
            PrintDetails printDetails = new PrintDetails();
            printDetails.setProductId(product.getPid());
            printDetails.setCheckoutOption("Send");
            printDetails.setMethod("SMS");
            Controller.getInstance().processSaleItem(this.stockItem, product.getName(), getActivity(), cashierName, productImage, productIcon, product.getFlags(), currentReceiptNumber, analyticsLogger, printDetails);
        }
    }

    /**
     * Shows the product image when bytes exist and a price that treats the face value as minor
     * units. For example, 1050 moved two places left gives "10.50", shown after the currency
     * symbol. intValue drops any fraction first.
     */
    public void bindProductInfo() {
        byte[] imageBytes = controller.getProductImageForDisplay(this.product.getVid(), getActivity());
        if (imageBytes != null) {
            this.productImage.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        }
        this.priceText.setText(Controller.getInstance().getCurrencySymbol(getActivity())
                + new BigDecimal(this.product.getFacevalue().intValue()).movePointLeft(2).toString());
    }

    /**
     * On tablets the dialog takes half the screen width (1600 px gives 800 px), on phones the full
     * width, and the height wraps the content. A missing dialog or window is caught as a
     * NullPointerException.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            try {
                if (ScreenUtils.isTablet(getActivity())) {
                    getDialog().getWindow().setLayout(width / 2, WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * show only commits a fragment transaction, so the callback is set before the dialog's view
     * can get any click.
     */
    public void showWithCallback(FragmentManager fragmentManager, String tag, Callback callback) {
        super.show(fragmentManager, tag);
        this.callback = callback;
    }

    /**
     * Digit keys set clickedValue and fall through to appendDigit; every other branch returns.
     * Print and print-and-screen both load exactly one item and then print, the second passing
     * true as isReprint. The first multi-print press enters multi mode and the second prints the
     * typed amount. The first send press enters phone mode and the second asks for confirmation.
     * With no product, only a hint is shown.
     */
    @Override
    public void onClick(View view) {
        if (this.product != null) {
            String clickedValue = null;
            int productId = this.product.getPid();
            if (view == this.one) {
                clickedValue = "1";
            } else if (view == this.two) {
                clickedValue = "2";
            } else if (view == this.three) {
                clickedValue = "3";
            } else if (view == this.four) {
                clickedValue = "4";
            } else if (view == this.five) {
                clickedValue = "5";
            } else if (view == this.six) {
                clickedValue = "6";
            } else if (view == this.seven) {
                clickedValue = "7";
            } else if (view == this.eight) {
                clickedValue = "8";
            } else if (view == this.nine) {
                clickedValue = "9";
            } else if (view == this.zero) {
                clickedValue = "0";
            } else if (view == this.backspace) {
                onBackspace(productId);
                return;
            } else if (view == this.cancel) {
                clearInputs();
                if (this.isMulti) {
                    this.buttonMultiPrint.setEnabled(false);
                    this.buttonMultiPrint.setActivated(false);
                }
                return;
            } else if (view == this.printButton) {
                loadStock(1, this.product.getPid(), false);
                startPrinting(this.product, false);
                // Runs as soon as startPrinting returns, before the asynchronous print finishes;
                // onPrintComplete notifies the host again.
                if (this.callback != null) {
                    this.callback.onStockChanged();
                }
                return;
            } else if (view == this.mButtonPrintAndScreen) {
                loadStock(1, this.product.getPid(), false);
                startPrinting(this.product, true);
                if (this.callback != null) {
                    this.callback.onStockChanged();
                }
                return;
            } else if (view == this.buttonMultiPrint) {
                if (this.isMulti) {
                    // The multi-print button is enabled only after appendDigit parsed a positive
                    // amount, so the field is expected to hold a number here.
                    loadStock(this.nrToPrint = Integer.valueOf(this.amountInput.getText().toString()), this.product.getPid(), false);
                    startPrinting(this.product, false);
                    return;
                }
                enterMultiMode();
                return;
            } else if (view != this.mButtonSend) {
                return;
            } else {
                if (this.isPhoneNumber) {
                    confirmSendVoucher(this.product);
                    return;
                }
                enterPhoneMode();
                return;
            }
            appendDigit(clickedValue, productId);
            return;
        }
        showToast(getActivity(), getResources().getString(R.string.select_product_string));
    }

    /**
     * The prompt shows the digits exactly as typed, not the formatted number; only Confirm goes on
     * to sendVoucherMessage.
     */
    private void confirmSendVoucher(final Product product) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String phoneNumber = this.mEditTextPhoneNumber.getText().toString();
        builder.setMessage(String.format(getString(R.string.send_product_to_number), product.getName(), phoneNumber));
        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendVoucherMessage(product);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel_dialog), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Requires a valid full number and a stockItem, which enterPhoneMode loaded. It returns
     * without a message when the printer manager is missing. The request sends pid, formatted
     * number, sid, "1" and the base URL from resources. Both callbacks post to the UI thread and
     * check that the activity is still alive. Success notifies the host, records the sale, returns
     * to amount mode, reloads stock, shows a toast and closes the dialog; failure shows the
     * server's text.
     */
    private void sendVoucherMessage(final Product product) {
        StockClientApplication application;
        if (getActivity() != null && this.mCountryCodePicker != null && this.mCountryCodePicker.isValidFullNumber()) {
            String phoneNumber = getFormattedPhoneNumber();
            if (phoneNumber == null || product == null || this.stockItem == null) {
                try {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                application = (StockClientApplication) getActivity().getApplication();
                if (application == null || application.getPrinterManager() == null) {
                    return;
                }
                Controller.getInstance().requestSendVoucherMessage(getActivity(), product.getPid(), phoneNumber, this.stockItem.getSid(), "1", getString(R.string.base_vend_api_url), new DefaultRequestCallback<VoucherMessageResult, String>() {
                    @Override
                    public void requestFailed(final String response) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (isAdded()) {
                                            Toast.makeText(getActivity(), response, Toast.LENGTH_LONG).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void requestSuccess(VoucherMessageResult response) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (callback != null) {
                                            callback.onStockChanged();
                                        }
                                        printReceipt(product);
                                        resetPrintState();
                                        loadStock(0, product.getPid(), true);
                                        if (isAdded()) {
                                            try {
                                                Toast.makeText(getActivity(), R.string.message_success_sent, Toast.LENGTH_LONG).show();
                                                dismiss();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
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
                    Toast.makeText(getActivity(), R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Returns the entered number in international form without spaces or "+", or null if it is invalid.
     */
    private String getFormattedPhoneNumber() {
        String formattedPhoneNumber = null;
        try {
            String phoneNumber = this.mCountryCodePicker.getFormattedFullNumber();
            if (!(phoneNumber == null || !this.mCountryCodePicker.isValidFullNumber())) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                // Parsed against the picker's default country; with a null calling region,
                // libphonenumber returns the international form. For example "+27 82 123 4567"
                // becomes "27821234567" once the spaces and the plus sign are removed.
                formattedPhoneNumber = phoneUtil.formatOutOfCountryCallingNumber(phoneUtil.parse(phoneNumber, this.mCountryCodePicker.getDefaultCountryNameCode()), null);
                formattedPhoneNumber = formattedPhoneNumber.trim().replaceAll("\\s+", "");
                formattedPhoneNumber = formattedPhoneNumber.replace("+", "");
            }
        } catch (NumberParseException e) {
            // A parse failure leaves the result null, so the caller also shows its general error.
            Toast.makeText(getActivity(), R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
        }
        return formattedPhoneNumber;
    }

    /**
     * Loads one item while still in amount mode, because loadStock does nothing once isPhoneNumber
     * is true; this gives sendVoucherMessage a stockItem. It stores the typed amount (1 if empty)
     * before clearInputs wipes it, then swaps the amount field for the phone input.
     */
    private void enterPhoneMode() {
        loadStock(1, this.product.getPid(), false);
        this.isPhoneNumber = true;
        this.isMulti = false;
        this.printButton.setVisibility(View.GONE);
        this.mButtonPrintAndScreen.setVisibility(View.GONE);
        this.buttonMultiPrint.setVisibility(View.GONE);
        this.howMany.setText(R.string.dialog_flexy_text_phone_number);
        this.howMany.setVisibility(View.VISIBLE);
        this.mLinearLayoutAmountHolder.setVisibility(View.VISIBLE);
        this.mButtonSend.setText(R.string.printbuttonSend);
        if (TextUtils.isEmpty(this.amountInput.getText().toString())) {
            this.nrToPrint = 1;
        } else {
            this.nrToPrint = Integer.valueOf(this.amountInput.getText().toString());
        }
        clearInputs();
        this.mLinearLayoutPhoneNumberHolder.setVisibility(View.VISIBLE);
        this.amountInput.setVisibility(View.GONE);
    }

    /**
     * Returns the view to amount mode after a successful send. Print and send stay disabled, and
     * the later loadStock(0) changes only the print label, not its enabled state.
     */
    private void resetPrintState() {
        this.printButton.setVisibility(View.VISIBLE);
        this.mButtonPrintAndScreen.setVisibility(View.VISIBLE);
        this.mButtonSend.setEnabled(false);
        this.printButton.setEnabled(false);
        this.mButtonSend.setActivated(false);
        this.printButton.setActivated(false);
        this.howMany.setText(R.string.dialog_print_voucher_text_how_many);
        this.howMany.setVisibility(View.VISIBLE);
        this.mButtonSend.setText(R.string.printbuttonSendMsg);
        clearInputs();
        this.mLinearLayoutPhoneNumberHolder.setVisibility(View.GONE);
        this.amountInput.setVisibility(View.VISIBLE);
        this.isPhoneNumber = false;
    }

    /**
     * Hides the single-item actions and shows the amount prompt; the multi-print button stays
     * disabled until appendDigit sees a positive amount.
     */
    private void enterMultiMode() {
        this.howMany.setVisibility(View.VISIBLE);
        this.mLinearLayoutAmountHolder.setVisibility(View.VISIBLE);
        this.isMulti = true;
        this.isPhoneNumber = false;
        this.printButton.setVisibility(View.GONE);
        this.mButtonPrintAndScreen.setVisibility(View.GONE);
        this.mButtonSend.setVisibility(View.GONE);
        this.buttonMultiPrint.setActivated(false);
        this.buttonMultiPrint.setEnabled(false);
    }

    /**
     * Stores the product and serial so onRequestPermissionsResult can rebuild the same line after
     * a prompt. The log is sent only with READ_PHONE_STATE, which buildSyslogMessage needs for the
     * device ID below Android Q. Before Android M that permission is granted at install, so the
     * request is made only from M on, using code 101.
     */
    private void sendLogData(Product product, String serialNumber) {
        if (getActivity() != null) {
            this.product = product;
            this.number = serialNumber;
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), SendVoucherDataToUDPSysLogServerService.class);
                intent.putExtra("UDP_LOG_DATA", buildSyslogMessage(product.getName(), "PrintVoucher", buildLogPayload(product, serialNumber), "VoucherVend", "PrintVoucher", 1));
                getActivity().startService(intent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
            }
        }
    }

    /**
     * Joins the account code, pid, serial and app version name with commas. Account "A1", pid 42,
     * serial "S9" and version "x" give "A1,42,S9,x"; a failed version lookup leaves that last
     * field empty.
     */
    private String buildLogPayload(Product product, String serialNumber) {
        String versionName = "";
        String accountCode = DBManager.getInstance(getActivity()).getAccountCode();
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return accountCode + "," + product.getPid() + "," + serialNumber + "," + versionName;
    }

    /**
     * Only code 101 is handled. When the grant is confirmed, the log line is rebuilt from the
     * stored product and serial and sent as in sendLogData; a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Intent intent = new Intent(getActivity(), SendVoucherDataToUDPSysLogServerService.class);
                intent.putExtra("UDP_LOG_DATA", buildSyslogMessage(this.product.getName(), "PrintVoucher", buildLogPayload(this.product, this.number), "VoucherVend", "PrintVoucher", 1));
                getActivity().startService(intent);
                return;
            }
            Toast.makeText(getActivity(), " We need to get device id.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts to the UI thread because the print task's callbacks call it. The progress dialog is
     * created once and reused; the back key cannot close it. Its neutral button cancels the task
     * with interruption and closes both dialogs. Hiding it also closes this dialog, but only while
     * the progress dialog is showing. Errors are only printed.
     */
    protected void showProgress(final boolean show, final PrintReceiptTask printReceiptTask) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (show) {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getActivity().getString(R.string.printingvouchers));
                            progressDialog.setCancelable(false);
                            progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getActivity().getString(R.string.cancelPrint), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (printReceiptTask != null) {
                                        printReceiptTask.cancel(true);
                                    }
                                    dialogInterface.dismiss();
                                    dismiss();
                                }
                            });
                        }
                        progressDialog.show();
                    } else if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        try {
                            dismiss();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks for null so it can run before the views exist or after they are gone.
     */
    private void clearInputs() {
        if (this.amountInput != null) {
            this.amountInput.setText("");
        }
        if (this.mEditTextPhoneNumber != null) {
            this.mEditTextPhoneNumber.setText("");
        }
    }

    /**
     * Runs in a posted Runnable, after onCreateView has returned and the view is attached. It
     * applies the configured visibility of the four action buttons. It then disables print and
     * multi print when the current printer is USB and the "sIS_CONNECTED_TO_USB_DEVICE_KEY"
     * preference is false, and disables multi print again when stockCount is 1 or less.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    ButtonVisibilityConfig buttonConfig = ((StockClientApplication) activity.getApplication()).getButtonVisibilityConfig();
                    int visibilitySend = buttonConfig.isSendMessageEnabled() ? View.VISIBLE : View.GONE;
                    int visibilityPrint = buttonConfig.isPrintEnabled() ? View.VISIBLE : View.GONE;
                    int visibilityMultiPrint = buttonConfig.isMultiPrintEnabled() ? View.VISIBLE : View.GONE;
                    int visibilityPrintAndScreen = buttonConfig.isPrintScreenEnabled() ? View.VISIBLE : View.GONE;
                    mButtonSend.setVisibility(visibilitySend);
                    printButton.setVisibility(visibilityPrint);
                    buttonMultiPrint.setVisibility(visibilityMultiPrint);
                    mButtonPrintAndScreen.setVisibility(visibilityPrintAndScreen);
                    PrinterDetails printerDetails = ((StockClientApplication) getActivity().getApplication()).getPrinterManager().getCurrentlyConnectedPrinter();
                    if (printerDetails != null && printerDetails.isOfTypeUSBPrinter()
                            && !getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", false)) {
                        printButton.setActivated(false);
                        printButton.setEnabled(false);
                        buttonMultiPrint.setActivated(false);
                        buttonMultiPrint.setEnabled(false);
                    }
                    if (stockCount <= 1) {
                        buttonMultiPrint.setActivated(false);
                        buttonMultiPrint.setEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Registers a listener that reacts only to USB printers. It reads the stored connection flag
     * and, on the main looper, enables or disables print to match. Multi print is changed only
     * when stockCount is above 1, so low stock keeps it off. Other printer types and
     * printerConnected leave the buttons as they are.
     */
    private void registerPrinterListener() {
        StockClientApplication application = (StockClientApplication) getActivity().getApplication();
        if (application != null) {
            PrinterManager printerManager = application.getPrinterManager();
            if (printerManager != null) {
                mPrinterManagerChangeListener = new PrinterManagerChangeListener() {
                    @Override
                    public void printerChanged(PrinterDetails printerDetails) {
                        if (printerDetails != null && printerDetails.isOfTypeUSBPrinter() && getActivity() != null) {
                            SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                            final boolean isConnected = preferences.getBoolean("sIS_CONNECTED_TO_USB_DEVICE_KEY", false);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        printButton.setActivated(isConnected);
                                        printButton.setEnabled(isConnected);
                                        if (stockCount > 1) {
                                            buttonMultiPrint.setActivated(isConnected);
                                            buttonMultiPrint.setEnabled(isConnected);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void printerConnected() {

                    }
                };
                printerManager.addPrinterChangeListener(mPrinterManagerChangeListener);
            }
        }
    }

    /**
     * Removes the listener so later printer changes do not reach this fragment's destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.mPrinterManagerChangeListener != null) {
            ((StockClientApplication) getActivity().getApplication()).getPrinterManager().removePrinterChangeListener(this.mPrinterManagerChangeListener);
        }
    }

    /**
     * The host implements this to refresh its stock display. It can be called several times for
     * one print: right after the print starts, and again on completion or after a successful send.
     */
    public interface Callback {
        void onStockChanged();
    }
}
