/*
 * Holds a named list of VideoObject entries and carries it between Android components as a Parcel.
 * writeToParcel writes the name and then the typed list, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must always change
 * together.
 */
package com.music.videotube.floating.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlaylistArrayVideoObject implements Parcelable {
    private String name;
    private ArrayList<VideoObject> videos;

    public PlaylistArrayVideoObject(String name, ArrayList<VideoObject> videos) {
        this.name = name;
        this.videos = videos;
    }

    /**
     * Leaves both name and videos null, so callers of the getters must expect null on an object
     * built this way.
     */
    public PlaylistArrayVideoObject() {
    }

    public String getName() {
        return name;
    }

    public ArrayList<VideoObject> getVideos() {
        return videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(name);
            dest.writeTypedList(videos);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private PlaylistArrayVideoObject(Parcel in) {
        try {
            name = in.readString();
            // readTypedList fills a list it is given, so the list has to exist before the read;
            // each element is rebuilt through VideoObject.CREATOR.
            videos = new ArrayList<>();
            in.readTypedList(videos, VideoObject.CREATOR);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<PlaylistArrayVideoObject> CREATOR
            = new Parcelable.Creator<PlaylistArrayVideoObject>() {
        @Override
        public PlaylistArrayVideoObject createFromParcel(Parcel in) {
            return new PlaylistArrayVideoObject(in);
        }

        @Override
        public PlaylistArrayVideoObject[] newArray(int size) {
            return new PlaylistArrayVideoObject[size];
        }
    };
}
