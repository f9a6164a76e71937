/*
 * Receives a JSON reply whose "stockreturnlist" array Gson turns into StockReturnItem objects,
 * each a pid and qty pair, alongside the "errorcode" and "errorstring" pair.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockReturnResult {

    /**
     * Stays null, not empty, when the reply lacks the key, so check it before looping over it.
     */
    @Expose
    @SerializedName("stockreturnlist")
    private List<StockReturnItem> stockreturnlist = null;
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    public  StockReturnResult(){
    }

    public StockReturnResult(List<StockReturnItem> stockreturnlist, Integer errorcode, String errorstring) {
        this.stockreturnlist = stockreturnlist;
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
     * Returns the same list object held here, so edits by the caller change this result too.
     */
    public List<StockReturnItem> getStockreturnlist() {
        return stockreturnlist;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

    public void setStockreturnlist(List<StockReturnItem> stockreturnlist) {
        this.stockreturnlist = stockreturnlist;
    }

}
