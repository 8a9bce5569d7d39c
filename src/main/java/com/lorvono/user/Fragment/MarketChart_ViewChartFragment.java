/*
 * Shows the chart for one market. It reads the game id from its arguments, asks the API for one
 * window of chart results and shows them in a grid. The response's "data" array holds inner
 * arrays: each inner array becomes one MarketPaginationModel with a list of MarketViewChartModel
 * rows, and the whole list goes to TableGridAdapter. The session token, the game id and the
 * start/end window fields all feed the single request made in onCreateView. Pressing back swaps
 * the container to a fresh MarketCharts_Fragment.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.TableGridAdapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;
import com.lorvono.user.model.MarketPaginationModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.HttpException;
import retrofit2.Response;

public class MarketChart_ViewChartFragment extends Fragment {

    GridView aGridView;
    private UserSessionManager session;
    String token, balance;
    /**
     * Rebuilt on each successful response. It is cleared before parsing, so a repeated request
     * does not append to the old rows.
     */
    ArrayList<MarketPaginationModel> marketPaginationList = new ArrayList<>();
    String gameid = "";
    /**
     * Window bounds sent with the request as decimal strings, so the first load asks for "0" to
     * "10". Nothing in this class changes them.
     */
    int date_set_start =  0;
    int date_set_end =  10;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.marketchart_view_layout, container, false);
        MainActivity.currentFragment = "MarketChart_ViewChartFragment";
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");
        HashMap<String, String> user_balance = session.getBalance();
        balance = user_balance.get("balance");
        aGridView = view.findViewById(R.id.app_gridview);
        // The caller must set a "gameid" argument; MarketCharts_Fragment passes the selected
        // market's id as a string. If no arguments were set, getArguments() returns null and this
        // line throws.
        gameid = getArguments().getString("gameid");
        // The root view has to be focusable and hold focus for the key listener below to receive
        // the hardware back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once rather than on both down and
                // up. Returning true consumes the key so it is not passed on further.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new MarketCharts_Fragment(), "MarketCharts_Fragment").commit();
                        return true;
                    }
                }
                return false;
            }
        });

        all_ViewMarket(gameid,date_set_start,date_set_end);


        return view;
    }

    void all_ViewMarket(String gameid, int datestart, int dateend) {
        Constant.showProgressDialog(getActivity());
        ApiService service = APIClient.getClient(getActivity()).create(ApiService.class);
        // The token goes in as a Bearer value, and the two window ints are turned into strings by
        // concatenation.
        Observable<Response<JsonObject>> call = service.get_viewMarketchart("Bearer " + token,gameid,""+datestart,""+dateend);
        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks can touch views.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        Constant.dismissProgressDialog();
                        // A response with no body, for example a non-2xx status, is routed to
                        // onError. onError only logs and hides the progress dialog, so the grid
                        // keeps what it showed.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        Log.e("res_code", "" + response.code());
                        marketPaginationList.clear();
                        JsonObject jsonObject = response.body();

                        // "success" is read as a string and compared to "true" ignoring case; any
                        // other value leaves the grid untouched.
                        String status = jsonObject.get("success").getAsString();
                        jsonObject.get("message").getAsString();
                        if (status.equalsIgnoreCase("true")) {
                            // A JSON null "data" yields an empty list, so the grid gets an adapter
                            // with no entries. For example, data [[r1, r2], [r3]] produces two
                            // pagination models holding two rows and one row.
                            JsonArray gameJsonArray = jsonObject.get("data").isJsonNull() ? null : jsonObject.get("data").getAsJsonArray();
                            for (int i = 0; gameJsonArray != null && i<gameJsonArray.size();i++) {
                                JsonArray jsonArray = gameJsonArray.get(i).getAsJsonArray();
                                ArrayList<MarketViewChartModel> marketChartList = new ArrayList<>();
                                for (int j = 0; j < jsonArray.size(); j++) {
                                    JsonObject jsonObject1 = jsonArray.get(j).getAsJsonObject();
                                    // Each field that is JSON null becomes a Java null in the
                                    // model rather than an empty string.
                                    String color = jsonObject1.get("color").isJsonNull() ? null : jsonObject1.get("color").getAsString();
                                    String result_number = jsonObject1.get("result_number").isJsonNull() ? null : jsonObject1.get("result_number").getAsString();
                                    String open_digit = jsonObject1.get("open_digit").isJsonNull() ? null : jsonObject1.get("open_digit").getAsString();
                                    String close_digit = jsonObject1.get("close_digit").isJsonNull() ? null : jsonObject1.get("close_digit").getAsString();
                                    String game_date = jsonObject1.get("date").isJsonNull() ? null : jsonObject1.get("date").getAsString();

                                    MarketViewChartModel marketViewChartModel = new MarketViewChartModel();
                                    marketViewChartModel.setColor(color);
                                    marketViewChartModel.setResult_number(result_number);
                                    marketViewChartModel.setOpen_digit(open_digit);
                                    marketViewChartModel.setClose_digit(close_digit);
                                    marketViewChartModel.setGame_date(game_date);
                                    marketChartList.add(marketViewChartModel);

                                }
                                MarketPaginationModel marketPaginationModel = new MarketPaginationModel();
                                marketPaginationModel.setMarketChart_list(marketChartList);
                                marketPaginationList.add(marketPaginationModel);
                            }
                            setUpGridView(marketPaginationList);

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
     * Builds a new adapter on every call, which replaces whatever the grid was showing.
     */
    public void setUpGridView(List<MarketPaginationModel> marketPaginationList) {
        TableGridAdapter mGridAdapter = new TableGridAdapter(getActivity(), marketPaginationList);
        aGridView.setAdapter(mGridAdapter);

    }

}
