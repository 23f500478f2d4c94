/*
 * Binds PosterAdapter to a listener for series clicks: onItemClick forwards the clicked view and
 * adapter position to onSeriesClick of whatever listener was given to setClickListener.
 */
package com.britetro.skytv.adapter;

import android.content.Context;
import android.view.View;

import com.britetro.skytv.model.Movie;

import java.util.List;

public class LatestSeriesAdapter extends PosterAdapter<LatestSeriesAdapter.ItemClickListener> {

    public interface ItemClickListener {
        void onSeriesClick(View view, int position);
    }

    public LatestSeriesAdapter(Context context, List<Movie> movies) {
        super(context, movies);
    }

    @Override
    void onItemClick(ItemClickListener listener, View view, int position) {
        listener.onSeriesClick(view, position);
    }
}
