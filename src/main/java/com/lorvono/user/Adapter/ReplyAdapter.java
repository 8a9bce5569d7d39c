/*
 * Lists the replies of a forum post and lets the user delete one through the server. Every row
 * shows the same userName given to the constructor, together with the reply's own time and text.
 * Tapping a row's delete icon posts its comment_id to deleteForumApi while a progress dialog is
 * shown. On a successful reply the row is removed at its bound position, and ForumFragment.callApi
 * is invoked to reload the forum list.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lorvono.player.R;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Fragment.ForumFragment;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.model.Forum.ForumDataModel;
import com.lorvono.user.model.Forum.RepliesModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.MyViewHolder> {
    private Context context;
    ArrayList<RepliesModel> list;
    String userName,token;
    /**
     * token becomes the Authorization value "Bearer " + token for the delete call. The list is
     * kept by reference, so deletions also change the caller's list.
     */
    public ReplyAdapter(Context context, ArrayList<RepliesModel> list,String token,String userName) {
        this.context = context;
        this.list = list;
        this.userName = userName;
        this.token = token;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.item_reply_layout,parent,false);
       return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // The name comes from the adapter, not from the reply model, so every row shows the same
        // name.
        holder.topUserName_txt.setText(userName);
        // created_at is shown exactly as received, with no formatting.
        holder.dateTime_txt.setText(list.get(position).getCreated_at());
        holder.replyComment_txt.setText(list.get(position).getComment());

        holder.topdelete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the reply has no id, no request is sent and the tap has no effect.
                String comment_id = list.get(position).getId();
                MultipartBody.Builder multipartbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if(comment_id!=null){
                    multipartbody.addFormDataPart("comment_id", comment_id);
                    RequestBody body = multipartbody.build();
                    // position is the value captured when this row was bound. It stays valid only
                    // as long as the rows are rebound after each removal.
                    deleteForum(context,token,holder.topdelete_img,position,body);
                }

            }
        });

    }
    /**
     * notifyDataSetChanged after notifyItemRemoved rebinds every remaining row, which refreshes
     * the positions their delete listeners capture. An index of -1 is ignored.
     */
    private void removeAt(int position) {
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getItemCount() {
        return list.size();
    }


    void deleteForum(final Context context, String token, ImageView view, int position, @NonNull RequestBody body) {
        // The dialog is dismissed at the start of onNext and again in onError, so a reply with an
        // empty body dismisses it twice.
        Constant.showProgressDialog(context);
        String auth_key = "Bearer "+token;

        ApiService apiService = APIClient.getClient(context).create(ApiService.class);
        apiService.deleteForumApi(auth_key,body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<ForumDataModel>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }
                    @Override
                    public void onNext(@NonNull Response<ForumDataModel> deleteResponse) {
                        Constant.dismissProgressDialog();
                        if (deleteResponse.body() == null) { onError(new HttpException(deleteResponse)); return; }
                        Log.e("res_code", deleteResponse.code() + "");

                        String status = deleteResponse.body().getSuccess();
                        String msg = deleteResponse.body().getMessage();
                        // The server's message is shown whether or not the delete succeeded. Only
                        // a success value of "true", in any letter case, removes the row and
                        // refreshes the forum.
                        if(status.equalsIgnoreCase("true")){
                            Snackbar.make(view, ""+msg, Snackbar.LENGTH_LONG).show();
                            removeAt(position);
                            // refresh the forum list after a reply was deleted
                            ForumFragment.callApi(ReplyAdapter.this.context);
                        }else{
                            Snackbar.make(view, ""+msg, Snackbar.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Failures are only logged, so the row stays and the user sees no message.
                        Log.e("e", e + "");
                        Constant.dismissProgressDialog();
                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Looks up the views of item_reply_layout once per holder for use in binding.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView name,topUserName_txt,dateTime_txt,replyComment_txt;
        ImageView topdelete_img;
        public MyViewHolder(final View view)
        {
            super(view);
            this.topUserName_txt = view.findViewById(R.id.topUserName_txt);
            this.dateTime_txt = view.findViewById(R.id.dateTime_txt);

            this.replyComment_txt = view.findViewById(R.id.replyComment_txt);
            this.topdelete_img = view.findViewById(R.id.topdelete_img);

        }


    }
}
