/*
 * Shows each Movie of the given list as a title and a Glide-loaded poster. The list is held rather
 * than copied, so callers change it and then notify the adapter. Each view holder gets its click
 * handler once, when it is created. The handler looks up the listener and the holder's current
 * position at click time, so a listener set later still receives clicks. Subclasses only choose
 * which method of their listener type is called.
 */
package com.britetro.skytv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetro.skytv.R;
import com.britetro.skytv.model.Movie;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * A row of posters with titles; a click on an item goes to the click listener of type L, through
 * onItemClick, with its position.
 */
public abstract class PosterAdapter<L> extends RecyclerView.Adapter<PosterAdapter.ViewHolder> {

    private final Context context;
    private final List<Movie> movies;
    /**
     * Null until setClickListener is called; clicks before then do nothing.
     */
    private L clickListener;

    PosterAdapter(Context context, List<Movie> movies) {
        this.context = context;
        this.movies = movies;
    }

    abstract void onItemClick(L listener, View view, int position);

    public void setClickListener(L clickListener) {
        this.clickListener = clickListener;
    }

    public Movie getItem(int position) {
        return movies.get(position);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the view itself while the parent still
        // supplies its layout params.
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_latest, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition gives the position now, not the one at bind time, and can
                    // be RecyclerView.NO_POSITION (-1) while a change is pending.
                    onItemClick(clickListener, view, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Movie movie = movies.get(position);
        holder.title.setText(movie.getTitle());
        Glide.with(context)
                .load(movie.getIcon())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.channel_laoding).error(R.drawable.channel_laoding))
                .into(holder.poster);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.poster);
            title = itemView.findViewById(R.id.title);
        }
    }
}
