/*
 * Shows a menu of pana game types and opens the chosen one for today's date. While the view is
 * created it reads the session token, asks the server whether this app version needs an update,
 * and asks which game types are restricted so their tiles can be hidden. Tapping a tile sets
 * gameType and calls available_games. That call stores the returned list in
 * MainActivity.availableGameList and adds AllPanaInnerPageFragment. Every request runs on the io
 * scheduler, delivers on the main thread and registers in one shared CompositeDisposable, which is
 * cleared when the view is destroyed.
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

import io.reactivex.Observable;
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

/**
 * Each request builds its own ApiService through APIClient and sends the session token as a Bearer
 * header, except the version check, which sends only the version name.
 */
public class AllPanaGameFragment extends Fragment {
    /**
     * Tappable tiles, one per game type; each listener below passes a fixed type key to
     * available_games.
     */
    RelativeLayout allpanna_layout,doublepanna_layout,singlepanna_layout,triplepanna_layout,choicepanna_layout,
            doubPannaMotor_layout,sinle_panna_motor_layout,two_digit_panel_layout,relative_layout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    CountDownTimer countDownTimer;
    /**
     * current_date holds today in dd-MM-yyyy form and is set once per view creation. gameType
     * holds the key of the last tapped tile. token is read from the session and prefixed with
     * "Bearer " on each authorised call.
     */
    String current_date,gameType,currentVersion,token;
    UserSessionManager session;
    /**
     * Filled from the restriction response by appending. Nothing here empties it, so every entry
     * added during the fragment's life stays in it.
     */
    ArrayList<JsonElement> restrictedGamelist=new ArrayList<>();
    /**
     * Every subscription made in this fragment adds its Disposable here, so one clear stops them
     * all.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Wrappers around the tiles; setData hides these, not the clickable RelativeLayouts.
     */
    LinearLayout all_All_pana_layout,all_choice_pana_layout,all_double_pana_layout,
            all_triple_pana_layout,all_sp_motor_layout,all_singlepana_layout,all_dp_motor_layout,all_two_digit_panel_layout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.allpana_game_fagment, container, false);
        MainActivity.currentFragment = "";
        mSwipeRefreshLayout=root.findViewById(R.id.mSwipeRefreshLayout);
        allpanna_layout=root.findViewById(R.id.allpanna_layout);
        choicepanna_layout=root.findViewById(R.id.choicepanna_layout);
        doublepanna_layout=root.findViewById(R.id.doublepanna_layout);
        doubPannaMotor_layout=root.findViewById(R.id.doubPannaMotor_layout);
        triplepanna_layout=root.findViewById(R.id.triplepanna_layout);
        singlepanna_layout=root.findViewById(R.id.singlepanna_layout);
        sinle_panna_motor_layout=root.findViewById(R.id.sinle_panna_motor_layout);
        two_digit_panel_layout=root.findViewById(R.id.two_digit_panel_layout);
        all_All_pana_layout=root.findViewById(R.id.all_All_pana_layout);
        all_choice_pana_layout=root.findViewById(R.id.all_choice_pana_layout);
        all_double_pana_layout=root.findViewById(R.id.all_double_pana_layout);
        all_triple_pana_layout=root.findViewById(R.id.all_triple_pana_layout);
        all_sp_motor_layout=root.findViewById(R.id.all_sp_motor_layout);
        all_singlepana_layout=root.findViewById(R.id.all_singlepana_layout);
        all_dp_motor_layout=root.findViewById(R.id.all_dp_motor_layout);
        all_two_digit_panel_layout=root.findViewById(R.id.all_two_digit_panel_layout);
        relative_layout=root.findViewById(R.id.relative_layout);

        session=new UserSessionManager(getActivity());
        //get user data from session
        HashMap<String, String> user=session.getUserDetails();
        // The token is read once here; every later request in this fragment reuses this copy.
        token=user.get("token");

        //get_version code
        PackageInfo pInfo;
        // The update check runs only if the package lookup succeeds. If NameNotFoundException is
        // thrown, currentVersion stays null and no version request is sent.
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            currentVersion = pInfo.versionName;
            callUpdateApi(currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Must run before any tile can be tapped, because every listener passes current_date. The
        // date is not refreshed later, so it stays as it was when the view was created.
        gettingDate();
        //call restriction api
        callRestrictionApi();

        // The key strings passed here match the ones setData compares against, so a restricted key
        // hides the wrapper of the tile that sends that same key.
        allpanna_layout.setOnClickListener(v -> {
            gameType="all_pana";
            available_games(getActivity(),current_date,gameType);
        });

        choicepanna_layout.setOnClickListener(v -> {
            gameType="choice_pana";
            available_games(getActivity(),current_date,gameType);
        });

        doublepanna_layout.setOnClickListener(v -> {
            gameType="double_pana";
            available_games(getActivity(),current_date,gameType);
        });

        doubPannaMotor_layout.setOnClickListener(v -> {
            gameType="dp_motor";
            available_games(getActivity(),current_date,gameType);
        });

        triplepanna_layout.setOnClickListener(v -> {
            gameType="triple_pana";
            available_games(getActivity(),current_date,gameType);
        });

        singlepanna_layout.setOnClickListener(v -> {
            gameType="single_pana";
            available_games(getActivity(),current_date,gameType);
        });

        sinle_panna_motor_layout.setOnClickListener(v -> {
            gameType="sp_motor";
            available_games(getActivity(),current_date,gameType);
        });

        two_digit_panel_layout.setOnClickListener(v -> {
            gameType="two_digit_panel";
            available_games(getActivity(),current_date,gameType);
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);
        // Pull-to-refresh only runs the spinner timer; it sends no request and does not reload the
        // restricted list.
        mSwipeRefreshLayout.setOnRefreshListener(this::startTimer);

        //handle backpress with keycode
        root.setFocusableInTouchMode(true);
        // The root view needs focus to receive key events, so the back key reaches the listener
        // below.
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_UP is handled, so one press replaces the fragment once rather than
                // on both down and up. Returning true consumes the event.
                if (event.getAction()==KeyEvent.ACTION_UP && keyCode== KeyEvent.KEYCODE_BACK) {
                    Fragment fragment = new HomeFragment();
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment,"HomeFragment").commit();
                    return true;
                }
                return false;
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes every pending request so no callback touches views that are gone. The
        // container stays usable, so subscriptions made after a new onCreateView are still
        // tracked.
        disposables.clear();
    }
    /**
     * Fetches the games of one type for a date. On success it hands the list to
     * AllPanaInnerPageFragment; on failure it shows the server message, or the shared error toast
     * for transport and HTTP errors.
     */
    void available_games(Context context, String current_date, String gameType){
        Observable<Response<AvailableGameResponseModel>> observable;
        ApiService apiService = APIClient.getClient(context).create(ApiService.class);
        observable = apiService.get_available_games("Bearer " + token, current_date, gameType);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AvailableGameResponseModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<AvailableGameResponseModel> getResponse) {
                        // A missing body is sent to onError wrapped in an HttpException, so the
                        // user sees the generic error toast instead of the code reading a null
                        // body.
                        if (getResponse.body() == null) { onError(new HttpException(getResponse)); return; }
                        Log.e("res_code_getResponse", "" + getResponse.code());
                        Gson gson = new Gson();
                        String success = getResponse.body().getSuccess();
                        String message = getResponse.body().getMessage();
                        // success is a string flag compared without case, so "true" and "TRUE"
                        // both open the inner page.
                        if (success.equalsIgnoreCase("true")) {
                            // The game list is handed over through the static
                            // MainActivity.availableGameList field. Only "view" and "gametype"
                            // travel in the bundle.
                            MainActivity.availableGameList = getResponse.body().getAvailableGamesArray().getGameLists();
                            Fragment fragment = new AllPanaInnerPageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("view", "AllPana");
                            bundle.putString("gametype", gameType);
                            fragment.setArguments(bundle);
                            // The inner page is added on top of this fragment rather than
                            // replacing it, so this fragment's view stays underneath.
                            getFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
                        } else {
                            // A "suspended" status restarts MainActivity with no transition
                            // animation, and the server message is still toasted afterwards.
                            if (getResponse.body().getStatus()!=null && getResponse.body().getStatus().equalsIgnoreCase("suspended")){
                                Intent i = new Intent(getActivity(), MainActivity.class);
                                startActivity(i);
                                getActivity().overridePendingTransition(0, 0);
                            }
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                        // Covers both network failures and the null-body case rerouted from
                        // onNext.
                        Constant.showErrorToast(getActivity());
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    /**
     * Formats the current day as two-digit day, two-digit month and four-digit year, joined by
     * hyphens. java.time is used on API 26 and newer, and SimpleDateFormat with the default locale
     * on older devices.
     */
    private void gettingDate() {
        String pattern = "dd-MM-yyyy";
        String answer;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDateTime now = LocalDateTime.now();
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
            current_date =now.format(formatter);
            Log.d("current_date", current_date);
        } else {
            Date d1 = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            answer = dateFormat.format(d1);
            current_date =answer;
            Log.d("answer", answer);
        }
    }

    /**
     * Turns the refresh spinner on while the one-second timer ticks and off when it finishes. Each
     * swipe creates a new timer and overwrites the reference to the previous one.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            public void onFinish() {
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        };
        countDownTimer.start();
    }

    // call api for getting restricted gamelist
    private void callRestrictionApi() {

        // The progress dialog is dismissed in onNext, onError and onComplete, so whichever
        // callback comes first closes it.
        Constant.showProgressDialog(getActivity());

        Observable<Response<JsonObject>> observable;
        ApiService apiService = APIClient.getClient(getActivity()).create(ApiService.class);
        observable = apiService.getGameRestrictedApi("Bearer " + token);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<JsonObject> getResponse) {
                        Log.e("res_code", "" + getResponse.code());
                        Gson gson = new Gson();
                        // Dismissed before the body check, so the dialog also closes when the call
                        // is rerouted to onError.
                        Constant.dismissProgressDialog();
                        if (getResponse.body() == null) { onError(new HttpException(getResponse)); return; }
                        JsonObject jsonObject=getResponse.body();
                        String success=jsonObject.get("success").getAsString();
                        String message=jsonObject.get("message").getAsString();
                        if (success.equalsIgnoreCase("true")) {
                            JsonArray restrictedgame=null;
                            // "data" may be JSON null; only an array is copied into
                            // restrictedGamelist. The call to setData below still runs when
                            // nothing was added.
                            if (jsonObject.get("data").isJsonNull()){
                                restrictedgame=null;
                            }else {
                                restrictedgame=jsonObject.get("data").getAsJsonArray();
                            }
                            if (restrictedgame!=null){

                                for (int i=0;i<restrictedgame.size();i++){

                                    // Entries are appended without checking for duplicates. A
                                    // repeated key only hides the same wrapper again.
                                    restrictedGamelist.add(restrictedgame.get(i));
                                }
                            }
                            // Runs only when success is "true". A failed response leaves every
                            // tile visible.
                            setData();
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

    // check restriction
    private void setData() {
        // Each entry is read as a string and matched without case against the eight tile keys;
        // unknown keys are ignored. For example, ["sp_motor","TRIPLE_PANA"] hides the SP motor and
        // triple pana wrappers. INVISIBLE keeps the space each hidden tile takes, so the other
        // tiles do not shift.
        if (restrictedGamelist.size()>0){
            for (int i=0;i<restrictedGamelist.size();i++){
                String content=restrictedGamelist.get(i).getAsString();
                if (content.equalsIgnoreCase("single_pana")){
                    all_singlepana_layout.setVisibility(View.INVISIBLE);

                }else if (content.equalsIgnoreCase("double_pana")){
                    all_double_pana_layout.setVisibility(View.INVISIBLE);
                }else if (content.equalsIgnoreCase("triple_pana")){
                    all_triple_pana_layout.setVisibility(View.INVISIBLE);
                }else if (content.equalsIgnoreCase("all_pana")){
                    all_All_pana_layout.setVisibility(View.INVISIBLE);
                }else if (content.equalsIgnoreCase("choice_pana")){
                    all_choice_pana_layout.setVisibility(View.INVISIBLE);
                }else if (content.equalsIgnoreCase("sp_motor")){
                    all_sp_motor_layout.setVisibility(View.INVISIBLE);
                }else if (content.equalsIgnoreCase("dp_motor")){
                    all_dp_motor_layout.setVisibility(View.INVISIBLE);
                }else if (content.equalsIgnoreCase("two_digit_panel")){
                    all_two_digit_panel_layout.setVisibility(View.INVISIBLE);
                }
            }

        }
    }

    // calling api for update app
    public void  callUpdateApi(String currentVersion){
        // Shares the progress dialog helper with callRestrictionApi; both are started during
        // onCreateView, so the first reply to arrive dismisses it.
        Constant.showProgressDialog(getActivity());
        Observable<Response<JsonObject>> observable;
        ApiService apiService = APIClient.getClient(getActivity()).create(ApiService.class);
        // The server decides from the version name; a response with success "true" is taken to
        // mean an update is offered.
        observable = apiService.getVersionUpdate(currentVersion);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<JsonObject> getResponse) {
                        Log.e("res_code", "" + getResponse.code());
                        Constant.dismissProgressDialog();
                        if (getResponse.body() == null) { onError(new HttpException(getResponse)); return; }
                        JsonObject jsonObject=getResponse.body();
                        String success=jsonObject.get("success").getAsString();
                        String message=jsonObject.get("message").getAsString();
                        if (success.equalsIgnoreCase("true")){
                            // data must be an object containing "version" and "app_url"; only the
                            // top-level message and app_url are passed to the dialog.
                            JsonObject versiondata=jsonObject.get("data").getAsJsonObject();
                            String version=versiondata.get("version").getAsString();
                            String app_url=versiondata.get("app_url").getAsString();
                            showUpdateDialog(message, app_url);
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

    // show app update
    private void showUpdateDialog(String message, String app_url) {
        // The dialog cannot be cancelled by back or by an outside touch; its only control is the
        // button that opens the download address.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.custom_dialog_update, null);
        alertDialog.setView(convertView);
        alertDialog.setCancelable(false);
        TextView txt = convertView.findViewById(R.id.txt);
        Button btnSubmit = convertView.findViewById(R.id.btnSubmit);
        txt.setText(message);
        btnSubmit.setOnClickListener(v -> {
            String app_url_replace=app_url;
            Uri uri = Uri.parse("https://"+app_url_replace);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        });
        alertDialog.show();
    }
}
