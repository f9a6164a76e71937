package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the parameter path. The callers pass the app version as the second value.
 */
public class ParamRequest {
    @Expose
    @SerializedName("session")
    private Integer session;
    @Expose
    @SerializedName("version")
    private String version;

    public ParamRequest() {
    }

    public ParamRequest(Integer session, String version) {
        this.session = session;
        this.version = version;
    }

    public Integer getSession() {
        return this.session;
    }
}
