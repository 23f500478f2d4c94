package com.britetro.skytv.adapter;

import android.content.Context;
import android.view.View;

import com.britetro.skytv.model.Movie;

import java.util.List;

public class LatestMoviesAdapter extends PosterAdapter {

    public interface ItemClickListener {
        void onMovieClick(View view, int position);
    }

    private ItemClickListener clickListener;

    public LatestMoviesAdapter(Context context, List<Movie> movies) {
        super(context, movies);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    void onItemClick(View view, int position) {
        if (clickListener != null) {
            clickListener.onMovieClick(view, position);
        }
    }
}
