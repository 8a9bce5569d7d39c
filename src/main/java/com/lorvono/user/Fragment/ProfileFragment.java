/*
 * Shows a profile menu in which three rows each replace the content of frame_layout with another
 * screen: profile management, change password, or the account list. Each replace is committed
 * without a back-stack entry, so a back press does not restore this menu through the fragment
 * manager. ProfileManagementFragment handles back itself by replacing its view with a new
 * ProfileFragment.
 */
package com.lorvono.user.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;

public class ProfileFragment extends Fragment {
    LinearLayout profile_management_layout, change_password_layout,accoutnManager_layout,market_layout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        // Clears the shared static marker that PaymentAccountManagementFragment sets to its own
        // name.
        MainActivity.currentFragment = "";

        profile_management_layout = view.findViewById(R.id.profile_management_layout);
        change_password_layout = view.findViewById(R.id.change_password_layout);
        accoutnManager_layout = view.findViewById(R.id.accoutnManager_layout);
        // market_layout is looked up here along with the other three rows.
        market_layout = view.findViewById(R.id.market_layout);

        profile_management_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // replace removes the current fragment in frame_layout, and the tag lets the
                // fragment manager find the new one by name.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ProfileManagementFragment(), "ProfileManagementFragment").commit();
            }
        });

        change_password_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ChangePasswordFragment(), "ChangePasswordFragment").commit();

            }
        });

        accoutnManager_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new AccountListFragment(), "AccountListFragment").commit();

            }
        });


        return view;
    }

}
