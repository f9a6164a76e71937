package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.Exposed;
import c.a.e.v.FieldName;

/**
 * One pid with its qty, as listed in StockReturnResult. Both fields stay null until set.
 */
public class StockReturnItem {

    @Exposed
    @FieldName("pid")
    private Integer pid;
    @Exposed
    @FieldName("qty")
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
