package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.a_2;
import c.a.e.v.c_2;

/**
 * Body for RestService.getProducts, sent to the product path. Both fields stay null when built
 * with the empty constructor.
 */
public class ProductRequest {
    @a_2
    @c_2("session")
    private Integer session;
    @a_2
    @c_2("vid")
    private Integer vid;

    public ProductRequest() {
    }

    public ProductRequest(Integer session, Integer vid) {
        this.session = session;
        this.vid = vid;
    }

    public Integer getSession() {
        return this.session;
    }

    public Integer getVid() {
        return this.vid;
    }

    public void setSession(Integer session) {
        this.session = session;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }
}
