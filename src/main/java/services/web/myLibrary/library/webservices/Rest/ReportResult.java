/*
 * Reply from the "report" endpoint, returned through RestService.getReport. It holds disp and text
 * alongside errorcode and errorstring, and each value stays null when its key is missing from the
 * reply.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportResult {
    @Expose
    @SerializedName("disp")
    private Integer disp;
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    @Expose
    @SerializedName("text")
    private String text;

    public ReportResult() {
    }

    /**
     * Takes disp and text before errorcode and errorstring. ReportV1Result has the same four keys,
     * but its constructor takes the error pair first. Both signatures are (Integer, String,
     * Integer, String), so using the wrong class in a positional call still compiles but swaps the
     * meanings of the values.
     */
    public ReportResult(Integer disp, String text, Integer errorcode, String errorstring) {
        this.disp = disp;
        this.text = text;
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public Integer getDisp() {
        return this.disp;
    }

    public Integer getErrorcode() {
        return this.errorcode;
    }

    public String getErrorstring() {
        return this.errorstring;
    }

    public String getText() {
        return this.text;
    }

    public void setDisp(Integer disp) {
        this.disp = disp;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

    public void setText(String text) {
        this.text = text;
    }
}
