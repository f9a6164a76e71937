/*
 * Holds one item read from JSON: two Integer type codes, a label, a data string, min and max
 * bounds, and a value stored under the key "directType". Gson maps each field by its key, and the
 * accessors return the values unchanged.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VendScriptItem {

    @Expose
    @SerializedName("funcType")
    private Integer funcType;
    @Expose
    @SerializedName("fieldType")
    private Integer fieldType;
    @Expose
    @SerializedName("label")
    private String label;
    @Expose
    @SerializedName("data")
    private String data;
    @Expose
    @SerializedName("min")
    private Integer min;
    @Expose
    @SerializedName("max")
    private Integer max;
    /**
     * The field is named validateType, and so are its getter and setter, but its JSON key is
     * "directType". Renaming the field leaves the JSON untouched, while changing the annotation
     * changes which key is read and written.
     */
    @Expose
    @SerializedName("directType")
    private Integer validateType;
    public  VendScriptItem(){
    }

    /**
     * Takes seven values in the order funcType, fieldType, label, data, min, max, validateType.
     * Five of them are Integer and two are String, so a swapped pair of the same type compiles
     * silently.
     */
    public VendScriptItem(Integer funcType, Integer fieldType, String label, String data, Integer min, Integer max, Integer validateType) {
        this.funcType = funcType;
        this.fieldType = fieldType;
        this.label = label;
        this.data = data;
        this.min = min;
        this.max = max;
        this.validateType = validateType;
    }

    public String getData() {
        return data;
    }

    public Integer getFieldType() {
        return fieldType;
    }

    public Integer getFuncType() {
        return funcType;
    }

    public String getLabel() {
        return label;
    }

    public Integer getMax() {
        return max;
    }

    public Integer getMin() {
        return min;
    }

    public Integer getValidateType() {
        return validateType;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFieldType(Integer fieldType) {
        this.fieldType = fieldType;
    }

    public void setFuncType(Integer funcType) {
        this.funcType = funcType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public void setMin(Integer min) {
        this.min = min;
    }

    public void setValidateType(Integer validateType) {
        this.validateType = validateType;
    }

}
