/*
 * Shows the individual bet entries behind one transaction. The fragment reads the session token
 * and the transaction details from its arguments, fills a header, then fetches the entries from
 * one of two endpoints depending on whether the transaction is a win. pageView is the single entry
 * point for loading: init calls it once and swipe-to-refresh calls it again. Each successful
 * response replaces viewpointList and builds a fresh ViewPoints_Adapter over it, whose rows show a
 * status label, the played numbers, points, a win amount and a delete button that removes the row
 * locally. Pressing back adds the transaction list fragment with the same VIEW value.
 */
package com.lorvono.user.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.card.MaterialCardView;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.Transaction_Adapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.AllTransactionModel.Transactions;
import com.lorvono.user.model.BittingDescriptionModel.BittingDataModel;
import com.lorvono.user.model.BittingDescriptionModel.BittingModel;
import com.lorvono.user.model.RequestPoints;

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

/**
 * Arguments must carry transc_id, game_date, particulars, type, value and VIEW. pageView compares
 * type and VIEW with equals, so those two must not be null.
 */
public class AllTransactionListDescriptionFragment extends Fragment {
    private UserSessionManager session;
    TextView title_txt,nodatafound_txt,userName_txt,gameName_txt,gameDate_txt;
    RecyclerView viewpoints_recyclerView;
    Transaction_Adapter transaction_Adapter;
    /**
     * Holds the adapter built by the latest successful non-empty response. The row delete listener
     * notifies through this field rather than through the adapter instance that bound the row.
     */
    ViewPoints_Adapter viewpoint_Adapter;
    LinearLayout Date_layout,linear_layout;
    TextView txtpointBal;
    int mYear, mMonth, mDay;
    String token;
    String balance;
    RequestBody body = null;
    MultipartBody.Builder bodybuilder;
    TextView edt_selectdate,points_txt;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Copied from the VIEW argument. The value "all" selects the all-transactions title, and the
     * same value is handed back to the list fragment on back press.
     */
    String listType;
    ArrayList<RequestPoints> requestList =new ArrayList<>();
    ArrayList<Transactions> transactionList=new ArrayList<>();
    /**
     * Replaced by the type argument. Only "win", in exact case, selects the winning endpoint; any
     * other value uses the betting one.
     */
    String type="";
    String transc_id,userName,game_date,particulars,value;
    String datestring="";
    /**
     * Reassigned to the server's list on each successful response, so the adapter and this field
     * share one ArrayList.
     */
    ArrayList<BittingModel> viewpointList=new ArrayList<>();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alltransaction_listdescription_layout, container, false);
        // Sets the shared static screen marker to empty while this detail screen is shown.
        MainActivity.currentFragment = "";
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        // Both fetch methods send the token as a Bearer header; balance and name only fill header
        // text.
        token = user.get("token");
        balance = user.get("balance");
        userName = user.get("name");

        // getArguments is dereferenced directly, so the fragment must be created with a Bundle set
        // through setArguments.
        Bundle bundle=this.getArguments();
        transc_id=bundle.getString("transc_id");
        game_date=bundle.getString("game_date");
        particulars=bundle.getString("particulars");
        type=bundle.getString("type");
        value=bundle.getString("value");
        listType=bundle.getString("VIEW");

        bodybuilder=new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The root view must be focusable and hold focus so that its key listener below receives
        // the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_UP keeps one press from being handled twice, once for down
                // and once for up. Returning true consumes the key so the default back handling
                // does not also run.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    AllTransactionListFragment fragInfo = new AllTransactionListFragment();
                    Bundle bundle=new Bundle();
                    bundle.putString("VIEW",listType);
                    fragInfo.setArguments(bundle);
                    // add places the list fragment over this one in frame_layout instead of
                    // replacing it, so this fragment stays in the container underneath.
                    getFragmentManager().beginTransaction().add(R.id.frame_layout,fragInfo).commit();
                    return true;
                }
                return false;
            }

        });
        // init needs the argument and session values read above, because it writes them into the
        // header before the first load.
        init(view);
        return view;
    }
    /**
     * Binds the views and fills the header from the arguments and session before starting the
     * first load.
     */
    private void init(View view) {
        nodatafound_txt = view.findViewById(R.id.nodatafound_txt);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        title_txt = view.findViewById(R.id.title_txt);
        viewpoints_recyclerView = view.findViewById(R.id.transaction_rV);

        linear_layout = view.findViewById(R.id.linear_layout);

        txtpointBal = view.findViewById(R.id.txtpointBal);
        edt_selectdate = view.findViewById(R.id.edt_selectdate);
        Date_layout = view.findViewById(R.id.Date_layout);
        gameName_txt = view.findViewById(R.id.gameName_txt);
        gameDate_txt = view.findViewById(R.id.gameDate_txt);
        userName_txt = view.findViewById(R.id.userName_txt);
        points_txt = view.findViewById(R.id.points_txt);

        txtpointBal.setText(balance);
        gameName_txt.setText(particulars);
        gameDate_txt.setText(game_date);
        userName_txt.setText(userName);
        points_txt.setText(value);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);
        // Each pull reruns the whole load. The callbacks stop the spinner whether the response
        // succeeds, fails or arrives without a body.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageView();
            }
        });
        // Initial load; after this, loads come only from swipe-to-refresh.
        pageView();
    }
    /**
     * Picks the endpoint and the title from type and listType. Neither is changed after
     * onCreateView, so every refresh hits the same endpoint.
     */
    private void pageView() {

        // For example, type "win" with transc_id "42" calls all_winingpoints("42"), while type
        // "bet" with VIEW "all" fetches betting entries and shows the all-transactions title. The
        // ""+ prefix turns a null id into "null".
        if(type.equals("win")){
            title_txt.setText("Winning Records List");
            all_winingpoints(""+transc_id);
        }else {
            all_bettingpoints(""+transc_id);
            if(listType.equals("all")){
                title_txt.setText("All Transactions List");
            }else{
                title_txt.setText("Bitting History List");
            }
        }
    }

    /**
     * Fetches the winning entries of one transaction. The request runs on the io scheduler and
     * every callback runs on the main thread, so the callbacks can touch views directly.
     */
    void all_winingpoints(String trno){
        Constant.showProgressDialog(getActivity());
        ApiService apiService=APIClient.getClient(getActivity()).create(ApiService.class);
        Observable<Response<BittingDataModel>> dataResponseObservable=apiService.get_wining_description("Bearer "+token,trno);
        dataResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BittingDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Response<BittingDataModel> dataModelResponse) {
                        // The dialog is dismissed first so that every branch below, including the
                        // early error path, leaves no spinner. onComplete dismisses it again after
                        // onNext.
                        Constant.dismissProgressDialog();
                        Log.e("res_code",""+dataModelResponse.code());
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // Retrofit gives no body for a non-2xx response. Such a response is routed
                        // through onError so it gets the same cleanup and generic error toast as a
                        // network failure.
                        if (dataModelResponse.body() == null) { onError(new HttpException(dataModelResponse)); return; }
                        String success = dataModelResponse.body().getSuccess();
                        String msg = dataModelResponse.body().getMessage();
                        String status = dataModelResponse.body().getStatus();
                        // success is a string flag compared without case, so "TRUE" also counts.
                        if (success.equalsIgnoreCase("true")) {
                            viewpointList = dataModelResponse.body().getBittingData_list().getBittingLists();
                            // An empty list leaves the list and no-data views as they were.
                            if (viewpointList.size() > 0) {
                                viewpoints_recyclerView.setVisibility(View.VISIBLE);
                                nodatafound_txt.setVisibility(View.GONE);
                                // Passing the fixed "published" value makes the adapter label each
                                // row win when it has a win value and lost otherwise, never
                                // pending.
                                viewpoint_Adapter = new ViewPoints_Adapter(getActivity(), viewpointList,
                                        "published");
                                viewpoints_recyclerView.setHasFixedSize(true);
                                viewpoints_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                viewpoints_recyclerView.setAdapter(viewpoint_Adapter);
                            }
                        } else {
                            if (status != null) {
                                // A suspended account restarts MainActivity with no transition
                                // animation. The no-data state and the message below are still
                                // applied to this fragment.
                                if (status.equalsIgnoreCase("suspended")) {
                                    Intent i = new Intent(getActivity(), MainActivity.class);
                                    startActivity(i);
                                    getActivity().overridePendingTransition(0, 0);
                                }
                            }
                            nodatafound_txt.setVisibility(View.VISIBLE);
                            viewpoints_recyclerView.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures and body-less responses both end here. Only the generic
                        // error toast is shown, never a server message.
                        Log.e("e",""+e);
                        Constant.dismissProgressDialog();
                        mSwipeRefreshLayout.setRefreshing(false);
                        Constant.showErrorToast(getActivity());
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();
                    }
                });
    }

    /**
     * Same flow as all_winingpoints but against the betting endpoint, except that the adapter's
     * status comes from the server.
     */
    void all_bettingpoints(String trno){
        Constant.showProgressDialog(getActivity());
        ApiService apiService=APIClient.getClient(getActivity()).create(ApiService.class);
        Observable<Response<BittingDataModel>> dataResponseObservable=apiService.get_betting_description("Bearer "+token,trno);
        dataResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<BittingDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Response<BittingDataModel> dataModelResponse) {
                        Constant.dismissProgressDialog();
                        Log.e("res_code",""+dataModelResponse.code());
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (dataModelResponse.body() == null) { onError(new HttpException(dataModelResponse)); return; }
                        String success = dataModelResponse.body().getSuccess();
                        String msg = dataModelResponse.body().getMessage();
                        String status = dataModelResponse.body().getStatus();
                        if (success.equalsIgnoreCase("true")) {
                            viewpointList = dataModelResponse.body().getBittingData_list().getBittingLists();
                            if (viewpointList.size() > 0) {
                                viewpoints_recyclerView.setVisibility(View.VISIBLE);
                                nodatafound_txt.setVisibility(View.GONE);

                                // This list-level status drives every row's label. Null gives
                                // pending, "published" gives win or lost by each row's win value,
                                // and any other value gives lost.
                                String game_status=dataModelResponse.body().getBittingData_list().getStatus();

                                viewpoint_Adapter = new ViewPoints_Adapter(getActivity(), viewpointList,game_status);
                                viewpoints_recyclerView.setHasFixedSize(true);
                                viewpoints_recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                viewpoints_recyclerView.setAdapter(viewpoint_Adapter);
                            }
                        } else {
                            if (status != null) {
                                if (status.equalsIgnoreCase("suspended")) {
                                    Intent i = new Intent(getActivity(), MainActivity.class);
                                    startActivity(i);
                                    getActivity().overridePendingTransition(0, 0);
                                }
                            }
                            nodatafound_txt.setVisibility(View.VISIBLE);
                            viewpoints_recyclerView.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e",""+e);
                        Constant.dismissProgressDialog();
                        mSwipeRefreshLayout.setRefreshing(false);
                        Constant.showErrorToast(getActivity());
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();
                    }
                });
    }


    /**
     * Keeps a reference to the given list, not a copy, so removals here also change the fragment's
     * viewpointList. The isGrid string is a status used only to choose each row's label.
     */
    public class ViewPoints_Adapter extends RecyclerView.Adapter<ViewPoints_Adapter.MyViewHolder> {

        private Context context;
        ArrayList<BittingModel> list;
        String isGrid;

        public ViewPoints_Adapter(Context context, ArrayList<BittingModel> list,String isGrid) {
            this.context    = context;
            this.list     = list;
            this.isGrid     = isGrid;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself. The parent is
            // still passed so the layout params from the item XML apply.
            View itemView       = LayoutInflater.from(context).inflate(R.layout.item_viewpoints, parent, false);
            MyViewHolder holder = new MyViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            // The date line shows created_at exactly as the server sent it, without formatting.
            holder.monthyaer_txt.setText(list.get(position).getCreated_at());

            // For example, status "published" with win "50" shows win, "published" with win null
            // shows lost, and a null status shows pending whatever the win value.
            if(isGrid==null){
                holder.status_txt.setText("pending");
                holder.status_txt.setBackground(context.getResources().getDrawable(R.drawable.half_bottom_yellow));
            }else if(isGrid.equals("published") && list.get(position).getWin()!=null){
                holder.status_txt.setText("win");
                holder.status_txt.setBackground(context.getResources().getDrawable(R.drawable.half_bottom_greem));
            }else {
                holder.status_txt.setText("lost");
                holder.status_txt.setBackground(context.getResources().getDrawable(R.drawable.half_round_pink));
            }

            // Pairs are tried before single values, and digit fields before number fields. For
            // example, open_digit "5" and close_number "123" with the other two null fail the
            // first three tests and show "5 - 123".
            if(list.get(position).getOpen_digit()!=null && list.get(position).getClose_digit()!=null){
                holder.playedDigit_txt.setText(list.get(position).getOpen_digit()+" - "+ list.get(position).getClose_digit());
            }else if(list.get(position).getOpen_number()!=null && list.get(position).getClose_number()!=null){
                holder.playedDigit_txt.setText(list.get(position).getOpen_number()+" - "+ list.get(position).getClose_number());
            }else if(list.get(position).getOpen_number()!=null && list.get(position).getClose_digit()!=null){
                holder.playedDigit_txt.setText(list.get(position).getOpen_number()+" - "+ list.get(position).getClose_digit());
            }else if(list.get(position).getOpen_digit()!=null && list.get(position).getClose_number()!=null){
                holder.playedDigit_txt.setText(list.get(position).getOpen_digit()+" - "+ list.get(position).getClose_number());
            }else if(list.get(position).getOpen_digit()!=null){
                holder.playedDigit_txt.setText(list.get(position).getOpen_digit());
            }else if(list.get(position).getClose_digit()!=null){
                holder.playedDigit_txt.setText(list.get(position).getClose_digit());
            }else if(list.get(position).getOpen_number()!=null){
                holder.playedDigit_txt.setText(list.get(position).getOpen_number());
            }else if(list.get(position).getClose_number()!=null){
                holder.playedDigit_txt.setText(list.get(position).getClose_number());
            }

            holder.points_txt.setText(list.get(position).getPoints());
            // Without a win value the field ends up hidden, so the "0"/"Delete" text and colours
            // set before it are never seen. A row with one shows it again in a reused holder.
            if(list.get(position).getWin()!=null){
                holder.winPoint_txt.setVisibility(View.VISIBLE);
                holder.winPoint_txt.setText(list.get(position).getWin());
                holder.winPoint_txt.setTextColor(ContextCompat.getColor(context, R.color.teal_200));
            }else {
                holder.winPoint_txt.setText("0");
                holder.winPoint_txt.setTextColor(ContextCompat.getColor(context, R.color.textcolortrans));
                holder.winPoint_txt.setText("Delete");

                holder.winPoint_txt.setVisibility(View.GONE);
                holder.winPoint_txt.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
            }

            // Only the literal "false", in any case, hides the delete button; null or any other
            // value shows it. Every branch sets visibility because holders are reused.
            String can_delete=list.get(position).getCan_delete();
            if(can_delete!=null){
                if(can_delete.equalsIgnoreCase("false")){
                    holder.delete_btn.setVisibility(View.GONE);
                }else {
                    holder.delete_btn.setVisibility(View.VISIBLE);
                }
            }else {
                holder.delete_btn.setVisibility(View.VISIBLE);
            }

            // The removal only changes the shown list; no request is sent. position is the one
            // captured at bind time, and notifyDataSetChanged rebinds every visible row, so each
            // row's next click uses its updated position.
            holder.delete_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    list.remove(position);
                    viewpoint_Adapter.notifyDataSetChanged();
                }
            });



        }

        private void remove(Integer position, String layoutPosition) {
            list.remove(position);
            notifyItemRemoved((int) position);
            notifyItemRangeChanged((int) position, list.size());
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count drops by one after each delete.
            return list.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            MaterialCardView _tvlay_view;
            TextView   _tv_view_date,playedDigit_txt,winPoint_txt,status_txt;
            TextView points_txt, monthyaer_txt;
            ImageView delete_btn;

            /**
             * Views are looked up once per inflated row and reused by every later bind of this
             * holder.
             */
            MyViewHolder(View itemView) {
                super(itemView);

                delete_btn = itemView.findViewById(R.id.delete_btn);

                _tv_view_date = itemView.findViewById(R.id.request_date);
                monthyaer_txt = itemView.findViewById(R.id.monthyaer_txt);
                points_txt = itemView.findViewById(R.id.points_txt);
                status_txt = itemView.findViewById(R.id.status_txt);
                playedDigit_txt = itemView.findViewById(R.id.playedDigit_txt);
                winPoint_txt = itemView.findViewById(R.id.winPoint_txt);
            }
        }
    }



}
