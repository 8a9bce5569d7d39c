/*
 * Shows the played entries, one row each, with an item's name and its entered value, read straight
 * from the GameItem list given at construction. The adapter keeps that list itself, so changes
 * made to it elsewhere appear here after the next bind.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.model.GameItem;

import java.util.ArrayList;

public class PlayedItemAdapter extends RecyclerView.Adapter<PlayedItemAdapter.MyViewHolder> {
    ArrayList<GameItem> list;
    Boolean isGrid;
    private Context context;

    public PlayedItemAdapter(Context context, ArrayList<GameItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.itemplayedview, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // toString is called on the name, so the name must not be null; the value is set as it is,
        // and a null value shows an empty field.
        holder.item_digit.setText(list.get(position).getItemName().toString());
        holder.point_item.setText(list.get(position).getItemValue());

    }

    private void remove(Integer position, String name) {
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, list.size());
    }

    @Override
    public int getItemCount() {
        // One row per played entry; an empty played list shows nothing.
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView item_digit;
        TextView point_item;

        MyViewHolder(View v) {
            super(v);
            item_digit = v.findViewById(R.id.item_digit);
            point_item = v.findViewById(R.id.point_item);

        }
    }
}
