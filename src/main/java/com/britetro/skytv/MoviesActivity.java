/*
 * Builds a browse screen with three parts: a list of categories chosen by Global.moviesMode, two
 * spinners of year and genre names from Global.years and Global.genres, and a six-column poster
 * grid. Choosing a category or changing either spinner calls showMovies. showMovies refills the
 * list the grid's adapter was built on and tells the adapter to redraw. The filters act only on
 * the chosen category, so the grid stays empty until one is picked.
 */
package com.britetro.skytv;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.britetro.skytv.adapter.LatestMoviesAdapter;
import com.britetro.skytv.common.Global;
import com.britetro.skytv.model.Category;
import com.britetro.skytv.model.Genre;
import com.britetro.skytv.model.Movie;
import com.britetro.skytv.model.Year;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories of the kind that Global.moviesMode names; choosing one shows its movies or
 * series that match the chosen year and genre. "All", chosen or set on an item, matches anything.
 */
public class MoviesActivity extends Activity {

    /**
     * Handed to LatestMoviesAdapter once; showMovies changes it in place because the adapter keeps
     * this same reference.
     */
    private final List<Movie> shown = new ArrayList<>();
    private LatestMoviesAdapter moviesAdapter;
    private Category category;
    private Spinner year, genre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movies);
        // Kept final so the click listener can index into it; ListView positions line up with it
        // because the names are added in the same order.
        final List<Category> categories = categoriesOf(Global.moviesMode);
        List<String> names = new ArrayList<>();
        for (Category c : categories) {
            names.add(c.getName());
        }
        ListView categoriesView = findViewById(R.id.categories);
        categoriesView.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, names));
        categoriesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                category = categories.get(position);
                showMovies();
            }
        });

        List<String> yearNames = new ArrayList<>();
        for (Year y : Global.years) {
            yearNames.add(y.getName());
        }
        List<String> genreNames = new ArrayList<>();
        for (Genre g : Global.genres) {
            genreNames.add(g.getName());
        }
        year = findViewById(R.id.year);
        genre = findViewById(R.id.genre);
        // The spinners hold plain name strings, so getSelectedItem later returns a String that
        // matches compares with a movie's year or genre.
        year.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, yearNames));
        genre.setAdapter(new ArrayAdapter<>(this, R.layout.list_item, genreNames));
        AdapterView.OnItemSelectedListener onFilter = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showMovies();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        // Android can report the spinners' initial selection too, so showMovies may run before any
        // category is chosen; its null check covers that.
        year.setOnItemSelectedListener(onFilter);
        genre.setOnItemSelectedListener(onFilter);

        RecyclerView moviesView = findViewById(R.id.movies);
        moviesView.setLayoutManager(new GridLayoutManager(this, 6));
        moviesAdapter = new LatestMoviesAdapter(this, shown);
        moviesView.setAdapter(moviesAdapter);
    }

    /**
     * Modes 2 to 5 pick the theatre, wrestling, movie-series and show lists; any other value, 0
     * and negatives included, falls back to the movie categories.
     */
    private static List<Category> categoriesOf(int moviesMode) {
        switch (moviesMode) {
            case 2:
                return Global.theatreCategories;
            case 3:
                return Global.wrestlingCategories;
            case 4:
                return Global.movieSeriesCategories;
            case 5:
                return Global.showCategories;
            default:
                return Global.movieCategories;
        }
    }

    private void showMovies() {
        shown.clear();
        if (category != null) {
            for (Movie movie : category.getMovies()) {
                if (matches(year.getSelectedItem(), movie.getYear()) && matches(genre.getSelectedItem(), movie.getGenre())) {
                    shown.add(movie);
                }
            }
        }
        moviesAdapter.notifyDataSetChanged();
    }

    /**
     * Passes when nothing is selected, when either side is "All", or when the strings are equal.
     * For example, choice "2019" passes value "All" but fails value "2018", and a null value fails
     * any real choice.
     */
    private static boolean matches(Object choice, String value) {
        return choice == null || "All".equals(choice) || "All".equals(value) || choice.equals(value);
    }
}
