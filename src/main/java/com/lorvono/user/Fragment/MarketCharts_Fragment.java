/*
 * Lists the markets whose charts can be viewed. It loads the market list from the API with the
 * session token, shows it in a RecyclerView or as a no-data text, and reloads on swipe-to-refresh.
 * Tapping a row opens MarketChart_ViewChartFragment for that market's id, and the back key returns
 * to a new HomeFragment. marketlist is read both by setData, when it builds the adapter, and by
 * the click handler, which turns an adapter position back into a market.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.MarketChartAdapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.OnItemClickListener;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.MarketChartModel.MarketDataModel;
import com.lorvono.user.model.MarketChartModel.MarketModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class MarketCharts_Fragment extends Fragment implements OnItemClickListener {
    TextView nodatafound_txt,create_btn;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView market_rv;
    private UserSessionManager session;
    MultipartBody.Builder bodybuilder;
    RequestBody body = null;
    String token;
    /**
     * Replaced by the server's list on each successful load. It may become null if the server
     * sends none; setData handles that case.
     */
    private ArrayList<MarketModel> marketlist = new ArrayList<>();
    MarketChartAdapter marketChartAdapter = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.marketcharts_list_layout, container, false);
        // Clears the shared current-screen name held in MainActivity.
        MainActivity.currentFragment = "";
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");
        bodybuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new HomeFragment(), "HomeFragment").commit();
                        return true;
                    }
                }
                return false;
            }
        });
        // init must run before all_Accounts, because the response handler uses mSwipeRefreshLayout
        // and the list views that init looks up.
        init(view);
        bindClick();
        all_Accounts();

        return view;
    }

    private void init(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        market_rv = view.findViewById(R.id.market_rv);
        nodatafound_txt = view.findViewById(R.id.nodatafound_txt);
        create_btn = view.findViewById(R.id.create_btn);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);
        // Pulling down calls all_Accounts again, which shows the progress dialog on top of the
        // refresh spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                all_Accounts();
            }
        });
    }

    void all_Accounts() {
        Constant.showProgressDialog(getActivity());
        ApiService service = APIClient.getClient(getActivity()).create(ApiService.class);
        Observable<Response<MarketDataModel>> call = service.get_marketchart ("Bearer " + token);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<MarketDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<MarketDataModel> response) {
                        Log.e("res_code", "" + response.code());
                        Constant.dismissProgressDialog();
                        // The spinner is stopped before the body check, so a response without a
                        // body still ends a pull-to-refresh.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (response.body() == null) { onError(new HttpException(response)); return; }

                        // getSuccess() must return a value.
                        // The flag is a string compared to "true" ignoring case.
                        String success_status = response.body().getSuccess();
                        String message = response.body().getMessage();
                        // When the flag is not "true", the server's message is shown as a toast
                        // and the previous list stays on screen.
                        if (success_status.equalsIgnoreCase("true")) {
                            Log.e("res_data", "" + response.body().getMarketList());
                            Gson gson = new Gson();

                            marketlist = response.body().getMarketList();

                            setData();
                        } else {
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

    /**
     * Shows the list only when it has at least one item; a null or empty list hides the
     * RecyclerView and shows the no-data text. Each call builds a new adapter with the token and
     * this fragment's click handler.
     */
    private void setData() {
        if (marketlist != null && marketlist.size() > 0) {
            nodatafound_txt.setVisibility(View.GONE);
            market_rv.setVisibility(View.VISIBLE);
            marketChartAdapter = new MarketChartAdapter(getActivity(), marketlist,token,this::onItemClicked);
            market_rv.setHasFixedSize(true);
            market_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            market_rv.setAdapter(marketChartAdapter);

        } else {
            nodatafound_txt.setVisibility(View.VISIBLE);
            market_rv.setVisibility(View.GONE);
        }

    }

    /**
     * position indexes marketlist, the list the current adapter was built from. The market id is
     * passed as a string under "gameid", which MarketChart_ViewChartFragment requires. The chart
     * fragment is added on top in frame_layout, and this fragment stays in the container beneath
     * it.
     */
    @Override
    public void onItemClicked(int position, Object object) {
        Gson gson = new Gson();
        MarketChart_ViewChartFragment viewChart_fragment = new MarketChart_ViewChartFragment();
        Bundle args = new Bundle();
        args.putString("gameid", ""+marketlist.get(position).getId());
        viewChart_fragment.setArguments(args);
        getFragmentManager().beginTransaction().add(R.id.frame_layout, viewChart_fragment).commit();

    }

    private void bindClick() {

    }
}
