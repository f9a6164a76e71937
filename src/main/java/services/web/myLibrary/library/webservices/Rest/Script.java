/*
 * Holds a funcType number together with a list of data strings and a list of Field objects, each
 * mapped by Gson from the key named in @SerializedName. Both lists start null and stay null when
 * the JSON omits them, so check them before iterating.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Script {
    @Expose
    @SerializedName("data")
    private List<String> data = null;
    @Expose
    @SerializedName("fields")
    private List<Field> fields = null;
    @Expose
    @SerializedName("funcType")
    private Integer funcType;

    public Script() {
    }

    /**
     * Keeps the passed lists themselves, not copies, so later changes to them show through getData
     * and getFields.
     */
    public Script(Integer funcType, List<String> data, List<Field> fields) {
        this.funcType = funcType;
        this.data = data;
        this.fields = fields;
    }

    public List<String> getData() {
        return this.data;
    }

    public List<Field> getFields() {
        return this.fields;
    }

    public Integer getFuncType() {
        return this.funcType;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }

    public void setFuncType(Integer funcType) {
        this.funcType = funcType;
    }
}
