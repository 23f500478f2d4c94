/*
 * Keeps the live channel catalogue in static lists and answers queries over it, while favourites
 * and hidden groups are sets of ids in the preferences. load rebuilds the group list and keeps a
 * copy, so restoreCategories can undo filtering done in place on the shared list. Each channel
 * query builds and returns a new list, so callers can keep or change the result.
 */
package com.britetro.skytv.data.local;

import com.britetro.skytv.common.Global;
import com.britetro.skytv.model.Category;
import com.britetro.skytv.models.ChannelItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The live groups and channels loaded from the cache. getCategories always returns the same list,
 * refilled in place on every load and by restoreCategories, with FAVOURITE (id "0") first and then
 * the server's groups in order. Favourites and hidden groups are kept by id in the preferences, so
 * they survive restarts.
 */
public class ChannelRepository {

    private static final String FAVOURITES = "favourites";
    private static final String HIDDEN_GROUPS = "hiddenGroups";
    private static final List<Category> categories = new ArrayList<>();
    /**
     * Snapshot of categories as of the last load, read only by restoreCategories.
     */
    private static final List<Category> loadedCategories = new ArrayList<>();
    private static final List<ChannelItem> channels = new ArrayList<>();

    public static synchronized void load(List<Category> groups, List<ChannelItem> items) {
        Category favourite = new Category();
        favourite.setId("0");
        favourite.setName("FAVOURITE");
        categories.clear();
        categories.add(favourite);
        categories.addAll(groups);
        loadedCategories.clear();
        // Copied after FAVOURITE is added, so a restore brings that entry back too.
        loadedCategories.addAll(categories);
        channels.clear();
        channels.addAll(items);
    }

    public static List<Category> getCategories() {
        return categories;
    }

    /** Puts back the groups that a filter left out of getCategories' list since the last load. */
    public static synchronized void restoreCategories() {
        categories.clear();
        categories.addAll(loadedCategories);
    }

    public static synchronized List<ChannelItem> getChannelsByCategory(String categoryId) {
        List<ChannelItem> result = new ArrayList<>();
        for (ChannelItem channel : channels) {
            // Exact, case-sensitive match of the channel's group with the id; the FAVOURITE id "0"
            // matches only channels whose group is also "0".
            if (channel.getGroup().equals(categoryId)) {
                result.add(channel);
            }
        }
        return result;
    }

    public static synchronized List<ChannelItem> searchChannels(String name) {
        List<ChannelItem> result = new ArrayList<>();
        for (ChannelItem channel : channels) {
            // Case-insensitive substring match in the default locale, so "bc" finds "ABC News" and
            // an empty query matches every channel.
            if (channel.getName().toLowerCase().contains(name.toLowerCase())) {
                result.add(channel);
            }
        }
        return result;
    }

    public static synchronized List<ChannelItem> getFavourites() {
        // The stored set is read once per call; results keep the channels' load order, not the
        // order they were marked.
        Set<String> favourites = ids(FAVOURITES);
        List<ChannelItem> result = new ArrayList<>();
        for (ChannelItem channel : channels) {
            if (favourites.contains(channel.getId())) {
                result.add(channel);
            }
        }
        return result;
    }

    public static boolean isFavourite(ChannelItem item) {
        return ids(FAVOURITES).contains(item.getId());
    }

    public static void addFavourite(ChannelItem item) {
        mark(FAVOURITES, item.getId(), true);
    }

    public static void removeFavourite(ChannelItem item) {
        mark(FAVOURITES, item.getId(), false);
    }

    public static boolean isCategoryHidden(Category category) {
        return ids(HIDDEN_GROUPS).contains(category.getId());
    }

    public static void hideCategory(Category category) {
        mark(HIDDEN_GROUPS, category.getId(), true);
    }

    public static void showCategory(Category category) {
        mark(HIDDEN_GROUPS, category.getId(), false);
    }

    private static Set<String> ids(String key) {
        // Copied into a new HashSet because the set getStringSet returns must not be modified;
        // mark edits the copy and writes it back.
        return new HashSet<>(Global.Preferences.getStringSet(key, Collections.<String>emptySet()));
    }

    private static void mark(String key, String id, boolean add) {
        Set<String> ids = ids(key);
        if (add) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        // commit writes synchronously, so the change is stored when mark returns; adding an id
        // twice or removing an absent one leaves the set as it was.
        Global.editor.putStringSet(key, ids).commit();
    }
}
