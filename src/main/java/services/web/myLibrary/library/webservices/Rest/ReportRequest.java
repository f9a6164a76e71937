package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the report path: the report tab's rid and its two option values as text (dates as
 * "Y-M-D", keypad text, or "0").
 */
public class ReportRequest {
    @Expose
    @SerializedName("f1")
    private String f1;
    @Expose
    @SerializedName("f2")
    private String f2;
    @Expose
    @SerializedName("rid")
    private Integer rid;
    @Expose
    @SerializedName("session")
    private Integer session;

    public ReportRequest() {
    }

    public ReportRequest(Integer rid, String f1, String f2, Integer session) {
        this.rid = rid;
        this.f1 = f1;
        this.f2 = f2;
        this.session = session;
    }

    public String getF1() {
        return this.f1;
    }

    public String getF2() {
        return this.f2;
    }

    public Integer getRid() {
        return this.rid;
    }

    public Integer getSession() {
        return this.session;
    }
}
