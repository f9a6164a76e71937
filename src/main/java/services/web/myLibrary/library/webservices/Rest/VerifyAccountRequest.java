package services.web.myLibrary.library.webservices.Rest;

import c.a.e.v.Exposed;
import c.a.e.v.FieldName;

/**
 * Request carrying the verification_code as a String with the session. The Java name
 * verificationCode differs from the key, so a rename must leave the annotation string alone.
 */
public class VerifyAccountRequest {

    @Exposed
    @FieldName("verification_code")
    private String verificationCode;
    @Exposed
    @FieldName("session")
    private Integer session;
    public VerifyAccountRequest(){
    }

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
