/*
 * Pairs a "pid" with a "qty" and serves as the element type of StockReturnResult's list. Gson
 * fills both Integer fields by key and leaves either null when its key is absent.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StockReturnItem {

    @Expose
    @SerializedName("pid")
    private Integer pid;
    @Expose
    @SerializedName("qty")
    private Integer qty;
    public StockReturnItem(){
    }

    public StockReturnItem(Integer pid, Integer qty) {
        this.pid = pid;
        this.qty = qty;
    }

    public Integer getPid() {
        return pid;
    }

    public Integer getQty() {
        return qty;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

}
