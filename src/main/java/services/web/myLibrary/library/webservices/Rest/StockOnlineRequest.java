package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.Exposed;
import c.a.e.v.FieldName;

/**
 * Request naming a pid, a qty and the session. All three are boxed Integers, so unset values stay
 * null and unboxing them throws NullPointerException.
 */
public class StockOnlineRequest {

    @Exposed
    @FieldName("pid")
    private Integer pid;
    @Exposed
    @FieldName("qty")
    private Integer qty;
    @Exposed
    @FieldName("session")
    private Integer session;
    public  StockOnlineRequest(){
    }

    public StockOnlineRequest(Integer pid, Integer qty, Integer session) {
        this.pid = pid;
        this.qty = qty;
        this.session = session;
    }

    public Integer getPid() {
        return pid;
    }

    public Integer getQty() {
        return qty;
    }

    public Integer getSession() {
        return session;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public void setSession(Integer session) {
        this.session = session;
    }

}
