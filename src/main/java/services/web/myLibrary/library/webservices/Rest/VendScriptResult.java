/*
 * Receives a JSON reply with a "script" array of Script objects and the "errorcode" and
 * "errorstring" pair; Gson fills each field by key.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VendScriptResult {

    /**
     * Null until parsing finds the "script" key or setScript runs, so a reply without that key
     * leaves null rather than an empty list.
     */
    @Expose
    @SerializedName("script")
    private List<Script> script = null;
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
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

    /**
     * Returns the held list itself, not a copy.
     */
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
