/*
 * Sets up each QQ Music test and provides the screen helpers its subclasses use. Before a test it
 * clears state that outlives a test in the QQMusicManager singleton and in the broadcast manager.
 * It then starts the main menu against a new SpeakerStandIn, waits until the controller finds and
 * pairs it on zone 0, taps QQ Music, and builds the activity from the intent the menu started.
 * Helpers find rows by their ListItem title, tap them, open row menus and read dialogs; every wait
 * goes through await. After a test, the zone's player is released, the app stopped and the speaker
 * closed.
 */
package com.solrovia.playfi.qqmusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.solrovia.playfi.AppStart;
import com.solrovia.playfi.MainMenuActivity;
import com.solrovia.playfi.qqmusic.nowplaying.NowPlayingActivityFragment;
import com.solrovia.playfi.qqmusic.ui.QQMusicActivity;
import com.solrovia.playfi.qqmusic.ui.QQMusicHomeFragment;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.qqmusic.QQMusicManager;
import com.solrovia.playfi.widget.AbsNowPlayingFragment.ControlButton;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import stubs.qqmusic.QQMusicServer;
import stubs.speaker.SpeakerStandIn;

/**
 * The QQ Music tests' start: the app's main menu with a stand-in speaker paired and QQ Music opened on the stand-in
 * QQ Music server; and the screens as a user works them.
 */
public abstract class QQMusicScreens {

    /**
     * Set fresh by startApp for each test and read by the subclasses' tests.
     */
    SpeakerStandIn speaker;
    MainMenuActivity main;
    QQMusicActivity qq;

    @Before
    public void startApp() throws Exception {
        speaker = new SpeakerStandIn("127.0.0.180", "qq1", "Study", "140100");
        QQMusicServer.start();
        // The account that the tests sign in with or look up favourites for.
        QQMusicServer.addAccount("10001", "qq-pass");
        // QQMusicManager is a singleton that outlives a test, so an earlier test's token, current
        // track, shuffle and repeat are cleared before the app starts.
        for (String field : new String[]{"token", "currentTrack"}) {
            ReflectionHelpers.setField(QQMusicManager.getInstance(), field, null);
        }
        ReflectionHelpers.setField(QQMusicManager.getInstance(), "shuffle", false);
        ReflectionHelpers.setField(QQMusicManager.getInstance(), "repeat", 0);
        // the screens of an earlier test still listen on the last app's broadcast manager
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        main = AppStart.mainMenu(speaker.address).get();
        PlayFiController controller = PlayFiController.getInstance();
        // Pairing needs the device the controller has discovered. The test then waits for zone 0
        // to report paired, since the screens play there.
        await(() -> controller.getDevice(speaker.id) != null);
        controller.pair(controller.getDevice(speaker.id));
        await(() -> controller.weArePaired(ZoneType.ZONE_0));
        ListView services = (ListView) main.findViewById(R.id.main_menu_list);
        shadowOf(services).performItemClick(position(services, main.getString(R.string.QQMusic)));
        // Robolectric records the activity the main menu starts without running it. The test
        // therefore builds QQMusicActivity from that intent and takes it through setup itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        qq = Robolectric.buildActivity(QQMusicActivity.class, next).setup().get();
        // Start-up ends only when the home screen has its Singers row, so each test begins on a
        // loaded home screen.
        screen(QQMusicHomeFragment.class, "Singers");
    }

    @After
    public void stopApp() {
        PlayerManager.getInstance().release(ZoneType.ZONE_0);
        AppStart.stop();
        speaker.close();
    }

    // ---------------------------------------------------------------- the screens as a user works them

    Fragment top() {
        // The fragment in the container is the screen on show. It is looked up on each call
        // because navigation replaces it.
        return qq.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen of the class shows and its list has the row (null: any). */
    Fragment screen(Class<?> type, String row) throws Exception {
        // top() is read inside the condition on every poll, so a screen that is replaced while it
        // loads is not returned by mistake.
        await(() -> type.isInstance(top()) && top().getView() != null && (row == null || position(list(top()), row) >= 0));
        return top();
    }

    /** The search's child screen of the state, once its list has the row (null: any). */
    static Fragment child(Fragment search, String state, String row) throws Exception {
        await(() -> {
            Fragment child = search.getChildFragmentManager().findFragmentByTag(state);
            return child != null && child.getView() != null && (row == null || position(list(child), row) >= 0);
        });
        // The child is fetched again after the wait, as the lambda can only answer true or false.
        return search.getChildFragmentManager().findFragmentByTag(state);
    }

    SearchView searchView() {
        return (SearchView) qq.getSupportActionBar().getCustomView().findViewById(R.id.songza_search_query);
    }

    static ListView list(Fragment fragment) {
        // Null while the fragment has no view yet, which position reads as "no row".
        return fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    /**
     * Walks the list's own adapter, header rows included, so the result is a position that
     * performItemClick accepts. Rows that are not ListItems are skipped, and a null list or
     * adapter gives -1.
     */
    static int position(ListView list, String title) {
        Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof ListItem && title.equals(String.valueOf(((ListItem) item).getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    static ListItem row(Fragment fragment, String title) {
        // The row must be there: a missing title gives position -1 for the adapter lookup.
        return (ListItem) list(fragment).getAdapter().getItem(position(list(fragment), title));
    }

    static java.util.List<String> titles(Fragment fragment) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        // The list and adapter are read again for each row, and every row is cast to ListItem. A
        // fragment without a view or adapter gives an empty list.
        for (int i = 0; list(fragment) != null && list(fragment).getAdapter() != null && i < list(fragment).getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((ListItem) list(fragment).getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    static void tap(Fragment fragment, String title) {
        int position = position(list(fragment), title);
        // Fails naming the missing title instead of clicking position -1.
        assertTrue("no row " + title, position >= 0);
        shadowOf(list(fragment)).performItemClick(position);
    }

    /** Opens the row's menu and, once its favourite item has the title, chooses it. */
    static void menu(Fragment fragment, String title, String itemTitle) throws Exception {
        ListView list = list(fragment);
        // The row's view is built anew from the adapter to reach its menu button. The popup it
        // opens is kept in the adapter's mPopupMenu field, and a list with headers wraps that
        // adapter, hence the unwrapping.
        list.getAdapter().getView(position(list, title), null, list).findViewById(R.id.context_menu).performClick();
        Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        PopupMenu popup = ReflectionHelpers.getField(adapter, "mPopupMenu");
        MenuItem item = popup.getMenu().findItem(R.id.addToFavorites);
        // The item's title and enabled state can change after the menu opens, so it is chosen only
        // once both match.
        await(() -> item.isEnabled() && itemTitle.equals(item.getTitle().toString()));
        popup.getMenu().performIdentifierAction(R.id.addToFavorites, 0);
    }

    static AlertDialog dialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills in the sign-in form that shows and signs in. */
    static void signIn(String user, String password) throws Exception {
        // The sign-in form is told apart from other dialogs by its user-name field.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.qqmusic_user_name) != null);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.qqmusic_user_name)).setText(user);
        ((EditText) form.findViewById(R.id.qqmusic_password)).setText(password);
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String text(Fragment fragment, int id) {
        return ((android.widget.TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** The text of the child at the index of the view group with the id. */
    static String text(Fragment fragment, int id, int child) {
        return ((android.widget.TextView) ((android.view.ViewGroup) fragment.getView().findViewById(id)).getChildAt(child)).getText().toString();
    }

    static String text(AlertDialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    static View control(NowPlayingActivityFragment nowPlaying, ControlButton button) {
        // findControlButton is private, so it is called by reflection with the button as its typed
        // argument.
        return ReflectionHelpers.callInstanceMethod(nowPlaying, "findControlButton", ReflectionHelpers.ClassParameter.from(ControlButton.class, button));
    }

    /** The songs streamed, in order (the player reads a stream twice as it starts: once to check it). */
    static java.util.List<String> played() {
        java.util.List<String> played = new java.util.ArrayList<>();
        // Consecutive repeats of an id fold into one, so streams 1, 1, 2, 2, 1 give 1, 2, 1. A
        // song that truly played twice in a row also shows only once.
        for (String id : QQMusicServer.streams) {
            if (played.isEmpty() || !played.get(played.size() - 1).equals(id)) {
                played.add(id);
            }
        }
        return played;
    }

    static String current() {
        // Null when the manager has no current track.
        return QQMusicManager.getInstance().getCurrentTrack() == null ? null : QQMusicManager.getInstance().getCurrentTrack().getTrackName();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // The second AppStart.await runs only if the first returns false, giving a slow condition
        // two rounds before the test fails with "timed out".
        assertTrue("timed out", AppStart.await(condition) || AppStart.await(condition));
    }
}
