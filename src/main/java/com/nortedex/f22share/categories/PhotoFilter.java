/*
 * Builds a shareable workout image from the user's photo with one of six color filters (element
 * IDs 0 to 5, where 0 leaves the photo unfiltered), an editable caption and a chosen set of stats.
 * init derives the stats options from the workout numbers in paramsObject. applyAndSaveFilters
 * writes a small preview of every filter to cache so that getElementsAsync can hand out thumbnail
 * paths. setCanvas must run before any setter that renders, because it creates the generator and
 * stores the context that setText needs. Each setter updates shared selection state and re-renders
 * through PhotoImageGenerator, which reads that state back.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedex.f22share.ImageFilter;
import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;

import java.util.ArrayList;

public class PhotoFilter extends AbstractCategory implements IImageable, ITextable, IStatsable, IElement {
    /**
     * Cached thumbnail paths indexed by element ID; entries stay null until applyAndSaveFilters
     * has written them.
     */
    private String[] thumbsPaths = new String[6];
    private int selectedElementID;
    /**
     * Stats IDs offered to the user, in the order init added them; the last entry is always 0,
     * which shows no stats.
     */
    private int[] mStatsOptions;
    private int selectedStats;
    private String userText;
    /**
     * Stored by setCanvas and used by setText to look up the default caption.
     */
    private Context mContext;

    public PhotoFilter(ParamsObject paramsObject) {
        super(paramsObject);
        init();
    }

    /**
     * Picks which stats layouts the workout data can fill: 5 is weight, reps and duration; 2 is
     * weight; 3 is reps; 4 is distance, calories and duration; 1 is distance; 0 is none. The first
     * option added becomes the default selection, so for weight 50, reps 10, zero duration and
     * zero distance the list is [2, 3, 0] and 2 is selected.
     */
    private void init() {
        ArrayList<Integer> arr = new ArrayList<>();
        if(paramsObject.getWeight() >= 0.1 &&  paramsObject.getReps() > 0 && paramsObject.getDurationInMillis() > 0) {
            arr.add(5);
        }
        if(paramsObject.getWeight() >= 0.1) {
            arr.add(2);
        }
        if(paramsObject.getReps() > 0) {
            arr.add(3);
        }
        if(paramsObject.getDurationInMillis() > 0 && paramsObject.getDistanceInLongUnits() >= 0.1 && paramsObject.getCalories() > 0) {
            arr.add(4);
        }
        if(paramsObject.getDistanceInLongUnits() >= 0.1) {
            arr.add(1);
        }
        // 0 is added unconditionally so the array is never empty and mStatsOptions[0] below always
        // exists.
        arr.add(0);
        mStatsOptions = new int[arr.size()];
        for ( int i = 0; i < arr.size() ; i++){
            mStatsOptions[i] = arr.get(i);
        }
        selectedStats = mStatsOptions[0];
    }



    /**
     * Scales the photo down once and derives all six thumbnails from that copy, so the filters run
     * on the small image rather than the full one.
     */
    public void applyAndSaveFilters(Context context, Bitmap userImage) {
         Bitmap scaledDown = Utils.createScaledBitmap(userImage, 400, 400, 0x00000002, Bitmap.CompressFormat.JPEG, 60);
        createAndSaveImage(context, scaledDown, 0);
        createAndSaveImage(context, scaledDown, 1);
        createAndSaveImage(context, scaledDown, 2);
        createAndSaveImage(context, scaledDown, 3);
        createAndSaveImage(context, scaledDown, 4);
        createAndSaveImage(context, scaledDown, 5);
        // Recycling comes after all six writes, because createAndSaveImage for element 0 writes
        // this same bitmap to cache; recycling earlier would hand the cache writer a recycled
        // bitmap.
        scaledDown.recycle();
    }

    @Override
    public boolean shouldAppear() {
        return true;
    }

    @Override
    public Bitmap generateImage() {
        return mImageGenerator.generateImage();
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.category_name_photo_filter);
    }

    /**
     * Creates the generator that inflates the layout; generateImage, setElement, setStats and
     * setText dereference mImageGenerator and need this call first.
     */
    @Override
    public Bitmap setCanvas(Context context) {
        mContext = context;
        mImageGenerator = new PhotoImageGenerator(context);
        return mImageGenerator.generateImage();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.bot_bar_filter);
    }

    /**
     * Runs synchronously: the listener is called before this method returns. Thumbnail paths come
     * from thumbsPaths, so they are null unless applyAndSaveFilters ran earlier, and the selection
     * is reset to element 0.
     */
    @Override
    public void getElementsAsync(OnElementsReadyListener listener) {
        Element[] elements = new Element[6];
        Element element0 = new Element();
        element0.setElementID(0);
        element0.setPathToThumbnail(getElementPath(element0.getElementID()));
        Element element1 = new Element();
        element1.setElementID(1);
        element1.setPathToThumbnail(getElementPath(element1.getElementID()));
        Element element2 = new Element();
        element2.setElementID(2);
        element2.setPathToThumbnail(getElementPath(element2.getElementID()));
        Element element3 = new Element();
        element3.setElementID(3);
        element3.setPathToThumbnail(getElementPath(element3.getElementID()));
        Element element4 = new Element();
        element4.setElementID(4);
        element4.setPathToThumbnail(getElementPath(element4.getElementID()));
        Element element5 = new Element();
        element5.setElementID(5);
        element5.setPathToThumbnail(getElementPath(element5.getElementID()));
        selectedElementID = element0.getElementID();
        elements[0] = element0;
        elements[1] = element1;
        elements[2] = element2;
        elements[3] = element3;
        elements[4] = element4;
        elements[5] = element5;
        listener.onElementsReady(elements);
    }

    @Override
    public Bitmap setElement(int elementID) {
        selectedElementID = elementID;
        return mImageGenerator.generateImage();
    }

    @Override
    public int getSelectedElementID() {
        return selectedElementID;
    }

    /**
     * Stores the image even before setCanvas, but returns null instead of rendering when no
     * generator exists yet.
     */
    @Override
    public Bitmap setImage(Context context, Bitmap image) {
        paramsObject.setUserImage(context, image);
        return mImageGenerator != null ? mImageGenerator.generateImage() : null;
    }

    /**
     * Returns a copy so callers cannot alter the internal options array.
     */
    @Override
    public int[] getStatsOptions() {
        int[] arr = new int[mStatsOptions.length];
        System.arraycopy(mStatsOptions,0,arr,0,mStatsOptions.length);
        return arr;
    }

    /**
     * Accepts only IDs present in mStatsOptions; any other value keeps the current selection and
     * returns null.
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

    @Override
    public String getDefaultText(Context context) {
        return context.getString(R.string.i_feel_great);
    }

    @Override
    public Bitmap setText(String text) {
        // Null or empty text is replaced by the default caption, which needs mContext from
        // setCanvas.
        userText = TextUtils.isEmpty(text) ? getDefaultText(mContext) : text;
        return mImageGenerator.generateImage();
    }

    @Override
    public int getTextableCharLimit() {
        return 40;
    }

    /**
     * Filters the full-size user image for the live preview, not the scaled thumbnail copy. ID 0,
     * and any ID outside 1 to 5, returns the user image unchanged.
     */
    private Bitmap applyFilterToBitmap(int elementID) {
        Bitmap bitmap = paramsObject.getUserImage();
        if (elementID == 0) {
        } else if (elementID == 1) {
            bitmap = ImageFilter.getFilter1(bitmap);
        } else if (elementID == 2) {
            bitmap = ImageFilter.getFilter2(bitmap);
        } else if (elementID == 3) {
            bitmap = ImageFilter.getFilter3(bitmap);
        } else if (elementID == 4) {
            bitmap = ImageFilter.getFilter4(bitmap);
        } else if (elementID == 5) {
            bitmap = ImageFilter.getFilter5(bitmap);
        }
        return bitmap;
    }

    /**
     * Uses the same ID-to-filter mapping as applyFilterToBitmap, applied to the scaled copy, and
     * writes the result to cache under a name ending in the element ID. An ID outside 0 to 5
     * leaves bitmap null, so nothing is written and thumbsPaths is untouched.
     */
    private void createAndSaveImage(Context context, Bitmap origin, int elementID) {
        Bitmap bitmap = null;
        if (elementID == 0) {
            bitmap = origin;
        } else if (elementID == 1) {
            bitmap = ImageFilter.getFilter1(origin);
        } else if (elementID == 2) {
            bitmap = ImageFilter.getFilter2(origin);
        } else if (elementID == 3) {
            bitmap = ImageFilter.getFilter3(origin);
        } else if (elementID == 4) {
            bitmap = ImageFilter.getFilter4(origin);
        } else if (elementID == 5) {
            bitmap = ImageFilter.getFilter5(origin);
        }
        if (bitmap != null) {
            this.thumbsPaths[elementID] = ImageUtils.writeImageToCache(context, bitmap, "photoFilter_" + elementID);
        }
    }

    private String getElementPath(int elementID) {
        return thumbsPaths[elementID];
    }

    //private section - handles the UI
    private class PhotoImageGenerator extends ImageGenerator {
        /**
         * Views are looked up once from the layout inflated by the superclass and reused on every
         * render.
         */
        private ImageView background;
        private TextView userTextArea, leftText, centerText, rightText;

        PhotoImageGenerator(Context context) {
            super(context, R.layout.photo_filter_layout, paramsObject.getAppName(), paramsObject.getAppLogoResourceID());
            background = mainImage.findViewById(R.id.photo_filter_background);
            userTextArea = mainImage.findViewById(R.id.photo_filter_user_text);
            leftText = mainImage.findViewById(R.id.photo_filter_left_text);
            centerText = mainImage.findViewById(R.id.photo_filter_center_text);
            rightText = mainImage.findViewById(R.id.photo_filter_right_text);
        }

        @Override
        protected Bitmap generateImage() {
            // Rebuilds the image from the outer selection state each time, so the filter is
            // reapplied to the full user image on every call.
            background.setImageBitmap(applyFilterToBitmap(selectedElementID));
            userTextArea.setText(TextUtils.isEmpty(userText) ? getDefaultText(userTextArea.getContext()) : userText);
            // The three stat fields are cleared first so that switching, for example, from option
            // 4 to option 1 does not leave the old left and right values on screen; option 0
            // leaves all three empty.
            leftText.setText("");
            centerText.setText("");
            rightText.setText("");
            if (selectedStats == 1) {
                centerText.setText(getTextForDistance());
            } else if (selectedStats == 4) {
                leftText.setText(getTextForDistance());
                centerText.setText(getTextForCalories());
                rightText.setText(getTextForDuration());
            } else if (selectedStats == 3) {
                centerText.setText(getTextForReps());
            } else if (selectedStats == 2) {
                centerText.setText(getTextForWeight());
            } else if(selectedStats == 5) {
                leftText.setText(getTextForWeight());
                centerText.setText(getTextForReps());
                rightText.setText(getTextForDuration());
            }

            return super.generateImage();
        }

        String getTextForDistance() {
            int resID = paramsObject.isMeasurementUnitMetric() ? R.string.category_km : R.string.category_mi;
            // Distance is shown in km or mi depending on the metric flag, with the unit appended
            // after a space.
            return Utils.getTextForDistance(paramsObject.getDistanceInLongUnits()) + " " + mainImage.getContext().getString(resID);
        }

        String getTextForDuration() {
            return Utils.getDurationAsString(mainImage.getContext(), paramsObject.getDurationInMillis());
        }

        String getTextForWeight() {
            int resID = paramsObject.isMeasurementUnitMetric() ? R.string.category_kg : R.string.category_lbs;
            // The weight formatter also receives the metric flag, and the unit label is chosen
            // from the same flag so number and label agree.
            String weight = Utils.getWeightAsString(paramsObject.getWeight(),paramsObject.isMeasurementUnitMetric());
            return weight + " " + getString(resID);
        }

        String getTextForReps() {
            // Formats the rep count followed by the localized reps label.
            return String.format("%s %s", paramsObject.getReps(), getString(R.string.category_reps));
        }

        String getTextForCalories() {
            String unit = getString(R.string.category_cal);
            return Utils.getCaloriesAsString(paramsObject.getCalories()) + " " + unit;
        }
    }

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<PhotoFilter> CREATOR = new Parcelable.Creator<PhotoFilter>() {
        @Override
        public PhotoFilter createFromParcel(Parcel in) {
            return new PhotoFilter(in);
        }

        @Override
        public PhotoFilter[] newArray(int size) {
            return new PhotoFilter[size];
        }
    };

    /**
     * Fields are written after the superclass data, in exactly the order the Parcel constructor
     * reads them back; changing one side without the other shifts every later value. Selection,
     * caption and thumbnail paths are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.paramsObject.getWeight());
        dest.writeInt(this.paramsObject.getReps());
        dest.writeLong(this.paramsObject.getDurationInMillis());
        dest.writeDouble(this.paramsObject.getDistanceInLongUnits());
        dest.writeInt(this.paramsObject.getCalories());
        dest.writeTypedList(this.paramsObject.getRouteArray());
        dest.writeInt(this.paramsObject.isMeasurementUnitMetric() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel wrote, then reruns init so the stats options match the
     * restored numbers; the stats selection returns to the first option.
     */
    private PhotoFilter(Parcel in) {
        super(in);
        this.paramsObject.setWeight(in.readDouble());
        this.paramsObject.setReps(in.readInt());
        this.paramsObject.setDurationInMillis(in.readLong());
        this.paramsObject.setDistanceInLongUnits(in.readDouble());
        this.paramsObject.setCalories(in.readInt());
        ArrayList<LocationPoint> routeArray = new ArrayList<>();
        in.readTypedList(routeArray, LocationPoint.CREATOR);
        this.paramsObject.setRouteArray(routeArray);
        this.paramsObject.setIsMeasurementUnitMetric(in.readInt() == 1);
        init();
    }
}
