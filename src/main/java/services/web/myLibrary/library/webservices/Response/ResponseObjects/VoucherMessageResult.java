package services.web.myLibrary.library.webservices.Response.ResponseObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the vouchermessage path.
 */
public class VoucherMessageResult {
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;

    public VoucherMessageResult() {
    }

    public VoucherMessageResult(Integer errorcode, String errorstring) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public Integer getErrorcode() {
        return this.errorcode;
    }

    public String getErrorstring() {
        return this.errorstring;
    }
}
