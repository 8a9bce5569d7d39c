/*
 * Shows each game's name and ratio from a DollarModel list as a RecyclerView row. The list is held
 * by reference, and its current size sets the row count.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.model.DollarModel;

import java.util.ArrayList;

public class DollarAdapter extends RecyclerView.Adapter<DollarAdapter.ViewHolder> {
    private ArrayList<DollarModel> newOrderList;
    private Context context;


    public DollarAdapter(Context context, ArrayList<DollarModel> newOrderList) {
        this.newOrderList = newOrderList;
        this.context = context;
    }


    @Override
    public DollarAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent with attachToRoot false, so the row takes the parent's
        // layout params and RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dollar_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DollarAdapter.ViewHolder holder, int position) {
        // The ratio and name are set as text straight from the model's getters for the row at this
        // position.
        holder.tv_ratio.setText(newOrderList.get(position).getGame_ratio());
        holder.name.setText(newOrderList.get(position).getGame_name());



    }


    @Override
    public int getItemCount() {
        return newOrderList.size();
    }


    /**
     * Finds the ratio and name views once per holder, so rebinding a recycled row does not search
     * the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageview;
        private TextView name, tv_ratio;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_ratio = itemView.findViewById(R.id.tv_ratio);
            name = itemView.findViewById(R.id.name);

        }
    }
}
