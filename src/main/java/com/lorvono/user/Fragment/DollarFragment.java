/*
 * Fetches a list of game names with their ratios from the server and shows them in a vertical
 * list, reloading on swipe-to-refresh. all_bidingTime sends the request with the stored bearer
 * token. It rebuilds dollList from the reply's data array and attaches a new DollarAdapter over it
 * when it has entries. dollList is a single list kept for the fragment's life, cleared and
 * refilled on each successful reply.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.DollarAdapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.DollarModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.HttpException;
import retrofit2.Response;

public class DollarFragment extends Fragment {
    RecyclerView recyclerView;
    RelativeLayout relative_layout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The same list object is kept across reloads: cleared and refilled, never replaced, so the
     * adapter built from it sees each reload.
     */
    ArrayList<DollarModel> dollList = new ArrayList<>();
    /**
     * Null until the first reply that has rows.
     */
    DollarAdapter dollarAdapter;
    private UserSessionManager session;
    String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dollar_fragment, container, false);
        MainActivity.currentFragment = "";
        recyclerView = view.findViewById(R.id.recyclerView);
        relative_layout = view.findViewById(R.id.relative_layout);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);
        // Each pull repeats the full fetch; onNext stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        all_bidingTime();
                    }
                }
        );
        all_bidingTime();
        return view;
    }

    void all_bidingTime() {
        Constant.showProgressDialog(getActivity());
        ApiService apiService = APIClient.getClient(getActivity()).create(ApiService.class);
        // The request runs on the io scheduler, and the callbacks below run on the main thread,
        // where they can touch the views.
        apiService.get_dollar_rate("Bearer " + token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<JsonObject> response) {
                        Log.e("res_code_getlablegame", "" + response.code());
                        Constant.dismissProgressDialog();
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A reply without a body, such as one with an HTTP error status, is handed
                        // to onError, which only closes the dialog.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        JsonObject jsonObject = response.body();
                        // Both success and message must be present, or getAsString on the null
                        // that get returns for a missing key throws.
                        String success = jsonObject.get("success").getAsString();
                        String msg = jsonObject.get("message").getAsString();

                        // Compared as text, ignoring case.
                        if (success.equalsIgnoreCase("true")) {
                            // Clearing first keeps a reload from appending to the previous rows.
                            dollList.clear();
                            Gson gson = new Gson();
                            // data must be an array of objects, each with game_name and game_ratio
                            // as strings. For example, two objects give two DollarModel rows, in
                            // reply order.
                            JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject object = jsonArray.get(i).getAsJsonObject();
                                DollarModel dollarModel = new DollarModel();
                                String game_name = object.get("game_name").getAsString();
                                String game_ratio = object.get("game_ratio").getAsString();
                                dollarModel.setGame_name(game_name);
                                dollarModel.setGame_ratio(game_ratio);
                                dollList.add(dollarModel);
                            }

                            // Empty data builds no new adapter: the one already attached, which
                            // shares the emptied list, is told so.
                            if (dollList.size() > 0) {
                                dollarAdapter = new DollarAdapter(getContext(), dollList);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                recyclerView.setAdapter(dollarAdapter);
                            } else if (dollarAdapter != null) {
                                dollarAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // The server's message is shown and the rows already listed stay.
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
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
