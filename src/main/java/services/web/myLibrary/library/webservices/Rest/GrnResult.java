/*
 * Holds a goods-received note reply as Gson maps it from the JSON keys errorcode, errorstring and
 * text. The fields are boxed, so a key the reply leaves out reads back as null through its getter.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The goods-received note as printable text.
 */
public class GrnResult {
    @Expose
    @SerializedName("errorcode")
    private Integer errorcode;
    @Expose
    @SerializedName("errorstring")
    private String errorstring;
    @Expose
    @SerializedName("text")
    private String text;

    public GrnResult() {
    }

    /**
     * Takes text first, unlike the field order; callers must pass the arguments in this order.
     */
    public GrnResult(String text, Integer errorcode, String errorstring) {
        this.text = text;
        this.errorcode = errorcode;
        this.errorstring = errorstring;
    }

    public Integer getErrorcode() {
        return this.errorcode;
    }

    public String getErrorstring() {
        return this.errorstring;
    }

    public String getText() {
        return this.text;
    }
}
