/*
 * Shows a list of point requests as expandable cards and lets the user delete pending ones through
 * the server. Each bind fills both a collapsed and an expanded view of the same row and colours
 * them by status. Tapping the action label on a pending row builds a multipart form and passes it
 * to removeRequest. removeRequest calls the API off the main thread and, on a successful reply,
 * drops the row through removeAt. The list passed in is held by reference, so every removal here
 * also changes the caller's list. The type string serves as the bearer token for the call.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lorvono.player.R;
import com.lorvono.user.Api.APIClient;
import com.lorvono.user.Api.ApiService;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.model.RequestPoints;
import com.lorvono.user.model.Request_List;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Rows come from requestpointsList, which is indexed directly by the adapter position at bind time
 * and by the positions captured in click listeners.
 */
public class Raise_requestAdapter extends RecyclerView.Adapter<Raise_requestAdapter.MyViewHolder> {
    private Context context;
    ArrayList<RequestPoints> requestpointsList;
    ArrayList<RequestPoints> originalRequestpointsList;
    /**
     * These flags are adapter fields, so every row's click listeners read and write the same two
     * values rather than a value per row.
     */
    boolean isOpen= false;
    boolean isBigOpen= false;
    /**
     * This is passed to removeRequest as the token, which becomes the Authorization value "Bearer
     * " + type.
     */
    String type;

    public Raise_requestAdapter(Context context, ArrayList<RequestPoints> requestpointsList,String type) {
        this.context = context;
        this.requestpointsList = requestpointsList;
        // The constructor assigns the same list object to both fields, so a removal through
        // requestpointsList is also seen through originalRequestpointsList.
        this.originalRequestpointsList = requestpointsList;
        this.type = type;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(context).inflate(R.layout.item_raise_request,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {

        // Both the expanded views and the collapsed smallHig views are filled on every bind, so
        // switching between the two layouts needs no rebind.
        holder.request_date.setText(Constant.getOnlydate(requestpointsList.get(position).getCreated_at()));
        holder.monthyaer_txt.setText(Constant.getMonthYear(requestpointsList.get(position).getCreated_at()));
        holder._tv_transaction_type.setText(requestpointsList.get(position).getType());
        holder.status_txt.setText(requestpointsList.get(position).getStatus());
        holder.remark_txt.setText(requestpointsList.get(position).getRemark());
        holder._tv_transaction_points.setText(requestpointsList.get(position).getAmount());
        holder.smallHigPoint_txt.setText(requestpointsList.get(position).getAmount());
        holder.smallHig_Type_txt.setText(requestpointsList.get(position).getType());
        holder.smallHig_date_txt.setText(Constant.getOnlydate(requestpointsList.get(position).getCreated_at()));
        holder.smallHig_month_txt.setText(Constant.getMonthYear(requestpointsList.get(position).getCreated_at()));


        // The status must be non-null. "success" gives a green "Completed", "cancel" gives a
        // yellow "Cancel", and any other value, pending included, gives a deep orange "Delete".
        // Each branch sets the same six styled properties, so a recycled holder keeps no colour or
        // background from the row it showed before.
        if(requestpointsList.get(position).getStatus().equals("success")){
            holder.action_txt.setText("Completed");
            holder.action_txt.setTextColor(ContextCompat.getColor(context,R.color.dark_green));
            holder._tv_transaction_points.setTextColor(ContextCompat.getColor(context,R.color.dark_green));
            holder.status_txt.setBackground(context.getResources().getDrawable(R.drawable.light_green_stroke));
            holder.date_linear_layout.setBackground(context.getResources().getDrawable(R.drawable.top_round_green));
            holder.big_linear_layout.setBackground(context.getResources().getDrawable(R.drawable.top_round_green));
        }else if(requestpointsList.get(position).getStatus().equals("cancel")){
            holder.action_txt.setText("Cancel");
            holder._tv_transaction_points.setTextColor(ContextCompat.getColor(context,R.color.yellow));
            holder.action_txt.setTextColor(ContextCompat.getColor(context,R.color.yellow));
            holder.status_txt.setBackground(context.getResources().getDrawable(R.drawable.yellow_white_stroke));
            holder.date_linear_layout.setBackground(context.getResources().getDrawable(R.drawable.top_round_yellow));
            holder.big_linear_layout.setBackground(context.getResources().getDrawable(R.drawable.top_round_yellow));
        }else{
            holder.action_txt.setText("Delete");
            holder._tv_transaction_points.setTextColor(ContextCompat.getColor(context,R.color.md_deep_orange_A700));
            holder.action_txt.setTextColor(ContextCompat.getColor(context,R.color.md_deep_orange_A700));
            holder.status_txt.setBackground(context.getResources().getDrawable(R.drawable.round_red));
            holder.date_linear_layout.setBackground(context.getResources().getDrawable(R.drawable.top_round_red));
            holder.big_linear_layout.setBackground(context.getResources().getDrawable(R.drawable.top_round_red));

        }


        // While isOpen is false, which is its starting value, a tap on the collapsed layout hides
        // it and shows the expanded one.
        holder.small_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(isOpen){
                    holder.small_layout.setVisibility(View.VISIBLE);
                    holder.big_layout.setVisibility(View.GONE);

                    isOpen = true;
                }else{
                    holder.small_layout.setVisibility(View.GONE);
                    holder.big_layout.setVisibility(View.VISIBLE);

                    isOpen = false;

                }
            }
        });


        // While isBigOpen is false, which is its starting value, a tap on the expanded layout
        // hides it and brings back the collapsed one. Together with the listener above, this lets
        // a row switch back and forth.
        holder.big_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(isBigOpen){
                    holder.small_layout.setVisibility(View.GONE);
                    holder.big_layout.setVisibility(View.VISIBLE);
                    isBigOpen = true;
                }else{
                    holder.small_layout.setVisibility(View.VISIBLE);
                    holder.big_layout.setVisibility(View.GONE);

                    isBigOpen = false;

                }

            }
        });


        // position is the value captured when this row was bound. removeAt rebinds later rows
        // after a removal, so their captured positions are refreshed; the reply removes the
        // request itself, wherever it is in the list by then.
        holder.action_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only pending requests can be removed
                if(requestpointsList.get(position).getStatus().equals("pending")) {
                    // The server identifies the request by the transaction_request_id form field.
                    // The id is turned into text by concatenating it with an empty string.
                    MultipartBody.Builder multipartbody = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    multipartbody.addFormDataPart("transaction_request_id", "" + requestpointsList.get(position).getId());

                    RequestBody body = multipartbody.build();
                    // The RequestPoints object itself is passed, not its index, so that the reply
                    // can find the row again with indexOf.
                    removeRequest(context, type, holder.action_txt, requestpointsList.get(position), body);
                }
            }
        });




    }



    /**
     * Sends the remove request on an io thread and handles the reply on the main thread. On
     * success it shows a Snackbar and drops the request's row (if the list still holds it);
     * otherwise it shows the server's message. Errors are only logged, and the row stays.
     */
    void removeRequest(final Context context, String token, TextView cardLayout, RequestPoints request, RequestBody id) {

        // token here is the adapter's type field, passed in by the click listener.
        String auth_key = "Bearer "+token;

        // A new service proxy is created from APIClient's client on every removal.
        ApiService apiService = APIClient.getClient(context).create(ApiService.class);
        apiService.removeRequestApi(auth_key,id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<Request_List>>() {
                    // The Disposable is not kept, so nothing cancels the request if the list goes
                    // away before the reply arrives.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }
                    @Override
                    public void onNext(@NonNull Response<Request_List> registerResponseResponse) {
                        // A non-2xx answer has no body and goes to onError; a body must carry
                        // success and message.
                        if (registerResponseResponse.body() == null) { onError(new HttpException(registerResponseResponse)); return; }
                        Log.e("res_code", registerResponseResponse.code() + "");
                        String status = registerResponseResponse.body().getSuccess();
                        String msg = registerResponseResponse.body().getMessage();
                        // success arrives as a string, and only "true" in any letter case counts
                        // as success. Any other value shows the server's message and leaves the
                        // row in place.
                        if(status.equalsIgnoreCase("true")){
                            Snackbar.make(cardLayout, "Request Deleted Successfully!", Snackbar.LENGTH_LONG).show();
                            // For example, if the request was at index 3 but an earlier row has
                            // since been removed, indexOf now returns 2 and that row is the one
                            // dropped.
                            removeAt(requestpointsList.indexOf(request));
                        }else{
                            Snackbar.make(cardLayout,""+msg, Snackbar.LENGTH_LONG).show();
                       }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Failures are only logged, including the HttpException built for an empty
                        // body. The user sees no message and the row stays.
                        Log.e("e", e + "");

                    }
                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Removes the row and then rebinds from position onward. Rows after it shift up by one, and
     * rebinding gives their click listeners the new positions. -1 (a row no longer listed) is
     * ignored.
     */
    private void removeAt(int position) {
        if (position < 0) return;

        requestpointsList.remove(position);
        notifyItemRemoved(position);
        // For example, removing index 2 from 5 items leaves 4, and the rows now at indexes 2 and 3
        // are rebound with their new positions.
        notifyItemRangeChanged(position, requestpointsList.size());
    }


    /**
     * Parses a timestamp in yyyy-MM-dd HH:mm:ss as UTC and re-formats it in the device's default
     * zone as dd-MM-yyyy, HH:mm a. Any exception, such as a parse failure, returns the placeholder
     * "00-00-0000 00:00" instead.
     */
    private String getDate(String oldDate) {

        String date = "00-00-0000 00:00";
        SimpleDateFormat utcFormat = null;
        try {

            utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date timestamp = utcFormat.parse(oldDate);

            // In this pattern HH is the 24-hour hour, and a adds the AM/PM marker after it.
            SimpleDateFormat localFormat = new SimpleDateFormat("dd-MM-yyyy, HH:mm a");
            localFormat.setTimeZone(TimeZone.getDefault());

            date = localFormat.format(timestamp);
            return date;

        } catch (Exception e) {
        }
        return date;
    }

    private void remove(Integer position, String ExternalIP) {
        requestpointsList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, requestpointsList.size());
    }

    @Override
    public int getItemCount() {
        return requestpointsList.size();
    }
    /**
     * Removes rows one at a time from the head, with a separate removal notice for each, until
     * getItemCount reaches zero. On an empty list the loop does not run. Because the list is
     * shared with the caller, clearing the adapter also empties the caller's list.
     */
    public void clear() {
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }
    /**
     * Finds the row with indexOf, which matches through equals, and skips the removal when the
     * result is -1. Unlike removeAt, it does not rebind the rows that follow.
     */
    private void remove(RequestPoints r) {
        int position = requestpointsList.indexOf(r);
        if (position > -1) {
            requestpointsList.remove(position);
            notifyItemRemoved(position);
        }
    }

    RequestPoints getItem(int position) {
        return requestpointsList.get(position);
    }

    /**
     * Looks up the views of item_raise_request once per holder so that binding does no view
     * searches.
     */
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView request_date,monthyaer_txt,remark_txt,status_txt,action_txt,smallHigPoint_txt,smallHig_month_txt,smallHig_date_txt,
                smallHig_Type_txt,_tv_transaction_type,_tv_transaction_points;
        ImageView dropDown_img;
        LinearLayout small_layout,date_linear_layout ;
        RelativeLayout big_linear_layout;
        LinearLayout big_layout;

        public MyViewHolder(final View view)
        {
            super(view);
            this.request_date = view.findViewById(R.id.request_date);
            this.monthyaer_txt = view.findViewById(R.id.monthyaer_txt);
            this.remark_txt = view.findViewById(R.id.remark_txt);
            this.status_txt = view.findViewById(R.id.status_txt);
            this.action_txt = view.findViewById(R.id.action_txt);
            // The points_txt and type_txt ids are stored in fields with different names from the
            // ids.
            this._tv_transaction_points = view.findViewById(R.id.points_txt);
            this.smallHigPoint_txt = view.findViewById(R.id.smallHigPoint_txt);
            this.smallHig_Type_txt = view.findViewById(R.id.smallHig_Type_txt);
            this.smallHig_date_txt = view.findViewById(R.id.smallHig_date_txt);
            this.smallHig_month_txt = view.findViewById(R.id.smallHig_month_txt);
            this.dropDown_img = view.findViewById(R.id.dropDown_img);
            this.date_linear_layout = view.findViewById(R.id.date_linear_layout);
            // big_linear_layout is a RelativeLayout that receives the status background, while
            // big_layout is the LinearLayout that is shown or hidden.
            this.big_linear_layout = view.findViewById(R.id.big_linear_layout);
            this.small_layout = view.findViewById(R.id.small_layout);

            this.big_layout = view.findViewById(R.id.big_layout);



            this._tv_transaction_type = view.findViewById(R.id.type_txt);


        }


    }

}
