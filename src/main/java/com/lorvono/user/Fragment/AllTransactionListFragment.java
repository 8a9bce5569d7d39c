/*
 * Shows the signed-in user's wallet transactions as a paged list, in one of three views picked by
 * the "VIEW" argument: all, betting or winning. onCreateView reads the token and balance from the
 * session, then init wires the search box and pull-to-refresh, paginationView builds the list and
 * loads page 1 through pageView, and bindClick wires the buttons and the date picker. Every load
 * goes through all_transactions, which sends the type, date and page number to the server and
 * appends the returned rows to the one list the adapter also holds. The fields requestCount,
 * last_page, datestring and loading carry the paging and filter state between these calls. Tapping
 * a row opens its details, and its delete button drops it locally and asks the server to delete
 * it.
 */
package com.lorvono.user.Fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.Transaction_Adapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.MyUtils;
import com.lorvono.user.Utils.OnButtonClickListener;
import com.lorvono.user.Utils.OnItemClickListener;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.RequestPoints;
import com.lorvono.user.model.TransactionPaginationModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The fragment is the adapter's row-click and button-click listener; the adapter receives both
 * handlers as method references.
 */
@SuppressLint("UseRequireInsteadOfGet")
public class AllTransactionListFragment extends Fragment implements OnItemClickListener, OnButtonClickListener {

    /**
     * Rows of every page loaded so far, in arrival order. The same list object is handed to the
     * adapter, so adding, clearing or removing here changes what the adapter shows once it is
     * notified.
     */
    private List<TransactionPaginationModel> transactionPaginationList;
    private UserSessionManager session;
    /**
     * token is sent as a bearer token with every request; balance is the session's cached value,
     * shown until a response brings the current one.
     */
    String token, balance;
    TextView txtpointBal;
    MultipartBody.Builder bodybuilder;
    TextView btn_withdraw_request;
    RequestBody body = null;
    ArrayList<RequestPoints> requestList = new ArrayList<>();
    RelativeLayout linear_layout;
    SearchView search_view;
    String searchString, function;
    LinearLayout Date_layout;
    TextView edt_selectdate, nodatafound_txt;
    Button btn_ref;
    int mYear, mMonth, mDay;
    /**
     * type is the view name taken from the arguments; datestring is the yyyy-MM-dd date sent to
     * the server, empty until a date is set, so the first "all" or "bet" load sends an empty date.
     */
    String type = "", datestring = "";
    Transaction_Adapter transaction_Adapter;
    RecyclerView transaction_rV;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * current_page and last_page are overwritten by each successful response; last_page bounds how
     * far scrolling requests pages.
     */
    int current_page;
    int last_page;
    /**
     * Next page to ask for, starting at 1; refresh, search, a picked date and the refresh button
     * reset it to 1.
     */
    private int requestCount = 1;
    TextView title_txt;
    boolean isSearch = false;
    // Set while a page is being fetched, so scrolling asks for no further page meanwhile.
    boolean loading;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_transaction_list_layout, container, false);
        MainActivity.currentFragment = "AllTransactionListFragment";
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");
        balance = session.getBalance().get("balance");
        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments holding "VIEW", because a null bundle or a
        // missing key fails here or in pageView.
        type = bundle.getString("VIEW");
        bodybuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The session balance fills the activity's shared balance views until a response replaces
        // it.
        MainActivity.drawer_bal.setText(balance);
        MainActivity.bala_txt.setText(balance);
        // The root view takes focus so that the key listener below receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one back press swaps in the wallet screen
                // once; returning true consumes the event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new WalletFragment(), "WalletFragment").commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // init must run first, because paginationView calls pageView at once and pageView writes
        // to views that init looks up; bindClick relies on transaction_Adapter, which
        // paginationView creates.
        init(view);
        paginationView(view);
        bindClick();
        return view;
    }

    @SuppressLint("WrongConstant")
    private void paginationView(View view) {
        {
            // The list is created before the adapter so that both hold the same object.
            transactionPaginationList = new ArrayList<>();
            transaction_rV = view.findViewById(R.id.transaction_rV);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            transaction_rV.setLayoutManager(layoutManager);
            transaction_Adapter = new Transaction_Adapter(getActivity(), transactionPaginationList, type, this::onItemClicked, this::onButtonItemClicked);
            transaction_rV.setAdapter(transaction_Adapter);
            // Loads page 1, since requestCount starts at 1.
            pageView(requestCount);
            transaction_rV.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Pages are requested only while requestCount <= last_page, one at a time: the
                    // counter does not move while a page is loading. last_page is 0 until the first
                    // response arrives, so no further page is fetched before then. With
                    // last_page = 3, pages 2 and 3 load, and later scrolls only raise the counter.
                    if (!loading && MyUtils.isLastItemDisplaying(recyclerView)) {
                        //Calling the next page
                        requestCount = ++requestCount;
                        if (requestCount < last_page || requestCount == last_page)
                            pageView(requestCount);
                    }
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }
    }

    private void init(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        btn_ref = view.findViewById(R.id.btn_ref);
        title_txt = view.findViewById(R.id.title_txt);
        linear_layout = view.findViewById(R.id.linear_layout);
        search_view = view.findViewById(R.id.search_view);
        txtpointBal = view.findViewById(R.id.txtpointBal);
        edt_selectdate = view.findViewById(R.id.edt_selectdate);
        btn_withdraw_request = view.findViewById(R.id.btn_withdraw_request);
        Date_layout = view.findViewById(R.id.Date_layout);
        nodatafound_txt = view.findViewById(R.id.nodatafound_txt);
        // The search view is bound to the hosting activity's searchable configuration and allowed
        // the full width.
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        search_view.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        search_view.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new search starts again from page 1 and filters the rows already loaded.
                function = "setdata";
                requestCount = 1;
                isSearch = false;
                transaction_Adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                function = "setdata";
                requestCount = 1;
                isSearch = false;
                // Filtering is skipped while nothing is loaded; each keystroke still resets
                // requestCount to 1 but fetches nothing.
                if (transactionPaginationList.size() > 0) {
                    transaction_Adapter.getFilter().filter(query);
                }
                return false;
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);
        // pull to refresh data from server
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1. The old rows are cleared first because
                // all_transactions appends to the list, and the adapter is only notified once the
                // response or an error arrives.
                requestCount = 1;
                if (transactionPaginationList.size() > 0) {

                    transactionPaginationList.clear();
                }
                pageView(requestCount);
            }
        });
    }

    private void pageView(int requestCount) {
        // Picks the header and request for the view type; any type other than these three loads
        // nothing. The parameter shadows the field of the same name.
        if (type.equals("all")) {
            btn_withdraw_request.setVisibility(View.VISIBLE);
            title_txt.setText("All Transactions");
            // The all view sends an empty type together with the current datestring.
            all_transactions("", datestring, requestCount);
        } else if (type.equals("bet")) {
            btn_withdraw_request.setVisibility(View.GONE);
            Date_layout.setVisibility(View.VISIBLE);
            title_txt.setText("Betting Transactions");
            // The label is reset to "All Dates" on every page load of this view, while datestring
            // is sent as it stands.
            edt_selectdate.setText("All Dates");
            all_transactions(type, datestring, requestCount);
        } else if (type.equals("win")) {
            title_txt.setText("Winning Records");
            Date_layout.setVisibility(View.VISIBLE);
            btn_withdraw_request.setVisibility(View.GONE);
            // The winning view asks for today's date on every call, later pages included:
            // updateLabel sets datestring to today and loads, using the field requestCount, which
            // holds the same value as this method's argument for every caller here.
            Calendar mCalendar = Calendar.getInstance();
            updateLabel(mCalendar, edt_selectdate);
        }
    }

    private void bindClick() {
        btn_withdraw_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace removes this fragment from frame_layout and puts the request screen in
                // its place.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new RaiseRequestFragment(), "RaiseRequestFragment").commit();
            }
        });

        Date_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mYear, mMonth and mDay are set to today here and to the chosen date below, while
                // the dialog itself opens on today from a fresh Calendar.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog.OnDateSetListener datePickerListener
                        = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int selectedYear,
                                          int selectedMonth, int selectedDay) {

                        Calendar c = Calendar.getInstance();
                        // Calendar months are zero-based, as DatePicker reports them, so
                        // selectedMonth is set unchanged.
                        c.set(Calendar.YEAR, selectedYear);
                        c.set(Calendar.MONTH, selectedMonth);
                        c.set(Calendar.DAY_OF_MONTH, selectedDay);
                        // Page 1 of the picked date replaces the rows shown.
                        requestCount = 1;
                        transactionPaginationList.clear();
                        // updateLabel shows the date, stores it in datestring and fetches page 1
                        // for the current type.
                        updateLabel(c, edt_selectdate);
                        mDay = selectedDay;
                        mMonth = selectedMonth;
                        mYear = selectedYear;
                    }
                };

                Calendar mCalendar = Calendar.getInstance();
                // create a new DatePickerDialog with values you want to show
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), R.style.Theme_MaterialComponents,
                        datePickerListener,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        btn_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button restarts at page 1 for the current view and date.
                requestCount = 1;
                function = "setdata";
                if (transactionPaginationList != null && transactionPaginationList.size() > 0) {
                    // Old rows are emptied through the adapter, and the call is skipped when there
                    // are none.
                    transaction_Adapter.clear();
                }
                if (type.equals("win")) {
                    // As in pageView, the winning view goes back to today's date before loading.
                    Calendar mCalendar = Calendar.getInstance();
                    updateLabel(mCalendar, edt_selectdate);
                } else if (type.equals("all")) {
                    // The all view sends an empty type, as pageView does; other types are sent as
                    // they are.
                    all_transactions("", datestring, requestCount);

                } else {
                    all_transactions(type, datestring, requestCount);
                }
            }
        });
    }


    /**
     * Shows the date as dd-MM-yyyy and keeps the yyyy-MM-dd form that the server receives in
     * datestring, then loads. Locale.US fixes the digits and pattern whatever the device locale
     * is.
     */
    void updateLabel(Calendar myCalendar, TextView view) {
        String myFormat = "dd-MM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        view.setText(sdf.format(myCalendar.getTime()));


        String myFormat1 = "yyyy-MM-dd";
        SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat1, Locale.US);
        datestring = sdf1.format(myCalendar.getTime());
        // Sends the field type unchanged and the field requestCount, which the date picker resets
        // to 1 before calling here.
        all_transactions(type, datestring, requestCount);
    }


    /**
     * Fetches one page and appends its rows. It never clears the list, so callers that start again
     * at page 1 empty it first. loading stays true from here until onNext or onError, which holds
     * back the scroll listener.
     */
    void all_transactions(String type, String gameDate, int requestCount) {
        Constant.showProgressDialog(getActivity());
        loading = true;
        ApiService apiService = APIClient.getClient(getActivity()).create(ApiService.class);
        // The page number is sent as a string; the response sets current_page and last_page.
        Observable<Response<JsonObject>> transactionsObjectObservable = apiService.get_all_transactions("Bearer " + token, type, gameDate, "" + requestCount);
        transactionsObjectObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Response<JsonObject> transactionsObjectResponse) {
                Constant.dismissProgressDialog();
                loading = false;
                Log.e("res_code", "" + transactionsObjectResponse.code());
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Under Retrofit a non-2xx status leaves the body null, and such a response is
                // passed to onError as an HttpException.
                if (transactionsObjectResponse.body() == null) { onError(new HttpException(transactionsObjectResponse)); return; }
                JsonObject resObject = transactionsObjectResponse.body();
                // success and message must be present; success is read as a string and compared
                // with "true" ignoring case.
                String result = resObject.get("success").getAsString();
                String msg = resObject.get("message").getAsString();

                if (result.equalsIgnoreCase("true")) {
                    JsonObject dataObj = resObject.get("data").getAsJsonObject();

                    // The server's balance replaces the cached one, both on this screen and in the
                    // activity header.
                    String winings = dataObj.get("balance").getAsString();
                    txtpointBal.setText(winings);
                    MainActivity.bala_txt.setText(winings);

                    JsonObject user = dataObj.get("transactions").getAsJsonObject();
                    // Both page fields are read as strings and parsed, so a non-numeric value
                    // throws NumberFormatException.
                    current_page = Integer.parseInt(user.get("current_page").getAsString());
                    last_page = Integer.parseInt(user.get("last_page").getAsString());

                    // A JSON null data array is treated as a page with no rows.
                    JsonArray jarr = (user.get("data").isJsonNull()) ? null : user.get("data").getAsJsonArray();
                    for (int i = 0; jarr != null && i < jarr.size(); i++) {
                        TransactionPaginationModel transactionModel = new TransactionPaginationModel();

                        JsonObject object = jarr.get(i).getAsJsonObject();
                        String id = object.get("id").getAsString();
                        String user_id = object.get("user_id").getAsString();
                        String points = object.get("points").getAsString();
                        String rowType = object.get("type").getAsString();
                        String particulars = object.get("particulars").getAsString();
                        // result_id and created_at may be JSON null and are kept as null; the
                        // other fields must be present and not null, or reading them throws.
                        String result_id = object.get("result_id").isJsonNull() ? null : object.get("result_id").getAsString();
                        String created_at = object.get("created_at").isJsonNull() ? null : object.get("created_at").getAsString();

                        transactionModel.setId(id);
                        transactionModel.setUser_id(user_id);
                        transactionModel.setPoints(points);
                        transactionModel.setType(rowType);
                        transactionModel.setParticulars(particulars);
                        transactionModel.setResult_id(result_id);
                        transactionModel.setCreated_at(created_at);

                        // Rows are appended, so page 2 follows page 1 in the list.
                        transactionPaginationList.add(transactionModel);
                    }

                    // Visibility depends on the whole list, not on this page, so a later empty
                    // page still leaves the earlier rows shown.
                    if (transactionPaginationList.size() > 0) {
                        transaction_rV.setVisibility(View.VISIBLE);
                        nodatafound_txt.setVisibility(View.GONE);

                        transaction_Adapter.notifyDataSetChanged();
                    } else {
                        transaction_rV.setVisibility(View.GONE);
                        nodatafound_txt.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A success flag other than true hides the list, shows the empty text and
                    // toasts the server's message.
                    transaction_rV.setVisibility(View.GONE);
                    nodatafound_txt.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The rows a refresh or a picked date cleared are shown gone, and the user is told.
                Log.e("e", "" + e);
                Constant.dismissProgressDialog();
                loading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                transaction_Adapter.notifyDataSetChanged();
                Constant.showErrorToast(getActivity());
            }

            @Override
            public void onComplete() {
                Constant.dismissProgressDialog();
            }
        });
    }


    /**
     * Puts a new adapter and layout manager over the same list and shows it, or shows the empty
     * text when the list is null or empty.
     */
    private void setData() {
        if (transactionPaginationList != null && transactionPaginationList.size() > 0) {
            transaction_rV.setVisibility(View.VISIBLE);
            nodatafound_txt.setVisibility(View.GONE);
            transaction_Adapter = new Transaction_Adapter(getActivity(), transactionPaginationList, type, this::onItemClicked, this::onButtonItemClicked);
            transaction_rV.setHasFixedSize(true);
            transaction_rV.setLayoutManager(new LinearLayoutManager(getActivity()));
            transaction_rV.setAdapter(transaction_Adapter);
            if (searchString != "") {
                isSearch = true;
            }
        } else {
            transaction_rV.setVisibility(View.GONE);
            nodatafound_txt.setVisibility(View.VISIBLE);
            isSearch = false;
        }
    }

    @Override
    public void onItemClicked(int position, Object object) {
        // The details open on top of this fragment, since add keeps it in frame_layout, with the
        // row's fields and the current view type as arguments.
        Fragment fragment = new AllTransactionListDescriptionFragment();
        Bundle bundle = new Bundle();
        // The row the adapter sends, as position counts in its list, which a search filters.
        TransactionPaginationModel row = new Gson().fromJson((String) object, TransactionPaginationModel.class);
        // The id is concatenated onto an empty string, so a null id is sent as the text "null".
        bundle.putString("transc_id", "" + row.getId());
        bundle.putString("game_date", row.getCreated_at());
        bundle.putString("particulars", row.getParticulars());
        bundle.putString("type", row.getType());
        bundle.putString("value", row.getPoints());
        bundle.putString("VIEW", type);
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
    }

    @Override
    public void onButtonItemClicked(int position, Object object) {
        // The row the adapter sends, as position counts in its list, which a search filters.
        String id = new Gson().fromJson((String) object, TransactionPaginationModel.class).getId();
        // Rows with that id are removed from the loaded list before the server answers; nothing
        // puts them back if the delete fails.
        for (int i = 0; i < transactionPaginationList.size(); i++) {
            if (transactionPaginationList.get(i).getId().equals(id)) transactionPaginationList.remove(i);
        }
        transaction_Adapter.notifyDataSetChanged();
        callDeleteWs(id);
    }

    /**
     * Asks the server to delete the transaction by id using the bearer token. The outcome appears
     * only as a toast of the server's message, whatever success value it reports.
     */
    public void callDeleteWs(String id) {
        Constant.showProgressDialog(getActivity());
        ApiService apiService = APIClient.getClient(getActivity()).create(ApiService.class);
        Observable<Response<JsonObject>> transactionsObjectObservable = apiService.deleteApi("Bearer " + token, id);
        transactionsObjectObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Response<JsonObject> transactionsObjectResponse) {
                Constant.dismissProgressDialog();
                Log.e("res_code", "" + transactionsObjectResponse.code());
                // A response with no body goes to onError, which only logs and closes the dialog,
                // so the user sees no message.
                if (transactionsObjectResponse.body() == null) { onError(new HttpException(transactionsObjectResponse)); return; }
                JsonObject resObject = transactionsObjectResponse.body();
                String result = resObject.get("success").getAsString();
                String msg = resObject.get("message").getAsString();
                if (result.equalsIgnoreCase("true")) {
                    Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_LONG).show();
                } else {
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
