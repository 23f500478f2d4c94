/*
 * Immutable channel record built once per cached entry by CacheManager.loadChannels. Its id keys
 * favourites in ChannelRepository, and its group must equal a Category id exactly to be listed
 * under that group.
 */
package com.britetro.skytv.models;

/**
 * A live channel; group is the id of the group it belongs to.
 */
public class ChannelItem {
    private final String id;
    private final String name;
    private final String group;
    /**
     * Empty rather than null when the cached entry has no logo, since it is read with optString.
     */
    private final String logoUrl;
    private final String streamUrl;

    public ChannelItem(String id, String name, String group, String logoUrl, String streamUrl) {
        this.id = id;
        this.name = name;
        this.group = group;
        this.logoUrl = logoUrl;
        this.streamUrl = streamUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getGroup() {
        return group;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
