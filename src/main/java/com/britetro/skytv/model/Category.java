/*
 * Mutable holder filled through setters. CacheManager sets only the id and name of live groups, so
 * their icon and movies stay null, while MoviesActivity reads movies from catalogue categories.
 */
package com.britetro.skytv.model;

import java.util.List;

/**
 * A category of movies or series, or a group of live channels.
 */
public class Category {
    private String id;
    private String name;
    private String icon;
    private List<Movie> movies;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public void setMovies(List<Movie> movies) {
        this.movies = movies;
    }
}
