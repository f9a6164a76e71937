package services.web.myLibrary.library.webservices.Response.ResponseObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the onlinetransaction path; WebServices.flexyTransfer reads its public fields.
 */
public class OnlineTransaction {
    @Expose
    @SerializedName("OnlineTransactionResult")
    public OnlineTransactionResult OnlineTransactionResult;

    public static class OnlineTransactionResult {
        @Expose
        @SerializedName("errorCode")
        public int errorCode;
        @Expose
        @SerializedName("errorMessage")
        public String errorMessage;
    }
}
