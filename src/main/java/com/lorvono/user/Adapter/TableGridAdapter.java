/*
 * Feeds a grid-style AdapterView from a list of MarketPaginationModel, turning each item's first
 * seven chart entries into seven columns of game date, open digit, result and close digit text.
 * getView inflates the row layout only when no recycled view is passed in, caches the thirty-five
 * TextViews and the root layout in a ViewHolder stored as the view's tag, and on every call
 * rewrites the four text fields of all seven columns from the item at the requested position. The
 * adapter holds the caller's list by reference, so changes to that list appear once the caller
 * notifies the view.
 */
package com.lorvono.user.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvono.player.R;
import com.lorvono.user.model.MarketPaginationModel;

import java.util.List;

/**
 * One grid row per MarketPaginationModel, laid out as seven columns. Every item's
 * getMarketChart_list() must hold at least seven entries, because getView reads indices 0 to 6
 * without checking and a shorter list throws IndexOutOfBoundsException.
 */
public class TableGridAdapter extends BaseAdapter {
    /**
     * Used only to obtain the LayoutInflater system service when a row is first created.
     */
    Context context;
    /**
     * The caller's list itself, not a copy; getCount and getView both read it live, so it must not
     * shrink between the count being taken and a row being bound.
     */
    private List<MarketPaginationModel> list;
    boolean setFirstItem = false;

    public TableGridAdapter(Context context, List<MarketPaginationModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // One grid cell per model, so a list of 10 items gives 10 cells, each showing seven chart
        // entries.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the model, so a caller of getItem
        // gets back the number it passed in, e.g. 3 for position 3.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only marks a place in the list, not a
        // particular model.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available; any non-null one was built by
        // this branch earlier, and its tag holds the ViewHolder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_marketdate_recycler_layout, null);
            viewHolder = new ViewHolder();

            // Each column's views are looked up once here so later binds skip findViewById; the
            // unsuffixed ids form column one and the suffixes 2 to 7 name the other columns.
            viewHolder.main_layout = convertView.findViewById(R.id.main_layout);
            viewHolder.gameDate_txt = convertView.findViewById(R.id.gameDate_txt);
            viewHolder.openDigit_txt = convertView.findViewById(R.id.openDigit_txt);
            viewHolder.result_txt = convertView.findViewById(R.id.result_txt);
            viewHolder.closedigit_txt  = convertView.findViewById(R.id.closedigit_txt);
            viewHolder.weekday_txt = convertView.findViewById(R.id.weekday_txt);


            viewHolder.gameDate2_txt = convertView.findViewById(R.id.gameDate2_txt);
            viewHolder.openDigit2_txt = convertView.findViewById(R.id.openDigit2_txt);
            viewHolder.result2_txt = convertView.findViewById(R.id.result2_txt);
            viewHolder.closedigit2_txt   = convertView.findViewById(R.id.closedigit2_txt);
            viewHolder.weekday2_txt = convertView.findViewById(R.id.weekday2_txt);


            viewHolder.gameDate3_txt = convertView.findViewById(R.id.gameDate3_txt);
            viewHolder.openDigit3_txt = convertView.findViewById(R.id.openDigit3_txt);
            viewHolder.result3_txt = convertView.findViewById(R.id.result3_txt);
            viewHolder.closedigit3_txt   = convertView.findViewById(R.id.closedigit3_txt);
            viewHolder.weekday3_txt = convertView.findViewById(R.id.weekday3_txt);

            viewHolder.gameDate4_txt = convertView.findViewById(R.id.gameDate4_txt);
            viewHolder.openDigit4_txt = convertView.findViewById(R.id.openDigit4_txt);
            viewHolder.result4_txt = convertView.findViewById(R.id.result4_txt);
            viewHolder.closedigit4_txt   = convertView.findViewById(R.id.closedigit4_txt);
            viewHolder.weekday4_txt = convertView.findViewById(R.id.weekday4_txt);


            viewHolder.gameDate5_txt = convertView.findViewById(R.id.gameDate5_txt);
            viewHolder.openDigit5_txt = convertView.findViewById(R.id.openDigit5_txt);
            viewHolder.result5_txt = convertView.findViewById(R.id.result5_txt);
            viewHolder.closedigit5_txt   = convertView.findViewById(R.id.closedigit5_txt);
            viewHolder.weekday5_txt = convertView.findViewById(R.id.weekday5_txt);


            viewHolder.gameDate6_txt = convertView.findViewById(R.id.gameDate6_txt);
            viewHolder.openDigit6_txt = convertView.findViewById(R.id.openDigit6_txt);
            viewHolder.result6_txt = convertView.findViewById(R.id.result6_txt);
            viewHolder.closedigit6_txt   = convertView.findViewById(R.id.closedigit6_txt);
            viewHolder.weekday6_txt = convertView.findViewById(R.id.weekday6_txt);


            viewHolder.gameDate7_txt = convertView.findViewById(R.id.gameDate7_txt);
            viewHolder.openDigit7_txt = convertView.findViewById(R.id.openDigit7_txt);
            viewHolder.result7_txt = convertView.findViewById(R.id.result7_txt);
            viewHolder.closedigit7_txt   = convertView.findViewById(R.id.closedigit7_txt);
            viewHolder.weekday7_txt = convertView.findViewById(R.id.weekday7_txt);



            // Storing the holder as the row's tag is what lets the else branch recover it; a view
            // carrying any other tag would fail that cast.
            convertView.setTag(viewHolder);
            // Because this runs only on inflation, weekday_txt keeps the position the row was
            // first built for, while the other six weekday views hold the holder itself.
            viewHolder.weekday_txt.setTag(position);
            viewHolder.weekday2_txt.setTag(viewHolder);
            viewHolder.weekday3_txt.setTag(viewHolder);
            viewHolder.weekday4_txt.setTag(viewHolder);
            viewHolder.weekday5_txt.setTag(viewHolder);
            viewHolder.weekday6_txt.setTag(viewHolder);
            viewHolder.weekday7_txt.setTag(viewHolder);
        }else{

            viewHolder = (ViewHolder) convertView.getTag();

        }

        MarketPaginationModel tableModel = list.get(position);
        Log.d("listpos",""+list.get(position));
        Log.d("pos",""+position);

        // Unboxes that inflation-time position; on a recycled row it can differ from position,
        // e.g. a view built for row 0 and reused for row 9 gives 0 here.
        int pos = (int) viewHolder.weekday_txt.getTag();

        // Chart entry 0 fills column one, entry 1 column two, and so on up to entry 6 in column
        // seven; the leading "" turns each value into text, so a null field shows as the word
        // null.
        viewHolder.gameDate_txt.setText(""+list.get(position).getMarketChart_list().get(0).getGame_date());
        Log.d("gamedate1",""+list.get(position).getMarketChart_list().get(0).getGame_date());

        viewHolder.openDigit_txt.setText(""+list.get(position).getMarketChart_list().get(0).getOpen_digit());
        viewHolder.result_txt.setText(""+list.get(position).getMarketChart_list().get(0).getResult_number());
        viewHolder.closedigit_txt.setText(""+list.get(position).getMarketChart_list().get(0).getClose_digit());

        viewHolder.gameDate2_txt.setText(""+list.get(position).getMarketChart_list().get(1).getGame_date());
        Log.d("gamedate2",""+list.get(position).getMarketChart_list().get(1).getGame_date());

        viewHolder.openDigit2_txt.setText(""+list.get(position).getMarketChart_list().get(1).getOpen_digit());
        viewHolder.result2_txt.setText(""+list.get(position).getMarketChart_list().get(1).getResult_number());
        viewHolder.closedigit2_txt.setText(""+list.get(position).getMarketChart_list().get(1).getClose_digit());


        viewHolder.gameDate3_txt.setText(""+list.get(position).getMarketChart_list().get(2).getGame_date());
        Log.d("gamedate3",""+list.get(position).getMarketChart_list().get(2).getGame_date());

        viewHolder.openDigit3_txt.setText(""+list.get(position).getMarketChart_list().get(2).getOpen_digit());
        viewHolder.result3_txt.setText(""+list.get(position).getMarketChart_list().get(2).getResult_number());
        viewHolder.closedigit3_txt.setText(""+list.get(position).getMarketChart_list().get(2).getClose_digit());

        viewHolder.gameDate4_txt.setText(""+list.get(position).getMarketChart_list().get(3).getGame_date());
        Log.d("gamedate4",""+list.get(position).getMarketChart_list().get(3).getGame_date());

        viewHolder.openDigit4_txt.setText(""+list.get(position).getMarketChart_list().get(3).getOpen_digit());
        viewHolder.result4_txt.setText(""+list.get(position).getMarketChart_list().get(3).getResult_number());
        viewHolder.closedigit4_txt.setText(""+list.get(position).getMarketChart_list().get(3).getClose_digit());


        viewHolder.gameDate5_txt.setText(""+list.get(position).getMarketChart_list().get(4).getGame_date());
        Log.d("gamedate5",""+list.get(position).getMarketChart_list().get(4).getGame_date());

        viewHolder.openDigit5_txt.setText(""+list.get(position).getMarketChart_list().get(4).getOpen_digit());
        viewHolder.result5_txt.setText(""+list.get(position).getMarketChart_list().get(4).getResult_number());
        viewHolder.closedigit5_txt.setText(""+list.get(position).getMarketChart_list().get(4).getClose_digit());


        viewHolder.gameDate6_txt.setText(""+list.get(position).getMarketChart_list().get(5).getGame_date());
        Log.d("gamedate6",""+list.get(position).getMarketChart_list().get(5).getGame_date());

        viewHolder.openDigit6_txt.setText(""+list.get(position).getMarketChart_list().get(5).getOpen_digit());
        viewHolder.result6_txt.setText(""+list.get(position).getMarketChart_list().get(5).getResult_number());
        viewHolder.closedigit6_txt.setText(""+list.get(position).getMarketChart_list().get(5).getClose_digit());



        viewHolder.gameDate7_txt.setText(""+list.get(position).getMarketChart_list().get(6).getGame_date());
        Log.d("gamedate7",""+list.get(position).getMarketChart_list().get(6).getGame_date());

        viewHolder.openDigit7_txt.setText(""+list.get(position).getMarketChart_list().get(6).getOpen_digit());
        viewHolder.result7_txt.setText(""+list.get(position).getMarketChart_list().get(6).getResult_number());
        viewHolder.closedigit7_txt.setText(""+list.get(position).getMarketChart_list().get(6).getClose_digit());

        // The same view object comes back whether it was inflated or recycled, and every column's
        // four text fields have just been overwritten, so no earlier row's values remain in them;
        // the weekday views get no text here and keep what the layout gives them.
        return convertView;
    }

    /**
     * Per-row cache of five TextViews for each of the seven columns plus the row's root layout;
     * its fields are private, but the enclosing adapter can still read them because this is an
     * inner class.
     */
    public class ViewHolder {
        private TextView gameDate_txt, result_txt,openDigit_txt,closedigit_txt,weekday_txt;
        private TextView gameDate2_txt, result2_txt,openDigit2_txt,closedigit2_txt,weekday2_txt;
        private TextView gameDate3_txt, result3_txt,openDigit3_txt,closedigit3_txt,weekday3_txt;
        private TextView gameDate4_txt, result4_txt,openDigit4_txt,closedigit4_txt,weekday4_txt;
        private TextView gameDate5_txt, result5_txt,openDigit5_txt,closedigit5_txt,weekday5_txt;
        private TextView gameDate6_txt, result6_txt,openDigit6_txt,closedigit6_txt,weekday6_txt;
        private TextView gameDate7_txt, result7_txt,openDigit7_txt,closedigit7_txt,weekday7_txt;
        private LinearLayout main_layout;


    }
}
