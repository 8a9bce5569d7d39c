/*
 * Shows the user's saved payment accounts and leads to the screen that creates or edits one. When
 * the view is built it reads the session token, sets up back-key and create-button navigation,
 * then calls get_account on an IO thread and handles the reply on the main thread. A swipe refresh
 * runs the same fetch again. Each successful reply replaces accntlist, and setData then builds a
 * new AccountAdapter over it or shows the empty-state text. Tapping an item passes that account,
 * as JSON under "accountModel", to PaymentAccountManagementFragment; the create button opens the
 * same fragment with no arguments.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.AccountAdapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.OnItemClickListener;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.Accounts.AccountDataModel;
import com.lorvono.user.model.Accounts.AccountModel;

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

public class AccountListFragment extends Fragment implements OnItemClickListener {
    RecyclerView account_rv;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private UserSessionManager session;
    /**
     * Read once in onCreateView and reused by every fetch and by each adapter.
     */
    String token;
    TextView nodatafound_txt, create_btn;
    RequestBody body = null;
    /**
     * Item clicks index into this list by position, so it must be the same list the current
     * adapter displays.
     */
    private ArrayList<AccountModel> accntlist = new ArrayList<>();
    AccountAdapter accountAdapter = null;
    MultipartBody.Builder bodybuilder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.accountlist_layout, container, false);
        MainActivity.currentFragment ="";
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");
        bodybuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // The view must be focusable and focused, or it never receives key events and the back-key
        // listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP handles one back tap once, and returning true
                // consumes it so the activity's own back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ProfileFragment(), "ProfileFragment").commit();
                    return true;
                }
                return false;
            }
        });

        // Order matters: init assigns create_btn and mSwipeRefreshLayout, which bindClick and the
        // fetch callbacks then use.
        init(view);
        bindClick();
        all_Accounts();
        return view;
    }

    private void bindClick() {
        create_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this screen with no arguments, so the management screen starts with no
                // account loaded.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new PaymentAccountManagementFragment(), "PaymentAccountManagementFragment").commit();
            }
        });
    }

    private void init(View v) {
        mSwipeRefreshLayout = v.findViewById(R.id.mSwipeRefreshLayout);
        account_rv = v.findViewById(R.id.account_rv);
        nodatafound_txt = v.findViewById(R.id.nodatafound_txt);
        create_btn = v.findViewById(R.id.create_btn);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.green, R.color.md_orange_50, R.color.md_purple_900);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh repeats the full fetch, including the progress dialog.
                all_Accounts();
            }
        });
    }

    void all_Accounts() {
        // account list api calling
        Constant.showProgressDialog(getActivity());
        ApiService apiService = APIClient.getClient(getActivity()).create(ApiService.class);
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // lets the callbacks touch views directly.
        apiService.get_account("Bearer "+token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<Response<AccountDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<AccountDataModel> response) {
                        Log.e("res_code", ""+response.code());
                        Constant.dismissProgressDialog();

                        // Only a swipe-started load has the spinner running; the first load just
                        // shows the dialog.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A non-2xx reply has a null body, so it is sent to onError for the shared
                        // error toast, and the return stops the dereferences below.
                        if (response.body() == null) { onError(new HttpException(response)); return; }

                        String success = response.body().getSuccess();
                        String msg = response.body().getMessage();

                        // The flag is a string compared without regard to case, so "true" or
                        // "TRUE" both count as success.
                        if (success.equalsIgnoreCase("true")) {
                            Log.e("res_data", ""+response.body().getAccounts());
                            Gson gson = new Gson();
                             // Replaces the whole list instead of merging, so a refresh never
                             // duplicates entries.
                             accntlist = response.body().getAccounts();
                             setData();
                        } else {
                            Toast.makeText(getActivity(), ""+msg, Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", ""+e);
                        Constant.dismissProgressDialog();
                        // Stops the spinner unconditionally, because an error must end a
                        // pull-to-refresh as well as the first load.
                        mSwipeRefreshLayout.setRefreshing(false);
                        Constant.showErrorToast(getActivity());
                    }

                    @Override
                    public void onComplete() {
                        Constant.dismissProgressDialog();

                    }
                });
    }

    private void setData() {
        // A null list and an empty list both show the empty-state text and hide the list.
        if (accntlist != null&&accntlist.size()>0){
            nodatafound_txt.setVisibility(View.GONE);
            account_rv.setVisibility(View.VISIBLE);
            // A new adapter is built on every successful fetch, bound to the new list, with clicks
            // routed back to onItemClicked.
            accountAdapter = new AccountAdapter(getActivity(), accntlist, token, this::onItemClicked);
            account_rv.setHasFixedSize(true);
            account_rv.setLayoutManager(new LinearLayoutManager(getActivity() ));
            account_rv.setAdapter(accountAdapter);
        }else{
            nodatafound_txt.setVisibility(View.VISIBLE);
            account_rv.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemClicked(int position, Object type) {
        Gson gson = new Gson();
        PaymentAccountManagementFragment fragment = new PaymentAccountManagementFragment();
        Bundle args = new Bundle();
        // Serializes the tapped account to JSON under "accountModel", so the management screen
        // opens prefilled for editing.
        args.putString("accountModel", gson.toJson(accntlist.get(position)));
        fragment.setArguments(args);
        // Uses add, not replace, so this list stays in the frame under the edit screen, whereas
        // the create button and back key replace it.
        getFragmentManager().beginTransaction()
                .add(R.id.frame_layout, fragment).commit();
    }
}
