/*
 * Checks that opening the wallet fetches the balance and writes it to MainActivity's static
 * balance views and to the session. It also checks that each tile opens its screen. The three
 * records tiles all open AllTransactionListFragment, so they are told apart by the VIEW argument.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Fragment.AllTransactionListFragment;
import com.lorvono.user.Fragment.WalletFragment;
import com.lorvono.user.Utils.UserSessionManager;

import org.junit.Test;

/** The wallet refreshes the balance each time it shows; its tiles open requests, the records and the recharge. */
public class WalletTest extends AppTest {

    private void openWallet(MainActivity main) {
        main.findViewById(R.id.top_wallet_layotu).performClick();
        waitUntil(() -> shown(main) instanceof WalletFragment);
        settle();
    }

    @Test
    public void showingTheWalletRefreshesTheBalance() {
        signIn("ravi");
        MainActivity main = startMain();
        // Changed on the server after MainActivity starts, so 1250 can only come from the wallet's
        // own refresh.
        server.setBalance("ravi", 1250);
        openWallet(main);
        waitUntil(() -> "1250".equals(MainActivity.bala_txt.getText().toString()));
        assertEquals("1250", MainActivity.drawer_bal.getText().toString());
        assertEquals("1250", new UserSessionManager(app).getBalance().get("balance"));
    }

    @Test
    public void tilesOpenRequestsRecordsAndRecharge() {
        signIn("ravi");
        MainActivity main = startMain();
        int[] tiles = {R.id.requestPoint_layout, R.id.transaction_layout, R.id.bittinghistory_layout, R.id.winningRec_layout, R.id.walletrecharge_layout};
        String[] opened = {"RaiseRequestFragment", "all", "bet", "win", "WalletRechargeFragement"};
        for (int i = 0; i < tiles.length; i++) {
            // The wallet is reopened on each pass because the previous tile replaced it.
            openWallet(main);
            shown(main).getView().findViewById(tiles[i]).performClick();
            waitUntil(() -> !(shown(main) instanceof WalletFragment));
            Fragment f = shown(main);
            String what = f instanceof AllTransactionListFragment ? f.getArguments().getString("VIEW") : f.getClass().getSimpleName();
            assertEquals(opened[i], what);
            settle();
        }
    }
}
