/*
 * Declares a bitmap processing step that also carries an arbitrary tag object.
 */
package com.nortedex.f22share.photofilters.imageprocessors;

import android.graphics.Bitmap;

public interface SubFilter {
    public Bitmap process(Bitmap src);

    public void setTag(Object tag);
    public Object getTag();
}
