package services.web.myLibrary.library.webservices.Rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the login path. username is the device IMEI, password the login token made from the
 * authorisation code, oldpassword the app version, locid the language number and deviceid the
 * push token; lat and lon are the last known position (0.0 when unknown).
 */
public class LoginRequest {
    @Expose
    @SerializedName("deviceid")
    private String deviceid;
    @Expose
    @SerializedName("lat")
    private Double lat;
    @Expose
    @SerializedName("locid")
    private Integer locid;
    @Expose
    @SerializedName("logintype")
    private Integer logintype;
    @Expose
    @SerializedName("lon")
    private Double lon;
    @Expose
    @SerializedName("oldpassword")
    private String oldpassword;
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("subscriberid")
    private String subscriberid;
    @Expose
    @SerializedName("username")
    private String username;

    public LoginRequest() {
    }

    public LoginRequest(String username, String password, String oldpassword, Integer logintype, String subscriberid, Integer locid, String deviceid, Double lat, Double lon) {
        this.username = username;
        this.password = password;
        this.oldpassword = oldpassword;
        this.logintype = logintype;
        this.subscriberid = subscriberid;
        this.locid = locid;
        this.deviceid = deviceid;
        this.lat = lat;
        this.lon = lon;
    }

    public String getPassword() {
        return this.password;
    }

    public String getUsername() {
        return this.username;
    }
}
