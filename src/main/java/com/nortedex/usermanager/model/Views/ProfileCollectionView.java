/*
 * Lays out a horizontal strip of equally wide cells, one per ProfileCollectionCellData, each
 * inflated from a cell layout with an image, a title and a value. setUpData stores the list,
 * forces full width and wrapped height with a half-transparent background, then builds the cells
 * in list order. Each cell gets its index as both tag and cellPosition, plus the click listener
 * its data holds at that moment.
 */
package com.nortedex.usermanager.model.Views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedex.usermanager.R;
import com.nortedex.usermanager.model.UserManagerUtils;

import java.util.ArrayList;

public class ProfileCollectionView extends LinearLayout {

    private ArrayList<ProfileCollectionCellData> mCells;

    public ProfileCollectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ProfileCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileCollectionView(Context context) {
        super(context);
    }

    /**
     * Cells are appended to any existing children, so calling this twice shows the list twice; a
     * null list only applies the layout settings.
     */
    public void setUpData(ArrayList<ProfileCollectionCellData> listOfCells) {
        mCells = listOfCells;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);
        }
        setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.halftransparent));
        buildView();
    }

    private void buildView() {
        if (mCells != null) {
            for (int i = 0; i < mCells.size(); i++) {
                addCell(i);
            }
        }
    }

    /**
     * The view is inflated against this layout, so its params are LinearLayout params and can be
     * cast after addView; the tag lets a shared click listener tell which cell was tapped.
     */
    private void addCell(int cellPosition) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.profile_collection_cell, this, false);
        ProfileCollectionCellData cell = mCells.get(cellPosition);
        cell.cellPosition = cellPosition;

        v.setTag(cellPosition);

        ImageView image = (ImageView) UserManagerUtils.findView(v, R.id.profile_cv_image);
        TextView title = (TextView) UserManagerUtils.findView(v, R.id.profile_cv_title);
        title.setTypeface(UserManagerUtils.getFont(getContext(), "Semi_Bold", false));
        TextView value = (TextView) UserManagerUtils.findView(v, R.id.profile_cv_value);
        value.setTypeface(UserManagerUtils.getFont(getContext(), "Semi_Bold", false));

        image.setBackgroundResource(cell.imageResId);
        title.setText(cell.title);
        value.setText(cell.value);

        addView(v);

        // The listener is read once here; changing it on the data object later does not reach this
        // view.
        v.setOnClickListener(cell.mClickListener);

        LayoutParams params = (LayoutParams) v.getLayoutParams();
        params.gravity = Gravity.CENTER;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = getWidthForCell();
    }

    /**
     * Splits the full screen width evenly, not this view's width: 1080 px over 3 cells gives 360
     * px each. It is only reached from addCell with a non-empty list, so the divisor is never
     * zero.
     */
    private int getWidthForCell() {
        return (getContext().getResources().getDisplayMetrics().widthPixels / mCells.size());
    }
}
