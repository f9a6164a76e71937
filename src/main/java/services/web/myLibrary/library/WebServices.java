/*
 * Wraps the app's server endpoints behind one shared object. Each public method builds a request
 * object, gets a call from RestClient.getInstance(baseurl).getRestService(), enqueues it, and
 * reports the outcome through a DefaultRequestCallback: requestSuccess with the parsed body, or
 * requestFailed with a message string. No request state is kept between calls. The only state
 * written outside the callbacks is the KEY_BALANCE_VALUE float preference, which both
 * getAccountBalance and getStockOnline write. getStockOnline chains into getStockOnlineComplete
 * and stores downloaded items only after that second call succeeds. Methods differ in what counts
 * as failure: some pass any HTTP-successful body straight through, while others also require an
 * errorcode of 0.
 */
package services.web.myLibrary.library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import services.web.myLibrary.library.controller.AnalyticsHelper;
import services.web.myLibrary.library.controller.LocationHelper;
import services.web.myLibrary.library.util.SharedPrefsUtils;
import services.web.myLibrary.library.webservices.Request.RequestObjects.VoucherMesageRequest;
import services.web.myLibrary.library.webservices.Response.Callbacks.DefaultRequestCallback;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.OnlineTransaction;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.VoucherMessageResult;
import services.web.myLibrary.library.webservices.Rest.AccountBalanceRequest;
import services.web.myLibrary.library.webservices.Rest.AccountBalanceResult;
import services.web.myLibrary.library.webservices.Rest.ApplicationFileRequest;
import services.web.myLibrary.library.webservices.Rest.ApplicationFileResult;
import services.web.myLibrary.library.webservices.Rest.GrnRequest;
import services.web.myLibrary.library.webservices.Rest.GrnResult;
import services.web.myLibrary.library.webservices.Rest.KeyExchangeRequest;
import services.web.myLibrary.library.webservices.Rest.KeyExchangeResult;
import services.web.myLibrary.library.webservices.Rest.LoginRequest;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ParamRequest;
import services.web.myLibrary.library.webservices.Rest.ParamResult;
import services.web.myLibrary.library.webservices.Rest.ReportRequest;
import services.web.myLibrary.library.webservices.Rest.ReportResult;
import services.web.myLibrary.library.webservices.Rest.ReportsTabV1Request;
import services.web.myLibrary.library.webservices.Rest.ReportsTabV1Response;
import services.web.myLibrary.library.webservices.Rest.ResetPinRequest;
import services.web.myLibrary.library.webservices.Rest.ResetPinResult;
import services.web.myLibrary.library.webservices.Rest.RestClient;
import services.web.myLibrary.library.webservices.Rest.SalesRequest;
import services.web.myLibrary.library.webservices.Rest.SalesResult;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.Rest.StockOnlineCompleteRequest;
import services.web.myLibrary.library.webservices.Rest.StockOnlineCompleteResult;
import services.web.myLibrary.library.webservices.Rest.StockOnlineRequest;
import services.web.myLibrary.library.webservices.Rest.StockOnlineResult;
import services.web.myLibrary.library.webservices.Rest.StockRequest;
import services.web.myLibrary.library.webservices.Rest.StockResult;
import services.web.myLibrary.library.webservices.Rest.StockReturnCompleteRequest;
import services.web.myLibrary.library.webservices.Rest.StockReturnCompleteResult;
import services.web.myLibrary.library.webservices.Rest.StockReturnRequest;
import services.web.myLibrary.library.webservices.Rest.StockReturnResult;
import services.web.myLibrary.library.webservices.Rest.VendCompleteRequest;
import services.web.myLibrary.library.webservices.Rest.VendCompleteResult;
import services.web.myLibrary.library.webservices.Rest.VendScriptDatum;
import services.web.myLibrary.library.webservices.Rest.VendScriptRequest;
import services.web.myLibrary.library.webservices.Rest.VendScriptResult;
import services.web.myLibrary.library.webservices.Rest.VendorRequest;
import services.web.myLibrary.library.webservices.Rest.VendorResult;
import services.web.myLibrary.library.webservices.Rest.VerifyAccountRequest;
import services.web.myLibrary.library.webservices.Rest.VerifyAccountResult;

public class WebServices {

    /**
     * Lazily created shared instance. getInstance sets it once, and nothing here ever clears it.
     */
    private static WebServices m_Instance = null;

    /**
     * Private, so getInstance is the only way to get an object. The class has no other fields, so
     * one object can serve every caller.
     */
    private WebServices() {
        //singleton -don't touch this
    }

    /**
     * synchronized makes the null check and the assignment a single step, so two threads calling
     * at once cannot each create an instance.
     */
    public static synchronized WebServices getInstance() {
        if (m_Instance == null) {
            m_Instance = new WebServices();
        }
        return m_Instance;
    }

    /**
     * Sends an online transaction built from the pin, device type, target, key and terminal id. It
     * hands the caller only the inner OnlineTransactionResult, not the OnlineTransaction wrapper.
     * Unlike most methods here, a null callback is rejected before any request is made.
     */
    public void flexyTransfer(String Creditpin, String Device_type, String
            target, String topublickey, String termID, String baseurl, final
                              DefaultRequestCallback<OnlineTransaction.OnlineTransactionResult, String> callback) {
        // Throwing here, on the caller's thread, lets both callbacks below use callback without
        // their own null checks.
        if (callback == null) {
            throw new NullPointerException("A callback must be supplied");
        }

        // topublickey and termID are already Strings, so appending "" only turns a null into the
        // text "null" instead of sending a null value. The last two arguments are always sent as
        // "0".
        Call<OnlineTransaction> call = RestClient.getInstance(baseurl).getRestService().getOnlineTransaction(
                Creditpin, Device_type, target, topublickey + "", termID + "", "0", "0");

        // enqueue returns at once. Retrofit later runs exactly one of onFailure or onResponse for
        // this call.
        call.enqueue(new Callback<OnlineTransaction>() {
            @Override
            public void onFailure(Call<OnlineTransaction> call, Throwable t) {

                // onFailure covers transport problems and bodies that fail to parse. The
                // throwable's message is forwarded as is, and it can be null.
                callback.requestFailed(t.getMessage());
            }


            // Runs for every HTTP response, 4xx and 5xx included, because only transport failures
            // go to onFailure.
            @Override
            public void onResponse(Call<OnlineTransaction> call, Response<OnlineTransaction> response)
            {

                // Retrofit leaves body() null for a non-2xx response, so no separate isSuccessful
                // check is needed here.
                OnlineTransaction transaction = response.body();

                // Success needs both a parsed body and errorCode 0. Any other errorCode is passed
                // on as the server's errorMessage, and no body as the HTTP status code.
                if (transaction != null && transaction.OnlineTransactionResult.errorCode == 0)
                {


                    callback.requestSuccess(transaction.OnlineTransactionResult);
                }
                else {
                    callback.requestFailed(transaction != null ? transaction.OnlineTransactionResult.errorMessage : String.valueOf(response.code()));
                }

            }
        });

    }

    /**
     * Fetches the balance for terminal term and caches it in the KEY_BALANCE_VALUE float
     * preference before handing the body to the caller. Code that reads the preference therefore
     * sees the new value by the time requestSuccess runs. context is used inside the response
     * callback, so it must still be usable when the response arrives. No server error code is
     * examined.
     */
    public void getAccountBalance(int term, String baseurl, final DefaultRequestCallback<AccountBalanceResult, String> callback, Context context) {

        // The request object carries only the terminal number.
        AccountBalanceRequest mAccountBalanceRequest = new AccountBalanceRequest(term);
        Call<AccountBalanceResult> call = RestClient.getInstance(baseurl).getRestService().getAccountBalance(mAccountBalanceRequest);

        call.enqueue(new Callback<AccountBalanceResult>() {
            @Override
            public void onFailure(Call<AccountBalanceResult> call, Throwable t) {

                // A null callback does not stop the request from being sent; only the notification
                // is skipped.
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }


            @Override
            public void onResponse(Call<AccountBalanceResult> call, Response<AccountBalanceResult> response) {

                // The preference write sits inside this null check. With a null callback the
                // balance is fetched but not cached.
                if (callback != null) {
                    // isSuccessful means a status code from 200 to 299.
                    if (response.isSuccessful()) {
                        AccountBalanceResult mAccountBalanceResult = response.body();
                        // A null body makes getAccountBalance() throw. The catch then stores -1 as
                        // the balance, and the null body is still reported through requestSuccess.
                        try {
                            SharedPrefsUtils.setFloatPreference(context, "KEY_BALANCE_VALUE", mAccountBalanceResult.getAccountBalance());
                        } catch (NullPointerException mE) {
                            SharedPrefsUtils.setFloatPreference(context, "KEY_BALANCE_VALUE", -1f);
                        }
                        callback.requestSuccess(mAccountBalanceResult);

                    } else {
                        // A non-2xx response reports only its numeric status code as text, for
                        // example "500".
                        callback.requestFailed(String.valueOf(response.code()));
                    }
                }
            }
        });
    }

    /**
     * Requests the application file list for terminal term. Any 2xx body, a null one included,
     * goes to requestSuccess without an error-code check.
     */
    public void getApplicationFilesV1Call(int term, String baseurl, final DefaultRequestCallback<ApplicationFileResult, String> callback) {

        ApplicationFileRequest request = new ApplicationFileRequest(term);
        Call<ApplicationFileResult> call = RestClient.getInstance(baseurl).getRestService().getApplicationFilesCall(request);
        call.enqueue(new Callback<ApplicationFileResult>() {
            @Override
            public void onFailure(Call<ApplicationFileResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<ApplicationFileResult> call, Response<ApplicationFileResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        ApplicationFileResult result = response.body();
                        callback.requestSuccess(result);

                    } else {
                        // The status code becomes the failure message, for example "404".
                        callback.requestFailed(String.valueOf(response.code()));
                    }
                }
            }

        });
    }

    /**
     * Posts a caller-built GrnRequest. Success needs a 2xx response and errorcode 0. A non-2xx
     * response is reported with a fixed text, not the status code.
     */
    public void getGRN(String baseurl, GrnRequest request, final DefaultRequestCallback<GrnResult, String> callback) {
        Call<GrnResult> call = RestClient.getInstance(baseurl).getRestService().getGrn(request);
        call.enqueue(new Callback<GrnResult>() {
            @Override
            public void onFailure(Call<GrnResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }


            @Override
            public void onResponse(Call<GrnResult> call, Response<GrnResult> response) {
                if (callback != null) {

                    if (response.isSuccessful()) {
                        GrnResult result = response.body();

                        // errorcode 0 is success. Any non-zero value forwards the server's
                        // errorstring to requestFailed instead of the result.
                        if (result.getErrorcode() == 0) {

                            callback.requestSuccess(result);

                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    } else {
                        callback.requestFailed("unknown error getting grn");
                    }
                }
            }
        });
    }

    /**
     * Sends a caller-built key exchange request and returns the 2xx body as is. Any error field
     * inside the result is not inspected here.
     */
    public void getKeyExchangeV1(KeyExchangeRequest request, String baseurl, final DefaultRequestCallback<KeyExchangeResult, String> callback) {

        Call<KeyExchangeResult> call = RestClient.getInstance(baseurl).getRestService().getKeyExchange(request);

        call.enqueue(new Callback<KeyExchangeResult>() {
            @Override
            public void onFailure(Call<KeyExchangeResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<KeyExchangeResult> call, Response<KeyExchangeResult> response) {

                if (callback != null) {
                    if (response.isSuccessful()) {
                        KeyExchangeResult result = response.body();
                        callback.requestSuccess(result);

                    } else {
                        callback.requestFailed(String.valueOf(response.code()));
                    }
                }
            }
        });
    }

    /**
     * Fetches parameters for an account id and a device id. The request object is built here from
     * those two values, and a 2xx body goes straight to requestSuccess.
     */
    public void getParams(int account_id, String device_id, String baseurl, final DefaultRequestCallback<ParamResult, String> callback) {

        // Account id first, then device id, matching the parameter order.
        ParamRequest mParamRequest = new ParamRequest(account_id, device_id);
        Call<ParamResult> call = RestClient.getInstance(baseurl).getRestService().getParams(mParamRequest);

        call.enqueue(new Callback<ParamResult>() {
            @Override
            public void onFailure(Call<ParamResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }


            @Override
            public void onResponse(Call<ParamResult> call, Response<ParamResult> response) {

                if (callback != null) {
                    if (response.isSuccessful()) {
                        ParamResult result = response.body();

                        callback.requestSuccess(result);

                    } else {
                        callback.requestFailed(String.valueOf(response.code()));
                    }
                }
            }

        });
    }


    /**
     * Same error handling as getGRN. errorcode 0 succeeds, a non-zero code forwards errorstring,
     * and a non-2xx response yields "unknown error getting report".
     */
    public void getReport(String baseurl, ReportRequest request, final DefaultRequestCallback<ReportResult, String> callback) {
        Call<ReportResult> call = RestClient.getInstance(baseurl).getRestService().getReport(request);
        call.enqueue(new Callback<ReportResult>() {
            @Override
            public void onFailure(Call<ReportResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }


            @Override
            public void onResponse(Call<ReportResult> call, Response<ReportResult> response) {
                if (callback != null) {

                    if (response.isSuccessful()) {
                        ReportResult result = response.body();

                        if (result.getErrorcode() == 0) {

                            callback.requestSuccess(result);

                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    } else {
                        callback.requestFailed("unknown error getting report");
                    }
                }
            }
        });
    }

    /**
     * Fetches the reports tab data for a terminal. Unlike getReport, the body is not checked for
     * an error code, and an HTTP failure reports the status code.
     */
    public void getReportsTabV1(int Term, String baseurl, final DefaultRequestCallback<ReportsTabV1Response, String> callback) {
        ReportsTabV1Request request = new ReportsTabV1Request(Term);
        Call<ReportsTabV1Response> call = RestClient.getInstance(baseurl).getRestService().getReportsTab(request);

        call.enqueue(new Callback<ReportsTabV1Response>() {
            @Override
            public void onFailure(Call<ReportsTabV1Response> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<ReportsTabV1Response> call, Response<ReportsTabV1Response> response) {

                if (callback != null) {
                    if (response.isSuccessful()) {

                        ReportsTabV1Response responseBody = response.body();
                        callback.requestSuccess(responseBody);

                    } else {
                        callback.requestFailed(String.valueOf(response.code()));
                    }
                }
            }
        });

    }


    /**
     * Runs a caller-built StockRequest with the errorcode check. getStockOnline, by contrast,
     * builds its own request and also confirms and stores what it downloads.
     */
    public void getStock(String baseurl, StockRequest request, final DefaultRequestCallback<StockResult, String> callback) {
        Call<StockResult> call = RestClient.getInstance(baseurl).getRestService().getStock(request);
        call.enqueue(new Callback<StockResult>() {
            @Override
            public void onFailure(Call<StockResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<StockResult> call, Response<StockResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        StockResult result = response.body();
                        if (result.getErrorcode() == 0) {

                            callback.requestSuccess(result);

                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    } else {
                        callback.requestFailed("unknown error getting stock");
                    }
                }
            }
        });
    }

    /**
     * Downloads stock items for a location and amount, then confirms the download through
     * getStockOnlineComplete. Only after that confirmation succeeds does it write the items to
     * dbManager, store the returned balance and send analytics. A failed confirmation therefore
     * leaves nothing added locally. On success the caller gets the original download result, not
     * the confirmation result. term goes into the first request and is also passed as the account
     * id of the confirmation.
     */
    public void getStockOnline(final FirebaseAnalytics mFirebaseAnalytics, final Context context, final DBManager dbManager, int locationID, int amount, final int term, final String baseurl, final DefaultRequestCallback<StockOnlineResult, String> callback) {
        // Location id, amount and terminal, in that order.
        StockOnlineRequest stockOnlineRequest = new StockOnlineRequest(locationID, amount, term);
        Call<StockOnlineResult> call = RestClient.getInstance(baseurl).getRestService().getStockOnline(stockOnlineRequest);
        call.enqueue(new Callback<StockOnlineResult>() {
            @Override
            public void onFailure(Call<StockOnlineResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<StockOnlineResult> call, Response<StockOnlineResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        StockOnlineResult result = response.body();

                        // A null body or a null stock list throws NullPointerException inside this
                        // block. Either case is reported as one generic failure message.
                        try {
                            if (result.getErrorcode() == 0) {
                                List<StockItem> stockList = result.getStocklist();
                                // Ends as the sid of the last item in list order: sids 5, 9, 7
                                // give 7. An empty list leaves 0, and the confirmation is still
                                // sent with it.
                                int max_id = 0;
                                for (StockItem mStockItem : stockList) {
                                    max_id = mStockItem.getSid();
                                }

                                // confirm the download with the last stock id before saving the items locally
                                getStockOnlineComplete(max_id, term, baseurl, new DefaultRequestCallback<StockOnlineCompleteResult, String>() {
                                    @Override
                                    public void requestFailed(String failedData) {
                                        // A failed confirmation, from the network or an HTTP
                                        // status, is forwarded unchanged. No items have been
                                        // stored at this point.
                                        callback.requestFailed(failedData);
                                    }

                                    @Override
                                    public void requestSuccess(StockOnlineCompleteResult sucessData) {

                                        // The confirmation's own errorcode must also be 0. A 2xx
                                        // confirmation with a non-zero code forwards its
                                        // errorstring and stores nothing.
                                        if (sucessData.getErrorcode() == 0) {

                                            // Each downloaded item becomes one dbManager.addStock
                                            // call, with the expiry date turned into text by
                                            // String.valueOf.
                                            for (StockItem mStockItem : stockList) {
                                                dbManager.addStock(String.valueOf(mStockItem.getExpirydate()), mStockItem.getPincode(), mStockItem.getPid(), mStockItem.getSerialnumber(), mStockItem.getSid(), mStockItem.getDid());
                                            }

                                            // The balance comes from the confirmation response,
                                            // not the download. It overwrites the same preference
                                            // that getAccountBalance writes.
                                            float currentBalance = sucessData.getAccountBalance();
                                            SharedPrefsUtils.setFloatPreference(context, "KEY_BALANCE_VALUE", currentBalance);
                                            // Analytics are sent only after the items and the
                                            // balance have been stored.
                                            AnalyticsHelper.sendDownloadStockAnalytics(mFirebaseAnalytics, stockList, context);
                                            // result is the download response from the enclosing
                                            // callback. Both it and stockList can be used here
                                            // because they are effectively final locals.
                                            callback.requestSuccess(result);

                                        } else {
                                            callback.requestFailed(sucessData.getErrorstring());
                                        }
                                    }
                                });
                            } else {
                                callback.requestFailed(result.getErrorstring());
                            }
                        } catch (NullPointerException mE) {

                            callback.requestFailed("Stock list or error code was null");
                        }
                    } else {
                        callback.requestFailed(String.valueOf(response.code()));
                    }
                }
            }
        });
    }

    /**
     * Sends a stock id and an account id to confirm a download. The 2xx body is returned without
     * its errorcode being checked, so getStockOnline does that check on the result itself.
     */
    public void getStockOnlineComplete(int maxPk, int accountId, String baseurl, final DefaultRequestCallback<StockOnlineCompleteResult, String> callback) {


        StockOnlineCompleteRequest request = new StockOnlineCompleteRequest(maxPk, accountId);
        Call<StockOnlineCompleteResult> call = RestClient.getInstance(baseurl).getRestService().getStockComplete(request);

        call.enqueue(new Callback<StockOnlineCompleteResult>() {
            @Override
            public void onFailure(Call<StockOnlineCompleteResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<StockOnlineCompleteResult> call, Response<StockOnlineCompleteResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        StockOnlineCompleteResult result = response.body();
                        // A null 2xx body is passed through, and a caller that reads fields from
                        // it must expect that.
                        callback.requestSuccess(result);

                    } else {
                        callback.requestFailed(String.valueOf(response.code()));
                    }
                }
            }
        });

    }

    /**
     * Fetches the vendor list for a terminal and returns any 2xx body directly. HTTP failures
     * report the status code.
     */
    public void getVendorsV1Call(int Term, String baseurl, final DefaultRequestCallback<VendorResult, String> callback) {

        VendorRequest request = new VendorRequest(Term);
        Call<VendorResult> call = RestClient.getInstance(baseurl).getRestService().getVendorsCall(request);

        call.enqueue(new Callback<VendorResult>() {
            @Override
            public void onFailure(Call<VendorResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<VendorResult> call, Response<VendorResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        VendorResult result = response.body();

                        callback.requestSuccess(result);

                    } else {
                        callback.requestFailed(String.valueOf(response.code()));
                    }
                }
            }

        });

    }

    /**
     * Gathers device details before sending the credentials: the subscriber id from
     * TelephonyManager when it is readable, and a coordinate pair from LocationHelper. Both are
     * read on the calling thread before the request is enqueued. Success requires a 2xx response,
     * a non-null body and errorcode 0.
     */
    public void login(String userName, String password, String oldPassword, int locID, String baseurl, Context context, String mDeviceID, final DefaultRequestCallback<LoginResult, String> callback) {

        String mSubscriberID;
        TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //Subscriber id is only readable with the phone state permission below API 29
        int accessState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        // Both conditions must hold. On Android 10 (Q) and later, "No_Permission" is sent even
        // when the permission is granted.
        if (accessState == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mSubscriberID = tMgr.getSubscriberId();
        } else {
            mSubscriberID = "No_Permission";
        }

        LocationHelper locationHelper = new LocationHelper(context);
        // The coordinates are taken at the moment login is called. first and second are passed in
        // that order right after the device id.
        Pair<Double, Double> latLongPair = locationHelper.getLatLongPair();




        // The fourth request field is always 0 here.
        LoginRequest loginRequest = new LoginRequest(userName, password, oldPassword,0, mSubscriberID, locID, mDeviceID, latLongPair.first,latLongPair.second);
        Call<LoginResult> call = RestClient.getInstance(baseurl).getRestService().login(loginRequest);
        call.enqueue(new Callback<LoginResult>() {
            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {

                // Only a fixed tag and text are logged. The throwable's message reaches the caller
                // through requestFailed.
                Log.e("login", "error");
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }


            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        LoginResult result = response.body();
                        // A 2xx response with no body is reported as "Unknown error on login"
                        // instead of being passed on.
                        if (result != null) {
                            if (result.getErrorcode() == 0) {

                                callback.requestSuccess(result);

                            } else {
                                callback.requestFailed(result.getErrorstring());
                            }
                        } else {
                            callback.requestFailed("Unknown error on login");
                        }

                    } else {
                        // Unlike the methods with fixed failure texts, login reports a non-2xx
                        // response by its status code.
                        callback.requestFailed(String.valueOf(response.code()));
                    }
                }
            }
        });

    }

    /**
     * Posts a caller-built sales request. errorcode 0 is success, a non-zero code forwards
     * errorstring, and a non-2xx response gives "unknown error posting sale".
     */
    public void postSales(String baseurl, SalesRequest request, final DefaultRequestCallback<SalesResult, String> callback) {
        Call<SalesResult> call = RestClient.getInstance(baseurl).getRestService().postSales(request);
        call.enqueue(new Callback<SalesResult>() {
            @Override
            public void onFailure(Call<SalesResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<SalesResult> call, Response<SalesResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        SalesResult result = response.body();

                        if (result.getErrorcode() == 0) {

                            callback.requestSuccess(result);

                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    } else {
                        callback.requestFailed("unknown error posting sale");
                    }
                }
            }
        });
    }

    /**
     * Asks the server to reset the pin for a device and terminal. Success needs a 2xx response
     * with errorcode 0.
     */
    public void resetPin(String baseurl, int term, String deviceID, final DefaultRequestCallback<ResetPinResult, String> callback) {

        // The request takes the device id first and the terminal second, the reverse of this
        // method's parameter order.
        ResetPinRequest request = new ResetPinRequest(deviceID, term);
        Call<ResetPinResult> call = RestClient.getInstance(baseurl).getRestService().resetPin(request);
        call.enqueue(new Callback<ResetPinResult>() {
            @Override
            public void onFailure(Call<ResetPinResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<ResetPinResult> call, Response<ResetPinResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        ResetPinResult result = response.body();

                        // A non-zero errorcode sends the server's errorstring. An HTTP failure
                        // sends the fixed reset-passcode text.
                        if (result.getErrorcode() == 0) {

                            callback.requestSuccess(result);
                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    }
                    else {
                        callback.requestFailed("unknown error on reset passcode");
                    }
                }
            }
        });

    }

    /**
     * Sends a voucher message built from username, address, terminal id, amount and uuid. Like
     * flexyTransfer, it rejects a null callback up front and judges the outcome by the parsed
     * body, not the HTTP status.
     */
    public void sendVoucherMessage(String username, String address, int terminalID, int amount, String uuid,
                                               String baseurl, final DefaultRequestCallback<VoucherMessageResult, String> callback) {
        if (callback == null) {
            throw new NullPointerException("A callback must be supplied");
        }

        // Fields go in the same order as the parameters.
        VoucherMesageRequest pairSmsRequest = new VoucherMesageRequest(username,address,terminalID,amount,uuid);
        Call<VoucherMessageResult> call = RestClient.getInstance(baseurl).getRestService().postVoucherMessage(pairSmsRequest);
        call.enqueue(new Callback<VoucherMessageResult>() {
            @Override
            public void onFailure(Call<VoucherMessageResult> call, Throwable t) {
                callback.requestFailed(t.getMessage());
            }

            @Override
            public void onResponse(Call<VoucherMessageResult> call, Response<VoucherMessageResult> response) {
                VoucherMessageResult voucherMessageResult = response.body();

                // Success needs a body with errorcode 0. Otherwise the server's errorstring is
                // used when present, and a missing body or a null errorstring both fall back to
                // "Error try again.". Example: errorcode 2 with a null errorstring gives the
                // fallback text.
                if (voucherMessageResult != null && voucherMessageResult.getErrorcode() == 0)
                {
                    callback.requestSuccess(voucherMessageResult);
                }
                else
                {
                    if (voucherMessageResult != null && voucherMessageResult.getErrorstring() != null)
                    {
                        callback.requestFailed(voucherMessageResult.getErrorstring());
                    }
                    else
                    {
                        callback.requestFailed("Error try again.");
                    }
                }
            }
        });
    }

    /**
     * Starts a stock return for an account. The first request field is always 0 here. Neither this
     * method nor stockReturnComplete calls the other.
     */
    public void stockReturn(String baseurl, int accountId, final DefaultRequestCallback<StockReturnResult, String> callback) {
        StockReturnRequest request = new StockReturnRequest(0, accountId );
        Call<StockReturnResult> call = RestClient.getInstance(baseurl).getRestService().stockReturn(request);
        call.enqueue(new Callback<StockReturnResult>() {
            @Override
            public void onFailure(Call<StockReturnResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<StockReturnResult> call, Response<StockReturnResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        StockReturnResult result = response.body();

                        // errorcode 0 passes the result on. A non-zero code forwards errorstring,
                        // and a non-2xx response gives the fixed stock-return text.
                        if (result.getErrorcode() == 0) {

                            callback.requestSuccess(result);

                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    } else {
                        callback.requestFailed("unknown error on stock return");
                    }
                }
            }
        });
    }

    /**
     * Sends the completion step of a stock return, carrying only the account id. Error handling
     * matches stockReturn, with its own fixed HTTP-failure text.
     */
    public void stockReturnComplete(String baseurl, int accountId, final DefaultRequestCallback<StockReturnCompleteResult, String> callback) {
        StockReturnCompleteRequest request = new StockReturnCompleteRequest( accountId );
        Call<StockReturnCompleteResult> call = RestClient.getInstance(baseurl).getRestService().stockReturnComplete(request);
        call.enqueue(new Callback<StockReturnCompleteResult>() {
            @Override
            public void onFailure(Call<StockReturnCompleteResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<StockReturnCompleteResult> call, Response<StockReturnCompleteResult> response) {
                if (callback != null) {

                    if (response.isSuccessful()) {

                        StockReturnCompleteResult result = response.body();

                        if (result.getErrorcode() == 0) {

                            callback.requestSuccess(result);

                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    } else {
                        callback.requestFailed("unknown error on stock return complete");
                    }
                }
            }
        });
    }

    /**
     * Sends the vend completion for a store and an account. errorcode 0 succeeds, a non-zero code
     * forwards errorstring, and a non-2xx response gives "unknown error on vend complete".
     */
    public void vendComplete(String baseurl, int storeId, int accountId, final DefaultRequestCallback<VendCompleteResult, String> callback) {
        VendCompleteRequest request = new VendCompleteRequest( storeId, accountId );
        Call<VendCompleteResult> call = RestClient.getInstance(baseurl).getRestService().vendComplete(request);
        call.enqueue(new Callback<VendCompleteResult>() {
            @Override
            public void onFailure(Call<VendCompleteResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<VendCompleteResult> call, Response<VendCompleteResult> response) {
                if (callback != null) {

                    if (response.isSuccessful()) {
                        VendCompleteResult result = response.body();
                        if (result.getErrorcode() == 0) {
                            callback.requestSuccess(result);
                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    } else {
                        callback.requestFailed("unknown error on vend complete");
                    }
                }
            }
        });
    }

    /**
     * Posts the vend script data list for a location, vendor and account. This method does not
     * change or check the list before placing it in the request.
     */
    public void vendScript(String baseurl, int locationId, int vendorId, List<VendScriptDatum> data, int accountId, final DefaultRequestCallback<VendScriptResult, String> callback) {
        VendScriptRequest request = new VendScriptRequest( locationId, vendorId,data, accountId );
        Call<VendScriptResult> call = RestClient.getInstance(baseurl).getRestService().vendScript(request);
        call.enqueue(new Callback<VendScriptResult>() {
            @Override
            public void onFailure(Call<VendScriptResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<VendScriptResult> call, Response<VendScriptResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        VendScriptResult result = response.body();

                        // Same rule as the other checked calls: errorcode 0 succeeds, and any
                        // other value sends errorstring.
                        if (result.getErrorcode() == 0) {

                            callback.requestSuccess(result);

                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    } else {
                        callback.requestFailed("unknown error on vend script");
                    }
                }
            }
        });
    }

    /**
     * Checks an account for a device and terminal. It is built and handled like resetPin, with the
     * device id first in the request.
     */
    public void verifyAccount(String baseurl, int term, String deviceID, final DefaultRequestCallback<VerifyAccountResult, String> callback) {
        VerifyAccountRequest request = new VerifyAccountRequest( deviceID, term );
        Call<VerifyAccountResult> call = RestClient.getInstance(baseurl).getRestService().verifyAccount(request);
        call.enqueue(new Callback<VerifyAccountResult>() {
            @Override
            public void onFailure(Call<VerifyAccountResult> call, Throwable t) {
                if (callback != null) {
                    callback.requestFailed(t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<VerifyAccountResult> call, Response<VerifyAccountResult> response) {
                if (callback != null) {
                    if (response.isSuccessful()) {
                        VerifyAccountResult result = response.body();

                        // errorcode 0 passes the result on. A non-zero code forwards errorstring,
                        // and an HTTP failure sends the fixed verify-account text.
                        if (result.getErrorcode() == 0) {

                            callback.requestSuccess(result);

                        } else {
                            callback.requestFailed(result.getErrorstring());
                        }
                    } else {
                        callback.requestFailed("unknown error on verify account");
                    }
                }
            }
        });
    }

}
