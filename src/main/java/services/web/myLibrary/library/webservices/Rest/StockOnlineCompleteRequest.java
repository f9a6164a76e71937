/*
 * Holds two Integer values for a JSON request body under the keys "lastsid" and "session". The
 * @Expose marks only take effect when Gson is built with excludeFieldsWithoutExposeAnnotation;
 * otherwise Gson maps every field by its serialized name anyway.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockOnlineCompleteRequest {

    @Expose
    @SerializedName("lastsid")
    private Integer lastsid;
    @Expose
    @SerializedName("session")
    private Integer session;
    /**
     * Left empty so Gson can create an instance before filling fields from JSON.
     */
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
