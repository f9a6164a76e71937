package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockOnlineCompleteResult {

    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    /**
     * A primitive float, unlike the Integer fields, so a missing key leaves 0.0 rather than null.
     * For example, a reply of {"errorcode":0} yields getAccountBalance() == 0.0f, the same as an
     * explicit zero balance.
     */
    @Expose
    @SerializedName("account_balance")
    private float accountBalance;
    public  StockOnlineCompleteResult(){
    }

    public StockOnlineCompleteResult(Integer errorcode, String errorstring, float accountBalance) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
        this.accountBalance = accountBalance;
    }

    public float getAccountBalance() {
        return accountBalance;
    }

    public Integer getErrorcode() {
        return errorcode;
    }

    public String getErrorstring() {
        return errorstring;
    }

    public void setAccountBalance(float accountBalance) {
        this.accountBalance = accountBalance;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

}
