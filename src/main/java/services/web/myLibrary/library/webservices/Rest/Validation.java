/*
 * Holds three values for JSON: an Integer "validationType", a "parameters" string and an
 * "errorMessage" string. Gson maps each one under the key of the same name.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Validation {

    @Expose
    @SerializedName("validationType")
    private Integer validationType;
    @Expose
    @SerializedName("parameters")
    private String parameters;
    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;
    public  Validation(){
    }

    /**
     * Arguments go in the order validationType, parameters, errorMessage. The two strings share a
     * type, so swapping them compiles silently and stores the message as the parameters.
     */
    public Validation(Integer validationType, String parameters, String errorMessage) {
        this.validationType = validationType;
        this.parameters = parameters;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getParameters() {
        return parameters;
    }

    public Integer getValidationType() {
        return validationType;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public void setValidationType(Integer validationType) {
        this.validationType = validationType;
    }

}
