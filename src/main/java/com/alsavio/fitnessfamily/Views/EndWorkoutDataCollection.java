/*
 * Lays out end-of-workout values as a horizontal row of equal-width vertical cells, each made by
 * createCellView from an icon, a small title and a large value. setUpData rebuilds the row from a
 * list, and the optional share cell is kept in a field, so it survives that rebuild and is put
 * back last. The textColor field is shared state: setVisualForMap switches it to black and
 * recolours the existing cells, and cells made later read it.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

import java.util.ArrayList;

/**
 * The end screen's row of data cells (icon, title, value), side by side in equal widths. While the
 * route map is open a share cell is added at the end of the row.
 */
public class EndWorkoutDataCollection extends LinearLayout {

    /**
     * Plain holder filled by the caller; an iconResId of 0 gives a cell without an image.
     */
    public static class EndWorkoutDataCell {
        public int iconResId;
        public String title;
        public String value;
    }

    /**
     * Text colour for every cell created from now on; white until setVisualForMap.
     */
    private int textColor = Color.WHITE;
    /**
     * The share cell now in the row, or null; kept apart from the data cells so setUpData can add
     * it again.
     */
    private View shareCell;

    public EndWorkoutDataCollection(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = FitnessUtils.dpToPix(8);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Replaces the cells with the given ones, in their order.
     */
    public void setUpData(ArrayList<EndWorkoutDataCell> cells) {
        // This also removes the share cell from the row, which is why it is added back below.
        removeAllViews();
        for (EndWorkoutDataCell cell : cells) {
            addView(createCellView(cell.iconResId, cell.title, cell.value));
        }
        if (shareCell != null) {
            addView(shareCell);
        }
    }

    /**
     * The row over the map: a light background with dark text, so it stays readable on the map.
     */
    public void setVisualForMap() {
        setBackgroundColor(Color.argb(230, 255, 255, 255));
        textColor = Color.BLACK;
        // Child 0 of each cell is the icon, so the inner loop starts at 1 and recolours only the
        // title and value. The cast holds because every child comes from createCellView, the share
        // cell included.
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout cellView = (LinearLayout) getChildAt(i);
            for (int j = 1; j < cellView.getChildCount(); j++) {
                ((FitnessTextView) cellView.getChildAt(j)).setTextColor(textColor);
            }
        }
    }

    public void addShareCell(View.OnClickListener listener) {
        // Dropping any earlier share cell first means two calls never leave two share cells in the
        // row.
        removeShareCell();
        shareCell = createCellView(android.R.drawable.ic_menu_share,
                getContext().getString(R.string.sharekit_toolbar_share).toUpperCase(), "");
        shareCell.setOnClickListener(listener);
        LollipopAndAboveRippleView.on(shareCell).create();
        addView(shareCell);
    }

    public void removeShareCell() {
        if (shareCell != null) {
            // Clearing the field keeps setUpData from adding the removed cell again.
            removeView(shareCell);
            shareCell = null;
        }
    }

    private LinearLayout createCellView(int iconResId, String title, String value) {
        LinearLayout cellView = new LinearLayout(getContext());
        cellView.setOrientation(VERTICAL);
        cellView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Width 0 with weight 1 splits the row evenly: four cells on a 360px row with 8px padding
        // on each side get (360 - 16) / 4 = 86px each.
        cellView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageView icon = new ImageView(getContext());
        // For 0 the ImageView is still added at 28dp, so titles line up with those of cells that
        // have an icon.
        if (iconResId != 0) {
            icon.setImageResource(iconResId);
        }
        int iconSize = FitnessUtils.dpToPix(28);
        cellView.addView(icon, new LayoutParams(iconSize, iconSize));

        FitnessTextView tvTitle = new FitnessTextView(getContext());
        tvTitle.setFont("titillium_regular");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tvTitle.setTextColor(textColor);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(title);
        cellView.addView(tvTitle);

        FitnessTextView tvValue = new FitnessTextView(getContext());
        tvValue.setFont("titillium_bold");
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        tvValue.setTextColor(textColor);
        tvValue.setGravity(Gravity.CENTER);
        tvValue.setText(value);
        // An empty value (the share cell) keeps no space for itself.
        tvValue.setVisibility(value == null || value.length() == 0 ? GONE : VISIBLE);
        cellView.addView(tvValue);

        return cellView;
    }
}
