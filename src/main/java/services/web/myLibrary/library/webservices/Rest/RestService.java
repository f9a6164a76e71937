package services.web.myLibrary.library.webservices.Rest;

import f.d.o;

import k.b_2;
import k.x.a_2;
import k.x.e_2;
import k.x.l;
import k.x.p;

import services.web.myLibrary.library.webservices.Request.RequestObjects.VoucherMesageRequest;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.OnlineTransaction;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.VoucherMessageResult;

/**
 * Endpoint paths are relative to the baseUrl given to RestClient. applicationfiles and vendor each
 * have two methods on the same path that differ only in return wrapper type.
 */
public interface RestService {
    @l("downloadfile")
    o<DownloadFileResult> downloadFile(@a_2 DownloadFileRequest downloadFileRequest);

    @l("getaccountbalance")
    b_2<AccountBalanceResult> getAccountBalance(@a_2 AccountBalanceRequest accountBalanceRequest);

    @l("applicationfiles")
    o<ApplicationFileResult> getApplicationFiles(@a_2 ApplicationFileRequest applicationFileRequest);

    @l("applicationfiles")
    b_2<ApplicationFileResult> getApplicationFilesCall(@a_2 ApplicationFileRequest applicationFileRequest);

    /**
     * Unlike the other paths, this one is upper case; keep it exactly as written.
     */
    @l("GRN")
    b_2<GrnResult> getGrn(@a_2 GrnRequest grnRequest);

    @l("keyex")
    b_2<KeyExchangeResult> getKeyExchange(@a_2 KeyExchangeRequest keyExchangeRequest);

    @e_2("onlinetransaction/{sesionId}/{productId}/{confirmationCode}/{param1}/{param2}/{param3}/{param4}")
    b_2<OnlineTransaction> getOnlineTransaction(@p("sesionId") String sesionId, @p("productId") String productId, @p("confirmationCode") String confirmationCode, @p("param1") String param1, @p("param2") String param2, @p("param3") String param3, @p("param4") String param4);

    @l("parameter")
    b_2<ParamResult> getParams(@a_2 ParamRequest paramRequest);

    @l("product")
    o<ProductResult> getProducts(@a_2 ProductRequest productRequest);

    @l("report")
    b_2<ReportResult> getReport(@a_2 ReportRequest reportRequest);

    @l("reportstab")
    b_2<ReportsTabV1Response> getReportsTab(@a_2 ReportsTabV1Request reportsTabV1Request);

    @l("stock")
    b_2<StockResult> getStock(@a_2 StockRequest stockRequest);

    @l("stockonlinecomplete")
    b_2<StockOnlineCompleteResult> getStockComplete(@a_2 StockOnlineCompleteRequest stockOnlineCompleteRequest);

    @l("stockonline")
    b_2<StockOnlineResult> getStockOnline(@a_2 StockOnlineRequest stockOnlineRequest);

    @l("vendor")
    o<VendorResult> getVendors(@a_2 VendorRequest vendorRequest);

    @l("vendor")
    b_2<VendorResult> getVendorsCall(@a_2 VendorRequest vendorRequest);

    @l("login")
    b_2<LoginResult> login(@a_2 LoginRequest loginRequest);

    @l("sales")
    b_2<SalesResult> postSales(@a_2 SalesRequest salesRequest);

    @l("vouchermessage")
    b_2<VoucherMessageResult> postVoucherMessage(@a_2 VoucherMesageRequest voucherMessageRequest);

    /**
     * The path is resetpasscode even though the method is resetPin.
     */
    @l("resetpasscode")
    b_2<ResetPinResult> resetPin(@a_2 ResetPinRequest resetPinRequest);

    @l("stockreturn")
    b_2<StockReturnResult> stockReturn(@a_2 StockReturnRequest stockReturnRequest);

    @l("stockreturncomplete")
    b_2<StockReturnCompleteResult> stockReturnComplete(@a_2 StockReturnCompleteRequest stockReturnCompleteRequest);

    @l("vendcomplete")
    b_2<VendCompleteResult> vendComplete(@a_2 VendCompleteRequest vendCompleteRequest);

    @l("vendscript")
    b_2<VendScriptResult> vendScript(@a_2 VendScriptRequest vendScriptRequest);

    @l("verifyaccount")
    b_2<VerifyAccountResult> verifyAccount(@a_2 VerifyAccountRequest verifyAccountRequest);
}
