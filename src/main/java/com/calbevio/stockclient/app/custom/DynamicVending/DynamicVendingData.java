package com.calbevio.stockclient.app.custom.DynamicVending;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Data item 0 of a PRINT script, as named in JSON: the vouchers of a dynamic vend and the sale they
 * belong to. There are no setters, so values are set reflectively by Gson.
 */
public class DynamicVendingData {

    /**
     * Boxed types stay null when a key is absent from the JSON.
     */
    @Expose
    @SerializedName("vouchers")
    private List<VoucherData> vouchers;
    @Expose
    @SerializedName("productId")
    private Integer productId;
    @Expose
    @SerializedName("distributorId")
    private Integer distributorId;
    @Expose
    @SerializedName("date")
    private Long date;
    @Expose
    @SerializedName("price")
    private Integer price;
    @Expose
    @SerializedName("vat")
    private Float vat;
    @Expose
    @SerializedName("total")
    private Float total;
    @Expose
    @SerializedName("referenceNumber")
    private String referenceNumber;
    @Expose
    @SerializedName("receiptNumber")
    private String receiptNumber;

    /**
     * @return The vouchers
     */
    public List<VoucherData> getVouchers() {
        return vouchers;
    }

    /**
     * @return The productId
     */
    public Integer getProductId() {
        return productId;
    }

    /**
     * @return The distributorId
     */
    public Integer getDistributorId() {
        return distributorId;
    }

    /**
     * @return The date, in milliseconds since the epoch
     */
    public Long getDate() {
        return date;
    }

    /**
     * @return The price, in cents
     */
    public Integer getPrice() {
        return price;
    }

    /**
     * @return The vat
     */
    public Float getVat() {
        return vat;
    }

    /**
     * @return The total
     */
    public Float getTotal() {
        return total;
    }

    /**
     * @return The referenceNumber
     */
    public String getReferenceNumber() {
        return referenceNumber;
    }

    /**
     * @return The receiptNumber
     */
    public String getReceiptNumber() {
        return receiptNumber;
    }

}
