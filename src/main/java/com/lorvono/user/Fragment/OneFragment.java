/*
 * Inflates a layout and looks up four text views for a game date, open digit, result and close
 * digit, but puts no text into them. It also clears the shared MainActivity.currentFragment value
 * while creating its view.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.model.MarketChartModel.MarketViewChartModel;

import java.util.ArrayList;
import java.util.List;

public class OneFragment extends Fragment {
    MarketViewChartModel marketViewChartModel;
    private List<MarketViewChartModel> modelList = new ArrayList<>();

    TextView gameDate_txt, openDigit_txt, result_txt, closedigit_txt;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onr_fragment_layout, container, false);
        // PaymentAccountManagementFragment stores its own name in this static field, so the value
        // shows which of these screens created its view last.
        MainActivity.currentFragment = "";
        gameDate_txt = view.findViewById(R.id.gameDate_txt);
        openDigit_txt = view.findViewById(R.id.openDigit_txt);
        result_txt = view.findViewById(R.id.result_txt);
        closedigit_txt = view.findViewById(R.id.closedigit_txt);
        return view;
    }

}
