package services.web.myLibrary.library.webservices.Request.RequestObjects;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body for the vouchermessage path: asks the server to send a voucher to address (a phone
 * number) by SMS.
 */
public class VoucherMesageRequest {
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("amount")
    private Integer amount;
    @Expose
    @SerializedName("terminalid")
    private Integer terminalid;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("uuid")
    private String uuid;

    public VoucherMesageRequest() {
    }

    public VoucherMesageRequest(String username, String address, Integer terminalid, Integer amount, String uuid) {
        this.username = username;
        this.address = address;
        this.terminalid = terminalid;
        this.amount = amount;
        this.uuid = uuid;
    }

    public String getAddress() {
        return this.address;
    }

    public Integer getTerminalid() {
        return this.terminalid;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUuid() {
        return this.uuid;
    }
}
