package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.Fragment.Play_GameFragment;
import com.lorvono.user.model.GameItem;
import com.lorvono.user.model.GameItemArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of played entries. Each row holds a horizontal inner list built from getItemArray, plus a
 * delete button.
 */
public class JodiAdapter extends RecyclerView.Adapter<JodiAdapter.MyViewHolder> {
    private Context context;
    ArrayList<GameItemArray> list;
    Boolean isGrid;
    Play_GameFragment play_gameFragment=new Play_GameFragment();

    public JodiAdapter(Context context, ArrayList<GameItemArray> list, Boolean isGrid) {
        this.context = context;
        this.list = list;
        this.isGrid = isGrid;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_jodi,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Labels are chosen by item name. "99" is checked first: it hides the label even if "88"
        // also appears. "88" hides the delete button and shows the first inner item's name. Every
        // other name shows that first name too. An empty inner array throws on get(0). The delete
        // button is shown first, so a reused "88" holder does not keep it hidden.
        holder.textdelete.setVisibility(View.VISIBLE);
        if (list.get(position).getItemName().contains("99")){
            holder.tv_gameID.setVisibility(View.GONE);
        }else if (list.get(position).getItemName().contains("88")) {
            holder.textdelete.setVisibility(View.GONE);
            holder.tv_gameID.setVisibility(View.VISIBLE);
            holder.tv_gameID.setText(list.get(position).getItemArray().get(0).getItemName());
        }else {
            holder.tv_gameID.setVisibility(View.VISIBLE);
            holder.tv_gameID.setText(list.get(position).getItemArray().get(0).getItemName());

        }
        // A new layout manager and adapter are built on every bind, with isGrid passed down.
        LinearLayoutManager manager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        holder.gamitems.setLayoutManager(manager);
        JodiItemAdapter jodiItemAdapter = new JodiItemAdapter(context,list.get(position).getItemArray(),isGrid);
        holder.gamitems.setAdapter(jodiItemAdapter);

        holder.textdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the row's own entries from playedlist (which is keyed by number, not by
                // row), then the row and its pana entry.
                Play_GameFragment.playedlist.removeAll(list.get(position).getItemArray());
                remove(position, (list.get(position).getItemArray()).get(0).getItemName(),list.get(position));

            }
        });

    }

    /**
     * Removes by object, not index, so the right row goes even when position no longer matches.
     */
    private void remove(Integer position, String itemName, GameItemArray gameItemArray) {
        list.remove(gameItemArray);
        // Uses panaarray from the Play_GameFragment this adapter created; the name is removed by
        // value.
        if (play_gameFragment.panaarray.size()!=0){
            play_gameFragment.panaarray.remove(itemName);
        }
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, list.size());
        notifyDataSetChanged();

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public boolean containsSubCatIdID(List<GameItem> items, String subCatId) {
        for (GameItem item : items) {
            if (String.valueOf(item) == String.valueOf(subCatId)) {
                return true;
            }
        }
        return false;
    }


    class MyViewHolder extends RecyclerView.ViewHolder{
         AppCompatTextView tv_gameID;
        RecyclerView gamitems;
        TextView textdelete;

        MyViewHolder(@NonNull View view) {
            super(view);

            tv_gameID=view.findViewById(R.id.tv_gameID);
            gamitems=view.findViewById(R.id.gamitems);
            textdelete=view.findViewById(R.id.textdelete);
        }
    }
}
