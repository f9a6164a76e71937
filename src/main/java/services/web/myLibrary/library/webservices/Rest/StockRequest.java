package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockRequest {

    @Expose
    @SerializedName("mru")
    private Integer mru;
    @Expose
    @SerializedName("lastsid")
    private Integer lastsid;
    @Expose
    @SerializedName("session")
    private Integer session;
    public StockRequest(){
    }
    /**
     * Sets the fields in the order mru, lastsid, session. Because all three are Integer, swapped
     * arguments still compile.
     */
    public StockRequest(Integer mru, Integer lastsid, Integer session) {
        this.mru = mru;
        this.lastsid = lastsid;
        this.session = session;
    }

    public Integer getLastsid() {
        return lastsid;
    }

    public Integer getMru() {
        return mru;
    }

    public Integer getSession() {
        return session;
    }

    public void setLastsid(Integer lastsid) {
        this.lastsid = lastsid;
    }

    public void setMru(Integer mru) {
        this.mru = mru;
    }

    public void setSession(Integer session) {
        this.session = session;
    }

}
