package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.Exposed;
import c.a.e.v.FieldName;

import java.util.List;

/**
 * Result carrying the script list with errorcode and errorstring. The list stays null unless set,
 * and setScript keeps the caller's list without copying.
 */
public class VendScriptResult {

    @Exposed
    @FieldName("script")
    private List<Script> script = null;
    @Exposed
    @FieldName("errorcode")
    private Integer errorcode;
    @Exposed
    @FieldName("errorstring")
    private String errorstring;
    public VendScriptResult(){
    }

    public VendScriptResult(List<Script> script, Integer errorcode, String errorstring) {
        this.script = script;
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public Integer getErrorcode() {
        return errorcode;
    }

    public String getErrorstring() {
        return errorstring;
    }

    public List<Script> getScript() {
        return script;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

    public void setScript(List<Script> script) {
        this.script = script;
    }

}
