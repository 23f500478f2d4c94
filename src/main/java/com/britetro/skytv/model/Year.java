/*
 * Immutable year name, listed in MoviesActivity's year spinner and compared there as text with
 * Movie.getYear.
 */
package com.britetro.skytv.model;

public class Year {
    private final String name;

    public Year(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
