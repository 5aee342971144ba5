/*
 * STAND-IN FOR THE APP'S BACKEND.
 *
 * The app talks to EndPoints.API_URL = http://backend.example/, a server that cannot be had here.
 * This small program takes its place for development and tests. It is not part of the app.
 *
 * - It runs on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, with Gson for JSON.
 * - The app reaches it without any change to EndPoints: the JVM proxy settings
 *   http.proxyHost=127.0.0.1 and http.proxyPort=<port> send http://backend.example/... here with
 *   the absolute URL as request target. Routing uses the request path only
 *   (getRequestURI().getPath()), matched case-insensitively, like the app's mixed-case constants.
 * - Its data lives in memory. It is seeded at start from one JSON file (default
 *   stubs/server/seed.json, relative to the working directory; system property "backend.seed" or
 *   the second program argument overrides it). Every answer is computed from that data and from
 *   what was posted since the start.
 * - Codes that the real backend would send by mail or SMS are written to standard output, one
 *   line each, and kept for tests (lastCode, sentMessages).
 *
 * Start (from the project's root, JDK 11+ source launch; port 8080 if omitted):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar \
 *        stubs/server/com/evroro/ams/server/BackendServer.java 8080 [seed.json]
 * Tests:  int port = BackendServer.start(0); ... BackendServer.stop();
 */
package com.evroro.ams.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    private static final String HOST = "backend.example";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---------------------------------------------------------------------------------------
    // Route tables
    // ---------------------------------------------------------------------------------------

    /** A download: the stored table, the key the app's wrapper (or hand parser) reads, and an
     *  optional filter "query parameter = column" (parameter names are case-insensitive). */
    private static final class Download {
        final String table, key, param, column;
        Download(String table, String key, String param, String column) {
            this.table = table; this.key = key; this.param = param; this.column = column;
        }
    }

    /** An upload: the table its rows go to and the columns that identify a row (a re-sent row
     *  replaces the stored one, so the app's retries do not double anything). */
    private static final class Upload {
        final String table; final String[] keys;
        Upload(String table, String... keys) { this.table = table; this.keys = keys; }
    }

    private static final Map<String, Download> DOWNLOADS = new HashMap<>();
    private static final Map<String, Upload> UPLOADS = new HashMap<>();

    private static void download(String path, String table, String key) { download(path, table, key, null, null); }
    private static void download(String path, String table, String key, String param, String column) {
        DOWNLOADS.put(path.toLowerCase(Locale.ROOT), new Download(table, key, param, column));
    }
    private static void upload(String path, String table, String... keys) {
        UPLOADS.put(path.toLowerCase(Locale.ROOT), new Upload(table, keys));
    }

    static {
        String cs = "/api/categorysync/";
        // Reference tables (ProgressSyncDialog; keys from the entity wrappers or the hand parsers).
        download(cs + "GetTableCustomerWithSalesman", "Customer", "Customer", "Salesman", "Salesman");
        download(cs + "GetTableTypeOfShoot", "TypeOfShoot", "TypeOfShoot", "CpnyCode", "CpnyCode");
        download(cs + "GetTableSalesRoute", "SalesRoute", "SalesRoute");
        download(cs + "GetTableReason", "Reason", "Reason");
        download(cs + "GetTableDisplayObject", "DisplayObject", "DisplayObjects");
        download(cs + "GetTableDisplayLocation", "DisplayLocation", "DisplayLocations");
        download(cs + "GetTablePlanogramTemplate", "PlanogramTemplate", "PlanogramTemplates");
        download(cs + "GetListProductGroup", "ProductGroup", "ProductGroup");
        download(cs + "GetListProduct", "Product", "Product");
        download(cs + "GetTableUnitConversion", "UnitConversion", "UnitConversion");
        download(cs + "GetTableConfiguration", "Configuration", "Configurations");
        download(cs + "GetTableChannel", "Channel", "Channels");
        download(cs + "GetTableProvince", "Province", "Provinces");
        // Per-user history: what was uploaded through the matching Insert* endpoint.
        download(cs + "GetTableLocationTracking", "LocationTracking", "results", "UserCode", "UserCode");
        download(cs + "GetTableOutletPicsTracking", "OutletPicsTracking", "OPTs", "UserCode", "UserCode");
        download(cs + "GetTableOutletUnsuccess", "OutletUnsuccess", "results", "UserCode", "UserCode");
        download(cs + "GetTableOutletDisPos", "OutletDisPos", "results", "UserCode", "UserCode");
        download(cs + "GetTableOutletDisImages", "OutletDisImages", "results", "UserCode", "UserCode");
        download(cs + "GetTableCountDisProduct", "CountDisProduct", "results", "UserCode", "UserCode");
        download(cs + "GetTableCountDisProductImages", "CountDisProductImages", "results", "UserCode", "UserCode");
        download(cs + "GetTableDisPlanogramResult", "DisPlanogramResult", "results", "UserCode", "UserCode");
        download(cs + "GetTableDisPlanogramImages", "DisPlanogramImages", "results", "UserCode", "UserCode");
        download(cs + "GetTableDisRewardResult", "DisRewardResult", "results", "UserCode", "UserCode");
        download(cs + "GetTableDisRewardImages", "DisRewardImages", "results", "UserCode", "UserCode");

        String[] visit = {"CpnyCode", "UserCode", "CustCode", "SessionTime"};
        upload(cs + "InsertTableLocationTracking", "LocationTracking", "CpnyCode", "UserCode", "CustCode", "SessionTime", "Type");
        upload(cs + "InsertTableOutletPicsTracking", "OutletPicsTracking", "ImageName");
        upload(cs + "InsertTableOutletUnsuccess", "OutletUnsuccess", visit);
        upload(cs + "InsertTableOutletDisPos", "OutletDisPos", "CpnyCode", "UserCode", "CustCode", "SessionTime", "DisplayObjectID", "DisplayPositionID");
        upload(cs + "InsertTableOutletDisImage", "OutletDisImages", "ImageName");
        upload(cs + "InsertTableOutletMediaTracking", "OutletMediaTracking", "CpnyCode", "UserCode", "CustCode", "SessionTime", "MediaName");
        upload(cs + "InsertTableCountDisProduct", "CountDisProduct", "CpnyCode", "UserCode", "CustCode", "SessionTime", "ProductCode");
        upload(cs + "InsertTableCountDisProductImage", "CountDisProductImages", "ImageName");
        upload(cs + "InsertTableDisPlanogramResult", "DisPlanogramResult", "CpnyCode", "UserCode", "CustCode", "SessionTime", "PlanogramCodeID");
        upload(cs + "InsertTableDisPlanogramImage", "DisPlanogramImages", "ImageName");
        upload(cs + "InsertTableDisRewardResult", "DisRewardResult", "CpnyCode", "UserCode", "CustCode", "SessionTime", "ProductCode");
        upload(cs + "InsertTableDisRewardImage", "DisRewardImages", "ImageName");
    }

    // ---------------------------------------------------------------------------------------
    // State (all access under the class lock)
    // ---------------------------------------------------------------------------------------

    private static HttpServer server;
    private static ExecutorService executor;
    private static JsonObject company = new JsonObject();
    private static final Map<String, List<JsonObject>> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, byte[]> files = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, String> lastCodes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private static final List<String> sent = new ArrayList<>();

    private BackendServer() {
    }

    // ---------------------------------------------------------------------------------------
    // Start / stop / test helpers
    // ---------------------------------------------------------------------------------------

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : null;
        int bound = start(port, seed);
        System.out.println("[backend] stand-in for http://" + HOST + "/ listening on 127.0.0.1:" + bound
                + " (run the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + bound + ")");
    }

    /** Starts on 127.0.0.1:port (0 = any free port), seeded from the default seed file. */
    public static int start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on 127.0.0.1:port with the given seed file (null = property "backend.seed" or the default). */
    public static synchronized int start(int port, String seedPath) throws IOException {
        stop();
        String path = seedPath != null ? seedPath : System.getProperty("backend.seed", DEFAULT_SEED);
        loadSeed(Paths.get(path));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The port the server is bound to, or -1 when it is not running. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** The last code "sent" to an e-mail address, phone number or user code, or null. */
    public static synchronized String lastCode(String recipient) {
        return recipient == null ? null : lastCodes.get(recipient.trim());
    }

    /** Every mail/SMS line printed so far, oldest first. */
    public static synchronized List<String> sentMessages() {
        return new ArrayList<>(sent);
    }

    /** A copy of the rows of a table (seeded or uploaded), e.g. "LocationTracking", "ConsumerInfo". */
    public static synchronized List<JsonObject> rows(String table) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : table(table)) copy.add(o.deepCopy());
        return copy;
    }

    /** A stored file by folder and name ("Photo", "P001.png"), or by name alone (folder null); null if absent. */
    public static synchronized byte[] file(String folder, String name) {
        byte[] b = findFile(folder, name);
        return b == null ? null : b.clone();
    }

    // ---------------------------------------------------------------------------------------
    // Seed
    // ---------------------------------------------------------------------------------------

    private static synchronized void loadSeed(Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            throw new IOException("seed file not found: " + path.toAbsolutePath());
        }
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
        tables.clear();
        files.clear();
        tokens.clear();
        lastCodes.clear();
        sent.clear();
        company = seed.has("Company") ? seed.getAsJsonObject("Company") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> list = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) list.add(row.getAsJsonObject());
            }
        }
        if (seed.has("Files")) {
            for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("Files").entrySet()) {
                files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
            }
        }
    }

    private static List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    // ---------------------------------------------------------------------------------------
    // Dispatch
    // ---------------------------------------------------------------------------------------

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestURI().getHost();
            if (host != null && !host.equalsIgnoreCase(HOST) && !host.equals("127.0.0.1") && !host.equalsIgnoreCase("localhost")) {
                send(ex, 502, error("UnknownHost", "This stand-in only serves http://" + HOST + "/"));
                return;
            }
            String path = ex.getRequestURI().getPath();
            String lower = path.toLowerCase(Locale.ROOT);
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());

            if (lower.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            JsonElement answer;
            synchronized (BackendServer.class) {
                answer = route(ex, lower, method, query, body);
            }
            if (answer == null) {
                send(ex, 404, error("NotFound", "No endpoint " + path));
            } else if (answer instanceof JsonObject && ((JsonObject) answer).has("__status")) {
                int status = ((JsonObject) answer).remove("__status").getAsInt();
                send(ex, status, answer);
            } else {
                send(ex, 200, answer);
            }
        } catch (BadRequest e) {
            send(ex, 400, error("ErrorPostInfo", e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, error("ServerError", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static JsonElement route(HttpExchange ex, String path, String method, Map<String, String> q, byte[] body) {
        Download d = DOWNLOADS.get(path);
        if (d != null) return download(d, q);
        Upload u = UPLOADS.get(path);
        if (u != null) return upload(u, json(method, body));
        switch (path) {
            case "/token": return token(ex, method, body);
            case "/api/user/register": return register(json(method, body));
            case "/api/user/activateuser": return activateUser(json(method, body));
            case "/api/user/resendactivationcode": return resendActivationCode(json(method, body));
            case "/api/user/requestresetpassword": return requestResetPassword(json(method, body));
            case "/api/user/resetpassword": return resetPassword(json(method, body));
            case "/api/category/getnotices": return notices(q);
            case "/api/categorysync/gettableroutedetail": return routeDetail(q);
            case "/api/categorysync/gettableregistrationwithsalesman": return registrations(q);
            case "/api/categorysync/getcustcheckinhistorystore": return custHistory(q);
            case "/api/categorysync/getreport": return report(q);
            case "/api/categorysync/fileupload": return fileUpload(ex, method, body);
            case "/api/categorysync/checkconsumerinfo":
            case "/api/categorysync/checkconsumerinfo_v1": return checkConsumerInfo(json(method, body));
            case "/api/categorysync/resendvalidationcode":
            case "/api/categorysync/resendvalidationcode_v1": return resendValidationCode(json(method, body));
            case "/api/categorysync/updateconsumerresult":
            case "/api/categorysync/updateconsumerresult_v1": return updateConsumerResult(json(method, body));
            case "/api/categorysync/insertconsumerinfo": return insertConsumerInfo(json(method, body));
            case "/api/categorysync/gettotalactual": return totalActual(json(method, body));
            default: return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Login and account (api/user/*)
    // ---------------------------------------------------------------------------------------

    /** OAuth-style password grant: form post grant_type=password, username, password. */
    private static JsonElement token(HttpExchange ex, String method, byte[] body) {
        if (!method.equals("POST")) return status(405, error("MethodNotAllowed", "POST only"));
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form;
        if (type != null && type.toLowerCase(Locale.ROOT).contains("json")) {
            form = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, JsonElement> e : json(method, body).entrySet()) form.put(e.getKey(), str(e.getValue()));
        } else {
            form = parseQuery(new String(body, StandardCharsets.UTF_8));
        }
        if (!"password".equals(form.get("grant_type"))) {
            return status(400, oauthError("unsupported_grant_type", "UnsupportedGrantType", "grant_type must be password"));
        }
        JsonObject user = findUser(form.get("username"));
        if (user == null) {
            return status(400, oauthError("invalid_grant", "UserNotExist", "The user name or password is incorrect."));
        }
        if (!s(user, "Password").equals(nn(form.get("password")))) {
            return status(400, oauthError("invalid_grant", "WrongPassword", "The user name or password is incorrect."));
        }
        if (!isActive(user)) {
            return status(400, oauthError("invalid_grant", "UserNotActivated", "The account is not activated."));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(user, "Code"));
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 86399);
        o.addProperty("userName", s(user, "Code"));
        // The fields the app keeps in User (keys of entities/User.java).
        o.addProperty("Code", s(user, "Code"));
        o.addProperty("Name", s(user, "Name"));
        o.addProperty("Email", s(user, "Email"));
        o.addProperty("Phone", s(user, "Phone"));
        String cpny = s(user, "CpnyCode");
        o.addProperty("CpnyCode", cpny);
        o.addProperty("CpnyName", cpny.equalsIgnoreCase(s(company, "CpnyCode")) ? s(company, "CpnyName") : "");
        o.addProperty("ProjectType", s(company, "ProjectType"));
        o.addProperty("Success", "true");
        return o;
    }

    /** Register: {code, name, phone, email, password, ...}; the account waits for activation. */
    private static JsonElement register(JsonObject b) {
        String email = s(b, "email").trim(), phone = s(b, "phone").trim(), password = s(b, "password");
        String name = s(b, "name").trim();
        String code = s(b, "code").trim();
        if (email.isEmpty() || phone.isEmpty() || password.isEmpty() || name.isEmpty()) return fail("ErrorPostInfo");
        for (JsonObject u : table("Users")) {
            if (s(u, "Email").equalsIgnoreCase(email)) return fail("EmailExist");
        }
        for (JsonObject u : table("Users")) {
            if (samePhone(s(u, "Phone"), phone)) return fail("PhoneExit");
        }
        if (code.isEmpty() || findUser(code) != null) code = String.valueOf(System.currentTimeMillis());
        JsonObject u = new JsonObject();
        u.addProperty("Code", code);
        u.addProperty("Name", name);
        u.addProperty("Email", email);
        u.addProperty("Phone", phone);
        u.addProperty("Password", password);
        u.addProperty("CpnyCode", s(company, "CpnyCode"));
        u.addProperty("Active", false);
        table("Users").add(u);
        sendCode(u, "ActivationCode", "activation code");
        JsonObject o = ok();
        o.addProperty("UserCode", code);
        return o;
    }

    private static JsonElement activateUser(JsonObject b) {
        JsonObject u = findUser(s(b, "UserName"));
        if (u == null) return fail("UserNotExist");
        if (isActive(u)) return fail("UserActivated");
        if (!codeMatches(u, "ActivationCode", s(b, "ActivationCode"))) return fail("WrongCode");
        u.addProperty("Active", true);
        u.remove("ActivationCode");
        return ok();
    }

    private static JsonElement resendActivationCode(JsonObject b) {
        JsonObject u = findUser(s(b, "UserName"));
        if (u == null) return fail("UserNotExist");
        if (isActive(u)) return fail("UserActivated");
        sendCode(u, "ActivationCode", "activation code");
        return ok();
    }

    private static JsonElement requestResetPassword(JsonObject b) {
        JsonObject u = findUser(s(b, "UserName"));
        if (u == null) return fail("UserNotExist");
        sendCode(u, "ResetCode", "password reset code");
        return ok();
    }

    private static JsonElement resetPassword(JsonObject b) {
        JsonObject u = findUser(s(b, "UserName"));
        if (u == null) return fail("UserNotExist");
        if (!codeMatches(u, "ResetCode", s(b, "ActivationCode"))) return fail("WrongCode");
        if (s(b, "Password").trim().isEmpty()) return fail("ErrorPostInfo");
        u.addProperty("Password", s(b, "Password"));
        u.remove("ResetCode");
        return ok();
    }

    /** Finds a user by code, e-mail or phone. */
    private static JsonObject findUser(String name) {
        if (name == null || name.trim().isEmpty()) return null;
        String n = name.trim();
        for (JsonObject u : table("Users")) {
            if (s(u, "Code").equalsIgnoreCase(n) || s(u, "Email").equalsIgnoreCase(n) || samePhone(s(u, "Phone"), n)) return u;
        }
        return null;
    }

    private static boolean isActive(JsonObject u) {
        return !u.has("Active") || u.get("Active").getAsBoolean();
    }

    private static boolean codeMatches(JsonObject u, String field, String given) {
        String expected = s(u, field);
        return !expected.isEmpty() && expected.equals(given == null ? "" : given.trim());
    }

    /** Stands in for the mail gateway: a new code is stored on the user and printed. */
    private static void sendCode(JsonObject u, String field, String what) {
        String code = newCode();
        u.addProperty(field, code);
        log("[mail] to " + s(u, "Email") + " (user " + s(u, "Code") + ", phone " + s(u, "Phone") + "): " + what + " " + code);
        lastCodes.put(s(u, "Email"), code);
        lastCodes.put(s(u, "Phone"), code);
        lastCodes.put(s(u, "Code"), code);
    }

    // ---------------------------------------------------------------------------------------
    // Downloads
    // ---------------------------------------------------------------------------------------

    private static JsonElement download(Download d, Map<String, String> q) {
        JsonArray list = new JsonArray();
        if (d.param != null && nn(q.get(d.param)).trim().isEmpty()) {
            JsonObject o = fail("ErrorCheckData");
            o.add(d.key, list);
            return o;
        }
        for (JsonObject row : table(d.table)) {
            if (d.param == null || s(row, d.column).equalsIgnoreCase(q.get(d.param).trim())) list.add(row.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add(d.key, list);
        return o;
    }

    /** Route stops of a salesman; VisitDate (yyyy-MM-dd) is the day asked for. */
    private static JsonElement routeDetail(Map<String, String> q) {
        String salesman = nn(q.get("Salesman")).trim();
        String date = nn(q.get("VisitDate")).trim();
        JsonArray list = new JsonArray();
        for (JsonObject row : table("RouteDetail")) {
            if (!salesman.isEmpty() && s(row, "Salesman").equalsIgnoreCase(salesman)) {
                JsonObject copy = row.deepCopy();
                if (!date.isEmpty()) copy.addProperty("VisitDate", date);
                list.add(copy);
            }
        }
        JsonObject o = new JsonObject();
        o.add("RouteDetail", list);
        return o;
    }

    /** Registrations of the customers that belong to a salesman. */
    private static JsonElement registrations(Map<String, String> q) {
        String salesman = nn(q.get("Salesman")).trim();
        JsonArray list = new JsonArray();
        for (JsonObject reg : table("Registration")) {
            JsonObject cust = customer(s(reg, "CustCode"));
            if (cust != null && s(cust, "Salesman").equalsIgnoreCase(salesman)) list.add(reg.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("Registration", list);
        return o;
    }

    /** One row per check-in (LocationTracking Type CI) of the user. */
    private static JsonElement custHistory(Map<String, String> q) {
        String user = nn(q.get("userCode")).trim();
        JsonArray list = new JsonArray();
        for (JsonObject lt : table("LocationTracking")) {
            if (!s(lt, "UserCode").equalsIgnoreCase(user) || !s(lt, "Type").equalsIgnoreCase("CI")) continue;
            String cust = s(lt, "CustCode"), day = day(s(lt, "SessionTime"));
            boolean closed = false;
            for (JsonObject un : table("OutletUnsuccess")) {
                if (sameVisit(un, user, cust, day)) closed = true;
            }
            double reward = 0;
            for (JsonObject r : table("DisRewardResult")) {
                if (sameVisit(r, user, cust, day)) reward += num(s(r, "Qty"));
            }
            JsonObject h = new JsonObject();
            h.addProperty("CustCode", cust);
            h.addProperty("Time", s(lt, "SessionTime"));
            h.addProperty("Result", closed ? "Unsuccess" : "Success");
            h.addProperty("Reward", fmt(reward));
            list.add(h);
        }
        JsonObject o = new JsonObject();
        o.add("CustHistory", list);
        return o;
    }

    /** Counts of the user's work today, this month and this year. */
    private static JsonElement report(Map<String, String> q) {
        String user = nn(q.get("userCode")).trim();
        JsonArray list = new JsonArray();
        if (findUser(user) != null) {
            list.add(reportRow(user, "Check-in", "LocationTracking", "CI", null));
            list.add(reportRow(user, "Unsuccessful visits", "OutletUnsuccess", null, null));
            list.add(reportRow(user, "Consumers", "ConsumerInfo", null, null));
            list.add(reportRow(user, "Samples", "Sampling", null, "Qty"));
        }
        JsonObject o = new JsonObject();
        o.add("Report", list);
        return o;
    }

    private static JsonObject reportRow(String user, String content, String table, String type, String qtyColumn) {
        String today = LocalDate.now().toString();
        double d = 0, m = 0, y = 0;
        for (JsonObject r : table(table)) {
            if (!s(r, "UserCode").equalsIgnoreCase(user)) continue;
            if (type != null && !s(r, "Type").equalsIgnoreCase(type)) continue;
            String day = day(s(r, "SessionTime"));
            double n = qtyColumn == null ? 1 : num(s(r, qtyColumn));
            if (day.length() >= 4 && day.regionMatches(0, today, 0, 4)) y += n;
            if (day.length() >= 7 && day.regionMatches(0, today, 0, 7)) m += n;
            if (day.equals(today)) d += n;
        }
        JsonObject o = new JsonObject();
        o.addProperty("UserCode", user);
        o.addProperty("Content", content);
        o.addProperty("Today", fmt(d));
        o.addProperty("ThisMonth", fmt(m));
        o.addProperty("ThisYear", fmt(y));
        return o;
    }

    /** Notices for a user, newest first, startIndex = index of the first notice, pagesize per page (20). */
    private static JsonElement notices(Map<String, String> q) {
        JsonObject user = findUser(q.get("userName"));
        if (user == null) return fail("UserNotExist");
        int start = (int) Math.max(0, num(q.get("startIndex")));
        int size = q.containsKey("pagesize") ? (int) num(q.get("pagesize")) : 20;
        if (size <= 0) size = 20;
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : table("Notice")) {
            String to = s(n, "UserCode");
            if (to.isEmpty() || to.equalsIgnoreCase(s(user, "Code"))) mine.add(n);
        }
        mine.sort((a, b) -> s(b, "CreatedDate").compareTo(s(a, "CreatedDate")));
        JsonArray list = new JsonArray();
        for (int i = start; i < mine.size() && i < start + size; i++) list.add(mine.get(i).deepCopy());
        JsonObject o = new JsonObject();
        o.add("Notices", list);
        o.addProperty("Total", mine.size());
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Uploads
    // ---------------------------------------------------------------------------------------

    /** Insert*: {"CreatedScreen", ["UserCode"], "<ListKey>": [rows]}; rows are kept per table. */
    private static JsonElement upload(Upload u, JsonObject b) {
        JsonArray rows = null;
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (e.getValue().isJsonArray()) { rows = e.getValue().getAsJsonArray(); break; }
        }
        if (rows == null) return fail("ErrorPostInfo");
        List<JsonObject> incoming = new ArrayList<>();
        for (JsonElement el : rows) {
            if (!el.isJsonObject()) return fail("ErrorPostInfo");
            JsonObject row = el.getAsJsonObject().deepCopy();
            if (s(row, "UserCode").isEmpty() && !s(b, "UserCode").isEmpty()) row.addProperty("UserCode", s(b, "UserCode"));
            if (s(row, "CustCode").isEmpty() || s(row, "SessionTime").isEmpty()) return fail("ErrorPostInfo");
            if (findUser(s(row, "UserCode")) == null) return fail("UserNotExist");
            incoming.add(row);
        }
        List<JsonObject> stored = table(u.table);
        int added = 0;
        for (JsonObject row : incoming) {
            int at = -1;
            for (int i = 0; i < stored.size() && at < 0; i++) {
                if (sameKey(stored.get(i), row, u.keys)) at = i;
            }
            if (at >= 0) stored.set(at, row); else { stored.add(row); added++; }
        }
        // Sampling: the app sends the number of samples only in CreatedScreen="Android_<count>_<sessionNbr>".
        String screen = s(b, "CreatedScreen");
        String[] parts = screen.split("_");
        if (u.table.equals("OutletPicsTracking") && parts.length >= 2 && added > 0 && !incoming.isEmpty()) {
            JsonObject first = incoming.get(0);
            JsonObject sample = new JsonObject();
            sample.addProperty("CpnyCode", s(first, "CpnyCode"));
            sample.addProperty("UserCode", s(first, "UserCode"));
            sample.addProperty("CustCode", s(first, "CustCode"));
            sample.addProperty("SessionNbr", parts.length > 2 ? parts[2] : "");
            sample.addProperty("SessionTime", s(first, "SessionTime"));
            sample.addProperty("Qty", fmt(num(parts[1])));
            table("Sampling").add(sample);
        }
        JsonObject o = ok();
        o.addProperty("Count", incoming.size());
        return o;
    }

    /** FileUpload: multipart/form-data; every file part is kept under Images/Upload/<file name>. */
    private static JsonElement fileUpload(HttpExchange ex, String method, byte[] body) {
        if (!method.equals("POST")) return status(405, error("MethodNotAllowed", "POST only"));
        String type = nn(ex.getRequestHeaders().getFirst("Content-Type"));
        int bi = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/") || bi < 0) {
            return status(400, error("ErrorPostInfo", "multipart/form-data expected"));
        }
        String boundary = type.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        JsonArray names = new JsonArray();
        for (byte[][] part : multipart(body, boundary)) {
            String headers = new String(part[0], StandardCharsets.UTF_8);
            String filename = headerParam(headers, "filename");
            if (filename == null || filename.isEmpty()) continue;
            filename = filename.replace('\\', '/');
            filename = filename.substring(filename.lastIndexOf('/') + 1);
            files.put("Upload/" + filename, part[1]);
            names.add(filename);
        }
        if (names.size() == 0) return status(400, error("ErrorPostInfo", "no file in the request"));
        log("[files] kept " + names.size() + " uploaded file(s): " + names);
        JsonObject o = ok();
        o.addProperty("message", names.size() + " file(s) uploaded");
        o.add("Files", names);
        return o;
    }

    // ---------------------------------------------------------------------------------------
    // Consumer endpoints (api/categorysync/*Consumer*, *ValidationCode*, GetTotalActual)
    // ---------------------------------------------------------------------------------------

    /** {UserCode, PhoneNumber}: refused if the phone is malformed or already has a consumer record;
     *  a phone with a pending code answers its consumer code; a new phone is accepted. */
    private static JsonElement checkConsumerInfo(JsonObject b) {
        if (findUser(s(b, "UserCode")) == null) return fail("UserNotExist");
        String phone = s(b, "PhoneNumber").trim();
        if (!phone.matches("\\d{10}")) return fail("ErrorCheckData");
        for (JsonObject c : table("ConsumerInfo")) {
            if (samePhone(s(c, "ConsPhone"), phone)) return fail("ExistInfoTrue");
        }
        JsonObject pending = consumer(phone);
        if (pending != null) return fail(s(pending, "ConsCode"));
        return ok();
    }

    /** {UserCode, ConsPhone, ConsCode, CustCode}: a new code goes to the consumer's phone (the log). */
    private static JsonElement resendValidationCode(JsonObject b) {
        if (findUser(s(b, "UserCode")) == null) return fail("UserNotExist");
        String phone = s(b, "ConsPhone").trim();
        if (!phone.matches("\\d{10}")) return fail("ErrorCheckData");
        JsonObject o = ok();
        o.addProperty("ConsCode", s(sendConsumerCode(b, phone), "ConsCode"));
        return o;
    }

    /** Sends a new validation code to the phone (the log), creating the phone's consumer record
     *  from the posted UserCode, ConsCode and CustCode if it has none. */
    private static JsonObject sendConsumerCode(JsonObject b, String phone) {
        JsonObject c = consumer(phone);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("ConsPhone", phone);
            String code = s(b, "ConsCode").trim();
            c.addProperty("ConsCode", code.isEmpty() ? String.format("CS%05d", table("Consumer").size() + 1) : code);
            c.addProperty("UserCode", s(b, "UserCode"));
            c.addProperty("CustCode", s(b, "CustCode"));
            c.addProperty("Validated", false);
            table("Consumer").add(c);
        }
        String code = newCode();
        c.addProperty("ValidationCode", code);
        log("[sms] to " + phone + " (consumer " + s(c, "ConsCode") + "): validation code " + code);
        lastCodes.put(phone, code);
        return c;
    }

    /** {UserCode, ConsPhone, ValidationCode, SessionNbr, ConsCode, [CustCode]}. */
    private static JsonElement updateConsumerResult(JsonObject b) {
        if (findUser(s(b, "UserCode")) == null) return fail("UserNotExist");
        JsonObject c = consumer(s(b, "ConsPhone").trim());
        if (c == null || s(c, "ValidationCode").isEmpty()) return fail("NotExistConsResult");
        if (!s(c, "ValidationCode").equals(s(b, "ValidationCode").trim())) return fail("InvalidCode");
        c.addProperty("Validated", true);
        c.addProperty("SessionNbr", s(b, "SessionNbr"));
        if (!s(b, "CustCode").isEmpty()) c.addProperty("CustCode", s(b, "CustCode"));
        c.addProperty("ValidatedTime", LocalDateTime.now().format(TIME));
        JsonObject o = ok();
        o.addProperty("ConsCode", s(c, "ConsCode"));
        return o;
    }

    /** {UserCode, ConsCode, ConsPhone, ConsName, CustCode, ListImage:[names]}. A consumer whose phone
     *  was not confirmed before (the app confirms "ROMANO" consumers by SMS before their photos,
     *  other companies' after) gets a validation code on its phone, if the phone is well-formed. */
    private static JsonElement insertConsumerInfo(JsonObject b) {
        if (findUser(s(b, "UserCode")) == null) return fail("UserNotExist");
        String phone = s(b, "ConsPhone").trim();
        if (s(b, "CustCode").isEmpty()) return fail("ErrorPostInfo");
        for (JsonObject c : table("ConsumerInfo")) {
            if (!phone.isEmpty() && samePhone(s(c, "ConsPhone"), phone)) return fail("ExistInfo");
            if (!s(b, "ConsCode").isEmpty() && s(c, "ConsCode").equals(s(b, "ConsCode"))) return fail("ExistInfo");
        }
        JsonObject row = new JsonObject();
        for (String k : Arrays.asList("UserCode", "ConsCode", "ConsPhone", "ConsName", "CustCode")) row.addProperty(k, s(b, k).trim());
        row.add("ListImage", b.has("ListImage") && b.get("ListImage").isJsonArray() ? b.get("ListImage") : new JsonArray());
        row.addProperty("SessionTime", LocalDateTime.now().format(TIME));
        table("ConsumerInfo").add(row);
        JsonObject c = consumer(phone);
        if (phone.matches("\\d{10}") && !s(c, "Validated").equals("true")) sendConsumerCode(b, phone);
        return ok();
    }

    /** {UserCode, CpnyCode, SessionTime (Utils.getDayT form), CustCode}: what was stored for that user,
     *  customer and day. BuyerActual = consumers recorded, ProExperienceActual = samples given. */
    private static JsonElement totalActual(JsonObject b) {
        String user = s(b, "UserCode").trim(), cust = s(b, "CustCode").trim();
        if (findUser(user) == null) return fail("UserNotExist");
        if (cust.isEmpty()) return fail("ErrorCheckData");
        String day = s(b, "SessionTime").isEmpty() ? LocalDate.now().toString() : day(s(b, "SessionTime"));
        int buyers = 0;
        for (JsonObject c : table("ConsumerInfo")) {
            if (sameVisit(c, user, cust, day)) buyers++;
        }
        double samples = 0;
        for (JsonObject sm : table("Sampling")) {
            if (sameVisit(sm, user, cust, day)) samples += num(s(sm, "Qty"));
        }
        JsonObject r = new JsonObject();
        r.addProperty("CustCode", cust);
        r.addProperty("BuyerActual", String.valueOf(buyers));
        r.addProperty("ProExperienceActual", fmt(samples));
        JsonArray list = new JsonArray();
        list.add(r);
        JsonObject o = ok();
        o.add("results", list);
        return o;
    }

    private static JsonObject consumer(String phone) {
        for (JsonObject c : table("Consumer")) {
            if (samePhone(s(c, "ConsPhone"), phone)) return c;
        }
        return null;
    }

    private static JsonObject customer(String code) {
        for (JsonObject c : table("Customer")) {
            if (s(c, "Code").equalsIgnoreCase(code)) return c;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Images/<folder>/<name>
    // ---------------------------------------------------------------------------------------

    private static void serveImage(HttpExchange ex, String rest) throws IOException {
        int slash = rest.lastIndexOf('/');
        String folder = slash < 0 ? null : rest.substring(0, slash);
        String name = rest.substring(slash + 1);
        byte[] data;
        synchronized (BackendServer.class) {
            data = findFile(folder, name);
        }
        if (data == null) {
            send(ex, 404, error("NotFound", "No image " + rest));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(200, head ? -1 : data.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    /** Exact folder/name first; then the name in any folder (uploaded names are unique). */
    private static byte[] findFile(String folder, String name) {
        if (name == null || name.isEmpty()) return null;
        if (folder != null && files.containsKey(folder + "/" + name)) return files.get(folder + "/" + name);
        for (Map.Entry<String, byte[]> e : files.entrySet()) {
            String k = e.getKey();
            if (k.substring(k.lastIndexOf('/') + 1).equalsIgnoreCase(name)) return e.getValue();
        }
        return null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadRequest(String m) { super(m); }
    }

    private static JsonObject json(String method, byte[] body) {
        if (!method.equals("POST") && !method.equals("PUT")) throw new BadRequest("POST expected");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) throw new BadRequest("empty body");
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new BadRequest("a JSON object is expected");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new BadRequest("malformed JSON: " + e.getMessage());
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("Success", "true");
        return o;
    }

    private static JsonObject fail(String messageCode) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", "false");
        o.addProperty("MessageCode", messageCode);
        return o;
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = fail(code);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject oauthError(String error, String code, String description) {
        JsonObject o = fail(code);
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    private static JsonObject status(int status, JsonObject o) {
        o.addProperty("__status", status);
        return o;
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static synchronized void log(String line) {
        sent.add(line);
        System.out.println("[backend] " + line);
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1_000_000));
    }

    /** A member as text ("" when absent or null). */
    private static String s(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        if (e == null) {
            for (Map.Entry<String, JsonElement> en : o.entrySet()) {
                if (en.getKey().equalsIgnoreCase(key)) { e = en.getValue(); break; }
            }
        }
        return str(e);
    }

    private static String str(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        return e.toString();
    }

    private static String nn(String v) {
        return v == null ? "" : v;
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    /** The yyyy-MM-dd part of a session time; also reads Utils.getDayT's "2024Q01Q31T10W05W00". */
    private static String day(String sessionTime) {
        String t = sessionTime.trim().replace('Q', '-');
        return t.length() >= 10 ? t.substring(0, 10) : t;
    }

    private static boolean sameVisit(JsonObject row, String user, String cust, String day) {
        return s(row, "UserCode").equalsIgnoreCase(user) && s(row, "CustCode").equalsIgnoreCase(cust)
                && day(s(row, "SessionTime")).equals(day);
    }

    private static boolean sameKey(JsonObject a, JsonObject b, String[] keys) {
        for (String k : keys) {
            if (!s(a, k).equals(s(b, k))) return false;
        }
        return true;
    }

    private static boolean samePhone(String a, String b) {
        String x = a.replaceAll("[^0-9]", ""), y = b.replaceAll("[^0-9]", "");
        return !x.isEmpty() && x.equals(y);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(decode(k), decode(v));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Splits a multipart body into {headers, content} pairs. */
    private static List<byte[][]> multipart(byte[] body, String boundary) {
        List<byte[][]> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int hdrEnd = indexOf(body, crlf2, start);
            if (hdrEnd < 0 || hdrEnd > end) break;
            parts.add(new byte[][]{Arrays.copyOfRange(body, start, hdrEnd), Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end))});
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A parameter of the Content-Disposition header, e.g. filename="a.jpg". */
    private static String headerParam(String headers, String name) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String p : line.split(";")) {
                String t = p.trim();
                if (t.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
                    String v = t.substring(name.length() + 1).trim();
                    if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
        }
        return null;
    }
}
