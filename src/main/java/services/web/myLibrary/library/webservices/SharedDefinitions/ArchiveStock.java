/*
 * Extends the stock item with what a sold voucher's receipt needs to be printed again: the product
 * name, both logos, the layout flags, the receipt number, the sale time and a reprint count. The
 * six base fields go to StockItem's constructor, and the rest are kept here. Every field is
 * read-only except the reprint count, which callers update through setReprints.
 */
package services.web.myLibrary.library.webservices.SharedDefinitions;

import services.web.myLibrary.library.webservices.Rest.StockItem;

/**
 * A sold voucher kept for reprinting: the stock item with what its receipt showed (product name,
 * logos, layout flags, receipt number), when it was sold and how often it has been reprinted.
 */
public class ArchiveStock extends StockItem {
    /**
     * The constructor stores the logo arrays as given, without copying them. Changing an array
     * afterwards changes what this object returns.
     */
    private byte[] companyLogo;
    private String dateTime;
    private int layoutFlags;
    private byte[] productLogo;
    private String productName;
    private int receiptNumber;
    private int reprints;

    /**
     * The first six arguments pass straight to StockItem in its own order; the receipt fields
     * follow.
     */
    public ArchiveStock(Integer expirydate, String pincode, Integer pid, String serialnumber, Integer sid, Integer did, String productName, byte[] productLogo, byte[] companyLogo, int layoutFlags, int receiptNumber, int reprints, String dateTime) {
        super(expirydate, pincode, pid, serialnumber, sid, did);
        this.productName = productName;
        this.productLogo = productLogo;
        this.companyLogo = companyLogo;
        this.layoutFlags = layoutFlags;
        this.receiptNumber = receiptNumber;
        this.reprints = reprints;
        this.dateTime = dateTime;
    }

    public byte[] getCompanyLogo() {
        return this.companyLogo;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public int getLayoutFlags() {
        return this.layoutFlags;
    }

    public byte[] getProductLogo() {
        return this.productLogo;
    }

    public String getProductName() {
        return this.productName;
    }

    public int getReceiptNumber() {
        return this.receiptNumber;
    }

    public int getReprints() {
        return this.reprints;
    }

    /**
     * The only setter, so the reprint count is the one value that changes after construction.
     */
    public void setReprints(int reprints) {
        this.reprints = reprints;
    }
}
