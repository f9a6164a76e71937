package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.a_2;
import c.a.e.v.c_2;

/**
 * Returned by RestService.resetPin. It carries only an error code and string, both null until set.
 */
public class ResetPinResult {
    @a_2
    @c_2("errorcode")
    private Integer errorcode;
    @a_2
    @c_2("errorstring")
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
