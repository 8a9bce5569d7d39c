/*
 * Shows the single digit game card, hides it if the server lists "single_digit" as restricted, and
 * opens the game page when it is tapped. When the view is created it reads the stored token and
 * starts the update check for the installed version name. It then records today's date and fetches
 * the restriction list. Each request runs on the io scheduler, delivers on the main thread and is
 * tracked in one CompositeDisposable cleared by onDestroyView. A tap hands the date and
 * "single_digit" type to the available-games request, whose list reaches the next fragment through
 * MainActivity's static field and Bundle arguments.
 */
package com.lorvono.user.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import androidx.fragment.app.FragmentTransaction;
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

public class SingleDigitGamesFragment extends Fragment {
    /**
     * Only the "token" entry of the session details is used, sent with a "Bearer " prefix to the
     * authenticated endpoints.
     */
    UserSessionManager session;
    /**
     * currentVersion stays null when the package lookup fails, and then no update check is made.
     */
    String token, currentVersion;
    CountDownTimer countDownTimer;
    /**
     * current_date is computed once when the view is created and reused by every tap; gameType is
     * assigned by the click listener right before its request.
     */
    String gameType, current_date;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RelativeLayout relative_layout;
    LinearLayout all_single_digit_layout, singledigit_layout;
    /**
     * Restricted names appended from each successful restriction reply; each entry must be a JSON
     * string because setData reads it with getAsString.
     */
    ArrayList<JsonElement> restrictedGamelist = new ArrayList<>();
    /**
     * One container for all three requests so they can be cancelled together when the view goes
     * away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.singledigit_game_layout, container, false);
        // Clears the static marker kept on MainActivity each time this view is built.
        MainActivity.currentFragment = "";
        mSwipeRefreshLayout = vi.findViewById(R.id.mSwipeRefreshLayout);
        singledigit_layout = vi.findViewById(R.id.singledigit_layout);
        all_single_digit_layout = vi.findViewById(R.id.all_single_digit_layout);
        relative_layout = vi.findViewById(R.id.relative_layout);
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");
        // If the package lookup throws NameNotFoundException, the trace is printed and the screen
        // continues with no update check.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            currentVersion = pInfo.versionName;

            callUpdateApi(currentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Must run before the tap listener is set, since a tap sends current_date.
        gettingDate();
        callRestrictionApi();

        // Tapping the card requests games of type "single_digit" for the stored date.
        singledigit_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameType = "single_digit";
                available_games(getActivity(), current_date, gameType);

            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);
        // A pull just starts the one-second timer that toggles the spinner; no data is fetched
        // again.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startTimer();
            }
        });


        // The key listener only receives keys while the root view is focusable and focused.
        vi.setFocusableInTouchMode(true);
        vi.requestFocus();
        vi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Handling only ACTION_UP runs the replacement once per press; returning true
                // stops the activity from also handling back.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // handle back button

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new HomeFragment(), "HomeFragment").commit();
                        return true;

                    }

                }
                return false;
            }
        });
        return vi;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests so no callback runs against the destroyed views; clear, unlike
        // dispose, keeps the composite reusable for a recreated view.
        disposables.clear();
    }
    /**
     * Asks the server for games of gameType on format_date and, on success, adds
     * AllPanaInnerPageFragment with view "singleDigit"; the parameter gameType shadows the field.
     */
    void available_games(final Context activity, String format_date, final String gameType) {
        ApiService api = APIClient.getClient(activity).create(ApiService.class);
        Observable<Response<AvailableGameResponseModel>> call = api.get_available_games("Bearer " + token, format_date, gameType);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AvailableGameResponseModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Response<AvailableGameResponseModel> response) {
                        // A null body, as on an HTTP error status, goes to this observer's
                        // onError, which logs it and shows the shared error toast.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        Log.e("res_code_getResponse", "" + response.code());
                        final String success = response.body().getSuccess();
                        String message = response.body().getMessage();

                        if (success.equalsIgnoreCase("true")) {
                            Gson gson = new Gson();
                            // The game list is passed through MainActivity's static field, which
                            // must be set before the new fragment is committed.
                            MainActivity.availableGameList = response.body().getAvailableGamesArray().getGameLists();


                            final Fragment fragment = new AllPanaInnerPageFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("view", "singleDigit");
                            bundle.putString("gametype", gameType);
                            fragment.setArguments(bundle);
                            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // The game page is added on top, leaving this fragment in the
                            // container below it.
                            transaction.add(R.id.frame_layout, fragment).commit();

                        } else {
                            // On a "suspended" status MainActivity is started again without a
                            // transition; the server message is toasted in every failure case.
                            if (response.body().getStatus() != null && response.body().getStatus().equalsIgnoreCase("suspended")) {
                                Intent im = new Intent(SingleDigitGamesFragment.this.getActivity(), MainActivity.class);
                                startActivity(im);
                                getActivity().overridePendingTransition(0, 0);
                            }
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    // Network, parse and HTTP errors are logged and a toast is shown.
                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                        Constant.showErrorToast(getActivity());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    /**
     * Produces a day-month-year text with two-digit day and month and a four-digit year, in the
     * default time zone; java.time needs API 26 (O), so older devices use SimpleDateFormat with
     * the same pattern.
     */
    private void gettingDate() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            LocalDateTime now = LocalDateTime.now();
            current_date = now.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            Log.d("current_date", current_date);

        } else {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            current_date = sdf.format(date);
            Log.d("answer", current_date);

        }
    }
    /**
     * The first onTick sets the spinner on, and onFinish about one second later turns it off if it
     * is still showing.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
                mSwipeRefreshLayout.setRefreshing(true);
            }

            public void onFinish() {
                //To avoid unexpected behaviour, don't forget to stop refreshing when the time runs out :
                if (mSwipeRefreshLayout.isRefreshing())
                    mSwipeRefreshLayout.setRefreshing(false);
            }
        }.start();
    }
    /**
     * Loads the restricted game names and hides the single digit card through setData when it is
     * listed.
     */
    private void callRestrictionApi() {
        //show progrss dialog
        Constant.showProgressDialog(getActivity());

        ApiService api = APIClient.getClient(getActivity()).create(ApiService.class);
        Observable<Response<JsonObject>> call = api.getGameRestrictedApi("Bearer " + token);
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Response<JsonObject> response) {
                Log.e("res_code", "" + response.code());
                Gson gson = new Gson();
                // Dismissing before the body check closes the dialog for every reply, including
                // one forwarded to onError.
                Constant.dismissProgressDialog();
                if (response.body() == null) { onError(new HttpException(response)); return; }
                JsonObject object = response.body();
                JsonArray array;
                String success = object.get("success").getAsString();
                String message = object.get("message").getAsString();
                if (success.equalsIgnoreCase("true")) {
                    // A JSON null "data" adds nothing; setData still runs on any names held from
                    // before.
                    if (object.get("data").isJsonNull()) {
                        array = null;
                    } else {
                        array = object.get("data").getAsJsonArray();
                    }


                    if (array != null) {
                        for (int i = 0; i < array.size(); i++) {
                            // Names accumulate across calls, so duplicates can occur; hiding the
                            // card twice has no extra effect.
                            restrictedGamelist.add(array.get(i));

                        }

                    }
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
    /**
     * Only a case-insensitive match of "single_digit" hides the card, so "SINGLE_DIGIT" hides it
     * too; any other name is ignored. INVISIBLE keeps the card's space in the layout.
     */
    private void setData() {
        if (restrictedGamelist.size() > 0) {

            for (int i = 0; i < restrictedGamelist.size(); i++) {
                String restricted_name = restrictedGamelist.get(i).getAsString();
                if (restricted_name.equalsIgnoreCase("single_digit")) {
                    all_single_digit_layout.setVisibility(View.INVISIBLE);
                }

            }
        }
    }
    /**
     * Reports the installed version name and, when the reply's success is "true", shows the update
     * dialog with the reply's message and data.app_url; any other reply shows nothing.
     */
    public void callUpdateApi(String currentVersion) {
        Constant.showProgressDialog(getActivity());
        ApiService api = APIClient.getClient(getActivity()).create(ApiService.class);
        Observable<Response<JsonObject>> call = api.getVersionUpdate(currentVersion);
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
            @Override
            public void onNext(Response<JsonObject> response) {
                Log.e("res_code", "" + response.code());

                Constant.dismissProgressDialog();
                if (response.body() == null) { onError(new HttpException(response)); return; }
                JsonObject object = response.body();
                String success = object.get("success").getAsString();
                String message = object.get("message").getAsString();
                if (success.equalsIgnoreCase("true")) {
                    JsonObject data;
                    data = object.get("data").getAsJsonObject();
                    String version = data.get("version").getAsString();
                    String updateUrl = data.get("app_url").getAsString();
                    // Whether to prompt is decided by the server's success flag alone; no version
                    // comparison is made here.
                    showUpdateDialog(message,updateUrl);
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
    /**
     * The dialog cannot be cancelled; its button opens the update link through an ACTION_VIEW
     * intent and does not close the dialog.
     */
    private void showUpdateDialog(String message, final String updateUrl) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        final AlertDialog alertDialog = dialog.create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_dialog_update, null);
        TextView txt = dialogLayout.findViewById(R.id.txt);
        Button btnSubmit = dialogLayout.findViewById(R.id.btnSubmit);
        txt.setText(message);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://" + updateUrl);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
            }
        });

        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
