package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for RestService.getAccountBalance, sent to the getaccountbalance path.
 */
public class AccountBalanceRequest {
    @Expose
    @SerializedName("session")
    private Integer session;

    public AccountBalanceRequest() {
    }

    public AccountBalanceRequest(Integer session) {
        this.session = session;
    }

    public Integer getSession() {
        return this.session;
    }
}
