/*
 * Shows a list of payment accounts as RecyclerView rows and lets the user delete one on the
 * server. Rows are filled from the caller's list, held by reference, so removals here also change
 * that list. The delete icon sends a multipart form to removepaymentApi with "Bearer " plus the
 * adapter's type string as the auth header. Only an HTTP 200 reply removes the row. Tapping a row
 * passes its position and the model as Gson JSON to the click listener.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.OnItemClickListener;
import com.lorvono.user.model.Accounts.AccountDataModel;
import com.lorvono.user.model.Accounts.AccountModel;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.MyViewHolder> {
    ArrayList<AccountModel> list;
    /**
     * Used for two things: it is passed to removeAccount as the token, so the auth header becomes
     * "Bearer " + type.
     */
    String type;
    private Context context;
    /**
     * Receives the clicked position and the whole AccountModel serialized to a JSON string.
     */
    private OnItemClickListener onItemClickListener;

    public AccountAdapter(Context context, ArrayList<AccountModel> list, String type, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View listItem = LayoutInflater.from(context).inflate(R.layout.item_account_list, parent, false);
        return new AccountAdapter.MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Every field is written for every row, including branch and IFSC, before their visibility
        // is decided below.
        holder.date_txt.setText(list.get(position).getCreated_at());
        holder.accName_txt.setText(list.get(position).getAc_name());
        holder.accNum_txt.setText(list.get(position).getAc_number());
        holder.accBranch_txt.setText(list.get(position).getBranch());
        holder.accType_txt.setText(list.get(position).getType());
        holder.ifsc_txt.setText(list.get(position).getIfsc_code());

        // Only the exact string "Account Details" shows the branch and IFSC rows. getType() must
        // not be null, since equals is called on it.
        if (list.get(position).getType().equals("Account Details")){
            holder.accBranch_layout.setVisibility(View.VISIBLE);
            holder.ifsc_layout.setVisibility(View.VISIBLE);
            holder.ifsc_txt.setText(list.get(position).getIfsc_code());
            holder.accBranch_txt.setText(list.get(position).getBranch());
        }else {
            // Both layouts are hidden again here because holders are recycled. A holder reused
            // from an "Account Details" row would otherwise keep showing that row's branch and
            // IFSC.
            holder.accBranch_layout.setVisibility(View.GONE);
            holder.ifsc_layout.setVisibility(View.GONE);
        }


        holder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A FORM multipart body with a single part, account_id, set to the model's id as
                // text. The position is the one captured when this row was bound.
                MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                builder.addFormDataPart("account_id", list.get(position).getId().toString());
                RequestBody requestBody = builder.build();
                // The adapter's type string goes in as the token. The delete icon is the anchor
                // for the success Snackbar.
                removeAccount(context,type,holder.tv_delete,position, requestBody);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                onItemClickListener.onItemClicked(position, gson.toJson(list.get(position)));
            }
        });


    }

    /**
     * Items are removed one by one through remove(), each firing its own notifications. With three
     * items, one pass over the copy removes all three, and the while loop then ends.
     */
    public void clear() {
        while (getItemCount() > 0) {
            // iterate over a copy so remove() does not modify the list being iterated
            for (AccountModel obj : new ArrayList<>(list)) remove(obj);
        }
    }

    /**
     * The argument is a list index, not an account id. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public AccountModel getItem(Integer id) {
        return list.get(id);
    }

    private void remove(AccountModel obj) {
        // indexOf matches by equals and returns the first match, so only one duplicate is removed
        // per call. An absent item gives -1 and nothing changes.
        int position = list.indexOf(obj);
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
            notifyDataSetChanged();
        }
    }

    private void removeAt(int position) {
        // Only negative positions are skipped. A position at or past the list size throws.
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

    void removeAccount(Context context, String token, ImageView edit, int pos, RequestBody requestBody) {
        // The progress dialog opens before the request, and both onNext and onError close it.
        Constant.showProgressDialog(context);
        ApiService apiService = APIClient.getClient(context).create(ApiService.class);

        String auth = "Bearer " + token;

        // The request runs on the io scheduler and results come back on the main thread, so the
        // Snackbar and the list change happen on the UI thread.
        apiService.removepaymentApi(auth, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<AccountDataModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<AccountDataModel> Response) {
                        Constant.dismissProgressDialog();
                        Log.e("res_code", "" + Response.code());

                        Gson g = new Gson();
                        // Any status other than 200 only closes the dialog and logs, leaving the
                        // row in place. A network failure in onError likewise leaves the list
                        // unchanged.
                        if (Response.code() == 200) {
                            Log.e("res_code", "" + Response.code());
                            Log.e("res_data", "" + Response.body());
                            Snackbar.make(edit, "Payment Account Removed!", Snackbar.LENGTH_LONG).show();
                            // Removes by the stored position rather than by account id.
                            removeAt(pos);
                        }
                    }


                    @Override
                    public void onError( Throwable e) {
                        Log.e("e", "" + e);
                        Constant.dismissProgressDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Looks up each row's views once at creation, so binding only sets text and visibility.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView date_txt, accType_txt, ifsc_txt;
        TextView accName_txt, accNum_txt, accBranch_txt;
        ImageView btn_edit, tv_delete;
        LinearLayout accBranch_layout, ifsc_layout;

        MyViewHolder(View itemView) {
            super(itemView);
            ifsc_layout = itemView.findViewById(R.id.ifsc_layout);
            accBranch_layout = itemView.findViewById(R.id.accBranch_layout);
            date_txt = itemView.findViewById(R.id.date_txt);
            accType_txt = itemView.findViewById(R.id.accType_txt);
            accName_txt = itemView.findViewById(R.id.accName_txt);
            accNum_txt = itemView.findViewById(R.id.accNum_txt);
            accBranch_txt = itemView.findViewById(R.id.accBranch_txt);
            tv_delete = itemView.findViewById(R.id.btn_delete);
            ifsc_txt = itemView.findViewById(R.id.ifsc_txt);
            btn_edit = itemView.findViewById(R.id.btn_edit);
        }
    }
}
