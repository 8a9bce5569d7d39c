/*
 * Shows notifications with their creation time, type and message, and can empty its list in place.
 * The adapter keeps the list it is given rather than a copy. So when clear removes items one at a
 * time from the front, telling RecyclerView of each removal, the caller's list is emptied as well.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.model.NotificationModelClass.NotificationModel;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    ArrayList<NotificationModel> list;
    String type;
    private Context context;

    public NotificationAdapter(Context context, ArrayList<NotificationModel> list, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_notification_view, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder._tv_transaction_date.setText(list.get(position).getCreated_at());
        holder.name.setText(list.get(position).getType());
        holder._tv_transaction_particulars.setText(list.get(position).getMessage());
    }

    public void clear() {
        // Each pass removes whatever is at index 0; with three items the loop runs three times and
        // reports a removal at position 0 each time. An empty list skips the loop.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    /**
     * Throws for a position outside the list, such as 0 on an empty list; clear calls it only
     * while items remain.
     */
    public NotificationModel getItem(Integer position) {
        return list.get(position);
    }

    private void remove(NotificationModel r) {
        int position = list.indexOf(r);
        // indexOf returns -1 for an item not in the list, and the guard stops that from reaching
        // remove; if two items are equal, the first one is removed.
        if (position > -1) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView _tv_transaction_date;
        AppCompatTextView _tv_transaction_particulars;
        TextView name;


        MyViewHolder(View v) {
            super(v);
            _tv_transaction_date = v.findViewById(R.id.tv_date);
            _tv_transaction_particulars = v.findViewById(R.id.tv_transaction_for);
            name = v.findViewById(R.id.name);

        }
    }
}
