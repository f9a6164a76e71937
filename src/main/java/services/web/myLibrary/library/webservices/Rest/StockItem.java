/*
 * One stock entry holding pid, sid, did, expirydate, pincode and serialnumber, which Gson maps to
 * JSON keys of the same names. pincode and serialnumber are strings, so leading zeros survive the
 * round trip. expirydate is a boxed Integer and must fit in 32 bits.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockItem {
    @Expose
    @SerializedName("did")
    private Integer did;
    @Expose
    @SerializedName("expirydate")
    private Integer expirydate;
    @Expose
    @SerializedName("pid")
    private Integer pid;
    @Expose
    @SerializedName("pincode")
    private String pincode;
    @Expose
    @SerializedName("serialnumber")
    private String serialnumber;
    @Expose
    @SerializedName("sid")
    private Integer sid;

    public StockItem() {
    }

    /**
     * Arguments come in the order expirydate, pincode, pid, serialnumber, sid, did, which differs
     * from the field order. pid, sid and did are all Integer, so swapping any two of them compiles
     * but stores the wrong ids.
     */
    public StockItem(Integer expirydate, String pincode, Integer pid, String serialnumber, Integer sid, Integer did) {
        this.expirydate = expirydate;
        this.pincode = pincode;
        this.pid = pid;
        this.serialnumber = serialnumber;
        this.sid = sid;
        this.did = did;
    }

    /**
     * Getters return the boxed values, which are null when the key was absent from the JSON;
     * unboxing such a value throws.
     */
    public Integer getDid() {
        return this.did;
    }

    public Integer getExpirydate() {
        return this.expirydate;
    }

    public Integer getPid() {
        return this.pid;
    }

    public String getPincode() {
        return this.pincode;
    }

    public String getSerialnumber() {
        return this.serialnumber;
    }

    public Integer getSid() {
        return this.sid;
    }

    public void setDid(Integer did) {
        this.did = did;
    }

    public void setExpirydate(Integer expirydate) {
        this.expirydate = expirydate;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
    }
}
