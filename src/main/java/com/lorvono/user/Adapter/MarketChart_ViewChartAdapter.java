/*
 * Shows a market chart as rows, one for each pagination entry. Each row holds a horizontal list of
 * day cells, drawn by MarketDateRecyclerAdapter from that entry's getMarketChart_list. The outer
 * list sets the number of rows, and each inner adapter sets the number of cells in its row.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;
import com.lorvono.user.model.MarketPaginationModel;

import java.util.ArrayList;
import java.util.List;

public class MarketChart_ViewChartAdapter extends RecyclerView.Adapter<MarketChart_ViewChartAdapter.MyViewHolder> {


    private Context context;
    private List<MarketPaginationModel> market_paginationList;
    private List<MarketViewChartModel> market_dateList;

    public MarketChart_ViewChartAdapter(Context context, List<MarketPaginationModel> market_paginationList, ArrayList<MarketViewChartModel> market_dateList) {
        this.context = context;
        this.market_paginationList = market_paginationList;
        this.market_dateList = market_dateList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_market_view_chart_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Every row gets a new inner adapter over its own pagination entry's cells.
        MarketDateRecyclerAdapter marketDateRecyclerAdapter = new MarketDateRecyclerAdapter(context, market_paginationList.get(position).getMarketChart_list());
        // Tells the inner list that changes to its adapter do not change its own size, so it can
        // skip a relayout of the row.
        holder.market_rv.setHasFixedSize(true);
        // Cells run left to right, not reversed, so the first chart entry sits at the start of the
        // row, labelled MON by the inner adapter.
        holder.market_rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.market_rv.setAdapter(marketDateRecyclerAdapter);
    }

    @Override
    public int getItemCount() {
        // One row per pagination entry; an empty list shows no rows.
        return market_paginationList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView smallHig_Type_txt, smallHig_date_txt, gameDate_txt, smallHig_time_txt, viewPoints_txt, smallHigPoint_txt;
        LinearLayout small_layout, right_linear_layout;
        RecyclerView market_rv;

        MyViewHolder(View v) {
            super(v);
            // Only the inner list is looked up, so the text and layout fields of this holder stay
            // null.
            market_rv = v.findViewById(R.id.market_rv);


        }
    }
}
