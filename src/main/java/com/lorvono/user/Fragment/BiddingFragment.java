/*
 * Loads the game timings from the server and shows each game as a row with its open and close
 * times, its result and two live countdowns. all_bidingTime runs on first display and on each
 * swipe-to-refresh, and attaches a new BiddingAdapter over the returned list. On bind, the adapter
 * posts a one-second tick per countdown on the shared countdownHandler. Each tick stores a new
 * countdown string or "EXPIRED" in the row's model and calls notifyDataSetChanged, whose rebind
 * posts the next tick. The models hold the countdown state, and onDestroyView drops every pending
 * tick.
 */
package com.lorvono.user.Fragment;

import android.content.Context;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.BiddingModel.BiddingResponseModel;
import com.lorvono.user.model.BiddingModel.BiddingTime;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class BiddingFragment extends Fragment {
    RecyclerView recyclerView;
    RelativeLayout relative_layout;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Replaced by the list of each successful reply that has rows. The adapter gets the same list
     * object, so the values the ticks store in these models are what the next bind shows.
     */
    ArrayList<BiddingTime> biddingList = new ArrayList<>();
    /**
     * The ticks call notifyDataSetChanged through this field, which holds the adapter built by the
     * latest load that had rows.
     */
    BiddingAdapter biddingAdapter;
    private UserSessionManager session;
    /**
     * Read from the stored session when the view is created, and sent as "Bearer " + token on each
     * load.
     */
    String token;
    // Every countdown tick is posted here, with the row's own time string as its token (matched by
    // identity), so each countdown of a row has one tick pending at most.
    final Handler countdownHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bidding_fragment, container, false);
        MainActivity.currentFragment = "";
        recyclerView = view.findViewById(R.id.recyclerView);
        relative_layout = view.findViewById(R.id.relative_layout);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);
        // Each pull repeats the full load; onNext or onError stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        all_bidingTime();
                    }
                }
        );
        // Initial load for each created view; later loads come from swipe-to-refresh.
        all_bidingTime();
        return view;
    }


    void all_bidingTime() {
        // The dialog is closed in onNext, onError and onComplete, so a successful reply closes it
        // twice.
        Constant.showProgressDialog(getActivity());
        ApiService apiService = APIClient.getClient(getActivity()).create(ApiService.class);
        // The request runs on the io scheduler and every callback below runs on the main thread,
        // so they can touch the views directly.
        apiService.get_all_bidingtime("Bearer " + token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BiddingResponseModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<BiddingResponseModel> response) {
                        Log.e("res_code_getlablegame", "" + response.code());
                        Constant.dismissProgressDialog();
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A reply without a body, such as one with an HTTP error status, goes to
                        // onError for the same dialog, spinner and toast handling.
                        if (response.body() == null) { onError(new HttpException(response)); return; }

                        String success = response.body().getSuccess();
                        String msg = response.body().getMessage();

                        // Compared as text ignoring case, so "TRUE" also counts; any other value
                        // shows the server's message as a toast.
                        if (success.equalsIgnoreCase("true")) {
                            Gson gson = new Gson();
                            biddingList = response.body().getBiddingTime_list().getGames_timings();

                            // An empty list builds no adapter, so any rows already shown stay as
                            // they were.
                            if (biddingList.size() > 0) {
                                // A new adapter and layout manager come with each load that has
                                // rows; their first binds start the countdowns from the fresh
                                // times.
                                biddingAdapter = new BiddingAdapter(getContext(), biddingList, BiddingFragment.this);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                recyclerView.setAdapter(biddingAdapter);
                            }
                        } else {
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                        // Stops the spinner without checking first; setRefreshing(false) on an
                        // idle layout changes nothing.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Constant.showErrorToast(getActivity());
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token matches every message, so all pending ticks of all rows are removed and no
        // tick runs after the views are gone.
        countdownHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Binds each BiddingTime to a row and runs its countdowns. The countdown text lives in the
     * models, so any rebind redraws it from the list.
     */
    public class BiddingAdapter extends RecyclerView.Adapter<BiddingAdapter.MyViewHolder> {

        Context context;
        boolean isOpen = false;
        public List<BiddingTime> biddingTime_lists;
        BiddingFragment biddingFragment;

        public BiddingAdapter(Context context, List<BiddingTime> biddingTime_lists, BiddingFragment biddingFragment) {
            this.context = context;
            this.biddingTime_lists = biddingTime_lists;
            this.biddingFragment = biddingFragment;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bidding_layout, parent, false);
            return new MyViewHolder(view);
        }


        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            // getObt feeds the open countdown and getCbt the close one; the raw strings are also
            // the handler tokens of those countdowns.
            holder._tv_obt.setText(Constant.getDateInMonth(biddingTime_lists.get(position).getObt()));
            holder._tv_cbt.setText(Constant.getDateInMonth(biddingTime_lists.get(position).getCbt()));
            holder.tv_game_name.setText(biddingTime_lists.get(position).getName());


            Log.e("adpter_final=>", biddingTime_lists.get(position).getOpen_result() + " " + biddingTime_lists.get(position).getClose_result());
            Log.e("adapter_close=>", "" + biddingTime_lists.get(position).getClosetimervalue());
            Log.e("adapter_remaining=>", "" + biddingTime_lists.get(position).getOpentimervalue());

            // The result line depends only on open_result: when it is set, both results are shown
            // separated by a space.
            if (biddingTime_lists.get(position).getOpen_result() != null) {
                holder.tv_finalresut.setText(biddingTime_lists.get(position).getOpen_result() + " " + biddingTime_lists.get(position).getClose_result());
            } else {
                holder.tv_finalresut.setText("COMING SOON");
            }

            // Shows the last value a tick stored, which is null until the first tick. Null or any
            // value other than "EXPIRED" starts the next tick; "EXPIRED" ends this row's close
            // countdown.
            holder.tv_close_expired.setText(biddingTime_lists.get(position).getClosetimervalue());
            if (biddingTime_lists.get(position).getClosetimervalue() != null) {
                if (!biddingTime_lists.get(position).getClosetimervalue().equals("EXPIRED")) {
                    // notifyDataSetChanged rebinds every visible row, so each tick re-posts the
                    // ticks of all visible rows, each replacing its own pending one.
                    startThreadClose(biddingTime_lists.get(position).getCbt(), holder.tv_close_expired, position);
                }
            } else {
                startThreadClose(biddingTime_lists.get(position).getCbt(), holder.tv_close_expired, position);
            }

            // The same rule applies to the open countdown, driven by getObt.
            holder.tv_remianing.setText(biddingTime_lists.get(position).getOpentimervalue());
            if (biddingTime_lists.get(position).getOpentimervalue() != null) {
                if (!biddingTime_lists.get(position).getOpentimervalue().equals("EXPIRED")) {
                    startThreadOpen(biddingTime_lists.get(position).getObt(), holder.tv_remianing, position);
                }
            } else {
                startThreadOpen(biddingTime_lists.get(position).getObt(), holder.tv_remianing, position);
            }
        }


        @Override
        public int getItemCount() {
            return biddingTime_lists.size();
        }

        /**
         * Posts one recalculation after 1000 ms on the main looper, in place of any still pending
         * for the same row. That recalculation calls notifyDataSetChanged, which rebinds and posts
         * again, so the countdown ticks as a chain of one-shot posts. Once the close value is
         * "EXPIRED", the bind no longer posts, which ends the chain.
         */
        void startThreadClose(final String stoptime, TextView tv_close, int position) {
            final Handler handler = countdownHandler;
            handler.removeCallbacksAndMessages(stoptime);
            // refresh the close countdown after one second
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    calculateTime(stoptime, handler, position);
                }
            }, stoptime, SystemClock.uptimeMillis() + 1000);
        }

        /**
         * This works like startThreadClose for the open time: the chain ends once the open value is
         * "EXPIRED".
         */
        void startThreadOpen(final String startime, TextView tv_close, int position) {
            final Handler handler = countdownHandler;
            handler.removeCallbacksAndMessages(startime);
            // refresh the open countdown after one second
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    calculateStartTime(startime, handler, position);
                }
            }, startime, SystemClock.uptimeMillis() + 1000);
        }


        @RequiresApi(api = Build.VERSION_CODES.O)
        private final void calculateTime(String stopTime, Handler handler, int position) {
            // Below API level 26 nothing is stored or redrawn, so this tick by itself posts no
            // successor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                DateTimeFormatter sf = DateTimeFormatter.ofPattern("HH:mm:ss");
                SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                // Formatting the clock and parsing it back drops the milliseconds, so the Duration
                // below holds whole seconds.
                String currenttime = tf.format(new Date());
                // The last eight characters must be HH:mm:ss: a value ending in " 18:30:00" gives
                // "18:30:00", and any date before them is ignored. A string shorter than eight
                // characters makes substring throw.
                String stopTimeString = stopTime.substring(stopTime.length() - 8, stopTime.length());
                Log.e("Calculatetime", "stopTimeString " + stopTimeString);
                LocalTime now = LocalTime.parse(currenttime, sf);
                LocalTime stop = LocalTime.parse(stopTimeString, sf);
                // Equal times are not before, so the row shows a zero countdown on this tick and
                // "EXPIRED" on the next.
                if (stop.isBefore(now)) {
                    System.out.println("Stop time must not be before start time");
                    biddingTime_lists.get(position).setClosetimervalue("EXPIRED");
                    biddingAdapter.notifyDataSetChanged();
                    // This clears only this row's close tick; other rows' ticks have other tokens.
                    handler.removeCallbacksAndMessages(stopTime);
                } else {
                    // Example: now 17:05:30 and stop 18:30:00 give 1 hour, then 24 minutes once
                    // the hour is subtracted, then 30 seconds, shown as "0D :  01H : 24M : 30s
                    // left". Both values are times of one day, so the hours stay below 24, and the
                    // day part is always the literal 0.
                    Duration duration = Duration.between(now, stop);
                    long hours = duration.toHours();
                    duration = duration.minusHours(hours);
                    long minutes = duration.toMinutes();
                    duration = duration.minusMinutes(minutes);
                    long seconds = duration.getSeconds();
                    String finalTime = String.format("0D :  %02dH : %02dM : %02ds left",
                            hours,
                            minutes,
                            seconds);
                    // Stored in the model rather than the view; the rebind that follows copies it
                    // into the TextView and posts the next tick.
                    biddingTime_lists.get(position).setClosetimervalue(finalTime);
                    biddingAdapter.notifyDataSetChanged();
                    System.out.format("%d hours %d minutes %d seconds%n", hours, minutes, seconds);
                }
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        private final void calculateStartTime(String startTime, Handler handler, int position) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                DateTimeFormatter sf = DateTimeFormatter.ofPattern("HH:mm:ss");
                SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                String currenttime = tf.format(new Date());
                String stopTimeString = startTime.substring(startTime.length() - 8, startTime.length());
                Log.e("Calculatetime", "stopTimeString " + stopTimeString);
                LocalTime now = LocalTime.parse(currenttime, sf);
                LocalTime stop = LocalTime.parse(stopTimeString, sf);
                if (stop.isBefore(now)) {
                    System.out.println("Stop time must not be before start time");
                    biddingTime_lists.get(position).setOpentimervalue("EXPIRED");
                    biddingAdapter.notifyDataSetChanged();
                    handler.removeCallbacksAndMessages(startTime);
                } else {
                    Duration duration = Duration.between(now, stop);
                    long hours = duration.toHours();
                    duration = duration.minusHours(hours);
                    long minutes = duration.toMinutes();
                    duration = duration.minusMinutes(minutes);
                    long seconds = duration.getSeconds();
                    String finalTime = String.format("0D :  %02dH : %02dM : %02ds left",
                            hours,
                            minutes,
                            seconds);
                    biddingTime_lists.get(position).setOpentimervalue(finalTime);
                    biddingAdapter.notifyDataSetChanged();
                    System.out.format("%d hours %d minutes %d seconds%n", hours, minutes, seconds);
                }
            }
        }

        /**
         * Looks up each row view once per holder, so a bind only sets text.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView _tv_obt, _tv_cbt, tv_game_name, tv_close_expired, tv_remianing, tv_finalresut;
            ImageView dropDown_img;
            CardView small_layout, big_layout;


            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                _tv_obt = itemView.findViewById(R.id.tv_obt);
                _tv_cbt = itemView.findViewById(R.id.tv_cbt);
                tv_game_name = itemView.findViewById(R.id.game_name);
                tv_close_expired = itemView.findViewById(R.id.tv_close_expired);
                tv_remianing = itemView.findViewById(R.id.tv_remianing);
                tv_finalresut = itemView.findViewById(R.id.tv_finalresut);
                dropDown_img = itemView.findViewById(R.id.dropDown_img);
                small_layout = itemView.findViewById(R.id.small_layout);
                big_layout = itemView.findViewById(R.id.big_layout);
            }
        }
    }
}
