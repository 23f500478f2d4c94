/*
 * Mutable bean whose fields are all strings, year included, so MoviesActivity compares years and
 * genres as text and an item valued "All" matches any filter.
 */
package com.britetro.skytv.model;

/**
 * A movie or a series of the catalogue.
 */
public class Movie {
    /**
     * Matched with equals against the movie_id extra in MovieDetails.
     */
    private String id;
    private String title;
    private String icon;
    private String catId;
    private String year;
    private String genre;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
