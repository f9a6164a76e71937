package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the keyex path: keya is the app's half of the PIN key, a hex string of 16 random bytes.
 */
public class KeyExchangeRequest {
    @Expose
    @SerializedName("keya")
    private String keya;
    @Expose
    @SerializedName("session")
    private Integer session;

    public KeyExchangeRequest() {
    }

    public KeyExchangeRequest(String keya, Integer session) {
        this.keya = keya;
        this.session = session;
    }

    public String getKeya() {
        return this.keya;
    }

    public Integer getSession() {
        return this.session;
    }
}
