/*
 * Receives a JSON reply with a "vendorlist" array of Vendor objects plus "errorcode" and
 * "errorstring". Besides Gson's use, the two argument constructors let code build such a result
 * directly.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VendorResult {

    @Expose
    @SerializedName("vendorlist")
    private List<Vendor> vendorlist = null;
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    public VendorResult(){
    }

    /**
     * Unlike the other result types beside it, this takes errorcode and errorstring before the
     * list.
     */
    public VendorResult(Integer errorcode,String errorstring,List<Vendor> vendorlist) {
        this.errorcode = errorcode;
        this.errorstring=errorstring;
        this.vendorlist=vendorlist;

    }
    /**
     * Sets only the text, so errorcode and vendorlist stay null. A reader must check them before
     * unboxing the code or iterating the list.
     */
    public VendorResult(String errorstring) {
        this.errorstring=errorstring;

    }

    public Integer getErrorcode() {
        return errorcode;
    }

    public String getErrorstring() {
        return errorstring;
    }

    public List<Vendor> getVendorlist() {
        return vendorlist;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

    public void setVendorlist(List<Vendor> vendorlist) {
        this.vendorlist = vendorlist;
    }

}
