/*
 * Holds one entry of VendorResult's "vendorlist": a "name" string and four Integer values keyed
 * "vid", "gid", "iid" and "addrprint". Gson maps each key to the field of the same name and leaves
 * missing ones null.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vendor {

    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("vid")
    private Integer vid;
    @Expose
    @SerializedName("gid")
    private Integer gid;
    @Expose
    @SerializedName("iid")
    private Integer iid;
    @Expose
    @SerializedName("addrprint")
    private Integer addrprint;
    public Vendor(){
    }

    /**
     * The order is name, vid, gid, iid, addrprint. The four Integer arguments can be swapped
     * without a compile error, so keep this order when calling it.
     */
    public Vendor(String name, Integer vid, Integer gid, Integer iid, Integer addrprint) {
        this.name = name;
        this.vid = vid;
        this.gid = gid;
        this.iid = iid;
        this.addrprint = addrprint;
    }

    public Integer getAddrprint() {
        return addrprint;
    }

    public Integer getGid() {
        return gid;
    }

    public Integer getIid() {
        return iid;
    }

    public String getName() {
        return name;
    }

    public Integer getVid() {
        return vid;
    }

    public void setAddrprint(Integer addrprint) {
        this.addrprint = addrprint;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public void setIid(Integer iid) {
        this.iid = iid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }

}
