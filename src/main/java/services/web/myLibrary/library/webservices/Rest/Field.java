package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One field of a vend script: fieldType is the 1-based FieldType code, data its values, and
 * validation the checks an entered value must pass.
 */
public class Field {
    @Expose
    @SerializedName("data")
    private List<String> data = null;
    @Expose
    @SerializedName("fieldType")
    private Integer fieldType;
    @Expose
    @SerializedName("validation")
    private List<Validation> validation = null;

    public Field() {
    }

    public List<String> getData() {
        return this.data;
    }

    public Integer getFieldType() {
        return this.fieldType;
    }

    public List<Validation> getValidation() {
        return this.validation;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setFieldType(Integer fieldType) {
        this.fieldType = fieldType;
    }
}
