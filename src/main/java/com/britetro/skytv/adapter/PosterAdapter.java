package com.britetro.skytv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.c_2;
import com.b.a.g.e;
import com.britetro.skytv.R;
import com.britetro.skytv.model.Movie;

import java.util.List;

/**
 * A row of posters with titles; a click on an item goes to onItemClick with its position.
 */
public abstract class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.ViewHolder> {

    private final Context context;
    private final List<Movie> movies;

    PosterAdapter(Context context, List<Movie> movies) {
        this.context = context;
        this.movies = movies;
    }

    abstract void onItemClick(View view, int position);

    public Movie getItem(int position) {
        return movies.get(position);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_latest, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Movie movie = movies.get(position);
        holder.title.setText(movie.getTitle());
        c_2.b(context)
                .a(movie.getIcon())
                .a(new e().f().a(R.drawable.channel_laoding).b(R.drawable.channel_laoding))
                .a(holder.poster);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView poster;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.poster);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onItemClick(view, getAdapterPosition());
        }
    }
}
