/*
 * Carries the same four JSON keys as ReportResult (disp, errorcode, errorstring and text), so the
 * same reply body parses into either class.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportV1Result {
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

    public ReportV1Result() {
    }

    /**
     * The error pair comes first here, followed by disp and text. Passing arguments meant for
     * ReportResult's constructor compiles, but it puts the disp value into errorcode and the text
     * into errorstring.
     */
    public ReportV1Result(Integer errorcode, String errorstring, Integer disp, String text) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
        this.disp = disp;
        this.text = text;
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
