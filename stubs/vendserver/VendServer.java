/*
 * Stand-in for the vending server, which can't be had here. It serves the REST API the app calls
 * under http://127.0.0.1:8787/api/ and the pages its WebViews load under /ui/ (registration, Topup,
 * order, DistributionOrder). State is kept in memory, seeded from seed.json beside this class
 * (read from the class path). Requests and responses are the app's own Rest classes, so both
 * sides agree on the JSON. Errors come back as HTTP 200 with a non-zero errorcode and an
 * errorstring. Started in-process by the tests and the start command (start/stop), or by main.
 */
package vendserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import services.web.myLibrary.library.webservices.Request.RequestObjects.VoucherMesageRequest;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.OnlineTransaction;
import services.web.myLibrary.library.webservices.Response.ResponseObjects.VoucherMessageResult;
import services.web.myLibrary.library.webservices.Rest.AccountBalanceRequest;
import services.web.myLibrary.library.webservices.Rest.AccountBalanceResult;
import services.web.myLibrary.library.webservices.Rest.ApplicationFileRequest;
import services.web.myLibrary.library.webservices.Rest.ApplicationFileResult;
import services.web.myLibrary.library.webservices.Rest.DownloadFileRequest;
import services.web.myLibrary.library.webservices.Rest.DownloadFileResult;
import services.web.myLibrary.library.webservices.Rest.Field;
import services.web.myLibrary.library.webservices.Rest.File;
import services.web.myLibrary.library.webservices.Rest.GrnRequest;
import services.web.myLibrary.library.webservices.Rest.GrnResult;
import services.web.myLibrary.library.webservices.Rest.KeyExchangeRequest;
import services.web.myLibrary.library.webservices.Rest.KeyExchangeResult;
import services.web.myLibrary.library.webservices.Rest.LoginRequest;
import services.web.myLibrary.library.webservices.Rest.LoginResult;
import services.web.myLibrary.library.webservices.Rest.ParamRequest;
import services.web.myLibrary.library.webservices.Rest.ParamResult;
import services.web.myLibrary.library.webservices.Rest.Product;
import services.web.myLibrary.library.webservices.Rest.ProductRequest;
import services.web.myLibrary.library.webservices.Rest.ProductResult;
import services.web.myLibrary.library.webservices.Rest.Report;
import services.web.myLibrary.library.webservices.Rest.ReportRequest;
import services.web.myLibrary.library.webservices.Rest.ReportResult;
import services.web.myLibrary.library.webservices.Rest.ReportsTabV1Request;
import services.web.myLibrary.library.webservices.Rest.ReportsTabV1Response;
import services.web.myLibrary.library.webservices.Rest.ResetPinRequest;
import services.web.myLibrary.library.webservices.Rest.ResetPinResult;
import services.web.myLibrary.library.webservices.Rest.SaleItem;
import services.web.myLibrary.library.webservices.Rest.SalesRequest;
import services.web.myLibrary.library.webservices.Rest.SalesResult;
import services.web.myLibrary.library.webservices.Rest.Script;
import services.web.myLibrary.library.webservices.Rest.StockItem;
import services.web.myLibrary.library.webservices.Rest.StockOnlineCompleteRequest;
import services.web.myLibrary.library.webservices.Rest.StockOnlineCompleteResult;
import services.web.myLibrary.library.webservices.Rest.StockOnlineRequest;
import services.web.myLibrary.library.webservices.Rest.StockOnlineResult;
import services.web.myLibrary.library.webservices.Rest.StockRequest;
import services.web.myLibrary.library.webservices.Rest.StockResult;
import services.web.myLibrary.library.webservices.Rest.StockReturnCompleteRequest;
import services.web.myLibrary.library.webservices.Rest.StockReturnCompleteResult;
import services.web.myLibrary.library.webservices.Rest.StockReturnItem;
import services.web.myLibrary.library.webservices.Rest.StockReturnRequest;
import services.web.myLibrary.library.webservices.Rest.StockReturnResult;
import services.web.myLibrary.library.webservices.Rest.VendCompleteRequest;
import services.web.myLibrary.library.webservices.Rest.VendCompleteResult;
import services.web.myLibrary.library.webservices.Rest.VendScriptDatum;
import services.web.myLibrary.library.webservices.Rest.VendScriptRequest;
import services.web.myLibrary.library.webservices.Rest.VendScriptResult;
import services.web.myLibrary.library.webservices.Rest.Vendor;
import services.web.myLibrary.library.webservices.Rest.VendorRequest;
import services.web.myLibrary.library.webservices.Rest.VendorResult;
import services.web.myLibrary.library.webservices.Rest.VerifyAccountRequest;
import services.web.myLibrary.library.webservices.Rest.VerifyAccountResult;

public final class VendServer {
    public static final int PORT = 8787;
    private static final String UI = "http://127.0.0.1:" + PORT + "/ui/";
    private static final String CONTINUE = "http://continue.aa";
    private static final String CANCEL = "http://cancel.aa";
    private static final String NO_SESSION = "The session is not valid; log in again";
    private static final String NO_KEY = "No PIN key was agreed; register the device again";
    // Script and field codes, as DynamicVendingController numbers them.
    private static final int PRINT = 3, PUSH_SETTLE = 5, MONETARY_AMOUNT = 9, MSISDN = 11;
    // Voucher states.
    private static final String STOCK = "in stock", ALLOCATED = "allocated", HELD = "held", VENDED = "vended",
            SOLD = "sold", RETURNED = "returned";

    private static VendServer running;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final JsonObject seed, account, params;
    private final List<Vendor> vendors;
    private final List<Product> products;
    private final List<File> files;
    private final List<Report> reports;
    private final Map<String, String> fileData = new HashMap<>();
    private final Map<Integer, String> distributors = new HashMap<>();
    private final Map<Integer, Integer> productScripts = new HashMap<>();
    private final Map<Integer, List<Script>> scripts = new HashMap<>();
    private final Map<Integer, Integer> printScripts = new HashMap<>(); // script id -> most vouchers at once
    private final List<Voucher> vouchers = new ArrayList<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<Integer, Device> sessions = new HashMap<>();
    private final Map<Integer, Vend> vends = new HashMap<>();
    private final List<Entry> ledger = new ArrayList<>();
    private final List<String> outbox = new ArrayList<>();
    private long balance; // cents
    private int nextSession = 1001, nextSid = 1, nextVend = 1, nextNote = 1;

    private static class Device {
        String msisdn, authCode, key, resetCode;
        int no;
        final Map<Integer, Integer> orders = new LinkedHashMap<>(); // pid -> quantity on order
        List<Voucher> lastDelivery = new ArrayList<>();
        int lastNote;
    }

    private static class Voucher {
        int sid, pid, did; // sid: issued when the voucher leaves the stock
        String serial, pin, state = STOCK;
        int expiry; // epoch seconds
        long bought, sold;
        Device holder;
    }

    private static class Vend {
        int id;
        Device device;
        List<Voucher> vouchers;
        boolean settled;
    }

    private static class Entry {
        long time, amount, balance;
        String text;
    }

    /** Starts the server on 127.0.0.1:8787 with fresh state from seed.json; does nothing when running. */
    public static synchronized void start() {
        if (running != null) {
            return;
        }
        try {
            running = new VendServer();
        } catch (IOException e) {
            throw new IllegalStateException("The vending stand-in can't listen on port " + PORT, e);
        }
        running.http.start();
    }

    /** Stops the server and drops its state; does nothing when stopped. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The SMS messages the server would have sent, oldest first, each as "number: text". */
    public static synchronized List<String> outbox() {
        if (running == null) {
            return new ArrayList<>();
        }
        synchronized (running) {
            return new ArrayList<>(running.outbox);
        }
    }

    public static void main(String[] args) {
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(VendServer::stop));
        System.out.println("Vending server stand-in on http://127.0.0.1:" + PORT + "/api/ and /ui/ (Ctrl-C stops it)");
    }

    private VendServer() throws IOException {
        InputStream in = VendServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("vendserver/seed.json is not on the class path");
        }
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        in.close();
        account = seed.getAsJsonObject("account");
        params = seed.getAsJsonObject("params");
        balance = cents(account.get("balance").getAsString());
        vendors = gson.fromJson(seed.get("vendors"), new TypeToken<List<Vendor>>() { }.getType());
        products = gson.fromJson(seed.get("products"), new TypeToken<List<Product>>() { }.getType());
        files = gson.fromJson(seed.get("files"), new TypeToken<List<File>>() { }.getType());
        reports = gson.fromJson(seed.get("reports"), new TypeToken<List<Report>>() { }.getType());
        String template = Base64.getEncoder().encodeToString(seed.get("template").getAsString().getBytes(StandardCharsets.UTF_8));
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("script")) {
                productScripts.put(p.get("pid").getAsInt(), p.get("script").getAsInt());
            }
        }
        for (Product p : products) {
            p.setTemplate(template);
        }
        for (JsonElement e : seed.getAsJsonArray("files")) {
            fileData.put(e.getAsJsonObject().get("fileid").getAsString(), e.getAsJsonObject().get("data").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("distributors")) {
            distributors.put(e.getAsJsonObject().get("did").getAsInt(), e.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("scripts")) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("print")) {
                printScripts.put(s.get("id").getAsInt(), s.get("maxVouchers").getAsInt());
            } else {
                scripts.put(s.get("id").getAsInt(), gson.fromJson(s.get("script"), new TypeToken<List<Script>>() { }.getType()));
            }
        }
        // Voucher stock: each batch gets consecutive serial numbers and random PINs (repeatable per batch).
        for (JsonElement e : seed.getAsJsonArray("stock")) {
            JsonObject b = e.getAsJsonObject();
            long first = b.get("firstSerial").getAsLong();
            int digits = b.has("pinDigits") ? b.get("pinDigits").getAsInt() : 16;
            Random pins = new Random(first);
            for (int i = 0; i < b.get("count").getAsInt(); i++) {
                Voucher v = new Voucher();
                v.pid = b.get("pid").getAsInt();
                v.did = b.get("did").getAsInt();
                v.serial = String.valueOf(first + i);
                StringBuilder pin = new StringBuilder();
                while (pin.length() < digits) {
                    pin.append(pins.nextInt(10));
                }
                v.pin = pin.toString();
                v.expiry = (int) (System.currentTimeMillis() / 1000 + b.get("expiryDays").getAsLong() * 86400);
                vouchers.add(v);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/api/", this::handle);
        http.createContext("/ui/", this::handle);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        String out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    Object result = api(path.substring(5), body.trim().isEmpty() ? "{}" : body);
                    out = result == null ? null : gson.toJson(result);
                } else {
                    type = "text/html; charset=utf-8";
                    out = ui(path.substring(4), query(exchange.getRequestURI().getRawQuery()));
                }
            }
            if (out == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                out = "Not found: " + path;
            }
        } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException e) {
            JsonObject error = new JsonObject();
            error.addProperty("errorcode", 6);
            error.addProperty("errorstring", "The request could not be read: " + e.getMessage());
            out = error.toString();
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e);
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Object api(String name, String body) {
        if (name.startsWith("onlinetransaction/")) {
            return onlineTransaction(name.split("/"));
        }
        switch (name) {
            case "login": return login(gson.fromJson(body, LoginRequest.class));
            case "keyex": return keyExchange(gson.fromJson(body, KeyExchangeRequest.class));
            case "parameter": return params(gson.fromJson(body, ParamRequest.class));
            case "vendor": return vendors(gson.fromJson(body, VendorRequest.class));
            case "product": return products(gson.fromJson(body, ProductRequest.class));
            case "applicationfiles": return files(gson.fromJson(body, ApplicationFileRequest.class));
            case "downloadfile": return downloadFile(gson.fromJson(body, DownloadFileRequest.class));
            case "reportstab": return reportsTab(gson.fromJson(body, ReportsTabV1Request.class));
            case "report": return report(gson.fromJson(body, ReportRequest.class));
            case "stock": return stock(gson.fromJson(body, StockRequest.class));
            case "stockonline": return stockOnline(gson.fromJson(body, StockOnlineRequest.class));
            case "stockonlinecomplete": return stockOnlineComplete(gson.fromJson(body, StockOnlineCompleteRequest.class));
            case "GRN": return grn(gson.fromJson(body, GrnRequest.class));
            case "getaccountbalance": return accountBalance(gson.fromJson(body, AccountBalanceRequest.class));
            case "resetpasscode": return resetPin(gson.fromJson(body, ResetPinRequest.class));
            case "verifyaccount": return verifyAccount(gson.fromJson(body, VerifyAccountRequest.class));
            case "vouchermessage": return voucherMessage(gson.fromJson(body, VoucherMesageRequest.class));
            case "vendscript": return vendScript(gson.fromJson(body, VendScriptRequest.class));
            case "vendcomplete": return vendComplete(gson.fromJson(body, VendCompleteRequest.class));
            case "stockreturn": return stockReturn(gson.fromJson(body, StockReturnRequest.class));
            case "stockreturncomplete": return stockReturnComplete(gson.fromJson(body, StockReturnCompleteRequest.class));
            case "sales": return sales(gson.fromJson(body, SalesRequest.class));
            default: return null;
        }
    }

    // ---- login, key and catalogue ----

    private LoginResult login(LoginRequest r) {
        Device d = devices.get(r.getUsername());
        if (d == null) {
            return new LoginResult(1, "This device is not registered", 0, 0, 0, 0f, false, "");
        }
        if (d.authCode == null || !loginToken(d.authCode).equals(r.getPassword())) {
            return new LoginResult(2, "The authorisation code is not valid", 0, 0, 0, 0f, false, "");
        }
        int session = nextSession++;
        sessions.put(session, d);
        return new LoginResult(0, "", session, paramCrc(d), (int) (System.currentTimeMillis() / 1000), balance / 100f,
                !dueForReturn(d, 0).isEmpty(), account.get("code").getAsString());
    }

    /**
     * The token the app logs in with, made from the authorisation code as Controller.setLoginToken
     * makes it: Base64 of AES/ECB/PKCS5Padding over the code's UTF-8 bytes, keyed by the first 16
     * bytes of the code's SHA-256.
     */
    private static String loginToken(String authCode) {
        try {
            byte[] code = authCode.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(code), 16), "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(code));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private KeyExchangeResult keyExchange(KeyExchangeRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null) {
            return new KeyExchangeResult(null, 3, NO_SESSION);
        }
        if (r.getKeya() == null || !r.getKeya().matches("[0-9a-fA-F]{32}")) {
            return new KeyExchangeResult(null, 6, "keya must be 16 bytes in hex");
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        String keyB = hex(b, 16);
        d.key = keyX(r.getKeya(), keyB);
        return new KeyExchangeResult(keyB, 0, "");
    }

    private ParamResult params(ParamRequest r) {
        Device d = sessions.get(r.getSession());
        return d == null ? new ParamResult(null, null, null, null, null, null, null, null, 3, NO_SESSION) : paramsOf(d);
    }

    private ParamResult paramsOf(Device d) {
        return new ParamResult(params.get("merchantName").getAsString(), "Device " + d.no, params.get("address").getAsString(),
                params.get("currency").getAsString(), params.get("printConfig").getAsInt(), params.get("iconId").getAsInt(),
                params.get("blockingLogin").getAsBoolean(), params.get("autoLogoutTime").getAsInt(), 0, "");
    }

    private int paramCrc(Device d) {
        CRC32 crc = new CRC32();
        crc.update(gson.toJson(paramsOf(d)).getBytes(StandardCharsets.UTF_8));
        return (int) crc.getValue();
    }

    private VendorResult vendors(VendorRequest r) {
        return sessions.containsKey(r.getSession()) ? new VendorResult(0, "", vendors) : new VendorResult(3, NO_SESSION, new ArrayList<>());
    }

    private ProductResult products(ProductRequest r) {
        if (!sessions.containsKey(r.getSession())) {
            return new ProductResult(3, NO_SESSION, new ArrayList<>());
        }
        List<Product> list = new ArrayList<>();
        for (Product p : products) {
            if (p.getVid().equals(r.getVid())) {
                list.add(p);
            }
        }
        return new ProductResult(0, "", list);
    }

    private ApplicationFileResult files(ApplicationFileRequest r) {
        return sessions.containsKey(r.getSession()) ? new ApplicationFileResult(0, "", files) : new ApplicationFileResult(3, NO_SESSION, new ArrayList<>());
    }

    private DownloadFileResult downloadFile(DownloadFileRequest r) {
        if (!sessions.containsKey(r.getSession())) {
            return new DownloadFileResult(r.getFileid(), null, 3, NO_SESSION);
        }
        String data = fileData.get(r.getFileid());
        return data == null ? new DownloadFileResult(r.getFileid(), null, 7, "No file " + r.getFileid()) : new DownloadFileResult(r.getFileid(), data, 0, "");
    }

    private ReportsTabV1Response reportsTab(ReportsTabV1Request r) {
        return sessions.containsKey(r.getSession()) ? new ReportsTabV1Response(0, "", reports) : new ReportsTabV1Response(3, NO_SESSION, new ArrayList<>());
    }

    private AccountBalanceResult accountBalance(AccountBalanceRequest r) {
        return sessions.containsKey(r.getSession()) ? new AccountBalanceResult(balance / 100f, 0, "") : new AccountBalanceResult(null, 3, NO_SESSION);
    }

    // ---- stock ----

    private int inStock(int pid) {
        int n = 0;
        for (Voucher v : vouchers) {
            if (v.pid == pid && v.state.equals(STOCK)) {
                n++;
            }
        }
        return n;
    }

    /** Takes up to qty vouchers of p from stock for d, charging each, while stock and balance last. */
    private List<Voucher> allocate(Device d, Product p, int qty, String state, String why) {
        List<Voucher> taken = new ArrayList<>();
        for (Voucher v : vouchers) {
            if (taken.size() == qty || balance < p.getFacevalue()) {
                break;
            }
            if (v.pid == p.getPid() && v.state.equals(STOCK)) {
                v.state = state;
                v.sid = nextSid++;
                v.holder = d;
                v.bought = System.currentTimeMillis();
                balance -= p.getFacevalue();
                taken.add(v);
            }
        }
        if (!taken.isEmpty()) {
            record(d, why + " " + taken.size() + " x " + p.getName(), -(long) taken.size() * p.getFacevalue());
        }
        return taken;
    }

    private List<StockItem> items(Device d, List<Voucher> list) {
        List<StockItem> items = new ArrayList<>();
        for (Voucher v : list) {
            items.add(new StockItem(v.expiry, encrypt(v.pin, d.key), v.pid, v.serial, v.sid, v.did));
        }
        return items;
    }

    private StockOnlineResult stockOnline(StockOnlineRequest r) {
        Device d = sessions.get(r.getSession());
        Product p = product(r.getPid());
        if (d == null) {
            return new StockOnlineResult(new ArrayList<>(), 3, NO_SESSION);
        }
        if (d.key == null || p == null || r.getQty() == null || r.getQty() < 1) {
            return new StockOnlineResult(new ArrayList<>(), 6, d.key == null ? NO_KEY : p == null ? "No product " + r.getPid() : "The quantity must be at least 1");
        }
        if (inStock(p.getPid()) == 0) {
            return new StockOnlineResult(new ArrayList<>(), 5, p.getName() + " is out of stock");
        }
        if (balance < p.getFacevalue()) {
            return new StockOnlineResult(new ArrayList<>(), 4, "The balance is too low for " + p.getName());
        }
        return new StockOnlineResult(items(d, allocate(d, p, r.getQty(), ALLOCATED, "Bought")), 0, "");
    }

    /** Confirms the device received the vouchers allocated to it up to lastsid. */
    private StockOnlineCompleteResult stockOnlineComplete(StockOnlineCompleteRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null) {
            return new StockOnlineCompleteResult(3, NO_SESSION, 0f);
        }
        for (Voucher v : vouchers) {
            if (v.holder == d && v.state.equals(ALLOCATED) && r.getLastsid() != null && v.sid <= r.getLastsid()) {
                v.state = HELD;
            }
        }
        return new StockOnlineCompleteResult(0, "", balance / 100f);
    }

    /** Fills the device's orders from stock, then hands over every unconfirmed voucher after lastsid. */
    private StockResult stock(StockRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null || d.key == null) {
            return new StockResult(new ArrayList<>(), d == null ? 3 : 6, d == null ? NO_SESSION : NO_KEY);
        }
        for (Map.Entry<Integer, Integer> order : new ArrayList<>(d.orders.entrySet())) {
            int got = allocate(d, product(order.getKey()), order.getValue(), ALLOCATED, "Order delivered:").size();
            if (got == order.getValue()) {
                d.orders.remove(order.getKey());
            } else {
                d.orders.put(order.getKey(), order.getValue() - got);
            }
        }
        int lastsid = r.getLastsid() == null ? 0 : r.getLastsid();
        List<Voucher> delivered = new ArrayList<>();
        for (Voucher v : vouchers) {
            if (v.holder == d && v.state.equals(ALLOCATED) && v.sid > lastsid) {
                v.state = HELD;
                delivered.add(v);
            }
        }
        d.lastDelivery = delivered;
        d.lastNote = delivered.isEmpty() ? 0 : nextNote++;
        return new StockResult(items(d, delivered), 0, "");
    }

    /** The goods-received note of the device's last stock download; empty when it brought nothing. */
    private GrnResult grn(GrnRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null) {
            return new GrnResult("", 3, NO_SESSION);
        }
        if (d.lastDelivery.isEmpty()) {
            return new GrnResult("", 0, "");
        }
        StringBuilder text = new StringBuilder("GOODS RECEIVED NOTE\nNote " + d.lastNote + "  " + time(d.lastDelivery.get(0).bought) + "\n"
                + account.get("name").getAsString() + "\nDevice " + d.no + "\n");
        return new GrnResult(text.append(lines(d.lastDelivery)).append(line("Balance", money(balance))).toString(), 0, "");
    }

    /** Lines "n x product  value" per product, a rule and the total. */
    private String lines(List<Voucher> list) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        long total = 0;
        for (Voucher v : list) {
            counts.merge(v.pid, 1, Integer::sum);
            total += product(v.pid).getFacevalue();
        }
        StringBuilder text = new StringBuilder("--------------------------------\n");
        for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
            Product p = product(c.getKey());
            text.append(line(c.getValue() + " x " + p.getName(), money((long) c.getValue() * p.getFacevalue())));
        }
        return text.append("--------------------------------\n").append(line("Total", money(total))).toString();
    }

    /** Vouchers the device holds that expire within the return window (of product pid, or all for 0). */
    private List<Voucher> dueForReturn(Device d, int pid) {
        long limit = System.currentTimeMillis() / 1000 + seed.get("returnDays").getAsLong() * 86400;
        List<Voucher> due = new ArrayList<>();
        for (Voucher v : vouchers) {
            if (v.holder == d && v.state.equals(HELD) && v.expiry < limit && (pid == 0 || v.pid == pid)) {
                due.add(v);
            }
        }
        return due;
    }

    private StockReturnResult stockReturn(StockReturnRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null) {
            return new StockReturnResult(new ArrayList<>(), 3, NO_SESSION);
        }
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Voucher v : dueForReturn(d, r.getPid() == null ? 0 : r.getPid())) {
            counts.merge(v.pid, 1, Integer::sum);
        }
        List<StockReturnItem> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> c : counts.entrySet()) {
            list.add(new StockReturnItem(c.getKey(), c.getValue()));
        }
        return new StockReturnResult(list, 0, "");
    }

    /** Takes back every voucher due for return and refunds its face value. */
    private StockReturnCompleteResult stockReturnComplete(StockReturnCompleteRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null) {
            return new StockReturnCompleteResult(0, "", 0, 3, NO_SESSION);
        }
        List<Voucher> due = dueForReturn(d, 0);
        if (due.isEmpty()) {
            return new StockReturnCompleteResult(0, "No stock to return", (int) (balance / 100), 0, "");
        }
        long refund = 0;
        for (Voucher v : due) {
            v.state = RETURNED;
            refund += product(v.pid).getFacevalue();
        }
        balance += refund;
        record(d, "Stock returned (" + due.size() + ")", refund);
        int note = nextNote++;
        String text = "STOCK RETURN NOTE\nNote " + note + "  " + time(System.currentTimeMillis()) + "\nDevice " + d.no + "\n"
                + lines(due) + line("Refunded; balance", money(balance));
        return new StockReturnCompleteResult(note, text, (int) (balance / 100), 0, "");
    }

    /** Records vouchers the device sold; ones it already reported are skipped. */
    private SalesResult sales(SalesRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null) {
            return new SalesResult(3, NO_SESSION);
        }
        for (SaleItem s : r.getSalelist() == null ? new ArrayList<SaleItem>() : r.getSalelist()) {
            Voucher v = voucher(s.getSid());
            if (v == null || v.holder != d || v.state.equals(RETURNED) || v.state.equals(VENDED)) {
                return new SalesResult(7, "Voucher " + s.getSid() + " is not held by this device");
            }
            if (!v.state.equals(SOLD)) {
                sell(v, s.getSaledate() != null && s.getSaledate() > 1000000000 ? s.getSaledate() * 1000L : System.currentTimeMillis());
            }
        }
        return new SalesResult(0, "");
    }

    private void sell(Voucher v, long time) {
        v.state = SOLD;
        v.sold = time;
    }

    // ---- PIN reset and messages ----

    private ResetPinResult resetPin(ResetPinRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null) {
            return new ResetPinResult(3, NO_SESSION);
        }
        if (r.getCashier() == null || r.getCashier().trim().isEmpty()) {
            return new ResetPinResult(6, "No user named");
        }
        d.resetCode = digits(6);
        sms(d.msisdn, "The PIN reset code for " + r.getCashier() + " is " + d.resetCode);
        return new ResetPinResult(0, "");
    }

    private VerifyAccountResult verifyAccount(VerifyAccountRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null) {
            return new VerifyAccountResult(3, NO_SESSION);
        }
        if (d.resetCode == null || r.getVerificationCode() == null || !d.resetCode.equals(r.getVerificationCode().trim())) {
            return new VerifyAccountResult(8, "The verification code is not valid");
        }
        d.resetCode = null;
        return new VerifyAccountResult(0, "");
    }

    /**
     * Sends a held voucher to a phone by SMS, and counts it as sold. As Controller sends it: the
     * cashier is the username, the session the terminal id and the voucher's sid the uuid.
     */
    private VoucherMessageResult voucherMessage(VoucherMesageRequest r) {
        Device d = sessions.get(r.getTerminalid());
        Voucher v = r.getUuid() == null || !r.getUuid().matches("[0-9]{1,9}") ? null : voucher(Integer.valueOf(r.getUuid()));
        if (d == null) {
            return new VoucherMessageResult(3, NO_SESSION);
        }
        if (v == null || v.holder != d || !v.state.equals(HELD)) {
            return new VoucherMessageResult(7, "Voucher " + r.getUuid() + " is not held by this device");
        }
        if (r.getAddress() == null || !r.getAddress().matches("\\+?[0-9]{8,15}")) {
            return new VoucherMessageResult(6, "The phone number is not valid");
        }
        Product p = product(v.pid);
        sms(r.getAddress(), p.getName() + " PIN " + v.pin + " serial " + v.serial + ". " + p.getInstructions() + " Sold by " + r.getUsername());
        sell(v, System.currentTimeMillis());
        return new VoucherMessageResult(0, "");
    }

    // ---- dynamic vending ----

    private VendScriptResult vendScript(VendScriptRequest r) {
        Device d = sessions.get(r.getSession());
        Product p = product(r.getPid());
        if (d == null || p == null) {
            return new VendScriptResult(new ArrayList<>(), d == null ? 3 : 6, d == null ? NO_SESSION : "No product " + r.getPid());
        }
        int id = r.getScriptId() == null || r.getScriptId() == 0 ? productScripts.getOrDefault(p.getPid(), 0) : r.getScriptId();
        if (scripts.containsKey(id)) {
            return new VendScriptResult(scripts.get(id), 0, "");
        }
        if (!printScripts.containsKey(id)) {
            return new VendScriptResult(new ArrayList<>(), 6, "No script " + id + " for " + p.getName());
        }
        // The PRINT script: what the prompts collected decides the vouchers.
        String msisdn = null, amount = null;
        for (VendScriptDatum datum : r.getVendScriptData() == null ? new ArrayList<VendScriptDatum>() : r.getVendScriptData()) {
            for (Field f : datum.getFields() == null ? new ArrayList<Field>() : datum.getFields()) {
                List<String> data = f.getData() == null ? new ArrayList<String>() : f.getData();
                if (Integer.valueOf(MSISDN).equals(f.getFieldType()) && !data.isEmpty()) {
                    msisdn = data.get(0);
                } else if (Integer.valueOf(MONETARY_AMOUNT).equals(f.getFieldType()) && data.size() > 1) {
                    amount = data.get(1);
                }
            }
        }
        long total = amount == null || !amount.trim().matches("[0-9]+(\\.[0-9]{1,2})?") ? 0 : cents(amount.trim());
        int qty = (int) (total / p.getFacevalue());
        String error = msisdn == null || !msisdn.matches("\\+?[0-9]{10,15}") ? "The recipient number is not valid"
                : total <= 0 ? "The amount is not valid"
                : total % p.getFacevalue() != 0 ? "The amount must be a multiple of " + money(p.getFacevalue())
                : qty > printScripts.get(id) ? "At most " + printScripts.get(id) + " vouchers at a time" : null;
        if (error != null) {
            return new VendScriptResult(new ArrayList<>(), 6, error);
        }
        if (inStock(p.getPid()) < qty) {
            return new VendScriptResult(new ArrayList<>(), 5, p.getName() + " is out of stock");
        }
        if (balance < total) {
            return new VendScriptResult(new ArrayList<>(), 4, "The balance is too low for " + money(total));
        }
        Vend vend = new Vend();
        vend.id = nextVend++;
        vend.device = d;
        vend.vouchers = allocate(d, p, qty, VENDED, "Vend " + vend.id + " to " + msisdn + ":");
        vends.put(vend.id, vend);
        JsonArray list = new JsonArray();
        StringBuilder pins = new StringBuilder();
        for (Voucher v : vend.vouchers) {
            JsonObject o = new JsonObject();
            o.addProperty("faceValue", p.getFacevalue() / 100f);
            o.addProperty("templateClass", "PIN");
            o.addProperty("pincode", v.pin);
            o.addProperty("serialNumber", v.serial);
            o.addProperty("expiryDate", v.expiry * 1000L);
            list.add(o);
            pins.append(' ').append(v.pin);
        }
        sms(msisdn, p.getName() + " PIN:" + pins);
        float vat = params.get("vatPercent").getAsFloat();
        JsonObject data = new JsonObject();
        data.add("vouchers", list);
        data.addProperty("productId", p.getPid());
        data.addProperty("distributorId", vend.vouchers.get(0).did);
        data.addProperty("date", System.currentTimeMillis());
        data.addProperty("price", total);
        data.addProperty("vat", Math.round(total * vat / (100 + vat)) / 100f);
        data.addProperty("total", total / 100f);
        data.addProperty("referenceNumber", "VS" + vend.id);
        data.addProperty("receiptNumber", String.valueOf(vend.id));
        return new VendScriptResult(Arrays.asList(new Script(PRINT, Arrays.asList(data.toString()), new ArrayList<Field>()),
                new Script(PUSH_SETTLE, Arrays.asList(String.valueOf(vend.id)), new ArrayList<Field>())), 0, "");
    }

    /** Settles a vend: its vouchers count as sold. */
    private VendCompleteResult vendComplete(VendCompleteRequest r) {
        Device d = sessions.get(r.getSession());
        Vend vend = r.getVendSession() == null ? null : vends.get(r.getVendSession());
        if (d == null || vend == null || vend.device != d) {
            return new VendCompleteResult(null, d == null ? 3 : 7, d == null ? NO_SESSION : "No vend " + r.getVendSession() + " for this device");
        }
        if (vend.settled) {
            return new VendCompleteResult((int) (balance / 100), 9, "Vend " + vend.id + " is already settled");
        }
        vend.settled = true;
        for (Voucher v : vend.vouchers) {
            sell(v, System.currentTimeMillis());
        }
        return new VendCompleteResult((int) (balance / 100), 0, "");
    }

    /** GET onlinetransaction/{session}/{product}/{target}/{amount}/...: a direct transfer of a product's value. */
    private OnlineTransaction onlineTransaction(String[] path) {
        OnlineTransaction t = new OnlineTransaction();
        t.OnlineTransactionResult = new OnlineTransaction.OnlineTransactionResult();
        Device d = path.length < 4 || !path[1].matches("[0-9]+") ? null : sessions.get(Integer.valueOf(path[1]));
        Product p = path.length < 4 || !path[2].matches("[0-9]+") ? null : product(Integer.parseInt(path[2]));
        long amount = p == null ? 0 : path.length > 4 && path[4].matches("[0-9]+(\\.[0-9]{1,2})?") && cents(path[4]) > 0 ? cents(path[4]) : p.getFacevalue();
        t.OnlineTransactionResult.errorCode = d == null ? 3 : p == null ? 6 : balance < amount ? 4 : 0;
        if (t.OnlineTransactionResult.errorCode == 0) {
            balance -= amount;
            record(d, "Transfer of " + p.getName() + " to " + path[3], -amount);
        }
        t.OnlineTransactionResult.errorMessage = d == null ? NO_SESSION : p == null ? "No such product"
                : t.OnlineTransactionResult.errorCode == 4 ? "The balance is too low" : "Transferred " + money(amount) + " to " + path[3];
        return t;
    }

    // ---- reports ----

    private ReportResult report(ReportRequest r) {
        Device d = sessions.get(r.getSession());
        if (d == null) {
            return new ReportResult(0, "", 3, NO_SESSION);
        }
        int rid = r.getRid() == null ? 0 : r.getRid();
        String f1 = r.getF1() == null ? "0" : r.getF1().trim();
        String f2 = r.getF2() == null ? "0" : r.getF2().trim();
        if (rid == 1 || rid == 2) {
            long from = rid == 1 || f1.equals("0") ? day(null) : day(f1);
            long to = rid == 2 && !f2.equals("0") ? day(f2) : from;
            if (from < 0 || to < 0) {
                return new ReportResult(0, "", 6, "The dates are not valid");
            }
            return new ReportResult(1, summary(from, to + 86400000L), 0, "");
        }
        if (rid == 3) {
            int n = f1.matches("[0-9]{1,4}") && Integer.parseInt(f1) > 0 ? Integer.parseInt(f1) : 10;
            StringBuilder text = new StringBuilder("ACCOUNT STATEMENT\n" + account.get("name").getAsString() + "\n--------------------------------\n");
            for (Entry e : ledger.subList(Math.max(0, ledger.size() - n), ledger.size())) {
                text.append(time(e.time)).append('\n').append(e.text).append('\n').append(line(money(e.amount), money(e.balance)));
            }
            return new ReportResult(1, text.append(line("Balance", money(balance))).toString(), 0, "");
        }
        if (rid == 4) {
            for (Voucher v : vouchers) {
                if (v.serial.equals(f1)) {
                    String text = "VOUCHER " + v.serial + "\n" + product(v.pid).getName() + "\nfrom " + distributors.get(v.did) + "\nStatus: " + v.state
                            + (v.holder == null ? "" : "\nDevice " + v.holder.no + ", bought " + time(v.bought))
                            + (v.sold == 0 ? "" : "\nSold " + time(v.sold)) + "\nExpires " + time(v.expiry * 1000L) + "\n";
                    return new ReportResult(1, text, 0, "");
                }
            }
            return new ReportResult(0, "", 7, "No voucher with serial number " + f1);
        }
        return new ReportResult(0, "", 6, "No report " + rid);
    }

    /** Vouchers bought and sold, top-ups and the balance between two times. */
    private String summary(long from, long to) {
        List<Voucher> bought = new ArrayList<>(), sold = new ArrayList<>();
        for (Voucher v : vouchers) {
            if (v.bought >= from && v.bought < to) {
                bought.add(v);
            }
            if (v.sold >= from && v.sold < to) {
                sold.add(v);
            }
        }
        long topups = 0;
        for (Entry e : ledger) {
            if (e.time >= from && e.time < to && e.text.startsWith("Top-up")) {
                topups += e.amount;
            }
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return "SUMMARY " + f.format(new Date(from)) + " - " + f.format(new Date(to - 1)) + "\n" + account.get("name").getAsString()
                + "\nBOUGHT\n" + lines(bought) + "SOLD\n" + lines(sold) + line("Top-ups", money(topups)) + line("Balance", money(balance));
    }

    /** Midnight (local time) of a "Y-M-D" date, or of today for null; -1 when it can't be read. */
    private static long day(String date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            String[] p = date.split("-");
            if (p.length != 3 || !date.matches("[0-9]{4}-[0-9]{1,2}-[0-9]{1,2}")) {
                return -1;
            }
            c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- web pages ----

    private String ui(String page, Map<String, String> q) {
        if (page.equals("registration")) {
            return registration(q);
        }
        if (!page.equals("Topup") && !page.equals("order") && !page.equals("DistributionOrder")) {
            return null;
        }
        Device d = q.getOrDefault("sessionId", "").matches("[0-9]{1,9}") ? sessions.get(Integer.valueOf(q.get("sessionId"))) : null;
        if (d == null) {
            return page("Not logged in", "<p>" + esc(NO_SESSION) + ".</p>" + link(CANCEL, "Close"));
        }
        String self = UI + page + "?sessionId=" + q.get("sessionId");
        if (page.equals("Topup")) {
            if (q.containsKey("amount")) {
                long amount = q.get("amount").matches("[0-9]{1,6}(\\.[0-9]{1,2})?") ? cents(q.get("amount")) : 0;
                if (amount <= 0) {
                    return page("Top-up failed", "<p>The amount is not valid.</p>" + link(CANCEL, "Close"));
                }
                balance += amount;
                record(d, "Top-up", amount);
                return page("Top-up done", "<p>Added " + money(amount) + ". The balance is <b id=\"balance\">" + money(balance) + "</b>.</p>" + link(CONTINUE, "Continue"));
            }
            StringBuilder body = new StringBuilder("<p>The balance is <b id=\"balance\">" + money(balance) + "</b>.</p>");
            for (JsonElement a : seed.get("topupAmounts").getAsJsonArray()) {
                body.append(link(self + "&amount=" + a.getAsString(), "Top up " + money(cents(a.getAsString()))));
            }
            return page("Top up", body + link(CANCEL, "Cancel"));
        }
        if (page.equals("order") && q.containsKey("vendorid")) {
            self += "&vendorid=" + q.get("vendorid");
        }
        Product ordered = q.getOrDefault("productId", q.getOrDefault("pid", "")).matches("[0-9]{1,9}")
                ? product(Integer.parseInt(q.getOrDefault("productId", q.get("pid")))) : null;
        if (page.equals("DistributionOrder") && ordered == null) {
            return page("Distribution order", "<p>No such product.</p>" + link(CANCEL, "Close"));
        }
        if (q.containsKey("qty") && ordered != null) {
            int qty = q.get("qty").matches("[0-9]{1,3}") ? Integer.parseInt(q.get("qty")) : 0;
            long onOrder = 0;
            for (Map.Entry<Integer, Integer> o : d.orders.entrySet()) {
                onOrder += (long) o.getValue() * product(o.getKey()).getFacevalue();
            }
            String error = qty < 1 ? "The quantity is not valid"
                    : inStock(ordered.getPid()) < qty + d.orders.getOrDefault(ordered.getPid(), 0) ? "Only " + inStock(ordered.getPid()) + " of " + ordered.getName() + " are in stock"
                    : balance < onOrder + (long) qty * ordered.getFacevalue() ? "The balance does not cover this order" : null;
            if (error != null) {
                return page("Order failed", "<p>" + esc(error) + ".</p>" + link(CANCEL, "Close"));
            }
            d.orders.merge(ordered.getPid(), qty, Integer::sum);
            StringBuilder body = new StringBuilder("<p>Ordered " + qty + " x " + esc(ordered.getName()) + ". On order for your next stock download:</p><ul>");
            for (Map.Entry<Integer, Integer> o : d.orders.entrySet()) {
                body.append("<li>").append(o.getValue()).append(" x ").append(esc(product(o.getKey()).getName())).append("</li>");
            }
            return page("Order placed", body + "</ul>" + link(CONTINUE, "Continue"));
        }
        StringBuilder body = new StringBuilder("<p>The balance is " + money(balance) + ".</p>");
        for (Product p : products) {
            boolean listed = page.equals("DistributionOrder") ? p == ordered
                    : p.getType() == 1 && (!q.containsKey("vendorid") || String.valueOf(p.getVid()).equals(q.get("vendorid")));
            if (listed) {
                body.append("<h4>").append(esc(p.getName())).append(", ").append(money(p.getFacevalue())).append(" each, ")
                        .append(inStock(p.getPid())).append(" in stock</h4>");
                for (JsonElement n : seed.get("orderSizes").getAsJsonArray()) {
                    body.append(link(self + "&pid=" + p.getPid() + "&qty=" + n.getAsInt(), "Order " + n.getAsInt()));
                }
            }
        }
        return page(page.equals("order") ? "Order stock" : "Distribution order", body + link(CANCEL, "Cancel"));
    }

    /** Records the device and issues its authorisation code, shown here in place of the SMS. */
    private String registration(Map<String, String> q) {
        String imei = q.getOrDefault("imei", "").trim(), msisdn = q.getOrDefault("msisdn", "").trim();
        if (imei.isEmpty() || !msisdn.matches("\\+?[0-9]{8,15}")) {
            return page("Registration failed", "<p>The device id or phone number is missing or not valid.</p>" + link(CANCEL, "Close"));
        }
        Device d = devices.get(imei);
        if (d == null) {
            d = new Device();
            d.no = devices.size() + 1;
            devices.put(imei, d);
        }
        final Device device = d;
        sessions.values().removeIf(s -> s == device);
        d.msisdn = msisdn;
        d.key = null;
        d.authCode = digits(8);
        sms(msisdn, "The authorisation code for your device is " + d.authCode);
        return page("Device registered", "<p>Device " + esc(imei) + " is registered to " + esc(msisdn) + " (application "
                + esc(q.getOrDefault("applicationId", "")) + " " + esc(q.getOrDefault("version", "")) + ").</p>"
                + "<p>Authorisation code: <b id=\"authcode\">" + d.authCode + "</b></p><p>It is sent to you by SMS; enter it on the next screen.</p>"
                + link(CONTINUE, "Continue") + link(CANCEL, "Cancel"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The app puts values in its URLs without encoding them, so a '+' stays a '+'. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    // ---- helpers ----

    private Product product(Integer pid) {
        for (Product p : products) {
            if (p.getPid().equals(pid)) {
                return p;
            }
        }
        return null;
    }

    private Voucher voucher(Integer sid) {
        for (Voucher v : vouchers) {
            if (sid != null && sid > 0 && v.sid == sid) {
                return v;
            }
        }
        return null;
    }

    private void record(Device d, String text, long amount) {
        Entry e = new Entry();
        e.time = System.currentTimeMillis();
        e.text = text + " (device " + d.no + ")";
        e.amount = amount;
        e.balance = balance;
        ledger.add(e);
    }

    private void sms(String to, String text) {
        outbox.add(to + ": " + text);
        System.out.println("[vendserver] SMS to " + to + ": " + text);
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        while (s.length() < n) {
            s.append(random.nextInt(10));
        }
        return s.toString();
    }

    private static long cents(String amount) {
        return new BigDecimal(amount).movePointRight(2).longValue();
    }

    private static String money(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
    }

    private static String line(String left, String right) {
        int pad = Math.max(1, 32 - left.length() - right.length());
        return left + " ".repeat(pad) + right + "\n";
    }

    private static String hex(byte[] bytes, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(String.format("%02x", bytes[i] & 0xff));
        }
        return s.toString();
    }

    /** The PIN key both sides derive: lowercase hex of the first 24 bytes of SHA-256(keyA + keyB). */
    private static String keyX(String keyA, String keyB) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((keyA + keyB).getBytes(StandardCharsets.UTF_8)), 24);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PIN on the wire: Base64 of DESede/ECB/PKCS5Padding over its UTF-8 bytes, keyed by the hex key. */
    private static String encrypt(String pin, String hexKey) {
        try {
            byte[] key = new byte[24];
            for (int i = 0; i < 24; i++) {
                key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(pin.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
