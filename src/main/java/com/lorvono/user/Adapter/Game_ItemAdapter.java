/*
 * Feeds a RecyclerView with one row per MarketViewChartModel, each showing that item's game date
 * in weekday_txt. The list passed to the constructor is kept by reference and read on each bind;
 * the adapter never changes it.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.Fragment.Play_GameFragment;
import com.lorvono.user.model.GameItemArray;
import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;

import java.util.ArrayList;

public class Game_ItemAdapter extends RecyclerView.Adapter<Game_ItemAdapter.MyViewHolder> {

    private Context context;
    ArrayList<MarketViewChartModel> list;
    ArrayList<GameItemArray> alllist;
    public static ArrayList<Integer> tempList = new ArrayList<>();
    Boolean isGrid;
    int pos;
    Play_GameFragment play_gameFragment = new Play_GameFragment();


    /**
     * Only context and list are stored. The position and recyclerView arguments are not kept, so
     * isGrid and pos keep their default values.
     */
    public Game_ItemAdapter(Context context, ArrayList<MarketViewChartModel> list, int position, RecyclerView recyclerView) {
        this.context = context;
        this.list = list;


    }


    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The same layout is inflated by GridArrayAdapter, which fills its digit views instead of
        // weekday_txt.
        View view = LayoutInflater.from(context).inflate(R.layout.item_marketdate_recycler_layout, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Only the date is bound. The other views in the shared row layout keep whatever the
        // layout file gives them.
        holder.weekday_txt.setText(list.get(position).getGame_date());

    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    class MyViewHolder extends RecyclerView.ViewHolder {


        TextView weekday_txt;

        MyViewHolder(@NonNull View view) {
            super(view);

            weekday_txt = view.findViewById(R.id.weekday_txt);


        }
    }
}
