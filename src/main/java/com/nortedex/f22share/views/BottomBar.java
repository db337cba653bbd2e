/*
 * Builds a grey bottom tab bar whose buttons depend on which interfaces a category implements, and
 * slides a small arrow to the selected button. setCategory rebuilds the buttons through addButton
 * and then selects the first one by calling onClick directly. onClick, whether from a tap or from
 * that call, marks the matching icon active through setActiveIcon, moves the arrow with
 * animateArrow and reports the item type to the registered callback. Button view ids and item type
 * codes are mapped both ways by two lookup methods, so a button's id is how a click is traced back
 * to its type. Set the callback before setCategory if the initial selection should be reported.
 */
package com.nortedex.f22share.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.categories.IElement;
import com.nortedex.f22share.categories.IImageable;
import com.nortedex.f22share.categories.IStatsable;
import com.nortedex.f22share.categories.ITextable;

import java.util.ArrayList;

public class BottomBar extends FrameLayout implements View.OnClickListener{

    /**
     * Item type codes passed to the callback; -1 stands for an unknown view id, so these codes
     * must stay distinct from it.
     */
    public static final int ITEM_TYPE_BACKGROUND = 1001;
    public static final int ITEM_TYPE_STATS = 1002;
    public static final int ITEM_TYPE_TEXT = 1003;

    public interface OnItemClickCallback {
        void itemCLicked(int selectedItemType);
    }

    private LinearLayout container;
    private ImageView arrow;
    private OnItemClickCallback clickCallback;
    /**
     * When true, onInterceptTouchEvent claims every touch, so the buttons stop receiving taps.
     */
    private boolean lockView;

    /**
     * Types shown for the current category, in display order: background, then stats, then text.
     */
    private ArrayList<Integer> barItems = new ArrayList<>();

    public void setClickCallback(OnItemClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Utils.getColor(getContext(), R.color.grey));
        container = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);
        addView(container);
        arrow = new ImageView(getContext());
        // The arrow is a 15dp square pinned to the top edge; later only its x position changes.
        params = new LayoutParams(Utils.dpToPix(getContext(), 15), Utils.dpToPix(getContext(), 15));
        params.gravity = Gravity.TOP;
        arrow.setLayoutParams(params);
        arrow.setImageDrawable(Utils.getDrawable(getContext(), R.drawable.green_arrow));
        // Hidden until a category yields at least two buttons.
        arrow.setVisibility(GONE);
        addView(arrow);
    }

    /**
     * Returning true diverts the whole gesture to this bar, so child buttons get no clicks while
     * it is locked.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return lockView;
    }

    public void lockView(boolean lock) {
        this.lockView = lock;
    }

    public void setCategory(AbstractCategory category) {
        // Old buttons and types are cleared first, so repeated calls never duplicate entries.
        container.removeAllViewsInLayout();
        barItems.clear();
        if (category instanceof IElement || category instanceof IImageable) {
            barItems.add(ITEM_TYPE_BACKGROUND);
        }
        // Stats get a tab only when there is more than one option to choose between; a null array
        // or a single entry adds nothing.
        if (category instanceof IStatsable && ((IStatsable) category).getStatsOptions() != null && ((IStatsable) category).getStatsOptions().length > 1) {
            barItems.add(ITEM_TYPE_STATS);
        }
        if (category instanceof ITextable) {
            barItems.add(ITEM_TYPE_TEXT);
        }
        // With zero or one item the container is left empty, and no selection or callback happens.
        if (barItems.size() > 1) {
            arrow.setVisibility(VISIBLE);
            for (Integer type : barItems) {
                addButton(type, category);
            }
            // Selects the first button as if it were tapped, which fires the callback with that
            // button's type.
            onClick(container.getChildAt(0));
        }
    }

    private void addButton(int type, AbstractCategory category) {
        View view = View.inflate(getContext(), R.layout.bottom_bar_item_layout, null);
        view.setId(getItemIDForType(type));
        // Zero width with weight 1 gives each button an equal share of the bar.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        view.setOnClickListener(this);
        ImageView img = (ImageView) Utils.findView(view, R.id.botBar_icon);
        img.setImageDrawable(getItemDrawableForType(type));
        TextView textView = (TextView) Utils.findView(view, R.id.botBar_tv);
        // Only a background button of an IElement category shows the element's title; otherwise
        // the fixed label is used, and that label is empty for background, so an IImageable-only
        // category gets an unlabelled background tab.
        textView.setText((type == ITEM_TYPE_TEXT || type == ITEM_TYPE_STATS || !(category instanceof IElement)) ? getItemTextForType(type) : ((IElement) category).getTitle(getContext()));
        container.addView(view);
    }

    @Override
    public void onClick(View v) {
        // An id that does not belong to this bar maps to -1, which is still passed to the
        // callback.
        int type = getItemTypeForID(v.getId());
        setActiveIcon(v.getId());
        if (clickCallback != null) {
            clickCallback.itemCLicked(type);
        }
    }

    private void setActiveIcon(int id) {
        int index = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            int viewID = child.getId();
            ((ImageView) Utils.findView(child, R.id.botBar_icon)).setActivated(viewID == id);
            // Keeps the matching child's position; if no child matches, the arrow returns to index
            // 0.
            index = viewID == id ? i : index;
        }
        animateArrow(index);
    }

    /**
     * Inverse of getItemIDForType; the two mappings must be changed together.
     */
    private int getItemTypeForID(int id){
        return  id == R.id.bottom_bar_id_background ? ITEM_TYPE_BACKGROUND : id == R.id.bottom_bar_id_stats ?
                ITEM_TYPE_STATS : id == R.id.bottom_bar_id_text ? ITEM_TYPE_TEXT : -1;
    }

    private int getItemIDForType(int type){
        switch (type) {
            case ITEM_TYPE_BACKGROUND:
                return R.id.bottom_bar_id_background;
            case ITEM_TYPE_STATS:
                return R.id.bottom_bar_id_stats;
            case ITEM_TYPE_TEXT:
                return R.id.bottom_bar_id_text;
        }
        return -1;
    }

    private String getItemTextForType(int type){
        switch (type) {
            case ITEM_TYPE_STATS:
                return Utils.getResources(getContext()).getString(R.string.bot_bar_stats);
            case ITEM_TYPE_TEXT:
                return Utils.getResources(getContext()).getString(R.string.bot_bar_text);
        }
        // Background has no fixed label because addButton can use the element title for it.
        return "";
    }

    private Drawable getItemDrawableForType(int type){
        switch (type) {
            case ITEM_TYPE_BACKGROUND:
                return Utils.getDrawable(getContext(), R.drawable.bot_bar_button_bg);
            case ITEM_TYPE_STATS:
                return Utils.getDrawable(getContext(), R.drawable.bot_bar_button_stats);
            case ITEM_TYPE_TEXT:
                return Utils.getDrawable(getContext(), R.drawable.bot_bar_button_text);
        }
        return null;
    }

    /**
     * Runs a 400 ms slide with strong deceleration (factor 2) toward the chosen slot.
     */
    private void animateArrow(int index) {
        arrow.animate().x(getXValue(index)).setDuration(400).setInterpolator(new DecelerateInterpolator(2.0f)).start();
    }

    /**
     * Slot width comes from the real screen width, so this assumes the bar spans the full screen.
     * With integer division, 1080 px and 3 buttons give 360 px slots, and index 2 yields 720 + 180
     * = 900: the slot's centre, where the arrow's left edge is placed.
     */
    private float getXValue(int index) {
        int itemWidth = Utils.getRealScreenSize(getContext())[0] / container.getChildCount();
        float value = 0.0f;
        for (int i = 0; i < index; i++) {
            value += itemWidth;
        }
        return value + itemWidth / 2;
    }
}
