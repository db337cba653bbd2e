/*
 * Builds a shareable image for heavy lifting that only applies when the lifted weight is at least
 * 3000. init picks one of four sets of three backgrounds by weight band and builds the stats
 * layouts the workout supports. The generator shows weight, reps and duration in three columns,
 * with each unit suffix drawn smaller and in yellow through text spans. setCanvas must come before
 * generateImage, setElement or setStats, since it creates the generator they use. The selection
 * fields are read by the generator on every render.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.ParamsObject;

import java.util.ArrayList;

public class ThatStrong extends AbstractCategory implements IStatsable, IElement {


    public static final Parcelable.Creator<ThatStrong> CREATOR = new Parcelable.Creator<ThatStrong>() {

        public ThatStrong createFromParcel(Parcel in) {
            return new ThatStrong(in);
        }

        public ThatStrong[] newArray(int size) {
            return new ThatStrong[size];
        }
    };
    /**
     * Stats layout IDs: 5 means weight, reps and duration; 2 means weight only; 0 hides the stats
     * row.
     */
    private int[] mStatsOptions;
    private int selectedStats;
    private Element[] mElements;
    private int selectedElementID;

    public ThatStrong(ParamsObject params) {
        super(params);

        // When the weight is under 3000, init is skipped and the elements and options stay null;
        // the Parcel constructor, however, always runs init.
        if (shouldAppear()) {
            init();
        }
    }

    /**
     * Every band gets three backgrounds with consecutive IDs, and the first one in the band is
     * selected.
     */
    private void init() {
        mElements = new Element[3];

        Element element1 = new Element();
        Element element2 = new Element();
        Element element3 = new Element();

        // The background set depends on the range of the lifted weight
        if (paramsObject.getWeight() < 5500.0) {
            element1.setElementID(1);
            element1.setPathToThumbnail("thatstrong_thumb_bg1");

            element2.setElementID(2);
            element2.setPathToThumbnail("thatstrong_thumb_bg2");

            element3.setElementID(3);
            element3.setPathToThumbnail("thatstrong_thumb_bg3");
        } else if (paramsObject.getWeight() < 8000.0) {
            element1.setElementID(4);
            element1.setPathToThumbnail("thatstrong_thumb_bg4");

            element2.setElementID(5);
            element2.setPathToThumbnail("thatstrong_thumb_bg5");

            element3.setElementID(6);
            element3.setPathToThumbnail("thatstrong_thumb_bg6");
        } else if (paramsObject.getWeight() < 12000.0) {
            element1.setElementID(7);
            element1.setPathToThumbnail("thatstrong_thumb_bg7");

            element2.setElementID(8);
            element2.setPathToThumbnail("thatstrong_thumb_bg8");

            element3.setElementID(9);
            element3.setPathToThumbnail("thatstrong_thumb_bg9");
        } else {
            element1.setElementID(10);
            element1.setPathToThumbnail("thatstrong_thumb_bg10");

            element2.setElementID(11);
            element2.setPathToThumbnail("thatstrong_thumb_bg11");

            element3.setElementID(12);
            element3.setPathToThumbnail("thatstrong_thumb_bg12");

        }

        // The default is the band's first ID, which is 1, 4, 7 or 10.
        selectedElementID = element1.getElementID();

        mElements[0] = element1;
        mElements[1] = element2;
        mElements[2] = element3;


        ArrayList<Integer> options = new ArrayList<Integer>();

        // Layout 5 comes first only when reps and duration both exist; 2 and 0 are always added,
        // so the array is never empty and index 0 below is always valid.
        if (paramsObject.getReps() > 0 && paramsObject.getDurationInMillis() > 0) {
            options.add(5);
        }

        options.add(2);
        options.add(0);

        mStatsOptions = new int[options.size()];
        for (int i = 0; i < options.size(); i++) {
            mStatsOptions[i] = options.get(i);
        }

        selectedStats = mStatsOptions[0];

    }

    @Override
    public boolean shouldAppear() {
        // Weight at or above 3000 qualifies, whether metric or not.
        return paramsObject.getWeight() >= 3000.0;
    }

    @Override
    public Bitmap generateImage() {
        return mImageGenerator.generateImage();
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.category_name_that_strong);
    }

    @Override
    public Bitmap setCanvas(Context context) {
        mImageGenerator = new ThatStrongImageGenerator(context);
        return mImageGenerator.generateImage();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.bottom_bar_background);
    }

    @Override
    public void getElementsAsync(OnElementsReadyListener callback) {
        callback.onElementsReady(mElements);
    }

    @Override
    public Bitmap setElement(int elementID) {
        selectedElementID = elementID;
        return mImageGenerator.generateImage();
    }

    /**
     * Returns null when no ID matches, unlike a first-element fallback, so the background is then
     * left as it was.
     */
    private Element getSelectedElement() {
        for (Element element : mElements) {
            if (element.getElementID() == selectedElementID) {
                return element;
            }
        }
        return null;
    }

    @Override
    public int getSelectedElementID() {
        return selectedElementID;
    }

    @Override
    public int[] getStatsOptions() {
        int[] copyOfArr = new int[mStatsOptions.length];
        System.arraycopy(mStatsOptions, 0, copyOfArr, 0,
                mStatsOptions.length);
        return copyOfArr;
    }

    @Override
    public Bitmap setStats(int statsID) {
        // Accepts only IDs present in mStatsOptions; otherwise it returns null and the selection
        // is unchanged.
        for (int currStats : mStatsOptions) {
            if (currStats == statsID) {
                selectedStats = statsID;
                return generateImage();
            }
        }
        return null;
    }

    @Override
    public int getSelectedStatsID() {
        return selectedStats;
    }


    /**
     * Fills the left, center and right cells of the stats container and hides the container when
     * no stats layout is selected.
     */
    private class ThatStrongImageGenerator extends ImageGenerator {


        private TextView leftText;
        private TextView centerText;
        private TextView rightText;
        private LinearLayout statsContainer;

        ThatStrongImageGenerator(Context context) {
            super(context, R.layout.that_strong_layout, paramsObject.getAppName(),
                    paramsObject.getAppLogoResourceID());

            leftText = (TextView) mainImage.findViewById(R.id.that_strong_left_text);
            centerText = (TextView) mainImage.findViewById(R.id.that_strong_center_text);
            rightText = (TextView) mainImage.findViewById(R.id.that_strong_right_text);

            // The container holding all three cells, whose visibility is toggled as one unit.
            statsContainer = (LinearLayout) mainImage.findViewById(R.id.frameLayout2);

        }


        @Override
        protected Bitmap generateImage() {

            Element element = getSelectedElement();

            // The background is only set when the selected ID belongs to this weight band.
            if (element != null) {
                setImageBackground(element.getPathToThumbnail());
            }

            // Hidden and cleared first so that layout 0, or any other unknown ID, shows no stats;
            // layouts 2 and 5 then show it again.
            statsContainer.setVisibility(View.GONE);

            centerText.setText("");
            rightText.setText("");
            leftText.setText("");

            // Layout 2 fills only the left cell, and layout 5 fills all three cells.
            if (selectedStats == 2) {
                statsContainer.setVisibility(View.VISIBLE);

                SpannableString topValueTxt = getTextForWeight();
                leftText.setText(topValueTxt);
            } else  if (selectedStats == 5) {

                statsContainer.setVisibility(View.VISIBLE);

                SpannableString topValueTxt = getTextForWeight();
                leftText.setText(topValueTxt);

                SpannableString midValueTxt = getTextForReps();
                centerText.setText(midValueTxt);

                SpannableString botValueTxt = getTextForDuration();
                rightText.setText(botValueTxt);

            }

            return super.generateImage();
        }

        /**
         * Needs at least one space in the duration text, because index 1 of the split is read. The
         * span covers the last N characters, where N is the length of the second word. For
         * example, in "45 MIN" it covers "MIN".
         */
        SpannableString getTextForDuration() {
            String textToReturn = Utils.getDurationAsString(mainImage.getContext(), paramsObject.getDurationInMillis()).toUpperCase();
            String small = textToReturn.split(" ")[1];
            SpannableString spannable = new SpannableString(textToReturn);
            spannable.setSpan(new RelativeSizeSpan(0.6f), textToReturn.length() - small.length(), textToReturn.length(), 0);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.yellow)), textToReturn.length() - small.length(), textToReturn.length(), 0);
            return spannable;
        }

        /**
         * Example: with a weight string "80" and the unit "KG", the value is "80 KG" (length 5),
         * and the spans cover characters 3 to 5, which is "KG".
         */
        SpannableString getTextForWeight() {
            String textToReturn = getString(paramsObject.isMeasurementUnitMetric() ? R.string.category_kg : R.string.category_lbs).toUpperCase();
            String mainValue = Utils.getWeightAsString(paramsObject.getWeight(), paramsObject.isMeasurementUnitMetric());
            String value = mainValue + " " + textToReturn;
            SpannableString spannable = new SpannableString(value);
            // Shrinks the unit to 60% of the normal size and colors it yellow; the number keeps
            // the default style.
            spannable.setSpan(new RelativeSizeSpan(0.6f), value.length() - textToReturn.length(), value.length(), 0);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.yellow)), value.length() - textToReturn.length(), value.length(), 0);
            return spannable;
        }

        /**
         * The reps count is printed raw here, then a space and the uppercased label, which gets
         * the same smaller yellow style.
         */
        SpannableString getTextForReps() {
            String valueType = getString(R.string.category_reps).toUpperCase();
            String value = paramsObject.getReps() + " " + valueType;
            SpannableString spannable = new SpannableString(value);
            spannable.setSpan(new RelativeSizeSpan(0.6f), value.length() - valueType.length(), value.length(), 0);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.yellow)), value.length() - valueType.length(), value.length(), 0);
            return spannable;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        super.writeToParcel(out, arg1);
        // Written after the superclass data and read back in this same order; the metric flag is
        // stored as 1 or 0.
        out.writeDouble(paramsObject.getWeight());
        out.writeInt(paramsObject.getReps());
        out.writeLong(paramsObject.getDurationInMillis());
        out.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
    }

    private ThatStrong(Parcel in) {
        super(in);
        paramsObject.setWeight(in.readDouble());
        paramsObject.setReps(in.readInt());
        paramsObject.setDurationInMillis(in.readLong());
        paramsObject.setIsMeasurementUnitMetric(in.readInt() == 1);
        // init recomputes the weight band and stats from the restored values, so the selection
        // goes back to the defaults.
        init();
    }
}
