/*
 * Holds the device-parameter reply as Gson maps it from its JSON keys. Every field is boxed, so
 * any key absent from the reply reads back as null through its getter. Callers that unbox a value
 * into int or boolean must check for null first. The ten-argument constructor sets every field in
 * an order of its own.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device's params: what the receipts print (merchant, device name, address, currency, print
 * config), the icon style, whether every login must go online (blockinglogin) and the inactivity
 * logout in seconds (autologouttime).
 */
public class ParamResult {
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("autologouttime")
    private Integer autologouttime;
    @Expose
    @SerializedName("blockinglogin")
    private Boolean blockinglogin;
    @Expose
    @SerializedName("currency")
    private String currency;
    @Expose
    @SerializedName("devicename")
    private String devicename;
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    @Expose
    @SerializedName("iconid")
    private Integer iconid;
    @Expose
    @SerializedName("merchantname")
    private String merchantname;
    @Expose
    @SerializedName("printconfig")
    private Integer printconfig;

    public ParamResult() {
    }

    /**
     * The order runs merchantname, devicename, address, currency, printconfig, iconid,
     * blockinglogin, autologouttime, errorcode, errorstring, which is neither the declaration
     * order nor alphabetical. Swapping two adjacent String or Integer arguments still compiles, so
     * callers must match this order exactly.
     */
    public ParamResult(String merchantname, String devicename, String address, String currency, Integer printconfig, Integer iconid, Boolean blockinglogin, Integer autologouttime, Integer errorcode, String errorstring) {
        this.merchantname = merchantname;
        this.devicename = devicename;
        this.address = address;
        this.currency = currency;
        this.printconfig = printconfig;
        this.iconid = iconid;
        this.blockinglogin = blockinglogin;
        this.autologouttime = autologouttime;
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * Returned boxed. It is null when autologouttime is absent, and an int assignment of it then
     * throws NullPointerException.
     */
    public Integer getAutologouttime() {
        return this.autologouttime;
    }

    /**
     * Returned as the boxed Boolean, so null when the key is absent. Unlike
     * LoginResult.isReturnStock it gives no default of false.
     */
    public Boolean getBlockinglogin() {
        return this.blockinglogin;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getDevicename() {
        return this.devicename;
    }

    public Integer getErrorcode() {
        return this.errorcode;
    }

    public String getErrorstring() {
        return this.errorstring;
    }

    public Integer getIconid() {
        return this.iconid;
    }

    public String getMerchantname() {
        return this.merchantname;
    }

    public Integer getPrintconfig() {
        return this.printconfig;
    }
}
