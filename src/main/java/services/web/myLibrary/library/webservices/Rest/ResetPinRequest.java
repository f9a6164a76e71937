/*
 * Body posted by RestService.resetPin to the "resetpasscode" endpoint, giving the cashier as a
 * string and the session as a number. Gson leaves either key out of the JSON when its field is
 * null.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPinRequest {
    @Expose
    @SerializedName("cashier")
    private String cashier;
    @Expose
    @SerializedName("session")
    private Integer session;

    public ResetPinRequest() {
    }

    public ResetPinRequest(String cashier, Integer session) {
        this.cashier = cashier;
        this.session = session;
    }

    public String getCashier() {
        return this.cashier;
    }

    public Integer getSession() {
        return this.session;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public void setSession(Integer session) {
        this.session = session;
    }
}
