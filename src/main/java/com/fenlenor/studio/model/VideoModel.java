/*
 * Carries one video between the lists and the tool screens, including through fragment arguments
 * as a Parcelable under "video_model". Fields go into a Parcel in declaration order and the Parcel
 * constructor reads them back in that same order, with checked last as a byte.
 */
package com.fenlenor.studio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video as MediaStore lists it. The date is in milliseconds, the duration in milliseconds as
 * text and the size in bytes.
 */
public class VideoModel implements Parcelable {
    private String path;
    private String name;
    private String title;
    private String artist;
    private String date;
    /**
     * Stored as text, not a number; readers call Long.parseLong on it.
     */
    private String duration;
    private long size;
    /**
     * Not part of the public constructor; only the Parcel copy and setChecked set it.
     */
    private boolean checked;

    public VideoModel(String path, String name, String title, String artist, String date, String duration, long size) {
        this.path = path;
        this.name = name;
        this.title = title;
        this.artist = artist;
        this.date = date;
        this.duration = duration;
        this.size = size;
    }

    protected VideoModel(Parcel in) {
        // The argument order must match writeToParcel: six strings, then the size as a long. A new
        // field has to go in at the same place in both.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong());
        // Read after the delegated constructor, matching the byte written last.
        checked = in.readByte() != 0;
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(date);
        dest.writeString(duration);
        dest.writeLong(size);
        // A Parcel has no boolean writer here, so 1 or 0 in a byte stands for it.
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
