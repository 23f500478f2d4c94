/*
 * Moves live channel data through static state in three steps. fetchChannels keeps the downloaded
 * text in a field, refreshCache writes it to channels.json in the app's files directory and clears
 * the field, and loadChannels parses that file into ChannelRepository. All three hold the class
 * lock, so calls made in that order each see the previous step's result. init must run first, as
 * App does, because the other methods use the file it sets.
 */
package com.britetro.skytv.network;

import android.content.Context;
import android.util.Log;

import com.britetro.skytv.data.local.ChannelRepository;
import com.britetro.skytv.model.Category;
import com.britetro.skytv.models.ChannelItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The live channel chain, each step blocking and run off the main thread: fetch downloads the
 * groups and channels, refreshCache stores that download on the device, and loadChannels reads
 * the stored copy into ChannelRepository. A failed download leaves the stored copy as it was.
 */
public class CacheManager {

    private static final String TAG = "CacheManager";
    private static File cacheFile;
    /**
     * Downloaded text waiting to be stored; null when nothing is pending or the last fetch failed.
     */
    private static String download;

    public static void init(Context context) {
        cacheFile = new File(context.getFilesDir(), "channels.json");
    }

    public static synchronized void fetchChannels() {
        try {
            download = ApiClient.getInstance().post(new JSONObject().put("mode", "live"));
            // Parsed only to check that the download is a JSON object; the result is discarded,
            // and text that fails is dropped like a failed download.
            new JSONObject(download);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "fetchChannels", e);
            download = null;
        }
    }

    public static synchronized void refreshCache() {
        if (download == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(cacheFile)) {
            out.write(download.getBytes("UTF-8"));
            // Cleared only after a successful write, so after a failed write a later refreshCache
            // call tries the same text again.
            download = null;
        } catch (IOException e) {
            Log.e(TAG, "refreshCache", e);
        }
    }

    public static synchronized void loadChannels() {
        if (!cacheFile.exists()) {
            return;
        }
        try {
            JSONObject live = new JSONObject(ApiClient.readText(new FileInputStream(cacheFile)));
            List<Category> groups = new ArrayList<>();
            JSONArray groupArray = live.getJSONArray("groups");
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject group = groupArray.getJSONObject(i);
                Category category = new Category();
                category.setId(group.getString("id"));
                category.setName(group.getString("name"));
                groups.add(category);
            }
            List<ChannelItem> channels = new ArrayList<>();
            JSONArray channelArray = live.getJSONArray("channels");
            for (int i = 0; i < channelArray.length(); i++) {
                JSONObject channel = channelArray.getJSONObject(i);
                // id, name, group and stream are required: one missing aborts the whole load and
                // leaves ChannelRepository unchanged, while logo may be absent.
                channels.add(new ChannelItem(channel.getString("id"), channel.getString("name"),
                        channel.getString("group"), channel.optString("logo"), channel.getString("stream")));
            }
            ChannelRepository.load(groups, channels);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "loadChannels", e);
        }
    }
}
