package com.nortedex.f22share.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.net.URLConnection;

/**
 * A ready file to share directly; its MIME type follows from the file name.
 */
public class FileProperties implements Parcelable {

    public static final Parcelable.Creator<FileProperties> CREATOR = new Parcelable.Creator<FileProperties>() {
        public FileProperties createFromParcel(Parcel in) {
            return new FileProperties(in);
        }

        public FileProperties[] newArray(int size) {
            return new FileProperties[size];
        }
    };

    private File file;

    public FileProperties() {
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * @return the MIME type by the file's extension, e.g. "image/png" for "a.png"; null when there
     * is no file or the extension is unknown.
     */
    public String getFileMimeType() {
        // Only the name is looked at, so the file need not exist. "clip.unknownext" gives null.
        return file == null ? null : URLConnection.guessContentTypeFromName(file.getName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the path crosses the parcel. A null file is written as a null string and read back
        // as a null file.
        out.writeString(file == null ? null : file.getPath());
    }

    private FileProperties(Parcel in) {
        String path = in.readString();
        file = path == null ? null : new File(path);
    }
}
