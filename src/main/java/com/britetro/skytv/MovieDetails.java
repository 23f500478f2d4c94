/*
 * Finds the movie whose id matches the launching intent's movie_id extra in Global.allMovies and
 * fills the screen from it. Title and poster are drawn by SeriesDetailsActivity.showPoster, so
 * this layout needs the title and poster views that method looks up.
 */
package com.britetro.skytv;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.britetro.skytv.common.Global;
import com.britetro.skytv.model.Movie;

/**
 * Shows the movie whose id comes as the "movie_id" extra, found in Global.allMovies.
 */
public class MovieDetails extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        // Compared with equals against each movie's id, so a missing extra (null) matches no movie
        // and only the layout is shown.
        String movieId = getIntent().getStringExtra("movie_id");
        for (Movie movie : Global.allMovies) {
            if (movie.getId().equals(movieId)) {
                SeriesDetailsActivity.showPoster(this, movie);
                ((TextView) findViewById(R.id.year)).setText(movie.getYear());
                ((TextView) findViewById(R.id.genre)).setText(movie.getGenre());
            }
        }
    }
}
