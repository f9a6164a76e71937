package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One application file (an image) listed by the applicationfiles path. filetype tells what it
 * shows: a vendor's image for print (keyed by vid), the same for display (keyed by vid), or a
 * distributor's logo for print (keyed by did).
 */
public class File {
    public static final int TYPE_VENDOR_PRINT = 1;
    public static final int TYPE_VENDOR_DISPLAY = 2;
    public static final int TYPE_DISTRIBUTOR_PRINT = 3;

    @Expose
    @SerializedName("did")
    private Integer did;
    @Expose
    @SerializedName("fileid")
    private String fileid;
    @Expose
    @SerializedName("filetype")
    private Integer filetype;
    @Expose
    @SerializedName("vid")
    private Integer vid;

    public File() {
    }

    public Integer getDid() {
        return this.did;
    }

    public String getFileid() {
        return this.fileid;
    }

    public Integer getFiletype() {
        return this.filetype;
    }

    public Integer getVid() {
        return this.vid;
    }
}
