/*
 * Gson model of a voucher holding face value, template class, pin code, serial number and expiry
 * date. @Expose marks each field for Gson instances set to honor it, and @SerializedName fixes its
 * JSON key; with only getters present, values arrive through deserialization.
 */
package com.calbevio.stockclient.app.custom.DynamicVending;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoucherData {

    @Expose
    @SerializedName("faceValue")
    private Float faceValue;
    @Expose
    @SerializedName("templateClass")
    private String templateClass;
    @Expose
    @SerializedName("pincode")
    private String pincode;
    @Expose
    @SerializedName("serialNumber")
    private String serialNumber;
    /**
     * Boxed types stay null when a key is absent from the JSON.
     */
    @Expose
    @SerializedName("expiryDate")
    private Long expiryDate;


    /**
     * @return The expiryDate
     */
    public Long getExpiryDate() {
        return expiryDate;
    }

    /**
     * @return The faceValue
     */
    public Float getFaceValue() {
        return faceValue;
    }


    /**
     * @return The pincode
     */
    public String getPincode() {
        return pincode;
    }

    /**
     * @return The serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @return The templateClass
     */
    public String getTemplateClass() {
        return templateClass;
    }

}
