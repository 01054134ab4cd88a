/*
 * Carries one video's metadata (id, title, image, url, author, view and like counts, duration,
 * description, history marker and publish date) and flattens it into a Parcel. The default
 * constructor gives every field an empty or zero value, so a fresh object has no null fields.
 * writeToParcel and the protected Parcel constructor list the twelve fields in exactly the same
 * order and with the same types, because a Parcel is read back by position and not by name.
 */
package com.music.videotube.floating.object;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoObject implements Parcelable {
    private String ytId;
    private String name;
    private String image;
    private String url;
    private String author;
    private long view;
    private int duration;
    private String description;
    private int history;
    private String datePublish;
    private long likes;
    private long dislikes;

    /**
     * Every text field starts as an empty string except datePublish, which starts as the string
     * "0"; the numbers all start at 0.
     */
    public VideoObject() {
        ytId = "";
        name = "";
        image = "";
        url = "";
        author = "";
        view = 0;
        duration = 0;
        description = "";
        history = 0;
        datePublish = "0";
        likes = 0;
        dislikes = 0;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getYtId() {
        return ytId;
    }

    public void setYtId(String ytId) {
        this.ytId = ytId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHistory() {
        return history;
    }

    public void setHistory(int history) {
        this.history = history;
    }

    public String getDatePublish() {
        return datePublish;
    }

    public void setDatePublish(String datePublish) {
        this.datePublish = datePublish;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is fixed: five strings, a long, an int, a string, an int, a string, then two
     * longs. The Parcel constructor must read in this same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ytId);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(url);
        dest.writeString(author);
        dest.writeLong(view);
        dest.writeInt(duration);
        dest.writeString(description);
        dest.writeInt(history);
        dest.writeString(datePublish);
        dest.writeLong(likes);
        dest.writeLong(dislikes);
    }

    /**
     * Mirrors writeToParcel field by field. If two neighbouring reads were swapped, for example
     * view (a long) and duration (an int), every later field would be read from the wrong offset.
     * The constructor is protected, so subclasses can reuse it.
     */
    protected VideoObject(Parcel in) {
        ytId = in.readString();
        name = in.readString();
        image = in.readString();
        url = in.readString();
        author = in.readString();
        view = in.readLong();
        duration = in.readInt();
        description = in.readString();
        history = in.readInt();
        datePublish = in.readString();
        likes = in.readLong();
        dislikes = in.readLong();
    }

    /**
     * Android finds this static CREATOR field when it rebuilds a VideoObject from a Parcel,
     * including from a typed list as PlaylistArrayVideoObject does.
     */
    public static final Parcelable.Creator<VideoObject> CREATOR = new Parcelable.Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel in) {
            return new VideoObject(in);
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    /**
     * Builds a debug string of every field except url.
     */
    @Override
    public String toString() {
        return "VideoObject{" +
                "'ytId='" + ytId + '\'' +
                ", name='" + name + '\'' +
                ", image='" + image + '\'' +
                ", author='" + author + '\'' +
                ", view=" + view + '\'' +
                ", duration=" + duration + '\'' +
                ", description='" + description + '\'' +
                ", history=" + history + '\'' +
                ", datePublish='" + datePublish + '\'' +
                ", like=" + likes + '\'' +
                ", dislike=" + dislikes + '\'' +
                '}';
    }
}
