package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The balance is a boxed Float, so a missing account_balance stays null and WebServices stores -1
 * in its place.
 */
public class AccountBalanceResult {
    @Expose
    @SerializedName("account_balance")
    private Float accountBalance;
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;

    public AccountBalanceResult() {
    }

    public AccountBalanceResult(Float accountBalance, Integer errorcode, String errorstring) {
        this.accountBalance = accountBalance;
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public Float getAccountBalance() {
        return this.accountBalance;
    }
}
