package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nortedex.f22share.R;
import com.nortedex.f22share.model.ParamsObject;

/**
 * Share category that shares the image the app handed in through ParamsObject as it is. It has
 * nothing to edit, so the selection screen sends it straight to the share screen, which calls
 * generateImage without setCanvas.
 */
public class Image extends AbstractCategory {

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public Image(ParamsObject paramsObject) {
        super(paramsObject);
    }

    /**
     * Appears only when the app handed in an image that can be decoded.
     */
    @Override
    public boolean shouldAppear() {
        // Each call decodes a fresh bitmap. This one only tests that decoding works, so it is
        // recycled at once and never shown.
        Bitmap image = paramsObject.getUserImage();
        if (image == null) {
            return false;
        }
        image.recycle();
        return true;
    }

    @Override
    public Bitmap setCanvas(Context context) {
        // The same bitmap that is shared; nothing is drawn on top of it.
        return generateImage();
    }

    /**
     * A fresh copy of the app's image each call, so the caller may recycle it.
     */
    @Override
    public Bitmap generateImage() {
        return paramsObject.getUserImage();
    }

    /**
     * The name the app gave for its image, or the generic one.
     */
    @Override
    public String getCategoryName(Context context) {
        // A null or empty name falls back to the string resource.
        return TextUtils.isEmpty(paramsObject.getImageFromAppCategoryName())
                ? context.getString(R.string.category_name_image_from_app) : paramsObject.getImageFromAppCategoryName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the category name is added to the base fields; the image itself is not written, so it
     * is lost after the parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields. The parcel constructor reads it in the same place, after
        // super(in).
        dest.writeString(paramsObject.getImageFromAppCategoryName());
    }

    private Image(Parcel in) {
        super(in);
        paramsObject.setImageFromAppCategoryName(in.readString());
    }
}
