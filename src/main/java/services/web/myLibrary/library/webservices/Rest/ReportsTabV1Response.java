package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.a_2;
import c.a.e.v.c_2;

import java.util.List;

/**
 * Returned by RestService.getReportsTab. reportlist starts null and is non-null only once set, so
 * check it before use.
 */
public class ReportsTabV1Response {
    @a_2
    @c_2("errorcode")
    private Integer errorcode;
    @a_2
    @c_2("errorstring")
    private String errorstring;
    @a_2
    @c_2("reportlist")
    private List<Report> reportlist = null;

    public ReportsTabV1Response() {
    }

    public ReportsTabV1Response(Integer errorcode, String errorstring, List<Report> reportlist) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
        this.reportlist = reportlist;
    }

    public Integer getErrorcode() {
        return this.errorcode;
    }

    public String getErrorstring() {
        return this.errorstring;
    }

    public List<Report> getReportlist() {
        return this.reportlist;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

    public void setReportlist(List<Report> reportlist) {
        this.reportlist = reportlist;
    }
}
