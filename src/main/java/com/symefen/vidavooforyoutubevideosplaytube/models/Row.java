/*
 * Holds the data for one list row: title, subtitle, station and a RowType naming one of four
 * section kinds. A genre is attached only after construction, through setGenre.
 */
package com.symefen.vidavooforyoutubevideosplaytube.models;

import android.content.Context;

public class Row {
    String title, subtitle;
    Context context;
    Station station;
    /**
     * Stays null until setGenre is called; the constructor takes no genre.
     */
    Genre genre;
    RowType type;

    public Row(String title, String subtitle, Station station, RowType type, Context context) {
        this.title = title;
        this.subtitle = subtitle;
        this.station = station;
        this.type = type;
        this.context = context;
    }

    public RowType getType() {
        return type;
    }

    public void setGenre(Genre genre) {
        this.genre = genre;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Station getStation() {
        return station;
    }

    public Genre getGenre() {
        return genre;
    }

    public enum RowType{
        STATION_HEADER_SECTION,
        STATION_SEARCH_SECTION,
        STATION_DATA_SECTION,
        STATION_GENRE_SECTION
    }
}
