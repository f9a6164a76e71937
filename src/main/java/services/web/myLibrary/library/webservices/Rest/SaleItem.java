/*
 * One sale record placed in the "salelist" of a SalesRequest, sent with sid, saledate, reciept and
 * cashier under those exact JSON keys. saledate is a boxed Integer, so whatever encoding the
 * caller gives the date must fit in a 32-bit int.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SaleItem {
    @Expose
    @SerializedName("cashier")
    private String cashier;
    @Expose
    @SerializedName("reciept")
    private Integer reciept;
    @Expose
    @SerializedName("saledate")
    private Integer saledate;
    @Expose
    @SerializedName("sid")
    private Integer sid;

    public SaleItem() {
    }

    /**
     * Argument order (sid, saledate, reciept, cashier) is the reverse of the field declaration
     * order, so a positional call must follow this signature. The first three are all Integer, so
     * misordering them still compiles.
     */
    public SaleItem(Integer sid, Integer saledate, Integer reciept, String cashier) {
        this.sid = sid;
        this.saledate = saledate;
        this.reciept = reciept;
        this.cashier = cashier;
    }

    public String getCashier() {
        return this.cashier;
    }

    public Integer getReciept() {
        return this.reciept;
    }

    public Integer getSaledate() {
        return this.saledate;
    }

    public Integer getSid() {
        return this.sid;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public void setReciept(Integer reciept) {
        this.reciept = reciept;
    }

    public void setSaledate(Integer saledate) {
        this.saledate = saledate;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
    }
}
