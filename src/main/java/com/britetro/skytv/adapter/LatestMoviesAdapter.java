/*
 * Binds PosterAdapter to a listener for movie clicks: onItemClick forwards the clicked view and
 * adapter position to onMovieClick of whatever listener was given to setClickListener.
 */
package com.britetro.skytv.adapter;

import android.content.Context;
import android.view.View;

import com.britetro.skytv.model.Movie;

import java.util.List;

public class LatestMoviesAdapter extends PosterAdapter<LatestMoviesAdapter.ItemClickListener> {

    public interface ItemClickListener {
        void onMovieClick(View view, int position);
    }

    public LatestMoviesAdapter(Context context, List<Movie> movies) {
        super(context, movies);
    }

    @Override
    void onItemClick(ItemClickListener listener, View view, int position) {
        listener.onMovieClick(view, position);
    }
}
