/*
 * Exercises the live-TV screen end to end. Each test fills the channel cache through CacheManager,
 * builds LiveActivity, and then drives it through its popup menus, keys, buttons and connectivity
 * broadcasts. Private state such as the media player, the popups and the clock thread is read by
 * reflection. List contents are checked by rendering each adapter row and joining the texts.
 * Preferences and favourites set in one openLive call are still seen after a later openLive within
 * the same test, which the favourites and hidden-group tests rely on.
 */
package com.britetro.skytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.britetro.skytv.common.Global;
import com.britetro.skytv.data.local.ChannelRepository;
import com.britetro.skytv.network.ApiClient;
import com.britetro.skytv.network.CacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

public class LiveActivityTest extends TestSupport {

    private ActivityController<LiveActivity> controller;
    private LiveActivity live;

    /**
     * Fills ChannelRepository through CacheManager before the activity is built, because an
     * activity created with no channels toasts and finishes at once, as the first test shows;
     * idle(1500) then lets playback and the menu come up before any check.
     */
    private void openLive() {
        CacheManager.fetchChannels();
        CacheManager.refreshCache();
        CacheManager.loadChannels();
        controller = Robolectric.buildActivity(LiveActivity.class).setup();
        live = controller.get();
        idle(1500);
    }

    /**
     * Reads the private mediaPlayer field and returns its current media URI, whose tail
     * /stream/<id> is what the tests compare.
     */
    private String playing() {
        return ((MediaPlayer) ReflectionHelpers.getField(live, "mediaPlayer")).getMedia().getUri().toString();
    }

    private PopupWindow popup(String field) {
        return ReflectionHelpers.getField(live, field);
    }

    /**
     * Each popup inflates its own content view, so lists are looked up through that view rather
     * than through the activity.
     */
    private ListView list(String popup, int id) {
        return popup(popup).getContentView().findViewById(id);
    }

    private ListView groups() {
        return list("popupWindow", R.id.pac_content);
    }

    private ListView channels() {
        return list("popupWindow", R.id.chn_list);
    }

    /**
     * Renders every row with a null convertView and takes its text, which assumes each row view is
     * a TextView; when there is no adapter the result is an empty string.
     */
    private String names(ListView view) {
        StringBuilder names = new StringBuilder();
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((TextView) adapter.getView(i, null, view)).getText());
        }
        return names.toString();
    }

    /**
     * Calls the long-click listener directly, with a null row view and the position as the id, and
     * returns its consumed flag; the tests use that flag to tell whether the press was accepted.
     */
    private boolean longPress(ListView view, int position) {
        return view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
    }

    /**
     * Clicks a button inside the main menu popup's content and then idles so that the work the
     * click posts gets to run.
     */
    private void press(int button) {
        popup("popupWindow").getContentView().findViewById(button).performClick();
        idle(0);
    }

    /**
     * Sends the key straight to onKeyDown, skipping dispatch, so only the activity's own key
     * handling is exercised.
     */
    private void key(int keyCode) {
        live.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void openPlaysFirstChannelWithMenuAndClock() throws InterruptedException {
        openLive();
        // Stream 501 is Northwind News, the first News channel; the recording test also finds it
        // playing at start.
        assertTrue(playing().endsWith("/stream/501"));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(live, "mediaPlayer")).isPlaying());
        assertTrue(popup("popupWindow").isShowing());
        // The live clock shows hh:mm:ss, while the home screen shows only hh:mm.
        waitFor(() -> ((TextView) live.findViewById(R.id.tvTime)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        Thread clock = ReflectionHelpers.getField(live, "clockThread");
        // Destroying the activity must stop the clock thread; join waits up to two seconds before
        // the check.
        controller.pause().stop().destroy();
        clock.join(2000);
        assertFalse(clock.isAlive());

        // Empties the repository so a new activity has nothing to play; create alone is enough for
        // it to toast and finish.
        ChannelRepository.load(new ArrayList<>(), new ArrayList<>());
        LiveActivity empty = Robolectric.buildActivity(LiveActivity.class).create().get();
        assertTrue(empty.isFinishing());
        assertEquals("No channels", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuPicksGroupThenChannelWithOverlay() {
        openLive();
        // FAVOURITE always heads the menu, ahead of the catalogue groups, so position 2 below is
        // Sports.
        assertEquals("FAVOURITE,News,Sports,Movies,Kids", names(groups()));
        groups().performItemClick(null, 2, 2);
        assertEquals("Pitchside One,Pitchside Two,Arena Max", names(channels()));
        // Position 1 in Sports is Pitchside Two, stream 512; choosing it closes the menu.
        channels().performItemClick(null, 1, 1);
        assertTrue(playing().endsWith("/stream/512"));
        assertFalse(popup("popupWindow").isShowing());
        // One second later the overlay shows the channel's name and group, and by 5.5 seconds it
        // is hidden again.
        idle(1000);
        assertEquals(View.VISIBLE, live.findViewById(R.id.channelDetails).getVisibility());
        assertEquals("Pitchside Two", ((TextView) live.findViewById(R.id.channelName)).getText().toString());
        assertEquals("Sports", ((TextView) live.findViewById(R.id.channelGroup)).getText().toString());
        idle(4500);
        assertEquals(View.GONE, live.findViewById(R.id.channelDetails).getVisibility());
    }

    @Test
    public void longPressTogglesFavouritesKeptAcrossRestart() {
        openLive();
        // The channel list opens on News, so position 1 is Harbor 24; favouriting it prefixes a
        // star in place, without reopening.
        assertTrue(longPress(channels(), 1));
        assertEquals("Northwind News,\u2605 Harbor 24,Meridian Info,Capital Wire", names(channels()));
        // The rebuilt activity still lists the starred channel under FAVOURITE, so favourites
        // outlive the activity.
        openLive();
        groups().performItemClick(null, 0, 0);
        assertEquals("\u2605 Harbor 24", names(channels()));
        // A second long press removes the channel from favourites, which leaves the FAVOURITE list
        // empty.
        longPress(channels(), 0);
        assertEquals("", names(channels()));
    }

    @Test
    public void longPressHidesGroupsOnlyWhenHiddenGroupsAreShown() {
        openLive();
        // Hiding works only while showHiddenGroups is false; with the starting value the long
        // press returns false and the names stay the same.
        assertFalse(longPress(groups(), 1));
        assertEquals("FAVOURITE,News,Sports,Movies,Kids", names(groups()));

        Global.editor.putBoolean("showHiddenGroups", false).commit();
        assertTrue(longPress(groups(), 1));
        // A hidden group keeps its place with a (hidden) suffix, and choosing Sports next to it
        // still lists Sports channels.
        assertEquals("FAVOURITE,News (hidden),Sports,Movies,Kids", names(groups()));
        groups().performItemClick(null, 2, 2);
        assertEquals("Pitchside One,Pitchside Two,Arena Max", names(channels()));
        // Long-pressing News again unhides it; Movies at position 3 is then hidden and stays
        // hidden for the steps below.
        longPress(groups(), 1);
        assertEquals("FAVOURITE,News,Sports,Movies,Kids", names(groups()));
        longPress(groups(), 3);

        // With showHiddenGroups true, the hidden Movies group is left out of the menu entirely, so
        // Kids moves up to position 3.
        Global.editor.putBoolean("showHiddenGroups", true).commit();
        openLive();
        assertEquals("FAVOURITE,News,Sports,Kids", names(groups()));
        groups().performItemClick(null, 3, 3);
        assertEquals("Pebble Kids,Kite Toons,Little Comet", names(channels()));

        Global.editor.putBoolean("showHiddenGroups", false).commit();
        // Built directly, without openLive's CacheManager steps, on the repository already filled;
        // with the flag false again, Movies shows with its suffix, and a long press unhides it and
        // lists its five channels.
        live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        idle(1500);
        assertEquals("FAVOURITE,News,Sports,Movies (hidden),Kids", names(groups()));
        assertTrue(longPress(groups(), 3));
        assertEquals("FAVOURITE,News,Sports,Movies,Kids", names(groups()));
        groups().performItemClick(null, 3, 3);
        assertEquals("Cinelune,Reel Harbor,Silverframe,Nocturne Films,Matinee Plus", names(channels()));
    }

    @Test
    public void searchListsMatchesAndPlaysTheChoice() {
        openLive();
        // The search button opens a second popup with its own SearchView and result list.
        press(R.id.btn_search);
        assertTrue(popup("searchPopupWindow").isShowing());
        SearchView search = popup("searchPopupWindow").getContentView().findViewById(R.id.channelsSearch);
        ListView results = list("searchPopupWindow", R.id.channels_list);
        // Matching ignores case and finds the query anywhere in the name, so HARBOR returns both
        // Harbor 24 and Reel Harbor.
        search.setQuery("HARBOR", false);
        assertEquals("Harbor 24,Reel Harbor", names(results));
        search.setQuery("nothing like it", false);
        assertEquals("", names(results));
        search.setQuery("reel", false);
        // Choosing the single match for reel plays stream 522 and closes the search popup.
        results.performItemClick(null, 0, 0);
        assertTrue(playing().endsWith("/stream/522"));
        assertFalse(popup("searchPopupWindow").isShowing());
    }

    @Test
    public void updateChannelsShowsServerChangesAndKeepsCacheWhenDownloadFails() throws Exception {
        openLive();
        // Appends a tab-separated Music group 14 holding channel 541 to the catalogue file, so the
        // next download brings six groups.
        Files.write(catalogue.toPath(), "group\t14\tMusic\nchannel\t541\t14\tEcho Wave\tch541\n".getBytes(), StandardOpenOption.APPEND);
        press(R.id.btn_update_channels);
        waitFor(() -> live.findViewById(R.id.loading).getVisibility() == View.GONE);
        // ENTER shows the menu, as in the key test, so the lists below are read after the refresh.
        key(KeyEvent.KEYCODE_ENTER);
        idle(0);
        // The six groups are FAVOURITE plus five from the catalogue, with Music last at position
        // 5.
        assertEquals(6, groups().getCount());
        groups().performItemClick(null, 5, 5);
        assertEquals("Echo Wave", names(channels()));

        // Once the server is unreachable the update fails, yet the menu keeps Music.
        ApiClient.getInstance().setServerUrl("http://localhost:1/api");
        press(R.id.btn_update_channels);
        waitFor(() -> live.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("FAVOURITE,News,Sports,Movies,Kids,Music", names(groups()));
        // Clearing the repository and reloading from the cache gives back all six categories, so
        // the failed download did not overwrite the cached copy.
        ChannelRepository.load(new ArrayList<>(), new ArrayList<>());
        CacheManager.loadChannels();
        assertEquals(6, ChannelRepository.getCategories().size());
    }

    @Test
    public void recordCopiesTheStreamUntilStopped() throws InterruptedException {
        openLive();
        press(R.id.btn_record);
        // Starting a recording shows the timer, whose text names the playing channel and counts
        // the elapsed time.
        View timer = live.findViewById(R.id.recordingTimerLayout);
        assertEquals(View.VISIBLE, timer.getVisibility());
        waitFor(() -> ((TextView) live.findViewById(R.id.recordingTimer)).getText().toString().startsWith("REC: Northwind News  00:00:0"));
        File folder = new File(live.getRecordsPath());
        // The copy must end up as one file of exactly 262144 bytes; waitFor polls until both
        // conditions hold.
        waitFor(() -> folder.listFiles().length == 1 && folder.listFiles()[0].length() == 262144);
        assertTrue(folder.getPath().endsWith("Movies/IPTV_Rec"));
        // The file name is the channel name, an eight-digit date, a six-digit time and a trailing
        // number, with the .mp4 extension.
        assertTrue(folder.listFiles()[0].getName().matches("Northwind News\\d{8}_\\d{6}_\\d+\\.mp4"));
        // Pressing the button while recording stops it and hides the timer.
        press(R.id.btn_record);
        assertEquals(View.GONE, timer.getVisibility());

        // The loop gives the second recording about 2.5 seconds of sleeps and idles, so its timer
        // must read between one and four seconds.
        press(R.id.btn_record);
        for (int i = 0; i < 25; i++) {
            Thread.sleep(100);
            idle(0);
        }
        assertTrue(((TextView) live.findViewById(R.id.recordingTimer)).getText().toString().matches(".*00:00:0[1-4]"));
        // Stops the second recording so that it does not outlast the test.
        press(R.id.btn_record);
    }

    @Test
    public void recordedFilesPlayAndDelete() throws Exception {
        openLive();
        // The name follows the recorder's pattern; the file is only created after the empty-folder
        // case has been checked.
        File recording = new File(live.getRecordsPath(), "Kite Toons20260101_120000_1.mp4");
        press(R.id.btn_recorded_files);
        // With no recordings the button shows a toast instead of a dialog.
        assertEquals(live.getString(R.string.no_recorded_files), ShadowToast.getTextOfLatestToast());

        // An empty file is enough for the recording to be listed.
        new FileOutputStream(recording).close();
        press(R.id.btn_recorded_files);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView files = dialog.findViewById(R.id.series_list);
        files.performItemClick(null, 0, 0);
        Intent intent = shadowOf(live).getNextStartedActivity();
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, intent).setup().get();
        MediaPlayer player = ReflectionHelpers.getField(vod, "mediaPlayer");
        assertEquals("file://" + recording.getPath(), player.getMedia().getUri().toString());
        assertTrue(player.isPlaying());
        assertEquals(recording.getName(), ((TextView) vod.findViewById(R.id.name)).getText().toString());

        // A long press deletes the file from disk and removes it from the dialog's list.
        assertTrue(longPress(files, 0));
        assertFalse(recording.exists());
        assertEquals(0, files.getAdapter().getCount());
    }

    @Test
    public void keysZapWrapReplayAndClose() {
        openLive();
        // While the menu is open, DPAD_UP does not close it; onBackPressed does.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(popup("popupWindow").isShowing());
        live.onBackPressed();
        assertFalse(popup("popupWindow").isShowing());

        // With the menu closed, UP steps from 501 to 502; CHANNEL_DOWN and DPAD_DOWN each step
        // back, so the second step wraps from 501 to 504, the last of the four News channels.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(playing().endsWith("/stream/502"));
        key(KeyEvent.KEYCODE_CHANNEL_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(playing().endsWith("/stream/504"));
        // CHANNEL_UP from 504 wraps forward to 501.
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        assertTrue(playing().endsWith("/stream/501"));
        // Key 0 returns to the channel played before: from 501 back to 504, then again to 501.
        key(KeyEvent.KEYCODE_0);
        assertTrue(playing().endsWith("/stream/504"));
        key(KeyEvent.KEYCODE_0);
        assertTrue(playing().endsWith("/stream/501"));

        // ENTER opens the menu and the first BACK only closes it; the second BACK stops playback
        // and finishes the activity.
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue(popup("popupWindow").isShowing());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(popup("popupWindow").isShowing());
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(((MediaPlayer) ReflectionHelpers.getField(live, "mediaPlayer")).isPlaying());
        assertTrue(live.isFinishing());
    }

    @Test
    public void networkLossPausesAndReturnResumes() {
        openLive();
        MediaPlayer player = ReflectionHelpers.getField(live, "mediaPlayer");
        ConnectivityManager connectivity = (ConnectivityManager) live.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the CONNECTIVITY_ACTION broadcast must pause the player; a
        // connected Wi-Fi network then resumes it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        live.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle(0) lets the broadcast reach the receiver before the check.
        idle(0);
        assertFalse(player.isPlaying());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        live.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertTrue(player.isPlaying());
    }
}
