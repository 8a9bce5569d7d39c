/*
 * Stand-in for the app's backend, which cannot be had here: the stand-in server's in-memory state.
 * The seed is the class-path file /backend-data.json (stubs/backend/resources), read by Gson into
 * these classes; field names are the seed's keys. Every record id comes from one counter, so a bet,
 * a ledger entry and any other record never share an id.
 */
package stub.backend;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {

    public App app;
    public List<Setting> settings = new ArrayList<>();
    public Upi upi;
    public List<Member> members = new ArrayList<>();
    public List<GameType> game_types = new ArrayList<>();
    public List<Market> markets = new ArrayList<>();
    public List<String> restricted = new ArrayList<>();
    public List<Result> results = new ArrayList<>();
    public List<Bet> bets = new ArrayList<>();
    public List<Entry> ledger = new ArrayList<>();
    public List<PointRequest> requests = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<Post> posts = new ArrayList<>();
    public List<UpiTxn> upi_transactions = new ArrayList<>();
    /** token -> member id; a login adds one, so a member may hold several. */
    public Map<String, Integer> tokens = new HashMap<>();
    public int next_id = 1000;

    /** Reads the seed file from the class path. */
    static State load() {
        try (Reader in = new InputStreamReader(State.class.getResourceAsStream("/backend-data.json"), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, State.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /backend-data.json from the class path", e);
        }
    }

    int nextId() {
        return next_id++;
    }

    public static class App {
        public String version, app_url, update_message;
    }

    public static class Setting {
        public String setting_key, value;
    }

    public static class Upi {
        public String vpa, merchant_name, type;
    }

    public static class Member {
        public int id;
        public String username, password, name, email, mobile, referral, inviter;
        /** "verified" or "pending"; "active" or "suspended". */
        public String verification, status;
        public double balance;
        /** user_limit: most points in one betting submission; point_play_limit: "unlimited" or the
         * most points a member may play on one game, date and session. */
        public String user_limit, point_play_limit;
        /** Last phone code (otp), last password-reset code, last app/login/status value, push token. */
        public String otp, reset_otp, last_status, last_seen, fcm_token;
    }

    public static class GameType {
        public String name, title, ratio, video;
    }

    public static class Market {
        public int id;
        /** Bid times HH:mm:ss: open_time closes the open session, close_time the close session. */
        public String title, open_time, close_time;
    }

    public static class Result {
        public int id, market_id;
        /** date yyyy-MM-dd; close_pana is null while only the open result is declared. */
        public String date, open_pana, close_pana, created_at;
    }

    public static class Bet {
        public int id, user_id, transaction_id, market_id, points;
        /** game_date yyyy-MM-dd; status pending, win, lost or cancelled. */
        public String game_date, session, game_type, number, status, created_at;
        public String open_digit, close_digit, open_number, close_number;
        /** Amount credited (wins only) and the win ledger entry that paid it. */
        public Double win;
        public Integer win_id;
    }

    public static class Entry {
        public int id, user_id;
        /** Signed: debits are negative. type bet, win, refund, deposit or withdraw. */
        public double points;
        public String type, particulars, created_at;
        public Integer result_id;
    }

    public static class PointRequest {
        public int id, user_id, amount;
        /** type is the label the app sends; status pending, success or cancel. */
        public String type, status, remark, created_at;
    }

    public static class Account {
        public int id, user_id;
        public String ac_name, ac_number, type, ifsc_code, branch, created_at;
    }

    public static class Notification {
        public int id, user_id;
        public String type, message, created_at;
    }

    public static class Post {
        public int id, user_id;
        /** A reply has parent_id; a post has market_id. */
        public Integer market_id, parent_id;
        public String comment, created_at;
        /** member id -> "1" (up) or "0" (down). */
        public Map<String, String> votes = new HashMap<>();
    }

    public static class UpiTxn {
        public int user_id;
        /** status generated, pending or success. */
        public String transaction_id, reference_id, status, amount, vpa, service_transaction_id;
    }
}
