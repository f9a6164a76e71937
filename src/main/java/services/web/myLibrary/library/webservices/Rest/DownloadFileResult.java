package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One downloaded file: filedata is its Base64 text. The one-argument constructor makes the
 * "AppGetError" marker that stands for a failed download in the login chain.
 */
public class DownloadFileResult {
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    @Expose
    @SerializedName("filedata")
    private String filedata;
    @Expose
    @SerializedName("fileid")
    private String fileid;

    public DownloadFileResult() {
    }

    public DownloadFileResult(String errorstring) {
        this.errorstring = errorstring;
    }

    public DownloadFileResult(String fileid, String filedata, Integer errorcode, String errorstring) {
        this.fileid = fileid;
        this.filedata = filedata;
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public String getErrorstring() {
        return this.errorstring;
    }

    public String getFiledata() {
        return this.filedata;
    }

    public String getFileId() {
        return this.fileid;
    }
}
