/*
 * Fills an AdapterView with the open and close digits of each MarketViewChartModel, using the same
 * row layout as the date RecyclerView. Each call to getView inflates and fills a new row for one
 * list position.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvono.player.R;
import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;

import java.util.List;

public class GridArrayAdapter extends ArrayAdapter<MarketViewChartModel> {
    private final Context context;
    private List<MarketViewChartModel> items;


    public GridArrayAdapter(Context context, List<MarketViewChartModel> items) {
        // The list passed here also backs ArrayAdapter's own count and getItem, so both read the
        // same items.
        super(context, R.layout.item_marketdate_recycler_layout, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row and fills it. convertView is not used.
        View rowView = inflater.inflate(R.layout.item_marketdate_recycler_layout, parent, false);

        TextView productId = rowView.findViewById(R.id.openDigit_txt);
        TextView price = rowView.findViewById(R.id.closedigit_txt);

        // The variable names differ from what is shown: productId holds the open digit and price
        // holds the close digit.
        productId.setText(items.get(position).getOpen_digit());
        price.setText(items.get(position).getClose_digit());

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from ArrayAdapter's getItemId, which returns the position, so they hold only
        // while the list is unchanged.
        return true;
    }
}
