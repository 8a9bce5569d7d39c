/*
 * Lists market titles and passes a tapped market to a listener. Each row shows its model's title.
 * A tap on the view-chart text sends the row's position and the model, turned into JSON by Gson,
 * to the OnItemClickListener given at construction, so the receiver has to rebuild the model from
 * that string.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Utils.OnItemClickListener;
import com.lorvono.user.model.MarketChartModel.MarketModel;

import java.util.ArrayList;

public class MarketChartAdapter extends RecyclerView.Adapter<MarketChartAdapter.MyViewHolder> {
    ArrayList<MarketModel> list;
    String type;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public MarketChartAdapter(Context context, ArrayList<MarketModel> list, String type, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_market_chart_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.gameName_txt.setText(list.get(position).getTitle());
        // A new listener is set on each bind and replaces the one from the holder's last item; it
        // uses the position from this bind, not one looked up at tap time.
        holder.viewCard_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The JSON is built at tap time, so it reflects the model as it stands when
                // tapped, not as it was when bound.
                Gson gson = new Gson();
                onItemClickListener.onItemClicked(position, gson.toJson(list.get(position)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView gameName_txt, viewCard_txt;

        MyViewHolder(View v) {
            super(v);
            gameName_txt = v.findViewById(R.id.gameName_txt);
            viewCard_txt = v.findViewById(R.id.viewCard_txt);

        }
    }
}
