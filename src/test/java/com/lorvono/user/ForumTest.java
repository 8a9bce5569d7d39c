/*
 * Tests the forum, which is reached from a drawer item that shows only when the forum setting is
 * on. Settings are loaded first by launching SplashActivity into the static
 * Constant.settingModelList, then a seeded member signs in and opens the forum from the drawer.
 * Assertions read the forum list flattened to text, or views found in a row by adapter position.
 * The server's forumPosts list confirms whether a change was stored. loadSettings runs before
 * startMain on every path here, because MainActivity decides the item's visibility from the
 * settings already loaded.
 */
package com.lorvono.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvono.player.R;
import com.lorvono.user.Activity.MainActivity;
import com.lorvono.user.Activity.SplashActivity;
import com.lorvono.user.Fragment.ForumFragment;
import com.lorvono.user.Utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.State.Post;

/** The forum, reached from the drawer when the "forum" setting is "on" (seed: meena's post 401 with ravi's reply 402). */
public class ForumTest extends AppTest {

    /** Loads Constant.settingModelList as the app does: the launcher's setting/get call. */
    private void loadSettings() {
        // The list is static and outlives a test, so it is cleared first. The wait below can then
        // only end on settings from this launch.
        Constant.settingModelList.clear();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The settings arrive asynchronously from the launcher's call.
        waitUntil(() -> !Constant.settingModelList.isEmpty());
    }

    /** The member's main screen with the forum opened from the drawer item and its posts loaded. */
    private MainActivity openForum(String username) {
        loadSettings();
        signIn(username);
        MainActivity main = startMain();
        View item = main.findViewById(R.id.nav_forum_layout);
        // The item being visible confirms that the seeded forum setting is on.
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        // Waits for the seeded post's text, not just the fragment, so the posts have loaded before
        // the test acts.
        waitUntil(() -> shown(main) instanceof ForumFragment
                && texts(main.findViewById(R.id.forum_rv)).contains("Good luck with Day Star today!"));
        return main;
    }

    private static String list(MainActivity main) {
        return texts(main.findViewById(R.id.forum_rv));
    }

    /** The view of the given id in the row of the forum list at the given position. */
    private static View inRow(MainActivity main, int position, int id) {
        RecyclerView rv = main.findViewById(R.id.forum_rv);
        // findViewHolderForAdapterPosition gives null for a position with no bound holder; the
        // tests only use the top rows, which are laid out.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.editor)).setText(text);
        dialog.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void drawerItemOpensTheForumWithPostsAndReplies() {
        MainActivity main = openForum("ravi");
        String shown = list(main);
        assertTrue(shown, shown.contains("meena | Day Star | Good luck with Day Star today!"));
        assertTrue(shown, shown.contains("Thanks, same to you."));
        // "( 1 )" is the seeded post's reply count.
        assertTrue(shown, shown.contains("( 1 )"));
    }

    @Test
    public void newPostForTheChosenMarketAppearsAfterSubmit() {
        MainActivity main = openForum("ravi");
        Spinner spinner = main.findViewById(R.id.game_spinner);
        waitUntil(() -> spinner.getCount() == 3);
        // Index 1 picks the second market in the spinner, which is stored as market_id 2 (checked
        // below).
        spinner.setSelection(1);
        ((EditText) main.findViewById(R.id.editor)).setText("Noon Star looks good");
        main.findViewById(R.id.submit_btn).performClick();
        waitUntil(() -> list(main).contains("Noon Star looks good"));
        assertTrue(list(main).startsWith("ravi | Noon Star | Noon Star looks good"));
        // The new post takes the row that showed post 401: no replies of 401 under it.
        assertEquals(View.GONE, inRow(main, 0, R.id.recyclerView).getVisibility());
        // The newest stored post is at the end of the server's list.
        Post made = server.forumPosts().get(server.forumPosts().size() - 1);
        assertEquals(Integer.valueOf(2), made.market_id);
    }

    @Test
    public void replyAppearsUnderThePost() {
        MainActivity main = openForum("ravi");
        inRow(main, 0, R.id.reply_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The reply dialog's heading is checked before anything is typed.
        assertEquals("Replying to Ravi Kumar", ((TextView) dialog.findViewById(R.id.txt)).getText().toString());
        type(dialog, "See you at the result");
        waitUntil(() -> list(main).contains("See you at the result"));
        // The post's reply count goes from 1 to 2.
        assertEquals("( 2 )", ((TextView) inRow(main, 0, R.id.reply_txt)).getText().toString());
    }

    @Test
    public void upAndDownVotesChangeTheCounts() {
        MainActivity main = openForum("ravi");
        inRow(main, 0, R.id.upvote_layout).performClick();
        waitUntil(() -> "( 1 )".contentEquals(((TextView) inRow(main, 0, R.id.upvote_txt)).getText()));
        inRow(main, 0, R.id.downvote_layout).performClick();
        waitUntil(() -> "( 1 )".contentEquals(((TextView) inRow(main, 0, R.id.downvote_txt)).getText()));
        // After the down vote, the up count is back to 0: a down vote replaces the member's up
        // vote rather than adding to it.
        assertEquals("( 0 )", ((TextView) inRow(main, 0, R.id.upvote_txt)).getText().toString());
    }

    @Test
    public void editingOwnPostShowsTheNewText() {
        MainActivity main = openForum("meena");
        // The seeded post belongs to this member, so the pen opens an edit dialog for it.
        inRow(main, 0, R.id.pen_img).performClick();
        type(ShadowDialog.getLatestDialog(), "Day Star opens at noon");
        waitUntil(() -> list(main).contains("Day Star opens at noon"));
        assertFalse(list(main).contains("Good luck with Day Star today!"));
    }

    @Test
    public void deletingOwnPostRemovesItWithItsReplies() {
        MainActivity main = openForum("meena");
        inRow(main, 0, R.id.bottomdelete_btn).performClick();
        waitUntil(() -> !list(main).contains("Good luck with Day Star today!"));
        assertFalse(list(main).contains("Thanks, same to you."));
        // The server starts with two entries (the post and its reply); both are gone once the post
        // is deleted.
        assertTrue(server.forumPosts().isEmpty());
    }

    @Test
    public void deletingOwnReplyRemovesIt() {
        MainActivity main = openForum("ravi");
        RecyclerView replies = (RecyclerView) inRow(main, 0, R.id.recyclerView);
        // The first row of the nested replies list holds the seeded reply, owned by this member.
        replies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topdelete_img).performClick();
        waitUntil(() -> !list(main).contains("Thanks, same to you."));
        assertTrue(list(main).contains("Good luck with Day Star today!"));
        // One entry remains: the post, without its reply.
        assertEquals(1, server.forumPosts().size());
    }

    @Test
    public void anotherMembersPostCannotBeDeleted() {
        MainActivity main = openForum("ravi");
        inRow(main, 0, R.id.bottomdelete_btn).performClick();
        // Deleting another member's post is refused with a message somewhere in the window.
        waitUntil(() -> texts(main.getWindow().getDecorView()).contains("You can change only your own posts"));
        assertTrue(list(main).contains("Good luck with Day Star today!"));
        // The post and its reply are still both stored.
        assertEquals(2, server.forumPosts().size());
    }

    /** MainActivity.init: only the "forum" entry's own value shows the item. */
    @Test
    public void forumOffStaysHiddenWhenALaterSettingIsOn() {
        // Forum off, with a later setting on: a lookup that took any "on" value would wrongly show
        // the item.
        server.setSetting("forum", "off");
        server.setSetting("min_withdraw", "on");
        loadSettings();
        signIn("ravi");
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.nav_forum_layout).getVisibility());
    }

    /** Vote, reply, edit and delete (a post's and a reply's) answered with an HTTP error: nothing throws, the forum stays as it was. */
    @Test
    public void refusedForumCallsLeaveThePostsInPlace() {
        // Four paths cover all five actions. A reply goes through forum/post/submit, and delete
        // serves both posts and replies.
        for (String path : new String[]{"forum/post/vote", "forum/post/submit", "forum/post/update", "forum/post/delete"}) {
            server.refuse(path, 500);
        }
        MainActivity main = openForum("ravi");
        inRow(main, 0, R.id.upvote_layout).performClick();
        settle();
        inRow(main, 0, R.id.reply_layout).performClick();
        type(ShadowDialog.getLatestDialog(), "See you at the result");
        settle();
        inRow(main, 0, R.id.pen_img).performClick();
        type(ShadowDialog.getLatestDialog(), "Day Star opens at noon");
        settle();
        inRow(main, 0, R.id.bottomdelete_btn).performClick();
        settle();
        // The nested replies list is read again after the refused calls, and its first reply is
        // deleted last.
        RecyclerView replies = (RecyclerView) inRow(main, 0, R.id.recyclerView);
        replies.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.topdelete_img).performClick();
        settle();
        assertTrue(list(main).contains("Good luck with Day Star today!"));
        assertTrue(list(main).contains("Thanks, same to you."));
        // Both entries remain on the server and in the list.
        assertEquals(2, server.forumPosts().size());
    }

    /** The markets and the posts, then a new post, answered with an HTTP error: nothing is thrown, the screen stays and nothing is posted. */
    @Test
    public void refusedForumCallsKeepTheScreen() {
        loadSettings();
        signIn("ravi");
        // Both calls are refused before the forum opens, so its first load fails.
        server.refuse("market", 500);
        server.refuse("forum/index", 500);
        MainActivity main = startMain();
        main.findViewById(R.id.nav_forum_layout).performClick();
        settle();
        assertTrue(shown(main) instanceof ForumFragment);
        // The spinner stays empty because the market call failed.
        assertEquals(0, ((Spinner) main.findViewById(R.id.game_spinner)).getCount());

        // With the paths allowed again, openForum reloads settings, signs in and opens a fresh
        // main screen.
        server.allow("market");
        server.allow("forum/index");
        main = openForum("ravi");
        Spinner spinner = main.findViewById(R.id.game_spinner);
        waitUntil(() -> spinner.getCount() == 3);
        server.refuse("forum/post/submit", 500);
        ((EditText) main.findViewById(R.id.editor)).setText("Noon Star looks good");
        main.findViewById(R.id.submit_btn).performClick();
        settle();
        assertTrue(shown(main) instanceof ForumFragment);
        // The refused submit stores nothing, so the count stays at the seeded two.
        assertEquals(2, server.forumPosts().size());
    }
}
