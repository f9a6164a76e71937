/*
 * Holds one device's stored parameters, keyed by its IMEI, for display. Every field is set once in
 * the constructor and then only read.
 */
package services.web.myLibrary.library.webservices.SharedDefinitions;

/**
 * The stored params of one device, as the config list shows them.
 */
public class SystemParams {
    private String address;
    private String currency;
    private String deviceName;
    private String imei;
    private String merchantName;
    private int printConfig;

    /**
     * The argument order is imei, merchantName, deviceName, currency, printConfig, address. The
     * four adjacent Strings compile in any order, so callers must keep this sequence.
     */
    public SystemParams(String imei, String merchantName, String deviceName, String currency, int printConfig, String address) {
        this.imei = imei;
        this.merchantName = merchantName;
        this.deviceName = deviceName;
        this.currency = currency;
        this.printConfig = printConfig;
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getImei() {
        return this.imei;
    }

    public String getMerchantName() {
        return this.merchantName;
    }

    public int getPrintConfig() {
        return this.printConfig;
    }
}
