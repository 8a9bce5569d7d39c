/*
 * Shows the signed-in user's point requests in a paged list, lets them filter the loaded rows and
 * submits a new deposit or other request through a popup. Each fetch sends the session token as a
 * Bearer header; its answer clears requestList on page 1 or appends to it, and setData then binds
 * a fresh adapter over requestList. Typing filters only rows already loaded into filterList and
 * swaps in an adapter over it, while clearing the field, the refresh button, a swipe or a scroll
 * to the last row fetch again. requestCount, last_page and the shared lists tie these paths
 * together, and the submit subscription is cleared when the view goes away.
 */
package com.lorvono.user.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.Raise_requestAdapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.MyUtils;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.Raise_Req;
import com.lorvono.user.model.RequestPoints;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Fragment whose state is the two row lists, the paging counters and the session token read once
 * in onCreateView.
 */
public class RaiseRequestFragment extends Fragment {
    TextView nodatafound_txt;
    String function;
    EditText search_view;
    SwipeRefreshLayout mSwipeRefreshLayout;
    Button btn_ref;
    TextView txtpointBal;
    TextView raiseRequest_txt;
    String request_type;
    RequestBody body = null;
    MultipartBody.Builder bodybuilder;
    String token, balance;
    private UserSessionManager session;
    RecyclerView raiseReq_rv;
    Raise_requestAdapter raise_requestAdapter;
    RelativeLayout linear_layout;

    /**
     * Every row fetched so far, in page order; the server's rows are only ever added here.
     */
    ArrayList<RequestPoints> requestList = new ArrayList<>();
    /**
     * Rows of requestList that match the current search text, rebuilt on each keystroke.
     */
    ArrayList<RequestPoints> filterList = new ArrayList<>();
    /**
     * Next page to ask for: reset to 1 by refresh, search and clear, and raised by scrolling to
     * the end.
     */
    private int requestCount = 1;
    /**
     * Both come from the last successful list answer and bound how far scrolling may page.
     */
    int last_page, current_page;
    boolean isSearch = false;
    String searchString;
    /**
     * Collects the submit call's subscription so onDestroyView can drop it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Reads the token and balance, wires the list, back key, refresh, search and paging, then
     * starts the page 1 fetch before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.raise_request_layout, container, false);

        // Tells MainActivity which screen is showing through its static field.
        MainActivity.currentFragment = "RaiseRequestFragment";
        session = new UserSessionManager(getActivity());
        token = session.getUserDetails().get("token");

        balance = session.getBalance().get("balance");

        bodybuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);

        btn_ref = view.findViewById(R.id.btn_ref);
        raiseReq_rv = view.findViewById(R.id.raiseReq_rv);
        raiseRequest_txt = view.findViewById(R.id.raiseRequest_txt);
        linear_layout = view.findViewById(R.id.linear_layout);
        txtpointBal = view.findViewById(R.id.txtpointBal);
        search_view = view.findViewById(R.id.search_view);
        nodatafound_txt = view.findViewById(R.id.nodatafound_txt);
        txtpointBal.setText(balance);

        // The root view must hold focus for its key listener to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release counts, so one press swaps to WalletFragment once rather
                // than on both down and up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new WalletFragment(), "WalletFragment").commit();
                    return true;
                }
                return false;
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always restarts at page 1, so the answer clears requestList instead of
                // appending to it.
                requestCount = 1;
                all_requestpoints("", requestCount);

            }
        });

        // The first adapter shares requestList, which is still empty until the first answer
        // arrives.
        raise_requestAdapter = new Raise_requestAdapter(getActivity(), requestList, token);
        raiseReq_rv.setHasFixedSize(true);
        raiseReq_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        raiseReq_rv.setAdapter(raise_requestAdapter);

        all_requestpoints("", requestCount);
        bindClick();
        searchEditText();
        raiseReq_rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Each scroll event that finds the last row shown moves requestCount on by one,
                // before the check against last_page.
                if (MyUtils.isLastItemDisplaying(recyclerView)) {
                    requestCount++;

                    // A page is fetched only while requestCount is at most last_page; with
                    // last_page 3, scrolling fetches pages 2 and 3 and then stops.
                    if (requestCount < last_page || requestCount == last_page) {
                        if (searchString != "") {
                            all_requestpoints(searchString, requestCount);
                        } else {
                            all_requestpoints("", requestCount);
                        }
                    }

                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }

    /**
     * Filters only the rows already held in memory; the server is asked again only when the field
     * becomes empty.
     */
    private void searchEditText() {
        search_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                function = "setdata";
                requestCount = 1;
                isSearch = false;
                // The query is trimmed and lowercased, so "  PEN " matches a status of "pending".
                final String query = search_view.getText().toString().trim().toLowerCase();

                String data = s.toString();
                // The filter is rebuilt from scratch each time, so no earlier match is left over.
                filterList.clear();


                for (int i = 0; i < requestList.size(); i++) {
                    String amount = requestList.get(i).getAmount().toString().toLowerCase();
                    String type = requestList.get(i).getType().toString().toLowerCase();
                    String status = requestList.get(i).getStatus().toString().toLowerCase();
                    // A null created_at is turned into "" so that only a real date can match the
                    // query.
                    String created_at = requestList.get(i).getCreated_at() == null ? "" : requestList.get(i).getCreated_at().toLowerCase();


                    // A row matches if any of the four fields holds the query as a substring, e.g.
                    // "50" matches an amount of "150".
                    if (amount.contains(query) || type.contains(query) || status.contains(query) ||
                            created_at.contains(query)) {
                        filterList.add(requestList.get(i));


                    }
                }

                // The field now refers to an adapter over filterList until the next answer's setData
                // puts one over requestList back.
                if (filterList.size() > 0) {
                    raiseReq_rv.setVisibility(View.VISIBLE);
                    nodatafound_txt.setVisibility(View.GONE);
                    raise_requestAdapter = new Raise_requestAdapter(getActivity(), filterList, token);
                    raiseReq_rv.setHasFixedSize(true);
                    raiseReq_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
                    raiseReq_rv.setAdapter(raise_requestAdapter);
                } else {
                    // With no match the list is hidden, but its adapter stays as it was.
                    raiseReq_rv.setVisibility(View.GONE);
                    nodatafound_txt.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the text is empty the filtered adapter is left behind by fetching page 1
                // again, whose answer rebinds requestList.
                if (search_view.getText().toString().length() == 0) {
                    requestCount = 1;
                    all_requestpoints("", requestCount);
                }
            }
        });
    }

    private void bindClick() {
        raiseRequest_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup();
            }
        });

        // Clears the search text and reloads page 1 from the server.
        btn_ref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCount = 1;
                search_view.setText("");
                all_requestpoints("", requestCount);
            }
        });
    }

    /**
     * Builds a fresh dialog on each call; the chosen type and points are read only when confirm is
     * pressed.
     */
    private void showPopup() {

        View popup = getLayoutInflater().inflate(R.layout.raise_request_popup, null);

        Spinner reqType_spin = popup.findViewById(R.id.reqType_spin);
        EditText points_etxt = popup.findViewById(R.id.points_etxt);
        TextView closeButton = popup.findViewById(R.id.close_bnt);
        TextView confirm_btn = popup.findViewById(R.id.confirm_btn);

        final Dialog mBottomSheetDialog = new Dialog(getActivity());
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mBottomSheetDialog.setContentView(popup);
        // The dialog can't be closed by back or an outside tap, only by the close button or a
        // successful confirm.
        mBottomSheetDialog.setCancelable(false);

        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

        reqType_spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the spinner's text in a field that confirm uses to pick the minimum.
                request_type = parent.getItemAtPosition(position).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // minimum points come from the settings list: deposit at index 0, otherwise index 2
                String requestValueids;
                // Any type whose text contains "Deposit" uses settings entry 0; every other type
                // uses entry 2.
                if (request_type.contains("Deposit")) {
                    requestValueids = Constant.settingModelList.get(0).getValue();
                } else {
                    requestValueids = Constant.settingModelList.get(2).getValue();

                }
                // Sends only when the field is not empty and its whole number is at least the
                // minimum; with a minimum of 100, "100" is sent and "50" shows the Snackbar.
                if (!points_etxt.getText().toString().isEmpty() && (Integer.parseInt(points_etxt.getText().toString())) >= (Integer.parseInt(requestValueids))) {

                    // The server receives the multipart form with "type" and "points"; the object
                    // and map built next are not sent.
                    MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    bodyBuilder.addFormDataPart("type", reqType_spin.getSelectedItem().toString());
                    bodyBuilder.addFormDataPart("points", points_etxt.getText().toString());

                    MultipartBody reqBody = bodyBuilder.build();

                    Raise_Req req = new Raise_Req();
                    req.setPoints(points_etxt.getText().toString());
                    req.setType(reqType_spin.getSelectedItem().toString());

                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", reqType_spin.getSelectedItem().toString());
                    map.put("points", points_etxt.getText().toString());


                    // The dialog is closed right after the call starts, without waiting for the
                    // server's answer.
                    requestApi(reqBody);

                    mBottomSheetDialog.dismiss();


                } else {
                    // The Snackbar is attached to the confirm button, so it shows inside the
                    // dialog that stays open.
                    view = confirm_btn;
                    String message = "Request point should be greater than " + requestValueids;

                    Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();

                }

            }
        });

        mBottomSheetDialog.show();
    }

    /**
     * Posts the form with the Bearer token on an IO thread and shows the server's message on the
     * main thread.
     */
    void requestApi(RequestBody body) {
        ApiService service = APIClient.getClient(getActivity()).create(ApiService.class);
        service.transaction_submit("Bearer " + token, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull Response<JsonObject> response) {

                Log.e("res_code", response.code() + "");
                // A response without a body, as with an HTTP error code, goes to onError instead
                // of being parsed.
                if (response.body() == null) { onError(new HttpException(response)); return; }
                Gson gson = new Gson();
                JsonObject object = response.body();
                String success = object.get("success").getAsString();
                String message = object.get("message").getAsString();
                // Success and failure both show the server's message, so the user sees why a
                // request was refused.
                if (success.equalsIgnoreCase("true")) {
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();

                } else {

                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();


                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // The dialog is already closed, so a failed submit is told with a Toast.
                Log.e("e", "" + e);
                Constant.showErrorToast(getActivity());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Shows a progress dialog, fetches one page for the search text and builds RequestPoints rows
     * from it, closing the dialog on the answer, an error or completion.
     */
    void all_requestpoints(String search, int page) {
        Constant.showProgressDialog(getActivity());
        ApiService service = APIClient.getClient(getActivity()).create(ApiService.class);
        service.get_all_requestpoints("Bearer " + token, search, "" + page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Response<JsonObject>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Response<JsonObject> response) {

                Log.e("res_code", response.code() + "");
                Constant.dismissProgressDialog();
                // The swipe spinner is stopped before the body is checked, so it stops on a failed
                // answer too.
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Hands a response without a body to onError, which closes the progress dialog.
                if (response.body() == null) { onError(new HttpException(response)); return; }

                JsonObject object = response.body();
                String success = object.get("success").getAsString();
                String message = object.get("message").getAsString();
                if (success.equalsIgnoreCase("true")) {

                    JsonObject data = object.get("data").getAsJsonObject();

                    // The pages are read as strings and then parsed, so the server may send them
                    // as JSON numbers or as numeric strings.
                    current_page = Integer.parseInt(data.get("current_page").getAsString());
                    last_page = Integer.parseInt(data.get("last_page").getAsString());
                    // Page 1 is the whole list again, so it replaces the rows held before.
                    if (current_page == 1) {
                        requestList.clear();
                    }

                    JsonArray request = new JsonArray();
                    // A JSON null row array leaves the empty array in place, so no rows are added.
                    if (data.get("data").isJsonNull()) {
                    } else {
                        request = data.get("data").getAsJsonArray();
                    }
                    for (int i = 0; i < request.size(); i++) {
                        RequestPoints rp = new RequestPoints();

                        JsonObject json = request.get(i).getAsJsonObject();

                        String id = json.get("id").getAsString();
                        String user_id = json.get("user_id").getAsString();
                        String amount = json.get("amount").getAsString();
                        String type = json.get("type").getAsString();
                        String status = json.get("status").getAsString();

                        String remark;
                        // Remark and date may be JSON null; they are stored as Java null and not
                        // as text.
                        if (!json.get("remark").isJsonNull()) {
                            remark = json.get("remark").getAsString();
                        } else {
                            remark = null;
                        }

                        String created_at;
                        if (!json.get("created_at").isJsonNull()) {
                            created_at = json.get("created_at").getAsString();
                        } else {
                            created_at = null;
                        }

                        rp.setId(id);
                        rp.setUser_id(user_id);
                        rp.setAmount(amount);
                        rp.setType(type);
                        rp.setStatus(status);
                        rp.setRemark(remark);
                        rp.setCreated_at(created_at);

                        // Later pages are appended to the rows of the pages before them.
                        requestList.add(rp);
                    }
                    // Rebinds a new adapter over requestList, which also replaces an adapter the
                    // search left over filterList.
                    setData();

                } else {
                    // A "suspended" status restarts MainActivity with no transition before the
                    // list is hidden and the message shown.
                    if (object.get("status").getAsString() != null && object.get("status").getAsString().equalsIgnoreCase("suspended")) {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
                    raiseReq_rv.setVisibility(View.GONE);
                    nodatafound_txt.setVisibility(View.VISIBLE);

                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();

                }
            }

            // Closes the progress dialog on a network or HTTP failure; the list keeps what it
            // showed before.
            @Override
            public void onError(@NonNull Throwable e) {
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
     * Shows the list and binds a new adapter over requestList only when it holds rows; with none,
     * the views are left as they were.
     */
    private void setData() {
        if (requestList.size() > 0) {
            raiseReq_rv.setVisibility(View.VISIBLE);
            nodatafound_txt.setVisibility(View.GONE);
            raise_requestAdapter = new Raise_requestAdapter(getActivity(), requestList, token);
            raiseReq_rv.setHasFixedSize(true);
            raiseReq_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
            raiseReq_rv.setAdapter(raise_requestAdapter);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes of any pending submit call, so its answer can't reach a fragment whose
        // views are gone.
        disposables.clear();
    }


}
