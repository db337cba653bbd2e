/*
 * Shows a two-column grid of share categories chosen from the ParamsObject in the launching
 * intent, and sends the picked one either to an edit screen or straight to the share screen
 * through the inherited openShareView. onCreate builds mCategories once; the span lookup, the
 * adapter and the click handler all index into that same list, and the grid adds one footer cell
 * after the last category. The three map-based categories appear only when the route is longer
 * than 20 metres, and they need a network connection when picked. The edit screen and the share
 * screen both use request code 554, so BaseActivity.onActivityResult finishes this screen with
 * RESULT_OK when either one reports success.
 */
package com.nortedex.f22share.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnViewHolderClickListener;
import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.categories.IElement;
import com.nortedex.f22share.categories.IImageable;
import com.nortedex.f22share.categories.IStatsable;
import com.nortedex.f22share.categories.ITextable;
import com.nortedex.f22share.categories.Image;
import com.nortedex.f22share.categories.InspirationCategory;
import com.nortedex.f22share.categories.Location;
import com.nortedex.f22share.categories.Map;
import com.nortedex.f22share.categories.MapSelfie;
import com.nortedex.f22share.categories.PhotoFilter;
import com.nortedex.f22share.categories.ShoutMyThoughts;
import com.nortedex.f22share.categories.Superheroes;
import com.nortedex.f22share.categories.TextCategory;
import com.nortedex.f22share.categories.ThatStrong;
import com.nortedex.f22share.categories.WeightCategory;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;
import com.nortedex.f22share.viewholders.CategoriesViewHolder;
import com.nortedex.f22share.views.GridSpacingItemDecoration;
import com.nortedex.f22share.views.ShareTextView;
import com.nortedex.f22share.views.ViewHolder;

import java.util.ArrayList;

public class CategorySelectionActivity extends BaseActivity implements OnViewHolderClickListener {

    /**
     * Filled once in onCreate. Grid position i shows mCategories.get(i), and the position equal to
     * its size is the footer.
     */
    ArrayList<AbstractCategory> mCategories;
    AbstractCategory selectedCategory;

    /**
     * Kept as fields so the footer's attach listener can look up positions and views after layout.
     */
    GridLayoutManager gridLayoutManager;
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_selection);

        initToolbar(true, false);

        // The launching intent must carry this extra, because getFilteredCategories reads it
        // without a null check.
        ParamsObject paramsObject = getIntent().getParcelableExtra("com.nortedex.f22share.EXTRA_PARAMS_OBJECT");

        mCategories = getFilteredCategories(paramsObject);
        //no categories should appear for the user
        if (mCategories.size() == 0) {
            Toast.makeText(this, getString(R.string.cant_share_right_now), Toast.LENGTH_LONG).show();
            // The toast and finish replace the grid entirely, because the else branch below is
            // skipped.
            finish();
        } else {
            //there is only one category, automatically select it
            if (mCategories.size() == 1) {
                // The grid is still built after this call, so if this selection opens nothing (a
                // map category while offline), the single cell stays usable.
                onCategorySelected(mCategories.get(0));
            }

            GridAdapter adapter = new GridAdapter();
            recyclerView = (RecyclerView) findViewById(R.id.category_selection_grid_view);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2));

            gridLayoutManager = new GridLayoutManager(this, 2);
            // With 3 categories getItemCount is 4, so position 3 gives 3 + 1 == 3 + 1 and spans
            // both columns, while positions 0 to 2 span one column each.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    //the footer after the categories spans both columns
                    return position + 1 == mCategories.size() + 1 ? 2 : 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    String getScreenTitle() {
        return getString(R.string.sharekit_toolbar_title_share_styles);
    }

    @Override
    void setLeftAction(ShareTextView leftAction) {
        // Cancel finishes without setting a result, so the caller gets the default
        // RESULT_CANCELED.
        leftAction.setText(R.string.sharekit_toolbar_cancel);
        leftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** get the categories that should appear**/
    private ArrayList<AbstractCategory> getFilteredCategories(
            ParamsObject paramsObject) {
        // The order of the adds below fixes the order of the cells in the grid.
        ArrayList<AbstractCategory> array = new ArrayList<>();
        // Computed once. Because of short-circuit evaluation, shouldAppear is not called on the
        // three map categories when this is false, though their constructors still run.
        boolean showMap = isRouteLongEnoughForMapCategory(paramsObject.getRouteArray());

        PhotoFilter photoFilter = new PhotoFilter(paramsObject);
        if (photoFilter.shouldAppear())
            array.add(photoFilter);

        WeightCategory weightCategory = new WeightCategory(paramsObject);
        if (weightCategory.shouldAppear())
            array.add(weightCategory);

        ThatStrong thatStrong = new ThatStrong(paramsObject);
        if (thatStrong.shouldAppear())
            array.add(thatStrong);

        Location location = new Location(paramsObject);
        if (showMap && location.shouldAppear())
            array.add(location);

        Map map = new Map(paramsObject);
        if (showMap && map.shouldAppear())
            array.add(map);

        MapSelfie mapSelfie = new MapSelfie(paramsObject);
        if (showMap && mapSelfie.shouldAppear())
            array.add(mapSelfie);

        InspirationCategory inspirationCategory = new InspirationCategory(paramsObject);
        if (inspirationCategory.shouldAppear()) {
            array.add(inspirationCategory);
        }

        Superheroes superheroes = new Superheroes(paramsObject);
        if (superheroes.shouldAppear()){
            array.add(superheroes);
        }

        ShoutMyThoughts shoutMyThoughts = new ShoutMyThoughts(paramsObject);
        if (shoutMyThoughts.shouldAppear())
            array.add(shoutMyThoughts);

        Image image = new Image(paramsObject);
        if (image.shouldAppear())
            array.add(image);

        TextCategory textCategory = new TextCategory(paramsObject);
        if (textCategory.shouldAppear())
            array.add(textCategory);

        return array;
    }
    private Context getContext() {
        return this;
    }

    @Override
    public void onViewHolderClick(int viewTypeId, int position) {
        // Only CategoriesViewHolder cells report clicks here, and the footer uses a plain
        // ViewHolder, so position stays below mCategories.size().
        AbstractCategory cat = mCategories.get(position);
        onCategorySelected(cat);
    }

    /**
     * @param category the category the user selected
     * @see {@link CategorySelectionActivity#canEditCategory(AbstractCategory)}
     */
    private void onCategorySelected(AbstractCategory category) {
        //the map categories need an internet connection
        if (!Utils.isNetworkAvailable(this)
                && (category instanceof MapSelfie || category instanceof Map || category instanceof Location)) {
            // An offline pick of a map category shows only this toast and opens no screen.
            Toast.makeText(this, R.string.this_category_require_internet_connection, Toast.LENGTH_SHORT).show();
        } else if (canEditCategory(category)) {
            // The edit check comes before direct sharing, so any editable category goes through
            // EditCategoryActivity first.
            selectedCategory = category;

            // Go to the edit screen
            Intent edit = new Intent(getContext(), EditCategoryActivity.class);
            edit.putExtra("com.nortedex.f22share.EXTRA_CATEGORY", category);
            // Uses the same request code 554 as the share screen, so a RESULT_OK from editing also
            // closes this screen through BaseActivity.onActivityResult.
            startActivityForResult(edit, 554);
        } else {
            openShareView(category);
        }
    }

    /**
     * @param category category to check if the user is allowed to change
     * @return true if user is allowed to change the category
     */
    private boolean canEditCategory(AbstractCategory category) {
        // Implementing any one of the four interfaces is enough to route a category to the edit
        // screen.
        return category instanceof IElement || category instanceof IStatsable
                || category instanceof ITextable || category instanceof IImageable;
    }

    /**
     * check if the route is long enough for the {@link Location}, {@link Map} or {@link MapSelfie} categories
     */
    private boolean isRouteLongEnoughForMapCategory(ArrayList<LocationPoint> locationArrayList) {
        // Stays false when the list fails Utils.isValidArrayListAndHasValue.
        boolean isLongEnough = false;
        if (Utils.isValidArrayListAndHasValue(locationArrayList)) {
            double distance = 0;
            // The loop walks consecutive pairs of points, so a route with a single point adds no
            // distance and returns false.
            for (int i = 0; i < locationArrayList.size() - 1; i++) {
                LocationPoint location1 = locationArrayList.get(i);
                LocationPoint location2 = locationArrayList.get(i + 1);

                //skip segments where both points are of type 1
                if (location1.getPointType() == 1 && location2.getPointType() == 1)
                    continue;

                float[] output = new float[2];
                // distanceBetween writes the distance in metres into output[0]. Because the array
                // has length 2, it also fills output[1] with the initial bearing, which is not
                // used here.
                android.location.Location.distanceBetween(location1.getLatitude(), location1.getLongitude(), location2.getLatitude(), location2.getLongitude(), output);

                distance += output[0];
            }
            // The total must be strictly over 20 metres. For example, segments of 12 m and 9 m
            // give 21 and return true; if the 9 m segment joins two type-1 points it is skipped,
            // leaving 12 and returning false.
            isLongEnough = distance > 20;
        }
        return isLongEnough;
    }

    //the grid adapter for the selection of the categories
    private class GridAdapter extends RecyclerView.Adapter {
        /**
         * The view types returned by getItemViewType: 1 is a category cell and 2 is the footer
         * logo.
         */
        private static final int CELL_TYPE_NORMAL = 1;
        private static final int CELL_TYPE_FOOTER = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder ret;
            if (viewType == CELL_TYPE_NORMAL) {
                // The activity itself is passed as the click listener, and its clicks arrive at
                // onViewHolderClick.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_holder_category, parent, false);
                ret = new CategoriesViewHolder(view, CategorySelectionActivity.this);
            } else {
                // The footer is built in code as a centred logo with 32 dp margins above and
                // below, wrapped in a FrameLayout so padding can be added later.
                FrameLayout view = new FrameLayout(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = Utils.dpToPix(getContext(), 32);
                params.topMargin = Utils.dpToPix(getContext(), 32);
                params.gravity = Gravity.CENTER;
                ImageView imageView = new ImageView(getContext());
                imageView.setBackgroundResource(R.drawable.share_cs_logo);
                imageView.setLayoutParams(params);
                view.addView(imageView);
                ret = new ViewHolder(view);
                //Anonymous listener to check if we should change the padding between the last category and the footer logo.
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // The listener removes itself first, so the padding is computed only the
                        // first time the footer is attached.
                        v.removeOnAttachStateChangeListener(this);
                        // The padding is applied only while the first item is fully visible, that
                        // is, when the grid sits at its top.
                        if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            //measure just in case (f22 logo)
                            v.measure(0, 0);
                            int footerPosition = recyclerView.getChildLayoutPosition(v);
                            int[] locationOnScreen = new int[2];
                            // The view at footerPosition - 1 is the last category cell.
                            View lastCategory = gridLayoutManager.findViewByPosition(footerPosition-1);
                            lastCategory.getLocationOnScreen(locationOnScreen);
                            final int screenHeight = Utils.getRealScreenSize(getContext())[1];
                            // The padding equals the screen height minus the bottom of the last
                            // category, minus the footer height and minus the toolbar height. For
                            // example, 1920 - 1000 - 400 = 520, then 520 - 200 = 320, then 320 -
                            // 150 = 170 px of top padding, which pushes the logo toward the bottom
                            // of the screen.
                            int spaceBetweenCategoryAndF22Logo = screenHeight - locationOnScreen[1] - lastCategory.getHeight();
                            spaceBetweenCategoryAndF22Logo -= v.getMeasuredHeight();
                            spaceBetweenCategoryAndF22Logo -= getSupportActionBar().getHeight();
                            v.setPadding(0,spaceBetweenCategoryAndF22Logo,0,0);
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                    }
                });
            }

            return ret;
        }

        @Override
        public int getItemViewType(int position) {
            //handle the cell type change
            if (position + 1 == getItemCount()) {
                return CELL_TYPE_FOOTER;
            } else {
                return CELL_TYPE_NORMAL;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Footer holders need no binding, so they fall through this check.
            if (holder instanceof CategoriesViewHolder) {
                // Image categories also pass the user's image, so the cell can show it beside the
                // name.
                if (mCategories.get(position) instanceof Image) {
                    AbstractCategory c = mCategories.get(position);
                    ((CategoriesViewHolder) holder).reset(c.getCategoryName(getContext()), c.getParamsObject().getUserImage());
                } else {
                    ((CategoriesViewHolder) holder).reset(mCategories.get(position).getCategoryName(getContext()));
                }
            }

        }

        @Override
        public int getItemCount() {
            // The + 1 is the footer cell that follows the categories.
            return mCategories.size() + 1;
        }
    }
}
