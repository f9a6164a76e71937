package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.a_2;
import c.a.e.v.c_2;

/**
 * One entry of SalesRequest.salelist.
 */
public class SaleItem {
    @a_2
    @c_2("cashier")
    private String cashier;
    /**
     * Both the field name and the string value are spelled reciept; change them together or not at
     * all.
     */
    @a_2
    @c_2("reciept")
    private Integer reciept;
    @a_2
    @c_2("saledate")
    private Integer saledate;
    @a_2
    @c_2("sid")
    private Integer sid;

    public SaleItem() {
    }

    /**
     * Order is sid, saledate, reciept, cashier. The three Integer arguments can be swapped without
     * a compile error.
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
