/*
 * Binds a list of BittingModel records to item_viewpoints rows, one row per element, showing each
 * record's creation time, a status badge, the played digits or numbers, its points and any
 * winnings. The badge comes from the single isGrid string given to the constructor, which applies
 * to every row, together with each row's win value. The list is stored as passed, not copied, so
 * the caller's changes to it appear once the adapter is notified.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.lorvono.player.R;
import com.lorvono.user.model.BittingDescriptionModel.BittingModel;

import java.util.ArrayList;

public class ViewPoints_Adapter extends RecyclerView.Adapter<ViewPoints_Adapter.MyViewHolder> {
    ArrayList<BittingModel> list;
    /**
     * Sets the status badge for all rows: null marks every row pending, "published" marks rows
     * with a win value as win and the rest lost, and any other value marks every row lost.
     */
    String isGrid;
    private Context context;

    public ViewPoints_Adapter(Context applicationContext, ArrayList<BittingModel> posts, String isGrid) {
        this.context = applicationContext;
        this.list = posts;
        this.isGrid = isGrid;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row layout params from
        // the RecyclerView without adding it, since RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_viewpoints, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.monthyaer_txt.setText(list.get(position).getCreated_at());


        // For example, with isGrid "published" a row whose win is "50" shows win on the
        // half_bottom_greem background, while the same row with isGrid "open" shows lost on
        // round_red.
        if (isGrid == null) {
            holder.status_txt.setText("pending");
            holder.status_txt.setBackground(context.getResources().getDrawable(R.drawable.magenta_round));
        } else if (isGrid.equals("published") && list.get(position).getWin() != null) {
            holder.status_txt.setText("win");
            holder.status_txt.setBackground(context.getResources().getDrawable(R.drawable.half_bottom_greem));
        } else {
            holder.status_txt.setText("lost");
            holder.status_txt.setBackground(context.getResources().getDrawable(R.drawable.round_red));
        }

        // The played text uses the first pair where both values are set, in the order digit–digit,
        // number–number, number–digit, digit–number, then falls back to a single value; open_digit
        // "5" with close_number "123" gives "5 - 123". When all four are null the text is not set,
        // so a recycled row keeps its earlier text.
        if (list.get(position).getOpen_digit() != null && list.get(position).getClose_digit() != null) {
            holder.playedDigit_txt.setText(list.get(position).getOpen_digit() + " - " + list.get(position).getClose_digit());
        } else if (list.get(position).getOpen_number() != null && list.get(position).getClose_number() != null) {
            holder.playedDigit_txt.setText(list.get(position).getOpen_number() + " - " + list.get(position).getClose_number());
        } else if (list.get(position).getOpen_number() != null && list.get(position).getClose_digit() != null) {
            holder.playedDigit_txt.setText(list.get(position).getOpen_number() + " - " + list.get(position).getClose_digit());
        } else if (list.get(position).getOpen_digit() != null && list.get(position).getClose_number() != null) {
            holder.playedDigit_txt.setText(list.get(position).getOpen_digit() + " - " + list.get(position).getClose_number());
        } else if (list.get(position).getOpen_digit() != null) {

            holder.playedDigit_txt.setText(list.get(position).getOpen_digit());
        } else if (list.get(position).getClose_digit() != null) {
            holder.playedDigit_txt.setText(list.get(position).getClose_digit());
        } else if (list.get(position).getOpen_number() != null) {
            holder.playedDigit_txt.setText(list.get(position).getOpen_number());
        } else if (list.get(position).getClose_number() != null) {
            holder.playedDigit_txt.setText(list.get(position).getClose_number());
        }
        holder.points_txt.setText(list.get(position).getPoints());

        // Winnings are shown in teal when present. Without a win value the field is hidden. A
        // reused row is shown again, without the yellow of the hidden state.
        if (list.get(position).getWin() != null) {
            holder.winPoint_txt.setVisibility(View.VISIBLE);
            holder.winPoint_txt.setBackground(null);
            holder.winPoint_txt.setText(list.get(position).getWin());
            holder.winPoint_txt.setTextColor(ContextCompat.getColor(context, R.color.teal_200));
        } else {
            holder.winPoint_txt.setText("0");
            holder.winPoint_txt.setTextColor(ContextCompat.getColor(context, R.color.textcolortrans));
            holder.winPoint_txt.setText("Delete");
            holder.winPoint_txt.setVisibility(View.GONE);
            holder.winPoint_txt.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
        }


    }

    private void remove(Integer postItems, String value) {
        list.remove(postItems);
        notifyItemRemoved(postItems);
        notifyItemRangeChanged(postItems, (list.size()));

    }

    @Override
    public int getItemCount() {
        // The count is read from the shared list on each call, so removals from it change the row
        // count the RecyclerView sees.
        return list.size();
    }


    /**
     * Looks up each child view once when a row is inflated, so onBindViewHolder only sets values
     * on the cached references.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView _tv_view_date, monthyaer_txt, points_txt, status_txt, playedDigit_txt, winPoint_txt;
        MaterialCardView _tvlay_view;

        MyViewHolder(View itemView) {
            super(itemView);
            _tv_view_date = itemView.findViewById(R.id.request_date);
            monthyaer_txt = itemView.findViewById(R.id.monthyaer_txt);
            points_txt = itemView.findViewById(R.id.points_txt);
            status_txt = itemView.findViewById(R.id.status_txt);
            playedDigit_txt = itemView.findViewById(R.id.playedDigit_txt);
            winPoint_txt = itemView.findViewById(R.id.winPoint_txt);

        }

    }
}
