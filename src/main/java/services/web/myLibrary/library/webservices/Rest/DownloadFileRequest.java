package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the downloadfile path: one file by its fileid.
 */
public class DownloadFileRequest {
    @Expose
    @SerializedName("fileid")
    private String fileid;
    @Expose
    @SerializedName("session")
    private Integer session;

    public DownloadFileRequest() {
    }

    public DownloadFileRequest(String fileid, Integer session) {
        this.fileid = fileid;
        this.session = session;
    }

    public String getFileid() {
        return this.fileid;
    }

    public Integer getSession() {
        return this.session;
    }
}
