/*
 * Holds the server's reply to the key exchange as Gson maps it from errorcode, errorstring and
 * keyb. Only keyb has a getter, and it is null when the reply carries no keyb key.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * keyb is the server's half of the PIN key; SecurityUtils.generateKeyX joins it with keya.
 */
public class KeyExchangeResult {
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    @Expose
    @SerializedName("keyb")
    private String keyb;

    public KeyExchangeResult() {
    }

    /**
     * The argument order is keyb, errorcode, errorstring, which differs from the field order.
     */
    public KeyExchangeResult(String keyb, Integer errorcode, String errorstring) {
        this.keyb = keyb;
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public String getKeyb() {
        return this.keyb;
    }
}
