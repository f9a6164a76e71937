/*
 * Builds a JSON request body with a "pid" and a "session". Gson writes each field under its key
 * and, by default, omits whichever one is null.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockReturnRequest {

    @Expose
    @SerializedName("pid")
    private Integer pid;
    @Expose
    @SerializedName("session")
    private Integer session;
    public  StockReturnRequest(){
    }

    /**
     * Sets pid first, then session. Both are Integer, so swapped arguments still compile.
     */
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
