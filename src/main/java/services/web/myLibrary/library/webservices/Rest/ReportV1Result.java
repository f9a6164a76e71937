package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.a_2;
import c.a.e.v.c_2;

/**
 * Same fields as ReportResult; RestService.getReport returns ReportResult, not this type.
 */
public class ReportV1Result {
    @a_2
    @c_2("disp")
    private Integer disp;
    @a_2
    @c_2("errorcode")
    private Integer errorcode;
    @a_2
    @c_2("errorstring")
    private String errorstring;
    @a_2
    @c_2("text")
    private String text;

    public ReportV1Result() {
    }

    /**
     * Order is errorcode, errorstring, disp, text, the reverse pairing of ReportResult's
     * constructor. The types match position by position, so a mix-up compiles and swaps the
     * values.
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
