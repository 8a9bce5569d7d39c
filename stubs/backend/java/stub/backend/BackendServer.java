/*
 * Stand-in for the app's backend, which cannot be had here. A small working server on the JDK's
 * com.sun.net.httpserver with Gson and in-memory state (State, seeded from the class-path file
 * /backend-data.json); it serves every path of the app's ApiService (Api). Tests run it in their own
 * JVM through start(8089) and read or set its state through the plain methods below; main() runs
 * it on its own.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import stub.backend.State.Account;
import stub.backend.State.Bet;
import stub.backend.State.Entry;
import stub.backend.State.Member;
import stub.backend.State.Notification;
import stub.backend.State.PointRequest;
import stub.backend.State.Post;
import stub.backend.State.Result;

public class BackendServer {

    private static BackendServer running;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final Api api = new Api(State.load());
    /** Paths that tests have the server refuse with an HTTP error code, as a real one does (reset() clears them). */
    private final Map<String, Integer> refusals = new HashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port once and returns it; later calls return the running one. */
    public static synchronized BackendServer start(int port) {
        if (running == null) {
            try {
                running = new BackendServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
            }
        }
        return running;
    }

    /** The running server, or null before start. */
    public static synchronized BackendServer get() {
        return running;
    }

    /** Throws the state away and reloads the seed (tests call it before each test). */
    public synchronized void reset() {
        api.s = State.load();
        refusals.clear();
    }

    /** From now until reset(), calls of the path (e.g. "user/balance") are answered with the HTTP error code (401, 500...). */
    public synchronized void refuse(String path, int code) {
        refusals.put(path, code);
    }

    /** Calls of the path are answered as usual again. */
    public synchronized void allow(String path) {
        refusals.remove(path);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = read(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), p);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), p);
        } else if (type.startsWith("application/json") && body.length > 0) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().isJsonNull() ? null : e.getValue().toString());
            }
        }
        JsonObject out;
        int code = 200;
        synchronized (this) {
            if (refusals.containsKey(path)) {
                code = refusals.get(path);
                out = Api.obj().put("success", "false").put("message", "Refused with HTTP " + code).json;
            } else try {
                out = api.handle(path, ex.getRequestMethod(), p, ex.getRequestHeaders().getFirst("Authorization"));
                if (path.equals("otp")) code = 201;
            } catch (Api.Fail f) {
                out = Api.obj().put("success", "false").put("message", f.getMessage()).put("status", f.status).json;
                if (path.equals("otp")) {
                    code = 422;
                    out.addProperty("errors", f.getMessage());
                } else if (path.equals("account/delete")) {
                    code = 404;
                }
            }
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> p) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts of a multipart/form-data body: each part's name="..." and its value. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            p.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---- state for tests (live objects: changing their fields changes the server's state) ----

    /** The member with this username, or null. */
    public synchronized Member member(String username) {
        return api.memberBy(username);
    }

    /** A member's balance in points. */
    public synchronized double balance(String username) {
        return member(username).balance;
    }

    public synchronized void setBalance(String username, double points) {
        member(username).balance = points;
    }

    /** Whether the member's phone is verified. */
    public synchronized boolean isVerified(String username) {
        return "verified".equals(member(username).verification);
    }

    /** Whether this is the member's password now. */
    public synchronized boolean checkPassword(String username, String password) {
        return member(username).password.equals(password);
    }

    /** The last phone code sent by otp (the login or verify flow reads it from the app's side). */
    public synchronized String otp(String username) {
        return member(username).otp;
    }

    /** The last value sent by app/login/status ("active", "idle", "logout"), or null. */
    public synchronized String lastStatus(String username) {
        return member(username).last_status;
    }

    /** The push token last sent by fcm/update, or null. */
    public synchronized String fcmToken(String username) {
        return member(username).fcm_token;
    }

    /** Logs the member in as the login endpoint does and returns the fresh bearer token. */
    public synchronized String login(String username) {
        return api.newToken(member(username));
    }

    /** Makes every token of the member invalid (the next balance call logs the app out). */
    public synchronized void revokeTokens(String username) {
        int id = member(username).id;
        api.s.tokens.values().removeIf(v -> v == id);
    }

    /** The member's bets (every status), oldest first. */
    public synchronized List<Bet> bets(String username) {
        List<Bet> list = new ArrayList<>();
        for (Bet b : api.s.bets) if (b.user_id == member(username).id) list.add(b);
        return list;
    }

    /** The member's ledger entries, oldest first. */
    public synchronized List<Entry> ledger(String username) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : api.s.ledger) if (e.user_id == member(username).id) list.add(e);
        return list;
    }

    /** The member's deposit and withdraw requests, oldest first. */
    public synchronized List<PointRequest> requests(String username) {
        List<PointRequest> list = new ArrayList<>();
        for (PointRequest r : api.s.requests) if (r.user_id == member(username).id) list.add(r);
        return list;
    }

    /** The operator approves (status "success") or cancels (status "cancel") a pending request. */
    public synchronized void settleRequest(int requestId, boolean approve, String remark) {
        api.settleRequest(requestId, approve, remark);
    }

    /** The member's payout accounts. */
    public synchronized List<Account> accounts(String username) {
        List<Account> list = new ArrayList<>();
        for (Account a : api.s.accounts) if (a.user_id == member(username).id) list.add(a);
        return list;
    }

    /** The member's notifications, oldest first. */
    public synchronized List<Notification> notifications(String username) {
        List<Notification> list = new ArrayList<>();
        for (Notification n : api.s.notifications) if (n.user_id == member(username).id) list.add(n);
        return list;
    }

    /** Adds a notification for the member. */
    public synchronized void notify(String username, String type, String message) {
        api.notify(member(username), type, message);
    }

    /** Every forum post and reply (replies have parent_id), oldest first; the live list. */
    public synchronized List<Post> forumPosts() {
        return api.s.posts;
    }

    /** A setting's value (e.g. "forum"), or null. */
    public synchronized String setting(String key) {
        for (State.Setting x : api.s.settings) if (x.setting_key.equals(key)) return x.value;
        return null;
    }

    /** Sets an existing setting's value, e.g. setSetting("forum", "off"). */
    public synchronized void setSetting(String key, String value) {
        for (State.Setting x : api.s.settings) if (x.setting_key.equals(key)) x.value = value;
    }

    /** The restricted game type names (game/restricted); the live list, empty after reset. */
    public synchronized List<String> restrictedTypes() {
        return api.s.restricted;
    }

    /**
     * The operator declares a market's result for a date (yyyy-MM-dd): openPana, and closePana or
     * null while only the open result is out. Settles the pending bets it decides, credits wins at
     * the game type's ratio as "win" ledger entries, and adds a "Result" notification for every member.
     */
    public synchronized Result declareResult(int marketId, String date, String openPana, String closePana) {
        try {
            return api.declare(marketId, date, openPana, closePana);
        } catch (Api.Fail f) {
            throw new IllegalArgumentException(f.getMessage());
        }
    }

    // ---- command line ----

    /**
     * Runs the stand-in: [port] [--declare marketId yyyy-MM-dd openPana [closePana]]. The same
     * "--declare ..." line can be typed on standard input while it runs.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 8089;
        BackendServer server = start(port);
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--declare")) {
                List<String> a = new ArrayList<>();
                while (++i < args.length && !args[i].startsWith("--")) a.add(args[i]);
                i--;
                server.declare(a);
            }
        }
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            if (w.length > 0 && w[0].equals("--declare")) {
                List<String> a = new ArrayList<>();
                for (int i = 1; i < w.length; i++) a.add(w[i]);
                server.declare(a);
            }
        }
        Thread.currentThread().join();
    }

    private void declare(List<String> a) {
        try {
            Result r = declareResult(Integer.parseInt(a.get(0)), a.get(1), a.get(2), a.size() > 3 ? a.get(3) : null);
            System.out.println("Declared market " + r.market_id + " on " + r.date + ": " + Api.resultText(r));
        } catch (RuntimeException e) {
            System.out.println("Usage: --declare <marketId> <yyyy-MM-dd> <openPana> [<closePana>] (" + e.getMessage() + ")");
        }
    }
}
