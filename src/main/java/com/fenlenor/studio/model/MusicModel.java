/*
 * Holds one song's file path, display name, title and length in milliseconds, fixed at
 * construction, for the music list and its filter.
 */
package com.fenlenor.studio.model;

/**
 * One song as MediaStore lists it; the duration is in milliseconds.
 */
public class MusicModel {
    private final String path;
    private final String name;
    /**
     * FileUtils.loadAllMusic falls back to the file name here, while name can stay null.
     */
    private final String title;
    private final long duration;

    public MusicModel(String path, String name, String title, long duration) {
        this.path = path;
        this.name = name;
        this.title = title;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }
}
