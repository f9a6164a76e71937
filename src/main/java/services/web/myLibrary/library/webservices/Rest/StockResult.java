package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockResult {

    /**
     * Null until Gson finds a "stocklist" key or setStocklist is called, so a reply without that
     * key leaves it null rather than empty.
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
    public StockResult(){
    }

    public StockResult(List<StockItem> stocklist, Integer errorcode, String errorstring) {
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
     * Hands back the stored list reference, not a copy.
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
