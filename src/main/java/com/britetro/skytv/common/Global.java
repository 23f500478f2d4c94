/*
 * Holds process-wide static state that screens read and write directly, with no locking or change
 * notification. The lists start empty, so a screen opened before they are filled shows nothing.
 * Preferences and editor stay null until App.onCreate sets them.
 */
package com.britetro.skytv.common;

import android.content.SharedPreferences;

import com.britetro.skytv.model.Category;
import com.britetro.skytv.model.Genre;
import com.britetro.skytv.model.Movie;
import com.britetro.skytv.model.Year;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared between the screens: the loaded catalogue, the filters, the screen type for
 * MoviesActivity and the app's preferences.
 */
public class Global {
    /**
     * Read by MoviesActivity.categoriesOf: 2 theatre, 3 wrestling, 4 movie series, 5 shows, any
     * other value movies.
     */
    public static int moviesMode;
    public static int selectedSeriesId;
    public static List<Category> movieCategories = new ArrayList<>();
    public static List<Category> movieSeriesCategories = new ArrayList<>();
    public static List<Category> theatreCategories = new ArrayList<>();
    public static List<Category> wrestlingCategories = new ArrayList<>();
    public static List<Category> showCategories = new ArrayList<>();
    public static List<Movie> allMovies = new ArrayList<>();
    public static List<Movie> allSeries = new ArrayList<>();
    public static List<Year> years = new ArrayList<>();
    public static List<Genre> genres = new ArrayList<>();
    public static SharedPreferences Preferences;
    public static SharedPreferences.Editor editor;
}
