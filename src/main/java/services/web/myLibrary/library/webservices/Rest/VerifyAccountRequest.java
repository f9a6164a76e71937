/*
 * Builds the JSON body with a "verification_code" string and a "session" Integer; Gson writes
 * verificationCode under the snake-case key.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VerifyAccountRequest {

    @Expose
    @SerializedName("verification_code")
    private String verificationCode;
    @Expose
    @SerializedName("session")
    private Integer session;
    public VerifyAccountRequest(){
    }

    /**
     * Takes the code first and then the session. Leaving either one null drops its key from Gson's
     * default output.
     */
    public VerifyAccountRequest(String verificationCode, Integer session) {
        this.verificationCode = verificationCode;
        this.session = session;
    }

    public Integer getSession() {
        return session;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setSession(Integer session) {
        this.session = session;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

}
