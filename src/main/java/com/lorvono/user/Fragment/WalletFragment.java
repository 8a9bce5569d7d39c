/*
 * Wallet menu screen whose tiles open other screens in the activity's frame_layout container. The
 * points request and wallet recharge tiles replace this fragment. The transaction, bet history and
 * winning record tiles add an AllTransactionListFragment on top, telling it which list to show
 * through the "VIEW" argument: "all", "bet" or "win". The back key returns to HomeFragment, and
 * each resume asks MainActivity to reload the balance.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;

public class WalletFragment extends Fragment {

    RelativeLayout requestPoint_layout,transaction_layout,bittinghistory_layout,winningRec_layout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wallet_layout, container, false);
        // Clears MainActivity's static screen name while this screen is shown.
        MainActivity.currentFragment ="";


        requestPoint_layout = rootView.findViewById(R.id.requestPoint_layout);
        transaction_layout = rootView.findViewById(R.id.transaction_layout);
        bittinghistory_layout = rootView.findViewById(R.id.bittinghistory_layout);
        winningRec_layout = rootView.findViewById(R.id.winningRec_layout);

        requestPoint_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // replace removes this fragment from the container, so its views are gone until a
                // new WalletFragment is created.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout, new RaiseRequestFragment(), "RaiseRequestFragment")
                        .commit();



            }
        });

        transaction_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AllTransactionListFragment fragment = new AllTransactionListFragment();
                Bundle bundle = new Bundle();
                bundle.putString("VIEW","all");
                fragment.setArguments(bundle);
                // add keeps this fragment in the container beneath the list, unlike the replace
                // calls used by the other tiles. No back-stack entry is recorded.
                getFragmentManager().beginTransaction().add(R.id.frame_layout,fragment).commit();



            }
        });
        bittinghistory_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AllTransactionListFragment fragment = new AllTransactionListFragment();
                Bundle bundle = new Bundle();
                // "bet" selects the betting history, shown by the same fragment class used for all
                // transactions.
                bundle.putString("VIEW","bet");
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.frame_layout,fragment).commit();



            }
        });
        winningRec_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AllTransactionListFragment fragment = new AllTransactionListFragment();
                Bundle bundle = new Bundle();
                // "win" selects the winning records in that same list fragment.
                bundle.putString("VIEW","win");
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.frame_layout,fragment).commit();



            }
        });

        rootView.findViewById(R.id.walletrecharge_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout, new WalletRechargeFragement(), "WalletRechargeFragement")
                        .commit();
            }
        });


        // The root view has to be focusable and hold focus for its key listener to receive the
        // back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView .setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once; the matching ACTION_DOWN falls
                // through and returns false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.frame_layout, new HomeFragment(),"HomeFragment")
                                .commit();

                        // Returning true consumes the back key, so the default back handling does
                        // not also run.
                        return true;
                    }
                }
                return false;
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        // The cast requires this fragment to be hosted by MainActivity. callBalance is asked for
        // again on every resume.
        super.onResume();
        ((MainActivity) getActivity()).callBalance();
    }


}
