/*
 * Parcelable carrier of a launch's source, page, section, position and extra, so they survive
 * being passed to the game page through a Parcel.
 */
package com.cmcm.cmgame.report.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where in the host a game was started from; carried to the game page.
 */
public class GameReportBean implements Parcelable {
    public String source;
    public String page;
    public String section;
    public int position;
    public String extra;

    public GameReportBean() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: three strings, an int, then a string; a
     * change to one side needs the same change to the other.
     */
    protected GameReportBean(Parcel in) {
        source = in.readString();
        page = in.readString();
        section = in.readString();
        position = in.readInt();
        extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(page);
        dest.writeString(section);
        dest.writeInt(position);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild beans and arrays of beans from a
     * Parcel.
     */
    public static final Creator<GameReportBean> CREATOR = new Creator<GameReportBean>() {
        @Override
        public GameReportBean createFromParcel(Parcel in) {
            return new GameReportBean(in);
        }

        @Override
        public GameReportBean[] newArray(int size) {
            return new GameReportBean[size];
        }
    };
}
