package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.Exposed;
import c.a.e.v.FieldName;

/**
 * Request body carrying lastsid and session. Both are boxed, so either may be null, and nothing
 * here checks that they are set.
 */
public class StockOnlineCompleteRequest {

    @Exposed
    @FieldName("lastsid")
    private Integer lastsid;
    @Exposed
    @FieldName("session")
    private Integer session;
    public  StockOnlineCompleteRequest(){
    }

    public StockOnlineCompleteRequest(Integer lastsid, Integer session) {
        this.lastsid = lastsid;
        this.session = session;
    }

    public Integer getLastsid() {
        return lastsid;
    }

    public Integer getSession() {
        return session;
    }

    public void setLastsid(Integer lastsid) {
        this.lastsid = lastsid;
    }

    public void setSession(Integer session) {
        this.session = session;
    }

}
