/*
 * Binds forum posts to rows of a RecyclerView and turns taps on a row into multipart form requests
 * sent through ApiService with a Bearer token. Each bound row shows vote and reply counts, the
 * comment text with tags stripped and, when the post has replies, a nested ReplyAdapter list.
 * Reply and edit taps open centered dialogs whose submit buttons build a form and call submitForum
 * or editForum. Vote taps call postForum and the delete tap calls deleteForum. Every request shows
 * Constant's progress dialog first and dismisses it in onNext or onError on the main thread.
 * Successful submit, edit and vote responses hand off to forumFragment.callApi, while a successful
 * delete removes the row from the list in place.
 */
package com.lorvono.user.Adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.irshulx.Editor;
import com.google.android.material.snackbar.Snackbar;
import com.lorvono.player.R;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Fragment.ForumFragment;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.model.Forum.ForumDataModel;
import com.lorvono.user.model.Forum.ForumModel;
import com.lorvono.user.model.Forum.RepliesModel;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class ForumAdapter extends RecyclerView.Adapter<ForumAdapter.MyViewHolder> {
    private Context context;
    /**
     * The caller's list object is stored as given, not copied, so removeAt's removals change the
     * caller's list too.
     */
    ArrayList<ForumModel> list;
    /**
     * Sent as "Bearer " + token on every request this adapter makes.
     */
    String token;
    /**
     * Static, so it is shared by every ForumAdapter instance. Each bind that reaches the reply
     * check overwrites it with that row's replies.
     */
    public static ArrayList<RepliesModel> replieslist = new ArrayList<>();
    /**
     * A ForumFragment created by this adapter itself. The adapter reads its user_name field and
     * calls setUpEditor, getAllMarkets and callApi on this instance.
     */
    ForumFragment forumFragment=new ForumFragment();
    /**
     * Only the four-argument constructor sets this. With the three-argument constructor it stays
     * null when it is passed to submitForum.
     */
    String marketTitle;


    /**
     * Leaves marketTitle null. Use the other constructor when the market title is needed.
     */
    public ForumAdapter(Context context, ArrayList<ForumModel> list,String token) {
        this.context = context;
       this.list = list;
       this.token=token;


    }

    public ForumAdapter(Context context, ArrayList<ForumModel> list,String token,String marketTitle) {
        this.context = context;
        this.list = list;
        this.token=token;
        this.marketTitle=marketTitle;


    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The row is inflated with attachToRoot false, because RecyclerView attaches the returned
        // holder's view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_forum_layout, viewGroup, false);


        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Counts are wrapped in brackets with spaces, so an upvote count of 5 shows as "( 5 )".
        holder.upvote_txt.setText( "( " + list.get(position).getUpvotes()+" )");
        holder.downvote_txt.setText("( " +list.get(position).getDownvotes()+ " )");
        holder.reply_txt.setText( "( " +list.get(position).getTotal_replies()+ " )");
        holder.datebottom_txt.setText(list.get(position).getCreated_at());
        holder.username_txt.setText(list.get(position).getUserForum().getUsername());
        holder.gameName_txt.setText(list.get(position).getGameModel().getTitle());
        // The non-greedy pattern removes each run from '<' to the nearest '>', so "<p>Hi
        // <b>all</b></p>" becomes "Hi all". The reply popup gets this stripped text as well.
        String commentstr = list.get(position).getComment().replaceAll("\\<.*?\\>", "");
        holder.comment_txt.setText(commentstr);

        // Assigns the static replieslist and tests its size in one step. Only rows with at least
        // one reply get a ReplyAdapter, which also receives the post author's name; a reused row
        // of a post without replies hides the list it showed before.
        if ((replieslist = list.get(position).getRepliesForumList()).size()> 0) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            ReplyAdapter adapter = new ReplyAdapter(context, replieslist,token,list.get(position).getUserForum().getUsername());
            holder.recyclerView.setHasFixedSize(true);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            holder.recyclerView.setAdapter(adapter);
        } else {
            holder.recyclerView.setVisibility(View.GONE);
        }

        // The listener captures the bind-time position and the stripped comment. The reply's
        // parent_id is the tapped post's id.
        holder.reply_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id =list.get(position).getId();
                showReplyPopup(id,commentstr);
            }
        });

        // Only status "1", case ignored, shows the vote controls. INVISIBLE hides them but keeps
        // their space, so the row layout does not shift.
        if (list.get(position).getStatus().equalsIgnoreCase("1")){
            holder.downvote_layout.setVisibility(View.VISIBLE);
            holder.upvote_layout.setVisibility(View.VISIBLE);
        }else {
            holder.downvote_layout.setVisibility(View.INVISIBLE);
            holder.upvote_layout.setVisibility(View.INVISIBLE);
        }

        holder.downvote_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is built only when the post has an id. A null id makes the tap do
                // nothing.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                if (list.get(position).getId() != null) {
                    builder.addFormDataPart("comment_id", list.get(position).getId().toString());
                    // The type field tells the vote direction: the downvote layout sends "0" and
                    // the upvote layout below sends "1".
                    builder.addFormDataPart("type", "0");
                    RequestBody body = builder.build();

                    postForum(context,body,token,holder.downvote_layout);
                }

            }
        });

        holder.upvote_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

                if (list.get(position).getId() != null) {
                    builder.addFormDataPart("comment_id", list.get(position).getId().toString());
                    builder.addFormDataPart("type", "1");
                    RequestBody body = builder.build();

                    // The Snackbar for the result is anchored to the tapped vote layout.
                    postForum(context,body,token,holder.upvote_layout);
                }

            }
        });

        holder.pen_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post's market id and id are sent as-is in the edit form. The popup is not
                // opened when the id is null.
                String market_id=list.get(position).getMarket_id();
                String id =list.get(position).getId();
                if (id!=null){
                    // The adapter's token goes into showEditPopup's second parameter, which
                    // forwards it to editForum as the token.
                    showEditPopup(context,token,holder.pen_img,position,market_id,id,holder.comment_txt);}

            }
        });

        holder.bottomdelete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the vote and edit taps, this tap has no null check on the id, so a null
                // id throws on toString().
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                builder.addFormDataPart("comment_id",list.get(position).getId().toString());
                RequestBody body = builder.build();
                // deleteForum gets the bind-time position so that it can remove that row once the
                // server reports success.
                deleteForum(context,token,holder.bottomdelete_btn,position,body);
            }
        });

    }

    private void removeAt(int position) {
        // A negative position is ignored. Any other position is passed to list.remove, which
        // throws when it is past the end.
        if(position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
            // A full data-set change makes every visible row bind again, so the click listeners
            // pick up positions that shift after the removal.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void showReplyPopup(String parentId,String commentText){

        // The layout is inflated with a null root because the Dialog below becomes its parent
        // through setContentView.
        View view_top_sheet =  LayoutInflater.from(context).inflate(R.layout.update_forum_layout,null);
        ImageView cancelBtn = view_top_sheet.findViewById(R.id.cancel_btn);
        TextView closeBtn = view_top_sheet.findViewById(R.id.close_btn);
        TextView submitBtn = view_top_sheet.findViewById(R.id.submit_btn);
        EditText editor = view_top_sheet.findViewById(R.id.editor);
        TextView commentTxt = view_top_sheet.findViewById(R.id.comment_txt);
        TextView replyingTxt = view_top_sheet.findViewById(R.id.txt);

        commentTxt.setText(commentText);
        // The name shown comes from forumFragment.user_name, not from the post's own user.
        replyingTxt.setText("Replying to "+forumFragment.user_name);


        final Dialog mBottomSheetDialog = new Dialog (context, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView (view_top_sheet);
        mBottomSheetDialog.setCancelable (true);
        // The window is set to full width and content height, and the gravity below centers it
        // vertically. setContentView must come first, and the window is used only after that.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
        mBottomSheetDialog.show ();



        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // parentId is the post id captured at bind time. A null id shows a toast instead
                // of sending a request, and the dialog stays open.
                if (parentId!= null) {
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    // Fields are "post" for the raw EditText text and "parent_id" for the post
                    // being answered. The dialog closes right after the request starts, without
                    // waiting for the response.
                    builder.addFormDataPart("post", editor.getText().toString());
                    builder.addFormDataPart("parent_id",parentId);
                    RequestBody body = builder.build();
                    submitForum(context,body,marketTitle);
                    mBottomSheetDialog.dismiss();
                } else {
                    Toast.makeText(context, "please select market", Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });



    }

    /**
     * Posts a reply. The progress dialog is shown before the call and dismissed in both onNext and
     * onError. Success means the body's success string equals "true", case ignored. Retrofit gives
     * a null body for non-2xx responses, which goes to onError.
     */
    @SuppressLint("CheckResult")
    void submitForum(Context context, RequestBody body, String marketTitle){
        Constant.showProgressDialog(context);
        ApiService apiService = APIClient.getClient(context).create(ApiService.class);
        // The Bearer prefix is added here, so callers pass the bare token.
        Observable<Response<ForumDataModel>> call = apiService.submitForumApi("Bearer " + token, body);
        call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ForumDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<ForumDataModel> response) {
                        Constant.dismissProgressDialog();
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        Log.e("res_code", "" + response.code());
                        String success=response.body().getSuccess();
                        String message=response.body().getMessage();
                        if (success.equalsIgnoreCase("true")) {

                            Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                            // Only success reaches this call; on failure the server message is
                            // only shown in a toast.
                            forumFragment.callApi(context);
                        } else {

                            Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e","" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    private void showEditPopup(Context c,String type, ImageView tvEdit, int position ,String marketId,String commentId,TextView commentView) {

        // Inflated with a null root, as in showReplyPopup; the Dialog below becomes its parent.
        View view_top_sheet =  LayoutInflater.from(context).inflate(R.layout.forum_edit_popup,null);
        ImageView cancelBtn = view_top_sheet.findViewById(R.id.cancel_btn);
        TextView closeBtn = view_top_sheet.findViewById(R.id.close_btn);
        TextView submitBtn = view_top_sheet.findViewById(R.id.submit_btn);
        TextView previoue_txt= view_top_sheet.findViewById(R.id.previoue_txt);
        Editor editor = view_top_sheet.findViewById(R.id.editor);
        Spinner spinner = view_top_sheet.findViewById(R.id.game_spinner);
        // The Editor has to be prepared by setUpEditor before the user types. Its HTML output is
        // what the submit button sends.
        forumFragment.setUpEditor(view_top_sheet,editor);
        editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the editor hides the old text shown above it.
                previoue_txt.setVisibility(View.GONE);
            }
        });

        // Shows the comment as it appears in the row, with tags already stripped, not the stored
        // HTML.
        previoue_txt.setText(commentView.getText().toString());


        final Dialog mBottomSheetDialog = new Dialog (context, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView (view_top_sheet);
        mBottomSheetDialog.setCancelable (true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
        mBottomSheetDialog.show ();

        // Filled after the dialog is shown; the market id sent on submit still comes from the post
        // itself.
        forumFragment.getAllMarkets(context,spinner);


        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                // edit_post carries the editor content as HTML, while comment_id and market_id
                // come from the row that opened the popup.
                builder.addFormDataPart("edit_post", editor.getContentAsHTML().toString());
                builder.addFormDataPart("comment_id", commentId);
                builder.addFormDataPart("market_id", marketId);
                RequestBody body = builder.build();
                editForum(c,type,tvEdit,body,position);
                mBottomSheetDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
    }

    @SuppressLint("CheckResult")
    void editForum(Context c, String token, ImageView tvEdit, RequestBody body, int position){
        // Same flow as submitForum: progress dialog, io-thread call, main-thread handling, and a
        // null body sent to onError.
        Constant.showProgressDialog(c);
        ApiService apiService = APIClient.getClient(c).create(ApiService.class);
        Observable<Response<ForumDataModel>> call = apiService.editForumApi("Bearer " + token,body);
        call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ForumDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<ForumDataModel> response) {
                        Constant.dismissProgressDialog();
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        Log.e("res_code", "" + response.code());
                        String success=response.body().getSuccess();
                        String message=response.body().getMessage();
                        // Success is the body's success string equal to "true", case ignored.
                        // Either way the server message is shown in a Snackbar anchored to the
                        // edit icon.
                        if (success.equalsIgnoreCase("true")) {

                            Snackbar.make(tvEdit, "" + message, Snackbar.LENGTH_LONG).show();
                            forumFragment.callApi(c);
                        } else {
                            Snackbar.make(tvEdit, "" + message, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e","" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @SuppressLint("CheckResult")
    void deleteForum(Context context, String token, ImageView tvdelte, int position , RequestBody body){
        Constant.showProgressDialog(context);
        ApiService apiService = APIClient.getClient(context).create(ApiService.class);
        // The body holds only comment_id, which the delete tap in onBindViewHolder puts in the
        // form.
        Observable<Response<ForumDataModel>> call = apiService.deleteForumApi("Bearer " + token,body);
        call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ForumDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<ForumDataModel> response) {
                        Constant.dismissProgressDialog();
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        Log.e("res_code", "" + response.code());
                        String success=response.body().getSuccess();
                        String message=response.body().getMessage();
                        if (success.equalsIgnoreCase("true")) {

                            Snackbar.make(tvdelte, "" + message, Snackbar.LENGTH_LONG).show();
                            // On success the row is removed locally through removeAt rather than
                            // by reloading through forumFragment.
                            removeAt(position);

                        } else {
                            Snackbar.make(tvdelte, "" + message, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e","" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    @SuppressLint("CheckResult")
    void postForum(Context context, RequestBody body, String token, LinearLayout vote_layout){
        // Sends one vote. The form's type field tells which direction it is.
        Constant.showProgressDialog(context);
        ApiService apiService = APIClient.getClient(context).create(ApiService.class);
        Observable<Response<ForumDataModel>> call = apiService.postForumApi("Bearer " + token,body);
        call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ForumDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<ForumDataModel> response) {
                        Constant.dismissProgressDialog();
                        if (response.body() == null) { onError(new HttpException(response)); return; }
                        Log.e("res_code", "" + response.code());
                        String success=response.body().getSuccess();
                        String message=response.body().getMessage();
                        // A null success string would throw here. A null body has already been
                        // sent to onError above.
                        if (success.equalsIgnoreCase("true")) {

                            Snackbar.make(vote_layout, "" + message, Snackbar.LENGTH_LONG).show();
                            // A successful vote is followed by a callApi on forumFragment, as
                            // edits and replies are.
                            forumFragment.callApi(context);
                        } else {
                            Snackbar.make(vote_layout, "" + message, Snackbar.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("e","" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Looks each child view up once per inflated row. onBindViewHolder then only sets content and
     * listeners on these references.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        RecyclerView recyclerView;
        LinearLayout upvote_layout;
        LinearLayout downvote_layout;
        LinearLayout reply_layout;
        TextView gameName_txt,comment_txt,upvote_txt,downvote_txt,reply_txt,datebottom_txt,username_txt;
        ImageView pen_img,bottomdelete_btn;


        MyViewHolder(@NonNull View view) {
            super(view);
            recyclerView=view.findViewById(R.id.recyclerView);
            upvote_layout=view.findViewById(R.id.upvote_layout);
            downvote_layout=view.findViewById(R.id.downvote_layout);
            reply_layout=view.findViewById(R.id.reply_layout);
            datebottom_txt=view.findViewById(R.id.datebottom_txt);
            upvote_txt=view.findViewById(R.id.upvote_txt);
            downvote_txt=view.findViewById(R.id.downvote_txt);
            reply_txt=view.findViewById(R.id.reply_txt);
            gameName_txt=view.findViewById(R.id.gameName_txt);
            comment_txt=view.findViewById(R.id.comment_txt);
            username_txt=view.findViewById(R.id.username_txt);
            pen_img=view.findViewById(R.id.pen_img);
            bottomdelete_btn=view.findViewById(R.id.bottomdelete_btn);

        }
    }
}
