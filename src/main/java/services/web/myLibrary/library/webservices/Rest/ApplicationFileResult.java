package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The files the device should hold; each is then fetched with a DownloadFileRequest.
 */
public class ApplicationFileResult {
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    @Expose
    @SerializedName("filelist")
    private List<File> filelist = null;

    public ApplicationFileResult() {
    }

    public ApplicationFileResult(Integer errorcode, String errorstring, List<File> filelist) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
        this.filelist = filelist;
    }

    public List<File> getFilelist() {
        return this.filelist;
    }
}
