/*
 * Reply parsed from the "product" endpoint through RestService.getProducts. errorcode and
 * errorstring report the outcome, and productlist carries the Product entries. Gson fills the
 * object through the no-argument constructor, so productlist stays null, not empty, when the reply
 * has no "productlist" key.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductResult {
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    @Expose
    @SerializedName("productlist")
    private List<Product> productlist = null;

    public ProductResult() {
    }

    public ProductResult(Integer errorcode, String errorstring, List<Product> productlist) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
        this.productlist = productlist;
    }

    /**
     * Sets only errorstring and leaves errorcode and productlist null, so code reading
     * getProductlist or unboxing getErrorcode must handle null.
     */
    public ProductResult(String errorstring) {
        this.errorstring = errorstring;
    }

    public Integer getErrorcode() {
        return this.errorcode;
    }

    public String getErrorstring() {
        return this.errorstring;
    }

    public List<Product> getProductlist() {
        return this.productlist;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

    public void setProductlist(List<Product> productlist) {
        this.productlist = productlist;
    }
}
