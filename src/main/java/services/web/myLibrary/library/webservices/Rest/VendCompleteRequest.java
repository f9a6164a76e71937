/*
 * Builds a JSON request body carrying two Integer values, "vendSession" and "session", which Gson
 * writes under their keys.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VendCompleteRequest {

    @Expose
    @SerializedName("vendSession")
    private Integer vendSession;
    @Expose
    @SerializedName("session")
    private Integer session;
    public  VendCompleteRequest(){
    }

    /**
     * The first argument is vendSession and the second is session. Because both are Integer, a
     * swap compiles without warning.
     */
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
