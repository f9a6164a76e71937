/*
 * Builds the JSON body that pairs a "scriptId", a "pid" and a "session" with a "vendScriptData"
 * list of VendScriptDatum entries, each carrying its own scriptId, funcIndex and Field list. Gson
 * writes the nested list as a JSON array of objects.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VendScriptRequest {

    @Expose
    @SerializedName("vendScriptData")
    private List<VendScriptDatum> vendScriptData = null;
    @Expose
    @SerializedName("scriptId")
    private Integer scriptId;
    @Expose
    @SerializedName("pid")
    private Integer pid;
    @Expose
    @SerializedName("session")
    private Integer session;
    public  VendScriptRequest(){
    }

    /**
     * Arguments come as scriptId, pid, vendScriptData, session, which is not the declaration
     * order. The list is stored by reference, so changing it after construction changes what is
     * later serialized.
     */
    public VendScriptRequest(Integer scriptId, Integer pid, List<VendScriptDatum> vendScriptData, Integer session) {
        this.scriptId = scriptId;
        this.pid = pid;
        this.vendScriptData = vendScriptData;
        this.session = session;
    }

    public Integer getPid() {
        return pid;
    }

    public Integer getScriptId() {
        return scriptId;
    }

    public Integer getSession() {
        return session;
    }

    public List<VendScriptDatum> getVendScriptData() {
        return vendScriptData;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public void setScriptId(Integer scriptId) {
        this.scriptId = scriptId;
    }

    public void setSession(Integer session) {
        this.session = session;
    }

    public void setVendScriptData(List<VendScriptDatum> vendScriptData) {
        this.vendScriptData = vendScriptData;
    }

}
