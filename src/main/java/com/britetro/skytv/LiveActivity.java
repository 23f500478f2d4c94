/*
 * Runs a live TV screen: it loads categories and channels from ChannelRepository, plays the chosen
 * stream through LibVLC on a SurfaceView, and offers a side menu of categories and channels, a
 * search popup, recording of the playing stream to a file, and a list of past recordings. onCreate
 * finds the views, then initData builds both popups, starts playback on category index 1 and its
 * first channel, and opens the menu; setMenuTime then starts the clock. Channel changes from the
 * menu, the search list and the remote keys all end in play, which reuses the one player and
 * pushes indexes into the lastChannel and lastColumn histories. streamItems backs the channel list
 * and is refilled in place, while isRecording is shared between the UI thread and the background
 * copy loop. The menu's update button chains FetchChannelsTask, RefreshCacheTask and
 * LoadChannelsTask, each started from the previous one's onPostExecute.
 */
package com.britetro.skytv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.britetro.skytv.adapters.ChannelAdapter;
import com.britetro.skytv.adapters.GroupAdapter;
import com.britetro.skytv.model.Category;
import com.britetro.skytv.models.ChannelItem;
import com.britetro.skytv.data.local.ChannelRepository;
import com.britetro.skytv.data.local.Preferences;
import com.britetro.skytv.network.CacheManager;
import com.britetro.skytv.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Touches reach gestureDetector through both onTouch and onTouchEvent, and its single-tap handler
 * opens the channel menu when it is closed.
 */
public class LiveActivity extends Activity implements View.OnTouchListener {

    private static final String TAG = LiveActivity.class.getCanonicalName();
    private String serverUrl, sn, code, activeCode;
    private GroupAdapter columnRootAdapter;
    private ChannelAdapter channelAdapter;
    private PopupWindow popupWindow, searchPopupWindow;
    private SearchView searchView;
    private Button searchBtn, updateChannelsBtn, recordBtn, recordedFilesBtn;
    private ProgressBar progressBar;
    private SurfaceView surfaceview;
    private FrameLayout mSurfaceFrame;
    private ListView listView, groupsListView, searchListView;
    /**
     * Replaced in initData by a fresh getCategories result; positions clicked or long-pressed in
     * groupsListView are used as indexes into this list.
     */
    private List<Category> columnRoots = new ArrayList<Category>();
    private TextView channelName, channelGroup, channelNumber, timerValue, tvTime;
    private ImageView channelImage;
    private ConstraintLayout channelDetails;
    private LinearLayout timerValueLayout;

    /**
     * Category position last clicked in the menu; it becomes tempPacPos only when a channel from
     * that category is picked.
     */
    private int tempPacCheckPos = 0;
    /**
     * Channel index history, newest at index 0 and the one before it at index 1; setLastChannel
     * inserts and never removes, so it grows by two entries per channel change.
     */
    ArrayList<Integer> lastChannel = new ArrayList<>(2);
    /**
     * Category position history kept the same way as lastChannel, written by setLastColumn and
     * read by getLastColumn.
     */
    ArrayList<Integer> lastColumn = new ArrayList<>(2);
    /**
     * Channels of the category shown in the menu; it is cleared and refilled in place, and
     * notifyDataSetChanged is then called on channelAdapter, which was built from this list.
     */
    private List<ChannelItem> streamItems = new ArrayList<>();
    /**
     * Search results, refilled in place on each query change and shown through
     * searchChannelAdapter.
     */
    private List<ChannelItem> searchStreamItems = new ArrayList<>();
    private ChannelAdapter searchChannelAdapter;

    /**
     * Category position of the channel being played; channel keys push it into the category
     * history after each step.
     */
    private int tempPacPos = 0;
    /**
     * Index in channelAdapter of the channel being played; up and down keys step it with
     * wrap-around, and play stores it in the channel history.
     */
    private int tempChaSel = 0;
    /**
     * Category whose channels are listed; its name is the group label in the details banner, and
     * the name "FAVOURITE" makes a favourite removal reload the list.
     */
    private Category tempRoot;
    private Timer timer;

    private LibVLC libvlc = null;
    private MediaPlayer mediaPlayer = null;
    private Media media;
    private IVLCVout ivlcVout;
    private Uri contentUri;
    private SurfaceHolder surfaceHolder;
    private GestureDetector gestureDetector;
    private NetworkReceiver networkReceiver;
    private String mac, mode;
    /**
     * Moment last shown on the tvTime clock, set once per second by updateTextView.
     */
    private Date noteTS;
    /**
     * Written on the UI thread and read by the copy loop in RecordTask; setting it false ends the
     * loop after its current read, and the timer tick cancels the timer when it sees false.
     */
    private boolean isRecording = false;

    /**
     * Elapsed recording time shown in the REC label; the three counters are reset each time a
     * recording starts and advanced once per timer tick.
     */
    private int seconds = 0;
    private int minutes = 0;
    private int hour = 0;

    private RecordTask recordTask;
    /**
     * Clock thread started by setMenuTime and interrupted in onDestroy.
     */
    private Thread clockThread;
    /**
     * Channel playing now; the record button reads its stream URL and name, and
     * getVideoNameAndPath builds the file name from it.
     */
    private ChannelItem selectedStreamItem;
    private ArrayAdapter<String> recordsFilesAdapter;
    /**
     * File names shown in the recordings dialog; a successful delete removes the entry at the
     * long-pressed position.
     */
    private ArrayList<String> fileslist;

    /**
     * Reacts to each connectivity broadcast: with no network, playback is paused if it is running;
     * once a network is back, playback is restarted if it is not running.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean connected = NetworkUtils.isNetworkAvailable(context);
            if (!connected) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } else {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.play();
                }
            }
        }
    }

    /**
     * These four wrappers pass straight through to ChannelRepository: categories, channels of one
     * category id, a name search and the favourites.
     */
    private List<Category> getCategories() {
        return ChannelRepository.getCategories();
    }

    private List<ChannelItem> getChannelsListByCategory(String category_id) {
        return ChannelRepository.getChannelsByCategory(category_id);
    }

    private List<ChannelItem> getChannelsListByName(String channel_name) {
        return ChannelRepository.searchChannels(channel_name);
    }

    private List<ChannelItem> getFavouritesList() {
        return ChannelRepository.getFavourites();
    }

    /**
     * Builds both popups first, because listView and groupsListView exist only after
     * initPopupWindow. Playback starts on category index 1 and its first channel, so at least two
     * categories and one channel are needed. Any exception aborts the remaining steps and, with
     * no player to run, closes the screen with a message.
     */
    private void initData() {
        try {
            gestureDetector = new GestureDetector(this, new GestureListener());
            initSearchPopup();
            initPopupWindow();

            // Index 1 is taken even though the group click handler treats a category id of "0" as
            // the favourites list.
            columnRoots = getCategories();
            tempPacCheckPos = 1;
            tempRoot = columnRoots.get(1);
            streamItems.clear();
            streamItems.addAll(getChannelsListByCategory(tempRoot.getId()));

            // On this first load channelAdapter is still null, so the else branch creates it and
            // binds it to listView.
            if (channelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
            } else {
                channelAdapter = new ChannelAdapter(getApplicationContext(), streamItems);
                listView.setAdapter(channelAdapter);
            }

            // Seeds both histories with two entries so get(1) in getLastChannel and getLastColumn
            // succeeds. Channel 0 and category 1 match the initial selection.
            lastChannel.add(0, 0);
            lastChannel.add(1, 0);
            lastColumn.add(0, 1);
            lastColumn.add(1, 1);

            contentUri = Uri.parse(streamItems.get(0).getStreamUrl());
            selectedStreamItem = streamItems.get(0);
            initPlayer(contentUri);

            // Posting the call runs showPopup 1500 ms after onCreate has returned instead of
            // during it; showPopup catches its own exceptions.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    showPopup();
                }
            }, 1500);

        } catch (Exception e) {
            Toast.makeText(this, "No channels", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Creates the LibVLC instance and MediaPlayer used for the rest of the activity, points video
     * output at surfaceview and starts playing uri. Later channel changes go through play, which
     * reuses libvlc, mediaPlayer and ivlcVout. Any exception here is caught and ignored.
     */
    private void initPlayer(Uri uri) {
        try {
            ArrayList<String> options = new ArrayList<>();
            // Selects the OpenSL ES audio output module of VLC.
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            libvlc = new LibVLC(this, options);
            surfaceHolder = surfaceview.getHolder();
            surfaceHolder.setKeepScreenOn(true);
            // Seting up video output
            SurfaceHolder.Callback cb = new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            };
            surfaceHolder.addCallback(cb);

            mediaPlayer = new MediaPlayer(libvlc);
            mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
                @Override
                public void onEvent(MediaPlayer.Event event) {
                    switch (event.type) {
                        case MediaPlayer.Event.Playing:
                            Log.i(TAG, "onEvent: playing...");
                            break;
                        // Each Buffering event pauses a running player, and only an event
                        // reporting 100 percent resumes it; for example, events at 40 and then 100
                        // pause on the first and play on the second.
                        case MediaPlayer.Event.Buffering:
                            if(mediaPlayer.isPlaying())
                                mediaPlayer.pause();
                            if(event.getBuffering()>=100){
                                Log.i(TAG, "onEvent: buffer success...");
                                mediaPlayer.play();
                            }
                            break;

                        // On a playback error the player is stopped and a toast is shown; nothing
                        // retries, so the user must pick a channel again.
                        case MediaPlayer.Event.EncounteredError:
                            Log.i(TAG, "onEvent: error...");
                            mediaPlayer.stop();
                            Toast.makeText(LiveActivity.this, "Play error！", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            });

            media = new Media(libvlc, uri);
            mediaPlayer.setMedia(media);

            // Video output is attached here once; play detaches and reattaches it around each
            // media change in the same order.
            ivlcVout = mediaPlayer.getVLCVout();
            ivlcVout.setVideoView(surfaceview);
            ivlcVout.attachViews();

            ivlcVout.addCallback(new IVLCVout.Callback() {
                @Override
                public void onSurfacesCreated(IVLCVout vlcVout) {
                    // The size comes from the decor view; either side being 0, for example before
                    // layout, makes the callback return without sizing the window.
                    int sw = LiveActivity.this.getWindow().getDecorView().getWidth();
                    int sh = LiveActivity.this.getWindow().getDecorView().getHeight();

                    // sanity check
                    if (sw * sh == 0) {
                        Log.e(TAG, "Invalid surface size");
                        return;
                    }

                    // The VLC window gets the full decor view size, the aspect ratio is fixed to
                    // 16:9, and scale 0 lets VLC fit the video to that window.
                    mediaPlayer.getVLCVout().setWindowSize(sw, sh);
                    mediaPlayer.setAspectRatio("16:9");
                    mediaPlayer.setScale(0);
                }

                @Override
                public void onSurfacesDestroyed(IVLCVout vlcVout) {

                }
            });

            mediaPlayer.play();
        } catch (Exception e) {
        }
    }

    /**
     * Binds the overlay views; the progress bar starts hidden and is shown only while a channel
     * task runs.
     */
    private void initView() {
        progressBar = findViewById(R.id.loading);
        progressBar.setVisibility(View.GONE);
        channelName = findViewById(R.id.channelName);
        channelNumber = findViewById(R.id.channelNumber);
        channelGroup = findViewById(R.id.channelGroup);
        channelImage = findViewById(R.id.channelImage);
        channelDetails = findViewById(R.id.channelDetails);
        timerValue = findViewById(R.id.recordingTimer);
        timerValueLayout = findViewById(R.id.recordingTimerLayout);
        tvTime = findViewById(R.id.tvTime);
    }

    /**
     * Switches the existing player to item: shows its details banner, pushes tempChaSel into the
     * channel history, and replaces the media. The history entry is tempChaSel as the caller left
     * it, not anything read from item, so callers set tempChaSel to the item's index first.
     * Exceptions are caught and ignored, leaving the previous state partly changed.
     */
    private void play(ChannelItem item) {
        try {
            showChannelDetails(item);
            selectedStreamItem = item;
            setLastChannel(tempChaSel);
            contentUri = Uri.parse(item.getStreamUrl());
            // Views are detached before the new Media is set and attached again after, matching
            // the attach order used in initPlayer.
            ivlcVout.detachViews();
            media = new Media(libvlc, contentUri);
            mediaPlayer.setMedia(media);

            ivlcVout.setVideoView(surfaceview);
            ivlcVout.attachViews();
            mediaPlayer.play();
        } catch (Exception e) {
        }
    }

    /**
     * Listens for the CONNECTIVITY_ACTION broadcast; onResume calls this only while
     * networkReceiver is null, and onDestroy unregisters it.
     */
    private void registerNetReceiver() {
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Request code 1 is the case handled in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    /**
     * getLastColumn and getLastChannel also write tempPacPos and tempChaSel, so opening the menu
     * resets the channel up/down cursor to history entry 1.
     */
    private void showPopup() {
        try {
            groupsListView.requestFocus();
            // getLastColumn is called twice and both calls write the same value into tempPacPos
            // before the list scrolls to that category.
            groupsListView.setSelection(getLastColumn());
            groupsListView.smoothScrollToPosition(getLastColumn());
            groupsListView.clearFocus();
            // The menu is anchored to the left edge of mSurfaceFrame, full height as set in
            // initPopupWindow.
            popupWindow.showAtLocation(mSurfaceFrame, Gravity.LEFT, 0, 0);
            listView.clearFocus();
            // Focus is moved onto the channel list so D-pad keys move through channels, with the
            // last channel from the history selected.
            listView.requestFocus();
            listView.requestFocusFromTouch();
            listView.setSelection(getLastChannel());
        } catch (Exception e) {
        }
    }

    /**
     * Expanding the SearchView with setIconified(false) and focusing it lets typing start at once;
     * failures are caught and ignored.
     */
    private void showSearchPopupWindow() {
        try {
            searchPopupWindow.showAtLocation(mSurfaceFrame, Gravity.CENTER, 0, 0);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocus();
        } catch (Exception e) {
        }
    }

    /**
     * The "kk" pattern of Android's DateFormat gives hours 1 to 24, so half past midnight shows as
     * 24:30:00.
     */
    private void updateTextView() {
        noteTS = Calendar.getInstance().getTime();
        tvTime.setText(DateFormat.format("kk:mm:ss", noteTS));
    }

    /**
     * Returns history entry 1, the category before the newest, and also writes it into tempPacPos;
     * entry 0 is used only when entry 1 is null. With fewer than two entries the get throws, the
     * catch keeps the default 1 and tempPacPos is left as it was.
     */
    public int getLastColumn() {
        int position = 1;
        try {
            if (lastColumn.get(1) != null) {
                tempPacPos = lastColumn.get(1);
                position = lastColumn.get(1);
            } else {
                tempPacPos = lastColumn.get(0);
                position = lastColumn.get(0);
            }
        } catch (Exception e) {
        }
        return position;
    }

    /**
     * Uses a folder named IPTV_Rec inside the shared Movies directory; mkdir creates only that
     * last level, so the Movies directory must already exist for it to be made.
     */
    public String getRecordsPath() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES + "/IPTV_Rec");
        if (!path.exists()) {
            path.mkdir();
        }
        return path.getAbsolutePath();
    }

    /**
     * Same as getLastColumn for channels: returns history entry 1, or entry 0 when entry 1 is
     * null, writes it into tempChaSel, and falls back to 1 when the list is too short.
     */
    public int getLastChannel() {
        int position = 1;
        try {
            if (lastChannel.get(1) != null) {
                tempChaSel = lastChannel.get(1);
                position = lastChannel.get(1);
            } else {
                tempChaSel = lastChannel.get(0);
                position = lastChannel.get(0);
            }
        } catch (Exception e) {
        }
        return position;
    }

    /**
     * Called from the recording thread. requestPermission only starts the request and does not
     * wait for the answer. The file name is the channel name, a 15-character yyyyMMdd_HHmmss stamp
     * and "_", followed by digits chosen by createTempFile and ".mp4". getRecordsPath creates the
     * directory if it is missing.
     */
    public File getVideoNameAndPath() throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        }
        // Locale.ENGLISH keeps the stamp in ASCII digits whatever the device language is.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String videoFileName = selectedStreamItem.getName() + timestamp + "_";
        File path = new File(getRecordsPath());
        // createTempFile needs a prefix of at least three characters; the 15-character stamp plus
        // "_" always meets that, even for an empty channel name.
        return File.createTempFile(videoFileName /* prefix */, ".mp4" /* suffix */, path /* directory */);
    }

    /**
     * Raw AsyncTask whose only input is the stream URL. The record button passes a String[] as the
     * whole varargs array, so params is a String[] at runtime and the cast in doInBackground
     * succeeds.
     */
    private class RecordTask extends AsyncTask {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return recordStream((String[]) params);
        }

        /**
         * Copies the bytes of the stream URL unchanged into a new .mp4 file in 5 KB chunks until
         * the server ends the stream, a read fails or isRecording turns false. Errors are logged
         * and the method returns null in every case.
         */
        protected String recordStream(String... params) {
            try {
                URL url = new URL(params[0]);
                // A connection must open within 5 seconds, and a read that waits 30 seconds
                // without data throws, which ends the recording through the catch.
                final int TIMEOUT_CONNECTION = 5000;//5sec
                final int TIMEOUT_SOCKET = 30000;//30sec

                long startTime = System.currentTimeMillis();

                /* Open a connection to that URL. */
                URLConnection ucon = url.openConnection();

                ucon.setReadTimeout(TIMEOUT_SOCKET);
                ucon.setConnectTimeout(TIMEOUT_CONNECTION);

                /* Define InputStreams to read from the URLConnection. */
                InputStream is = ucon.getInputStream();
                // The 5 KB buffer size matches the chunk array below; the output file is then
                // created on this background thread by getVideoNameAndPath.
                BufferedInputStream bis = new BufferedInputStream(is, 5 * 1024);
                /* Define OutputStream to write to the file. */
                FileOutputStream fos = new FileOutputStream(getVideoNameAndPath());

                // write the output to the file until the stream ends or recording is stopped
                byte[] baf = new byte[5 * 1024];
                int current = 0;

                // The read comes before the isRecording test, so after a stop one more chunk may
                // be read and then dropped without being written.
                while ((current = bis.read(baf)) != -1 && isRecording) {
                    fos.write(baf, 0, current);
                }

                fos.flush();
                fos.close();
                bis.close();

                // Elapsed time is divided with integer arithmetic, so 125400 ms logs as 125 sec.
                Log.i(TAG, "download completed in " + ((System.currentTimeMillis() - startTime) / 1000) + " sec");
                return null;

            } catch (Exception e) {
                Log.d("Exception", e.getMessage());
            }
            return null;
        }
    }

    /**
     * Inflates the side menu, wires its four buttons and both lists, and sets the first focus. It
     * must run before showPopup, which uses popupWindow, groupsListView and listView. The popup is
     * created focusable, so it takes key events while shown, and onKeyDown acts on channel keys
     * only while it is hidden.
     */
    protected void initPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.popupwindow, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        searchBtn = contentView.findViewById(R.id.btn_search);
        updateChannelsBtn = contentView.findViewById(R.id.btn_update_channels);
        recordBtn = contentView.findViewById(R.id.btn_record);
        recordedFilesBtn = contentView.findViewById(R.id.btn_recorded_files);

        // The search popup is shown first and the menu is dismissed after.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPopupWindow();
                popupWindow.dismiss();
            }
        });

        // Starts the update chain: fetch, then cache refresh, then reload, each task starting the
        // next from its onPostExecute.
        updateChannelsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                new FetchChannelsTask().execute();
            }
        });

        // Exceptions from building the list, such as listFiles returning null when the folder
        // cannot be read, are logged instead of closing the screen.
        recordedFilesBtn.setOnClickListener(new View.OnClickListener() {
            //create playlist dialog
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                try {
                    showRecordedList();
                } catch (Exception e) {
                    Log.d("recorded Files", e.getMessage());
                }
            }

        });

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check for recording process
                if (!isRecording) {
                    // Counters are zeroed so every recording's clock starts at 00:00:00.
                    seconds = 0;
                    minutes = 0;
                    hour = 0;
                    isRecording = true;
                    //show recording timer navigation menu
                    timerValueLayout.setVisibility(View.VISIBLE);
                    //start new recording process
                    recordTask = (RecordTask) new RecordTask().execute(new String[]{selectedStreamItem.getStreamUrl()});
                    // The channel name is captured once, so the REC label keeps showing the
                    // recorded channel even after zapping.
                    final String name = selectedStreamItem.getName();
                    timer = new Timer();
                    // The Timer runs on its own thread; the counters and the label are changed
                    // only inside runOnUiThread. A stop cancels the timer; a tick already posted
                    // may still update the hidden label once.
                    timer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seconds++;
                                    // Seconds roll into minutes at 60, and minutes into hours in
                                    // the same step; from 00:59:59 the next tick gives seconds 60,
                                    // then minutes 60, then hour 1, showing 01:00:00.
                                    if (seconds == 60) {
                                        minutes += seconds / 60;
                                        seconds = seconds % 60;
                                        hour += minutes / 60;
                                        minutes = minutes % 60;
                                    }
                                    // With a channel named News after 65 seconds the label reads
                                    // "REC: News  00:01:05".
                                    timerValue.setText(String.format(Locale.ENGLISH, "%s%s%02d:%02d:%02d", "REC: ", name + "  ", hour, minutes, seconds));
                                    if (!isRecording) {
                                        timer.purge();
                                        timer.cancel();
                                    }
                                }
                            });
                        }
                    }, 0, 1000);
                } else {
                    // Stopping clears isRecording so the copy loop ends, interrupts the task with
                    // cancel(true), hides the label and stops the timer.
                    isRecording = false;
                    timerValueLayout.setVisibility(View.GONE);
                    recordTask.cancel(true);
                    timer.cancel();
                }
                // The menu is closed whether recording was started or stopped.
                popupWindow.dismiss();
            }
        });

        // Pointing next-focus up and down at the channel list itself keeps D-pad focus inside it
        // at its first and last rows.
        groupsListView = contentView.findViewById(R.id.pac_content);
        listView = contentView.findViewById(R.id.chn_list);
        listView.setNextFocusDownId(R.id.chn_list);
        listView.setNextFocusUpId(R.id.chn_list);
        // The group adapter gets its own getCategories result, while click positions are looked up
        // in columnRoots.
        columnRootAdapter = new GroupAdapter(LiveActivity.this, ChannelRepository.getCategories());
        groupsListView.setAdapter(columnRootAdapter);
        // While initData is running, tempPacPos still holds its initial 0 here.
        groupsListView.smoothScrollToPosition(tempPacPos);
        groupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a category records it in the category history and fills streamItems
                // with its channels; nothing plays until a channel is clicked.
                tempPacCheckPos = position;
                setLastColumn(position);
                tempRoot = columnRoots.get(position);
                // A category id of "0" stands for favourites, which are read from the favourites
                // list instead of by category.
                if (!tempRoot.getId().equals("0")) {
                    streamItems.clear();
                    streamItems.addAll(getChannelsListByCategory(tempRoot.getId()));
                } else {
                    streamItems.clear();
                    streamItems.addAll(getFavouritesList());
                }
                if (channelAdapter != null) {
                    channelAdapter.notifyDataSetChanged();
                } else {
                    channelAdapter = new ChannelAdapter(getApplicationContext(), streamItems);
                    listView.setAdapter(channelAdapter);
                }
                groupsListView.clearFocus();
                listView.clearFocus();
                listView.requestFocus();
                listView.requestFocusFromTouch();
                // The first row is selected in the new list; channel up and down index
                // channelAdapter with tempChaSel, so they now step through this category.
                listView.setSelection(0);
                listView.setNextFocusLeftId(position);
            }
        });

        groupsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Hiding or showing a category by long press works only while the
                // "showHiddenGroups" preference is false; it defaults to true, and returning false
                // then leaves the long press unhandled.
                boolean setPrefShowAllGroups = Preferences.getBoolean("showHiddenGroups", true);
                if (!setPrefShowAllGroups) {
                    Category category = columnRoots.get(i);
                    if (ChannelRepository.isCategoryHidden(category)) {
                        ChannelRepository.showCategory(category);
                    } else {
                        ChannelRepository.hideCategory(category);
                    }
                    columnRootAdapter.notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Playing a channel from the menu stores its row as tempChaSel, takes the clicked category
        // as tempPacPos, closes the menu, plays it and pushes the category into the history.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tempChaSel = position;
                tempPacPos = tempPacCheckPos;
                ChannelItem item = (ChannelItem) channelAdapter.getItem(tempChaSel);
                popupWindow.dismiss();
                try {
                    play(item);
                    setLastColumn(tempPacPos);
                } catch (Exception e) {
                }
            }
        });

        // Long press toggles a channel's favourite state; the item is taken from streamItems by
        // position, which matches the rows of channelAdapter built on the same list.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelItem item = streamItems.get(position);
                if (ChannelRepository.isFavourite(item)) {
                    ChannelRepository.removeFavourite(item);
                    // Inside the favourites category, a removed channel must vanish at once, so
                    // the list is reloaded before the adapter refresh.
                    if (tempRoot.getName().equals("FAVOURITE")) {
                        streamItems.clear();
                        streamItems.addAll(ChannelRepository.getFavourites());
                    }
                } else {
                    ChannelRepository.addFavourite(item);
                }
                channelAdapter.notifyDataSetChanged();
                return true;
            }
        });

        // The group filter runs only while "showHiddenGroups" is true, the default when the
        // preference is unset; what the query keeps is decided by GroupAdapter.
        boolean setPrefShowAllGroups = Preferences.getBoolean("showHiddenGroups", true);
        if (setPrefShowAllGroups) {
            columnRootAdapter.getFilter().filter("filter");
            columnRootAdapter.notifyDataSetChanged();
        }
        // Initial focus goes to the first row of the channel list.
        groupsListView.clearFocus();
        listView.clearFocus();
        listView.requestFocus();
        listView.requestFocusFromTouch();
        listView.setSelection(0);
    }

    protected void initSearchPopup() {
        View searchContentView = getLayoutInflater().inflate(R.layout.search_channels_dialog, null, false);
        searchPopupWindow = new PopupWindow(searchContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        searchPopupWindow.setAnimationStyle(R.style.TopAnimationFade);
        searchView = searchContentView.findViewById(R.id.channelsSearch);
        searchListView = searchContentView.findViewById(R.id.channels_list);
        // The SearchView's inner text field is found by the platform's id search_src_text so its
        // text can be made white.
        int textViewID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchText = searchView.findViewById(textViewID);
        searchText.setTextColor(Color.WHITE);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each change queries the repository again. The first non-empty query creates the
                // adapter on searchStreamItems and returns early, since the new adapter already
                // shows the results; an empty query clears the list.
                if (!s.isEmpty()) {
                    searchStreamItems.clear();
                    searchStreamItems.addAll(getChannelsListByName(s));
                    if (searchChannelAdapter == null) {
                        searchChannelAdapter = new ChannelAdapter(getApplicationContext(), searchStreamItems);
                        searchListView.setAdapter(searchChannelAdapter);
                        return false;
                    }
                } else {
                    searchStreamItems.clear();
                }
                searchChannelAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // Picking a search result closes the search popup and plays it through play, the same path
        // as the menu.
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ChannelItem item = (ChannelItem) searchChannelAdapter.getItem(i);
                searchPopupWindow.dismiss();
                try {
                    play(item);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Back first closes the menu if it is open; only a second back stops playback and closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (mediaPlayer != null)
                mediaPlayer.stop();
            finish();
        }
    }

    /**
     * surfaceview and mSurfaceFrame are found before initData, which starts the player on
     * surfaceview and anchors the popups to mSurfaceFrame; the clock thread starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        surfaceview = findViewById(R.id.surface);
        mSurfaceFrame = findViewById(R.id.player_surface_frame);
        surfaceHolder = surfaceview.getHolder();
        initView();
        initData();
        setMenuTime();
    }

    /**
     * Unregisters the network receiver, stops the clock thread, then releases the player, its
     * views and the LibVLC instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (networkReceiver != null) this.unregisterReceiver(networkReceiver);
        clockThread.interrupt();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            ivlcVout.detachViews();
            libvlc.release();
        }
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Center and Enter open the menu only while it is closed; the key is consumed either
            // way.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (popupWindow != null && !popupWindow.isShowing()) {
                    showPopup();
                }
                return true;

            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_DPAD_UP:
                if (popupWindow != null && !popupWindow.isShowing()) {
                    // Up wraps from the last row to the first; with 10 channels, up from index 9
                    // plays index 0.
                    tempChaSel = (tempChaSel == channelAdapter.getCount() - 1) ? 0 : tempChaSel + 1;
                    play((ChannelItem) channelAdapter.getItem(tempChaSel));
                    // The current category is pushed into the history again after every step.
                    setLastColumn(tempPacPos);
                }
                return true;

            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (popupWindow != null && !popupWindow.isShowing()) {
                    // Down wraps from the first row to the last; with 10 channels, down from index
                    // 0 plays index 9.
                    tempChaSel = (tempChaSel == 0) ? channelAdapter.getCount() - 1 : tempChaSel - 1;
                    play((ChannelItem) channelAdapter.getItem(tempChaSel));
                    setLastColumn(tempPacPos);
                }
                return true;

            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;

            // Replays history entry 1, the channel recorded before the newest. getLastChannel sets
            // tempChaSel first, so play records that index as the newest and pressing 0 again
            // swaps back. With history [7, 5, ...], pressing 0 plays 5, and entry 1 becomes 7. The
            // index is applied to the list currently in channelAdapter.
            case KeyEvent.KEYCODE_0:
                play((ChannelItem) channelAdapter.getItem(getLastChannel()));
                setLastColumn(getLastColumn());
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Playback is paused and the views are detached only when playing; onRestart reattaches them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            ivlcVout.detachViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ivlcVout.setVideoView(surfaceview);
        ivlcVout.attachViews();
    }

    /**
     * The receiver is registered once, since networkReceiver stays set afterwards; playback is
     * then started, which also runs right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (networkReceiver == null)
            registerNetReceiver();
        mediaPlayer.play();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Leaving the screen always stops playback and detaches the views, and ends an active
     * recording the same way the record button does.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mediaPlayer.stop();
        //clear surface
        mediaPlayer.getVLCVout().detachViews();
        if (isRecording) {
            isRecording = false;
            timerValueLayout.setVisibility(View.GONE);
            recordTask.cancel(true);
            timer.cancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Touches the detector does not handle go to the normal Activity handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event))
            return true;
        return super.onTouchEvent(event);
    }

    /**
     * A single tap opens the menu only while it is closed, and the tap is reported as handled
     * either way.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (popupWindow != null && !popupWindow.isShowing()) {
                showPopup();
            }
            return true;
        }
    }

    /**
     * Opens VodActivity with the extras "name" and "link"; the recordings dialog uses it to play a
     * recorded file.
     */
    public void runVideo(String url, String name) {
        Intent intent = new Intent(this, VodActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("link", url);
        startActivity(intent);
    }

    /**
     * Pushes item as the newest entry and copies the old newest into entry 1. From [0, 0], pushing
     * 3 gives [3, 0, 0, 0] and pushing 5 then gives [5, 3, 3, 0, 0, 0], so entry 1 is 3. With an
     * empty list get throws and nothing changes.
     */
    public void setLastChannel(int item) {
        try {
            int position = lastChannel.get(0);
            lastChannel.add(1, position);
            lastChannel.add(0, item);
        } catch (Exception e) {
        }
    }

    /**
     * Same push as setLastChannel for category positions: entry 0 becomes item and entry 1 becomes
     * the former newest.
     */
    public void setLastColumn(int item) {
        try {
            int position = lastColumn.get(0);
            lastColumn.add(1, position);
            lastColumn.add(0, item);
        } catch (Exception e) {
        }
    }

    /**
     * Updates tvTime once per second, starting after the first second, until onDestroy interrupts
     * the thread.
     */
    public void setMenuTime() {
        clockThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        // An interrupt during sleep throws InterruptedException and ends the loop
                        // through the catch; the isInterrupted test covers an interrupt between
                        // sleeps.
                        sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTextView();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        clockThread.start();
    }

    /**
     * Channel details
     */
    public void showChannelDetails(ChannelItem channel) {
        //set channel name
        channelName.setText(channel.getName());
        //set channel group
        channelGroup.setText(tempRoot.getName());
        //set channel icon
        channelImage.setImageResource(R.drawable.channel_laoding);
        // The loading drawable serves both as placeholder and as error image, so a missing logo
        // keeps it.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.channel_laoding)
                .error(R.drawable.channel_laoding);
        Glide.with(this)
                .load(channel.getLogoUrl())
                .apply(options)
                .into(channelImage);
        //display details
        Handler handler = new Handler();
        // The banner appears 1 s after the call and hides at 5.5 s. Calls do not cancel each
        // other's posts, so zapping at 0 s and 3 s shows it at 1 s and 4 s and hides it at 5.5 s
        // and 8.5 s.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelDetails.setVisibility(View.VISIBLE);
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                channelDetails.setVisibility(View.GONE);
            }
        }, 5500);
    }

    /**
     * Lists every entry of the records folder by name in a dialog; a tap plays the file in
     * VodActivity and a long press deletes it.
     */
    public void showRecordedList() {
        File directory = new File(getRecordsPath());
        File[] files = directory.listFiles();
        // Names are copied in listFiles order; the folder is not filtered, so any file in it is
        // listed.
        String[] filesNames = new String[files.length];
        for (int i = 0; i < filesNames.length; i++) {
            filesNames[i] = files[i].getName();
        }
        fileslist = new ArrayList<>(Arrays.asList(filesNames));
        recordsFilesAdapter = new ArrayAdapter<>(this, R.layout.episode_item, R.id.chnl_name, fileslist);
        if (recordsFilesAdapter.getCount() > 0) {
            AlertDialog.Builder dialog_builder = new AlertDialog.Builder(LiveActivity.this);
            dialog_builder.setTitle(R.string.select_file);
            View dialog_view = getLayoutInflater().inflate(R.layout.dialog_series, null);
            ListView recordsFilesListView = dialog_view.findViewById(R.id.series_list);
            recordsFilesListView.setAdapter(recordsFilesAdapter);
            recordsFilesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    String sUrl = "file://" + getRecordsPath() + "/" + recordsFilesAdapter.getItem(position);
                    runVideo(sUrl, recordsFilesAdapter.getItem(position));
                }
            });
            recordsFilesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                    String sUrl = "file://" + getRecordsPath() + "/" + recordsFilesAdapter.getItem(position);
                    Uri fileLocalUri = Uri.parse(sUrl);
                    File fileToDelete = new File(fileLocalUri.getPath());
                    // The row is removed only after the file is really deleted, so the dialog and
                    // the folder stay in step.
                    if (fileToDelete.exists() && fileToDelete.delete()) {
                        fileslist.remove(position);
                        recordsFilesAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
            });
            dialog_builder.setView(dialog_view);
            AlertDialog dialog = dialog_builder.create();
            dialog.show();
        } else {
            // With no files the dialog is skipped and a toast is shown instead.
            Toast.makeText(LiveActivity.this, R.string.no_recorded_files, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Second step of the update chain: refreshes the cache off the UI thread, then hides the
     * progress bar and starts LoadChannelsTask.
     */
    private class RefreshCacheTask extends AsyncTask<Void, Void, Void> {

        protected Void refreshCache(Void... params) {
            CacheManager.refreshCache();
            return null;
        }

        protected void onRefreshed(Void result) {
            progressBar.setVisibility(View.GONE);
            new LoadChannelsTask().execute();
        }

        @Override
        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return refreshCache(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onRefreshed(result);
        }
    }

    /**
     * First step of the update chain, started from the menu: fetches channels off the UI thread,
     * then starts RefreshCacheTask.
     */
    private class FetchChannelsTask extends AsyncTask<Void, Void, Void> {

        protected Void fetchChannels(Void... params) {
            CacheManager.fetchChannels();
            return null;
        }

        protected void onFetched(Void result) {
            progressBar.setVisibility(View.GONE);
            new RefreshCacheTask().execute();
        }

        @Override
        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return fetchChannels(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onFetched(result);
        }
    }

    /**
     * Last step of the update chain: loads channels off the UI thread, then gives the group list
     * the new categories.
     */
    private class LoadChannelsTask extends AsyncTask<Void, Void, Void> {

        protected Void loadChannels(Void... params) {
            CacheManager.loadChannels();
            return null;
        }

        protected void onLoaded(Void result) {
            progressBar.setVisibility(View.GONE);
            try {
                // Only the category list is replaced; streamItems is not reloaded, so the channel
                // list keeps its current items until a category is clicked again.
                columnRootAdapter.updateCategories(ChannelRepository.getCategories());
                channelAdapter.notifyDataSetChanged();
                columnRootAdapter.notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        }

        @Override
        // can use UI thread here
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadChannels(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoaded(result);
        }
    }
}
