package services.web.myLibrary.library.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import services.web.myLibrary.library.DBManager;
import services.web.myLibrary.library.R;
import services.web.myLibrary.library.WebServices;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.VoucherMessageResult;
import services.web.myLibrary.library.webservices.Rest.AccountBalanceResult;
import services.web.myLibrary.library.webservices.Rest.File;
import services.web.myLibrary.library.webservices.Rest.GrnRequest;
import services.web.myLibrary.library.webservices.Rest.GrnResult;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ParamResult;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.Report;
import services.web.myLibrary.library.webservices.Rest.ReportRequest;
import services.web.myLibrary.library.webservices.Rest.ReportResult;
import services.web.myLibrary.library.webservices.Rest.ResetPinResult;
import services.web.myLibrary.library.webservices.Rest.SaleItem;
import services.web.myLibrary.library.webservices.Rest.SalesRequest;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.Rest.StockOnlineResult;
import services.web.myLibrary.library.webservices.Rest.StockRequest;
import services.web.myLibrary.library.webservices.Rest.StockResult;
import services.web.myLibrary.library.webservices.Rest.VendCompleteResult;
import services.web.myLibrary.library.webservices.Rest.VendScriptDatum;
import services.web.myLibrary.library.webservices.Rest.VendScriptResult;
import services.web.myLibrary.library.webservices.Rest.Vendor;
import services.web.myLibrary.library.webservices.Rest.VerifyAccountResult;
import services.web.myLibrary.library.webservices.SharedDefinitions.ArchiveStock;
import services.web.myLibrary.library.webservices.SharedDefinitions.ReportsTab;
import services.web.myLibrary.library.webservices.SharedDefinitions.SystemParams;

/**
 * The app's single entry to its data and to the server: local users and PINs, the stored login,
 * params, vendors, products, images, stock, sales and archive (through DBManager), and the server
 * calls (through WebServices). Server results arrive on the callback classes beside it.
 */
public class Controller {

    public static final String TAG = Controller.class.getSimpleName();

    private static Controller m_Instance = null;

    /**
     * The outcome of a local login check.
     */
    public enum LoginReturnCode {
        ESUCCESS,
        EUNKNOWN_USER,
        EWRONG_PASSWORD
    }

    /**
     * The system language: its number goes to the login, its code (toString) to the registration
     * page.
     */
    public enum SystemLanguage {
        ENGLISH("en", 1),
        FRENCH("fr", 2),
        ARABIC("ar", 3);

        private final String code;
        private final int numVal;

        SystemLanguage(String code, int numVal) {
            this.code = code;
            this.numVal = numVal;
        }

        public int getNumVal() {
            return numVal;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    private Controller() {
        //singleton
    }

    public static synchronized Controller getInstance() {
        if (m_Instance == null) {
            m_Instance = new Controller();
        }
        return m_Instance;
    }

    /**
     * The same rule as the layout-sw600dp resources: a smallest width of 600dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether a USB printer can be attached (USB host mode).
     */
    public static boolean isOTGSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    public static SystemLanguage getCurrentSystemLanguage(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        for (SystemLanguage systemLanguage : SystemLanguage.values()) {
            if (systemLanguage.code.equals(language)) {
                return systemLanguage;
            }
        }
        return SystemLanguage.ENGLISH;
    }

    // ---- server calls that need only the stored session ----

    /**
     * Stores the report text in "MyPrefs" under "REPORT STRING" (ReportCallback) before the
     * callback hears of it, since the screens read it from there.
     */
    public void getReportV1(Context context, int rid, String f1, String f2, String baseUrl, DefaultRequestCallback<ReportResult, String> callback) {
        WebServices.getInstance().getReport(baseUrl, new ReportRequest(rid, f1, f2, getSessionId(context)), new ReportCallback(this, context, callback));
    }

    /**
     * Downloads stock for the device; StockDownloadCallback stores it before the callback hears
     * of it.
     */
    public void requestStockDownloadV1(Context context, String baseUrl, FirebaseAnalytics firebaseAnalytics, DefaultRequestCallback<StockResult, String> callback) {
        DBManager dbManager = DBManager.getInstance(context);
        WebServices.getInstance().getStock(baseUrl, new StockRequest(dbManager.getMru(), dbManager.getLastSid(), dbManager.getSessionId()), new StockDownloadCallback(this, context, dbManager, firebaseAnalytics, callback));
    }

    public void requestGrnV1(Context context, String baseUrl, DefaultRequestCallback<GrnResult, String> callback) {
        WebServices.getInstance().getGRN(baseUrl, new GrnRequest(getSessionId(context)), callback);
    }

    /**
     * WebServices stores the vouchers once the server has confirmed the download.
     */
    public void getStockOnline(FirebaseAnalytics firebaseAnalytics, int pid, int qty, String baseUrl, Context context, DefaultRequestCallback<StockOnlineResult, String> callback) {
        WebServices.getInstance().getStockOnline(firebaseAnalytics, context, DBManager.getInstance(context), pid, qty, getSessionId(context), baseUrl, callback);
    }

    public void getAccountBalanceV1(Context context, String baseUrl, DefaultRequestCallback<AccountBalanceResult, String> callback) {
        WebServices.getInstance().getAccountBalance(getSessionId(context), baseUrl, callback, context);
    }

    /**
     * Asks the server to send voucher sid to the phone number by SMS: the cashier is the
     * username, the session the terminal id, the quantity the amount and the stock id the uuid.
     */
    public void requestSendVoucherMessage(Context context, int pid, String phoneNumber, int sid, String quantity, String baseUrl, DefaultRequestCallback<VoucherMessageResult, String> callback) {
        String cashier = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("CASHIER_NAME", "CASHIER");
        WebServices.getInstance().sendVoucherMessage(cashier, phoneNumber, getSessionId(context), Integer.parseInt(quantity), String.valueOf(sid), baseUrl, callback);
    }

    // ---- logins ----

    /**
     * The first login, with the authorisation code the registration issued: FirstLoginCallback
     * goes on to the key exchange, params, vendors, products, app files and report tabs.
     */
    public void firstTimeRegisterServerLogin(Context context, String imei, String authCode, ServerLoginCallback callback, String baseUrl, FirebaseAnalytics firebaseAnalytics) throws InvalidKeyException, UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException, PackageManager.NameNotFoundException {
        callback.startingServerLogin();
        WebServices webServices = WebServices.getInstance();
        webServices.login(imei, setLoginToken(authCode), getAppVersionNumberWithBundle(context), getCurrentSystemLanguage(context).getNumVal(), baseUrl, context, firebaseAnalytics.getFirebaseInstanceId(),
                new FirstLoginCallback(this, callback, context, DBManager.getInstance(context), authCode, imei, webServices, baseUrl));
    }

    /**
     * An online login with the stored authorisation code, run on its own thread
     * (OnlineLoginThread).
     */
    public void ServerLogin(Context context, String imei, ServerLoginCallback callback, String baseUrl, FirebaseAnalytics firebaseAnalytics) {
        callback.startingServerLogin();
        new OnlineLoginThread(this, firebaseAnalytics, WebServices.getInstance(), imei, context, baseUrl, callback, DBManager.getInstance(context)).start();
    }

    /**
     * Gives back the stock the server asks for (stockreturn, then stockreturncomplete:
     * StockReturnCallback) once the sales are posted, so that no sold voucher goes back; the
     * callback hears serverLoginReturnStock and then serverLoginComplete.
     */
    void handleReturnStock(LoginResult loginResult, WebServices webServices, String baseUrl, ServerLoginCallback callback, Context context, DBManager dbManager, FirebaseAnalytics firebaseAnalytics) {
        postSales(callback, loginResult, context, baseUrl, new StockReturnCallback(this, loginResult, webServices, baseUrl, callback, context, dbManager));
    }

    /**
     * Fetches vendors and then each vendor's products (VendorsCallback); the flags choose whether
     * app files and report tabs follow.
     */
    void serverLoginGetVendors(ServerLoginCallback callback, LoginResult loginResult, Context context, String baseUrl, DBManager dbManager, boolean getAppFiles, WebServices webServices, boolean getReports, ParamResult paramResult) {
        webServices.getVendorsV1Call(loginResult.getSession(), baseUrl, new VendorsCallback(this, callback, loginResult, context, baseUrl, dbManager, getAppFiles, webServices, getReports, paramResult));
    }

    /**
     * Reports the sales made since the last login to the server first, so that its reports count
     * them, then tells the callback the login succeeded.
     */
    void serverLoginComplete(ServerLoginCallback callback, LoginResult loginResult, Context context, ParamResult paramResult, String baseUrl) {
        postSales(callback, loginResult, context, baseUrl, null);
    }

    /**
     * Posts the sales not yet sent (SalesPostCallback), then runs the stock return when one is
     * given, or tells the callback the login succeeded.
     */
    void postSales(ServerLoginCallback callback, LoginResult loginResult, Context context, String baseUrl, StockReturnCallback stockReturn) {
        DBManager dbManager = DBManager.getInstance(context);
        dbManager.setAccountCode(loginResult.getAccountcode());
        ArrayList<SaleItem> sales = dbManager.getUnpostedSales();
        if (sales.isEmpty()) {
            salesPosted(callback, loginResult, baseUrl, stockReturn);
            return;
        }
        WebServices.getInstance().postSales(baseUrl, new SalesRequest(sales, loginResult.getSession()), new SalesPostCallback(this, callback, loginResult, dbManager, sales, baseUrl, stockReturn));
    }

    void salesPosted(ServerLoginCallback callback, LoginResult loginResult, String baseUrl, StockReturnCallback stockReturn) {
        if (stockReturn == null) {
            callback.serverLoginComplete(true, loginResult.getErrorstring(), loginResult);
            return;
        }
        stockReturn.webServices.stockReturn(baseUrl, loginResult.getSession(), stockReturn);
    }

    /**
     * Fetches the report tabs (ReportsTabCallback), or first the app files when getAppFiles is set
     * (AppFilesCallback), then completes the login.
     */
    void serverLoginGetReportsAndFinish(boolean getAppFiles, ParamResult paramResult, WebServices webServices, LoginResult loginResult, String baseUrl, DBManager dbManager, ServerLoginCallback callback, Context context) {
        if (!getAppFiles) {
            webServices.getReportsTabV1(loginResult.getSession(), baseUrl, new ReportsTabCallback(this, callback, loginResult, context, dbManager, paramResult, baseUrl));
            return;
        }
        webServices.getApplicationFilesV1Call(loginResult.getSession(), baseUrl, new AppFilesCallback(this, callback, loginResult, context, baseUrl, dbManager, webServices, paramResult));
    }


    /**
     * Tells the callback the login failed, with the server's message when there is one.
     */
    void serverLoginNotComplete(ServerLoginCallback callback, LoginResult loginResult, Context context) {
        String message = loginResult != null ? loginResult.getErrorstring() : null;
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.controller_serverLoginFailed);
        }
        callback.serverLoginComplete(false, message, loginResult);
    }

    boolean paramsCRCMatch(Context context, Integer paramcrc) {
        Integer storedCrc = DBManager.getInstance(context).getParamCrc();
        return storedCrc != null && storedCrc.equals(paramcrc);
    }

    /**
     * Stores the params the server sent, with the login settings they carry, and clears a forced
     * params update.
     */
    void saveParams(Context context, DBManager dbManager, String imei, ParamResult paramResult) {
        dbManager.dropParamsTable();
        dbManager.addParams(imei, paramResult.getMerchantname(), paramResult.getDevicename(), paramResult.getCurrency(), paramResult.getPrintconfig(), paramResult.getAddress(), paramResult.getIconid());
        SharedPrefsUtils.setBooleanPreference(context, "BLOCKING_LOGIN", Boolean.TRUE.equals(paramResult.getBlockinglogin()));
        if (paramResult.getAutologouttime() != null) {
            SharedPrefsUtils.setIntegerPreference(context, "AUTO_LOGOUT_TIME", paramResult.getAutologouttime());
        }
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("forceParamsUpdate", false).apply();
    }

    void saveReportsTab(DBManager dbManager, List<Report> reportList) {
        dbManager.dropReportsTabTable();
        for (Report report : reportList) {
            dbManager.addReportsTab(report.getRid(), report.getName(), report.getF1type(), report.getF2type());
        }
    }

    /**
     * The login token: Base64 (no wrap) of AES/ECB/PKCS5Padding over the code's UTF-8 bytes,
     * keyed with the first 16 bytes of SHA-256 of those bytes. The server that issued the code
     * makes the same token to check it.
     */
    String setLoginToken(String authCode) throws InvalidKeyException, UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException {
        byte[] code = authCode.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(code), 16), "AES"));
        try {
            return Base64.encodeToString(cipher.doFinal(code), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new InvalidKeyException(e);
        }
    }

    /**
     * The authorisation code stored at the first login, "" before there is one.
     */
    String getAuthCode(Context context) {
        String authCode = DBManager.getInstance(context).getAuthCode();
        return authCode == null ? "" : authCode;
    }

    String getAppVersionNumberWithBundle(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return packageInfo.versionName + "." + packageInfo.versionCode;
    }

    public String getAppVersionNumber(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public int getSessionId(Context context) {
        return DBManager.getInstance(context).getSessionId();
    }

    public void resetUserPin(String username, String baseUrl, int session, DefaultRequestCallback<ResetPinResult, String> callback) {
        WebServices.getInstance().resetPin(baseUrl, session, username, callback);
    }

    public void verifyAccount(String baseUrl, int session, String verificationCode, DefaultRequestCallback<VerifyAccountResult, String> callback) {
        WebServices.getInstance().verifyAccount(baseUrl, session, verificationCode, callback);
    }

    public void vendScript(String baseUrl, int scriptId, int pid, List<VendScriptDatum> data, int session, DefaultRequestCallback<VendScriptResult, String> callback) {
        WebServices.getInstance().vendScript(baseUrl, scriptId, pid, data, session, callback);
    }

    public void vendScriptComplete(String baseUrl, int vendSession, int session, DefaultRequestCallback<VendCompleteResult, String> callback) {
        WebServices.getInstance().vendComplete(baseUrl, vendSession, session, callback);
    }

    // ---- local users ----

    public boolean isFirstTimeRun(Context context) {
        return SharedPrefsUtils.getBooleanPreference(context, "FIRST_TIME_RUN", true);
    }

    /**
     * Called once the first user exists.
     */
    public void updateFirstTimeRun(Context context) {
        SharedPrefsUtils.setBooleanPreference(context, "FIRST_TIME_RUN", false);
    }

    public void updateFirstTimeLogin(Context context) {
        SharedPrefsUtils.setBooleanPreference(context, "FIRST_TIME_LOGIN", false);
    }

    /**
     * The create-user screens pass the user's PIN as the password.
     */
    public boolean addNewUser(Context context, String username, String password) {
        return DBManager.getInstance(context).addUser(username, password);
    }

    /**
     * Makes the PIN the user's password.
     */
    public boolean updateUserPasswordForPin(String username, String pin, Context context) {
        return DBManager.getInstance(context).updateUserPassword(username, pin);
    }

    /**
     * The user's PIN: a password of four digits. Null when the user has none.
     */
    public String getUserPin(Context context, String username) {
        String password = username == null ? null : DBManager.getInstance(context).getUserPassword(username);
        return password != null && password.matches("\\d{4}") ? password : null;
    }

    public boolean userHasPin(String username, Context context) {
        return getUserPin(context, username) != null;
    }

    public LoginReturnCode loginWithPin(Context context, String username, String pin) {
        String userPin = getUserPin(context, username);
        if (userPin == null) {
            return LoginReturnCode.EUNKNOWN_USER;
        }
        return userPin.equals(pin) ? LoginReturnCode.ESUCCESS : LoginReturnCode.EWRONG_PASSWORD;
    }

    public LoginReturnCode loginWithPassword(Context context, String username, String password) {
        String userPassword = DBManager.getInstance(context).getUserPassword(username);
        if (userPassword == null) {
            return LoginReturnCode.EUNKNOWN_USER;
        }
        return userPassword.equals(password) ? LoginReturnCode.ESUCCESS : LoginReturnCode.EWRONG_PASSWORD;
    }

    public ArrayList<String> getUserNames(Context context) {
        return DBManager.getInstance(context).getUserNames();
    }

    public ArrayList<String> getAllRegisteredUserNames(Context context) {
        return getUserNames(context);
    }

    // ---- device and params ----

    /**
     * The device id, or when it can't be read a 15-digit id made once and kept in "MyPrefs".
     */
    public String getIMEI(Context context) {
        String imei = null;
        try {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            Log.e(TAG, "Device id not readable");
        }
        if (TextUtils.isEmpty(imei)) {
            imei = SharedPrefsUtils.getStringPreference(context, "KEY_IMEI_FALLBACK");
            if (imei == null) {
                imei = String.format(Locale.US, "%015d", Math.floorMod(new SecureRandom().nextLong(), 1000000000000000L));
                SharedPrefsUtils.setStringPreference(context, "KEY_IMEI_FALLBACK", imei);
            }
        }
        return imei;
    }

    /**
     * The params table holds only this device's params, those of the login's imei.
     */
    public ArrayList<SystemParams> getParams(Context context, String imei) {
        return DBManager.getInstance(context).getParams();
    }

    private SystemParams getFirstParams(Context context) {
        ArrayList<SystemParams> params = DBManager.getInstance(context).getParams();
        return params.isEmpty() ? null : params.get(0);
    }

    public int getParamsIconId(Context context) {
        return DBManager.getInstance(context).getParamsIconId();
    }

    public String getCurrencySymbol(Context context) {
        SystemParams params = getFirstParams(context);
        return CurrencyToSymbol.getSymbolForCurrencyISO(params == null ? null : params.getCurrency());
    }

    public String getMerchantName(Context context) {
        SystemParams params = getFirstParams(context);
        return params == null || params.getMerchantName() == null ? "" : params.getMerchantName();
    }

    public String getDeviceName(Context context) {
        SystemParams params = getFirstParams(context);
        return params == null || params.getDeviceName() == null ? "" : params.getDeviceName();
    }

    public String getAddress(Context context) {
        SystemParams params = getFirstParams(context);
        return params == null || params.getAddress() == null ? "" : params.getAddress();
    }

    // ---- vendors, products and their images ----

    public ArrayList<Vendor> getVendorList(Context context) {
        return DBManager.getInstance(context).getVendors();
    }

    public int getVendorAmount(Context context) {
        return getVendorList(context).size();
    }

    public Vendor getVendorFromId(int vid, Context context) {
        return DBManager.getInstance(context).getVendor(vid);
    }

    public List<Product> getProductList(Context context) {
        return DBManager.getInstance(context).getProducts();
    }

    public List<Product> getProductListByVendorId(Context context, int vid) {
        return DBManager.getInstance(context).getProductsByVendor(vid);
    }

    public Product getProductById(int pid, Context context) {
        return DBManager.getInstance(context).getProduct(pid);
    }

    public String getProductInstructions(Context context, int pid) {
        Product product = getProductById(pid, context);
        return product == null || product.getInstructions() == null ? "" : product.getInstructions();
    }

    public byte[] getProductImageForPrint(int vid, Context context) {
        return DBManager.getInstance(context).getApplicationFile(File.TYPE_VENDOR_PRINT, vid);
    }

    public byte[] getProductImageForDisplay(int vid, Context context) {
        return DBManager.getInstance(context).getApplicationFile(File.TYPE_VENDOR_DISPLAY, vid);
    }

    public byte[] getDistributorImageForPrint(StockItem stockItem, Context context) {
        return stockItem.getDid() == null ? null : DBManager.getInstance(context).getApplicationFile(File.TYPE_DISTRIBUTOR_PRINT, stockItem.getDid());
    }

    // ---- stock, sales and archive ----

    /**
     * Up to qty vouchers of the product, the next to sell first; all of them when qty is 0.
     */
    public ArrayList<StockItem> getAllStock(Context context, int qty, int pid) {
        return DBManager.getInstance(context).getStock(pid, qty);
    }

    public int getStockQuantity(int pid, Context context) {
        return DBManager.getInstance(context).getStockQty(pid);
    }

    /**
     * Records a sold voucher: a sales row and an archive row for reprints, the voucher leaves the
     * stock, its receipt number becomes "MyPrefs" "receiptNum" (the next sale adds one), and the
     * sale is logged to analytics.
     */
    public void processSaleItem(StockItem stockItem, String productName, Context context, String cashierName, byte[] productImage, byte[] distributorImage, int layoutFlags, int receiptNum, FirebaseAnalytics firebaseAnalytics, PrintDetails printDetails) {
        DBManager dbManager = DBManager.getInstance(context);
        dbManager.addSale(stockItem.getSid(), (int) (System.currentTimeMillis() / 1000), receiptNum, cashierName);
        dbManager.addArchiveStock(new ArchiveStock(stockItem.getExpirydate(), stockItem.getPincode(), stockItem.getPid(), stockItem.getSerialnumber(), stockItem.getSid(), stockItem.getDid(),
                productName, productImage, distributorImage, layoutFlags, receiptNum, 0, new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date())));
        dbManager.deleteStock(stockItem.getSid());
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putInt("receiptNum", receiptNum).commit();

        Bundle bundle = new Bundle();
        bundle.putString("transaction_id", printDetails.getTransactionId() != null ? printDetails.getTransactionId() : String.valueOf(receiptNum));
        bundle.putString("checkout_option", printDetails.getCheckoutOption());
        bundle.putString("method", printDetails.getMethod());
        if (printDetails.getProductId() != null) {
            bundle.putInt("item_id", printDetails.getProductId());
        }
        firebaseAnalytics.logEvent("purchase", bundle);
    }

    public ArrayList<SaleItem> getSalesList(Context context) {
        return DBManager.getInstance(context).getSales();
    }

    public ArrayList<ArchiveStock> getArchiveList(Context context) {
        return DBManager.getInstance(context).getArchiveList();
    }

    public void updateReprintCount(ArchiveStock archiveStock, Context context) {
        DBManager.getInstance(context).updateArchiveReprints(archiveStock.getSid(), archiveStock.getReprints());
    }

    public void deleteArchiveItem(ArchiveStock archiveStock, Context context) {
        DBManager.getInstance(context).deleteArchiveStock(archiveStock.getSid());
    }

    // ---- reports ----

    public ArrayList<ReportsTab> getReportsTab(Context context) {
        return DBManager.getInstance(context).getReportsTabs();
    }

    /**
     * Report text as the screens and printers show it: line breaks the server wrote as "\n" text
     * or CRLF become plain newlines; null becomes "".
     */
    public String ReportPrintFormat(String report) {
        if (report == null) {
            return "";
        }
        return report.replace("\r\n", "\n").replace("\\n", "\n");
    }
}
