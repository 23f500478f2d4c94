/*
 * Immutable genre name, listed in MoviesActivity's genre spinner and compared there with
 * Movie.getGenre.
 */
package com.britetro.skytv.model;

public class Genre {
    private final String name;

    public Genre(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
