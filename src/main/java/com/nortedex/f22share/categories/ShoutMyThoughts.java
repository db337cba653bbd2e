/*
 * Builds a shareable route image with one of six backgrounds (element IDs 1 to 6), a caption whose
 * font and color follow the chosen background, and optional distance, duration and calorie stats.
 * It offers itself only when the workout has at least one route point, and the public constructor
 * builds the element list and stats options only in that case. setCanvas creates the
 * ShoutMyThoughtsImageGenerator that every setter re-renders through, and the generator reads the
 * selected element, stats and caption from the outer fields. Parceling writes the workout numbers
 * and rebuilds everything else through init.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;
import com.nortedex.f22share.views.ShareTextView;

import java.util.ArrayList;

public class ShoutMyThoughts extends AbstractCategory implements ITextable, IStatsable, IElement {
    private int selectedElementID;
    /**
     * Fixed list of the six background elements; stays null if the public constructor skipped
     * init.
     */
    private Element[] mElements;
    private int[] mStatsOptions;
    private int selectedStats;
    /**
     * Element IDs start at 1; both the element list and setFontForSelectedElement key on these
     * values.
     */
    private static final int ELEMENT_ID_1 = 1;
    private static final int ELEMENT_ID_2 = 2;
    private static final int ELEMENT_ID_3 = 3;
    private static final int ELEMENT_ID_4 = 4;
    private static final int ELEMENT_ID_5 = 5;
    private static final int ELEMENT_ID_6 = 6;
    private String userText;

    public ShoutMyThoughts(ParamsObject paramsObject) {
        super(paramsObject);
        // With an empty or null route, init is skipped and mElements and mStatsOptions stay null,
        // so the element and stats methods cannot be used on such an instance.
        if(shouldAppear()) {
            init();
        }
    }

    /**
     * Each element's thumbnail name is also the background passed to setImageBackground at render
     * time. Element 1 is selected by default.
     */
    private void init() {
        mElements = new Element[6];
        Element element1 = new Element();
        element1.setElementID(ELEMENT_ID_1);
        element1.setPathToThumbnail("shoutmythoughts_thumb_bg1");
        Element element2 = new Element();
        element2.setElementID(ELEMENT_ID_2);
        element2.setPathToThumbnail("shoutmythoughts_thumb_bg2");
        Element element3 = new Element();
        element3.setElementID(ELEMENT_ID_3);
        element3.setPathToThumbnail("shoutmythoughts_thumb_bg3");
        Element element4 = new Element();
        element4.setElementID(ELEMENT_ID_4);
        element4.setPathToThumbnail("shoutmythoughts_thumb_bg4");
        Element element5 = new Element();
        element5.setElementID(ELEMENT_ID_5);
        element5.setPathToThumbnail("shoutmythoughts_thumb_bg5");
        Element element6 = new Element();
        element6.setElementID(ELEMENT_ID_6);
        element6.setPathToThumbnail("shoutmythoughts_thumb_bg6");
        selectedElementID = element1.getElementID();
        mElements[0] = element1;
        mElements[1] = element2;
        mElements[2] = element3;
        mElements[3] = element4;
        mElements[4] = element5;
        mElements[5] = element6;

        // Stats 4 (distance, duration, calories) and 1 (distance) are offered only with a
        // non-empty route, and 0 (no stats) is always last. With distance 5.0 and zero calories
        // the options are [1, 0] and 1 becomes the selection.
        ArrayList<Integer> arr = new ArrayList<>();
        if(paramsObject.getRouteArray() != null && paramsObject.getRouteArray().size() > 0) {
            if (paramsObject.getDurationInMillis() > 0 && paramsObject.getDistanceInLongUnits() >= 0.1 && paramsObject.getCalories() > 0
                    && paramsObject.getRouteArray() != null && paramsObject.getRouteArray().size() > 0) {
                arr.add(4);
            }
            if (paramsObject.getDistanceInLongUnits() >= 0.1 && paramsObject.getRouteArray() != null && paramsObject.getRouteArray().size() > 0) {
                arr.add(1);
            }
        }
        arr.add(0);
        mStatsOptions = new int[arr.size()];
        for ( int i = 0; i < arr.size() ; i++){
            mStatsOptions[i] = arr.get(i);
        }
        selectedStats = mStatsOptions[0];
    }

    /**
     * True only for a non-null route with at least one point.
     */
    @Override
    public boolean shouldAppear() {
        return paramsObject.getRouteArray() != null && paramsObject.getRouteArray().size() > 0;
    }

    @Override
    public Bitmap generateImage() {
        return mImageGenerator.generateImage();
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.category_name_shout_my_thoughts);
    }

    @Override
    public Bitmap setCanvas(Context context) {
        mImageGenerator = new ShoutMyThoughtsImageGenerator(context);
        return mImageGenerator.generateImage();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.bottom_bar_background);
    }

    /**
     * Hands over the internal array itself and calls the listener before returning.
     */
    @Override
    public void getElementsAsync(OnElementsReadyListener listener) {
        listener.onElementsReady(mElements);
    }

    /**
     * Any ID is stored; an ID not in the list renders with the first element through
     * getSelectedElement.
     */
    @Override
    public Bitmap setElement(int elementID) {
        selectedElementID = elementID;
        return mImageGenerator.generateImage();
    }

    @Override
    public int getSelectedElementID() {
        return selectedElementID;
    }

    // falls back to the first element when no element matches the selected ID
    private Element getSelectedElement() {
        for (Element element : mElements) {
            if (element.getElementID() == selectedElementID) {
                return element;
            }
        }
        return mElements[0];
    }

    @Override
    public int[] getStatsOptions() {
        int[] arr = new int[mStatsOptions.length];
        System.arraycopy(mStatsOptions,0,arr,0,mStatsOptions.length);
        return arr;
    }

    /**
     * Only IDs in mStatsOptions are accepted; otherwise null is returned and the selection is
     * kept.
     */
    @Override
    public Bitmap setStats(int stats) {
        for (int stat : mStatsOptions){
            if(stat == stats){
                selectedStats = stats;
                return generateImage();
            }
        }
        return null;
    }

    @Override
    public int getSelectedStatsID() {
        return selectedStats;
    }

    //region Parcelable Implementation with Parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, and the fields after it must keep the order the Parcel
        // constructor reads. Element and stats selection and the caption are not written.
        super.writeToParcel(dest, flags);
        dest.writeDouble(paramsObject.getWeight());
        dest.writeInt(paramsObject.getReps());
        dest.writeLong(paramsObject.getDurationInMillis());
        dest.writeDouble(paramsObject.getDistanceInLongUnits());
        dest.writeInt(paramsObject.getCalories());
        dest.writeTypedList(paramsObject.getRouteArray());
        dest.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ShoutMyThoughts> CREATOR = new Parcelable.Creator<ShoutMyThoughts>() {
        @Override
        public ShoutMyThoughts createFromParcel(Parcel in) {
            return new ShoutMyThoughts(in);
        }

        @Override
        public ShoutMyThoughts[] newArray(int size) {
            return new ShoutMyThoughts[size];
        }
    };

    /**
     * Calls init without the shouldAppear check, so a restored instance always has its element
     * list and stats options; with an empty route the options are just [0].
     */
    private ShoutMyThoughts(Parcel in) {
        super(in);
        paramsObject.setWeight(in.readDouble());
        paramsObject.setReps(in.readInt());
        paramsObject.setDurationInMillis(in.readLong());
        paramsObject.setDistanceInLongUnits(in.readDouble());
        paramsObject.setCalories(in.readInt());
        ArrayList<LocationPoint> routeArray = new ArrayList<>();
        in.readTypedList(routeArray, LocationPoint.CREATOR);
        paramsObject.setRouteArray(routeArray);
        paramsObject.setIsMeasurementUnitMetric(in.readInt() == 1);
        init();
    }
    //endregion

    //region private implementation
    @Override
    public String getDefaultText(Context context) {
        return context.getString(R.string.share_your_thoughts);
    }

    /**
     * Stores the text unchanged, null and empty included; the generator substitutes the default
     * caption at render time.
     */
    @Override
    public Bitmap setText(String text) {
        userText = text;
        return mImageGenerator.generateImage();
    }

    @Override
    public int getTextableCharLimit() {
        return 90;
    }

    /**
     * Views from the inflated layout, found once and reused on every render.
     */
    private class ShoutMyThoughtsImageGenerator extends ImageGenerator {
        private TextView centerText, rightText, leftText;
        ShareTextView textArea;

        ShoutMyThoughtsImageGenerator(Context context) {
            super(context, R.layout.shout_my_thoughts_layout, paramsObject.getAppName(), paramsObject.getAppLogoResourceID());
            centerText = mainImage.findViewById(R.id.shout_my_thoughts_center_text);
            rightText = mainImage.findViewById(R.id.shout_my_thoughts_right_text);
            leftText = mainImage.findViewById(R.id.shout_my_thoughts_left_text);
            textArea = mainImage.findViewById(R.id.shout_my_thoughts_text_area);
        }

        @Override
        protected Bitmap generateImage() {
            // Background and font are applied before the caption is set, so the text takes the
            // selected element's style.
            Element element = getSelectedElement();
            setImageBackground(element.getPathToThumbnail());
            setFontForSelectedElement(element);
            textArea.setText(TextUtils.isEmpty(userText) ? getDefaultText(textArea.getContext()) : userText);
            // Stat fields are cleared before refilling so an earlier selection leaves nothing
            // behind.
            centerText.setText("");
            rightText.setText("");
            leftText.setText("");
            // Only options 1 and 4 draw stats here; 0 leaves all three fields empty.
            if (selectedStats == 1) {
                centerText.setText(getTextForDistance());
            } else if (selectedStats == 4) {
                leftText.setText(getTextForDistance());
                centerText.setText(getTextForDuration());
                rightText.setText(getTextForCalories());
            }
            return super.generateImage();
        }

        /**
         * Each background is paired with a font and a text color; an ID outside 1 to 6 leaves the
         * previous font and color in place.
         */
        void setFontForSelectedElement(Element element) {
            if (element.getElementID() == ELEMENT_ID_1) {
                textArea.setFont("BOYCOTT_");
                textArea.setTextColor(ContextCompat.getColor(textArea.getContext(), R.color.dark_turquoise));
            } else if (element.getElementID() == ELEMENT_ID_2) {
                textArea.setFont("lobster-two.bold-italic");
                textArea.setTextColor(ContextCompat.getColor(textArea.getContext(), R.color.azure));
            } else if (element.getElementID() == ELEMENT_ID_3) {
                textArea.setFont("Helvetica_LT_107_Extra_Black_Condensed");
                textArea.setTextColor(ContextCompat.getColor(textArea.getContext(), R.color.white));
            } else if (element.getElementID() == ELEMENT_ID_4) {
                textArea.setFont("lobster-two.bold-italic");
                textArea.setTextColor(ContextCompat.getColor(textArea.getContext(), R.color.white));
            } else if (element.getElementID() == ELEMENT_ID_5) {
                textArea.setFont("BOYCOTT_");
                textArea.setTextColor(ContextCompat.getColor(textArea.getContext(), R.color.dark_grey));
            } else if (element.getElementID() == ELEMENT_ID_6) {
                textArea.setFont("Helvetica_LT_107_Extra_Black_Condensed");
                textArea.setTextColor(ContextCompat.getColor(textArea.getContext(), R.color.white));
            }
        }

        /**
         * The unit is shrunk to 66% size by spanning the last unit.length() characters of the
         * text. For a result of "5.2 km" the span covers characters 4 to 6.
         */
        SpannableString getTextForDistance() {
            int resID = paramsObject.isMeasurementUnitMetric() ? R.string.category_km : R.string.category_mi;
            String unit = getString(resID);
            String result = Utils.getTextForDistance(paramsObject.getDistanceInLongUnits()) + " " + unit;

            SpannableString spannableString = new SpannableString(result);
            spannableString.setSpan(new RelativeSizeSpan(0.66f), result.length() - unit.length(), result.length(), 0);
            return spannableString;
        }

        /**
         * Takes the second space-separated token as the unit and shrinks that many trailing
         * characters, which matches the unit when the string has exactly two tokens; for "45 min"
         * characters 3 to 6 shrink. A duration string without a space makes arr[1] throw
         * ArrayIndexOutOfBoundsException.
         */
        SpannableString getTextForDuration() {
            String duration = Utils.getDurationAsString(mainImage.getContext(), paramsObject.getDurationInMillis());
            String[] arr = duration.split(" ");
            String unit = arr[1];
            SpannableString spannableString = new SpannableString(duration);
            spannableString.setSpan(new RelativeSizeSpan(0.66f), duration.length() - unit.length(), duration.length(), 0);
            return spannableString;
        }

        /**
         * Calories follow the same pattern as distance, with the localized cal label shrunk to
         * 66%.
         */
        SpannableString getTextForCalories() {
            String unit = getString(R.string.category_cal);
            String result = Utils.getCaloriesAsString(paramsObject.getCalories()) + " " + unit;

            SpannableString spannableString = new SpannableString(result);
            spannableString.setSpan(new RelativeSizeSpan(0.66f), result.length() - unit.length(), result.length(), 0);
            return spannableString;
        }
    }
    //endregion
}
