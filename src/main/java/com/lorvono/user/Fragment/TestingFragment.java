/*
 * Shows a game's result chart as a scrolling list of weeks that are fetched from the server in
 * ranges. onCreateView reads the session token and the "gameid" argument. paginationView then
 * wires a one-column RecyclerView to an adapter over marketPaginationList and asks all_ViewMarket
 * for the first range, 0–10. Each answer appends one MarketPaginationModel per week and refreshes
 * the adapter. Reaching the last visible item asks for the next range, and a pull-to-refresh
 * clears the list and starts again at 0–10. The loading flag, shared by the scroll listener and
 * the request callbacks, stops scrolling from asking for another range while one is in flight.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.MarketChart_ViewChartAdapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Tb.TestingGameItemArray;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.MyUtils;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;
import com.lorvono.user.model.MarketPaginationModel;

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

public class TestingFragment extends Fragment {

    TextView title_txt;
    RecyclerView recyclerGameView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RelativeLayout linear_layout;
    TextView nodatafound_txt,txtpointBal;
    RequestBody body = null;
    MultipartBody.Builder bodybuilder;
    private UserSessionManager session;
    String token;
    String balance;
    LinearLayout Date_layout;
    TableLayout table_layout;
    TextView edt_selectdate;
    TextView btn_withdraw_request;
    ViewPager viewPager;
    MarketChart_ViewChartAdapter marketChart_viewChartAdapter;
    /**
     * Scratch list reused for every week while a response is parsed: it is cleared before each
     * week and copied into that week's model, and this same instance is also passed to the
     * adapter.
     */
    ArrayList<MarketViewChartModel> viewmarketList = new ArrayList<MarketViewChartModel>();
    /**
     * Holds one entry per week, in arrival order. It is changed only from main-thread callbacks,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<MarketPaginationModel> marketPaginationList;
    SearchView search_view;
    String searchString, type = "";

    /**
     * Game identifier read from the fragment arguments and sent with every range request.
     */
    String gameid="";

    int last_page, current_page;
    /**
     * Bounds of the range last asked for. They start at 0–10 and move forward by ten on each
     * scroll request, giving 0–10, then 11–20, then 21–30.
     */
    int date_set_start = 0;
    int date_set_end = 10;
    /**
     * Counts range requests; a refresh sets it back to 1.
     */
    private int requestCount = 0;
    boolean isSearch = false;
    // Set while a range is being fetched, and kept set once an answer brings no weeks, so scrolling
    // asks for no further range meanwhile (a pull-to-refresh starts again).
    boolean loading;
    Boolean isGrid = false;
    String function;


    /**
     * Collects the TestingGameItemArray entries built by fillView, one per call.
     */
    ArrayList<TestingGameItemArray> gameItemArray = new ArrayList<TestingGameItemArray>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.testing_layout, container, false);
        // Records this screen's name in MainActivity's static currentFragment field.
        MainActivity.currentFragment = "MarketChart_ViewChartFragment";
        session = new UserSessionManager(getActivity());
        token = session.getUserDetails().get("token");

        balance = session.getBalance().get("balance");



        recyclerGameView=rootView.findViewById(R.id.recyclerGameView);
        // Requires arguments carrying "gameid". getArguments() returns null when the fragment was
        // created without a Bundle, and the call here would then throw.
        gameid = getArguments().getString("gameid");

        // Must run after gameid is read, because paginationView sends the first request straight
        // away.
        paginationView(rootView);

        return rootView;
    }

    private void init(View rootView) {

    }

    private void paginationView(View rootView) {
        mSwipeRefreshLayout = rootView.findViewById(R.id.mSwipeRefreshLayout);
        linear_layout = rootView.findViewById(R.id.linear_layout);
        nodatafound_txt = rootView.findViewById(R.id.nodatafound_txt);
        marketPaginationList = new ArrayList<>();

        recyclerGameView = rootView.findViewById(R.id.recyclerGameView);
        // A span count of 1 with vertical orientation gives a single-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerGameView.setLayoutManager(mLayoutManager);

        // Both lists are passed as the same instances that the response handler later fills.
        marketChart_viewChartAdapter = new MarketChart_ViewChartAdapter(getActivity(), marketPaginationList, viewmarketList);
        recyclerGameView.setAdapter(marketChart_viewChartAdapter);
        // load the first page

        all_ViewMarket(gameid, date_set_start, date_set_end);


        //for add next 10 elements on scrolling
        recyclerGameView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // MyUtils.isLastItemDisplaying decides when the end has been reached. The loading
                // check keeps repeated scroll events from asking for the same range twice, and
                // stops further requests after a range came back empty.
                if (!loading && MyUtils.isLastItemDisplaying(recyclerView)) {
                    // load the next page once the last item is visible
                    requestCount++;

                    // move to the next range: 11-20, 21-30, 31-40...
                    if (date_set_end > 0) {
                        // Worked example: after 0–10, end is 10, so start becomes 11 and end
                        // becomes 20. The else branch, which keeps start equal to end, is taken
                        // only when end is zero or below.
                        date_set_start = date_set_end + 1;
                    } else {
                        date_set_start = date_set_end;
                    }
                    date_set_end = date_set_end + 10;
                    // The new bounds are stored in the fields first, so the next scroll request is
                    // derived from this range.
                    all_ViewMarket(gameid, date_set_start, date_set_end);

                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);

        //calling API for refresh
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the counter and the range together, so the next scroll continues from
                // 11–20.
                requestCount = 1;
                // the first range again replaces the weeks shown
                marketPaginationList.clear();
                marketChart_viewChartAdapter.notifyDataSetChanged();
                // Resetting the fields matters as well as passing 0 and 10, because the scroll
                // listener derives the next range from the fields.
                date_set_start = 0;
                date_set_end = 10;
                all_ViewMarket(gameid, 0, 10);
            }
        });
    }



    private void setData() {



    }


    /**
     * Copies each chart entry field by field, turning each getter's value into a string through +
     * "" (a null becomes "null"). The copies are stored under one TestingGameItemArray whose id
     * and name are both the given id as text.
     */
    private void fillView(int id, ArrayList<MarketViewChartModel> viewChartModels) {
        TestingGameItemArray gameItemModel = new TestingGameItemArray();
        ArrayList<MarketViewChartModel> outSideModels = new ArrayList<>();
        for (MarketViewChartModel siteModel : viewChartModels) {
            MarketViewChartModel ml = new MarketViewChartModel();
            ml.setGame_date(siteModel.getGame_date() + "");
            ml.setResult_number(siteModel.getResult_number() + "");
            ml.setOpen_digit(siteModel.getOpen_digit() + "");
            ml.setClose_digit(siteModel.getClose_digit() + "");
            ml.setColor(siteModel.getColor() + "");
            outSideModels.add(ml);
        }
        gameItemModel.setItemId(id + "");
        gameItemModel.setItemName(id + "");
        gameItemModel.setItemArray(outSideModels);
        gameItemArray.add(gameItemModel);

    }




    void all_ViewMarket(String gameid, int date_set_start, int date_set_end) {
        // The progress dialog is dismissed in onNext, onError and onComplete, so every finished
        // request closes it.
        Constant.showProgressDialog(getActivity());
        // Set before subscribing, so scroll events that arrive during the request are ignored.
        loading = true;
        // Sends the session token as a Bearer header and the range bounds as strings. The call
        // runs on the io scheduler, and its callbacks run on the main thread, where views and the
        // adapter may be touched.
        APIClient.getClient(getActivity()).create(ApiService.class).get_viewMarketchart("Bearer " + token, gameid, date_set_start + "", date_set_end + "").
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        Constant.dismissProgressDialog();
                        Log.e("res_code", "" + response.code());

                        // Ends the pull-to-refresh spinner, whichever request brought the answer.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A response without a body is handled like a failed call, so onError
                        // closes the dialog and clears loading.
                        if (response.body() == null) { onError(new HttpException(response)); return; }

                        JsonObject jsonObject = response.body();


                        String data_success = jsonObject.get("success").getAsString();
                        String message = jsonObject.get("message").getAsString();


                        // The flag is read as text, so a JSON true and the string "true" both
                        // pass, in any letter case.
                        if (data_success.equalsIgnoreCase("true")) {
                            JsonArray data_array;
                            // A JSON null data field is treated as an empty range.
                            if (jsonObject.get("data").isJsonNull()) {
                                data_array = null;
                            } else {
                                data_array = jsonObject.get("data").getAsJsonArray();
                            }

                            // Example: a range with 3 weeks sets loading to false, so scrolling
                            // can ask for more. An empty or null array leaves it true, which ends
                            // pagination until a refresh.
                            loading = data_array == null || data_array.size() == 0;

                            if (data_array != null) {
                                for (int x = 0; x < data_array.size(); x++) {

                                    // Each element of data is itself an array of day entries that
                                    // together make up one week.
                                    JsonArray jsonArray = data_array.get(x).getAsJsonArray();
                                    MarketPaginationModel marketPaginationModel = new MarketPaginationModel();
                                    // Cleared for each week so that entries from earlier weeks do
                                    // not carry over into this one.
                                    viewmarketList.clear();
                                    for (int i = 0; i < jsonArray.size(); i++) {
                                        JsonObject jo = jsonArray.get(i).getAsJsonObject();
                                        // Every entry must carry all five fields; a missing field
                                        // makes get return null, and getAsString then throws.
                                        String color = jo.get("color").getAsString();
                                        String result_number = jo.get("result_number").getAsString();
                                        String open_digit = jo.get("open_digit").getAsString();
                                        String close_digit = jo.get("close_digit").getAsString();
                                        String game_date = jo.get("game_date").getAsString();

                                        MarketViewChartModel marketViewChartModel = new MarketViewChartModel();
                                        marketViewChartModel.setColor(color);
                                        marketViewChartModel.setResult_number(result_number);
                                        marketViewChartModel.setOpen_digit(open_digit);
                                        marketViewChartModel.setClose_digit(close_digit);
                                        marketViewChartModel.setGame_date(game_date);
                                        viewmarketList.add(marketViewChartModel);
                                    }



                                    // A copy is stored because viewmarketList is cleared and
                                    // refilled for the next week.
                                    marketPaginationModel.setMarketChart_list(new ArrayList<>(viewmarketList));
                                    marketPaginationList.add(marketPaginationModel);


                                }
                                // A single notification after all weeks are added refreshes the
                                // whole list at once.
                                marketChart_viewChartAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                        // Cleared after a failure so that reaching the end of the list can trigger
                        // another request.
                        loading = false;
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();

                    }
                });
    }



}
