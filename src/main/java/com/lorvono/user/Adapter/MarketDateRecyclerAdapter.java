/*
 * Draws one row of a market chart. Each cell shows a weekday label, a game date, an open digit, a
 * result number and a close digit from one MarketViewChartModel. The weekday label depends only on
 * the cell's position, not on the date. A close digit of cl-red turns the whole cell red. The
 * holder keeps the layout's own text colour so a recycled cell that was red can be set back.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.Utils.OnItemClickListener;
import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;

import java.util.List;

public class MarketDateRecyclerAdapter extends RecyclerView.Adapter<MarketDateRecyclerAdapter.MyViewHolder> {
    String type;
    private Context context;
    private List<MarketViewChartModel> list;
    private OnItemClickListener onItemClickListener;

    public MarketDateRecyclerAdapter(Context context, List<MarketViewChartModel> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_marketdate_recycler_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {


        // Positions 0 to 6 map to MON through SUN whatever date the model holds. Position 7 or
        // more matches no branch, so a recycled holder keeps its old label: cell 8 shows whatever
        // weekday its view last had.
        if (position == 0) {
            holder.weekday_txt.setText("MON");
        } else if (position == 1) {
            holder.weekday_txt.setText("TUE");
        } else if (position == 2) {
            holder.weekday_txt.setText("WED");
        } else if (position == 3) {
            holder.weekday_txt.setText("THU");
        } else if (position == 4) {
            holder.weekday_txt.setText("FRI");
        } else if (position == 5) {
            holder.weekday_txt.setText("SAT");
        } else if (position == 6) {
            holder.weekday_txt.setText("SUN");
        }
        holder.gameDate_txt.setText(list.get(position).getGame_date());
        holder.openDigit_txt.setText(list.get(position).getOpen_digit());
        holder.result_txt.setText(list.get(position).getResult_number());
        // The close digit is shown as text even when it is the red marker, so such a cell shows
        // cl-red itself, in red.
        holder.closedigit_txt.setText(list.get(position).getClose_digit());

        // A close digit equal to "cl-red", in any case, turns the whole cell red; any other gives a
        // reused cell its layout's colour back. A null close digit throws here.
        if (list.get(position).getClose_digit().equalsIgnoreCase("cl-red")) {
            holder.gameDate_txt.setTextColor(Color.RED);
            holder.openDigit_txt.setTextColor(Color.RED);
            holder.result_txt.setTextColor(Color.RED);
            holder.closedigit_txt.setTextColor(Color.RED);
            holder.weekday_txt.setTextColor(Color.RED);
        } else {
            holder.gameDate_txt.setTextColor(holder.normalColor);
            holder.openDigit_txt.setTextColor(holder.normalColor);
            holder.result_txt.setTextColor(holder.normalColor);
            holder.closedigit_txt.setTextColor(holder.normalColor);
            holder.weekday_txt.setTextColor(holder.normalColor);
        }

    }

    @Override
    public int getItemCount() {
        // One cell per model; with seven entries the labels run exactly MON to SUN.
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView weekday_txt, gameDate_txt, openDigit_txt, result_txt, closedigit_txt;
        ColorStateList normalColor;

        MyViewHolder(View v) {
            super(v);
            gameDate_txt = v.findViewById(R.id.gameDate_txt);
            openDigit_txt = v.findViewById(R.id.openDigit_txt);
            result_txt = v.findViewById(R.id.result_txt);
            closedigit_txt = v.findViewById(R.id.closedigit_txt);
            weekday_txt = v.findViewById(R.id.weekday_txt);
            // Read in the constructor, before any bind can set the cell red, so it holds the
            // layout's default colours for the date view. All five views are later reset to this
            // one colour list.
            normalColor = gameDate_txt.getTextColors();


        }
    }
}
