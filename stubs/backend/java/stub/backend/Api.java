/*
 * Stand-in for the app's backend, which cannot be had here: the endpoints of the app's ApiService,
 * each computed from the in-memory State and the request. Every failure is {"success":"false",
 * "message":..., "status":...}; BackendServer sends it as HTTP 200 except where the app checks another
 * code (otp, account/delete).
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stub.backend.State.Account;
import stub.backend.State.Bet;
import stub.backend.State.Entry;
import stub.backend.State.GameType;
import stub.backend.State.Market;
import stub.backend.State.Member;
import stub.backend.State.Notification;
import stub.backend.State.PointRequest;
import stub.backend.State.Post;
import stub.backend.State.Result;
import stub.backend.State.UpiTxn;

class Api {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The app's own date format (available-games, restriction/data, betting). */
    static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final int PAGE_SIZE = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A refusal: becomes {"success":"false","message":message,"status":status}. */
    static class Fail extends RuntimeException {
        final String status;

        Fail(String message) {
            this(message, "failed");
        }

        Fail(String message, String status) {
            super(message);
            this.status = status;
        }
    }

    State s;

    Api(State s) {
        this.s = s;
    }

    /** Answers one request: p holds the query and body fields, bearer the Authorization header. */
    JsonObject handle(String path, String method, Map<String, String> p, String bearer) {
        switch (path) {
            case "login": return login(p);
            case "register": return register(p);
            case "otp": return otp(p);
            case "verification": return verification(me(bearer), p);
            case "forget/username": return forgetUsername(p);
            case "forget/password/otp": return forgetPasswordOtp(p);
            case "forget/password": return forgetPassword(p);
            case "password/update": return passwordUpdate(me(bearer), p);
            case "app/login/status": return loginStatus(me(bearer), p);
            case "fcm/update": return fcmUpdate(me(bearer), p);
            case "setting/get": return settings();
            case "app/update": return appUpdate(p);
            case "balance": return balance(me(bearer));
            case "transactions": return transactions(me(bearer), p);
            case "betting-description": return bettingDescription(me(bearer), p, false);
            case "winning-description": return bettingDescription(me(bearer), p, true);
            case "restriction/data": return restrictionData(me(bearer), p);
            case "betting": return betting(me(bearer), p);
            case "betting/delete": return bettingDelete(me(bearer), p);
            case "betting/cancel/all": return bettingCancelAll(me(bearer), p);
            case "game/restricted": return gameRestricted(me(bearer));
            case "available-games": return availableGames(me(bearer), p);
            case "game/data": return gameData(me(bearer), p);
            case "bidding-times": return biddingTimes(me(bearer));
            case "game/rates": return gameRates(me(bearer));
            case "market": return market(me(bearer));
            case "market/chart": return marketChart(me(bearer), p);
            case "transaction-requests": return requests(me(bearer), p);
            case "transaction-requests/submit": return requestSubmit(me(bearer), p);
            case "transaction-requests/delete": return requestDelete(me(bearer), p);
            case "upi/credentials": return upiCredentials(me(bearer));
            case "upi/transaction/generate": return upiGenerate(me(bearer));
            case "upi/transaction": return upiTransaction(me(bearer), p);
            case "account": return "GET".equals(method) ? accounts(me(bearer), "Accounts") : accountSave(me(bearer), p, null);
            case "account/save": return accountSave(me(bearer), p, null);
            case "account/update": return accountSave(me(bearer), p, own(me(bearer), p.get("account_id")));
            case "account/delete": return accountDelete(me(bearer), p);
            case "notification": return notifications(me(bearer));
            case "notification/clear": return notificationClear(me(bearer));
            case "forum/index": return forumIndex(me(bearer));
            case "forum/post/submit": return forumSubmit(me(bearer), p);
            case "forum/post/vote": return forumVote(me(bearer), p);
            case "forum/post/delete": return forumDelete(me(bearer), p);
            case "forum/post/update": return forumUpdate(me(bearer), p);
            default: throw new Fail("Unknown endpoint " + path);
        }
    }

    // ---- members and sessions ----

    /** The member of a "Bearer <token>" header. */
    Member me(String bearer) {
        String token = bearer != null && bearer.startsWith("Bearer ") ? bearer.substring(7).trim() : null;
        Integer id = token == null ? null : s.tokens.get(token);
        if (id == null) {
            throw new Fail("Your session has expired, please log in again", "unauthorized");
        }
        Member m = member(id);
        if ("suspended".equalsIgnoreCase(m.status)) {
            throw new Fail("Your account is suspended", "suspended");
        }
        return m;
    }

    Member member(int id) {
        for (Member m : s.members) if (m.id == id) return m;
        return null;
    }

    Member memberBy(String username) {
        for (Member m : s.members) if (m.username.equalsIgnoreCase(String.valueOf(username))) return m;
        return null;
    }

    String newToken(Member m) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, m.id);
        return token;
    }

    static String code() {
        return String.valueOf(1000 + RANDOM.nextInt(9000));
    }

    JsonObject login(Map<String, String> p) {
        Member m = memberBy(p.get("username"));
        if (m == null || !m.password.equals(p.get("password"))) throw new Fail("Invalid username or password");
        if ("suspended".equalsIgnoreCase(m.status)) throw new Fail("Your account is suspended", "suspended");
        return ok("Login successful").with("data", profile(m, newToken(m))).json;
    }

    JsonObject profile(Member m, String token) {
        return obj().put("id", m.id).put("username", m.username).put("name", m.name).put("email", m.email)
                .put("mobile", m.mobile).put("token", token).put("status", m.status).put("verification", m.verification)
                .put("referral", m.referral).put("balance", fmt(m.balance)).json;
    }

    JsonObject register(Map<String, String> p) {
        for (String k : new String[]{"name", "username", "mobile", "password"}) {
            if (empty(p.get(k))) throw new Fail("Please enter " + k);
        }
        for (Member o : s.members) {
            if (o.username.equalsIgnoreCase(p.get("username"))) throw new Fail("This username is already taken");
            if (o.mobile.equals(p.get("mobile"))) throw new Fail("This mobile number is already registered");
        }
        Member m = new Member();
        m.id = s.nextId();
        m.name = p.get("name");
        m.username = p.get("username");
        m.email = p.get("email");
        m.mobile = p.get("mobile");
        m.password = p.get("password");
        m.inviter = p.get("referral");
        m.referral = m.username.toUpperCase() + m.id;
        m.verification = "pending";
        m.status = "active";
        m.user_limit = "10000";
        m.point_play_limit = "unlimited";
        m.otp = code();
        s.members.add(m);
        JsonObject data = profile(m, newToken(m));
        data.addProperty("otp", m.otp);
        return ok("Registered successfully").with("data", data).json;
    }

    /** Sends (remembers) a phone code; answered with HTTP 201 by BackendServer. */
    JsonObject otp(Map<String, String> p) {
        Member m = null;
        for (Member o : s.members) if (o.mobile.equals(p.get("mobile"))) m = o;
        if (m == null) throw new Fail("This mobile number is not registered");
        m.otp = code();
        return ok("Code send successfully").put("otp", m.otp).json;
    }

    /** The typed code comes as "otp" and must be the one last sent to the member's phone. */
    JsonObject verification(Member m, Map<String, String> p) {
        if (p.get("otp") == null || !p.get("otp").equals(m.otp)) throw new Fail("Please enter valid otp");
        m.verification = "verified";
        return ok("Your mobile number is verified").json;
    }

    JsonObject forgetUsername(Map<String, String> p) {
        for (Member m : s.members) {
            if (m.mobile.equals(p.get("mobile"))) return ok("Your username is " + m.username).json;
        }
        throw new Fail("No account is registered with this mobile number");
    }

    JsonObject forgetPasswordOtp(Map<String, String> p) {
        Member m = memberBy(p.get("username"));
        if (m == null) throw new Fail("No account has this username");
        m.reset_otp = code();
        return ok("The code is sent to your registered mobile number")
                .with("data", obj().put("user_id", m.id).json).json;
    }

    /** The code sent (by SMS) for the reset comes back as "otp" with the new password. */
    JsonObject forgetPassword(Map<String, String> p) {
        Member m = member(toInt(p.get("user_id")));
        if (m == null || m.reset_otp == null) throw new Fail("Please ask for a code first");
        if (!m.reset_otp.equals(p.get("otp"))) throw new Fail("Please enter valid otp");
        if (empty(p.get("password"))) throw new Fail("Please enter the new password");
        m.password = p.get("password");
        JsonObject data = obj().put("user_id", m.id).put("otp", m.reset_otp).json;
        m.reset_otp = null;
        return ok("Your password is changed").with("data", data).json;
    }

    JsonObject passwordUpdate(Member m, Map<String, String> p) {
        if (!m.password.equals(p.get("old_password"))) throw new Fail("The old password is wrong");
        if (empty(p.get("password")) || !p.get("password").equals(p.get("password_confirmation"))) {
            throw new Fail("The new password and its confirmation do not match");
        }
        m.password = p.get("password");
        return ok("Your password is updated").json;
    }

    JsonObject loginStatus(Member m, Map<String, String> p) {
        m.last_status = p.get("status");
        m.last_seen = now();
        return ok("Status saved").json;
    }

    JsonObject fcmUpdate(Member m, Map<String, String> p) {
        if (empty(p.get("fcm_token"))) throw new Fail("No push token was sent");
        m.fcm_token = p.get("fcm_token");
        return ok("Push token saved").json;
    }

    // ---- settings and version ----

    JsonObject settings() {
        JsonArray list = new JsonArray();
        for (State.Setting x : s.settings) list.add(obj().put("setting_key", x.setting_key).put("value", x.value).json);
        return ok("Settings").with("settings", list).json;
    }

    JsonObject appUpdate(Map<String, String> p) {
        if (s.app.version.equals(p.get("version"))) throw new Fail("Your app is up to date");
        return ok(s.app.update_message).with("data", obj().put("version", s.app.version).put("app_url", s.app.app_url).json).json;
    }

    // ---- balance and ledger ----

    JsonObject balance(Member m) {
        return ok("Balance").put("data", fmt(m.balance)).json;
    }

    Entry entry(Member m, double points, String type, String particulars, Integer resultId) {
        Entry e = new Entry();
        e.id = s.nextId();
        e.user_id = m.id;
        e.points = points;
        e.type = type;
        e.particulars = particulars;
        e.result_id = resultId;
        e.created_at = now();
        m.balance = round(m.balance + points);
        s.ledger.add(e);
        return e;
    }

    JsonObject transactions(Member m, Map<String, String> p) {
        String type = p.get("type") == null ? "" : p.get("type");
        String date = p.get("date") == null ? "" : p.get("date");
        List<Entry> rows = new ArrayList<>();
        for (Entry e : s.ledger) {
            if (e.user_id == m.id && (type.isEmpty() || type.equals(e.type)) && (date.isEmpty() || e.created_at.startsWith(date))) {
                rows.add(e);
            }
        }
        rows.sort(Comparator.comparingInt((Entry e) -> e.id).reversed());
        int page = Math.max(1, toInt(p.get("page")));
        int last = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            Entry e = rows.get(i);
            data.add(obj().put("id", e.id).put("user_id", e.user_id).put("points", fmt(e.points)).put("type", e.type)
                    .put("particulars", e.particulars).put("result_id", e.result_id).put("created_at", e.created_at)
                    .put("can_delete", String.valueOf("bet".equals(e.type) && !cancellable(e.id).isEmpty())).json);
        }
        JsonObject tx = obj().put("current_page", page).put("last_page", last).put("total", rows.size()).with("data", data).json;
        return ok("Transactions").with("data", obj().put("balance", fmt(m.balance)).with("transactions", tx).json).json;
    }

    JsonObject bettingDescription(Member m, Map<String, String> p, boolean wins) {
        int id = toInt(p.get("transaction_id"));
        Entry e = null;
        for (Entry x : s.ledger) if (x.id == id && x.user_id == m.id) e = x;
        if (e == null || !(wins ? "win" : "bet").equals(e.type)) throw new Fail("No such transaction");
        JsonArray list = new JsonArray();
        boolean settled = true;
        for (Bet b : s.bets) {
            if (wins ? Integer.valueOf(id).equals(b.win_id) : b.transaction_id == id && !"cancelled".equals(b.status)) {
                settled &= !"pending".equals(b.status);
                list.add(obj().put("id", b.id).put("game_type", b.game_type).put("number", b.number).put("points", b.points)
                        .put("open_digit", b.open_digit).put("close_digit", b.close_digit).put("open_number", b.open_number)
                        .put("close_number", b.close_number).put("status", b.status).put("win", b.win == null ? null : fmt(b.win))
                        .put("can_delete", String.valueOf(isCancellable(b))).put("created_at", b.created_at).json);
            }
        }
        JsonObject holder = obj().with("bittingLists", list).put("status", settled && list.size() > 0 ? "published" : null).json;
        return ok("Bets").put("status", m.status).with("bittingData_list", holder).json;
    }

    // ---- betting ----

    Market market(int id) {
        for (Market x : s.markets) if (x.id == id) return x;
        return null;
    }

    GameType type(String name) {
        for (GameType t : s.game_types) if (t.name.equals(name)) return t;
        return null;
    }

    Result result(int marketId, String date) {
        for (Result r : s.results) if (r.market_id == marketId && r.date.equals(date)) return r;
        return null;
    }

    /** Jodi and sangam types play the open session only (they need both results). */
    static boolean openOnly(String gameType) {
        return gameType.contains("double_digit") || gameType.contains("sangam");
    }

    /** A session takes bets before its bid time on that date and while its result is not declared. */
    boolean sessionOpen(Market mk, LocalDate date, String session) {
        boolean close = "close".equalsIgnoreCase(session);
        LocalDateTime cut = LocalDateTime.of(date, LocalTime.parse(close ? mk.close_time : mk.open_time));
        Result r = result(mk.id, date.toString());
        return LocalDateTime.now().isBefore(cut) && (r == null || close && r.close_pana == null);
    }

    boolean isCancellable(Bet b) {
        return "pending".equals(b.status) && sessionOpen(market(b.market_id), LocalDate.parse(b.game_date), b.session);
    }

    List<Bet> cancellable(int transactionId) {
        List<Bet> list = new ArrayList<>();
        for (Bet b : s.bets) if (b.transaction_id == transactionId && isCancellable(b)) list.add(b);
        return list;
    }

    static LocalDate appDate(String text) {
        try {
            return LocalDate.parse(text, APP_DATE);
        } catch (Exception e) {
            throw new Fail("Please choose a valid date");
        }
    }

    /** The digit and pana fields a number stands for: {open_digit, close_digit, open_number, close_number}. */
    static String[] fields(String type, String session, String number) {
        String n = number == null ? "" : number.replaceAll("[^0-9]", "");
        String[] parts = number == null ? new String[0] : number.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        boolean close = "close".equalsIgnoreCase(session);
        if (type.equals("single_digit") && n.length() == 1) {
            return close ? new String[]{null, n, null, null} : new String[]{n, null, null, null};
        } else if (type.contains("double_digit") && n.length() == 2) {
            return new String[]{n.substring(0, 1), n.substring(1), null, null};
        } else if (type.equals("half_sangam") && parts.length == 2 && parts[0].length() == 1 && parts[1].length() == 3) {
            return new String[]{parts[0], null, null, parts[1]};
        } else if (type.equals("half_sangam") && n.length() == 4) {
            return new String[]{null, n.substring(3), n.substring(0, 3), null};
        } else if (type.equals("full_sangam") && n.length() == 6) {
            return new String[]{null, null, n.substring(0, 3), n.substring(3)};
        } else if (!type.equals("single_digit") && !type.contains("double_digit") && !type.contains("sangam") && n.length() == 3) {
            return close ? new String[]{null, null, null, n} : new String[]{null, null, n, null};
        }
        return null;
    }

    /** The ratio of a bet: all_pana pays at the single, double or triple pana ratio of the number. */
    double ratio(String gameType, String number) {
        String name = gameType;
        if (gameType.equals("all_pana")) {
            long distinct = number.chars().distinct().count();
            name = distinct == 1 ? "triple_pana" : distinct == 2 ? "double_pana" : "single_pana";
        }
        GameType t = type(name);
        return t == null ? 0 : Double.parseDouble(t.ratio);
    }

    String title(String gameType) {
        GameType t = type(gameType);
        return t != null ? t.title : gameType.replace('_', ' ');
    }

    int played(Member m, int marketId, String date, String session, Map<String, Integer> perNumber) {
        int sum = 0;
        for (Bet b : s.bets) {
            if (b.user_id == m.id && b.market_id == marketId && b.game_date.equals(date) && !"cancelled".equals(b.status)
                    && (session == null || session.equalsIgnoreCase(b.session))) {
                sum += b.points;
                if (perNumber != null) {
                    String key = b.number.replaceAll("[^0-9]", "");
                    perNumber.put(key, perNumber.getOrDefault(key, 0) + b.points);
                }
            }
        }
        return sum;
    }

    JsonObject restrictionData(Member m, Map<String, String> p) {
        Market mk = market(toInt(p.get("game_id")));
        if (mk == null) throw new Fail("Please choose a game");
        Map<String, Integer> perNumber = new LinkedHashMap<>();
        played(m, mk.id, appDate(p.get("game_date")).toString(), p.get("game_session"), perNumber);
        JsonObject already = new JsonObject();
        for (Map.Entry<String, Integer> x : perNumber.entrySet()) already.addProperty(x.getKey(), x.getValue());
        return ok("Limits").with("data", obj().put("user_point_play_limit", m.point_play_limit).put("user_limit", m.user_limit)
                .with("already_played", already).json).json;
    }

    /** Multipart fields game_type, game_id, game_date (dd-MM-yyyy), game_session and bets, a JSON
     * array of {"number","points"}. */
    JsonObject betting(Member m, Map<String, String> p) {
        String gameType = String.valueOf(p.get("game_type"));
        if (type(gameType) == null && !gameType.equals("all_pana")) throw new Fail("Unknown game type");
        if (s.restricted.contains(gameType)) throw new Fail("This game is closed for now");
        Market mk = market(toInt(p.get("game_id")));
        if (mk == null) throw new Fail("Please choose a game");
        String session = "close".equalsIgnoreCase(p.get("game_session")) ? "close" : "open";
        LocalDate date = appDate(p.get("game_date"));
        if (!sessionOpen(mk, date, session)) throw new Fail("Betting time is over for this game");
        JsonArray list;
        try {
            list = JsonParser.parseString(String.valueOf(p.get("bets"))).getAsJsonArray();
        } catch (Exception e) {
            throw new Fail("Please play at least one number");
        }
        if (list.size() == 0) throw new Fail("Please play at least one number");
        List<Bet> made = new ArrayList<>();
        int total = 0;
        for (JsonElement x : list) {
            JsonObject o = x.getAsJsonObject();
            Bet b = new Bet();
            b.number = o.has("number") ? o.get("number").getAsString() : null;
            b.points = o.has("points") ? toInt(o.get("points").getAsString()) : 0;
            String[] f = fields(gameType, session, b.number);
            if (f == null) throw new Fail("Invalid number " + b.number);
            if (b.points <= 0) throw new Fail("Please enter the points for " + b.number);
            b.open_digit = f[0];
            b.close_digit = f[1];
            b.open_number = f[2];
            b.close_number = f[3];
            total += b.points;
            made.add(b);
        }
        if (!"unlimited".equalsIgnoreCase(m.user_limit) && total > toInt(m.user_limit)) {
            throw new Fail("You can play at most " + m.user_limit + " points at a time");
        }
        if (!"unlimited".equalsIgnoreCase(m.point_play_limit)
                && played(m, mk.id, date.toString(), session, null) + total > toInt(m.point_play_limit)) {
            throw new Fail("You have already played with all points of your limit");
        }
        if (total > m.balance) throw new Fail("Insufficient balance");
        Entry e = entry(m, -total, "bet", mk.title + " " + session + " - " + title(gameType) + " (" + date.format(APP_DATE) + ")", null);
        for (Bet b : made) {
            b.id = s.nextId();
            b.user_id = m.id;
            b.transaction_id = e.id;
            b.market_id = mk.id;
            b.game_date = date.toString();
            b.session = session;
            b.game_type = gameType;
            b.status = "pending";
            b.created_at = e.created_at;
            s.bets.add(b);
        }
        return ok("Your bet is placed").with("data", obj().put("transaction_id", e.id).put("balance", fmt(m.balance)).json).json;
    }

    JsonObject cancel(Member m, List<Bet> bets, Entry of) {
        if (bets.isEmpty()) throw new Fail("This bet can no longer be cancelled");
        int sum = 0;
        for (Bet b : bets) {
            b.status = "cancelled";
            sum += b.points;
        }
        entry(m, sum, "refund", "Cancelled: " + of.particulars, null);
        return ok(sum + " points are returned to your wallet").put("balance", fmt(m.balance)).json;
    }

    Entry betEntry(Member m, int id) {
        for (Entry e : s.ledger) if (e.id == id && e.user_id == m.id && "bet".equals(e.type)) return e;
        return null;
    }

    /** Cancels one bet; the app's ledger screen sends a bet entry's id, which cancels that entry's bets. */
    JsonObject bettingDelete(Member m, Map<String, String> p) {
        int id = toInt(p.get("betting_id"));
        for (Bet b : s.bets) {
            if (b.id == id && b.user_id == m.id) {
                List<Bet> one = new ArrayList<>();
                if (isCancellable(b)) one.add(b);
                return cancel(m, one, betEntry(m, b.transaction_id));
            }
        }
        Entry e = betEntry(m, id);
        if (e == null) throw new Fail("No such bet");
        return cancel(m, cancellable(id), e);
    }

    JsonObject bettingCancelAll(Member m, Map<String, String> p) {
        Entry e = betEntry(m, toInt(p.get("transaction_id")));
        if (e == null) throw new Fail("No such transaction");
        return cancel(m, cancellable(e.id), e);
    }

    // ---- results (declared by the operator: BackendServer.declareResult) ----

    static String digit(String pana) {
        int sum = 0;
        for (char c : pana.toCharArray()) sum += c - '0';
        return String.valueOf(sum % 10);
    }

    Result declare(int marketId, String date, String openPana, String closePana) {
        Market mk = market(marketId);
        if (mk == null) throw new Fail("No market " + marketId);
        if (openPana == null || !openPana.matches("\\d{3}") || closePana != null && !closePana.matches("\\d{3}")) {
            throw new Fail("A pana is three digits");
        }
        LocalDate day = LocalDate.parse(date);
        Result r = result(marketId, date);
        if (r == null) {
            r = new Result();
            r.id = s.nextId();
            r.market_id = marketId;
            r.date = date;
            s.results.add(r);
        }
        r.open_pana = openPana;
        r.close_pana = closePana;
        r.created_at = now();
        Map<Integer, Entry> paid = new LinkedHashMap<>();
        for (Bet b : s.bets) {
            boolean needsClose = b.close_digit != null || b.close_number != null;
            if (b.market_id != marketId || !b.game_date.equals(date) || !"pending".equals(b.status) || needsClose && closePana == null) {
                continue;
            }
            boolean win = (b.open_digit == null || b.open_digit.equals(digit(openPana)))
                    && (b.open_number == null || b.open_number.equals(openPana))
                    && (b.close_digit == null || b.close_digit.equals(digit(closePana)))
                    && (b.close_number == null || b.close_number.equals(closePana));
            b.status = win ? "win" : "lost";
            if (win) {
                b.win = round(b.points * ratio(b.game_type, b.number));
                Entry e = paid.get(b.transaction_id);
                Member m = member(b.user_id);
                if (e == null) {
                    e = entry(m, 0, "win", mk.title + " - " + title(b.game_type) + " win (" + day.format(APP_DATE) + ")", r.id);
                    paid.put(b.transaction_id, e);
                }
                e.points = round(e.points + b.win);
                m.balance = round(m.balance + b.win);
                b.win_id = e.id;
            }
        }
        for (Member m : s.members) notify(m, "Result", mk.title + " result for " + day.format(APP_DATE) + ": " + resultText(r));
        return r;
    }

    static String resultText(Result r) {
        return r.open_pana + "-" + digit(r.open_pana) + (r.close_pana == null ? "" : digit(r.close_pana) + "-" + r.close_pana);
    }

    // ---- game catalogue and markets ----

    JsonObject gameRestricted(Member m) {
        JsonArray list = new JsonArray();
        for (String t : s.restricted) list.add(t);
        return ok("Restricted games").with("data", list).json;
    }

    JsonObject availableGames(Member m, Map<String, String> p) {
        String gameType = String.valueOf(p.get("game_type"));
        if (type(gameType) == null && !gameType.equals("all_pana")) throw new Fail("Unknown game type", m.status);
        LocalDate date = appDate(p.get("selected_date"));
        JsonArray list = new JsonArray();
        for (Market mk : s.markets) {
            for (String session : openOnly(gameType) ? new String[]{"open"} : new String[]{"open", "close"}) {
                if (sessionOpen(mk, date, session)) {
                    list.add(obj().put("game_id", mk.id).put("schedule_game", mk.title).put("schedule_session", session)
                            .put("time", "open".equals(session) ? mk.open_time : mk.close_time).json);
                }
            }
        }
        if (list.size() == 0) throw new Fail("No game is open for betting on this date", m.status);
        return ok("Available games").put("status", m.status).with("availableGamesArray", obj().with("gameLists", list).json).json;
    }

    JsonObject gameData(Member m, Map<String, String> p) {
        GameType t = type(p.get("game_title"));
        if (t == null) throw new Fail("Unknown game type", m.status);
        return ok(t.title).put("status", m.status).with("gameDataModel", obj().put("ratio", t.ratio).put("video", t.video).json).json;
    }

    JsonObject gameRates(Member m) {
        JsonArray list = new JsonArray();
        for (GameType t : s.game_types) list.add(obj().put("game_name", t.title).put("game_ratio", t.ratio).json);
        return ok("Game rates").with("data", list).json;
    }

    JsonObject biddingTimes(Member m) {
        String today = LocalDate.now().toString();
        JsonArray list = new JsonArray();
        for (Market mk : s.markets) {
            Result r = result(mk.id, today);
            list.add(obj().put("id", mk.id).put("name", mk.title).put("obt", today + " " + mk.open_time).put("cbt", today + " " + mk.close_time)
                    .put("open_result", r == null ? null : r.open_pana + "-" + digit(r.open_pana))
                    .put("close_result", r == null ? null : r.close_pana == null ? "" : digit(r.close_pana) + "-" + r.close_pana).json);
        }
        return ok("Bidding times").with("biddingTime_list", obj().with("games_timings", list).json).json;
    }

    JsonObject market(Member m) {
        JsonArray list = new JsonArray();
        for (Market mk : s.markets) list.add(obj().put("id", mk.id).put("title", mk.title).json);
        return ok("Markets").with("marketList", list).json;
    }

    /** Weeks (Monday to Sunday) counted back from the current one: date_set_start..date_set_end, oldest first. */
    JsonObject marketChart(Member m, Map<String, String> p) {
        Market mk = market(toInt(p.get("game_id")));
        if (mk == null) throw new Fail("No such market");
        int from = toInt(p.get("date_set_start"));
        int to = p.get("date_set_end") == null ? from : toInt(p.get("date_set_end"));
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        JsonArray weeks = new JsonArray();
        for (int w = to; w >= from; w--) {
            JsonArray week = new JsonArray();
            for (int d = 0; d < 7; d++) {
                LocalDate day = monday.minusWeeks(w).plusDays(d);
                Result r = result(mk.id, day.toString());
                boolean closed = r != null && r.close_pana != null;
                week.add(obj().put("date", day.format(APP_DATE)).put("color", null)
                        .put("open_digit", r == null ? "***" : r.open_pana)
                        .put("result_number", r == null ? "**" : digit(r.open_pana) + (closed ? digit(r.close_pana) : "*"))
                        .put("close_digit", closed ? r.close_pana : "***").json);
            }
            weeks.add(week);
        }
        return ok("Chart").with("data", weeks).json;
    }

    // ---- point requests ----

    JsonObject requests(Member m, Map<String, String> p) {
        String search = p.get("search") == null ? "" : p.get("search").toLowerCase();
        List<PointRequest> rows = new ArrayList<>();
        for (int i = s.requests.size() - 1; i >= 0; i--) {
            PointRequest r = s.requests.get(i);
            if (r.user_id == m.id && (r.amount + " " + r.type + " " + r.status + " " + r.created_at).toLowerCase().contains(search)) rows.add(r);
        }
        int page = Math.max(1, toInt(p.get("page")));
        int last = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (PointRequest r : rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE))) {
            list.add(obj().put("id", r.id).put("user_id", r.user_id).put("amount", r.amount).put("type", r.type)
                    .put("status", r.status).put("remark", r.remark).put("created_at", r.created_at).json);
        }
        return ok("Requests").with("data", obj().put("current_page", page).put("last_page", last).with("data", list).json).json;
    }

    static boolean isDeposit(String type) {
        return type != null && type.toLowerCase().contains("deposit");
    }

    JsonObject requestSubmit(Member m, Map<String, String> p) {
        String type = p.get("type");
        if (empty(type)) throw new Fail("Please choose the request type");
        int points = toInt(p.get("points"));
        int min = toInt(s.settings.get(isDeposit(type) ? 0 : 2).value);
        if (points < min) throw new Fail("The minimum is " + min + " points");
        if (!isDeposit(type) && points > m.balance) throw new Fail("Insufficient balance");
        PointRequest r = new PointRequest();
        r.id = s.nextId();
        r.user_id = m.id;
        r.amount = points;
        r.type = type;
        r.status = "pending";
        r.created_at = now();
        s.requests.add(r);
        if (!isDeposit(type)) entry(m, -points, "withdraw", "Withdraw request " + r.id, null);
        return ok("Your request is sent").json;
    }

    JsonObject requestDelete(Member m, Map<String, String> p) {
        int id = toInt(p.get("transaction_request_id"));
        for (PointRequest r : s.requests) {
            if (r.id == id && r.user_id == m.id && "pending".equals(r.status)) {
                s.requests.remove(r);
                if (!isDeposit(r.type)) entry(m, r.amount, "refund", "Withdraw request " + r.id + " deleted", null);
                return ok("Request deleted").json;
            }
        }
        throw new Fail("Only a pending request of yours can be deleted");
    }

    /** The operator's answer to a pending request (BackendServer.settleRequest). */
    void settleRequest(int id, boolean approve, String remark) {
        for (PointRequest r : s.requests) {
            if (r.id == id && "pending".equals(r.status)) {
                Member m = member(r.user_id);
                r.status = approve ? "success" : "cancel";
                r.remark = remark;
                if (approve && isDeposit(r.type)) entry(m, r.amount, "deposit", "Deposit request " + r.id, null);
                if (!approve && !isDeposit(r.type)) entry(m, r.amount, "refund", "Withdraw request " + r.id + " cancelled", null);
                notify(m, "Transaction", "Your request of " + r.amount + " points is " + (approve ? "completed" : "cancelled"));
                return;
            }
        }
        throw new Fail("No pending request " + id);
    }

    // ---- UPI ----

    JsonObject upiCredentials(Member m) {
        return ok("UPI credentials").with("data", obj().put("vpa", s.upi.vpa).put("merchant_name", s.upi.merchant_name)
                .put("type", s.upi.type).json).json;
    }

    JsonObject upiGenerate(Member m) {
        UpiTxn t = new UpiTxn();
        t.user_id = m.id;
        t.transaction_id = "TXN" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        t.reference_id = "REF" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        t.status = "generated";
        s.upi_transactions.add(t);
        return ok("Transaction generated").with("data", obj().put("transaction_id", t.transaction_id).put("reference_id", t.reference_id).json).json;
    }

    JsonObject upiTransaction(Member m, Map<String, String> p) {
        UpiTxn t = null;
        for (UpiTxn x : s.upi_transactions) if (x.user_id == m.id && x.transaction_id.equals(p.get("transaction_id"))) t = x;
        if (t == null) throw new Fail("Unknown transaction");
        if ("success".equals(t.status)) throw new Fail("This payment is already credited");
        double amount;
        try {
            amount = round(Double.parseDouble(p.get("amount")));
        } catch (Exception e) {
            throw new Fail("Invalid amount");
        }
        if (amount <= 0) throw new Fail("Invalid amount");
        t.amount = fmt(amount);
        t.vpa = p.get("vpa");
        t.service_transaction_id = p.get("service_transaction_id");
        if (p.get("reference_id") != null) t.reference_id = p.get("reference_id");
        if ("success".equalsIgnoreCase(p.get("status"))) {
            t.status = "success";
            entry(m, amount, "deposit", "UPI recharge " + t.transaction_id, null);
            notify(m, "Transaction", fmt(amount) + " points are added to your wallet");
            return ok(fmt(amount) + " points are added to your wallet").json;
        }
        t.status = "pending";
        return ok("Your payment is pending; it will be credited once it is confirmed").json;
    }

    // ---- payout accounts ----

    Account own(Member m, String id) {
        for (Account a : s.accounts) if (a.user_id == m.id && a.id == toInt(id)) return a;
        throw new Fail("No such account");
    }

    JsonObject accounts(Member m, String message) {
        JsonArray list = new JsonArray();
        for (Account a : s.accounts) {
            if (a.user_id == m.id) {
                list.add(obj().put("id", a.id).put("ac_name", a.ac_name).put("ac_number", a.ac_number).put("type", a.type)
                        .put("ifsc_code", a.ifsc_code).put("branch", a.branch).put("created_at", a.created_at).json);
            }
        }
        return ok(message).with("accounts", list).json;
    }

    JsonObject accountSave(Member m, Map<String, String> p, Account a) {
        if (empty(p.get("ac_name")) || empty(p.get("ac_number")) || empty(p.get("type"))) {
            throw new Fail("Please fill in the name, the number and the type");
        }
        if (a == null) {
            a = new Account();
            a.id = s.nextId();
            a.user_id = m.id;
            a.created_at = now();
            s.accounts.add(a);
        }
        a.ac_name = p.get("ac_name");
        a.ac_number = p.get("ac_number");
        a.type = p.get("type");
        a.ifsc_code = p.get("ifsc_code");
        a.branch = p.get("branch");
        return accounts(m, "Account saved");
    }

    /** Answered with HTTP 200 when deleted, 404 otherwise (the app reads only the code). */
    JsonObject accountDelete(Member m, Map<String, String> p) {
        s.accounts.remove(own(m, p.get("account_id")));
        return accounts(m, "Account deleted");
    }

    // ---- notifications ----

    void notify(Member m, String type, String message) {
        Notification n = new Notification();
        n.id = s.nextId();
        n.user_id = m.id;
        n.type = type;
        n.message = message;
        n.created_at = now();
        s.notifications.add(n);
    }

    JsonObject notifications(Member m) {
        JsonArray list = new JsonArray();
        for (int i = s.notifications.size() - 1; i >= 0; i--) {
            Notification n = s.notifications.get(i);
            if (n.user_id == m.id) {
                list.add(obj().put("id", n.id).put("type", n.type).put("message", n.message).put("created_at", n.created_at).json);
            }
        }
        return ok("Notifications").with("notificationListModel", obj().with("notificationLists", list).json).json;
    }

    JsonObject notificationClear(Member m) {
        s.notifications.removeIf(n -> n.user_id == m.id);
        return ok("Notifications cleared").json;
    }

    // ---- forum ----

    Post post(int id) {
        for (Post x : s.posts) if (x.id == id) return x;
        return null;
    }

    JsonObject postJson(Post x) {
        int up = 0, down = 0;
        for (String v : x.votes.values()) if ("1".equals(v)) up++; else down++;
        JsonArray replies = new JsonArray();
        for (Post r : s.posts) if (Integer.valueOf(x.id).equals(r.parent_id)) replies.add(postJson(r));
        Market mk = x.market_id == null ? null : market(x.market_id);
        return obj().put("id", x.id).put("user_id", x.user_id).put("market_id", x.market_id).put("parent_id", x.parent_id)
                .put("comment", x.comment).put("created_at", x.created_at).put("status", "1")
                .put("upvotes", up).put("downvotes", down).put("total_replies", replies.size())
                .with("userForum", obj().put("id", x.user_id).put("username", member(x.user_id).username).json)
                .with("gameModel", obj().put("id", x.market_id).put("title", mk == null ? "" : mk.title).json)
                .with("repliesForumList", replies).json;
    }

    JsonObject forumIndex(Member m) {
        JsonArray list = new JsonArray();
        for (int i = s.posts.size() - 1; i >= 0; i--) if (s.posts.get(i).parent_id == null) list.add(postJson(s.posts.get(i)));
        return ok("Forum").with("data", list).json;
    }

    Post mine(Member m, Map<String, String> p) {
        Post x = post(toInt(p.get("comment_id")));
        if (x == null) throw new Fail("No such post");
        if (x.user_id != m.id) throw new Fail("You can change only your own posts");
        return x;
    }

    JsonObject forumSubmit(Member m, Map<String, String> p) {
        if (empty(p.get("post"))) throw new Fail("Please write something");
        Post x = new Post();
        if (!empty(p.get("parent_id"))) {
            Post parent = post(toInt(p.get("parent_id")));
            if (parent == null) throw new Fail("No such post");
            x.parent_id = parent.id;
            x.market_id = parent.market_id;
        } else {
            Market mk = market(toInt(p.get("market_id")));
            if (mk == null) throw new Fail("Please select market");
            x.market_id = mk.id;
        }
        x.id = s.nextId();
        x.user_id = m.id;
        x.comment = p.get("post");
        x.created_at = now();
        s.posts.add(x);
        return ok(x.parent_id == null ? "Your post is published" : "Your reply is published").json;
    }

    JsonObject forumVote(Member m, Map<String, String> p) {
        Post x = post(toInt(p.get("comment_id")));
        if (x == null) throw new Fail("No such post");
        x.votes.put(String.valueOf(m.id), "1".equals(p.get("type")) ? "1" : "0");
        return ok("Your vote is counted").json;
    }

    JsonObject forumDelete(Member m, Map<String, String> p) {
        Post x = mine(m, p);
        s.posts.removeIf(r -> r == x || Integer.valueOf(x.id).equals(r.parent_id));
        return ok("Post deleted").json;
    }

    JsonObject forumUpdate(Member m, Map<String, String> p) {
        Post x = mine(m, p);
        if (empty(p.get("edit_post"))) throw new Fail("Please write something");
        x.comment = p.get("edit_post");
        if (x.parent_id == null && market(toInt(p.get("market_id"))) != null) x.market_id = toInt(p.get("market_id"));
        return ok("Post updated").json;
    }

    // ---- helpers ----

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    static int toInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double round(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Points as text: "1000", or "150.5" with its decimals. */
    static String fmt(double v) {
        return BigDecimal.valueOf(round(v)).stripTrailingZeros().toPlainString();
    }

    static Obj ok(String message) {
        return obj().put("success", "true").put("message", message);
    }

    static Obj obj() {
        return new Obj();
    }

    /** A JsonObject builder; null values are kept as JSON null. */
    static class Obj {
        final JsonObject json = new JsonObject();

        Obj put(String key, Object value) {
            if (value == null) json.add(key, JsonNull.INSTANCE);
            else if (value instanceof Number) json.addProperty(key, (Number) value);
            else json.addProperty(key, value.toString());
            return this;
        }

        Obj with(String key, JsonElement value) {
            json.add(key, value);
            return this;
        }
    }
}
