/*
 * Builds the bettable numbers for one game type, lets the rows of JodiAdapter write points into
 * the static playedlist, and posts the entries that hold points as one multipart request. Data
 * goes from the arguments to numbersOf, then to one JodiAdapter row per number. Typed points go to
 * playedlist, then updateTotal, then shownlist, which PlayedItemAdapter shows and sendBetting
 * sends. All of this state is static, so every instance shares it and onCreateView clears it.
 * total_txt and playedItemAdapter must be set before the first updateTotal call. refusal() is
 * checked after each change and again on submit, before anything is sent.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.JodiAdapter;
import com.lorvono.user.Adapter.PlayedItemAdapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.AvailableGameModel.AvailableGameModel;
import com.lorvono.user.model.GameItem;
import com.lorvono.user.model.GameItemArray;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Play screen, added by AllPanaInnerPageFragment over itself: the numbers of the chosen game type,
 * each with a field for the points played on it, the total against the balance and the user
 * limit, the played list, and the submit that sends the bets. The adapters reach this screen
 * through throw-away instances, so everything they use is static; MainActivity's Back reads
 * gametype, gameMenu and copy_gamelist_params to open the game page again.
 */
public class Play_GameFragment extends Fragment {

    /**
     * gametype picks the branch in numbersOf and is also sent as game_type. balance is the
     * session's text, parsed again by refusal on every check.
     */
    public static String gametype, gameMenu, balance;
    /**
     * Refers to the same list object as MainActivity.availableGameList, so a change to one shows
     * in the other.
     */
    public static ArrayList<AvailableGameModel> copy_gamelist_params = new ArrayList<>();
    /** The numbers typed into, with their points; JodiItemAdapter keeps one entry per number. */
    public static ArrayList<GameItem> playedlist = new ArrayList<>();
    /**
     * Cleared together with the other lists on each new screen.
     */
    public static ArrayList<String> panaarray = new ArrayList<>();
    /** The entries of playedlist that hold points: the played list shown and the bets sent. */
    static ArrayList<GameItem> shownlist = new ArrayList<>();
    /**
     * playedItemAdapter and total_txt hold the views of the latest screen, so the static
     * updateTotal can reach them without an instance.
     */
    static PlayedItemAdapter playedItemAdapter;
    static TextView total_txt;
    /**
     * A text value; no limit applies when it is null or not all digits.
     */
    static String userLimit;
    /**
     * The sum last computed by updateTotal. refusal reads it, so it must be recomputed before
     * refusal is called.
     */
    static double total;
    /**
     * token goes into the "Bearer " header of the bet request. selectedDate is shown in the info
     * line and sent as game_date.
     */
    String token, selectedDate;
    /**
     * Its game_id and schedule_session go into the bet form.
     */
    AvailableGameModel selectedGame;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.play_game_layout, container, false);
        // Records this screen as current in MainActivity's static field.
        MainActivity.currentFragment = "Play_GameFragment";
        UserSessionManager session = new UserSessionManager(getActivity());
        token = session.getUserDetails().get("token");
        balance = session.getBalance().get("balance");

        // The adding fragment must pass arguments; with none, args is null and the getString calls
        // below throw.
        Bundle args = getArguments();
        gametype = args.getString("game_type");
        gameMenu = args.getString("view");
        copy_gamelist_params = MainActivity.availableGameList;
        userLimit = args.getString("userLimit");
        selectedDate = args.getString("selected_date");
        // selected_game arrives as the JSON text of an AvailableGameModel and is parsed back here.
        selectedGame = new Gson().fromJson(args.getString("selected_game"), AvailableGameModel.class);
        // Clearing the shared lists keeps a previous screen's entries from being counted or sent.
        playedlist.clear();
        panaarray.clear();
        shownlist.clear();

        ((TextView) view.findViewById(R.id.playgame_title_txt)).setText(args.getString("gameName"));
        ((TextView) view.findViewById(R.id.playgame_info_txt)).setText(args.getString("selectedItem") + "  " + selectedDate + "  (" + args.getString("gameRatio") + ")");
        ((TextView) view.findViewById(R.id.playgame_balance_txt)).setText("Balance : " + balance);
        // Must be assigned, with playedItemAdapter, before updateTotal("") runs at the end of
        // setup.
        total_txt = view.findViewById(R.id.playgame_total_txt);
        Button submit_btn = view.findViewById(R.id.playgame_submit_btn);

        // One row per number. The row name "88" makes JodiAdapter show the number as the row's
        // label and hide its delete button; the row's one cell takes the points.
        ArrayList<GameItemArray> rows = new ArrayList<>();
        // For example, single_pana yields 120 rows and half_sangam yields 2,200 rows, one per
        // "digit-pana" pair.
        for (String number : numbersOf(gametype, args.getString("jodinumber"))) {
            GameItem item = new GameItem();
            item.setItemName(number);
            ArrayList<GameItem> cells = new ArrayList<>();
            cells.add(item);
            GameItemArray row = new GameItemArray();
            row.setItemName("88");
            row.setItemArray(cells);
            rows.add(row);
        }
        RecyclerView numbers_recycler = view.findViewById(R.id.playgame_recycler);
        numbers_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        numbers_recycler.setAdapter(new JodiAdapter(getActivity(), rows, false));

        RecyclerView played_recycler = view.findViewById(R.id.played_recycler);
        played_recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter holds shownlist itself, so updateTotal refills that same list in place and
        // only notifies.
        playedItemAdapter = new PlayedItemAdapter(getActivity(), shownlist);
        played_recycler.setAdapter(playedItemAdapter);
        // With nothing typed the total is 0, so no message shows unless the balance is below zero.
        updateTotal("");

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here because sendBetting does no check of its own; a refused total
                // never reaches the server.
                String refusal = refusal();
                if (refusal != null) {
                    Toast.makeText(getActivity(), refusal, Toast.LENGTH_LONG).show();
                } else {
                    sendBetting();
                }
            }
        });

        // The root view takes the focus from the game page underneath, whose key listener would
        // otherwise take Back; Back then reaches MainActivity, which opens the game page again.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        return view;
    }

    /**
     * The numbers a game type plays. Jodis are 00 to 99. Panas are the 3-digit numbers whose digits
     * do not decrease when 0 counts as 10: single pana has three different digits, double pana
     * exactly two equal, triple pana all three equal. n is the "jodinumber" argument of the types
     * that expand an entry: the motor digits, the group jodi or panel jodi, or the chosen digit. A
     * sangam number pairs its two parts, "open-close": a digit and a pana (half), two panas (full).
     */
    static List<String> numbersOf(String type, String n) {
        // Digits come first, then jodis, then panas, each in ascending order. The pairing for
        // half_sangam relies on the 10 digits being first.
        ArrayList<String> numbers = new ArrayList<>();
        if (type.equals("single_digit") || type.equals("half_sangam")) {
            for (int d = 0; d < 10; d++) {
                numbers.add("" + d);
            }
        }
        // A group jodi is every jodi whose digits, each taken modulo 5, are those of n, or reversed.
        String cut = type.equals("group_double_digit") ? "" + (n.charAt(0) - '0') % 5 + (n.charAt(1) - '0') % 5 : "";
        for (int a = 0; a < 10; a++) {
            for (int b = 0; b < 10; b++) {
                // Bracket keeps b-a of -5, 0 or 5, such as 00, 05, 50 and 55, which is 20 jodis.
                // digit_based keeps the 10 jodis whose second digit equals n.
                if (type.equals("double_digit")
                        || type.equals("bracket_double_digit") && (b - a) % 5 == 0
                        || type.equals("digit_based_double_digit") && n.equals("" + b)
                        || type.equals("group_double_digit") && (cut.equals("" + a % 5 + b % 5) || cut.equals("" + b % 5 + a % 5))) {
                    numbers.add("" + a + b);
                }
            }
        }
        // Digits run from 1 to 10, with 10 printed as 0, so a ≤ b ≤ c lists each pana once with 0
        // sorted last (1,10,10 gives "100"). That makes 220 panas: 120 single, 90 double and 10
        // triple.
        for (int a = 1; a <= 10; a++) {
            for (int b = a; b <= 10; b++) {
                for (int c = b; c <= 10; c++) {
                    String pana = "" + a % 10 + b % 10 + c % 10;
                    // Counts the strict rises plus one: "128" gives 3, "220" gives 2 and "777"
                    // gives 1.
                    int distinct = 1 + (a < b ? 1 : 0) + (b < c ? 1 : 0);
                    // all_pana keeps panas whose digit sum ends in n; 10 and 0 agree modulo 10, so
                    // n="1" keeps "128" (sum 11). The motor types keep panas whose digits all
                    // appear in n, so n="1234" keeps "123". two_digit_panel keeps panas holding
                    // both of n's digits: for n="12", "128" becomes "28", then "8".
                    if (type.equals("single_pana") && distinct == 3
                            || type.equals("double_pana") && distinct == 2
                            || type.equals("triple_pana") && distinct == 1
                            || type.equals("choice_pana") || type.contains("sangam")
                            || type.equals("all_pana") && n.equals("" + (a + b + c) % 10)
                            || type.equals("sp_motor") && distinct == 3 && pana.replaceAll("[" + n + "]", "").isEmpty()
                            || type.equals("dp_motor") && distinct == 2 && pana.replaceAll("[" + n + "]", "").isEmpty()
                            || type.equals("two_digit_panel") && pana.replaceFirst(n.substring(0, 1), "").replaceFirst(n.substring(1, 2), "").length() == 1) {
                        numbers.add(pana);
                    }
                }
            }
        }
        if (!type.contains("sangam")) {
            return numbers;
        }
        boolean half = type.equals("half_sangam");
        ArrayList<String> pairs = new ArrayList<>();
        // half_sangam pairs each of the 10 digits with each of the 220 panas, giving 2,200 pairs.
        // Any other sangam type pairs every pana with every pana, giving 48,400 pairs such as
        // "128-220".
        for (String open : half ? numbers.subList(0, 10) : numbers) {
            for (String close : half ? numbers.subList(10, numbers.size()) : numbers) {
                pairs.add(open + "-" + close);
            }
        }
        return pairs;
    }

    /**
     * Called by JodiItemAdapter after each value it binds or that is typed: recounts the total of
     * the played list, shows it with the played entries, and refuses a total above the balance or
     * the user limit with a message.
     */
    public static void updateTotal(String value) {
        // Rebuilt from scratch on each call, so an edited or cleared value is never counted twice.
        total = 0;
        shownlist.clear();
        for (GameItem item : playedlist) {
            // Only whole digit strings count. Null, blank or "12.5" values are left out of both
            // the total and the sent list, while "0" is counted and sent.
            if (item.getItemValue() != null && item.getItemValue().matches("\\d+")) {
                total = total + Double.parseDouble(item.getItemValue());
                shownlist.add(item);
            }
        }
        // The cast drops no value here, because only whole numbers are summed.
        total_txt.setText("Total : " + (long) total);
        playedItemAdapter.notifyDataSetChanged();
        String refusal = refusal();
        if (refusal != null) {
            // The method is static, so the toast takes the text view's context instead of
            // getActivity().
            Toast.makeText(total_txt.getContext(), refusal, Toast.LENGTH_LONG).show();
        }
    }

    /** The message that refuses the total, or null when it may be played. */
    static String refusal() {
        // The balance is checked first, so only one message shows: with balance "500" and a total
        // of 600, the balance message wins.
        if (total > Double.parseDouble(balance)) {
            return "Total points are more than your balance";
        }
        // For example, with userLimit "1000" and a total of 1200, this message is returned.
        if (userLimit != null && userLimit.matches("\\d+") && total > Double.parseDouble(userLimit)) {
            return "You can play at most " + userLimit + " points";
        }
        return null;
    }

    /**
     * Sends the bets: game_type, game_id, game_date (dd-MM-yyyy), game_session and bets, a JSON
     * array of {"number", "points"}. On success the server's message is shown, the balance is
     * fetched again and Back opens the game page; a refusal shows its message.
     */
    void sendBetting() {
        // One object per shown entry, with points as the typed text, for example
        // [{"number":"128","points":"10"}].
        JsonArray bets = new JsonArray();
        for (GameItem item : shownlist) {
            JsonObject bet = new JsonObject();
            bet.addProperty("number", item.getItemName());
            bet.addProperty("points", item.getItemValue());
            bets.add(bet);
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("game_type", gametype)
                .addFormDataPart("game_id", selectedGame.getGame_id())
                .addFormDataPart("game_date", selectedDate)
                .addFormDataPart("game_session", selectedGame.getSchedule_session())
                .addFormDataPart("bets", bets.toString())
                .build();

        // Each of onNext, onError and onComplete dismisses this dialog; the shared helper allows
        // repeated dismissal.
        Constant.showProgressDialog(getActivity());
        // The request runs on the io scheduler and its results arrive on the main thread, where
        // the toasts and the dialog can be touched.
        APIClient.getClient(getActivity()).create(ApiService.class).sendBettingApi("Bearer " + token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        Log.e("res_code", "" + response.code());
                        Constant.dismissProgressDialog();
                        // Retrofit leaves the body null for a non-2xx answer. This calls onError
                        // directly, which only logs, so the user sees no message.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        JsonObject responseJson = response.body();
                        // success is read as text and compared with "true" ignoring case; the
                        // server's message is shown either way.
                        String success = responseJson.get("success").getAsString();
                        String message = responseJson.get("message").getAsString();
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        if (success.equalsIgnoreCase("true")) {
                            ((MainActivity) getActivity()).callBalance();
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logged; nothing is shown to the user on failure.
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();
                    }
                });
    }
}
