/*
 * Carries only the session id to the vendor path under the key session. Gson's default settings
 * drop a null session from the body.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the vendor path.
 */
public class VendorRequest {
    @Expose
    @SerializedName("session")
    private Integer session;

    public VendorRequest() {
    }

    public VendorRequest(Integer session) {
        this.session = session;
    }

    public Integer getSession() {
        return this.session;
    }
}
