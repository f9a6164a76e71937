/*
 * Carries only the session id to the stockreturncomplete path, serialized under the key session.
 * Gson's default settings drop a null session from the body.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the stockreturncomplete path.
 */
public class StockReturnCompleteRequest {
    @Expose
    @SerializedName("session")
    private Integer session;

    public StockReturnCompleteRequest() {
    }

    public StockReturnCompleteRequest(Integer session) {
        this.session = session;
    }

    public Integer getSession() {
        return this.session;
    }
}
