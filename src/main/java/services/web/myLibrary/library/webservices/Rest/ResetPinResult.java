/*
 * Reply to RestService.resetPin that holds only errorcode and errorstring. Both stay null when the
 * matching key is absent, so comparing an unboxed errorcode with an int throws on such a reply.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResetPinResult {
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;

    public ResetPinResult() {
    }

    public ResetPinResult(Integer errorcode, String errorstring) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public Integer getErrorcode() {
        return this.errorcode;
    }

    public String getErrorstring() {
        return this.errorstring;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }
}
