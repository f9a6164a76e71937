/*
 * Describes one entry of the "reportlist" in a ReportsTabV1Response: a rid and a name, plus four
 * numbered pairs of name and type, f1 through f4. Gson fills the fields from the keys given in
 * @SerializedName and leaves any pair the reply omits as null. The ten-argument constructor takes
 * rid and name first and then each pair in order, so a hand-built instance follows the f1 to f4
 * numbering.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Report {
    /**
     * The pairs are separate fields, not a list, so at most four can be carried. A key such as
     * "f5name" in the JSON would be dropped, because Gson ignores keys that match no field.
     */
    @Expose
    @SerializedName("f1name")
    private String f1name;
    @Expose
    @SerializedName("f1type")
    private Integer f1type;
    @Expose
    @SerializedName("f2name")
    private String f2name;
    @Expose
    @SerializedName("f2type")
    private Integer f2type;
    @Expose
    @SerializedName("f3name")
    private String f3name;
    @Expose
    @SerializedName("f3type")
    private Integer f3type;
    @Expose
    @SerializedName("f4name")
    private String f4name;
    @Expose
    @SerializedName("f4type")
    private Integer f4type;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("rid")
    private Integer rid;

    public Report() {
    }

    public Report(Integer rid, String name, String f1name, Integer f1type, String f2name, Integer f2type, String f3name, Integer f3type, String f4name, Integer f4type) {
        this.rid = rid;
        this.name = name;
        this.f1name = f1name;
        this.f1type = f1type;
        this.f2name = f2name;
        this.f2type = f2type;
        this.f3name = f3name;
        this.f3type = f3type;
        this.f4name = f4name;
        this.f4type = f4type;
    }

    public String getF1name() {
        return this.f1name;
    }

    public Integer getF1type() {
        return this.f1type;
    }

    public String getF2name() {
        return this.f2name;
    }

    public Integer getF2type() {
        return this.f2type;
    }

    public String getF3name() {
        return this.f3name;
    }

    public Integer getF3type() {
        return this.f3type;
    }

    public String getF4name() {
        return this.f4name;
    }

    public Integer getF4type() {
        return this.f4type;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the boxed rid. It is null if the reply had no "rid" key, and unboxing it to an int
     * would then throw.
     */
    public Integer getRid() {
        return this.rid;
    }

    public void setF1name(String f1name) {
        this.f1name = f1name;
    }

    public void setF1type(Integer f1type) {
        this.f1type = f1type;
    }

    public void setF2name(String f2name) {
        this.f2name = f2name;
    }

    public void setF2type(Integer f2type) {
        this.f2type = f2type;
    }

    public void setF3name(String f3name) {
        this.f3name = f3name;
    }

    public void setF3type(Integer f3type) {
        this.f3type = f3type;
    }

    public void setF4name(String f4name) {
        this.f4name = f4name;
    }

    public void setF4type(Integer f4type) {
        this.f4type = f4type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
    }
}
