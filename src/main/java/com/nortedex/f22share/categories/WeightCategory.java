/*
 * Builds a shareable image showing the user's weight over one of three background thumbnails. The
 * category appears only for a weight of at least 0.1; when it does, init creates the three
 * elements and selects the first. setCanvas creates the inner generator, which generateImage and
 * setElement then reuse, so setCanvas has to be called before either of them. Each render looks up
 * the selected element's thumbnail and writes the weight with its unit label. Parceling writes the
 * weight and unit after the superclass data, and the private constructor restores them and
 * rebuilds the elements.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.ParamsObject;

public class WeightCategory extends AbstractCategory implements IElement {

    /**
     * Stays null when the weight is below 0.1, because the public constructor then skips init; the
     * parcel constructor fills it in every case.
     */
    private Element[] mElements;
    /**
     * Starts as 1 from init; setElement overwrites it with any ID, even one that matches no
     * element.
     */
    private int selectedElementID;

    private class WeightImageGenerator extends ImageGenerator {

        private TextView textArea;

        WeightImageGenerator(Context context) {
            // The app name and logo are taken once here, while weight and unit are read again on
            // every generateImage call through getTextForWeight.
            super(context, R.layout.weight_layout, paramsObject.getAppName(), paramsObject.getAppLogoResourceID());
            textArea = (TextView) mainImage.findViewById(R.id.weight_category_text_view);
        }

        @Override
        protected Bitmap generateImage() {
            Element ele = getSelectedElement();
            setImageBackground(ele.getPathToThumbnail());
            textArea.setText(getTextForWeight());

            return super.generateImage();
        }

        /**
         * The unit label follows the same metric flag that is passed to Utils, so number and label
         * agree; for example, a metric setting gives the formatted weight, a space, then the
         * category_kg string.
         */
        String getTextForWeight() {
            final int weightUnitStringId = paramsObject.isMeasurementUnitMetric() ?
                    R.string.category_kg : R.string.category_lbs;
            String weightString = Utils.getWeightAsString(paramsObject.getWeight(), paramsObject.isMeasurementUnitMetric());
            weightString += " " + getString(weightUnitStringId);

            return weightString;
        }
    }

    public WeightCategory(ParamsObject categoryParamsObject) {
        super(categoryParamsObject);
        if (shouldAppear()) {
            init();
        }
    }

    private void init() {
        mElements = new Element[3];
        Element elementToBeAdded;
        elementToBeAdded = new Element();
        elementToBeAdded.setElementID(1);
        elementToBeAdded.setPathToThumbnail("weight_thumb_bg1");
        Element elementToBeAdded2 = new Element();
        elementToBeAdded2.setElementID(2);
        elementToBeAdded2.setPathToThumbnail("weight_thumb_bg2");
        Element elementToBeAdded3 = new Element();
        elementToBeAdded3.setElementID(3);
        elementToBeAdded3.setPathToThumbnail("weight_thumb_bg3");

        selectedElementID = elementToBeAdded.getElementID();

        mElements[0] = elementToBeAdded;
        mElements[1] = elementToBeAdded2;
        mElements[2] = elementToBeAdded3;
    }

    @Override
    public boolean shouldAppear() {
        // Weights below 0.1, including 0 and negatives, hide the category.
        return paramsObject.getWeight() >= 0.1;
    }

    @Override
    public Bitmap generateImage() {
        return mImageGenerator.generateImage();
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.category_name_weight);
    }

    @Override
    public Bitmap setCanvas(Context context) {
        // Creates the generator that generateImage and setElement use, so those two need setCanvas
        // to have run first.
        mImageGenerator = new WeightImageGenerator(context);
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

    @Override
    public int getSelectedElementID() {
        return selectedElementID;
    }

    private Element getSelectedElement() {
        for (Element ele: mElements) {
            if (ele.getElementID() == selectedElementID)
                return ele;
        }

        // An unknown selectedElementID, for example 7 after setElement(7), falls back to the first
        // element and its weight_thumb_bg1 thumbnail.
        return mElements[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the superclass data; the parcel constructor reads the double and then the
        // int in this same order.
        dest.writeDouble(paramsObject.getWeight());
        dest.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Parcelable.Creator<WeightCategory> CREATOR = new Parcelable.Creator<WeightCategory>() {
        @Override
        public WeightCategory createFromParcel(Parcel source) {
            return new WeightCategory(source);
        }

        @Override
        public WeightCategory[] newArray(int size) {
            return new WeightCategory[size];
        }
    };

    private WeightCategory(Parcel source) {
        super(source);
        paramsObject.setWeight(source.readDouble());
        paramsObject.setIsMeasurementUnitMetric(source.readInt() == 1);
        init();
    }
}
