/*
 * Holds a caption's two strings and carries them between screens as a Parcelable: ShareKit.share
 * puts one in the share screen's intent extras, and the CREATOR rebuilds it on the receiving side.
 */
package com.nortedex.f22share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text that goes with a shared file: the subject (mail) and the body (message text).
 */
public class Caption implements Parcelable {

    public static final Parcelable.Creator<Caption> CREATOR = new Parcelable.Creator<Caption>() {
        public Caption createFromParcel(Parcel in) {
            return new Caption(in);
        }

        public Caption[] newArray(int size) {
            return new Caption[size];
        }
    };

    private String subject;
    private String body;

    public Caption() {
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Subject is written before body, and the private constructor reads them back in that same
        // order; changing the order on only one side would swap the two texts.
        out.writeString(subject);
        out.writeString(body);
    }

    private Caption(Parcel in) {
        subject = in.readString();
        body = in.readString();
    }
}
