package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.a_2;
import c.a.e.v.c_2;

import java.util.List;

/**
 * Body for RestService.postSales. salelist starts null, and the constructor stores the given list
 * reference, so later changes to that list show up in the request.
 */
public class SalesRequest {
    @a_2
    @c_2("salelist")
    private List<SaleItem> salelist = null;
    @a_2
    @c_2("session")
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
