/*
 * Static helpers: one dismisses a shared progress dialog when one is set, the other tells whether
 * a RecyclerView shows its last item completely.
 */
package com.lorvono.user.Utils;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MyUtils {

    private static AlertDialog dialog;
    public static void dismissProgressDialog() {
        if (dialog != null) dialog.dismiss();
    }
    /**
     * Needs an adapter and a LinearLayoutManager, or the call or cast fails; with 20 items it is
     * true only when position 19 is completely visible, and false for an empty list.
     */
    public static boolean isLastItemDisplaying(RecyclerView mRecyclerView) {

        if (mRecyclerView.getAdapter().getItemCount() != 0) {
            int lastVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == mRecyclerView.getAdapter().getItemCount() - 1)
                return true;
        }
        return false;
    }
}
