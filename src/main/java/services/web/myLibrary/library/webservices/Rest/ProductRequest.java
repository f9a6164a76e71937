/*
 * Body posted by RestService.getProducts to the "product" endpoint; Gson writes session and vid
 * under the same JSON keys. A field left null by the no-argument constructor is omitted from the
 * JSON, because Gson skips null values by default.
 */
package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductRequest {
    @Expose
    @SerializedName("session")
    private Integer session;
    @Expose
    @SerializedName("vid")
    private Integer vid;

    public ProductRequest() {
    }

    public ProductRequest(Integer session, Integer vid) {
        this.session = session;
        this.vid = vid;
    }

    public Integer getSession() {
        return this.session;
    }

    public Integer getVid() {
        return this.vid;
    }

    public void setSession(Integer session) {
        this.session = session;
    }

    public void setVid(Integer vid) {
        this.vid = vid;
    }
}
