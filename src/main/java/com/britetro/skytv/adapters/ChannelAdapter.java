/*
 * Labels each channel for NameListAdapter by its name, with a star and a space in front when
 * ChannelRepository finds its id among the stored favourites. The preferences are read again each
 * time a row is drawn.
 */
package com.britetro.skytv.adapters;

import android.content.Context;

import com.britetro.skytv.data.local.ChannelRepository;
import com.britetro.skytv.models.ChannelItem;

import java.util.List;

/**
 * Channel names, a favourite marked with a star.
 */
public class ChannelAdapter extends NameListAdapter<ChannelItem> {

    public ChannelAdapter(Context context, List<ChannelItem> channels) {
        super(context, channels);
    }

    @Override
    String label(ChannelItem channel) {
        return ChannelRepository.isFavourite(channel) ? "\u2605 " + channel.getName() : channel.getName();
    }
}
