/*
 * Receives a JSON reply that carries only "errorcode" and "errorstring". Gson fills both by key,
 * and either stays null when its key is missing.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyAccountResult {

    /**
     * Integer rather than int, so a caller comparing it to a number must handle null before
     * unboxing, or it throws NullPointerException.
     */
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    public VerifyAccountResult(){
    }

    public VerifyAccountResult(Integer errorcode, String errorstring) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public Integer getErrorcode() {
        return errorcode;
    }

    public String getErrorstring() {
        return errorstring;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

}
