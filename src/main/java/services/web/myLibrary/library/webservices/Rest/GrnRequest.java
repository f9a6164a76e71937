package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the GRN path: the goods-received note for the session's device.
 */
public class GrnRequest {
    @Expose
    @SerializedName("session")
    private Integer session;

    public GrnRequest() {
    }

    public GrnRequest(Integer session) {
        this.session = session;
    }

    public Integer getSession() {
        return this.session;
    }
}
