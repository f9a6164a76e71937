package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.Exposed;
import c.a.e.v.FieldName;

/**
 * Request naming one pid and the session. Unlike StockOnlineRequest, it carries no qty.
 */
public class StockReturnRequest {

    @Exposed
    @FieldName("pid")
    private Integer pid;
    @Exposed
    @FieldName("session")
    private Integer session;
    public  StockReturnRequest(){
    }

    public StockReturnRequest(Integer pid, Integer session) {
        this.pid = pid;
        this.session = session;
    }

    public Integer getPid() {
        return pid;
    }

    public Integer getSession() {
        return session;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public void setSession(Integer session) {
        this.session = session;
    }

}
