/*
 * Reply from the "reportstab" endpoint through RestService.getReportsTab. It gives an errorcode
 * and errorstring plus the list of Report entries, each of which holds a rid, a name and up to
 * four name/type pairs.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportsTabV1Response {
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    /**
     * Stays null, not empty, when the reply lacks "reportlist", because Gson leaves unmatched
     * fields at their initial value; check it before iterating.
     */
    @Expose
    @SerializedName("reportlist")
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
