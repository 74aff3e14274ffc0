/*
 * A plain data record for one wallpaper, with public fields, setters and Parcelable support. The
 * parcel constructor must read the fields in exactly the order that writeToParcel writes them.
 */
package com.quanevo.unemployment.func;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One catalogue entry. Parcelable, so that the adapters can hand a list of them to the preview.
 */
public class Wallpaper implements Parcelable {
    public String title;
    public String category;
    public String url;
    public String tag;
    public int id;

    /**
     * Leaves every String null and id at 0 for the setters to fill.
     */
    public Wallpaper() {
    }

    /**
     * Reads title, category, url, tag and then id, matching writeToParcel. A new field has to be
     * added to both in the same position.
     */
    private Wallpaper(Parcel in) {
        title = in.readString();
        category = in.readString();
        url = in.readString();
        tag = in.readString();
        id = in.readInt();
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    /**
     * Sets title; there is no separate name field.
     */
    public void setName(String name) {
        this.title = name;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(url);
        dest.writeString(tag);
        dest.writeInt(id);
    }
}
