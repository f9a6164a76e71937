package services.web.myLibrary.library.webservices.SharedDefinitions;

/**
 * A report the server offers, as stored at login: its rid, name and the types of its first two
 * options (0 none, 1 numeric, 2 text, 3 date).
 */
public class ReportsTab {
    private int f1Type;
    private int f2Type;
    private String name;
    private int rid;

    public ReportsTab() {
    }

    public ReportsTab(int rid, String name, int f1Type, int f2Type) {
        this.rid = rid;
        this.name = name;
        this.f1Type = f1Type;
        this.f2Type = f2Type;
    }

    public int getF1Type() {
        return this.f1Type;
    }

    public int getF2Type() {
        return this.f2Type;
    }

    public String getName() {
        return this.name;
    }

    public int getRid() {
        return this.rid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
