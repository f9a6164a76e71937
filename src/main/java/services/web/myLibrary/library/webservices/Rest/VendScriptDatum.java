package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.Exposed;
import c.a.e.v.FieldName;

import java.util.List;

/**
 * One entry of vendScriptData: a scriptId, a funcIndex and its list of Field values.
 */
public class VendScriptDatum {

    @Exposed
    @FieldName("fields")
    private List<Field> fields = null;
    @Exposed
    @FieldName("scriptId")
    private Integer scriptId;
    @Exposed
    @FieldName("funcIndex")
    private Integer funcIndex;
    public  VendScriptDatum(){
    }

    /**
     * The constructor takes fields last although they are declared first. The list is stored as
     * passed, not copied.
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
