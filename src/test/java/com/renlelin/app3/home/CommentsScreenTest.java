/*
 * Drives the comments screen of MainActivity through Robolectric against the site server that
 * SiteServer.startOnce starts for the class. Each test reaches CommentsFragment in one of two
 * ways: from an item page's comments button, or directly through FragmentNavigator with the
 * COMMENTS arguments built in open. It then acts through the list rows, the action bottom sheet
 * and the compose form on the fragment's view pager. It checks both the adapter's rows and the
 * comments JSON that site returns. The activity and comments fields are filled lazily by open,
 * signIn or the first test, and most steps wait with await because loading and posting finish
 * asynchronously.
 */
package com.renlelin.app3.home;

import static com.renlelin.app3.home.Screens.await;
import static com.renlelin.app3.home.Screens.site;
import static com.renlelin.app3.home.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.renlelin.app3.R;
import com.renlelin.app3.activities.MainActivity;
import com.renlelin.app3.adapters.CommentsAdapter;
import com.renlelin.app3.content.ServiceLocator;
import com.renlelin.app3.feed.EntityKey;
import com.renlelin.app3.feed.EntityList;
import com.renlelin.app3.feed.TrackStats;
import com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType;
import com.renlelin.app3.utils.communicator.generated.GreenEntityComment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import site.SiteServer;

/**
 * The comments screen as the item page opens it in MainActivity, against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsScreenTest {
    /**
     * Tag of the comment action bottom sheet in the comments fragment's child fragment manager;
     * sheetButton waits for it to appear and action waits for it to go away.
     */
    private static final String SHEET = "ModalBottomSheetActionComment";
    /**
     * Form parameters that post puts in front of the request body; uid 1 and this hash are the
     * same values signIn saves, so comments posted as ANN belong to the signed-in user.
     */
    private static final String ANN = "uid=1&api_hash=a1b2c3d4";
    /**
     * A second user (uid 2); the tests expect the server to name this user Ben in reply hints and
     * in the stored JSON.
     */
    private static final String BEN = "uid=2&api_hash=e5f6a7b8";
    /**
     * Starts the activity on demand and is finished after every test in tearDown.
     */
    private final Screens screens = new Screens();
    /**
     * Null until the first test, open or signIn starts the activity; open and signIn reuse it
     * within a test.
     */
    private MainActivity activity;
    /**
     * Reassigned on every open, so helpers such as list and pager always read the fragment opened
     * last.
     */
    private CommentsFragment comments;

    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.startOnce();
    }

    @After
    public void tearDown() {
        screens.finish();
    }

    @Test
    public void theItemPageOpensItsCommentsWithRepliesUnderTheirParentAndAnAdRow() throws Exception {
        activity = screens.start();
        // A one-element array so the callback lambda can flip the flag that the await below polls.
        boolean[] stored = {false};
        ServiceLocator.instance.getCommunicator().loadEntitiesWithCallback(new ArrayList<>(Arrays.asList(new EntityKey("song", 101, ""))),
                new EntityList.FetchMode(EntityList.ListType.None), "", null, 0, new LongSparseArray<TrackStats>(), () -> stored[0] = true);
        await(() -> stored[0]);
        Bundle item = new Bundle();
        item.putSerializable(DetailedFragment.Companion.getItemKeyArg(), new EntityKey("song", 101, ""));
        FragmentNavigator.showFragment(FragmentType.DETAILED_ALONE, item);
        // The button counts as ready only once it has text, which means the page has bound the
        // item before the click.
        await(() -> commentsButton() != null && commentsButton().getText().length() > 0);
        commentsButton().performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("COMMENTS") != null);
        comments = (CommentsFragment) activity.getSupportFragmentManager().findFragmentByTag("COMMENTS");
        // At least four rows: the three comments expected on song 101 plus the ad row that closes
        // the page.
        await(() -> adapter().getItemCount() >= 4);

        assertEquals("Low Tide", ((TextView) comments.getView().findViewById(R.id.text_title)).getText().toString());
        // Replies sit directly after their parent, so the row after "On repeat all week" must be
        // its reply "Agreed".
        int parent = contents().indexOf("On repeat all week");
        assertEquals("Agreed", adapter().getComment(parent + 1).getContent());
        assertTrue(adapter().getComment(parent + 1).isCommentReply());
        assertFalse(adapter().getComment(parent).isCommentReply());
        // The ad row is the last row, and contents reports null for it because it carries no
        // comment text.
        int last = adapter().getItemCount() - 1;
        assertEquals(ScrollableFragment.ViewTypes.INSTANCE.getAdType(), adapter().getItemViewType(last));
        assertEquals(null, contents().get(last));
    }

    @Test
    public void scrollingDownLoadsTheNextPage() throws Exception {
        List<String> takes = new ArrayList<>();
        for (int i = 1; i <= 11; i++) {
            post(BEN, "artist", 601, "Take " + i);
            takes.add("Take " + i);
        }
        open("artist", 601);
        // The first load settles at exactly 11 rows.
        await(() -> adapter().getItemCount() == 11);

        // Scrolling 3000 pixels down reaches the end of the list and has to add rows; only after
        // that must every take be among the contents.
        list().scrollBy(0, 3000);
        await(() -> adapter().getItemCount() > 11);
        assertTrue(contents().containsAll(takes));
    }

    @Test
    public void addingSignedOutOpensLogin() throws Exception {
        // Signed out, the add button opens the LOGIN fragment instead of switching the pager to
        // the form on page 1, so the pager stays on 0.
        open("song", 101);
        comments.getView().findViewById(R.id.action_add_comment).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("LOGIN") != null);
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void aNewCommentIsStoredAndShownUnderTheTopComment() throws Exception {
        // Ben's comment is posted first, so the new comment from the signed-in user is expected at
        // row 1, right after it.
        post(BEN, "artist", 602, "First!");
        signIn();
        open("artist", 602);
        await(() -> contents().contains("First!"));
        send("Counting the days");

        await(() -> "Counting the days".equals(adapter().getComment(1).getContent()));
        // After sending, the pager returns from the form (page 1) to the list (page 0).
        assertEquals(0, pager().getCurrentItem());
        // The server's JSON for artist 602, page 0, must now hold the new text followed by its
        // created field.
        assertTrue(site("comments/artist/602/0?json", null).contains("\"content\":\"Counting the days\",\"created\""));
    }

    @Test
    public void repliesGoUnderTheirCommentAndANewCommentToTheTopBetweenThem() throws Exception {
        post(BEN, "artist", 603, "Top one");
        post(BEN, "artist", 603, "Top two");
        signIn();
        open("artist", 603);
        await(() -> contents().contains("Top two"));
        // The parent's row is read before the reply goes in, because the reply is expected at
        // parent + 1.
        int parent = contents().indexOf("Top one");
        tap(list(), parent);
        action(R.id.bottom_sheet_comment_action_reply);
        // The reply action switches to the form page, and its hint names the author of the tapped
        // comment.
        await(() -> pager().getCurrentItem() == 1);
        assertEquals("Reply to Ben", ((EditText) comments.getView().findViewById(R.id.edit_text_comment)).getHint().toString());
        send("Me too");
        await(() -> contents().contains("Me too"));
        assertEquals(parent + 1, contents().indexOf("Me too"));
        assertTrue(adapter().getComment(parent + 1).isCommentReply());
        // The stored reply must carry uid 1 with the name Ann and a non-zero parent, which marks
        // it as a reply.
        assertTrue(site("comments/artist/603/0?json", null).matches(".*\"content\":\"Me too\",\"created\":[0-9]+,\"uid\":1,"
                + "\"userName\":\"Ann\",\"userAvatar\":\"[^\"]*\",\"parent\":[1-9].*"));

        // Pressing add after a reply resets the form to a top-level comment, which is expected at
        // row 1 and not marked as a reply.
        comments.getView().findViewById(R.id.action_add_comment).performClick();
        send("Still great");
        await(() -> contents().contains("Still great"));
        assertEquals(1, contents().indexOf("Still great"));
        assertFalse(adapter().getComment(1).isCommentReply());

        // Looked up again because the two insertions above have moved the rows.
        int other = contents().indexOf("Top two");
        tap(list(), other);
        action(R.id.bottom_sheet_comment_action_reply);
        send("Same here");
        await(() -> contents().contains("Same here"));
        assertEquals(other + 1, contents().indexOf("Same here"));
    }

    @Test
    public void anEmptyCommentIsNotPosted() throws Exception {
        // Snapshot of the stored comments before the attempt; an empty text must leave them byte
        // for byte the same.
        String before = site("comments/artist/601/0?json", null);
        signIn();
        open("artist", 601);
        send("");

        await(() -> ShadowToast.getLatestToast() != null);
        // The toast text is the only visible outcome of a refused empty comment.
        assertEquals("This comment can't be posted", ShadowToast.getTextOfLatestToast());
        assertEquals(before, site("comments/artist/601/0?json", null));
    }

    @Test
    public void likeAndDislikeAddOneToAnotherUsersComment() throws Exception {
        // Posted by Ben, so for the signed-in Ann it is another user's comment, and the sheet
        // hides the edit action.
        post(BEN, "artist", 602, "Like me");
        signIn();
        open("artist", 602);
        await(() -> contents().contains("Like me"));
        int row = contents().indexOf("Like me");
        tap(list(), row);
        assertEquals(View.GONE, sheetButton(R.id.bottom_sheet_comment_action_edit).getVisibility());
        action(R.id.bottom_sheet_comment_action_like);
        // Each action closes the sheet, so the row is tapped again before the dislike.
        await(() -> adapter().getComment(row).getLike() == 1);
        tap(list(), row);
        action(R.id.bottom_sheet_comment_action_dislike);
        await(() -> adapter().getComment(row).getDislike() == 1);

        // The server must keep each vote once: like 1 and dislike 1 on Ben's top-level comment
        // (parent 0).
        assertTrue(site("comments/artist/602/0?json", null).matches(".*\"content\":\"Like me\",\"created\":[0-9]+,\"uid\":2,"
                + "\"userName\":\"Ben\",\"userAvatar\":\"[^\"]*\",\"parent\":0,\"like\":1,\"dislike\":1.*"));
    }

    @Test
    public void anOwnCommentIsEditedAndDeleted() throws Exception {
        // Posted with ANN's parameters, so it is the signed-in user's own comment and the sheet
        // shows the edit action.
        post(ANN, "artist", 601, "First cut");
        signIn();
        open("artist", 601);
        await(() -> contents().contains("First cut"));
        tap(list(), contents().indexOf("First cut"));
        assertEquals(View.VISIBLE, sheetButton(R.id.bottom_sheet_comment_action_edit).getVisibility());
        action(R.id.bottom_sheet_comment_action_edit);
        // The edit action opens an AlertDialog whose comment_text field is pre-filled with the
        // current text; its positive button saves the new text.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = edit.findViewById(R.id.comment_text);
        assertEquals("First cut", text.getText().toString());
        text.setText("Final cut");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> contents().contains("Final cut"));
        assertTrue(site("comments/artist/601/0?json", null).contains("\"content\":\"Final cut\""));

        // Deleting asks for confirmation in a second dialog; only its positive button removes the
        // comment from the list and from the server.
        tap(list(), contents().indexOf("Final cut"));
        action(R.id.bottom_sheet_comment_action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !contents().contains("Final cut"));
        assertFalse(site("comments/artist/601/0?json", null).contains("Final cut"));
    }

    @Test
    public void shareSendsTheCommentsLink() throws Exception {
        // Song 101 is used because its comments include "Great track" without any posting in this
        // test.
        open("song", 101);
        await(() -> adapter().getItemCount() >= 4);
        tap(list(), contents().indexOf("Great track"));
        action(R.id.bottom_sheet_comment_action_share);

        // Share starts a chooser that wraps an ACTION_SEND intent: the subject is the comment text
        // and the text is the item page's link ending in the comment's anchor.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Great track", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://www.site.example/song.101.html#comment-1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aShortFirstPageKeepsItsAdRowAndRowsAreAnnouncedWhereTheyGo() {
        // The adapter on its own, without a screen; the observer records each insertion as
        // "start+count".
        CommentsAdapter adapter = new CommentsAdapter(RuntimeEnvironment.getApplication(), true, true);
        List<String> ranges = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                ranges.add(start + "+" + count);
            }
        });
        // A first page of 3 is announced as 4 rows at 0: the 3 comments plus the ad row, which
        // lands at index 3 because the page is short.
        adapter.addComments(page(3));
        // The next page of 20 is appended after the ad row and announced as "4+20".
        adapter.addComments(page(20));

        assertEquals(Arrays.asList("0+4", "4+20"), ranges);
        assertEquals(ScrollableFragment.ViewTypes.INSTANCE.getAdType(), adapter.getItemViewType(3));
        // Every row except the ad row at index 3 is a comment row, and every one is top-level
        // (parent 0).
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (i != 3) {
                assertNotEquals(ScrollableFragment.ViewTypes.INSTANCE.getAdType(), adapter.getItemViewType(i));
                assertEquals(Long.valueOf(0), adapter.getComment(i).getParent());
            }
        }

        // Position 30 lies past the 24 rows, and the insertion is announced as "24+1", so it goes
        // at the end. clear is not reported as an insertion, and a fresh page of 3 is again
        // announced as "0+4".
        adapter.insertComment(30, page(1).get(0));
        adapter.clear();
        adapter.addComments(page(3));
        assertEquals(Arrays.asList("0+4", "4+20", "24+1", "0+4"), ranges);
        // After the clear, row 2 is an ordinary comment row and the ad row is back at 3.
        assertEquals(ScrollableFragment.ViewTypes.INSTANCE.getItemType(), adapter.getItemViewType(2));
        assertEquals(ScrollableFragment.ViewTypes.INSTANCE.getAdType(), adapter.getItemViewType(3));
    }

    @Test
    public void theFirstCommentOnAnItemShowsAsAComment() throws Exception {
        // On article 403 the first comment posted must be shown at row 0 as a comment row, not as
        // an ad row.
        signIn();
        open("article", 403);
        send("First words");
        await(() -> contents().contains("First words"));
        assertEquals(ScrollableFragment.ViewTypes.INSTANCE.getItemType(), adapter().getItemViewType(0));
    }

    /**
     * Comments with ids 0 to size - 1 and parent 0; the content is left unset, since only
     * positions and view types are checked with them.
     */
    private static ArrayList<GreenEntityComment> page(int size) {
        ArrayList<GreenEntityComment> page = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            GreenEntityComment comment = new GreenEntityComment((long) i);
            comment.setParent(0L);
            page.add(comment);
        }
        return page;
    }

    /**
     * A comment posted straight to the stand-in by a user ("uid=..&api_hash=..").
     */
    private static void post(String user, String type, long id, String text) throws Exception {
        // Spaces become '+' for the form body; no other character is encoded, so the texts used
        // stay plain words.
        site("action/postComment?json", user + "&parent=0&eid=" + id + "&etype=" + type + "&text=" + text.replace(' ', '+'));
    }

    /**
     * Builds the arguments the comments screen takes: the key id from EntityKey.toKeyId, the plain
     * id, the type string as the title, "Item" as the entity type, and null colours and back icon.
     */
    private void open(String type, long id) throws Exception {
        if (activity == null) {
            activity = screens.start();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("entity_iid", EntityKey.toKeyId(type, id));
        bundle.putLong("entity_id", id);
        bundle.putString("entity_title", type);
        bundle.putString("entity_type", "Item");
        bundle.putString("entity_cover_colors", null);
        bundle.putString("back_icon", null);
        FragmentNavigator.showFragment(FragmentType.COMMENTS, bundle);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("COMMENTS") != null);
        comments = (CommentsFragment) activity.getSupportFragmentManager().findFragmentByTag("COMMENTS");
        // The list has an adapter only once the fragment has built its view and bound the list,
        // which every helper below relies on.
        await(() -> comments.getView() != null && list().getAdapter() != null);
    }

    private void signIn() {
        if (activity == null) {
            activity = screens.start();
        }
        // Saves uid 1 with ANN's hash directly, without the login screen, so posts and votes run
        // as that user.
        ServiceLocator.instance.getAuthManager().saveCredentials("native", 1, "a1b2c3d4");
    }

    /**
     * Types into the form (opening it for a new comment unless it shows) and sends.
     */
    private void send(String text) throws Exception {
        // Page 1 of the pager is the compose form; if a reply already opened it, it stays as it is
        // so the reply target is kept.
        if (pager().getCurrentItem() != 1) {
            comments.getView().findViewById(R.id.action_add_comment).performClick();
            await(() -> pager().getCurrentItem() == 1);
        }
        ((EditText) comments.getView().findViewById(R.id.edit_text_comment)).setText(text);
        comments.getView().findViewById(R.id.send_image).performClick();
    }

    private View sheetButton(int id) throws Exception {
        // The sheet fragment is added before its dialog is created and shown, so both are waited
        // for before a button is looked up in the dialog.
        await(() -> comments.getChildFragmentManager().findFragmentByTag(SHEET) != null);
        DialogFragment sheet = (DialogFragment) comments.getChildFragmentManager().findFragmentByTag(SHEET);
        await(() -> sheet.getDialog() != null && sheet.getDialog().isShowing());
        return sheet.getDialog().findViewById(id);
    }

    private void action(int id) throws Exception {
        sheetButton(id).performClick();
        // Waits for the sheet to close, so that the next tap cannot find the sheet left from this
        // action.
        await(() -> comments.getChildFragmentManager().findFragmentByTag(SHEET) == null);
    }

    private TextView commentsButton() {
        return activity.findViewById(R.id.button_social_comments);
    }

    private ViewPager pager() {
        return comments.getView().findViewById(R.id.view_pager);
    }

    private RecyclerView list() {
        return comments.getView().findViewById(R.id.list_comment);
    }

    private CommentsAdapter adapter() {
        return (CommentsAdapter) list().getAdapter();
    }

    /**
     * One entry per adapter row, in order, so indexes match adapter positions; ad rows give null.
     */
    private List<String> contents() {
        List<String> contents = new ArrayList<>();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            contents.add(adapter().getComment(i).getContent());
        }
        return contents;
    }
}
