/*
 * Shows TransactionPaginationModel rows in a RecyclerView, picking one of three row layouts for
 * the whole adapter from the type string given at construction, and supports text filtering
 * through getFilter. onBindViewHolder formats the creation time through Constant helpers, colours
 * the points badge by sign and wires two click targets that hand the row, serialised with Gson,
 * and its position to the caller's listeners. Two list fields share state: both start as the
 * caller's list, the filter rebuilds only paginationList from originalpaginationList, and binding,
 * counting and clear() all work on paginationList.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorvono.player.R;
import com.lorvono.user.Utils.Constant;
import com.lorvono.user.Utils.OnButtonClickListener;
import com.lorvono.user.Utils.OnItemClickListener;
import com.lorvono.user.model.TransactionPaginationModel;

import java.util.ArrayList;
import java.util.List;

public class Transaction_Adapter extends RecyclerView.Adapter<Transaction_Adapter.MyViewHolder> implements Filterable {

    /**
     * Unfiltered source that every filter pass reads; it stays the caller's list object and
     * filtering never changes it.
     */
    private List<TransactionPaginationModel> originalpaginationList;
    /**
     * The list currently shown; it starts as the same object as originalpaginationList, so until a
     * filter runs, removals here also remove from the source.
     */
    private List<TransactionPaginationModel> paginationList;
    private Context context;
    /**
     * Chooses the row layout in onCreateViewHolder; it must be non-null, since equals is called on
     * it there.
     */
    String type;
    boolean isOpen = false;
    private OnItemClickListener onItemClickListener;
    private OnButtonClickListener onButtonClickListener;
    public Transaction_Adapter(Context context, List<TransactionPaginationModel> paginationList, String type, OnItemClickListener onItemClickListener, OnButtonClickListener onButtonClickListener) {
        this.context = context;
        this.originalpaginationList = paginationList;
        this.type = type;
        this.onItemClickListener = onItemClickListener;
        this.paginationList = paginationList;
        this.onButtonClickListener = onButtonClickListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends on the adapter-wide type, not on viewType or the row, so every row
        // shares one layout: "bet" and "win" pick their own and any other string the general one.
        // Each layout must contain every id bound below, because findViewById returns null for a
        // missing id and binding uses those fields unchecked.
        if (type.equals("bet")) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_betting_transactio, parent, false));
        } else if (type.equals("win")) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_winning_transaction, parent, false));
        } else {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_transactions, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.smallHig_time_txt.setText(Constant.getMonthYear(paginationList.get(position).getCreated_at()));
        holder._tv_transaction_particulars.setText(paginationList.get(position).getParticulars());
        holder.only_date_txt.setText(Constant.getOnlydate(paginationList.get(position).getCreated_at()));
        // Points must parse as a float: a non-numeric string throws NumberFormatException and null
        // throws NullPointerException. Example: "-25.5" gives -25.5 and the red-yellow badge,
        // while "0" and "40" take the else branch.
        Float numfloat =Float.valueOf(Float.parseFloat(paginationList.get(position).getPoints()));
        if (numfloat < 0.0){

            holder.smallHigPoint_txt.setBackground(context.getResources().getDrawable(R.drawable.red_yellow_gradient));

            // The raw points string is shown rather than the parsed value, so "40.00" stays as
            // written.
            holder.smallHigPoint_txt.setText(paginationList.get(position).getPoints());

        } else {
            holder.smallHigPoint_txt.setBackground(context.getResources().getDrawable(R.drawable.background_gradient));

            holder.smallHigPoint_txt.setText(paginationList.get(position).getPoints());

        }


        holder.time_txt.setText(Constant.getOnlyTime(paginationList.get(position).getCreated_at()));
        // Captured as final so the click listener can test the row's own type, which is separate
        // from the adapter's type field.
        final String type_txt = paginationList.get(position).getType();
        holder.smallHig_Type_txt.setText(type_txt);



        holder.small_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only "bet" and "win" rows forward clicks. The item is sent as Gson JSON together
                // with its bind-time position.
                if (type_txt.equals("bet") || type_txt.equals("win")) {

                    Gson gsonmodel = new Gson();
                    String modelString = gsonmodel.toJson(paginationList.get(position));
                    onItemClickListener.onItemClicked(position, modelString);

                } else {
                    Toast.makeText(context, "Your type is not Bet", Toast.LENGTH_LONG).show();
                }
            }
        });
        String canDelete = paginationList.get(position).getCan_delete();
        // Only a value equal to "false", in any letter case, hides the button; null, "true" or any
        // other text shows it, and setting VISIBLE explicitly resets rows recycled from a hidden
        // state.
        if (canDelete != null && canDelete.equalsIgnoreCase("false")) {
            holder.delete_btn.setVisibility(View.GONE);
        } else {
            holder.delete_btn.setVisibility(View.VISIBLE);
        }

        holder.delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gsonmodel = new Gson();
                String modelString = gsonmodel.toJson(paginationList.get(position));
                // The adapter does not remove the row itself; the listener receives the position
                // and JSON and decides what happens.
                onButtonClickListener.onButtonItemClicked(position, modelString);


            }
        });

    }

    private void remove(Integer pos, String deleteModel) {
        paginationList.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos,paginationList.size());
    }

    @Override
    public int getItemCount() {
        return paginationList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread: the result only goes into filterResults, and
                // publishResults swaps it in on the main thread.
                FilterResults filterResults = new FilterResults();
                // An empty query yields a fresh copy of the source rather than the source itself,
                // so later removals from the shown list leave the source intact.
                if (charString.isEmpty()) {
                    filterResults.values = new ArrayList<>(originalpaginationList);
                } else {
                    List<TransactionPaginationModel> filteredList = new ArrayList<>();
                    for (TransactionPaginationModel row : originalpaginationList) {
                        // match on points, type, particulars or creation date
                        if (row.getPoints().toLowerCase().contains(charString.toLowerCase())||
                                row.getType().toLowerCase().contains(charString.toLowerCase())||
                                row.getParticulars().toLowerCase().contains(charString.toLowerCase())||
                                row.getCreated_at().toLowerCase().contains(charString.toLowerCase())){
                            filteredList.add(row);
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Both branches of performFiltering produce an ArrayList, which is why this cast
                // holds.
                paginationList = (ArrayList<TransactionPaginationModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Looks up every view id any of the three layouts might use; a field whose id is absent from
     * the inflated layout stays null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView delete_btn;
        TextView smallHig_time_txt;
        TextView monthyaer_txt;
        TextView time_txt;
        TextView only_date_txt;
        LinearLayout small_layout;
        TextView _tv_transaction_particulars;
        TextView request_date;
        TextView viewPoints_txt;
        TextView smallHigPoint_txt;
        TextView smallHig_Type_txt;
        LinearLayout right_linear_layout;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            delete_btn = itemView.findViewById(R.id.delete_btn);
            time_txt = itemView.findViewById(R.id.time_txt);
            right_linear_layout = itemView.findViewById(R.id.right_linear_layout);
            only_date_txt = itemView.findViewById(R.id.only_date_txt);
            request_date = itemView.findViewById(R.id.request_date);
            monthyaer_txt = itemView.findViewById(R.id.monthyaer_txt);
            _tv_transaction_particulars = itemView.findViewById(R.id.transac_particular);


            smallHig_time_txt = itemView.findViewById(R.id.smallHig_time_txt);
            smallHigPoint_txt = itemView.findViewById(R.id.smallHigPoint_txt);
            smallHig_Type_txt = itemView.findViewById(R.id.smallHig_Type_txt);
            small_layout = itemView.findViewById(R.id.small_layout);

        }
    }

    public void clear() {
        // Empties the shown list one row at a time from the front, sending a removal notice for
        // each; before any filter this also empties the caller's list, since both fields are then
        // the same object.
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    private void remove(TransactionPaginationModel item) {
        // indexOf compares with equals, so for the item from getItem(0) the first match is index 0
        // and each pass shrinks the list; an item not found is ignored.
        int position = paginationList.indexOf(item);
        if (position > -1)
         {
            paginationList.remove(position);
            notifyItemRemoved(position);
        }
    }

    TransactionPaginationModel getItem(int position) {
        // Reads from the shown, possibly filtered, list, so a position refers to what is on screen
        // rather than to the source list.
        return paginationList.get(position);
    }


}
