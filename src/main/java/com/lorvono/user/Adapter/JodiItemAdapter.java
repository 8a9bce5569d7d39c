/*
 * Binds each GameItem to an entry box in a grid row and copies entered values into the fragment's
 * played list. On bind, an item that already has a value is written into its box, merged into
 * Play_GameFragment.playedlist by item name, and passed to updateTotal. A text watcher then
 * repeats that merge on each edit. playedlist and updateTotal are reached as static members, so
 * every instance of this adapter works on the same list.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.Fragment.Play_GameFragment;
import com.lorvono.user.model.GameItem;

import java.util.ArrayList;

public class JodiItemAdapter extends RecyclerView.Adapter<JodiItemAdapter.MyViewHolder> {
    /**
     * Read only from inside the watcher, for balance, gametype, the played list and updateTotal;
     * playedlist and updateTotal are static, so this instance reaches the same ones as the class
     * name does.
     */
    Play_GameFragment activity = new Play_GameFragment();
    /**
     * When true, each holder's entry box is made neither clickable nor focusable.
     */
    Boolean isGrid;
    ArrayList<GameItem> list;
    private Context context;

    public JodiItemAdapter(Context context, ArrayList<GameItem> list, Boolean isGrid) {
        this.context = context;
        this.list = list;
        this.isGrid = isGrid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.itemgamegrid, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // The id label is hidden on every bind, so only the entry box is visible.
        holder.tv_gameID.setVisibility(View.GONE);
        // The watcher of the holder's previous bind goes first, so it neither hears this bind's
        // text nor writes typed text into that earlier position.
        holder.gamitems.removeTextChangedListener(holder.watcher);

        // A null value means nothing entered for this item; the box is then cleared so a recycled
        // holder does not keep another item's number.
        if (list.get(position).getItemValue() != null) {

            holder.gamitems.setText(list.get(position).getItemValue().toString());

            boolean value = false;

            // Replace the matching entry in the played list, or add it if absent
            for (GameItem playedItem : Play_GameFragment.playedlist) {

                // Items match by name, so a rebind replaces the earlier entry rather than adding a
                // second: with "12" already played, binding "12" with value 50 puts this item in
                // its place.
                if (playedItem.getItemName().equals(list.get(position).getItemName())) {

                    int index = Play_GameFragment.playedlist.indexOf(playedItem);
                    value = true;
                    Play_GameFragment.playedlist.set(index, list.get(position));

                    break;
                }


            }
            if (!value)
                Play_GameFragment.playedlist.add(list.get(position));
            // Runs on every bind of an item with a value, so scrolling that item back into view
            // calls updateTotal again with the same value.
            Play_GameFragment.updateTotal(list.get(position).getItemValue().toString());
        } else {
            holder.gamitems.setText("");
        }
        // Stored in the holder so the next bind can detach it; the watcher keeps this bind's
        // position and writes to that index.
        holder.gamitems.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.e("GameItemAdapt", "value" + s.toString());

                // balance must parse as a number. When it is zero, the edit is not saved to the
                // item or the played list and is only passed to updateTotal.
                if (Double.parseDouble(activity.balance) != 0) {
                    list.get(position).setItemValue(s.toString());
                    boolean value = false;

                    for (GameItem playedItem : activity.playedlist) {

                        if (playedItem.getItemName().equals(list.get(position).getItemName())) {

                            int index = activity.playedlist.indexOf(playedItem);
                            value = true;
                            activity.playedlist.set(index, list.get(position));
                            break;
                        }


                    }
                    if (!value)
                        activity.playedlist.add(list.get(position));
                    // For single_pana, emptying the box takes the item back out of the played list
                    // it was just merged into; other game types keep an entry whose value is
                    // empty.
                    if (activity.gametype.equals("single_pana") && s.toString().equalsIgnoreCase(""))
                        activity.playedlist.remove(list.get(position));
                    activity.updateTotal(s.toString());
                } else {
                    activity.updateTotal(s.toString());
                }

            }
        });
    }

    private void remove(Integer position, String name) {
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, list.size());
        Play_GameFragment activity = new Play_GameFragment();
        if (activity.panaarray.size() != 0)
            activity.panaarray.remove(name);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView tv_gameID;
        EditText gamitems;
        TextWatcher watcher;

        MyViewHolder(View v) {
            super(v);
            tv_gameID = v.findViewById(R.id.tv_gameID);
            gamitems = v.findViewById(R.id.edt_gameID);

            // With focus off, no keyboard opens for these boxes, so their text changes only
            // through setText in the bind.
            if (isGrid) {
                gamitems.setClickable(false);
                gamitems.setFocusable(false);
            }

        }
    }
}
