/*
 * Holds the login reply as Gson maps it from its JSON keys, with every field boxed so a key the
 * server leaves out stays null rather than zero. Callers read the session, parameter CRC, time,
 * balance and account code through plain getters that may return null. Only the stock-return flag
 * gets a primitive getter that folds null into false.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the login path: the session every later request carries, the CRC of the device's
 * params, the server time (seconds), the balance, whether stock must be returned, and the
 * account code.
 */
public class LoginResult {
    /**
     * A Float, so the balance carries single precision only; null when the reply has no
     * account_balance key.
     */
    @Expose
    @SerializedName("account_balance")
    private Float accountBalance;
    @Expose
    @SerializedName("accountcode")
    private String accountcode;
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    @Expose
    @SerializedName("paramcrc")
    private Integer paramcrc;
    @Expose
    @SerializedName("returnstock")
    private Boolean returnstock;
    @Expose
    @SerializedName("session")
    private Integer session;
    @Expose
    @SerializedName("systemtime")
    private Integer systemtime;

    public LoginResult() {
    }

    /**
     * The argument order starts with errorcode and errorstring and differs from the field order.
     */
    public LoginResult(Integer errorcode, String errorstring, Integer session, Integer paramcrc, Integer systemtime, Float accountBalance, Boolean returnstock, String accountcode) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
        this.session = session;
        this.paramcrc = paramcrc;
        this.systemtime = systemtime;
        this.accountBalance = accountBalance;
        this.returnstock = returnstock;
        this.accountcode = accountcode;
    }

    public Float getAccountBalance() {
        return this.accountBalance;
    }

    public String getAccountcode() {
        return this.accountcode;
    }

    public Integer getErrorcode() {
        return this.errorcode;
    }

    public String getErrorstring() {
        return this.errorstring;
    }

    public Integer getParamcrc() {
        return this.paramcrc;
    }

    public Integer getSession() {
        return this.session;
    }

    /**
     * The getter is named getSystemTime while the field and JSON key are systemtime; unboxing a
     * null value into an int throws NullPointerException.
     */
    public Integer getSystemTime() {
        return this.systemtime;
    }

    /**
     * A missing returnstock counts as false.
     */
    public boolean isReturnStock() {
        // The null check runs first because unboxing a null Boolean throws NullPointerException.
        // For example, a reply without returnstock leaves the field null and this returns false,
        // while a reply with true returns true.
        return this.returnstock != null && this.returnstock;
    }
}
