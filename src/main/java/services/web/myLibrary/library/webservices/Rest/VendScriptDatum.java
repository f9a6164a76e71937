/*
 * Groups a "scriptId", a "funcIndex" and a "fields" list of Field objects for JSON.
 * VendScriptRequest sends a list of these under "vendScriptData".
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VendScriptDatum {

    /**
     * Null until set. By default Gson omits it from its output, and it stays null when a reply
     * lacks the key.
     */
    @Expose
    @SerializedName("fields")
    private List<Field> fields = null;
    @Expose
    @SerializedName("scriptId")
    private Integer scriptId;
    @Expose
    @SerializedName("funcIndex")
    private Integer funcIndex;
    public  VendScriptDatum(){
    }

    /**
     * Takes scriptId, funcIndex and fields in that order, which differs from the order the fields
     * are declared in.
     */
    public VendScriptDatum(Integer scriptId, Integer funcIndex, List<Field> fields) {
        this.scriptId = scriptId;
        this.funcIndex = funcIndex;
        this.fields = fields;
    }

    public List<Field> getFields() {
        return fields;
    }

    public Integer getFuncIndex() {
        return funcIndex;
    }

    public Integer getScriptId() {
        return scriptId;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public void setFuncIndex(Integer funcIndex) {
        this.funcIndex = funcIndex;
    }

    public void setScriptId(Integer scriptId) {
        this.scriptId = scriptId;
    }

}
