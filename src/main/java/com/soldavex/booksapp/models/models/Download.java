/*
 * Immutable progress snapshot that DownloadService puts in its "message_progress" broadcasts as a
 * Parcelable extra; the three ints travel through a Parcel and are rebuilt by CREATOR.
 */
package com.soldavex.booksapp.models.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A download's state, sent by DownloadService: progress 0 to 100, the size so far and the total in MB. */
public class Download implements Parcelable {
    private final int progress, currentFileSize, totalFileSize;

    public Download(int progress, int currentFileSize, int totalFileSize) {
        this.progress = progress;
        this.currentFileSize = currentFileSize;
        this.totalFileSize = totalFileSize;
    }

    public int getProgress() {
        return progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    public int getTotalFileSize() {
        return totalFileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these back in the same order; changing one order without the
        // other swaps the values.
        dest.writeInt(progress);
        dest.writeInt(currentFileSize);
        dest.writeInt(totalFileSize);
    }

    /**
     * Android finds this field by name when unparcelling the extra, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads follow the write order.
            return new Download(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
