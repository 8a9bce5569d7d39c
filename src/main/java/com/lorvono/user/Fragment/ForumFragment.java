/*
 * Shows the forum screen. On creation it reads the session and wires the editor, spinner and list,
 * then loads the markets and the posts with two separate requests whose answers may arrive in
 * either order. A new post is sent as a multipart form with the editor's HTML and the id of the
 * market at the spinner's position, and a successful send reloads the posts through callApi. The
 * static list, adapter and markets are shared by every instance and by the adapters, and each
 * onCreateView replaces the adapter and clears the list, so only the latest screen is refreshed.
 * Back on the root view returns to HomeFragment.
 */
package com.lorvono.user.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.irshulx.Editor;
import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Adapter.ForumAdapter;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.UserSessionManager;
import com.lorvono.user.model.Forum.ForumDataModel;
import com.lorvono.user.model.Forum.ForumModel;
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

/**
 * The forum: an editor and a market spinner for a new post, and the list of posts below them.
 * ForumAdapter and ReplyAdapter call back into this class through fresh instances or statically,
 * so the list, its adapter, the markets and user_name are static, and callApi, setUpEditor and
 * getAllMarkets work from their parameters and these statics only.
 */
public class ForumFragment extends Fragment {
    /**
     * The session's name. ForumAdapter reads it through its own instance for "Replying to".
     */
    public static String user_name;
    /**
     * The posts shown, and the adapter showing them. callApi refills the list in place.
     */
    static ArrayList<ForumModel> forumList = new ArrayList<>();
    /**
     * Set in init; callApi notifies whichever adapter was made last, so init must have run at
     * least once.
     */
    static ForumAdapter forumAdapter;
    /**
     * The markets last loaded by getAllMarkets, in the order of the spinner's titles.
     */
    static ArrayList<MarketModel> marketList = new ArrayList<>();
    RecyclerView forum_rv;
    Editor editor;
    Spinner game_spinner;
    Button submit_btn;
    private UserSessionManager session;
    /**
     * Read in onCreateView, then used by submitForum and given to ForumAdapter.
     */
    String token;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_layout, container, false);
        // As on the other drawer screens, Back is handled by the key listener below.
        MainActivity.currentFragment = "";
        // The session supplies the token and name used by this screen and its adapters.
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");
        // Set before init builds ForumAdapter, which reads it.
        user_name = user.get("name");

        // Key events go to the focused view, so the root must take focus for the listener to see
        // Back; once focus moves into the editor or spinner, this listener is not reached.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acting only on the up event means one press triggers one replace; the down event
                // returns false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Back replaces the container with HomeFragment and consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // commit is asynchronous, so the swap happens on a later pass of the main
                        // thread.
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new HomeFragment(), "HomeFragment").commit();
                        return true;
                    }
                }
                return false;
            }
        });
        // init must come first, because the spinner and adapter it sets up are what the two
        // responses fill.
        init(view);
        getAllMarkets(getActivity(), game_spinner);
        callApi(getActivity());

        return view;
    }

    private void init(View view) {
        forum_rv = view.findViewById(R.id.forum_rv);
        editor = view.findViewById(R.id.editor);
        game_spinner = view.findViewById(R.id.game_spinner);
        submit_btn = view.findViewById(R.id.submit_btn);
        setUpEditor(view, editor);

        // Clears the shared list left by an earlier instance before the new adapter shows it; it
        // stays empty until callApi refills it.
        forumList.clear();
        forumAdapter = new ForumAdapter(getActivity(), forumList, token);
        forum_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        forum_rv.setAdapter(forumAdapter);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner has no selection until the markets have loaded.
                int position = game_spinner.getSelectedItemPosition();
                // Spinner reports -1 (AdapterView.INVALID_POSITION) when it has no items.
                if (position < 0) {
                    Toast.makeText(getActivity(), "please select market", Toast.LENGTH_LONG).show();
                    return;
                }
                // A form-type multipart body with two text parts, post and market_id.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // The editor's content goes as HTML, and an empty editor is sent as it is.
                builder.addFormDataPart("post", editor.getContentAsHTML());
                // A valid position indexes marketList because getAllMarkets builds the titles from
                // that same list in order: position 2 is marketList.get(2).
                builder.addFormDataPart("market_id", "" + marketList.get(position).getId());
                RequestBody body = builder.build();
                submitForum(body);
            }
        });
    }

    /**
     * Readies an editor: the one above the list, or the one in ForumAdapter's edit popup (view is
     * that popup's root).
     */
    public void setUpEditor(View view, Editor editor) {
        editor.render();
    }

    /**
     * Fills the spinner with the market titles and keeps the markets in marketList, so a position
     * in the spinner is a position in marketList.
     */
    public void getAllMarkets(Context context, Spinner spinner) {
        String token = new UserSessionManager(context).getUserDetails().get("token");
        ApiService service = APIClient.getClient(context).create(ApiService.class);
        // The session token is sent with a Bearer prefix; it is read fresh here because the method
        // works from its Context.
        Observable<Response<MarketDataModel>> call = service.get_marketchart("Bearer " + token);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<MarketDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<MarketDataModel> response) {
                        Log.e("res_code", "" + response.code());
                        // A non-2xx answer has no body and ends in onError, which only logs; this
                        // request shows no progress dialog.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        String success = response.body().getSuccess();
                        String message = response.body().getMessage();
                        if (success.equalsIgnoreCase("true")) {
                            // The field is pointed at the response's list instead of being
                            // refilled, and the titles are built from it in the same order.
                            marketList = response.body().getMarketList();
                            ArrayList<String> titles = new ArrayList<>();
                            for (MarketModel market : marketList) {
                                titles.add(market.getTitle());
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, titles);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // With items present the spinner selects position 0, so the first
                            // market is the default for a post.
                            spinner.setAdapter(adapter);
                        } else {
                            Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reloads the posts into forumList and refreshes forumAdapter, with the token from the
     * session. Static, so the adapters can call it after a reply, vote, edit or delete.
     */
    public static void callApi(Context context) {
        // The dialog is dismissed in onNext or onError; onComplete here leaves it alone.
        Constant.showProgressDialog(context);
        String token = new UserSessionManager(context).getUserDetails().get("token");
        ApiService service = APIClient.getClient(context).create(ApiService.class);
        Observable<Response<ForumDataModel>> call = service.forumIndex("Bearer " + token);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ForumDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<ForumDataModel> response) {
                        Constant.dismissProgressDialog();
                        Log.e("res_code", "" + response.code());
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        String success = response.body().getSuccess();
                        String message = response.body().getMessage();
                        if (success.equalsIgnoreCase("true")) {
                            // The same list object is refilled in place and forumAdapter is told
                            // of the change, so forumAdapter must already exist.
                            forumList.clear();
                            forumList.addAll(response.body().getData());
                            forumAdapter.notifyDataSetChanged();
                        } else {
                            // A false success flag shows the server's message, and the old posts
                            // stay.
                            Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are logged and the dialog dismissed, and the list keeps its
                        // previous contents.
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends a new post; on success the list is reloaded.
     */
    void submitForum(RequestBody body) {
        Constant.showProgressDialog(getActivity());
        ApiService service = APIClient.getClient(getActivity()).create(ApiService.class);
        // Uses the token field read in onCreateView.
        Observable<Response<ForumDataModel>> call = service.submitForumApi("Bearer " + token, body);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ForumDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<ForumDataModel> response) {
                        Constant.dismissProgressDialog();
                        Log.e("res_code", "" + response.code());
                        // A non-2xx answer goes to onError, which only logs, and the list is not
                        // reloaded.
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        String success = response.body().getSuccess();
                        String message = response.body().getMessage();
                        // The message is shown for success and failure alike.
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                        if (success.equalsIgnoreCase("true")) {
                            // Only a successful send reloads the list, which shows its own
                            // progress dialog.
                            callApi(getActivity());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
