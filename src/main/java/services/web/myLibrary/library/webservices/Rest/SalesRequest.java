/*
 * Body posted by RestService.postSales to the "sales" endpoint: a session number and a list of
 * SaleItem records, written as a JSON array under "salelist". If salelist is left null, Gson omits
 * the key instead of sending an empty array.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SalesRequest {
    @Expose
    @SerializedName("salelist")
    private List<SaleItem> salelist = null;
    @Expose
    @SerializedName("session")
    private Integer session;

    public SalesRequest() {
    }

    public SalesRequest(List<SaleItem> salelist, Integer session) {
        this.salelist = salelist;
        this.session = session;
    }

    public List<SaleItem> getSalelist() {
        return this.salelist;
    }

    public Integer getSession() {
        return this.session;
    }

    public void setSalelist(List<SaleItem> salelist) {
        this.salelist = salelist;
    }

    public void setSession(Integer session) {
        this.session = session;
    }
}
