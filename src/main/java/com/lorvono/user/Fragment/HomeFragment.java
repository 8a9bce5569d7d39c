/*
 * Runs the home screen of the user area: it inflates the home layout, records its name in
 * MainActivity's shared static currentFragment field, and reads the session token. onCreateView
 * looks up the game tiles and then attaches click handlers that swap the activity's frame_layout
 * container to the jodi, pana, single-digit or sangam game screen. Last, it stores today's date as
 * a dd-MM-yyyy string. Each tile uses replace rather than add, so the home screen leaves the
 * container when a game screen opens.
 */
package com.lorvono.user.Fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Utils.UserSessionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;

public class HomeFragment extends Fragment {

    RelativeLayout relative_layout, alljodi_layout, all_pana_layout, singledigit_layout;
    CardView sangam_layout;
    UserSessionManager session;
    String token;
    String   current_date;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Every fragment shown here sets this shared static field when its view is created; this
        // one records "homeFragment".
        MainActivity.currentFragment = "homeFragment";
        session = new UserSessionManager(getActivity());
        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");
        // init must run before bindClick, because bindClick attaches listeners to the views that
        // init looks up.
        init(view);
        bindClick();
        getDate();

        return view;
    }

    /**
     * Each listener calls getActivity() at click time, so the fragment is assumed to be attached
     * when tapped. The replace takes this fragment out of frame_layout, and no back stack entry is
     * added.
     */
    private void bindClick() {
        alljodi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AllJodiFragment(), "AllJodiFragment").commit();
            }
        });
        all_pana_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AllPanaGameFragment(), "AllPanaGameFragment").commit();
            }
        });
        singledigit_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new SingleDigitGamesFragment(), "SingleDigitGamesFragment").commit();
            }
        });
        sangam_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new SangamGamesFragment(), "SangamGamesFragment").commit();
            }
        });
    }

    /**
     * relative_layout is looked up but gets no listener in this class. sangam_layout is a CardView
     * while the other three are RelativeLayouts, which matches the view types in the layout.
     */
    private void init(View view) {
        relative_layout = view.findViewById(R.id.relative_layout);
        alljodi_layout = view.findViewById(R.id.alljodi_layout);
        all_pana_layout = view.findViewById(R.id.all_pana_layout);
        singledigit_layout = view.findViewById(R.id.singledigit_layout);
        sangam_layout = view.findViewById(R.id.sangam_layout);
    }

    /**
     * Both branches produce the same day-month-four-digit-year text separated by dashes. java.time
     * needs API 26 (Android O), so older devices use SimpleDateFormat, which applies the default
     * locale and time zone.
     */
    private void getDate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             current_date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            Log.d("current_date", current_date);

        } else {
            java.util.Date date = new Date();
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            current_date = dateFormat.format(date);
            Log.d("answer", current_date);
        }
    }
}
