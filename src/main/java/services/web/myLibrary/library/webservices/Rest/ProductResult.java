package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.a_2;
import c.a.e.v.c_2;

import java.util.List;

/**
 * Returned by RestService.getProducts. productlist starts null and stays null until a list is set,
 * so callers must check it before iterating.
 */
public class ProductResult {
    @a_2
    @c_2("errorcode")
    private Integer errorcode;
    @a_2
    @c_2("errorstring")
    private String errorstring;
    @a_2
    @c_2("productlist")
    private List<Product> productlist = null;

    public ProductResult() {
    }

    public ProductResult(Integer errorcode, String errorstring, List<Product> productlist) {
        this.errorcode = errorcode;
        this.errorstring = errorstring;
        this.productlist = productlist;
    }

    /**
     * Only errorstring is set; errorcode and productlist stay null.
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
