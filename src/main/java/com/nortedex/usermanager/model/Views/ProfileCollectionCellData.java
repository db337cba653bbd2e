/*
 * Holds the image, title, value text and click listener for one cell shown by
 * ProfileCollectionView, which fills in cellPosition when it builds the cell.
 */
package com.nortedex.usermanager.model.Views;

import android.view.View;

public class ProfileCollectionCellData {

    // resources
    public int imageResId;
    public String title;
    public String value;

    // controls
    public int cellPosition;

    // listener
    View.OnClickListener mClickListener;

    public ProfileCollectionCellData() {
        // ctor
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }
}
