/*
 * Declares the HTTP endpoints for Retrofit, which turns them into working methods when RestClient
 * creates the service. Each POST method sends its argument as a JSON body and parses the reply
 * into the declared type, while the single GET carries its values in the URL path. Methods that
 * return Call run only when the caller invokes execute or enqueue. Observable methods run when
 * subscribed, through the RxJava 2 adapter that RestClient registers.
 */
package services.web.myLibrary.library.webservices.Rest;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import services.web.myLibrary.library.webservices.Request.RequestObjects.VoucherMesageRequest;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.OnlineTransaction;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.VoucherMessageResult;

public interface RestService {
    @POST("downloadfile")
    Observable<DownloadFileResult> downloadFile(@Body DownloadFileRequest downloadFileRequest);

    @POST("getaccountbalance")
    Call<AccountBalanceResult> getAccountBalance(@Body AccountBalanceRequest accountBalanceRequest);

    /**
     * The "applicationfiles" endpoint is offered twice, as an Observable here and as a Call just
     * below, so a caller can pick the reactive style or the execute/enqueue style. "vendor" is
     * paired the same way.
     */
    @POST("applicationfiles")
    Observable<ApplicationFileResult> getApplicationFiles(@Body ApplicationFileRequest applicationFileRequest);

    @POST("applicationfiles")
    Call<ApplicationFileResult> getApplicationFilesCall(@Body ApplicationFileRequest applicationFileRequest);

    @POST("GRN")
    Call<GrnResult> getGrn(@Body GrnRequest grnRequest);

    @POST("keyex")
    Call<KeyExchangeResult> getKeyExchange(@Body KeyExchangeRequest keyExchangeRequest);

    /**
     * Each argument fills its named segment of the path, and Retrofit URL-encodes it, so a value
     * containing "/" stays within one segment. A null argument makes Retrofit throw
     * IllegalArgumentException.
     */
    @GET("onlinetransaction/{sesionId}/{productId}/{confirmationCode}/{param1}/{param2}/{param3}/{param4}")
    Call<OnlineTransaction> getOnlineTransaction(@Path("sesionId") String sesionId, @Path("productId") String productId, @Path("confirmationCode") String confirmationCode, @Path("param1") String param1, @Path("param2") String param2, @Path("param3") String param3, @Path("param4") String param4);

    @POST("parameter")
    Call<ParamResult> getParams(@Body ParamRequest paramRequest);

    /**
     * Emits the parsed ProductResult once the request finishes; an HTTP or network error reaches
     * the subscriber's error handler instead.
     */
    @POST("product")
    Observable<ProductResult> getProducts(@Body ProductRequest productRequest);

    @POST("report")
    Call<ReportResult> getReport(@Body ReportRequest reportRequest);

    @POST("reportstab")
    Call<ReportsTabV1Response> getReportsTab(@Body ReportsTabV1Request reportsTabV1Request);

    @POST("stock")
    Call<StockResult> getStock(@Body StockRequest stockRequest);

    @POST("stockonlinecomplete")
    Call<StockOnlineCompleteResult> getStockComplete(@Body StockOnlineCompleteRequest stockOnlineCompleteRequest);

    @POST("stockonline")
    Call<StockOnlineResult> getStockOnline(@Body StockOnlineRequest stockOnlineRequest);

    @POST("vendor")
    Observable<VendorResult> getVendors(@Body VendorRequest vendorRequest);

    @POST("vendor")
    Call<VendorResult> getVendorsCall(@Body VendorRequest vendorRequest);

    @POST("login")
    Call<LoginResult> login(@Body LoginRequest loginRequest);

    @POST("sales")
    Call<SalesResult> postSales(@Body SalesRequest salesRequest);

    @POST("vouchermessage")
    Call<VoucherMessageResult> postVoucherMessage(@Body VoucherMesageRequest voucherMessageRequest);

    @POST("resetpasscode")
    Call<ResetPinResult> resetPin(@Body ResetPinRequest resetPinRequest);

    @POST("stockreturn")
    Call<StockReturnResult> stockReturn(@Body StockReturnRequest stockReturnRequest);

    @POST("stockreturncomplete")
    Call<StockReturnCompleteResult> stockReturnComplete(@Body StockReturnCompleteRequest stockReturnCompleteRequest);

    @POST("vendcomplete")
    Call<VendCompleteResult> vendComplete(@Body VendCompleteRequest vendCompleteRequest);

    @POST("vendscript")
    Call<VendScriptResult> vendScript(@Body VendScriptRequest vendScriptRequest);

    @POST("verifyaccount")
    Call<VerifyAccountResult> verifyAccount(@Body VerifyAccountRequest verifyAccountRequest);
}
