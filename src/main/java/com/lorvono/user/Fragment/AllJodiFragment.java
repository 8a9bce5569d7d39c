/*
 * Shows a screen of four game-type tiles, hides the ones the server marks as restricted, and opens
 * a page listing today's available games for whichever tile is tapped. On creation it reads the
 * auth token from the session and sends the installed version name to the server, which can
 * trigger a non-cancelable update dialog. It then wires the views and clicks, formats today's
 * date, and fetches the restriction list. A tap stores the chosen game type and calls
 * available_games, which puts the returned list in the static MainActivity.availableGameList and
 * adds AllPanaInnerPageFragment on top with the view tag and game type as arguments. All three
 * network calls register with one CompositeDisposable that is cleared in onDestroyView, and the
 * back key swaps the screen for HomeFragment.
 */
package com.lorvono.user.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.AvailableGameModel.AvailableGameResponseModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import retrofit2.HttpException;
import retrofit2.Response;

public class AllJodiFragment extends Fragment {

    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The outer RelativeLayouts receive the taps; the LinearLayouts on the next line are the ones
     * setData hides.
     */
    RelativeLayout jodi_layout, groupJodi_layout, redBracketJodi_layout, digitBasedJodi_layout;
    LinearLayout all_jodi_layout, all_group_jodi_layout, all_redBracket_layout, all_digitbased_layout;

    RelativeLayout relative_layout;
    UserSessionManager session;
    /**
     * Raw token from the session; every authenticated call prefixes it with "Bearer ".
     */
    String token;
    /**
     * current_date is set once by gettingDate in dd-MM-yyyy form before any tap can read it;
     * gameType holds the last tapped type and is passed along to the next page.
     */
    String current_date, gameType,versionName;
    CountDownTimer countDownTimer ;
    /**
     * Raw JSON elements from the restriction response's "data" array; setData reads each one as a
     * string. Entries are only ever appended, never removed.
     */
    ArrayList<JsonElement> restrictedGamelist = new ArrayList<>();
    /**
     * Shared by all requests so that clearing it in onDestroyView cancels any still in flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_jodi_games, container, false);
        MainActivity.currentFragment="";
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");

        PackageInfo pInfo = null;
        try {
            // Looks up this app's own package; only a NameNotFoundException skips the update
            // check, and it is logged without stopping the rest of setup.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pInfo.versionName;
            callUpdateApi(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Order matters: init must find the views before bindClick attaches listeners to them and
        // before the restriction response reaches setData, and gettingDate must fill current_date
        // before a tap sends it.
        init(view);
        bindClick();
        gettingDate();
        callRestrictionApi();
        // The root view must be focusable and hold focus, otherwise it never receives the back key
        // event handled below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so a single back press, which delivers both a down
                // and an up event, triggers one replace rather than two.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button's click listener
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new HomeFragment(), "HomeFragment").commit();
                    // Returning true consumes the key so the activity's own back handling does not
                    // also run.
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the pending subscriptions, so responses arriving after the view is gone
        // never touch destroyed views, and the container stays usable if the view is created
        // again.
        disposables.clear();
    }

    private void init(View view) {

        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        // jodi Games
        jodi_layout = view.findViewById(R.id.jodi_layout);
        groupJodi_layout = view.findViewById(R.id.groupJodi_layout);
        redBracketJodi_layout = view.findViewById(R.id.redBracketJodi_layout);
        digitBasedJodi_layout = view.findViewById(R.id.digitBasedJodi_layout);
        all_jodi_layout = view.findViewById(R.id.all_jodi_layout);
        all_group_jodi_layout = view.findViewById(R.id.all_group_jodi_layout);
        all_redBracket_layout = view.findViewById(R.id.all_redBracket_layout);
        all_digitbased_layout = view.findViewById(R.id.all_digitbased_layout);
        relative_layout = view.findViewById(R.id.relative_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue,
                R.color.green,
                R.color.md_orange_50,
                R.color.md_purple_900);

        // Pulling to refresh only runs the spinner timer; no request is repeated and the tiles are
        // not reloaded.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startTimer();
            }
        });
    }

    private void startTimer() {

        // With a one-second duration and a one-second interval, onTick keeps the spinner showing
        // and onFinish turns it off about a second after start.
        countDownTimer = new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            public void onFinish() {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                } }

        }.start();
    }


    private void bindClick() {
        jodi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tile sends one of four type strings to the server; the same strings are
                // matched in setData to hide restricted tiles.
                gameType = "double_digit";
                available_games(getActivity(), current_date,gameType);
            }
        });

        groupJodi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameType = "group_double_digit";
                available_games(getActivity(), current_date,gameType);
            }
        });

        redBracketJodi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameType = "bracket_double_digit";
                available_games(getActivity(), current_date,gameType);
            }
        });

        digitBasedJodi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameType = "digit_based_double_digit";
                available_games(getActivity(), current_date,gameType);
            }
        });
    }


    //Available ApI
    void available_games(Context c, String currentDate, String gametype) {
        // Fetches the games available on currentDate for gametype, then either opens the inner
        // page or shows the server's message.
        APIClient.getClient(c)
                .create(ApiService.class)
                .get_available_games("Bearer " + token, currentDate, gametype)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AvailableGameResponseModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(Response<AvailableGameResponseModel> getResponse) {
                        // A non-2xx Retrofit response has a null body, so it is routed to onError
                        // as an HttpException rather than dereferenced.
                        if (getResponse.body() == null) { onError(new HttpException(getResponse)); return; }
                        Log.e("res_code_getResponse", getResponse.code() + "");
                        // The success flag arrives as a string and is compared case-insensitively,
                        // so "TRUE" and "true" both count.
                        String success = getResponse.body().getSuccess();
                        String msg = getResponse.body().getMessage();
                        if (success.equalsIgnoreCase("true")) {
                            Gson gson = new Gson();
                            // The list is handed to the next page through a static field on
                            // MainActivity, not through the bundle, which carries only the view
                            // tag and game type.
                            MainActivity.availableGameList = getResponse.body().getAvailableGamesArray().getGameLists(); //get json Array
                            AllPanaInnerPageFragment nextFrag = new AllPanaInnerPageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("view", "allJodi");
                            bundle.putString("gametype", gametype);
                            nextFrag.setArguments(bundle);
                            // add rather than replace, so this fragment stays in the container
                            // underneath the new page.
                            getFragmentManager().beginTransaction()
                                    .add(R.id.frame_layout, nextFrag)
                                    .commit();
                        } else {
                            // A "suspended" status restarts MainActivity with no transition
                            // animation; the server's message toast below is still shown in that
                            // case.
                            if (getResponse.body().getStatus() != null && getResponse.body().getStatus().equalsIgnoreCase("suspended")) {
                                Intent i = new Intent(getActivity(), MainActivity.class);
                                startActivity(i);
                                getActivity().overridePendingTransition(0, 0);
                            }
                            // Concatenating with "" turns a null message into the text "null"
                            // instead of throwing.
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Network, parse and HTTP errors are logged and a toast is shown. No page
                        // opens.
                        Log.e("e", e + "");
                        Constant.showErrorToast(getActivity());
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }


    //Current day
    private void gettingDate() {
        // java.time is only available from API 26, so older devices format the same dd-MM-yyyy
        // pattern with SimpleDateFormat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime now = LocalDateTime.now();
            String pattern = "dd-MM-yyyy";
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern(pattern);
            current_date = now.format(dtf);
            Log.d("current_date", current_date);
        } else {
            Date myDate = new Date();
            String format = "dd-MM-yyyy";
            // Uses the device's default locale and time zone; for day 5 of month 3 the result
            // begins "05-03-", followed by the four-digit year.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            current_date = formatter.format(myDate);
            Log.d("answer", current_date);
        }

    }

    /**
     * Loads the list of game types this user may not play and hides the matching tiles.
     */
    private void callRestrictionApi() {

        // The progress dialog is dismissed in onNext, onError and onComplete, so whichever path
        // runs first closes it and the later calls repeat the dismissal.
        Constant.showProgressDialog(getActivity());
        APIClient.getClient(getActivity())
                .create(ApiService.class)
                .getGameRestrictedApi("Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<JsonObject> getResponse) {
                        Log.e("res_code", getResponse.code() + "");

                        Gson gson = new Gson();
                        // Dismissed before the null-body check, so the dialog closes even when the
                        // response is routed to onError.
                        Constant.dismissProgressDialog();
                        if (getResponse.body() == null) { onError(new HttpException(getResponse)); return; }
                        JsonObject jsonObject = getResponse.body();
                        String success = jsonObject.get("success").getAsString();
                        String message = jsonObject.get("message").getAsString();
                        if (success.equalsIgnoreCase("true")) {
                            JsonArray jsonArray = null;
                            // A JSON null "data" means no restrictions; setData still runs and
                            // leaves every tile visible.
                            if (jsonObject.get("data").isJsonNull()) {
                                jsonArray = null;
                            } else {
                                jsonArray = jsonObject.get("data").getAsJsonArray();
                            }

                            if (jsonArray != null) {
                                for (int x = 0; x < jsonArray.size(); x++) {
                                    restrictedGamelist.add(jsonArray.get(x));
                                }
                            }
                            // Only reached on success, so a failed or unsuccessful response leaves
                            // all four tiles visible.
                            setData();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", e + "");
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();
                    }
                });
    }

    private void setData() {

        // Each entry is compared case-insensitively against the four type strings, and unknown
        // names are ignored. INVISIBLE rather than GONE keeps the hidden tile's space, so the
        // remaining tiles do not shift position.
        if (restrictedGamelist.size() > 0) {
            for (int i = 0; i < restrictedGamelist.size(); i++) {
                String game = restrictedGamelist.get(i).getAsString();

                if (game.equalsIgnoreCase("double_digit")) {
                    all_jodi_layout.setVisibility(View.INVISIBLE);

                } else if (game.equalsIgnoreCase("group_double_digit")) {
                    all_group_jodi_layout.setVisibility(View.INVISIBLE);

                } else if (game.equalsIgnoreCase("bracket_double_digit")) {
                    all_redBracket_layout.setVisibility(View.INVISIBLE);

                } else if (game.equalsIgnoreCase("digit_based_double_digit")) {
                    all_digitbased_layout.setVisibility(View.INVISIBLE);

                }
            }
        }
    }

    /**
     * Sends the installed version name without an auth header; any success response opens the
     * update dialog with the server's message and app link.
     */
    public void callUpdateApi(String versionName) {

        Constant.showProgressDialog(getActivity());
        APIClient.getClient(getActivity())
                .create(ApiService.class)
                .getVersionUpdate(versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<JsonObject> getResponse) {
                        Log.e("res_code", getResponse.code() + "");
                        // The dialog is closed before the body is read, so a null-body response
                        // still clears it on its way to onError.
                        Constant.dismissProgressDialog();
                        if (getResponse.body() == null) { onError(new HttpException(getResponse)); return; }
                        JsonObject jsonObject = getResponse.body();
                        String success = jsonObject.get("success").getAsString();
                        String message = jsonObject.get("message").getAsString();
                        if (success.equalsIgnoreCase("true")) {
                            // Expects "data" to be an object holding "version" and "app_url"; only
                            // the message and app_url reach the dialog.
                            JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
                            String version = dataObject.get("version").getAsString();
                            String app_url = dataObject.get("app_url").getAsString();
                            showUpdateDialog(message, app_url);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", e + "");
                        Constant.dismissProgressDialog();

                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();
                    }
                });
    }

    private void showUpdateDialog(String msg, String updateUrl) {
        // The dialog is created first and given its custom view afterwards; setView before show()
        // still takes effect on an AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.custom_dialog_update, null);

        TextView txtMessage = view.findViewById(R.id.txt);
        Button btnSubmit = view.findViewById(R.id.btnSubmit);
        txtMessage.setText(msg);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("https://" + updateUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                 startActivity(intent);
            }
        });

        dialog.setView(view);
        // The dialog cannot be closed by back or an outside tap, and the button opens the link
        // without dismissing it, so the dialog is still showing when the user returns.
        dialog.setCancelable(false);
        dialog.show();
    }
}
