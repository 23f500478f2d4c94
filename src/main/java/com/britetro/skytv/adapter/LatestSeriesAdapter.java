package com.britetro.skytv.adapter;

import android.content.Context;
import android.view.View;

import com.britetro.skytv.model.Movie;

import java.util.List;

public class LatestSeriesAdapter extends PosterAdapter {

    public interface ItemClickListener {
        void onSeriesClick(View view, int position);
    }

    private ItemClickListener clickListener;

    public LatestSeriesAdapter(Context context, List<Movie> movies) {
        super(context, movies);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    void onItemClick(View view, int position) {
        if (clickListener != null) {
            clickListener.onSeriesClick(view, position);
        }
    }
}
