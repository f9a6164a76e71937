/*
 * Keeps every table of the app in one SQLite file, reached through a single helper per application
 * context. Private helpers that run one-value queries, replace-on-conflict inserts and whole-table
 * deletes take the object lock, and so do the public methods that read cursors or update rows
 * directly, which keeps each statement on this instance serialized. Callers rebuild a table by
 * calling its drop method and then its add method once per row. Read methods turn rows into Rest
 * or SharedDefinitions objects in insertion order (rowid), and columns with no stored value are
 * passed as null.
 */
package services.web.myLibrary.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import services.web.myLibrary.library.webservices.Rest.File;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.SaleItem;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.Rest.Vendor;
import services.web.myLibrary.library.webservices.SharedDefinitions.ArchiveStock;
import services.web.myLibrary.library.webservices.SharedDefinitions.ReportsTab;
import services.web.myLibrary.library.webservices.SharedDefinitions.SystemParams;

/**
 * The device's SQLite database: the login (auth and PIN key), what the server sent at login
 * (vendors, products, app files, params, report tabs), the voucher stock, and what the device
 * sold (sales, archive) and who may use it (users). The "drop" methods empty a table before it
 * is written again.
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "stockclient.db";
    /**
     * Raising this number makes onUpgrade drop every table, so all stored data is lost.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * This must name every table that onCreate creates, or onUpgrade leaves a table in place and
     * onCreate then fails when it tries to create it again.
     */
    private static final String[] TABLES = {"auth", "encryptkey", "vendors", "products", "appfiles", "stock", "archive", "sales", "users", "params", "reportstab"};

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static DBManager m_Instance = null;

    /**
     * The application context, kept so getInstance can tell whether a call uses a different one.
     */
    private final Context context;

    private DBManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * One instance per application context, so every screen and worker thread shares one
     * connection.
     */
    public static synchronized DBManager getInstance(Context context) {
        // Keying on the application context means an Activity passed in is not the object that is
        // held.
        Context appContext = context.getApplicationContext();
        // A call with a different application context replaces the shared instance.
        if (m_Instance == null || m_Instance.context != appContext) {
            m_Instance = new DBManager(appContext);
        }
        return m_Instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The auth methods expect a single row: its updates have no WHERE clause and its reads
        // take the first row returned.
        db.execSQL("CREATE TABLE auth (authcode TEXT, session INTEGER, paramcrc INTEGER, mru INTEGER, lastsid INTEGER, systemtime INTEGER, accountcode TEXT)");
        db.execSQL("CREATE TABLE encryptkey (keyx TEXT)");
        db.execSQL("CREATE TABLE vendors (name TEXT, vid INTEGER, iid INTEGER, addrprint INTEGER)");
        db.execSQL("CREATE TABLE products (name TEXT, facevalue INTEGER, pid INTEGER, vid INTEGER, type INTEGER, flags INTEGER, instructions TEXT, ecode INTEGER, template TEXT)");
        db.execSQL("CREATE TABLE appfiles (fileid TEXT, filetype INTEGER, vid INTEGER, did INTEGER, data BLOB)");
        // Because sid is the primary key and inserts replace on conflict, a voucher received again
        // with the same sid overwrites the stored one.
        db.execSQL("CREATE TABLE stock (sid INTEGER PRIMARY KEY, expirydate TEXT, pincode TEXT, pid INTEGER, serialnumber TEXT, did INTEGER)");
        db.execSQL("CREATE TABLE archive (sid INTEGER PRIMARY KEY, expirydate TEXT, pincode TEXT, pid INTEGER, serialnumber TEXT, did INTEGER, productname TEXT, productlogo BLOB, companylogo BLOB, layoutflags INTEGER, receiptnumber INTEGER, reprints INTEGER, datetime TEXT)");
        // Sales have no key, so each addSale adds a row. The posted column defaults to 0, so every
        // new sale starts unposted.
        db.execSQL("CREATE TABLE sales (sid INTEGER, saledate INTEGER, reciept INTEGER, cashier TEXT, posted INTEGER DEFAULT 0)");
        // Because username is the primary key, addUser's plain insert fails on a duplicate name
        // instead of replacing the user.
        db.execSQL("CREATE TABLE users (username TEXT PRIMARY KEY, password TEXT)");
        db.execSQL("CREATE TABLE params (imei TEXT, merchantname TEXT, devicename TEXT, currency TEXT, printconfig INTEGER, address TEXT, iconid INTEGER)");
        db.execSQL("CREATE TABLE reportstab (rid INTEGER, name TEXT, f1type INTEGER, f2type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped before being recreated, so nothing carries across versions.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    private static Integer getInteger(Cursor cursor, int index) {
        // Cursor.getInt gives 0 for NULL, so the isNull check keeps a missing value apart from a
        // real 0.
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    /**
     * The stock table keeps the expiry date as the text String.valueOf gave it, "null" included.
     */
    private static Integer parseInteger(String text) {
        try {
            // For example, "123" gives 123, while "null" or "abc" throw NumberFormatException and
            // give null. A null argument also throws NumberFormatException, so it gives null too.
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private synchronized String queryString(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            // Returns null when there is no row. The finally block closes the cursor even if
            // reading throws.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The first column of the first row, 0 when there is no row or the value is null.
     */
    private synchronized int queryInt(String sql, String... args) {
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            // A COUNT(*) query always returns one row, so this gives the real count there.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private synchronized void insert(String table, ContentValues values) {
        // A row whose primary key already exists is replaced. Tables without a key gain another
        // row on every call, which is why callers empty them first.
        getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private synchronized void empty(String table) {
        // A null WHERE clause deletes every row but keeps the table and its columns.
        getWritableDatabase().delete(table, null, null);
    }

    // ---- auth: one row for the current login ----

    public void dropAuthTable() {
        empty("auth");
    }

    /**
     * Auth has no key, so this adds a row. dropAuthTable must run first for the single-row reads
     * to see this login. The account code stays null until setAccountCode runs.
     */
    public void addAuthDetails(String authcode, Integer session, Integer paramcrc, int mru, int lastsid, int systemTime) {
        ContentValues values = new ContentValues();
        values.put("authcode", authcode);
        values.put("session", session);
        values.put("paramcrc", paramcrc);
        values.put("mru", mru);
        values.put("lastsid", lastsid);
        values.put("systemtime", systemTime);
        insert("auth", values);
    }

    /**
     * Stores the session and param CRC of a new login.
     */
    public synchronized void updateAuthTable(Integer session, Integer paramcrc, int mru) {
        ContentValues values = new ContentValues();
        values.put("session", session);
        values.put("paramcrc", paramcrc);
        values.put("mru", mru);
        // Without a WHERE clause this changes every auth row, and it changes nothing when
        // addAuthDetails has never run.
        getWritableDatabase().update("auth", values, null, null);
    }

    public synchronized void setAccountCode(String accountCode) {
        ContentValues values = new ContentValues();
        values.put("accountcode", accountCode);
        // Like the other auth setters, this does nothing until an auth row exists.
        getWritableDatabase().update("auth", values, null, null);
    }

    /**
     * The last stock id the device received, which the next stock download tells the server.
     */
    public synchronized void setLastSid(int lastsid) {
        ContentValues values = new ContentValues();
        values.put("lastsid", lastsid);
        // Overwrites the stored value on every auth row.
        getWritableDatabase().update("auth", values, null, null);
    }

    public String getAuthCode() {
        return queryString("SELECT authcode FROM auth");
    }

    public String getAccountCode() {
        return queryString("SELECT accountcode FROM auth");
    }

    public int getSessionId() {
        // 0 when no login is stored, the same value a stored session of 0 gives.
        return queryInt("SELECT session FROM auth");
    }

    /**
     * Null when no login is stored.
     */
    public Integer getParamCrc() {
        // The INTEGER column is read as text and parsed, so 42 becomes "42" and then 42, while a
        // NULL column gives null.
        String paramcrc = queryString("SELECT paramcrc FROM auth");
        return paramcrc == null ? null : parseInteger(paramcrc);
    }

    public int getMru() {
        return queryInt("SELECT mru FROM auth");
    }

    public int getLastSid() {
        return queryInt("SELECT lastsid FROM auth");
    }

    // ---- the PIN key agreed in the key exchange ----

    public synchronized void addEncryptedKey(String key) {
        // Emptying first keeps at most one key row, and both steps run under the same lock because
        // the helpers' locks are re-entrant.
        empty("encryptkey");
        ContentValues values = new ContentValues();
        values.put("keyx", key);
        insert("encryptkey", values);
    }

    /**
     * Null until a key exchange has stored a key.
     */
    public String getEncryptKey() {
        return queryString("SELECT keyx FROM encryptkey");
    }

    // ---- vendors ----

    public void dropVendorsTable() {
        empty("vendors");
    }

    public void addVendors(String name, Integer vid, Integer iid, Integer addrprint) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("vid", vid);
        values.put("iid", iid);
        values.put("addrprint", addrprint);
        insert("vendors", values);
    }

    public synchronized ArrayList<Vendor> getVendors() {
        ArrayList<Vendor> vendors = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name, vid, iid, addrprint FROM vendors ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                // The third Vendor constructor argument has no column in this table, so it is
                // always null.
                vendors.add(new Vendor(cursor.getString(0), getInteger(cursor, 1), null, getInteger(cursor, 2), getInteger(cursor, 3)));
            }
        } finally {
            cursor.close();
        }
        return vendors;
    }

    /**
     * Null when no vendor has this id.
     */
    public Vendor getVendor(int vid) {
        // Scans every stored vendor and returns the first match in insertion order.
        for (Vendor vendor : getVendors()) {
            // Vendors with a null id are skipped before the comparison, because unboxing a null
            // Integer to compare it would throw.
            if (vendor.getVid() != null && vendor.getVid() == vid) {
                return vendor;
            }
        }
        return null;
    }

    // ---- products ----

    public void dropProductsTable() {
        empty("products");
    }

    public void addProducts(String name, Integer facevalue, Integer pid, Integer vid, Integer type, Integer flags, String instructions, Integer ecode, String template) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("facevalue", facevalue);
        values.put("pid", pid);
        values.put("vid", vid);
        values.put("type", type);
        values.put("flags", flags);
        values.put("instructions", instructions);
        values.put("ecode", ecode);
        values.put("template", template);
        insert("products", values);
    }

    private synchronized ArrayList<Product> queryProducts(String where, String... args) {
        ArrayList<Product> products = new ArrayList<>();
        // The where argument must be empty or start with a space. Its values go in args so that no
        // caller text is spliced into the SQL.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT facevalue, pid, vid, type, name, flags, instructions, ecode, template FROM products" + where + " ORDER BY rowid", args);
        try {
            while (cursor.moveToNext()) {
                // The three nulls stand for Product fields this table does not store.
                products.add(new Product(getInteger(cursor, 0), getInteger(cursor, 1), getInteger(cursor, 2), getInteger(cursor, 3), cursor.getString(4), getInteger(cursor, 5), cursor.getString(6), null, null, null, getInteger(cursor, 7), cursor.getString(8)));
            }
        } finally {
            cursor.close();
        }
        return products;
    }

    public ArrayList<Product> getProducts() {
        return queryProducts("");
    }

    public ArrayList<Product> getProductsByVendor(int vid) {
        // The id is passed as a text argument, and the comparison still matches the INTEGER vid
        // column.
        return queryProducts(" WHERE vid = ?", String.valueOf(vid));
    }

    /**
     * Null when no product has this id.
     */
    public Product getProduct(int pid) {
        ArrayList<Product> products = queryProducts(" WHERE pid = ?", String.valueOf(pid));
        // If several products share the id, the one inserted first is returned.
        return products.isEmpty() ? null : products.get(0);
    }

    // ---- application files (images), found by type and vendor or distributor id ----

    public void dropAppFileTable() {
        empty("appfiles");
    }

    public void addApplicationFilesV1(File file, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("fileid", file.getFileid());
        values.put("filetype", file.getFiletype());
        values.put("vid", file.getVid());
        values.put("did", file.getDid());
        values.put("data", data);
        insert("appfiles", values);
    }

    /**
     * The file of this type (File.TYPE_...) for the vendor id (vendor types) or distributor id
     * (distributor type); null when there is none.
     */
    public synchronized byte[] getApplicationFile(int filetype, int id) {
        // Only the distributor type looks up by did, and every other type looks up by vid. For
        // example, TYPE_DISTRIBUTOR_PRINT with id 7 matches did = 7. The column is one of two
        // fixed literals, so no caller text enters the SQL.
        String column = filetype == File.TYPE_DISTRIBUTOR_PRINT ? "did" : "vid";
        Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM appfiles WHERE filetype = ? AND " + column + " = ?", new String[]{String.valueOf(filetype), String.valueOf(id)});
        try {
            // Only the first matching row is returned.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        } finally {
            cursor.close();
        }
    }

    // ---- voucher stock ----

    public void addStock(String expirydate, String pincode, Integer pid, String serialnumber, Integer sid, Integer did) {
        ContentValues values = new ContentValues();
        values.put("sid", sid);
        values.put("expirydate", expirydate);
        values.put("pincode", pincode);
        values.put("pid", pid);
        values.put("serialnumber", serialnumber);
        values.put("did", did);
        // Replaces any stored voucher with the same sid.
        insert("stock", values);
    }

    public int getStockListCount(Integer pid) {
        // A null pid becomes the text "null", which matches no row, so the count is 0.
        return queryInt("SELECT COUNT(*) FROM stock WHERE pid = ?", String.valueOf(pid));
    }

    public int getStockQty(Integer pid) {
        return getStockListCount(pid);
    }

    /**
     * Up to qty vouchers of the product, the next to sell (earliest expiry, then lowest stock id)
     * first; all of them when qty is 0 or less.
     */
    public synchronized ArrayList<StockItem> getStock(int pid, int qty) {
        ArrayList<StockItem> stock = new ArrayList<>();
        // In SQLite, LIMIT -1 means no limit: qty 3 gives LIMIT 3, while qty 0 gives -1 and
        // returns every row. An expiry stored as "null" casts to 0, so those rows sort first.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT expirydate, pincode, pid, serialnumber, sid, did FROM stock WHERE pid = ? ORDER BY CAST(expirydate AS INTEGER), sid LIMIT ?", new String[]{String.valueOf(pid), String.valueOf(qty > 0 ? qty : -1)});
        try {
            while (cursor.moveToNext()) {
                // The expiry is parsed back from text, and "null" or unparsable text gives null.
                stock.add(new StockItem(parseInteger(cursor.getString(0)), cursor.getString(1), getInteger(cursor, 2), cursor.getString(3), getInteger(cursor, 4), getInteger(cursor, 5)));
            }
        } finally {
            cursor.close();
        }
        return stock;
    }

    public synchronized void deleteStock(Integer sid) {
        // A sid with no stored voucher deletes nothing.
        getWritableDatabase().delete("stock", "sid = ?", new String[]{String.valueOf(sid)});
    }

    // ---- archive of sold vouchers, for reprints ----

    public void addArchiveStock(ArchiveStock item) {
        ContentValues values = new ContentValues();
        values.put("sid", item.getSid());
        // String.valueOf turns a null expiry into the text "null", which parseInteger later reads
        // back as null.
        values.put("expirydate", String.valueOf(item.getExpirydate()));
        values.put("pincode", item.getPincode());
        values.put("pid", item.getPid());
        values.put("serialnumber", item.getSerialnumber());
        values.put("did", item.getDid());
        values.put("productname", item.getProductName());
        values.put("productlogo", item.getProductLogo());
        values.put("companylogo", item.getCompanyLogo());
        values.put("layoutflags", item.getLayoutFlags());
        values.put("receiptnumber", item.getReceiptNumber());
        values.put("reprints", item.getReprints());
        values.put("datetime", item.getDateTime());
        // Archiving a sid again replaces the earlier archive row.
        insert("archive", values);
    }

    public synchronized ArrayList<ArchiveStock> getArchiveList() {
        ArrayList<ArchiveStock> archive = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT expirydate, pincode, pid, serialnumber, sid, did, productname, productlogo, companylogo, layoutflags, receiptnumber, reprints, datetime FROM archive ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                archive.add(new ArchiveStock(parseInteger(cursor.getString(0)), cursor.getString(1), getInteger(cursor, 2), cursor.getString(3), getInteger(cursor, 4), getInteger(cursor, 5),
                        cursor.getString(6), cursor.getBlob(7), cursor.getBlob(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11), cursor.getString(12)));
            }
        } finally {
            cursor.close();
        }
        return archive;
    }

    public synchronized void updateArchiveReprints(Integer sid, int reprints) {
        ContentValues values = new ContentValues();
        values.put("reprints", reprints);
        // The stored count is set to the value passed in, not increased, so the caller must pass
        // the new total.
        getWritableDatabase().update("archive", values, "sid = ?", new String[]{String.valueOf(sid)});
    }

    public synchronized void deleteArchiveStock(Integer sid) {
        getWritableDatabase().delete("archive", "sid = ?", new String[]{String.valueOf(sid)});
    }

    // ---- sales ----

    public void addSale(Integer sid, Integer saledate, Integer reciept, String cashier) {
        ContentValues values = new ContentValues();
        values.put("sid", sid);
        values.put("saledate", saledate);
        values.put("reciept", reciept);
        values.put("cashier", cashier);
        insert("sales", values);
    }

    private synchronized ArrayList<SaleItem> querySales(String where) {
        ArrayList<SaleItem> sales = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sid, saledate, reciept, cashier FROM sales" + where + " ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                sales.add(new SaleItem(getInteger(cursor, 0), getInteger(cursor, 1), getInteger(cursor, 2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return sales;
    }

    public ArrayList<SaleItem> getSales() {
        return querySales("");
    }

    /**
     * The sales not yet reported to the server.
     */
    public ArrayList<SaleItem> getUnpostedSales() {
        return querySales(" WHERE posted = 0");
    }

    public synchronized void setSalesPosted(ArrayList<SaleItem> sales) {
        ContentValues values = new ContentValues();
        values.put("posted", 1);
        for (SaleItem sale : sales) {
            // Every sales row with that sid is marked, one UPDATE per sale, without a transaction.
            // A sale with a null sid becomes "null" and marks nothing.
            getWritableDatabase().update("sales", values, "sid = ?", new String[]{String.valueOf(sale.getSid())});
        }
    }

    // ---- local users: a name and a password, which is the PIN once the user has made one ----

    /**
     * False when the name is taken.
     */
    public synchronized boolean addUser(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("password", password);
        // insert returns -1 instead of throwing when the name already exists.
        return getWritableDatabase().insert("users", null, values) != -1;
    }

    /**
     * False when there is no such user.
     */
    public synchronized boolean updateUserPassword(String username, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        // The update reports how many rows it changed, so 0 means the name is unknown.
        return getWritableDatabase().update("users", values, "username = ?", new String[]{username}) > 0;
    }

    /**
     * Null when there is no such user.
     */
    public String getUserPassword(String username) {
        // Returns the password exactly as stored, or null when the user is unknown.
        return queryString("SELECT password FROM users WHERE username = ?", username);
    }

    public synchronized ArrayList<String> getUserNames() {
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT username FROM users ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                // Names come back in the order the users were added.
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    // ---- params of this device ----

    public void dropParamsTable() {
        empty("params");
    }

    public void addParams(String imei, String merchantName, String deviceName, String currency, Integer printConfig, String address, Integer iconId) {
        ContentValues values = new ContentValues();
        values.put("imei", imei);
        values.put("merchantname", merchantName);
        values.put("devicename", deviceName);
        values.put("currency", currency);
        values.put("printconfig", printConfig);
        values.put("address", address);
        values.put("iconid", iconId);
        // Params has no key, so dropParamsTable must run before a fresh set is written.
        insert("params", values);
    }

    public synchronized ArrayList<SystemParams> getParams() {
        ArrayList<SystemParams> params = new ArrayList<>();
        // The icon id is not read here, and getParamsIconId reads it on its own. A NULL
        // printconfig reads as 0.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT imei, merchantname, devicename, currency, printconfig, address FROM params ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                params.add(new SystemParams(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5)));
            }
        } finally {
            cursor.close();
        }
        return params;
    }

    public int getParamsIconId() {
        // Reads the first params row, and gives 0 when there is no row or no icon id.
        return queryInt("SELECT iconid FROM params");
    }

    // ---- report tabs ----

    public void dropReportsTabTable() {
        empty("reportstab");
    }

    public void addReportsTab(Integer rid, String name, Integer f1type, Integer f2type) {
        ContentValues values = new ContentValues();
        values.put("rid", rid);
        values.put("name", name);
        values.put("f1type", f1type);
        values.put("f2type", f2type);
        // Report tabs have no key, so dropReportsTabTable must run before the tabs are written
        // again.
        insert("reportstab", values);
    }

    public synchronized ArrayList<ReportsTab> getReportsTabs() {
        ArrayList<ReportsTab> tabs = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT rid, name, f1type, f2type FROM reportstab ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                // getInt gives 0 for NULL in the id and field-type columns.
                tabs.add(new ReportsTab(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
        } finally {
            cursor.close();
        }
        return tabs;
    }
}
