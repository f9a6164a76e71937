/*
 * Carries only the session id to the reportstab path, serialized by Gson under the key session.
 * With Gson's default settings a null session is left out of the JSON.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the reportstab path.
 */
public class ReportsTabV1Request {
    @Expose
    @SerializedName("session")
    private Integer session;

    public ReportsTabV1Request() {
    }

    public ReportsTabV1Request(Integer session) {
        this.session = session;
    }

    public Integer getSession() {
        return this.session;
    }
}
