package services.web.myLibrary.library.controller;

/**
 * How a voucher left the device (printed, on screen or sent by SMS), for the analytics event that
 * processSaleItem logs.
 */
public class PrintDetails {
    private String checkoutOption;
    private String method;
    private Integer productId;
    private String transactionId;

    public String getCheckoutOption() {
        return this.checkoutOption;
    }

    public String getMethod() {
        return this.method;
    }

    public Integer getProductId() {
        return this.productId;
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    public void setCheckoutOption(String checkoutOption) {
        this.checkoutOption = checkoutOption;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setProductId(Integer productId) {
        this.productId = productId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
