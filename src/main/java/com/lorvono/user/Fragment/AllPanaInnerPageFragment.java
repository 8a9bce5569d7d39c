/*
 * Runs a game-entry screen. The user picks a date, then one of the games the server offers for
 * that date and for the game type passed in the arguments, enters a number where the type needs
 * one, and confirms to open Play_GameFragment. The calls form a chain: selecting a date calls
 * available_games, whose result fills the game spinner; selecting a game calls getGameRestriction,
 * which loads the point limit and the points already played. Confirming checks those points,
 * validates the input for the game type, and calculateTime opens the next screen only before the
 * game's start time. getGameRatio separately fills the ratio label and the video button.
 */
package com.lorvono.user.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.AlreadyPlayedModel;
import com.lorvono.user.model.AvailableGameModel.AvailableGameModel;
import com.lorvono.user.model.AvailableGameModel.AvailableGameResponseModel;
import com.lorvono.user.model.GameData.GameRatioResponse;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Takes no constructor arguments. It reads "gametype" and "view" from getArguments(), and both
 * must be present because init and the back-key handler call methods on them directly.
 */
public class AllPanaInnerPageFragment extends Fragment {

    LinearLayout gamedate_layout,home_lay,layentersp,layenterjodi,layenterright;
    Spinner game_TypeSpin, date_spinner,edtrightDigit;
    TextView btn_confirmpla;
    String sharedPref = "MatkaGames";
    private UserSessionManager session;
    TextView pointbalance_txt, text_gamename, date_txt, how_to_game_type,gameRatio_txt,gameName_txt,txtrightdigit;
    /**
     * selectedDate is set only by the date spinner listener. It stays empty until that spinner
     * reports a selection, and is later sent with the restriction request and parsed by
     * calculateTime.
     */
    String selectedItem = "", selectedDate = "", token;
    ImageView play_btn;
    String UserToken;
    String gametype = "";
    /**
     * Label text for the payout ratio. For all_pana it is built by appending the three pana
     * ratios; for every other type each response replaces it. It is passed to Play_GameFragment
     * under "gameRatio".
     */
    String gameRatio = "";
    /**
     * Filled by init with eleven dd-MM-yyyy strings, starting with today; bindClick copies it into
     * the date spinner.
     */
    ArrayList<String> days = new ArrayList<>();
    EditText edtdistinctDigit,edtjodi;
    ArrayList<AvailableGameModel> gamelist_params = new ArrayList<>();
    /**
     * Holds the "game-session" labels shown in the game spinner, kept index-aligned with gamelist.
     * The spinner listener searches gamelist to map a label back to its model.
     */
    ArrayList<String> selected_GameList = new ArrayList<>();
    ArrayList<AvailableGameModel> gamelist = new ArrayList<>();
    /**
     * One entry per key of the server's already_played object for the chosen game. Its size
     * decides whether the confirm button checks remainingPoints.
     */
    ArrayList<AlreadyPlayedModel> alreadyPlayedList = new ArrayList<>();
    String gameSession;
    /**
     * Either the text "unlimited" or a number. In the numeric case it is parsed to compute
     * remainingPoints.
     */
    String user_point_play_limit;
    /**
     * Running total of the already_played values, reset to zero at the start of each successful
     * restriction response.
     */
    int addedPlayedValue = 0;
    SharedPreferences preferences;
    SharedPreferences.Editor user_editor;
    /**
     * Static, so it is shared by every instance of this fragment. getGameRestriction refills it
     * with one entry per already-played key of the chosen game, date and session.
     */
    public static ArrayList<Integer> already_PlayedDigitList = new ArrayList<>();

    String user_limit;
    /**
     * The limit minus the total already played. It is recomputed only when already_played has
     * entries and the limit is numeric; otherwise it keeps its earlier value, which the confirm
     * button then does not read.
     */
    int remainingPoints;
    ImageButton imv_notif;
    Button noticount;
    TextView txtBalance;
    /**
     * Static copy of the "view" argument, handed on to Play_GameFragment under the same key.
     */
    public static String gameMenu;
    /**
     * The game chosen in the game spinner. It stays null until a label matches, and while it is
     * null every confirm path shows "Game Not Available".
     */
    AvailableGameModel selectedGames;
    String game_id;
    String balance;

    ScrollView scrollView;
    /**
     * org.json copy of the already_played object, made so its keys can be iterated.
     */
    JSONObject jsonObject;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.allpanainner_layout, container, false);
        MainActivity.currentFragment = "AllPanaInnerPageFragment";
        session = new UserSessionManager(getActivity());
        // The session supplies the token that every request here sends as a Bearer authorization
        // value.
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");
        balance = user.get("balance");
        // init must run before bindClick. bindClick builds the date spinner from days, which init
        // fills, and its listeners use gametype, which init reads.
        init(view);
        bindClick();

        gameMenu = getArguments().getString("view");

        // The root view must be focusable and hold focus to receive key events, so the back key
        // reaches the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each back press once instead of on both the
                // down and the up event.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // The "view" argument names the menu this screen was opened from, and back
                        // replaces this fragment with that menu. "AllPana" and "playGame" both
                        // lead to AllPanaGameFragment.
                        if (getArguments().getString("view").equalsIgnoreCase("sangamGame")) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_layout, new SangamGamesFragment(), "SangamGamesFragment")
                                    .commit();
                        } else if (getArguments().getString("view").equalsIgnoreCase("singleDigit")) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace
                                            (R.id.frame_layout, new SingleDigitGamesFragment(), "SingleDigitGamesFragment")
                                    .commit();
                        } else if (getArguments().getString("view").equalsIgnoreCase("allJodi")) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_layout, new AllJodiFragment(), "AllJodiFragment")
                                    .commit();
                        } else if (getArguments().getString("view").equalsIgnoreCase("AllPana")) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_layout, new AllPanaGameFragment(), "AllPanaGameFragment")
                                    .commit();
                        } else if (getArguments().getString("view").equalsIgnoreCase("playGame")) {
                            getActivity().getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.frame_layout, new AllPanaGameFragment(), "AllPanaGameFragment")
                                    .commit();
                        }
                        // Back is consumed for any "view" value. A value that matches no branch
                        // leaves the screen in place.
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Binds the views, builds the date list, sets the title and help text, and shows the input row
     * each game type needs, then starts the ratio request. The group jodi and two-digit panel
     * types show the two-digit text field, digit_based_double_digit and all_pana show the
     * right-digit spinner, and the motor types show the distinct-digit field.
     */
    private void init(View view) {

        how_to_game_type = view.findViewById(R.id.how_to_game_type);
        scrollView = view.findViewById(R.id.scrollView);


        gameRatio_txt = view.findViewById(R.id.gameRatio_txt);
        gamedate_layout = view.findViewById(R.id.gamedate_layout);
        gameName_txt = view.findViewById(R.id.gameName_txt);
        date_txt = view.findViewById(R.id.date_txt);
        game_TypeSpin = view.findViewById(R.id.game_TypeSpin);
        date_spinner = view.findViewById(R.id.date_spinner);
        btn_confirmpla = view.findViewById(R.id.btn_confirmpla);
        layenterjodi = view.findViewById(R.id.layenterjodi);
        layenterright = view.findViewById(R.id.layenterright);
        layentersp = view.findViewById(R.id.layentersp);
        edtdistinctDigit = view.findViewById(R.id.edtdistinctDigit);
        edtrightDigit = view.findViewById(R.id.edtrightDigit);
        edtjodi = view.findViewById(R.id.edtjodi);
        text_gamename = view.findViewById(R.id.text_gamename);
        play_btn = view.findViewById(R.id.play_btn);
        txtrightdigit = view.findViewById(R.id.txtrightdigit);
        Date c = new Date();
        // This pattern must match the one calculateTime uses when it parses selectedDate together
        // with the game time.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        Calendar cal = Calendar.getInstance();
        // Today plus the next ten days
        for (int i = 0; i <= 10; i++) {
            String formattedDate = df.format(cal.getTime());
            days.add(formattedDate);
            cal.add(Calendar.DATE, 1);
            Log.d("Days$i", "date :" + days.toString());
        }
        Gson gson = new Gson();
        Bundle bundle = new Bundle();


        // gamelist_params is the same list object MainActivity holds, not a copy. gamelist is
        // pointed at it only inside the loop, so with an empty list it stays the fresh empty list.
        // The labels built here are never shown, because the game spinner adapter is set only
        // after available_games answers, and that method clears them first.
        gamelist_params = MainActivity.availableGameList;

        for (int i = 0; i < gamelist_params.size(); i++) {
            gamelist = gamelist_params;
            selected_GameList.add(gamelist.get(i).getSchedule_game() + "-" + gamelist.get(i).getSchedule_session());
        }

        // A gametype not listed below keeps the layout's default texts and input rows. It still
        // requests its ratio and takes the plain confirm path that needs only a selected game.
        gametype = getArguments().getString("gametype");

        if (gametype.equals("single_pana")) {
            text_gamename.setText("Play Single Pana Game");
            how_to_game_type.setText("HOW TO Play Single Pana Game ?");
        } else if (gametype.equals("double_pana")) {
            text_gamename.setText("Play Double Pana Game");
            how_to_game_type.setText("HOW TO Play Double Pana Game ?");
        } else if (gametype.equals("triple_pana")) {
            text_gamename.setText("Play Triple Pana Game");
            how_to_game_type.setText("HOW TO Play Triple Pana Game ?");
        } else if (gametype.equals("half_sangam")) {
            text_gamename.setText("Play Half Sangam Game");
            how_to_game_type.setText("HOW TO Play Half Sangam Game ?");
        } else if (gametype.equals("full_sangam")) {
            text_gamename.setText("Play Full Sangam Game");
            how_to_game_type.setText("HOW TO Play Full Sangam Game ?");
        } else if (gametype.equals("single_digit")) {
            text_gamename.setText("Play Single Digit Game");
            how_to_game_type.setText("HOW TO Play Single Digit Game ?");
        } else if (gametype.equals("bracket_double_digit")) {
            text_gamename.setText("Play Red Bracket Jodi Game");
            how_to_game_type.setText("HOW TO Play Red Bracket Jodi Game ?");
        } else if (gametype.equals("group_double_digit")) {
            text_gamename.setText("Play Group Jodi Game");
            layenterjodi.setVisibility(View.VISIBLE);
            edtjodi.setHint("Enter Value From 00 To 99");
            how_to_game_type.setText("HOW TO Play Group Jodi Game ?");
        } else if (gametype.equals("two_digit_panel")) {
            text_gamename.setText("Play Two Digit Panel Game");
            layenterjodi.setVisibility(View.VISIBLE);
            edtjodi.setHint("Enter Value From 00 To 99");
            how_to_game_type.setText("HOW TO Play Two Digit Panel Game ?");
        } else if (gametype.equals("digit_based_double_digit")) {
            text_gamename.setText("Play Digit Based Jodi Game");
            layenterright.setVisibility(View.VISIBLE);
            how_to_game_type.setText("HOW TO Play Digit Based Jodi Game ?");
        } else if (gametype.equals("all_pana")) {
            text_gamename.setText("Play All Pana Game");
            layenterright.setVisibility(View.VISIBLE);
            txtrightdigit.setText("Enter A Number");
            how_to_game_type.setText("HOW TO Play All Pana Game ?");
        } else if (gametype.equals("sp_motor")) {
            text_gamename.setText("Play SP Motor Game");
            layentersp.setVisibility(View.VISIBLE);
            how_to_game_type.setText("HOW TO Play SP Motor Game ?");
        } else if (gametype.equals("dp_motor")) {
            text_gamename.setText("Play DP Motor Game");
            layentersp.setVisibility(View.VISIBLE);
            how_to_game_type.setText("HOW TO Play DP Motor Game ?");
        } else if (gametype.equals("double_digit")) {
            text_gamename.setText("Play Double Digit Game");
            how_to_game_type.setText("HOW TO Play double_digit Game ?");
        } else if (gametype.equals("choice_pana")) {
            text_gamename.setText("Play Choice Pana Game");
            how_to_game_type.setText("HOW TO Play choice_pana Game ?");
        }

        // Starting from single_pana lets the success handler continue the chain, since it branches
        // on the requested name as well as on gametype.
        if (gametype.equals("all_pana")) {
            getGameRatio(getActivity(), "single_pana");
        } else {
            getGameRatio(getActivity(), gametype);
        }
    }

    /**
     * Wires the two spinners and the confirm button. Setting the date adapter makes the spinner
     * report its first item, which starts the chain: date listener, available_games, game spinner
     * adapter, game listener, getGameRestriction.
     */
    private void bindClick() {

        // Copies days, so the adapter's data is separate from the field.
        ArrayList<String> gameDateList = new ArrayList<>(days);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, gameDateList);
        date_spinner.setAdapter(adapter);

        // Before any listener fires, the label shows the spinner's first item, today's date.
        date_txt.setText(date_spinner.getSelectedItem().toString());

        date_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
                ((TextView) adapter.getChildAt(0)).setTextColor(Color.RED);
                String selected_date = date_spinner.getSelectedItem().toString();
                // The spinner items are the strings of gameDateList themselves, so the first match
                // is the selected date. It is stored in selectedDate before the game request uses
                // it.
                for (String date : gameDateList) {
                    if (date.contains(selected_date)) {
                        selectedDate = date;
                        Log.e("selectedDate", selectedDate);
                        date_txt.setText(selectedDate);
                        // Each new date reloads the games. The result replaces the game spinner's
                        // adapter and so triggers a new restriction request.
                        available_games(getActivity(), selectedDate, gametype);
                        break;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });

        game_TypeSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long l) {

                ((TextView) adapter.getChildAt(0)).setTextColor(Color.RED);
                String selected_date = game_TypeSpin.getSelectedItem().toString();
                Log.i("Selected game : ", selected_date);
                gameName_txt.setText(selected_date);
                // A label is matched back to its model by rebuilding the same "game-session"
                // string. The first model whose label contains the chosen text wins; with no
                // match, selectedGames, game_id and gameSession keep their earlier values.
                for (AvailableGameModel availableGameModel : gamelist) {
                    String gameItem = availableGameModel.getSchedule_game() + "-" + availableGameModel.getSchedule_session();
                    if (gameItem.contains(selected_date)) {
                        selectedGames = availableGameModel;
                        selectedItem = gameItem;
                        game_id = availableGameModel.getGame_id();
                        gameName_txt.setText(selectedItem);
                        gameSession = availableGameModel.getSchedule_session();
                        break;
                    }
                }
                // Runs on every game selection, using the stored selectedDate. Its result feeds
                // the point check in the confirm button below.
                getGameRestriction(getActivity(), gametype, game_id, selectedDate, gameSession);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        btn_confirmpla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The point check applies only when something has already been played. Example: a
                // limit of "1000" with already_played values 400 and 600 gives remainingPoints 0,
                // so the toast is shown; with "unlimited" the click always proceeds to
                // onConfirmClicked.
                if (alreadyPlayedList.size() > 0) {

                    if (remainingPoints <= 0 && !user_point_play_limit.equalsIgnoreCase("unlimited")) {
                        Toast.makeText(getActivity(), "You have already played with all points", Toast.LENGTH_LONG).show();
                    } else {
                        onConfirmClicked();
                    }
                } else {
                    onConfirmClicked();
                }
            }
        });
    }

    /**
     * Scrolls to the bottom and hides the keyboard, then validates the input row for the current
     * game type. Every branch that passes ends in calculateTime, and only when selectedGames and
     * its schedule game are both non-null.
     */
    private void onConfirmClicked() {

        scrollView.fullScroll(View.FOCUS_DOWN);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btn_confirmpla.getWindowToken(), 0);

        // The motor types need at least four characters, no leading zero and no repeated
        // character. Example: "1234" passes, "0123" fails the zero check, and "1123" fails because
        // removeDuplicates blanks the second '1'.
        if (gametype.equals("sp_motor") || gametype.equals("dp_motor")) {
            if (edtdistinctDigit.getText().toString().isEmpty()) {
                Snackbar.make(btn_confirmpla, "Please Enter Valid number with minimum 4 digit length", Snackbar.LENGTH_LONG).show();
            } else if (edtdistinctDigit.getText().length() >= 4) {
                if (edtdistinctDigit.getText().length() > 1 && edtdistinctDigit.getText().toString().startsWith("0")) {
                    Snackbar.make(btn_confirmpla, "Please Enter Valid number", Snackbar.LENGTH_LONG).show();
                } else {
                    char[] characters = edtdistinctDigit.getText().toString().trim().toCharArray();
                    removeDuplicates(characters);
                    // removeDuplicates blanks repeats in place, so stripping '\0' shortens the
                    // string when a repeat was found.
                    if (new String(characters).replace("\0", "").length() != characters.length) {
                        DriverManager.println("Repeated elements found");
                        Snackbar.make(btn_confirmpla, "Please Enter Valid number with minimum 4 digit length", Snackbar.LENGTH_LONG).show();
                    } else {
                        if (selectedGames == null) {
                            Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
                        } else {
                            if (selectedGames.getSchedule_game() != null) {
                                calculateTime(selectedGames);
                            } else {
                                Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
                            }
                        }

                    }

                }
            } else {
                Snackbar.make(btn_confirmpla, "Please Enter Valid number with minimum 4 digit length", Snackbar.LENGTH_LONG).show();
            }
        } else if (gametype.equals("digit_based_double_digit") || gametype.equals("all_pana")) {
            // These types read the right-digit spinner's selected item instead of a text field,
            // and an empty item text is rejected.
            if (edtrightDigit.getSelectedItem().toString().isEmpty()) {
                Snackbar.make(btn_confirmpla, "Please Enter Valid number", Snackbar.LENGTH_LONG).show();
            } else {
                if (selectedGames == null) {
                    Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
                } else {
                    if (selectedGames.getSchedule_game() != null) {
                        calculateTime(selectedGames);
                    } else {
                        Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } else if (gametype.equals("two_digit_panel")) {
            // Two-digit panel needs at least two characters and rejects "01" through "09"; "00"
            // and "10" are accepted.
            if (edtjodi.getText().toString().isEmpty() || edtjodi.getText().length() == 1) {
                Snackbar.make(btn_confirmpla, "Please Enter Valid number", Snackbar.LENGTH_LONG).show();
            } else {
                if (edtjodi.getText().toString().equalsIgnoreCase("01") ||
                        edtjodi.getText().toString().equalsIgnoreCase("02") ||
                        edtjodi.getText().toString().equalsIgnoreCase("03") ||
                        edtjodi.getText().toString().equalsIgnoreCase("04") ||
                        edtjodi.getText().toString().equalsIgnoreCase("05") ||
                        edtjodi.getText().toString().equalsIgnoreCase("06") ||
                        edtjodi.getText().toString().equalsIgnoreCase("07") ||
                        edtjodi.getText().toString().equalsIgnoreCase("08") ||
                        edtjodi.getText().toString().equalsIgnoreCase("09")) {
                    Snackbar.make(btn_confirmpla, "Please Enter Valid number", Snackbar.LENGTH_LONG).show();
                } else {
                    if (selectedGames == null) {
                        Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
                    } else {
                        if (selectedGames.getSchedule_game() != null) {
                            calculateTime(selectedGames);
                        } else {
                            Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } else if (gametype.equals("group_double_digit")) {
            // Group jodi only needs at least two characters.
            if (edtjodi.getText().toString().isEmpty() || edtjodi.getText().length() == 1) {
                Snackbar.make(btn_confirmpla, "Please Enter Valid number", Snackbar.LENGTH_LONG).show();
            } else {
                if (selectedGames == null) {
                    Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
                } else {
                    if (selectedGames.getSchedule_game() != null) {
                        calculateTime(selectedGames);
                    } else {
                        Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // All other types need no typed number, only a selected game.
            if (selectedGames == null) {
                Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
            } else {
                if (selectedGames.getSchedule_game() != null) {
                    calculateTime(selectedGames);
                } else {
                    Snackbar.make(btn_confirmpla, "Game Not Available", Snackbar.LENGTH_LONG).show();
                }
            }
        }

    }

    // Marks repeated characters with '\0' using a bit set
    public void removeDuplicates(final char[] x) {
        int j = 0;
        int set_ = 0;
        while (j < x.length) {
            // The shift count is x[j] - 'a', which is negative for digits. Java keeps only the low
            // five bits of an int shift count, so '0' (48 - 97 = -49) uses bit 15 and '9' (-40)
            // uses bit 24, giving each digit its own bit.
            if ((set_ & (1 << (x[j] - 'a'))) > 0)
                x[j] = 0;
            else
                set_ |= (1 << (x[j] - 'a'));
            j++;
        }
    }

    /**
     * Loads the games for a date and gametype. On success, gamelist and the spinner labels are
     * replaced, and the adapter is set only while the fragment is attached. A "suspended" status
     * restarts MainActivity, and the message toast is shown either way. An answer without a body
     * (an HTTP error status) goes to onError.
     */
    void available_games(Context context, String selectedDate, String gametype) {
        Retrofit retrofit = APIClient.getClient(context);
        ApiService service = retrofit.create(ApiService.class);
        service.get_available_games("Bearer " + token, selectedDate, gametype)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AvailableGameResponseModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<AvailableGameResponseModel> response) {
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        Log.e("res_code_getResponse", "" + response.code());

                        String success = response.body().getSuccess();
                        String message = response.body().getMessage();
                        if (success.equalsIgnoreCase("true")) {

                            // The labels are cleared and rebuilt from the new list so that they
                            // stay index-aligned with gamelist.
                            selected_GameList.clear();
                            // From here on, gamelist is the server's list and no longer the
                            // MainActivity list assigned in init.
                            gamelist = response.body().getAvailableGamesArray().getGameLists();
                            for (int i = 0; i < gamelist.size(); i++) {
                                selected_GameList.add(gamelist.get(i).getSchedule_game() + "-" + gamelist.get(i).getSchedule_session());
                            }

                            Log.e("gamelist==>", "" + gamelist.toString());
                            Log.e("selected_GameList==>", "" + selected_GameList.toString());

                            if (getActivity() != null) {
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, selected_GameList);
                                // Setting the adapter makes the game spinner report its first
                                // item, which runs the game listener and a restriction request for
                                // that game.
                                game_TypeSpin.setAdapter(adapter);
                            }

                        } else {
                            if (response.body().getStatus() != null && response.body().getStatus().equalsIgnoreCase("suspended")) {
                                Intent gotomain = new Intent(getActivity(), MainActivity.class);
                                startActivity(gotomain);
                                getActivity().overridePendingTransition(0, 0);
                            }
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The body runs only on API level 26 or higher, where java.time exists; on older releases
     * nothing happens. Play is allowed while the current moment is before the selected date
     * combined with the game's time, and the selection is then handed to Play_GameFragment.
     */
    private final void calculateTime(AvailableGameModel selectedGames) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("HH:mm:ss");
            android.icu.text.SimpleDateFormat actual_formatter = new android.icu.text.SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String actualTime = actual_formatter.format(new Date());
            // getTime() must be in HH:mm:ss form. LocalTime.parse throws DateTimeParseException
            // otherwise, and the same text is parsed again below together with the date.
            String startTime = selectedGames.getTime();
            LocalTime start = LocalTime.parse(actualTime, dtf);
            LocalTime end = LocalTime.parse(startTime, dtf);

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm aa");
            String formattedDate = df.format(c.getTime());


            // Example: with today's date selected and a game time of "14:30:00", confirming works
            // until 14:30:00 today. With a later date selected it works whatever the current time
            // is.
            LocalDateTime getGameTime = LocalDateTime.parse(selectedDate + " " + startTime, DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss"));

            Log.d("getCurrentDateTime", formattedDate);

            if (LocalDateTime.now().isBefore(getGameTime)) {
                // The Duration is between two times of day, ignoring dates, and is only split into
                // parts and printed. Example: now 10:15:30 and a start of 14:30:00 give 4 hours 14
                // minutes 30 seconds.
                Duration difference = Duration.between(start, end);
                long hours = difference.toHours();
                difference = difference.minusHours(hours);

                long minutes = difference.toMinutes();
                difference = difference.minusMinutes(minutes);

                long seconds = difference.getSeconds();
                System.out.format("%d hours %d minutes %d seconds%n", hours, minutes, seconds);

                Gson gson = new Gson();
                Fragment fragment = new Play_GameFragment();
                // Everything Play_GameFragment needs travels in this bundle. The chosen game is
                // serialized to JSON with Gson, and "jodinumber" is filled from whichever input
                // row the game type uses.
                Bundle bundle = new Bundle();
                bundle.putString("game_type", gametype);
                bundle.putString("gameRatio", gameRatio);
                bundle.putString("selected_date", selectedDate);
                bundle.putString("selected_game", gson.toJson(selectedGames));
                bundle.putString("selectedItem", selectedItem);
                bundle.putString("view", gameMenu);
                bundle.putString("userLimit", user_limit);
                bundle.putString("gameName", gameName_txt.getText().toString());

                if (gametype.equals("group_double_digit") || gametype.equals("two_digit_panel")) {
                    bundle.putString("jodinumber", edtjodi.getText().toString());
                }
                if (gametype.equals("digit_based_double_digit") || gametype.equals("all_pana")) {
                    bundle.putString("jodinumber", edtrightDigit.getSelectedItem().toString());
                }
                if (gametype.equals("sp_motor") || gametype.equals("dp_motor")) {
                    bundle.putString("jodinumber", edtdistinctDigit.getText().toString());
                }

                fragment.setArguments(bundle);
                // add, not replace, places Play_GameFragment over this one in frame_layout, so
                // this fragment stays in the container.
                getFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();

            } else {
                Snackbar.make(btn_confirmpla, "Time Over", Snackbar.LENGTH_LONG).show();
                System.out.println("Stop time must not be before start time");
            }

        }
    }

    /**
     * Fetches the ratio and video link for one game name. On success the play button is bound to
     * that video and the ratio label is updated; on failure a "suspended" status restarts
     * MainActivity and the message toast is shown.
     */
    void getGameRatio(Context context, String game) {
        Retrofit retrofit = APIClient.getClient(context);
        ApiService service = retrofit.create(ApiService.class);
        service.getGameData("Bearer " + token, game)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<GameRatioResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<GameRatioResponse> getResponse) {
                        if (getResponse.body() == null) { onError(new HttpException(getResponse)); return; }
                        Log.e("res_code_getResponse", "" + getResponse.code());

                        String success = getResponse.body().getSuccess();
                        String message = getResponse.body().getMessage();
                        if (success.equalsIgnoreCase("true")) {

                            // Each successful response replaces this listener, so after a full
                            // all_pana chain the button opens the triple_pana video.
                            play_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openYoutubeLink(getResponse.body().getGameDataModel().getVideo());
                                }
                            });


                            // All pana shows the single, double and triple pana ratios, fetched one after another
                            if (gametype.equals("all_pana")) {
                                if (game.equals("single_pana")) {
                                    // Parts are appended as they arrive, and the label is set
                                    // after each step, so it shows one, then two, then three
                                    // ratios.
                                    gameRatio = gameRatio + "Single Pana " + getResponse.body().getGameDataModel().getRatio();
                                    // The next request starts only from this success branch, so a
                                    // failure at any step ends the chain there.
                                    getGameRatio(getActivity(), "double_pana");
                                } else if (game.equals("double_pana")) {
                                    gameRatio = gameRatio + "Double Pana " + getResponse.body().getGameDataModel().getRatio();
                                    getGameRatio(getActivity(), "triple_pana");
                                } else if (game.equals("triple_pana")) {
                                    gameRatio = gameRatio + "Triple Pana " + getResponse.body().getGameDataModel().getRatio();
                                }
                            } else {
                                gameRatio = getResponse.body().getGameDataModel().getRatio();
                            }
                            gameRatio_txt.setText("(" + gameRatio + ")");
                        } else {
                            if (getResponse.body().getStatus() != null && getResponse.body().getStatus().equalsIgnoreCase("suspended")) {
                                Intent gotomain = new Intent(getActivity(), MainActivity.class);
                                startActivity(gotomain);
                                getActivity().overridePendingTransition(0, 0);
                            }
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Receives the video link from getGameRatio and starts an ACTION_VIEW intent for it. If
     * starting it throws, a second intent with the same URI is started, and a failure of that one
     * is not caught here.
     */
    private void openYoutubeLink(String ratio) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratio));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(ratio));
        try {
            startActivity(appIntent);
        } catch (Exception ex) {
            startActivity(webIntent);
        }
    }

    /**
     * Loads, for one game type, game id, date and session, the user's point limit and the points
     * already played, behind a progress dialog. A successful answer resets and refills
     * addedPlayedValue, remainingPoints, alreadyPlayedList and already_PlayedDigitList, which the
     * confirm button reads.
     */
    void getGameRestriction(Context context, String gameType, String gameSchedule
            , String selectedDate, String session) {

        Constant.showProgressDialog(getActivity());

        Retrofit retrofit = APIClient.getClient(context);
        ApiService service = retrofit.create(ApiService.class);
        service.getGameRestriction("Bearer " + token, gameType, gameSchedule, selectedDate, session)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        Log.e("res_code_getResponse", "" + response.code());
                        // The dialog is closed before the body is inspected, so it also closes on
                        // error statuses; onError and onComplete close it again.
                        Constant.dismissProgressDialog();
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        JsonObject responseJson = response.body();
                        // success and message must be present as JSON primitives. Gson's get
                        // returns null for a missing member, and getAsString on it throws a
                        // NullPointerException.
                        String success = responseJson.get("success").getAsString();
                        String message = responseJson.get("message").getAsString();
                        if (success.equalsIgnoreCase("true")) {
                            addedPlayedValue = 0;
                            alreadyPlayedList.clear();
                            already_PlayedDigitList.clear();
                            JsonObject data = responseJson.get("data").getAsJsonObject();
                            // user_limit is passed on to Play_GameFragment as "userLimit".
                            user_point_play_limit = data.get("user_point_play_limit").getAsString();
                            user_limit = data.get("user_limit").getAsString();

                            JsonObject alreadyPlayed = data.get("already_played").getAsJsonObject();

                            try {
                                // The Gson object is parsed again with org.json only to iterate
                                // its keys. If parsing fails, jsonObject keeps its earlier value.
                                jsonObject = new JSONObject(alreadyPlayed.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Iterator<String> iter = jsonObject.keys();

                            while (iter.hasNext()) {
                                try {
                                    String key = iter.next();
                                    int value = jsonObject.getInt(key);

                                    // Example: a limit of "1000" and already_played {"123": 250,
                                    // "456": 300} give totals of 250 and then 550, so
                                    // remainingPoints ends at 450.
                                    addedPlayedValue = addedPlayedValue + value;

                                    if (!user_point_play_limit.equalsIgnoreCase("unlimited")) {
                                        remainingPoints = Integer.parseInt(user_point_play_limit) - addedPlayedValue;
                                    }

                                    AlreadyPlayedModel player = new AlreadyPlayedModel();
                                    player.setPlayed_Key(key);
                                    player.setPlayed_ValueKey(value);
                                    alreadyPlayedList.add(player);
                                    // Keys must be integer text. Integer.valueOf("045") yields 45,
                                    // so a leading zero is not kept in this list.
                                    already_PlayedDigitList.add(Integer.valueOf(key));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        } else {
                            // On a false success flag, the limits and played lists keep their
                            // earlier values.
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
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
