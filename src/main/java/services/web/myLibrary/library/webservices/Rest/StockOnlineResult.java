package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockOnlineResult {

    /**
     * Starts as null and stays null after parsing when the reply has no "stocklist" key, so
     * callers must check it before iterating.
     */
    @Expose
    @SerializedName("stocklist")
    private List<StockItem> stocklist = null;
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;

    public  StockOnlineResult(){

    }

    public StockOnlineResult(List<StockItem> stocklist, Integer errorcode, String errorstring) {
        this.stocklist = stocklist;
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
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<StockItem> getStocklist() {
        return stocklist;
    }

    public void setErrorcode(Integer errorcode) {
        this.errorcode = errorcode;
    }

    public void setErrorstring(String errorstring) {
        this.errorstring = errorstring;
    }

    public void setStocklist(List<StockItem> stocklist) {
        this.stocklist = stocklist;
    }

}
