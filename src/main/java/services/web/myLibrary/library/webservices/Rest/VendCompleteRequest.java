package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.Exposed;
import c.a.e.v.FieldName;

/**
 * Request carrying two session numbers, vendSession and session. The constructor takes vendSession
 * first, and because both are Integer, passing them in the wrong order still compiles.
 */
public class VendCompleteRequest {

    @Exposed
    @FieldName("vendSession")
    private Integer vendSession;
    @Exposed
    @FieldName("session")
    private Integer session;
    public  VendCompleteRequest(){
    }

    public VendCompleteRequest(Integer vendSession, Integer session) {
        this.vendSession = vendSession;
        this.session = session;
    }

    public Integer getSession() {
        return session;
    }

    public Integer getVendSession() {
        return vendSession;
    }

    public void setSession(Integer session) {
        this.session = session;
    }

    public void setVendSession(Integer vendSession) {
        this.vendSession = vendSession;
    }

}
