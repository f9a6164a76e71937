package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the applicationfiles path: the list of files the device should hold.
 */
public class ApplicationFileRequest {
    @Expose
    @SerializedName("session")
    private Integer session;

    public ApplicationFileRequest() {
    }

    public ApplicationFileRequest(Integer session) {
        this.session = session;
    }

    public Integer getSession() {
        return this.session;
    }
}
