/*
 * Receives a JSON reply with "account_balance", "errorcode" and "errorstring". Gson fills the
 * fields by key and leaves any missing one null.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VendCompleteResult {

    /**
     * The Java name differs from the JSON key "account_balance": renaming the field leaves the
     * JSON unchanged, while editing the annotation changes which key is read. As an Integer, it
     * makes Gson fail on a fractional balance such as 3.5.
     */
    @Expose
    @SerializedName("account_balance")
    private Integer accountBalance;
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    public  VendCompleteResult(){
    }

    public VendCompleteResult(Integer accountBalance, Integer errorcode, String errorstring) {
        this.accountBalance = accountBalance;
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public Integer getAccountBalance() {
        return accountBalance;
    }

    public Integer getErrorcode() {
        return errorcode;
    }

    public String getErrorstring() {
        return errorstring;
    }

    public void setAccountBalance(Integer accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

}
