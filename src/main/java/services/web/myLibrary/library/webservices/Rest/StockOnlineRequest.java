package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockOnlineRequest {

    @Expose
    @SerializedName("pid")
    private Integer pid;
    /**
     * Boxed Integer, so when unset it is null, and Gson leaves the key out unless it was built
     * with serializeNulls.
     */
    @Expose
    @SerializedName("qty")
    private Integer qty;
    @Expose
    @SerializedName("session")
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
