/*
 * Models one product entry as carried in the "productlist" array of a ProductResult. Gson maps
 * each JSON key named in @SerializedName onto the field beneath it. Gson fills instances through
 * the no-argument constructor, or callers use the twelve-argument constructor, and then values are
 * read back through the getters. getProductCode and toString both read ecode, the first as a
 * primitive int and the second as a boxed value. Serializable lets an instance pass through Java
 * serialization.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable {
    /**
     * All fields are boxed types, so a key missing from the JSON leaves the field null rather than
     * zero.
     */
    @Expose
    @SerializedName("aid")
    private Integer aid;
    @Expose
    @SerializedName("barcode")
    private String barcode;
    @Expose
    @SerializedName("ecode")
    private Integer ecode;
    @Expose
    @SerializedName("facevalue")
    private Integer facevalue;
    @Expose
    @SerializedName("flags")
    private Integer flags;
    @Expose
    @SerializedName("instructions")
    private String instructions;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("pid")
    private Integer pid;
    @Expose
    @SerializedName("pinqty")
    private Integer pinqty;
    @Expose
    @SerializedName("template")
    private String template;
    @Expose
    @SerializedName("type")
    private Integer type;
    @Expose
    @SerializedName("vid")
    private Integer vid;

    public Product() {
    }

    /**
     * Arguments arrive in a different order from the field declarations (facevalue first, template
     * last), so a positional call must follow this signature and not the JSON layout. Several of
     * the arguments are Integer, so swapping two of them still compiles but stores each value in
     * the wrong field.
     */
    public Product(Integer facevalue, Integer pid, Integer vid, Integer type, String name, Integer flags, String instructions, Integer pinqty, String barcode, Integer aid, Integer ecode, String template) {
        this.facevalue = facevalue;
        this.pid = pid;
        this.vid = vid;
        this.type = type;
        this.name = name;
        this.flags = flags;
        this.instructions = instructions;
        this.pinqty = pinqty;
        this.barcode = barcode;
        this.aid = aid;
        this.ecode = ecode;
        this.template = template;
    }

    public Integer getAid() {
        return this.aid;
    }

    public String getBarcode() {
        return this.barcode;
    }

    public Integer getEcode() {
        return this.ecode;
    }

    public Integer getFacevalue() {
        return this.facevalue;
    }

    public Integer getFlags() {
        return this.flags;
    }

    public String getInstructions() {
        return this.instructions;
    }

    public String getName() {
        return this.name;
    }

    public Integer getPid() {
        return this.pid;
    }

    public Integer getPinqty() {
        return this.pinqty;
    }

    /**
     * Unboxes ecode into an int, so it returns the same number as getEcode. When ecode is null,
     * for example because the JSON had no "ecode" key, it throws NullPointerException instead.
     */
    public int getProductCode() {
        return this.ecode;
    }

    public String getTemplate() {
        return this.template;
    }

    public Integer getType() {
        return this.type;
    }

    public Integer getVid() {
        return this.vid;
    }

    /**
     * Setters store the given value with no checks; null is accepted, and later reads return it
     * unchanged.
     */
    public void setAid(Integer aid) {
        this.aid = aid;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setEcode(Integer ecode) {
        this.ecode = ecode;
    }

    public void setFacevalue(Integer facevalue) {
        this.facevalue = facevalue;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(Integer pid) {
        this.pid = pid;
    }

    public void setPinqty(Integer pinqty) {
        this.pinqty = pinqty;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }

    /**
     * Reads ecode through getEcode, so a null ecode shows as "null". Facevalue, flags,
     * instructions, barcode, aid and template are left out of the text.
     */
    @Override
    public String toString() {
        return "PID: " + getPid() + "\n" + "PinQty: " + getPinqty() + "\n" + "VID: " + getVid() + "\n" + "Type: " + getType() + "\n" + "Name: " + getName() + "\n" + "ProductCode: " + getEcode() + "\n";
    }
}
