package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockReturnCompleteResult {

    @Expose
    @SerializedName("ordernumber")
    private Integer ordernumber;
    @Expose
    @SerializedName("text")
    private String text;
    /**
     * Integer here, while StockOnlineCompleteResult keeps "account_balance" as a float. Gson fails
     * to read a balance with a fractional part, such as 12.5, into this field.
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
    public StockReturnCompleteResult(){
    }

    /**
     * Takes the values in the order ordernumber, text, accountBalance, errorcode, errorstring.
     */
    public StockReturnCompleteResult(Integer ordernumber, String text, Integer accountBalance, Integer errorcode, String errorstring) {
        this.ordernumber = ordernumber;
        this.text = text;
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

    public Integer getOrdernumber() {
        return ordernumber;
    }

    public String getText() {
        return text;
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

    public void setOrdernumber(Integer ordernumber) {
        this.ordernumber = ordernumber;
    }

    public void setText(String text) {
        this.text = text;
    }

}
