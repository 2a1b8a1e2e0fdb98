/*
 * Stores a video's id, file data, names, date, type, resolution, duration text and size exactly as
 * passed, without checks, and hands them back through getters; getSizeReadable is the only derived
 * value.
 */
package com.mx.hd.video.player.gettersetter;

import com.mx.hd.video.player.Utils.TheUtility;

import java.io.Serializable;

/**
 * One row of the media store's video table. Serializable so the list can go to the player in a
 * Bundle.
 */
public class Video implements Serializable {
    private long id;
    private String data;
    private String title;
    private String name;
    private String dateAdded;
    private String mime;
    private String resolution;
    /**
     * Kept as display text, such as "0:03", which VideosAdapter shows as is.
     */
    private String duration;
    private long size;

    public Video(long id, String data, String title, String name, String dateAdded, String mime,
                 String resolution, String duration, long size) {
        this.id = id;
        this.data = data;
        this.title = title;
        this.name = name;
        this.dateAdded = dateAdded;
        this.mime = mime;
        this.resolution = resolution;
        this.duration = duration;
        this.size = size;
    }

    /**
     * The tests key Preferance.getIsPalayVideo on this id turned into a string.
     */
    public long get_ID() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getMime() {
        return mime;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    /**
     * Formats from size on every call; nothing is cached.
     */
    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }
}
